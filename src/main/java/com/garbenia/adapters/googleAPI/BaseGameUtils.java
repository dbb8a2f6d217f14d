package com.garbenia.adapters.googleAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

/**
 * Helpers for the Google sign-in flows: resolving a failed connection and telling the user why a
 * games screen failed.
 */
public class BaseGameUtils {

    /**
     * Starts the resolution the failure offers, with its result coming back to the activity under
     * requestCode. Returns true when a resolution was started. Without one, the fallback message is
     * shown and false is returned; if the resolution can't be started, the client tries to connect
     * again and false is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution's intent is gone: try the connection again.
                client.connect();
                return false;
            }
        }
        makeSimpleDialog(activity, fallbackErrorMessage).show();
        return false;
    }

    /**
     * Shows a dialog for a games screen's failed result: the known games result codes get their own
     * message, any other code the message errorDescription.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        if (activity == null) {
            return;
        }
        int msg;
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                msg = R.string.app_misconfigured;
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                msg = R.string.sign_in_failed;
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                msg = R.string.license_failed;
                break;
            default:
                msg = errorDescription;
        }
        makeSimpleDialog(activity, activity.getString(msg)).show();
    }

    /** Creates, without showing it, a dialog with the text and an OK button. */
    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }
}
