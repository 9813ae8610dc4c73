/*
 * With progress saved, a restart launches straight into the taunt screen; tapping its centre leads
 * to the game, and key 82 (the menu key) opens the pause menu. The test walks the pause menu's
 * regions to about, options, resume and restart, each returning to the same GameScene, and then to
 * the main menu with an empty scene stack.
 */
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
public class PauseMenuSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void pauseMenuResumesRestartsShowsOptionsAndAboutAndExits() {
		run.start().await(MainMenuScene.class);
		GameRun.saveFirstLevelDone();
		run.restart().await(TauntScene.class);
		run.tap(240, 160);
		GameScene game = run.await(GameScene.class);

		run.key(82);
		PauseMenuScene pause = run.await(PauseMenuScene.class);
		// The pause menu holds the game it paused, which is what the resume and restart checks
		// compare against.
		assertTrue(pause.gameScene == game);
		run.tapRegion(-17);
		AboutScene about = run.await(AboutScene.class);
		String text = String.valueOf(GameRun.field(about.wrappedText, "text"));
		// The about text is read from the wrapped text's private field.
		assertTrue(text, text.contains("VERSION 1.6.1") && text.contains("DENSITY") && text.contains("PERFORMANCE"));
		run.key(4);
		run.await(PauseMenuScene.class);
		run.tapRegion(-26);
		run.await(OptionsScene.class);
		run.key(4);
		run.await(PauseMenuScene.class);
		run.tapRegion(-23);
		assertTrue(run.await(GameScene.class) == game);

		run.key(82);
		run.await(PauseMenuScene.class);
		run.tapRegion(-25);
		assertTrue(run.await(GameScene.class) == game);
		// A restart saves the level's state, so the next launch comes back into it.
		assertTrue(InfernoPersistence.isLevelInProgress());

		run.key(82);
		run.await(PauseMenuScene.class);
		run.tapRegion(-27);
		run.await(MainMenuScene.class);
		// Leaving to the menu clears every stacked scene, including the paused game.
		assertEquals(0, Stage.get().getStackedSceneCount());
		// With progress the menu offers to continue at the current level.
		run.tapRegion(-12);
		run.await(TauntScene.class);
	}
}
