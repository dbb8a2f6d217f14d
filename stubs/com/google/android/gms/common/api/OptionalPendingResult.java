// Stand-in for Google Play services (not served by any registry here): a pending result that may be done already.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {

    public OptionalPendingResult(R result) {
        super(result);
    }

    /** Always true: the stand-in answers at once. */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }
}
