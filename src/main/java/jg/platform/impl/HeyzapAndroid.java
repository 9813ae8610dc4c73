/*
 * Forwards the Integration calls to HeyzapLib: loading on creation and checking in, with or
 * without a tag. Each call catches any Throwable, including errors such as a missing class, and
 * only prints the stack trace.
 */
package jg.platform.impl;

import android.app.Activity;

import com.heyzap.sdk.HeyzapLib;

public class HeyzapAndroid implements Integration {
    @Override
    public void onCreate(Activity activity) {
        try {
            HeyzapLib.load(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void checkin(Activity activity, String ad_tag) {
        try {
            // A null, empty or whitespace-only tag such as "  " uses the one-argument check-in;
            // any other tag is passed as given, untrimmed.
            if (ad_tag == null || ad_tag.trim().length() == 0){
                HeyzapLib.checkin(activity);
            } else {
                HeyzapLib.checkin(activity, ad_tag);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
