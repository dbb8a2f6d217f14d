/*
 * Exposes an activity's services: the FragmentActivity, an image fetcher, the game security
 * manager, a Volley request queue, the signed-in Google account, and a finish call.
 */
package com.garbenia.games.android.tasks;

import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.garbenia.games.android.managers.bitmaps.util.ImageFetcher;
import com.garbenia.games.capsracing.android.managers.SecurityManagerGame;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface ContextAcess {

    FragmentActivity getActivity();

    ImageFetcher getImageFetcher();

    SecurityManagerGame getSecurityManagerGame();

    RequestQueue getRequestQueue();

    void finish();

    GoogleSignInAccount getAccout();

}
