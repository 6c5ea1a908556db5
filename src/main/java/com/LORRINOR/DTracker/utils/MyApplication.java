package com.LORRINOR.DTracker.utils;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: holds the app's one preference file and the logged-in user's push alias.
 */
public class MyApplication extends Application {
    private static MyApplication application;
    private static SharedPreferences sp;
    // Kept only; no push service is linked into this build.
    private String alias;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        sp = getSharedPreferences("DTracker", MODE_PRIVATE);
    }

    public static SharedPreferences getSp() {
        return sp;
    }

    public static MyApplication getApplication() {
        return application;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
