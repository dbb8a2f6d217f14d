// Stand-in for Google Play services (not served by any registry here): the screen the sign-in intent opens. It
// shows nothing and answers at once with the local account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LocalSignInActivity extends Activity {

    private static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.standin.ID";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.standin.ID_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = LocalAccount.account(this);
        LocalAccount.setSignedIn(this, true);
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, account.getId());
        data.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The account this activity answered with, or null when the data holds none (e.g. a cancelled sign-in). */
    static GoogleSignInAccount accountFrom(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return null;
        }
        return new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
    }
}
