// Stand-in for Google Play services (not served by any registry here): the signed-in account (the local one).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** Never null: the game's server identifies the player by it. */
    public String getIdToken() {
        return idToken;
    }
}
