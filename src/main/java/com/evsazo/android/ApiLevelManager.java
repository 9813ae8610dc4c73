/*
 * Chooses behavior by the platform API level, read once from Build.VERSION.SDK and cached. Level 5
 * (Eclair) or above gets the multi-touch listener. Level 11 (Honeycomb) or above hides the status
 * bar.
 */
package com.evsazo.android;

import android.os.Build;
import android.view.SurfaceView;
import android.view.View;

public class ApiLevelManager {

    private static int apiLevel;

    private static int getApiLevel() {
        // Zero means the level has not been read yet; the first call parses and logs it.
        if (apiLevel == 0) {
            apiLevel = Integer.parseInt(Build.VERSION.SDK);
            System.err.println("API Level " + apiLevel + " detected");
        }
        return apiLevel;
    }

    public static TouchEventListener getTouchEventListener() {
        if (getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
            try {
                // The class is loaded by name through reflection; on any failure the error is
                // printed and the single-touch listener is returned instead.
                return (TouchEventListener) Class.forName("com.evsazo.android.MultiTouchEventListener").newInstance();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new TouchEventListener();
    }

    public static void hideStatusBar(SurfaceView view) {
        if (getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
            view.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        }
    }
    
}
