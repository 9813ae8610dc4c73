/*
 * Drives the real game through GameRun, pressing the main menu's pointer regions and the back key
 * (code 4). It checks which scene each item opens, that the game ends only after the yes/no dialog
 * is confirmed, and that a new game started over saved progress wipes it only on yes.
 */
package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsazo.android.J2meTestRunner;

import dante.save.InfernoPersistence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tbs.scene.Stage;
import tbs.scene.sprite.Sprite;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MainMenuSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void menuItemsOpenTheirScenesAndExitAsksFirst() {
		MainMenuScene menu = run.start().await(MainMenuScene.class);
		run.tapRegion(-14);
		run.await(AchievementsScene.class);
		run.tapRegion(-23);
		// The same menu instance returns, so the menu was stacked below rather than rebuilt.
		assertTrue(run.await(MainMenuScene.class) == menu);
		run.tapRegion(-13);
		run.await(OptionsScene.class);
		run.key(4);
		run.await(MainMenuScene.class);
		run.tapRegion(-15);
		run.await(TutorialScene.class);
		run.key(4);
		run.await(MainMenuScene.class);

		// The close button and the back key both ask before the game ends; no keeps it.
		run.tapRegion(-23);
		run.await(YesNoDialog.class);
		run.key(4);
		run.await(MainMenuScene.class);
		run.key(4);
		YesNoDialog dialog = run.await(YesNoDialog.class);
		assertFalse(run.controller.get().isFinishing());
		run.tapSprite((Sprite) GameRun.field(dialog, "yesButton"));
		// Finishing can lag the tap, so the test polls for up to 200 rounds of 20 ms.
		for (int i = 0; i < 200 && !run.controller.get().isFinishing(); i++) {
			GameRun.idle(20);
		}
		assertTrue(run.controller.get().isFinishing());
	}

	@Test
	public void newGameOverSavedProgressAsksBeforeWipingIt() {
		run.start().await(MainMenuScene.class);
		GameRun.saveFirstLevelDone();
		run.tapRegion(-31);
		YesNoDialog dialog = run.await(YesNoDialog.class);
		run.tapSprite((Sprite) GameRun.field(dialog, "noButton"));
		run.await(MainMenuScene.class);
		// Declining keeps the progress saved by saveFirstLevelDone, whose current level is 1.
		assertEquals(1, InfernoPersistence.getCurrentLevel());

		run.tapRegion(-31);
		dialog = run.await(YesNoDialog.class);
		run.tapSprite((Sprite) GameRun.field(dialog, "yesButton"));
		TutorialScene tutorial = run.await(TutorialScene.class);
		// A tutorial reached through a new game has fromMenu false, the level is reset to 0, and
		// the menu lies beneath it on the stage.
		assertFalse(tutorial.fromMenu);
		assertEquals(0, InfernoPersistence.getCurrentLevel());
		assertTrue(Stage.get().getPreviousScene(tutorial) instanceof MainMenuScene);
	}
}
