/*
 * Contract for an integration: a hook run at activity creation and a check-in with an optional
 * tag.
 */
package jg.platform.impl;

import android.app.Activity;

public interface Integration {
    void onCreate(Activity activity);

    void checkin(Activity activity, String ad_tag);
}
