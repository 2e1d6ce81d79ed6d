/*
 * Keeps a single Volley RequestQueue behind a synchronized getInstance, which every caller must go
 * through before addToQueue; requests added from anywhere share that queue.
 */
package io.telrenix.tursimo.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley RequestQueue. A new application context (as each Robolectric
 * test gets) gets a new queue.
 */
public class ServerConnection {
    private static ServerConnection instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private ServerConnection(Context appContext) {
        this.appContext = appContext;
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized ServerConnection getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Identity comparison: a different application Context object, even an equivalent one,
        // replaces the held instance and its queue.
        if (instance == null || instance.appContext != appContext) {
            instance = new ServerConnection(appContext);
        }
        return instance;
    }

    public <T> void addToQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
