// Stand-in for Google Play Games (not served by any registry here): result codes of the games screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    public static final int RESULT_SIGN_IN_FAILED = 10002;
    public static final int RESULT_LICENSE_FAILED = 10003;
    public static final int RESULT_APP_MISCONFIGURED = 10004;
    /** The player left the waiting room. */
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {
    }
}
