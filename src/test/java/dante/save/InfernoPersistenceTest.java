package dante.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evsazo.android.AndroidBridgeActivity;
import com.evsazo.android.AndroidConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The save slot through the real Properties and Android data persistence: defaults on a first
 * start, values read back by a new start, and a reset that keeps settings and unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class InfernoPersistenceTest {

	@Before
	public void setUp() {
		AndroidConfiguration.setActivity(Robolectric.buildActivity(AndroidBridgeActivity.class).get());
	}

	private static void newStart() {
		InfernoPersistence.init();
		InfernoPersistence.loadData();
	}

	@Test
	public void savesReadsBackOnANewStartAndResets() {
		newStart();
		// A first start writes the defaults.
		assertTrue(InfernoPersistence.isMusicEnabled());
		assertTrue(InfernoPersistence.isSfxEnabled());
		assertEquals(2, InfernoPersistence.getCurrentControls());
		assertTrue(InfernoPersistence.isLevelUnlocked(0));
		assertFalse(InfernoPersistence.isLevelUnlocked(1));
		assertEquals(14400000, InfernoPersistence.getRemainingTimeToSaveBeatrice());

		InfernoPersistence.setMusicEnabled(false);
		InfernoPersistence.setCurrentControls(1);
		InfernoPersistence.setLevelUnlocked(7, true);
		InfernoPersistence.setAchievementUnlocked(3, true);
		InfernoPersistence.setDialogDisplayed(true);
		InfernoPersistence.saveGame();

		newStart();
		assertFalse(InfernoPersistence.isMusicEnabled());
		assertEquals(1, InfernoPersistence.getCurrentControls());
		assertTrue(InfernoPersistence.isLevelUnlocked(7));
		assertTrue(InfernoPersistence.getAchievementUnlocked(3));
		assertFalse(InfernoPersistence.getAchievementUnlocked(4));
		assertTrue(InfernoPersistence.getDialogDisplayed());

		InfernoPersistence.resetGameData();
		newStart();
		// A reset keeps the settings chosen after the first start, unlocks and achievements.
		assertFalse(InfernoPersistence.isMusicEnabled());
		assertEquals(1, InfernoPersistence.getCurrentControls());
		assertTrue(InfernoPersistence.isLevelUnlocked(7));
		assertTrue(InfernoPersistence.getAchievementUnlocked(3));
		assertFalse(InfernoPersistence.getDialogDisplayed());
		assertEquals(0, InfernoPersistence.getCurrentLevel());
	}

	@Test
	public void remainingTimeCountsOnlyTheLevelsDoneInARowFromTheFirst() {
		newStart();
		// Level i keeps completed, best time and least deaths at 3000 + 3i, 3001 + 3i, 3002 + 3i.
		InfernoPersistence.properties.setBoolProperty(3000, true);
		InfernoPersistence.properties.setIntProperty(3001, 60000);
		InfernoPersistence.properties.setBoolProperty(3003, true);
		InfernoPersistence.properties.setIntProperty(3004, 90000);
		InfernoPersistence.properties.setBoolProperty(3009, true);
		InfernoPersistence.properties.setIntProperty(3010, 50000);
		assertEquals(14400000 - 150000, InfernoPersistence.getRemainingTimeToSaveBeatrice());
	}
}
