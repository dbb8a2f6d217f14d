// Stand-in for Google Mobile Ads (not served by any registry here): a request for an ad. There is no ad service here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
