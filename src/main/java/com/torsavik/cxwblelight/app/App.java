package com.torsavik.cxwblelight.app;

import android.app.Application;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The application: keeps the running instance and the screen size for code that has no Context.
 */
public class App extends Application {

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    private static App application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
    }

    public static App getApplication() {
        return application;
    }

    /**
     * The device's ANDROID_ID as bytes; BLERequest takes its first two as the frame's UUID.
     */
    public static byte[] getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();
    }
}
