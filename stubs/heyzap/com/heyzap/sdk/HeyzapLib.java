package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Heyzap SDK, an outside social check-in service that can't be had here. It offers
 * only the members that jg.platform.impl.HeyzapAndroid calls: loading marks it ready, and a
 * check-in is logged instead of being posted to the service.
 */
public class HeyzapLib {

    private static boolean loaded;

    public static void load(Context context) {
        loaded = true;
    }

    public static void checkin(Context context) {
        checkin(context, null);
    }

    public static void checkin(Context context, String tag) {
        if (!loaded) {
            throw new IllegalStateException("HeyzapLib.load was not called");
        }
        Log.i("HeyzapLib", "check-in " + (tag == null ? "" : tag));
    }

}
