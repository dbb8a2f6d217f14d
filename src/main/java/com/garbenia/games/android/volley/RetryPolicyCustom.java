package com.garbenia.games.android.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry policy for file downloads, which take longer than the short JSON requests: 20 s for the
 * first try, one retry with twice that, then the error is delivered.
 */
public class RetryPolicyCustom extends DefaultRetryPolicy {

    public RetryPolicyCustom() {
        super(20000, 1, 1f);
    }
}
