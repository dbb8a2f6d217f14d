// Stand-in for Google Play services (not served by any registry here): the one local account the sign-in and games
// stand-ins use. It is made on first use and kept in the app's preferences, with whether it is signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class LocalAccount {

    private static final String PREFS = "gms_standin_account";
    private static final String KEY_ID = "id";
    private static final String KEY_SIGNED_IN = "signed_in";

    private LocalAccount() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The account's id, a number in decimal digits, the same on every call. */
    public static synchronized String getId(Context context) {
        SharedPreferences p = prefs(context);
        String id = p.getString(KEY_ID, null);
        if (id == null) {
            id = String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
            p.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** "Player " and the last four digits of the id. */
    public static String getDisplayName(Context context) {
        String id = getId(context);
        return "Player " + id.substring(Math.max(0, id.length() - 4));
    }

    /** The id token sent to the game's server: "local." followed by the account id. */
    static String getIdToken(String id) {
        return "local." + id;
    }

    static boolean isSignedIn(Context context) {
        return prefs(context).getBoolean(KEY_SIGNED_IN, false);
    }

    static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).commit();
    }

    static GoogleSignInAccount account(Context context) {
        String id = getId(context);
        return new GoogleSignInAccount(id, getIdToken(id));
    }
}
