/*
 * Drives the tutorial scene through GameRun from two entries, the main menu and a new game. Each
 * test finds the tutorial, taps through its pages with tapThrough, and checks where it hands over:
 * back to the same menu object, or onward to the map at level index 0 with a saved flag set.
 * GameRun is stopped after every test.
 */
package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsazo.android.J2meTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tbs.scene.Stage;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TutorialSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	/** Taps through the pages until the tutorial gives way; returns the last page shown. */
	private int tapThrough(TutorialScene tutorial) {
		// Stays 0 if the tutorial has already given way before the first tap.
		int lastPage = 0;
		// At most 40 taps, so a tutorial that never leaves fails the page check instead of hanging
		// the test.
		for (int i = 0; i < 40 && Stage.getScene() == tutorial; i++) {
			// The page is read before each tap, so the value left at the end is the highest page
			// seen while the tutorial was still showing.
			lastPage = Math.max(lastPage, tutorial.page);
			run.tap(240, 160);
			GameRun.idle(300);
		}
		return lastPage;
	}

	@Test
	public void fromTheMenuItsPagesLeadBackToTheMenu() {
		MainMenuScene menu = run.start().await(MainMenuScene.class);
		run.tapRegion(-15);
		TutorialScene tutorial = run.await(TutorialScene.class);
		assertEquals(3, tapThrough(tutorial));
		// Compared by identity: the menu that was left is the one shown again, not a new one.
		assertTrue(run.await(MainMenuScene.class) == menu);
	}

	@Test
	public void fromANewGameItsPagesLeadIntoTheFirstLevel() {
		run.start().await(MainMenuScene.class);
		run.tapRegion(-31);
		TutorialScene tutorial = run.await(TutorialScene.class);
		assertEquals(3, tapThrough(tutorial));
		// The first level of a circle is entered through the map.
		MapScene map = run.await(MapScene.class);
		assertTrue(GameRun.saved().getBoolProperty(3));
		assertEquals(0, map.levelIndex);
	}
}
