/*
 * Base class for the application: subclasses supply the start, pause and destroy callbacks, while
 * the final methods reach the current Android activity to finish it, read an application property
 * or act on a URL.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evsazo.android.AndroidConfiguration;

import jg.platform.impl.HeyzapAndroid;

public abstract class MIDlet {

	public MIDlet() {
		AndroidConfiguration.addDebugReference(this);
	}
	
	public abstract void startApp();
	public abstract void destroyApp(boolean unconditional);
	public abstract void pauseApp();
	
	public final void notifyDestroyed() {
		Activity activity = AndroidConfiguration.getActivity();
		if (activity !=null)
			activity.finish();
	}

	/**
	 * A null key throws NullPointerException.
	 */
	public final String getAppProperty(String key) {
		if (key==null)
			throw new NullPointerException("The key must not be null");
		return (String) AndroidConfiguration.getActivity().getProperties().get(key);
	}

	/**
	 * Returns false in every case, even after starting the activity. Does nothing without an
	 * activity.
	 */
	public final boolean platformRequest(String url) {
		Activity activity = AndroidConfiguration.getActivity();
		// The substring(7) drops the seven-character scheme prefix before the rest is passed to
		// the check-in call.
		if (activity !=null && url.startsWith("heyzap:")) {
			new HeyzapAndroid().checkin(activity, url.substring(7));
		} else if (activity !=null) {
      // Any other URL goes to whatever activity can view it; if none is installed, the call
      // returns quietly.
      Uri uri = Uri.parse(url);
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      } catch (ActivityNotFoundException e) {
        return false;
      }
    }
		return false;
	}	
	
}
