/*
 * Runs a SceneCanvas whose own loop thread drives Stage, while the test thread watches a shared
 * log. Each LoggingScene update first runs any queued jobs, so scene pushes and pops happen on the
 * loop thread between ticks, and then logs the scene's name. The second test calls keyUpdateStates
 * by hand before the surface is shown, one call per simulated tick. Both tests end by posting
 * system event 3 and waiting for the loop thread to stop.
 */
package tbs.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.lcdui.CanvasAccessor;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import jg.Oracle;
import jg.io.resource.TestPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.evsazo.android.J2meTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A Stage running scenes on JgCanvas's own loop thread. */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageLoopTest
{
    /**
     * Written on the loop thread and read on the test thread, and every access is synchronized on
     * the list.
     */
    final List<String> log = new ArrayList<>();
    /** Jobs that the first scene runs on the loop thread. */
    final ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<>();

    class LoggingScene extends Scene
    {
        final String name;
        LoggingScene(String name) { this.name = name; }
        /**
         * Jobs run before the name is logged, so a scene pushed by a job shows up in the log only
         * from the next tick on.
         */
        public void update(int delta)
        {
            Runnable job;
            while ((job = jobs.poll()) != null) job.run();
            boolean typed = Stage.getCanvas().keyIsTyped(5);
            synchronized (log) { log.add(name + (typed ? " typed" : "")); }
        }
        public void unload() { super.unload(); synchronized (log) { log.add(name + " unloaded"); } }
    }

    class TestCanvas extends SceneCanvas
    {
        /**
         * Volatile because paintGameView increments it on the loop thread while the test thread
         * polls it.
         */
        volatile int frames;
        TestCanvas() { super(new MIDlet() {
            public void startApp() { }
            public void pauseApp() { }
            public void destroyApp(boolean unconditional) { }
        }); }
        public Scene createFirstScene() { return new LoggingScene("A"); }
        public void paintGameView(Graphics g) { super.paintGameView(g); frames++; }
        public void flushGraphics() { CanvasAccessor.callUpdateCanvasSizeAtomically(this); }
    }

    /**
     * Polls for about 5 s (500 tries of 10 ms) for the entry anywhere in the log. It then returns
     * the newest entry, which can come after the one waited for, and clears the log so later waits
     * see only newer entries.
     */
    String waitFor(String entry) throws InterruptedException
    {
        for (int i = 0; i < 500; i++) {
            synchronized (log) {
                int at = log.lastIndexOf(entry);
                if (at >= 0) { String last = log.get(log.size() - 1); log.clear(); return last; }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + entry + " in " + log);
    }

    @Test
    public void stageRunsScenesOnTheCanvasLoop() throws Exception
    {
        Oracle.setPlatformFacade(new TestPack());
        TestCanvas canvas = new TestCanvas();
        // Showing the surface and giving it a size lets the loop start ticking, and the first tick
        // logs "A".
        CanvasAccessor.callSetSurfaceVisible(canvas, true);
        CanvasAccessor.callSizeChanged(canvas, 120, 80);
        waitFor("A");
        assertEquals(120, Stage.getWidth());
        // Waits up to 1 s for at least one painted frame.
        for (int i = 0; i < 100 && canvas.frames == 0; i++) Thread.sleep(10);
        assertTrue(canvas.frames > 0);

        // A key pressed between ticks is typed for exactly one tick.
        canvas.keyPressed(5);
        canvas.keyReleased(5);
        waitFor("A typed");
        // About ten more ticks follow, and only plain "A" entries may appear, because key 5
        // counted as typed for one tick only.
        Thread.sleep(100);
        synchronized (log) { assertTrue(log.contains("A")); assertFalse(log.contains("A typed")); }

        // Queued rather than called here so the push happens on the loop thread, inside A's
        // update.
        jobs.add(() -> Stage.pushScene(new LoggingScene("B")));
        waitFor("B");
        assertEquals("B", ((LoggingScene) Stage.getScene()).name);
        jobs.add(() -> Stage.popScene()); // B runs the job: pops itself
        assertEquals("A", waitFor("B unloaded"));

        // A transition that pops itself back after 200 ms of ticks.
        final long[] started = new long[1];
        jobs.add(() -> {
            started[0] = System.currentTimeMillis();
            Stage.pushScene(new TransitionScene() {
                { endAction = 2; duration = 200; }
                protected void transitionEnd() { synchronized (log) { log.add("T end"); } }
            });
        });
        waitFor("T end");
        waitFor("A");
        assertTrue(System.currentTimeMillis() - started[0] >= 150); // ticks last at least 10 ms

        CanvasAccessor.callSizeChanged(canvas, 100, 60);
        // The new width is applied on the loop thread, so this polls for up to 1 s.
        for (int i = 0; i < 100 && Stage.getWidth() != 100; i++) Thread.sleep(10);
        assertEquals(100, Stage.getWidth());

        // System event 3 must end the loop, since the thread has to be dead within 2 s.
        canvas.postSystemEvent(3);
        canvas.getThread().join(2000);
        assertFalse(canvas.getThread().isAlive());
    }

    @Test
    public void keyStatesFollowPressHoldAndRelease() throws Exception
    {
        Oracle.setPlatformFacade(new TestPack());
        TestCanvas canvas = new TestCanvas(); // not shown yet: its loop waits
        canvas.keyPressed(1);
        // With no loop running, each call here acts as one tick.
        canvas.keyUpdateStates();
        assertTrue(canvas.keyIsTyped(1) && canvas.keyIsPressed(1) && canvas.keyIsAnyTyped());
        canvas.keyPressed(1); // a repeat while held is no new press
        canvas.keyUpdateStates();
        assertTrue(canvas.keyIsPressed(1));
        assertFalse(canvas.keyIsTyped(1) || canvas.keyIsAnyTyped() || canvas.keyIsReleased(1));
        canvas.keyReleased(1);
        canvas.keyUpdateStates();
        assertTrue(canvas.keyIsReleased(1));
        assertFalse(canvas.keyIsPressed(1));
        // A second tick after the release clears the released state.
        canvas.keyUpdateStates();
        assertFalse(canvas.keyIsReleased(1));

        // Negative codes such as -22 are accepted as keys.
        canvas.keyPointerSetPressed(-22);
        canvas.keyPressed(64); // out of range: ignored
        canvas.keyUpdateStates();
        assertTrue(canvas.keyIsPressed(-22));
        // Checking 0 as well shows that the ignored code 64 did not land on another slot.
        assertFalse(canvas.keyIsTyped(64) || canvas.keyIsTyped(0));
        canvas.keyResetStates();
        assertFalse(canvas.keyIsPressed(-22));

        // Shows the canvas and then stops it, so its loop thread does not outlive the test.
        CanvasAccessor.callSetSurfaceVisible(canvas, true);
        CanvasAccessor.callSizeChanged(canvas, 60, 40);
        canvas.postSystemEvent(3);
        canvas.getThread().join(3000);
        assertFalse(canvas.getThread().isAlive());
    }
}
