package dante.scenes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.danteinferno.DanteInfernoActivity;

import dante.DanteCanvas;
import dante.camera.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;

import javax.microedition.lcdui.CanvasBuffer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tbs.scene.Scene;
import tbs.scene.Stage;

/**
 * Drives the game as a player would, from the test thread: starts the activity (the game's own
 * thread runs the loop), runs steps on the game thread, presses keys and pointer regions and
 * walks the player over the level's tiles. Shared by the play tests.
 */
final class Play {

	interface Condition {
		boolean met();
	}

	ActivityController<DanteInfernoActivity> controller;

	/** Starts the activity and waits for the main menu. */
	Play start() throws Exception {
		// a game that an earlier test left running would share the static input and stage
		if (DanteCanvas.instance != null) {
			DanteCanvas.instance.postSystemEvent(3);
			idle(500);
		}
		forgetCollisionBoxes();
		controller = Robolectric.buildActivity(DanteInfernoActivity.class).setup();
		AndroidBridgeView view = controller.get().getView();
		view.surfaceCreated(view.getHolder());
		waitFor(new Condition() {
			public boolean met() {
				return Stage.get() != null && Stage.getScene() instanceof MainMenuScene;
			}
		});
		return this;
	}

	/**
	 * The entity types of constants.* keep the boxes read from the first pack they met, which may
	 * be an earlier test's pack: they are read again from the game's pack.
	 */
	static void forgetCollisionBoxes() throws Exception {
		java.lang.reflect.Field box = dante.entity.base.CollisionType.class.getDeclaredField("collisionBox");
		box.setAccessible(true);
		Class<?>[] tables = { constants.ItemState.class, constants.ExitState.class, constants.DropTileState.class,
			constants.SwitchState.class, constants.MovingPlatformState.class, constants.PortalState.class,
			constants.EnemyState.class, constants.TurretState.class, constants.ProjectileState.class };
		for (Class<?> table : tables) {
			for (java.lang.reflect.Field f : table.getFields()) {
				Object value = f.get(null);
				Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
				for (Object v : values) {
					if (v instanceof dante.entity.base.CollisionType) {
						box.set(v, null);
					}
				}
			}
		}
	}

