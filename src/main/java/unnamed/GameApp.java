package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class GameApp {

	public GameApp() {
		PersistenceStore.keepAlive(this);
	}
	
	public abstract void onStart();
	public abstract void onFocusChanged(boolean hasFocus);
	public abstract void onDestroy();
	
	public final void finish() {
		Activity activity = PersistenceStore.getActivity();
		if (activity !=null)
			activity.finish();
	}

	/**
	 * A null key throws NullPointerException.
	 */
	public final String getValue(String key) {
		if (key==null)
			throw new NullPointerException("The key must not be null");
		return (String) PersistenceStore.getActivity().getProperties().get(key);
	}

	/**
	 * Returns false in every case, even after starting the activity. Does nothing without an
	 * activity.
	 */
	public final boolean openUrl(String url) {
		Activity activity = PersistenceStore.getActivity();
		if (activity !=null) {
      Uri uri = Uri.parse(url);
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
		return false;
	}	
	
}
