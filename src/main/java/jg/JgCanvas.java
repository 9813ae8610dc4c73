/*
 * The constructor measures drawing speed, sets the tick limits and starts the loop thread. That
 * thread waits until the canvas is shown and sized, then repeats a size check, queued system
 * events, frame timing, HTTP callbacks, the game tick and rendering until state becomes 4, and
 * finally asks the host to close. Key handlers may run on other threads and write only the
 * incoming key array under lock, while the loop swaps that array in once per tick. System events
 * cross threads through a synchronized queue.
 */
package jg;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import jg.input.PointerEvent;
import jg.input.PointerInputEventManager;
import jg.input.PointerInputKeyManager;
import jg.io.HttpManager;
import jg.io.HttpSession;
import jg.io.HttpTransaction;
import jg.io.resource.ResourcePack;
import jg.io.resource.ResourcePackChunked;
import jg.platform.PlatformFacade;
import jg.util.ArrayList;

import tbs.graphics.Translation;

/**
 * The game canvas: runs the main loop on its own thread (ticks the game logic, then paints into the
 * canvas buffer and flushes it), keeps the key states and the frame timing, and passes system events
 * (0 start, 1 hide, 2 show, 3 exit, 4 canvas size changed) to onSystemEvent on that thread.
 *
 * Key codes -64..63 (0 excluded) have a state byte each: bits 0-5 count the presses since the last
 * update, bit 6 is held down, bit 7 was released. Events fill the incoming states; keyUpdateStates
 * makes them the states that the keyIs* methods read for the next tick.
 */
