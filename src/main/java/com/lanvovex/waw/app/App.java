package com.lanvovex.waw.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that take no context argument
 * (VolleySingleton.getInstance(), DBHelper.getInstance(), Extra.isInternetON(), Extra.toast()).
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
