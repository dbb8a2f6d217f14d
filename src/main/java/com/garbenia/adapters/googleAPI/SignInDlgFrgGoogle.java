package com.garbenia.adapters.googleAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * A dialog fragment that keeps a Play Games client through its life: built in onCreate, connected
 * in onStart once the user has asked to sign in, disconnected in onStop. Subclasses hear of the
 * outcome through onSignInSucceeded and onSignInFailed.
 */
public abstract class SignInDlgFrgGoogle extends DialogFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code of the sign-in resolution. Not 9001: the activity hands every result both to
     * this fragment and to MultiplayerSessionManager, whose resolution uses 9001.
     */
    public static final int RC_RESOLVE = 9101;

    private GoogleApiClient mGoogleApiClient;
    /** Set once the user asks to sign in, cleared when the user cancels; onStart connects while it is set. */
    private boolean mConnectOnStart = false;
    /** A connection started by the user, whose failure may open a resolution. */
    private boolean mUserInitiatedSignIn = false;
    private boolean mResolvingConnectionFailure = false;
    private boolean mSignInCancelled = false;

    /** The user signed in; also called when sign-in is asked for while already signed in. */
    public abstract void onSignInSucceeded();

    /** The sign-in failed or was cancelled (see ismSignInCancelled). */
    public abstract void onSignInFailed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mConnectOnStart) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean ismSignInCancelled() {
        return mSignInCancelled;
    }

    public void beginUserInitiatedSignIn() {
        mSignInCancelled = false;
        mConnectOnStart = true;
        if (isSignedIn()) {
            onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mUserInitiatedSignIn = false;
        onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    /**
     * A failure of a user-started sign-in opens the resolution, if it has one; its result comes to
     * onActivityResult. Any other failure is reported at once.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingConnectionFailure) {
            return;
        }
        if (mUserInitiatedSignIn) {
            mUserInitiatedSignIn = false;
            mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(getActivity(), mGoogleApiClient, result,
                    RC_RESOLVE, getString(R.string.gamehelper_sign_in_failed));
            if (mResolvingConnectionFailure) {
                return;
            }
        }
        onSignInFailed();
    }

    /** Acts on the result of its own resolution only: OK connects again, a cancel stops the automatic sign-in. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_RESOLVE) {
            return;
        }
        mResolvingConnectionFailure = false;
        if (resultCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mSignInCancelled = true;
            mConnectOnStart = false;
            onSignInFailed();
        } else {
            BaseGameUtils.showActivityResultError(getActivity(), requestCode, resultCode, R.string.gamehelper_unknown_error);
            onSignInFailed();
        }
    }
}
