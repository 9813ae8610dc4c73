package dante.scenes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.evsazo.android.AndroidBridgeView;
import com.evsazo.danteinferno.DanteInfernoActivity;

import dante.DanteCanvas;
import dante.save.InfernoPersistence;

import java.lang.reflect.Field;

import jg.JgCanvas;
import jg.Oracle;
import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;
import jg.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tbs.graphics.CollisionBox;
import tbs.properties.Properties;
import tbs.scene.Scene;
import tbs.scene.Stage;
import tbs.scene.sprite.Sprite;

/**
 * Starts the game as the Launcher does (activity life cycle, surface, the game's own thread) and
 * drives it with taps and keys, waiting for the scenes the game shows.
 */
final class GameRun {

	ActivityController<DanteInfernoActivity> controller;

	GameRun start() {
		// A game loop left by an earlier test would end this one's (the loop state is shared).
		for (int i = 0; i < 250 && gameLoopRuns(); i++) {
			idle(20);
		}
		ResourceCache.clear();
		// as in a new process, no audio manager is left with an earlier test's settings
		try {
			Field audio = Oracle.class.getDeclaredField("audioManager");
			audio.setAccessible(true);
			audio.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(DanteInfernoActivity.class).setup();
		AndroidBridgeView view = controller.get().getView();
		view.surfaceCreated(view.getHolder());
		return this;
	}

	private static boolean gameLoopRuns() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("PW-Canvas") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Ends the activity and starts it again; the saved data stays. */
	GameRun restart() {
		stop();
		return start();
	}

	/** Ends the activity and waits for the game's thread to end, so no two threads share the stage. */
	void stop() {
		Thread thread = ((JgCanvas) controller.get().getCanvas()).getThread();
		if (!controller.get().isFinishing()) {
			controller.pause().stop().destroy();
		}
		for (int i = 0; i < 500 && thread != null && thread.isAlive(); i++) {
			idle(20);
		}
		ResourceCache.clear();
	}

	/** Waits until the given scene is shown and its items have settled. */
	<T extends Scene> T await(Class<T> type) {
		for (int i = 0; i < 1000 && !isShown(type); i++) {
			idle(20);
		}
		assertTrue("expected " + type.getSimpleName() + ", got " + Stage.getScene(), isShown(type));
		idle(1000);
		return type.cast(Stage.getScene());
	}

	/** Waits until the given scene is current, however briefly it stays. */
	static <T extends Scene> T seen(Class<T> type) {
		for (int i = 0; i < 2000 && !(Stage.get() != null && type.isInstance(Stage.getScene())); i++) {
			idle(5);
		}
		assertTrue("expected " + type.getSimpleName(), type.isInstance(Stage.getScene()));
		return type.cast(Stage.getScene());
	}

	private static boolean isShown(Class<?> type) {
		Scene scene = Stage.get() == null ? null : Stage.getScene();
		return type.isInstance(scene) && scene.isVisible() && !Stage.get().isPendingSceneChange();
	}

	/** The saved data of InfernoPersistence, for a test to give the player some progress. */
	static Properties saved() {
		try {
			Field field = InfernoPersistence.class.getDeclaredField("properties");
			field.setAccessible(true);
			return (Properties) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves level 1 as done (24 s, 3 deaths) and level 2 as the current one. */
	static void saveFirstLevelDone() {
		Properties saved = saved();
		saved.setIntProperty(2, 1);
		saved.setBoolProperty(3000, true);
		saved.setIntProperty(3001, 24000);
		saved.setIntProperty(3002, 3);
		InfernoPersistence.setLevelUnlocked(1, true);
		InfernoPersistence.saveGame();
	}

	/** A field that the game keeps to itself, for tapping a button it holds. */
	static Object field(Object owner, String name) {
		try {
			for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return field.get(owner);
					}
				}
			}
			throw new NoSuchFieldException(name);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A tap held until the game's loop has seen the touch, however slow its ticks are. */
	void tap(int x, int y) {
		// The last tap's release must have been seen before this press.
		for (int i = 0; i < 100 && DanteCanvas.input.touchManager.isScreenPressed(); i++) {
			idle(10);
		}
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 0; i < 100 && !DanteCanvas.input.touchManager.isScreenPressed(); i++) {
			idle(10);
		}
		idle(120);
		touch(MotionEvent.ACTION_UP, x, y);
		for (int i = 0; i < 100 && DanteCanvas.input.touchManager.isScreenPressed(); i++) {
			idle(10);
		}
		idle(150);
	}

	/** Taps a region away from its centre, so one cut down to a point is missed. */
	void tapRegion(int keyCode) {
		PointerKeyRegion region = region(keyCode);
		assertTrue("no region " + keyCode + " in " + Stage.getScene(), region != null);
		tapInside(region.x, region.y);
	}

	/** Taps 10 pixels in from the top-left corner of a button drawn at x, y. */
	void tapInside(int x, int y) {
		tap(x + 10, y + 10);
	}

	static PointerKeyRegion region(int keyCode) {
		try {
			Field field = Stage.getScene().getPointerKeyManager().getClass().getDeclaredField("regions");
			field.setAccessible(true);
			ArrayList regions = (ArrayList) field.get(Stage.getScene().getPointerKeyManager());
			for (int i = 0; i < regions.size(); i++) {
				PointerKeyRegion region = (PointerKeyRegion) regions.get(i);
				if (region.keyCode == keyCode) {
					return region;
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	void tapSprite(Sprite sprite) {
		CollisionBox box = new CollisionBox();
		sprite.getAbsoluteSpriteBox(box);
		tap(box.x + box.width / 2, box.y + box.height / 2);
	}

	/** Presses and releases an Android key on the game's view. */
	void key(int code) {
		controller.get().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle(80);
		controller.get().getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(150);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Runs the main looper while the game's thread goes on. */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}
}
