package com.garbenia.games.android.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLSocketFactory;

/**
 * One Volley request queue for the whole app, on a HurlStack that opens HTTPS connections with the
 * given socket factory. The first call builds it; later calls get the same queue whatever factory
 * they pass.
 */
public class VolleyHttpHelper {

    private static VolleyHttpHelper instance;
    private final RequestQueue requestQueue;

    private VolleyHttpHelper(Context context, SSLSocketFactory sslSocketFactory) {
        // The application context, so the queue outlives the activity that asked first.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, sslSocketFactory));
    }

    public static synchronized VolleyHttpHelper getInstance(Context context, SSLSocketFactory sslSocketFactory) {
        if (instance == null) {
            instance = new VolleyHttpHelper(context, sslSocketFactory);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
