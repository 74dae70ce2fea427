/*
 * Gives one Volley RequestQueue per application context, created lazily and rebuilt whenever App's
 * context changes.
 */
package com.lanvovex.waw.singleton;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvovex.waw.app.App;

/** The app's one Volley request queue, on the application context. */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        this.context = context;
        // Volley.newRequestQueue also starts the queue's worker threads, so requests run as soon
        // as they are added.
        requestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance() {
        if (instance == null || instance.context != App.getContext()) {
            instance = new VolleySingleton(App.getContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
