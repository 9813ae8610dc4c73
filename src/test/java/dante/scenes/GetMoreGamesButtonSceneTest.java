package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.DanteInfernoActivity;

import dante.DanteCanvas;
import dante.menu.button.AnimPlayerButton;

import java.lang.reflect.Field;

import jg.Oracle;
import jg.input.PointerKeyRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import tbs.scene.Stage;

/**
 * Started from the activity, the main menu's Heyzap and more-games buttons reach the Heyzap
 * stand-in and MIDlet.platformRequest when tapped; the ad-free offer goes through platformRequest,
 * finds the game unpaid and goes on; ad visibility reaches the activity.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GetMoreGamesButtonSceneTest {

	private static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private static void tap(AndroidBridgeView view, AnimPlayerButton button) throws Exception {
		Field field = AnimPlayerButton.class.getDeclaredField("pointerRegion");
		field.setAccessible(true);
		PointerKeyRegion region = (PointerKeyRegion) field.get(button);
		// 10 px in from the corner, so a region cut down to a point is missed
		int x = region.x + 10;
		int y = region.y + 10;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			idle(150);
		}
	}

	@Test
	public void menuButtonsAndTheAdFreeOfferReachThePlatform() throws Exception {
		ActivityController<DanteInfernoActivity> controller =
			Robolectric.buildActivity(DanteInfernoActivity.class).setup();
		DanteInfernoActivity activity = controller.get();
		AndroidBridgeView view = activity.getView();
		view.surfaceCreated(view.getHolder());
		DanteCanvas canvas = (DanteCanvas) activity.getCanvas();
		try {
			for (int i = 0; i < 100 && !(canvas.keyInputHandler != null
					&& DanteCanvas.input == canvas.keyInputHandler
					&& Stage.getScene() instanceof MainMenuScene && Stage.getScene().isLoaded()); i++) {
				idle(100);
			}
			idle(1000);
			MainMenuScene menu = (MainMenuScene) Stage.getScene();

			tap(view, menu.heyzapButton);
			assertEquals(1, ShadowLog.getLogsForTag("HeyzapLib").size());

			tap(view, menu.moreGamesButton);
			Intent moreGames = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, moreGames.getAction());
			assertEquals(DanteCanvas.moreGamesUrl, moreGames.getDataString());

			// Unpaid: the offer opens the store page and the game goes on, every time it is made.
			final int[] goneOn = new int[1];
			Runnable onComplete = new Runnable() {
				public void run() {
					goneOn[0]++;
				}
			};
			for (int i = 1; i <= 2; i++) {
				DanteCanvas.suggestToBuyAdFreeVersion(onComplete);
				assertEquals(DanteCanvas.adFreeUrl, shadowOf(activity).getNextStartedActivity().getDataString());
				assertEquals(i, goneOn[0]);
			}

			Oracle.getPlatformFacade().setAdVisible(false);
			assertFalse(activity.isAdVisibilityRequested());
			Oracle.getPlatformFacade().setAdVisible(true);
			assertTrue(activity.isAdVisibilityRequested());
		} finally {
			controller.pause().stop().destroy();
			canvas.getThread().join(5000);
		}
	}
}
