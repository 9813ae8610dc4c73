/*
 * The test starts the real activity, waits for the loading screen to hand over to the main menu,
 * then puts a CheckScene on the stage so that all checks run inside its load on the game's own
 * thread rather than on the test thread. That load never lets an error escape into the game loop:
 * it stores the error and sets a flag, and the test thread polls the flag while idling the main
 * looper, then rethrows. Afterwards the test checks which entity kinds the levels held, and ends
 * the game loop before returning.
 */
package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.android.J2meTestRunner;
import com.evsazo.danteinferno.DanteInfernoActivity;

import constants.ItemState;

import dante.camera.Camera;
import dante.level.Level;
import dante.story.model.StoryModel;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import jg.io.ResourceCache;
import jg.io.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import tbs.graphics.AnimSet;
import tbs.graphics.GobSet;
import tbs.graphics.RichFont;
import tbs.graphics.Translation;
import tbs.scene.Scene;
import tbs.scene.Stage;

/**
 * The game's data (the pack that src/data/Packer.java writes): started from the activity, the
 * loading screen reaches the main menu; then, on the game's own thread, every resource id that the
 * code names is read through the real readers, and every level 0..120 loads into a GameScene.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDataTest {

	/**
	 * Ids inside the 1125..1204 scan that checkResources reads as fonts; every other id in that
	 * range is read as a gob set with animations, so an id must be added here if it becomes a
	 * font.
	 */
	static final int[] FONTS = {1175, 1176, 1177, 1178, 1182, 1199};
	/**
	 * Each of these must load through Resources.getImage with a width above zero.
	 */
	static final int[] IMAGES = {1227, 1247, 1257, 1259, 1275};
	/**
	 * Entries of translation 1413 that must not be empty; they do not overlap the taunt range
	 * 48..168 checked separately.
	 */
	static final int[] TEXTS = {0, 1, 2, 3, 4, 5, 6, 11, 12, 13, 14, 16, 18, 26, 27, 41, 42, 43, 44, 45, 46, 47,
		173, 174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 189,
		191, 192, 193, 195, 196, 197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208,
		210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221};

	/** Checks run by the game loop, in the scene's load. */
	static final class CheckScene extends Scene {
		/**
		 * Both fields are volatile because the game thread writes them and the test thread reads
		 * them. failure is written before done, so once the test sees done as true it also sees
		 * any failure.
		 */
		volatile boolean done;
		volatile Throwable failure;
		/**
		 * Filled on the game thread before done is set, and read by the test only after that.
		 */
		final List<String> kinds = new ArrayList<String>();

		/**
		 * Every Throwable, assertion errors included, is caught here so that the game loop keeps
		 * running and done is always set; if checkResources fails, checkLevels does not run.
		 */
		public void load() {
			super.load();
			try {
				checkResources();
				checkLevels();
			} catch (Throwable t) {
				failure = t;
			}
			done = true;
		}

		void checkResources() throws Exception {
			// The scan covers 80 ids; for example 1175 is in FONTS and is read as a font, while
			// 1174 is read as a gob set.
			for (int id = 1125; id <= 1204; id++) {
				if (isFont(id)) {
					RichFont font = ResourceCache.getFont(id);
					assertTrue("font " + id, font.getWidth("LEVEL 12") > 0 && font.getHeight() > 0);
					continue;
				}
				GobSet set = ResourceCache.getGobAndAnimSet(id);
				// A gob set passes only with at least 17 gobs and an image on the first one.
				assertTrue("gobs of " + id, set.getGobs().length >= 17 && set.getGobs()[0].image != null);
				AnimSet anims = set.getAnimSet();
				assertNotNull("anims of " + id, anims);
				// Each frame is read only so that a broken frame throws, which load then records.
				for (int f = 0; f < anims.getFrameNumber(); f++) {
					anims.getFrame(f);
				}
				for (int a = 0; a < anims.getAnimationNumber(); a++) {
					assertTrue("duration " + id + "/" + a, anims.getAnimationDuration(a) > 0);
				}
			}
			assertTrue(ResourceCache.getGobSet(1165).getGobs().length > 157);
			assertTrue(ResourceCache.getGobAndAnimSet(1146).getAnimSet().getFrameNumber() > 219);
			// the pause menu's layout: boxes of types 8-11 (items), 14 (title) and 15 (pause button)
			int[] box = new int[5];
			for (int type : new int[] {8, 9, 10, 11, 14, 15}) {
				// box is reused for every type; the call has to return 1 for each of the six
				// types.
				assertEquals("1089 box " + type, 1, ResourceCache.getAnimSet(1089).getFrameCollisionBoxesByType(2, 0, box, type));
			}
			for (int id : IMAGES) {
				assertTrue("image " + id, Resources.getImage(id).getWidth() > 0);
			}
			// One Translation serves both the listed texts and the taunts.
			Translation texts = new Translation(1413);
			for (int id : TEXTS) {
				assertTrue("text " + id, texts.get(id).length() > 0);
			}
			// One taunt for each level 0..120, stored at entries 48 to 168.
			for (int n = 0; n <= 120; n++) {
				assertTrue("taunt " + n, texts.get(48 + n).length() > 0);
			}
			assertTrue(texts.get(220).indexOf('#') >= 0);
			// The story resource is decoded as UTF-8 before it is parsed; parsing has to yield a
			// dialog model for the arguments 1 and false.
			assertNotNull(StoryModel.parse(new String(Resources.getBytes(1291), "UTF-8")).getDialogModel(1, false));
			DataInputStream path = Resources.getStream(1124);
			// The stream must hold exactly 234 shorts (468 bytes): fewer makes readShort throw,
			// and more leaves bytes for available to report.
			for (int i = 0; i < 234; i++) {
				path.readShort();
			}
			assertEquals(0, path.available());
			// sound index f is the raw file rp1part(f+1)
			for (int id = 1027; id <= 1052; id++) {
				// The low ten bits plus one give the file number; for example 1027 & 0x3ff is 3,
				// so id 1027 maps to rp1part0004.wav and 1052 to rp1part0029.wav.
				String name = String.format("/res/raw/rp1part%04d.wav", (id & 0x3ff) + 1);
				assertNotNull(name, GameDataTest.class.getResourceAsStream(name));
			}
		}

		/**
		 * Levels are built one at a time and each is unloaded before the next new GameScene is
		 * made.
		 */
		void checkLevels() {
			for (int n = 0; n <= 120; n++) {
				// as TauntScene builds the game scene
				GameScene scene = new GameScene(1);
				scene.setLevelIndex(n);
				scene.cameraBoundEnabled = false;
				scene.camera = Camera.instance;
				// The loading steps 1, 2 and 3 run in order, directly in this thread, without
				// showing the scene.
				for (int step = 1; step <= 3; step++) {
					scene.loadGameSceneLogic(step);
				}
				Level level = scene.level;
				assertNotNull("safe zone of level " + n, level.getSafeZone(level.currentSafeZoneId));
				assertTrue("exit of level " + n, level.exits.length > 0);
				assertTrue("souls of level " + n, level.requiredPickupCount > 0);
				// Only levels 0..29 are searched for entity kinds; a kind counts once its field is
				// non-null in any of them.
				if (n < 30) {
					note(level.enemies, "enemy");
					note(level.dropTiles, "drop tile");
					note(level.movingPlatforms, "moving platform");
					note(level.portals, "portal");
					note(level.switches, "switch");
					note(level.turrets, "turret");
					note(level.decorations, "decoration");
					note(level.backDecorations, "back decoration");
					note(level.frontDecorations, "front decoration");
					note(level.scrollTileAnimations, "scroll animation");
					note(level.scrollTileAnimation, "water");
					// An item is recorded as "item k" by the index k of its type in
					// ItemState.ITEM_TYPES, so the test's "item 0".."item 8" require nine types to
					// appear.
					for (int i = 0; i < level.items.length; i++) {
						for (int k = 0; k < ItemState.ITEM_TYPES.length; k++) {
							if (level.items[i].type == ItemState.ITEM_TYPES[k]) {
								note(level.items[i], "item " + k);
							}
						}
					}
				}
				level.unloadLevel();
			}
		}

		/**
		 * A kind already present is skipped, so each name is stored once, in the order first met.
		 */
		void note(Object entities, String kind) {
			if (entities != null && !kinds.contains(kind)) {
				kinds.add(kind);
			}
		}

		static boolean isFont(int id) {
			for (int font : FONTS) {
				if (font == id) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void everyResourceAndLevelLoadsFromTheActivity() throws Exception {
		// setup runs the activity's life cycle; surfaceCreated is then called on the view's own
		// holder before the test waits for the game.
		DanteInfernoActivity activity = Robolectric.buildActivity(DanteInfernoActivity.class).setup().get();
		AndroidBridgeView view = activity.getView();
		view.surfaceCreated(view.getHolder());
		waitFor(new Condition() {
			public boolean met() {
				return Stage.get() != null && Stage.getScene() instanceof MainMenuScene;
			}
		});
		final CheckScene check = new CheckScene();
		// Set from the test thread; the game loop then calls the scene's load on its own thread.
		Stage.setScene(check);
		waitFor(new Condition() {
			public boolean met() {
				return check.done;
			}
		});
		// The stored cause is wrapped so that the test fails with the original error and its
		// trace.
		if (check.failure != null) {
			throw new AssertionError(check.failure);
		}
		// All 20 kinds have to appear at least once across levels 0..29.
		for (String kind : new String[] {"enemy", "drop tile", "moving platform", "portal", "switch", "turret",
			"decoration", "back decoration", "front decoration", "scroll animation", "water",
			"item 0", "item 1", "item 2", "item 3", "item 4", "item 5", "item 6", "item 7", "item 8"}) {
			assertTrue(kind + " in " + check.kinds, check.kinds.contains(kind));
		}
		// The loop ends, so it does not run on beside the next test's game.
		Stage.getCanvas().postSystemEvent(3);
		// The join waits at most 5 s and does not fail if the thread is still alive.
		Stage.getCanvas().getThread().join(5000);
	}

	interface Condition {
		boolean met();
	}

	/**
	 * Waits up to 6000 rounds of idling the main looper and sleeping 20 ms (two minutes at least);
	 * the final assert makes a timeout fail with "timed out".
	 */
	static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 6000 && !condition.met(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.met());
	}
}
