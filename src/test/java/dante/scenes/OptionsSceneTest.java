/*
 * Starts the real game, opens the options from the main menu and taps the on and off buttons held
 * inside each toggle. The tests check that every choice reaches InfernoPersistence at once and
 * survives a restart, that resetting the data asks first and then reloads from the launch screen,
 * and that music and button clicks follow the toggles through the Audio object's media player and
 * sound pool.
 */
package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.R;

import dante.Audio;
import dante.menu.button.LabeledButton;
import dante.save.InfernoPersistence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import tbs.scene.Stage;
import tbs.scene.sprite.Sprite;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class OptionsSceneTest {

	private final GameRun run = new GameRun();

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void eachOptionIsSavedAtOnceAndReadBackAfterARestart() {
		run.start().await(MainMenuScene.class);
		run.tapRegion(-13);
		OptionsScene options = run.await(OptionsScene.class);
		run.tapSprite((Sprite) GameRun.field(options.musicToggle, "offButton"));
		run.tapSprite((Sprite) GameRun.field(options.sfxToggle, "offButton"));
		run.tapSprite((Sprite) GameRun.field(options.qualityToggle, "offButton"));
		run.tapSprite(options.controlsRadio.buttons[0]);
		// Read while the options scene is still open, so each tap saves on its own without leaving
		// the scene.
		assertFalse(InfernoPersistence.isMusicEnabled());
		assertFalse(InfernoPersistence.isSfxEnabled());
		assertFalse(InfernoPersistence.isHighQualityEnabled());
		assertEquals(0, InfernoPersistence.getCurrentControls());

		// restart keeps the saved data, so the new options scene has to show the values read back.
		run.restart().await(MainMenuScene.class);
		run.tapRegion(-13);
		options = run.await(OptionsScene.class);
		assertFalse(options.musicToggle.checked);
		assertFalse(options.sfxToggle.checked);
		assertFalse(options.qualityToggle.checked);
		assertEquals(0, options.controlsRadio.state);
	}

	@Test
	public void resetGameDataAsksThenLoadsAgainWithoutProgress() {
		MainMenuScene menu = run.start().await(MainMenuScene.class);
		GameRun.saveFirstLevelDone();
		run.tapRegion(-13);
		run.await(OptionsScene.class);
		// The reset button sits in the bottom right corner, 10 px from both edges.
		int resetX = Stage.getWidth() - 10 - LabeledButton.getExtraLargeWidth() / 2;
		int resetY = Stage.getHeight() - 10 - LabeledButton.getHeight() / 2;
		run.tap(resetX, resetY);
		YesNoDialog dialog = run.await(YesNoDialog.class);
		run.tapSprite((Sprite) GameRun.field(dialog, "noButton"));
		run.await(OptionsScene.class);
		assertEquals(1, InfernoPersistence.getCurrentLevel());

		run.tap(resetX, resetY);
		dialog = run.await(YesNoDialog.class);
		run.tapSprite((Sprite) GameRun.field(dialog, "yesButton"));
		// seen is used because the loading scene may stay current only briefly.
		GameRun.seen(AppLaunchLoadScene.class);
		// After the reload the menu is a new instance, with the current level back at 0 and level
		// 0 unlocked.
		assertTrue(run.await(MainMenuScene.class) != menu);
		assertEquals(0, InfernoPersistence.getCurrentLevel());
		assertTrue(InfernoPersistence.isLevelUnlocked(0));
	}

	@Test
	public void musicAndSoundsFollowTheOptions() {
		// Robolectric plays no sound: its media player only needs each track's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		run.start().await(MainMenuScene.class);
		MediaPlayer music = (MediaPlayer) GameRun.field(Audio.get(), "mediaPlayer");
		assertTrue(music != null && music.isPlaying());
		run.tapRegion(-13);
		OptionsScene options = run.await(OptionsScene.class);
		run.tapSprite((Sprite) GameRun.field(options.musicToggle, "offButton"));
		// Turning music off ends the player and clears the Audio field that held it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertTrue(GameRun.field(Audio.get(), "mediaPlayer") == null);

		// sound 1033, the button click
		int click = R.raw.rp1part0010;
		ShadowSoundPool sounds = shadowOf((SoundPool) GameRun.field(Audio.get(), "soundPool"));
		run.tapSprite((Sprite) GameRun.field(options.sfxToggle, "offButton"));
		// Cleared after the sfx-off tap, so that only later taps are counted.
		sounds.clearPlayed();
		run.tapSprite((Sprite) GameRun.field(options.qualityToggle, "offButton"));
		// With sfx off, the quality tap plays no click.
		assertFalse(sounds.wasResourcePlayed(click));
		run.tapSprite((Sprite) GameRun.field(options.sfxToggle, "onButton"));
		// Exactly one click, played by the tap that turns sfx back on.
		assertEquals(1, sounds.getResourcePlaybacks(click).size());
	}
}
