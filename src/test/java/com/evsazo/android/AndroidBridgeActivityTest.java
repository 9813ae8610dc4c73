/*
 * Robolectric tests that run AndroidBridgeActivity through a subclass whose createMIDlet returns a
 * recording MIDlet. Each test calls start(), then drives the activity, its view or the Display. It
 * checks what reached the MIDlet and its Canvas: logged events, canvas and buffer sizes, pointer
 * events, and which activity is started or finishing. Tests clear the lists before the step under
 * test, which drops events logged during startup.
 */
package com.evsazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsazo.android.microedition.lcdui.Display;
import com.evsazo.android.microedition.lcdui.JGTextView;
import com.evsazo.android.microedition.lcdui.JGViewGroup;
import com.evsazo.android.microedition.lcdui.LcduiActivity;
import com.evsazo.android.microedition.lcdui.texteditor.TextBox;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasBuffer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import jg.input.PointerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The bridge with a small MIDlet of the test's own: activity, bridge view, EventManager,
 * KeyMapper, Display and Canvas are the real ones.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidBridgeActivityTest {

	public static class TestCanvas extends Canvas {
		/**
		 * Each key or visibility callback appends one string, so one toString comparison checks
		 * the whole sequence and its order.
		 */
		final List<String> events = new ArrayList<String>();

		TestCanvas() {
			super(false);
		}

		@Override
		protected void keyPressed(int keyCode) {
			events.add("pressed " + keyCode);
		}

		@Override
		protected void keyReleased(int keyCode) {
			events.add("released " + keyCode);
		}

		@Override
		public void showNotify() {
			events.add("show");
		}

		@Override
		public void hideNotify() {
			events.add("hide");
		}

		/**
		 * Hands the tests the canvas's getGraphics result, which the drawing test paints into.
		 */
		Graphics graphics() {
			return getGraphics();
		}
	}

	public static class TestMIDlet extends MIDlet {
		final TestCanvas canvas = new TestCanvas();
		final List<String> events = new ArrayList<String>();

		@Override
		public void startApp() {
			events.add("start");
			// Making the canvas current here is what the first test checks through getCanvas and
			// isShown.
			Display.getDisplay(this).setCurrent(canvas);
		}

		@Override
		public void pauseApp() {
			events.add("pause");
		}

		@Override
		public void destroyApp(boolean unconditional) {
			events.add("destroy");
		}
	}

	public static class TestActivity extends AndroidBridgeActivity {
		TestMIDlet midlet;

		@Override
		protected MIDlet createMIDlet() {
			midlet = new TestMIDlet();
			return midlet;
		}
	}

	private ActivityController<TestActivity> controller;

	private TestActivity start() {
		// setup runs the activity through create, start and resume; the controller is kept so a
		// test can pause and resume it later.
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = controller.get();
		AndroidBridgeView view = activity.getView();
		// The host's part: Robolectric never creates the surface by itself.
		view.surfaceCreated(view.getHolder());
		return activity;
	}

	@Test
	public void startsTheMIDletAndSizesItsCanvasInsideLayoutMain() {
		TestActivity activity = start();
		AndroidBridgeView view = activity.getView();
		assertSame(activity, AndroidConfiguration.getActivity());
		assertTrue(view.getParent() instanceof FrameLayout);
		assertSame(activity.midlet.canvas, activity.getCanvas());
		assertEquals("start", activity.midlet.events.get(0));
		assertTrue(view.getWidth() > 0);
		// Both canvas dimensions must equal the buffer size the screen size manager computed.
		assertEquals(activity.getScreenSizeManager().bufferSize.width, activity.getCanvas().getWidth());
		assertEquals(activity.getScreenSizeManager().bufferSize.height, activity.getCanvas().getHeight());
		assertTrue(activity.getCanvas().isShown());
	}

	@Test
	public void canvasDrawsIntoTheBufferThatIsFlushedToTheView() {
		TestActivity activity = start();
		TestCanvas canvas = activity.midlet.canvas;
		Graphics g = canvas.graphics();
		assertNotNull(g);
		g.setColor(0x00ff00);
		g.fillRect(0, 0, 10, 10);
		canvas.flushGraphics();
		int w = canvas.getWidth();
		assertEquals(w, CanvasBuffer.of(canvas).getWidth());
		// The OR forces the alpha byte to 0xff, so only the colour bytes are compared; pixel 5,5
		// lies inside the 10 by 10 green square.
		assertEquals(0xff00ff00, CanvasBuffer.of(canvas).getBitmap().getPixel(5, 5) | 0xff000000);
		// A resize reaches the canvas, and the next frame gets a buffer of the new size.
		activity.getView().processSizeChanged(activity.getView().getWidth(), activity.getView().getHeight() / 2, "test");
		canvas.flushGraphics();
		assertNotNull(canvas.graphics());
		// The height is compared with bufferSize as recomputed for the halved view height.
		assertEquals(activity.getScreenSizeManager().bufferSize.height, CanvasBuffer.of(canvas).getHeight());
	}

	@Test
	public void keysAndTouchesReachTheCanvas() {
		TestActivity activity = start();
		AndroidBridgeView view = activity.getView();
		TestCanvas canvas = activity.midlet.canvas;
		canvas.events.clear();
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.onKeyDown(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		// Up is pressed and released as 1, back is pressed as 8 and the letter key as 99. These
		// two have no release because only key-down was sent.
		assertEquals("[pressed 1, released 1, pressed 8, pressed 99]", canvas.events.toString());

		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 40, 0);
		assertTrue(view.dispatchTouchEvent(down));
		assertTrue(canvas.pointerBuffer.hasMoreEvents());
		PointerEvent event = new PointerEvent();
		canvas.pointerBuffer.readNextEvent(event);
		assertEquals(1, event.type);
		float scale = activity.getScreenSizeManager().scaleFactor;
		// Touch coordinates are multiplied by scaleFactor and rounded: with a factor of 1.5, 30
		// becomes 45 and 40 becomes 60.
		assertEquals(Math.round(30 * scale), event.x);
		assertEquals(Math.round(40 * scale), event.y);

		// Trackball steps of 0.5 add up: the second one moves right by one d-pad step.
		canvas.events.clear();
		view.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, 0, 0));
		assertEquals("[]", canvas.events.toString());
		view.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0.5f, -0.8f, 0));
		// The x offsets 0.5 and 0.5 sum to 1 and give one right step, code 3. The y offset of -0.8
		// in the same event gives one up step, code 1, reported after it. Each step is a press
		// followed by a release.
		assertEquals("[pressed 3, released 3, pressed 1, released 1]", canvas.events.toString());
	}

	@Test
	public void pauseHidesResumeShowsAndNotifyDestroyedFinishes() {
		TestActivity activity = start();
		TestCanvas canvas = activity.midlet.canvas;
		canvas.events.clear();
		// Pausing must reach both the canvas hideNotify and the MIDlet pauseApp; only membership
		// is checked, not order.
		controller.pause();
		assertTrue(canvas.events.contains("hide"));
		assertTrue(activity.midlet.events.contains("pause"));
		canvas.events.clear();
		controller.resume();
		assertTrue(canvas.events.toString(), canvas.events.contains("show"));
		assertFalse(activity.isFinishing());
		activity.midlet.notifyDestroyed();
		// notifyDestroyed on the MIDlet makes the bridge finish its activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textBoxOpensLcduiActivityAndTheCanvasComesBack() {
		TestActivity activity = start();
		TextBox textBox = new TextBox();
		// pendingFlag becomes the request code of the activity started for the TextBox, checked as
		// 7 below.
		textBox.pendingFlag = 7;
		Display display = Display.getDisplay(activity.midlet);
		display.setCurrent(textBox);
		assertFalse(display.canvasShown);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LcduiActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(7, started.requestCode);
		// The TextBox reaches the editor through the static LcduiActivity.displayable field.
		assertSame(textBox, LcduiActivity.displayable);

		LcduiActivity editor = Robolectric.buildActivity(LcduiActivity.class, started.intent).setup().get();
		ViewGroup content = (ViewGroup) editor.findViewById(android.R.id.content);
		// The editor's content view holds a JGViewGroup whose first child is the JGTextView that
		// the typing below goes into.
		JGViewGroup group = (JGViewGroup) content.getChildAt(0);
		assertTrue(group.getChildAt(0) instanceof JGTextView);
		JGTextView typed = (JGTextView) group.getChildAt(0);
		typed.append("abc");
		typed.append("d");
		assertEquals("abcd", typed.getText().toString());

		display.setCurrent(activity.midlet.canvas);
		assertTrue(display.canvasShown);
		assertSame(activity.midlet.canvas, activity.getCanvas());
		// Returning to the canvas starts no further activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