public abstract class JgCanvas
extends Canvas
implements Runnable {
    /** The canvas in use. */
    public static JgCanvas instance;
    public static ResourcePack resourcePack;
    /**
     * Loop phase shared with the thread: 0 after construction, 3 while running, 4 once exit is
     * requested or the loop ends.
     */
    static volatile byte state;
    /**
     * Canvas size as last seen by the loop; it changes only in updateSize, so it stays fixed
     * within a tick.
     */
    private int cachedWidth;
    private int cachedHeight;
    private int drawSpeed;
    private Translation texts;
    /**
     * Set by any key press since the last update; keyUpdateStates moves it into previousPending
     * for keyIsAnyTyped.
     */
    private boolean pending;
    private boolean previousPending;
    volatile boolean repaintRequested;
    boolean resetTiming;
    long lastFrameTime;
    /**
     * Milliseconds the loop has run ahead of the minimum tick length, clamped to ±500 and repaid
     * by short sleeps in updateFrameTiming.
     */
    public int timeDebt;
    volatile int pendingAction = -1;
    private final Vector systemEvents = new Vector();
    /**
     * Guards both key arrays and the pending flags, because key events and the loop thread touch
     * them concurrently.
     */
    Object lock = new Object();
    /**
     * keyStates holds what the keyIs* methods read this tick; prevKeyStates, despite its name,
     * collects the incoming events for the next tick.
     */
    byte[] keyStates = new byte[128];
    byte[] prevKeyStates = new byte[128];
    int tickMillis = 10;
    int minTickMillis = 10;
    int maxTickMillis = 100;
    /**
     * Limits as requested; recomputeDelays orders and bounds them into minTickMillis and
     * maxTickMillis.
     */
    private int requestedMin = this.minTickMillis;
    private int requestedMax = this.maxTickMillis;
    protected MIDlet host;
    protected final PlatformFacade platformFacade;
    Thread thread;

    private static int measureDrawSpeed(Graphics graphics, Image image, int duration) {
        long pixels = 0L;
        // Pixels are counted in units of 1024, and the result is divided by 1024 again, rounding
        // up. A 320x480 image gives 150 units per call; 200 calls in 100 ms give 30000*1000/100 =
        // 300000, and (300000+1023)/1024 = 293.
        int pixelsPerCall = image.getWidth() * image.getHeight() / 1024;
        long start = System.currentTimeMillis();
        while (true) {
            graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            pixels += (long)pixelsPerCall;
            long end = System.currentTimeMillis();
            // Elapsed time is at least duration when the loop exits, so a positive duration avoids
            // division by zero.
            if (end - start < (long)duration) continue;
            long elapsed = end - start;
            return (int)((pixels * 1000L / (long)((int)elapsed) + 1023L) / 1024L);
        }
    }

    /** True if any pixel is not fully opaque. */
    public static boolean imageIsAlphaUsed(int[] array) {
        boolean found = false;
        // Scans from the end and stops at the first non-opaque pixel; an empty array gives false.
        int i = array.length - 1;
        while (i >= 0) {
            if ((array[i] & 0xFF000000) != 0xFF000000) {
                found = true;
                break;
            }
            --i;
        }
        return found;
    }

    public static void sleepMs(int millis) {
        if (millis > 0) {
            // Sleeps of 50 ms or more first yield the processor; an interrupt just ends the sleep
            // early.
            if (millis >= 50) {
                Thread.yield();
            }
            try {
                Thread.sleep(millis);
            }
            catch (InterruptedException exception) {
            }
        }
    }

    public static void collectGarbage() {
        System.gc();
        System.runFinalization();
    }

    public static void debugFatalError(Throwable t, String message) {
        System.err.println(message);
        Oracle.getPlatformFacade().debugFatalError(t);
    }

    /** The form key for crash reports: none is held. */
    public static String getGoogleErrorReportFormId() {
        return Oracle.getGoogleErrorReportFormId();
    }

    public PlatformFacade getPlatformFacade() {
        return this.platformFacade;
    }

    public Thread getThread() {
        return this.thread;
    }

    public MIDlet getMIDlet() {
        return this.host;
    }

    /** Megapixels drawn per second, measured at start. */
    public int getPerformanceMegaPixelsPerSecond() {
        return this.drawSpeed;
    }

    // --- Canvas and graphics helpers --- //

    public int canvasGetWidth() {
        // Returns the cached size refreshed by updateSize, not the live canvas size.
        return this.cachedWidth;
    }

    public int canvasGetHeight() {
        return this.cachedHeight;
    }

    public void canvasResetClip(Graphics graphics) {
        graphics.setClip(0, 0, this.cachedWidth, this.cachedHeight);
    }

    /** Fills a rectangle with the current colour at the given alpha (0..255). */
    public void graphicsFillAlphaRect(Graphics graphics, int x, int y, int width, int height, int alpha) {
        // The previous alpha is restored so later drawing is not affected.
        int saved = graphics.getAlpha();
        graphics.setAlpha(alpha);
        graphics.fillRect(x, y, width, height);
        graphics.setAlpha(saved);
    }

    public void graphicsFillVerticalGradient(Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor) {
        graphics.fillGradientRect(x, y, width, height, topColor, bottomColor, false);
    }

    /** Rotation (degrees) and scaling about (pivotX, pivotY) for the following drawing. */
    public void graphicsSetRotationAndScaling(Graphics graphics, int pivotX, int pivotY, float rotation, float scaleX, float scaleY) {
        graphics.setRotationAndScaling(pivotX, pivotY, rotation, scaleX, scaleY);
    }

    public void graphicsResetRotationAndScaling(Graphics graphics) {
        // Identity transform: no rotation and unit scale about the origin.
        graphics.setRotationAndScaling(0.0f, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    // --- Texts --- //

    /** Reads the texts (tbs.graphics.Translation format) of the given resource. */
    public void textsActivateResource(int resourceId) {
        this.texts = new Translation(resourceId);
    }

    public String textsGet(int index) {
        // texts stays null until textsActivateResource is called, so calling this earlier throws
        // NullPointerException.
        return this.texts.get(index);
    }

    // --- HTTP --- //

    /**
     * Posts data to url; headerFields holds names and values in turn. The answer is handled on the
     * main loop (callCompletedHttpTransactionUserCallbacks).
     */
    public void httpPost(String url, Vector headerFields, byte[] data) {
        this.httpPost(url, headerFields, data, null);
    }

    public void httpPost(String url, Vector headerFields, byte[] data, HttpTransaction.Callback callback) {
        HttpSession session = new HttpSession();
        ArrayList properties = new ArrayList();
        // A null header vector is allowed. Entries are copied in order, so names and values must
        // alternate.
        for (int i = 0; headerFields != null && i < headerFields.size(); ++i) {
            properties.add(headerFields.elementAt(i));
        }
        session.setRequestProperties(properties);
        session.setUrl(url);
        session.setUploadContent(data);
        session.connect(callback);
    }

    public void callCompletedHttpTransactionUserCallbacks() {
        // Does nothing until an HTTP manager exists.
        if (HttpManager.instance != null) {
            HttpManager.instance.callCompletedHttpTransactionUserCallbacks();
        }
    }

    // --- Multitouch --- //

    /** Android reports every pointer, so multitouch can always be switched. */
    public boolean setMultitouchEnabled(boolean enabled, boolean eventManager) {
        // Both arguments are ignored.
        return true;
    }

    /** Passes a pointer event read from the buffer to the pointer managers of jg.input. */
    public void pointerProcessEvent(PointerEvent event) {
        PointerInputEventManager.jgInternalAddPointerEvent(event.pointerIdIndex, event.x, event.y, event.type, event.time);
        PointerInputKeyManager.jgInternalManageEvent(event.pointerIdIndex, event.x, event.y, event.type != 3, event.type == 2);
    }

    // --- Frame timing --- //

    /** Milliseconds of the current tick: the time since the last one, clamped to the limits. */
    public int frameTimingGetElapsedMillisSinceLastTick() {
        return this.tickMillis;
    }

    /** The next tick counts as a short one (after loading or a pause). */
    public void frameTimingResetElapsedMillisSinceLastTick() {
        this.resetTiming = true;
    }

    public void frameTimingSetMaxMillisPerTick(int milliseconds) {
        // Stored as a request. recomputeDelays keeps the smaller request as the minimum, so with a
        // requested minimum of 10, a maximum of 5 gives limits of 5 and 10.
        this.requestedMax = milliseconds;
        this.recomputeDelays();
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    public void updateFrameTiming() {
        // A tick shorter than minTickMillis is reported as minTickMillis, and its shortfall is
        // added to timeDebt. Once the debt passes 40 ms, the loop sleeps an eighth of it and
        // subtracts the extra time actually slept. With a 10 ms minimum and a 4 ms frame, target
        // is 10 and the debt grows by 6. At a debt of 42 it sleeps 5 ms; if elapsed then reads 9,
        // the debt drops by 9-4 = 5 to 37.
        long now = this.currentTime();
        // A reset reports the minimum tick and clears the debt, so a pause or a load is not
        // counted as game time.
        if (this.resetTiming) {
            this.resetTiming = false;
            this.tickMillis = this.minTickMillis;
            this.timeDebt = 0;
        } else {
            int delta;
            int target = delta = (int)(now - this.lastFrameTime);
            if (delta < this.minTickMillis) {
                target = this.minTickMillis;
            }
            // A clock that moved backwards counts as zero elapsed time.
            if (delta < 0) {
                delta = 0;
            }
            int ahead = target - delta;
            if (ahead > 250) {
                ahead = 250;
            } else if (ahead < -250) {
                ahead = -250;
            }
            this.timeDebt += ahead;
            if (this.timeDebt > 500) {
                this.timeDebt = 500;
            } else if (this.timeDebt < -500) {
                this.timeDebt = -500;
            }
            if (this.timeDebt > 40) {
                JgCanvas.sleepMs(this.timeDebt / 8);
                now = this.currentTime();
                this.timeDebt -= Math.max((int)(now - this.lastFrameTime), 0) - delta;
            }
            // The reported tick is capped at maxTickMillis, so a 250 ms stall with a 100 ms
            // maximum yields 100.
            this.tickMillis = target > this.maxTickMillis ? this.maxTickMillis : target;
        }
        this.lastFrameTime = now;
        Oracle.frameTime = now;
    }

    private void recomputeDelays() {
        // Swapped requests are tolerated: the smaller becomes the minimum (at least 0) and the
        // larger the maximum (at least 1).
        this.minTickMillis = Math.min(this.requestedMin, this.requestedMax);
        this.minTickMillis = Math.max(this.minTickMillis, 0);
        this.maxTickMillis = Math.max(this.requestedMin, this.requestedMax);
        this.maxTickMillis = Math.max(this.maxTickMillis, 1);
    }

    // --- System events --- //

    /**
     * Handles a system event on the main loop thread: 3 ends the loop, 0, 1 and 2 reset the keys and
     * the timing. Subclasses handle the rest and call this.
     */
    public void onSystemEvent(int eventType) {
        // Setting state 4 is what stops the loops in run.
        if (eventType == 3) {
            state = 4;
            this.mainLoopExitRequested = true;
        }
        // Start, hide and show all clear the key states, so keys held across them are reported as
        // released, and all restart the timing.
        if (eventType == 0 || eventType == 1 || eventType == 2) {
            this.repaintRequested = true;
            this.resetTiming = true;
            this.keyResetStates();
        }
    }

    /** Queues a system event for the main loop thread (any thread may call this). */
    public void postSystemEvent(int eventType) {
        // Any thread may post; dispatchSystemEvents handles the events later on the loop thread,
        // in posting order.
        synchronized (this.systemEvents) {
            this.systemEvents.addElement(new Integer(eventType));
        }
    }

    private void dispatchSystemEvents() {
        while (true) {
            int eventType;
            // The lock is held only while the head is removed, so a handler may post further
            // events, and those are handled in the same pass.
            synchronized (this.systemEvents) {
                if (this.systemEvents.isEmpty()) {
                    return;
                }
                eventType = ((Integer)this.systemEvents.elementAt(0)).intValue();
                this.systemEvents.removeElementAt(0);
            }
            this.onSystemEvent(eventType);
        }
    }

    @Override
    public void showNotify() {
        // Posted rather than handled here, so the event runs on the loop thread and not on the UI
        // thread.
        this.postSystemEvent(2);
    }

    @Override
    public void hideNotify() {
        this.postSystemEvent(1);
    }

    void checkSizeChanged() {
        int width = this.getWidth();
        int height = this.getHeight();
        // Runs on the loop thread, so event 4 is handled directly instead of being queued.
        if (width != this.cachedWidth || height != this.cachedHeight) {
            this.updateSize();
            this.onSystemEvent(4);
        }
    }

    void updateSize() {
        this.repaintRequested = true;
        this.cachedWidth = this.getWidth();
        this.cachedHeight = this.getHeight();
        // Pointer input metrics are set to the full canvas area.
        PointerInputEventManager.updateMetrics(0, 0, this.cachedWidth, this.cachedHeight);
    }

    // --- Keys --- //

    public void keyResetStates() {
        synchronized (this.lock) {
            for (int i = 1; i < 128; ++i) {
                // Keys held in the current states get 0x80 (released) in the incoming states, so
                // the next tick reports their release; everything else starts cleared.
                if ((this.keyStates[i] & 0x40) != 0) {
                    this.prevKeyStates[i] = -128;
                } else {
                    this.prevKeyStates[i] = 0;
                }
                this.keyStates[i] = 0;
            }
            this.pending = false;
            this.previousPending = false;
        }
        PointerInputKeyManager.jgInternalResetStates();
    }

    /** Makes the key events since the last call the states of this tick. */
    public void keyUpdateStates() {
        PointerInputKeyManager.jgInternalUpdateStates();
        synchronized (this.lock) {
            // Swaps the arrays instead of copying: the incoming events become the read states, and
            // the old read array is refilled as the next incoming one.
            byte[] tmp = this.keyStates;
            this.keyStates = this.prevKeyStates;
            this.prevKeyStates = tmp;
            for (int i = 0; i < 128; ++i) {
                // A key still held carries only its held bit into the next tick, with its press
                // count back at zero.
                this.prevKeyStates[i] = (byte)(this.keyStates[i] & 0x40);
                if ((this.keyStates[i] & 0x3F) == 0) continue;
                // A key pressed and released within one tick still reads as pressed for that tick.
                this.keyStates[i] = (byte)(this.keyStates[i] | 0x40);
            }
            this.previousPending = this.pending;
            this.pending = false;
        }
    }

    /** True if a key was pressed before the last update. */
    public boolean keyIsAnyTyped() {
        return this.previousPending;
    }

    public boolean keyIsTyped(int keyCode) {
        return (this.lookupKeyState(keyCode) & 0x3F) != 0;
    }

    public boolean keyIsPressed(int keyCode) {
        return (this.lookupKeyState(keyCode) & 0x40) != 0;
    }

    public boolean keyIsReleased(int keyCode) {
        return (this.lookupKeyState(keyCode) & 0x80) != 0;
    }

    /** A key pressed through a pointer key region. */
    public void keyPointerSetPressed(int keyCode) {
        // Unlike setKeyPressed, this makes no repeat check, so each call counts another press.
        int index = this.keyToIndex(keyCode);
        if (index > 0) {
            this.markKey(index, true);
        }
    }

    public void keyPointerSetReleased(int keyCode) {
        int index = this.keyToIndex(keyCode);
        if (index > 0) {
            this.markKey(index, false);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        this.setKeyPressed(keyCode, true);
    }

    @Override
    public void keyReleased(int keyCode) {
        this.setKeyPressed(keyCode, false);
    }

    void setKeyPressed(int keyCode, boolean pressed) {
        int index = this.keyToIndex(keyCode);
        if (index > 0) {
            synchronized (this.lock) {
                // A press while the key is already held in the incoming states is ignored, so
                // device key repeat does not add presses.
                if (pressed && (this.prevKeyStates[index] & 0x40) != 0) {
                    return;
                }
                this.markKey(index, pressed);
            }
        }
    }

    void markKey(int index, boolean pressed) {
        synchronized (this.lock) {
            // Press counts saturate at 63, the largest value bits 0-5 hold. A press sets the held
            // bit and drops any release bit. A release is recorded only for a held key, replacing
            // the held bit with 0x80 and keeping the count.
            byte count = (byte)(this.prevKeyStates[index] & 0x3F);
            if (pressed) {
                if (count < 63) {
                    count = (byte)(count + 1);
                }
                this.prevKeyStates[index] = (byte)(count | 0x40);
                this.pending = true;
            } else if ((this.prevKeyStates[index] & 0x40) != 0) {
                this.prevKeyStates[index] = (byte)(count | 0xFFFFFF80);
            }
        }
    }

    int keyToIndex(int code) {
        // Codes 1..63 map to themselves and -1..-64 map to 64..127, so -1 gives 64 and -64 gives
        // 127. Code 0 and all other codes give -1, so index 0 is never used.
        if (code == 0 || code >= 64 || code < -64) {
            return -1;
        }
        if (code < 0) {
            return 63 - code;
        }
        return code;
    }

    private byte lookupKeyState(int keyCode) {
        int index = this.keyToIndex(keyCode);
        // Unmapped codes read as 0, so every keyIs* query for them is false.
        return index >= 0 ? this.keyStates[index] : 0;
    }

    // --- Main loop --- //

    /** Updates the game for the time of this tick. */
    public abstract void tickGameLogic();

    /** Draws the game. */
    public abstract void paintGameView(Graphics graphics);

    public JgCanvas(MIDlet host) {
        super(false);
        // The static instance and the shared resourcePack are set before the thread exists; the
        // pack is created only once across canvases.
        instance = this;
        this.host = host;
        this.platformFacade = Oracle.getPlatformFacade();
        if (resourcePack == null) {
            resourcePack = new ResourcePackChunked(this.platformFacade);
        }
        state = 0;
        // Calibration and tick limits are set before the thread starts, since the loop reads them.
        this.calibrateDrawSpeed();
        this.recomputeDelays();
        this.thread = this.platformFacade.createCanvasThread(this);
        this.thread.start();
    }

    private void calibrateDrawSpeed() {
        // Creates two 320x480 images with alpha. One warm-up draw comes before two 100 ms
        // measurements, and the faster result is kept.
        Image probe1 = Image.createImage(320, 480, true, 305419896);
        Image probe2 = Image.createImage(320, 480, true, -2023406815);
        JgCanvas.collectGarbage();
        Graphics graphics = probe2.getGraphics();
        graphics.drawImage(probe1, 0, 0, Graphics.TOP | Graphics.LEFT);
        JgCanvas.collectGarbage();
        int a = JgCanvas.measureDrawSpeed(graphics, probe1, 100);
        int b = JgCanvas.measureDrawSpeed(graphics, probe1, 100);
        JgCanvas.collectGarbage();
        this.drawSpeed = a > b ? a : b;
    }

    void renderFrame() {
        Graphics graphics = this.getGraphics();
        // Without graphics nothing is drawn, and a repaint is marked as still needed.
        if (graphics == null) {
            this.repaintRequested = true;
        } else {
            this.paintGameView(graphics);
            this.flushGraphics();
        }
    }

    @Override
    public final void run() {
        // Waits until the canvas is shown with a positive size, unless exit was already requested.
        while (state != 4 && (!this.isShown() || this.getWidth() <= 0 || this.getHeight() <= 0)) {
            JgCanvas.sleepMs(50);
        }
        try {
            this.updateSize();
            PointerInputEventManager.jgInternalInitialize(this);
            PointerInputKeyManager.jgInternalInitialize();
            state = 3;
            this.onSystemEvent(0);
            JgCanvas.collectGarbage();
            while (state != 4) {
                // Size changes are checked before queued events. State is checked again after the
                // events and after the tick, so nothing is rendered once exit is requested.
                this.checkSizeChanged();
                this.dispatchSystemEvents();
                if (state == 4) break;
                // While the canvas is hidden, nothing ticks or draws, and timing is reset so the
                // hidden time is not reported as one long tick.
                if (!this.isShown()) {
                    JgCanvas.sleepMs(100);
                    this.resetTiming = true;
                } else {
                    this.updateFrameTiming();
                    // Finished HTTP transactions report before the tick, so the tick sees their
                    // results.
                    this.callCompletedHttpTransactionUserCallbacks();
                    this.tickGameLogic();
                    if (state == 4) break;
                    this.repaintRequested = false;
                    this.renderFrame();
                }
                Thread.yield();
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            this.platformFacade.debugFatalError(exception);
        }
        // Reached both on normal exit and after a caught Throwable, so the host is told to close
        // in either case.
        state = 4;
        this.mainLoopExitRequested = true;
        this.host.notifyDestroyed();
    }
}
