package com.selrato.corp;

import android.app.Application;

/**
 * Base Application of the app: keeps the running instance for code that needs a Context anywhere.
 */
public class PreparedApplication extends Application {
    public static PreparedApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until the Application's onCreate has run.
        mInstance = this;
    }
}
