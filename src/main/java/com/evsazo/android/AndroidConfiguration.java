/*
 * Static holder shared by the views and helpers: the running bridge activity and the pixel format
 * for the drawing surface. setActivity must run before getActivity or getDatabaseContext is used,
 * because the activity field starts out null and getDatabaseContext dereferences it directly.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Bitmap;

public class AndroidConfiguration {

    private static AndroidBridgeActivity activity;

    /**
     * Volatile, so a format set on one thread is seen by readers on other threads; the default is
     * RGB_565.
     */
    private static volatile Bitmap.Config surfaceFormatConfig = Bitmap.Config.RGB_565;

    /**
     * Returns a reference to the currently running Activity.
     */
    public static AndroidBridgeActivity getActivity() {
        return activity;
    }

    public static void addDebugReference(Object object) {
    }

    /**
     * Returns the application context used for database access.
     */
    public static Context getDatabaseContext() {
        return activity.getApplicationContext();
    }

    public static void setActivity(AndroidBridgeActivity act) {
        activity = act;
    }

    public static Bitmap.Config getSurfaceFormatConfig() {
        return surfaceFormatConfig;
    }

    public static void setSurfaceFormatConfig(Bitmap.Config surfaceFormatConfig_) {
        surfaceFormatConfig = surfaceFormatConfig_;
    }
    
}
