package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.DanteInfernoActivity;

import dante.DanteCanvas;

import jg.Oracle;
import jg.input.PointerKeyRegion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Started from the activity, the main menu's Heyzap and more-games buttons reach the Heyzap
 * stand-in and MIDlet.platformRequest when tapped; the ad-free offer goes through platformRequest,
 * finds the game unpaid and goes on; ad visibility reaches the activity.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GetMoreGamesButtonSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	private void tap(Object button) {
		PointerKeyRegion region = (PointerKeyRegion) GameRun.field(button, "pointerRegion");
		run.tapInside(region.x, region.y);
	}

	@Test
	public void menuButtonsAndTheAdFreeOfferReachThePlatform() throws Exception {
		DanteInfernoActivity activity = run.start().controller.get();
		MainMenuScene menu = run.await(MainMenuScene.class);

		tap(menu.heyzapButton);
		assertEquals(1, ShadowLog.getLogsForTag("HeyzapLib").size());

		tap(menu.moreGamesButton);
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
		// With no store on the device, the offer fails quietly and the game still goes on.
		shadowOf(activity.getApplication()).checkActivities(true);
		DanteCanvas.suggestToBuyAdFreeVersion(onComplete);
		assertEquals(3, goneOn[0]);

		Oracle.getPlatformFacade().setAdVisible(false);
		assertFalse(activity.isAdVisibilityRequested());
		Oracle.getPlatformFacade().setAdVisible(true);
		assertTrue(activity.isAdVisibilityRequested());
	}
}
