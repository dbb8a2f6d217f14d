// Stand-in for Google Mobile Ads (not served by any registry here): hears of an ad's events. No ad ever loads here,
// so the stand-in ad views call none of these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
