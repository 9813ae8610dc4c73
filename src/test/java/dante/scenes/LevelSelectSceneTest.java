package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsazo.android.J2meTestRunner;

import dante.save.InfernoPersistence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tbs.scene.Stage;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelSelectSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void levelSelectShowsTheStatsOfADoneLevelAndStartsItsReplay() {
		run.start().await(MainMenuScene.class);
		GameRun.saveFirstLevelDone();
		InfernoPersistence.setLevelUnlocked(23, true);
		InfernoPersistence.saveGame();
		// With progress the game starts straight at the next level; its pause menu leads to the
		// menu, which now offers level select.
		run.restart().await(TauntScene.class);
		run.tap(240, 160);
		run.await(GameScene.class);
		run.key(82);
		run.await(PauseMenuScene.class);
		run.tapRegion(-27);
		run.await(MainMenuScene.class);
		run.tapRegion(-16);
		LevelSelectScene scene = run.await(LevelSelectScene.class);

		assertEquals("LEVEL 1", scene.levelText);
		assertEquals("BEST TIME: 0:00:24", scene.bestTimeText);
		assertEquals("DEATHS: 3", scene.deathsText);
		assertEquals(2, scene.levelMenus[0].getCurrentMenuItems().length);
		assertTrue(scene.levelMenus[2] == null);

		// The second circle's wheel holds only its unlocked first level, which has no stats yet.
		run.tapRegion(-45);
		GameRun.idle(500);
		assertEquals("LEVEL 24", scene.levelText);
		assertEquals(scene.defaultBestTimeText, scene.bestTimeText);
		run.tapRegion(-44);
		GameRun.idle(500);
		assertEquals("LEVEL 1", scene.levelText);

		run.tapInside(scene.confirmButton.x, scene.confirmButton.y);
		TauntScene taunt = run.await(TauntScene.class);
		assertTrue(Stage.get().getPreviousScene(taunt) == scene);
		// Leaving the replay from its pause menu comes back to level select.
		run.tap(240, 160);
		run.await(GameScene.class);
		run.key(82);
		run.await(PauseMenuScene.class);
		run.tapRegion(-27);
		assertTrue(run.await(LevelSelectScene.class) == scene);
	}
}