	/** Presses the canvas at x, y through the view, as a finger does. */
	void touch(int x, int y) throws Exception {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		controller.get().getView().dispatchTouchEvent(down);
		idle(60);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, x, y, 0);
		controller.get().getView().dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		idle(120);
	}

	/** Exits the game as its own exit does (its loop ends and the activity finishes). */
	void stop() throws Exception {
		DanteCanvas canvas = (DanteCanvas) controller.get().getCanvas();
		canvas.postSystemEvent(3);
		for (int i = 0; i < 500 && !controller.get().isFinishing(); i++) {
			idle(10);
		}
		controller.pause().stop().destroy();
	}

	/** Runs r once on the game thread, from a scene's update, and waits for it. */
	void run(final Runnable r) throws Exception {
		final boolean[] done = new boolean[1];
		final Scene scene = new Scene() {
			public void update(int delta) {
				if (!done[0]) {
					r.run();
					done[0] = true;
				}
			}
		};
		// set again if the request was lost to a change the game thread made at the same time
		for (int i = 0; i < 5 && !done[0]; i++) {
			Stage.setScene(scene);
			for (int t = 0; t < 300 && !done[0]; t++) {
				idle(10);
			}
		}
		assertTrue("not run", done[0]);
	}

	/** Runs r once on the game thread from a scene pushed over the current one, which it then pops. */
	void inScene(final Runnable r) throws Exception {
		final boolean[] done = new boolean[1];
		Stage.pushScene(new Scene() {
			public void update(int delta) {
				if (!done[0]) {
					r.run();
					done[0] = true;
					Stage.popScene();
				}
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return done[0];
			}
		});
		idle(100);
	}

	/** Builds level n as TauntScene does and shows it. */
	GameScene level(final int n, final int mode) throws Exception {
		return level(n, mode, false);
	}

	/** With calm, the enemies, turrets and their projectiles are taken out (for walks that test flow). */
	GameScene level(final int n, final int mode, final boolean calm) throws Exception {
		final GameScene[] scene = new GameScene[1];
		run(new Runnable() {
			public void run() {
				GameScene s = new GameScene(mode);
				if (mode == 1) {
					s.setLevelIndex(n);
				}
				s.cameraBoundEnabled = false;
				s.camera = Camera.instance;
				for (int step = 1; step <= 4; step = s.loadGameSceneLogic(step)) {
				}
				if (calm) {
					s.level.enemies = null;
					s.level.activeEnemyCount = 0;
					s.level.turrets = null;
					s.level.projectiles.removeAllElements();
				}
				Stage.setScene(s);
				scene[0] = s;
			}
		});
		waitFor(new Condition() {
			public boolean met() {
				return Stage.getScene() == scene[0] && scene[0].player.state == 0;
			}

			public String toString() {
				return "player state " + scene[0].player.state + " of " + Stage.getScene();
			}
		});
		idle(1000);
		return scene[0];
	}

	void key(int code, int ms) throws Exception {
		DanteCanvas.instance.keyPressed(code);
		idle(ms);
		DanteCanvas.instance.keyReleased(code);
		idle(60);
	}

	/** A press of a pointer key region, as the pointer manager gives it. */
	void pointer(int code) throws Exception {
		DanteCanvas.instance.keyPointerSetPressed(code);
		idle(120);
		DanteCanvas.instance.keyPointerSetReleased(code);
		idle(120);
	}

	/** Player's tile. */
	static int[] tile(GameScene s) {
		return new int[] { s.level.getAsTileX(s.player.mapX), s.level.getAsTileY(s.player.mapY) };
	}

	/** Key codes of the d-pad as KeyMapper gives them, by direction (up, down, left, right). */
	static final int[] DPAD = { 1, 4, 2, 3 };
	static final int[] DX = { 0, 0, -1, 1 };
	static final int[] DY = { -1, 1, 0, 0 };

	/** Walks one tile at a time (short key presses) along a free path to the tile tx, ty. */
	void walkTo(final GameScene s, int tx, int ty) throws Exception {
		boolean[][] solid = s.level.tileCollision;
		int w = solid.length, h = solid[0].length;
		int[] from = tile(s);
		int[][] dir = new int[w][h];
		for (int[] row : dir) java.util.Arrays.fill(row, -1);
		ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
		queue.add(new int[] { tx, ty });
		dir[tx][ty] = 4;
		while (!queue.isEmpty()) {
			int[] c = queue.poll();
			for (int d = 0; d < 4; d++) {
				int x = c[0] - DX[d], y = c[1] - DY[d];
				if (x >= 0 && y >= 0 && x < w && y < h && !solid[x][y] && dir[x][y] < 0) {
					dir[x][y] = d;
					queue.add(new int[] { x, y });
				}
			}
		}
		assertTrue("no path to " + tx + "," + ty, dir[from[0]][from[1]] >= 0);
		for (int i = 0; i < 60; i++) {
			final int[] at = tile(s);
			if (at[0] == tx && at[1] == ty || s.player.state >= 3) {
				return;
			}
			key(DPAD[dir[at[0]][at[1]]], 40);
			for (int t = 0; t < 150; t++) {
				int[] now = tile(s);
				if (s.player.state == 0 && s.player.atRest && (now[0] != at[0] || now[1] != at[1]) || s.player.state >= 3) {
					break;
				}
				idle(10);
			}
		}
	}

	void shot(String name) throws Exception {
		Bitmap bitmap = CanvasBuffer.of(controller.get().getCanvas()).getBitmap();
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	static void waitFor(Condition condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.met(); i++) {
			idle(10);
		}
		assertTrue("timed out: " + condition + " on " + Stage.getScene(), condition.met());
	}
}
