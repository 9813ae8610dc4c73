package com.evsazo.danteinferno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsazo.android.AndroidBridgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evsazo.android.J2meTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher with the game's own MIDlet: it makes DanteCanvas current, and system event 3 ends
 * the activity.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanteInfernoActivityTest {

	@Test
	public void startsTheGameCanvasAndExitsOnSystemEvent3() throws Exception {
		DanteInfernoActivity activity = Robolectric.buildActivity(DanteInfernoActivity.class).setup().get();
		AndroidBridgeView view = activity.getView();
		assertNotNull(view);
		view.surfaceCreated(view.getHolder());
		assertTrue(String.valueOf(activity.getCanvas()), activity.getCanvas() instanceof dante.DanteCanvas);

		((dante.DanteCanvas) activity.getCanvas()).onSystemEvent(3);
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
	}
}
