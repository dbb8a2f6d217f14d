/*
 * Checks whether the device has an active or connecting network and shows a toast when it has
 * none. The tagged overload also logs an error.
 */
package com.garbenia.games.capsracing.android.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garbenia.capsracing.R;
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;

public class NetworkUtil {

    /**
     * Delegates to the plain check, so the toast still appears; the tag is used only for the error
     * log when no connection is found.
     */
    public static boolean checkConnection(String TAG_CONTEXT, Context baseContext) {
        boolean ret = checkConnection(baseContext);
        if(!ret){
            Log.e(TAG_CONTEXT, "checkConnection - no connection found");
        }

        return ret;
    }

	public static boolean checkConnection(Context baseContext) {
		ConnectivityManager cm = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no default network. The context must be an Activity,
        // because it is cast for the toast.
        if (ni == null || !ni.isConnectedOrConnecting()){
            ScreenFactory.showToast(R.string.no_network_connection_toast,(Activity) baseContext);

            return false;
        }

        //Tem connexao

        return true;
	}

}
