/*
 * Loads a hand-built level through Level's real loader and checks its geometry and entities. setUp
 * puts an image, an anim set, five gob sets and the encoded level into an in-memory TestPack and
 * installs it as JgCanvas.resourcePack. It clears ResourceCache so nothing cached from another
 * pack is served. tearDown clears the cache again and restores the previous pack. The test builds
 * canvas, stage, persistence, scene, player and level in that order, then loads level 0.
 */
package dante.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evsazo.android.AndroidBridgeActivity;
import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.J2meTestRunner;

import constants.ExitState;
import constants.ItemState;

import dante.DanteCanvas;
import dante.DanteMIDlet;
import dante.player.Player;
import dante.save.InfernoPersistence;
import dante.scenes.GameScene;
import dante.scenes.base.DanteStage;

import java.io.ByteArrayOutputStream;

import jg.JgCanvas;
import jg.io.ResourceCache;
import jg.io.resource.ResourcePack;
import jg.io.resource.ResourcePackChunked;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level written here in the bitstream format loads into Level through the real loader, with its
 * tiles, safe zone, exit and item in place.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelLoadTest {

	/**
	 * The pack installed before setUp; tearDown restores it because JgCanvas.resourcePack is a
	 * static shared with other tests.
	 */
	private ResourcePack previousPack;

	/** MSB-first bit writer, the order LevelLoader reads. */
	private static final class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * current collects the bits of the byte being built, and used counts them, from 0 to 7
		 * between calls.
		 */
		int current, used;

		Bits put(int value, int bits) {
			for (int i = bits - 1; i >= 0; i--) {
				// Takes bit i of value from the top down, so put(5, 3) appends 1, 0, 1; bits above
				// the given width are dropped.
				current = current << 1 | (value >> i & 1);
				if (++used == 8) {
					out.write(current);
					current = used = 0;
				}
			}
			return this;
		}

		/**
		 * Pads the last partial byte with zero bits, so 12 written bits become two bytes.
		 */
		byte[] bytes() {
			while (used != 0) put(0, 1);
			return out.toByteArray();
		}
	}

	@Before
	public void setUp() throws Exception {
		// Gives AndroidConfiguration an activity that is created but not taken through its life
		// cycle.
		AndroidConfiguration.setActivity(Robolectric.buildActivity(AndroidBridgeActivity.class).get());
		TestPack pack = new TestPack();
		Bitmap bitmap = Bitmap.createBitmap(32, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF806040);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A small resource first, so the image does not sit at offset 0 of the data.
		pack.put(1024, new byte[] { 0 });
		pack.put(1250, png.toByteArray());
		pack.putAnimSet(1100, 48);
		// Each gob set points at image 1250 and anim set 1100.
		int[] gobSets = { 1132, 1146, 1147, 1184, 1196 };
		for (int i = 0; i < gobSets.length; i++) {
			pack.putGobSet(gobSets[i], 1250, 1100);
		}
		// TestPack keeps only the low 10 bits of an id, so 1292 is stored at 268, 1250 at 226 and
		// 1024 at 0.
		pack.put(1292, level());
		previousPack = JgCanvas.resourcePack;
		JgCanvas.resourcePack = new ResourcePackChunked(pack.facade());
		ResourceCache.clear();
	}

	@After
	public void tearDown() {
		ResourceCache.clear();
		JgCanvas.resourcePack = previousPack;
	}

	/**
	 * 4 x 3 tiles of 8 pixels (walls around two floor tiles); a persistent safe zone at 1,1 with
	 * code 2, an exit at 2,1 and a soul at 2,1.
	 */
	private static byte[] level() {
		Bits b = new Bits();
		// Each put writes a field of the given bit width, and the loader's reads must use the same
		// widths; one wrong width shifts every later field.
		b.put(0x41, 8);
		b.put(0, 1); // no global entity
		b.put(1, 1).put(0, 8).put(4, 12).put(1250, 17).put(8, 10).put(8, 10).put(0, 1).put(4, 12);
		b.put(3, 4).put(1, 3).put(2, 3).put(3, 3).put(4, 3);
		b.put(1, 1).put(0, 1).put(0, 1).put(1, 1); // solid flags of tiles 1..4
		// 4 and 3 match the 4 x 3 grid, which gives the 32 x 24 pixel size asserted below.
		b.put(4, 12).put(3, 12);
		// Row by row, 4 to a row: tile 4 is solid and tiles 2 and 3 are not, so only cells 1,1 and
		// 2,1 are floor.
		int[] cells = { 4, 4, 4, 4, 4, 2, 3, 4, 4, 4, 4, 4 };
		for (int i = 0; i < cells.length; i++) b.put(cells[i], 3);
		// The remaining fields encode the safe zone, exit and soul that the asserts below read
		// back.
		b.put(1, 1).put(4, 16).put(0, 10).put(0, 10).put(3, 10).put(4, 5);
		b.put(15, 10).put(1, 12).put(5, 4).put(0, 1).put(2, 2).put(1, 1);
		b.put(5, 10).put(1, 12).put(6, 4);
		b.put(10, 10).put(1, 12).put(6, 4).put(0, 4);
		return b.bytes();
	}

	@Test
	public void loadsTilesSafeZoneExitAndItem() {
		DanteCanvas canvas = new DanteCanvas(new DanteMIDlet());
		DanteStage stage = new DanteStage(canvas);
		stage.width.set(480);
		stage.height.set(320);
		InfernoPersistence.init();
		GameScene scene = new GameScene(0);
		scene.player = new Player(DanteCanvas.input);
		Level level = new Level(scene, scene.player);
		scene.level = level;

		level.loadLevel(0);
		level.init();

		assertEquals(8, level.tileWidth);
		assertEquals(32, level.levelPixelWidth);
		assertEquals(24, level.levelPixelHeight);
		// tileCollision is indexed by column, then row, so column 1 is open only at row 1.
		assertArrayEquals(new boolean[] { true, true, true }, level.tileCollision[0]);
		assertArrayEquals(new boolean[] { true, false, true }, level.tileCollision[1]);
		assertArrayEquals(new boolean[] { true, false, true }, level.tileCollision[2]);
		assertArrayEquals(new boolean[] { true, true, true }, level.tileCollision[3]);

		assertEquals(1, level.safeZones.length);
		assertTrue(level.safeZones[0].persistent);
		assertEquals(2, level.safeZones[0].spawnDirection);
		assertEquals(1, level.safeZones[0].positionX);
		assertEquals(1, level.safeZones[0].positionY);
		// The one persistent safe zone is the one made current after loading.
		assertEquals(level.safeZones[0].id, level.currentSafeZoneId);
		assertTrue(level.safeZones[0].type == ExitState.safeZoneTypes[0]);

		assertEquals(1, level.exits.length);
		assertEquals(2, level.exits[0].positionX);
		assertEquals(1, level.exits[0].positionY);

		assertEquals(1, level.items.length);
		assertTrue(level.items[0].type == ItemState.ITEM_TYPES[0]);
		assertEquals(1, level.requiredPickupCount);
		// The level has no enemy records, so enemies stays null and is not an empty array.
		assertNull(level.enemies);
	}
}
