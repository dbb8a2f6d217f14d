// Stand-in for Google Play services (not served by any registry here): sign-in with the local account. The sign-in
// intent opens LocalSignInActivity; a successful result connects the client that asked for it, as the code reads
// GoogleApiClient.isConnected() as "signed in".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public final class GoogleSignInApi {

    /** The client whose sign-in screen was opened last. */
    private WeakReference<GoogleApiClient> signingIn = new WeakReference<GoogleApiClient>(null);

    public Intent getSignInIntent(GoogleApiClient client) {
        signingIn = new WeakReference<GoogleApiClient>(client);
        return new Intent(client.getContext(), LocalSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = LocalSignInActivity.accountFrom(data);
        GoogleApiClient client = signingIn.get();
        if (account != null && client != null) {
            client.connect();
        }
        return new GoogleSignInResult(account);
    }

    /** Signs the local account out and disconnects the client; the status reports success. */
    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        LocalAccount.setSignedIn(client.getContext(), false);
        client.disconnect();
        return new PendingResult<Status>(new Status(0));
    }

    /** Succeeds, and connects the client, when the local account is still signed in from an earlier sign-in. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount account = null;
        if (LocalAccount.isSignedIn(client.getContext())) {
            account = LocalAccount.account(client.getContext());
            client.connect();
        }
        return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(account));
    }
}
