/*
 * Stand-in for the cn.alib.base library (an in-house base library that no registry serves): not the
 * vendor's code; written from the app's callers, with only the members they use.
 */
package cn.alib.base;

import android.app.Application;

/**
 * Application base class; keeps the application context for code that has no other one.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
