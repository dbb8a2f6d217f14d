// Stand-in for Google Play services (not served by any registry here): the status of a finished call.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    /** 0 means success. */
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
