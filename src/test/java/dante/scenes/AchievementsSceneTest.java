/*
 * Drives the running game from the main menu into AchievementsScene and back, and checks that the
 * list highlights exactly the one unlocked achievement.
 */
package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsazo.android.J2meTestRunner;

import dante.menu.AchievementItem;
import dante.save.InfernoPersistence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tbs.gui.menu.ext.SimpleMenu;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class AchievementsSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void theListHighlightsTheUnlockedAchievements() {
		run.start().await(MainMenuScene.class);
		// Set before the scene opens, so its list is built with achievement 2 already unlocked.
		InfernoPersistence.setAchievementUnlocked(2, true);
		run.tapRegion(-14);
		AchievementsScene scene = run.await(AchievementsScene.class);
		// Reads the scene's menu field through GameRun.field to get the items it shows.
		AchievementItem[] items = (AchievementItem[]) ((SimpleMenu) GameRun.field(scene, "menu")).getCurrentMenuItems();
		assertEquals(14, items.length);
		for (int i = 0; i < items.length; i++) {
			// Only index 2 may be highlighted, matching the single unlock above.
			assertEquals("item " + i, i == 2, items[i].isHighlighted);
		}
		assertFalse(items[0].isHighlighted);
		run.key(4);
		assertTrue(run.await(MainMenuScene.class) != null);
	}
}
