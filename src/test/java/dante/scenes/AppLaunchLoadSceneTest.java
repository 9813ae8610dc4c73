package dante.scenes;

import static org.junit.Assert.assertTrue;

import com.evsazo.android.J2meTestRunner;

import dante.menu.button.LabeledFrameButton;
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
public class AppLaunchLoadSceneTest {

	private static final String PIRACY = "com.evsazo.decaf.hal.iPhone.h";

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		System.clearProperty(PIRACY);
		run.stop();
	}

	@Test
	public void launchFillsTheLoadingRingThenShowsTheMainMenu() {
		run.start();
		AppLaunchLoadScene load = GameRun.seen(AppLaunchLoadScene.class);
		int step = load.step;
		GameRun.idle(200);
		// Each update runs one loading step, and the ring fills with the step count.
		assertTrue(load.step > step);
		run.await(MainMenuScene.class);
	}

	@Test
	public void withALevelInProgressLaunchGoesStraightBackIntoTheGame() {
		run.start().await(MainMenuScene.class);
		// The first level was left at a checkpoint: its saved level state names the current level.
		GameRun.saved().setIntProperty(4, 0);
		InfernoPersistence.saveGame();
		run.restart();
		run.await(MapScene.class);
		assertTrue(InfernoPersistence.isLevelInProgress());
	}

	@Test
	public void thePiracyScreenOnlyExits() {
		System.setProperty(PIRACY, "1");
		PiracyScene scene = run.start().await(PiracyScene.class);
		// Neither the back key nor the corner where other screens have their close button leave it.
		run.key(4);
		run.tap(Stage.getWidth() - 30, 20);
		GameRun.idle(300);
		assertTrue(Stage.getScene() == scene && !run.controller.get().isFinishing());
		// on the drawn button, not its region
		LabeledFrameButton exit = (LabeledFrameButton) GameRun.field(scene, "exitButton");
		run.tapInside(exit.x, exit.y);
		for (int i = 0; i < 200 && !run.controller.get().isFinishing(); i++) {
			GameRun.idle(20);
		}
		assertTrue(run.controller.get().isFinishing());
		assertTrue(Stage.getScene() == scene);
	}
}
