/*
 * Queues pointer presses (type 1), drags (type 2) and releases (type 3) from the canvas in a fixed
 * 20-slot ring of reused Event objects, and hands them to the game one at a time through
 * popNextEvent and the static eventGet getters. Incoming events are first shifted by the
 * translation, confined to the clip rectangle and made consistent with each pointer's down state.
 * Each event then gets a click mark from timing and distance, which popNextEvent folds into
 * per-pointer click counts. jgInternalInitialize must run first because it allocates the
 * per-pointer arrays, and setEventsEnabled(true) must run before anything is queued. eventLock
 * guards the queue and clipLock guards the clip rectangle.
 */
package jg.input;

import jg.JgCanvas;

public final class PointerInputEventManager {

    /**
     * Ring size; every head and tail index wraps modulo this value.
     */
    private static final int EVENT_CAPACITY = 20;

    private static final Object eventLock = new Object();
    private static final Object clipLock = new Object();

    /**
     * Queued events store time as an int offset from this load-time base, and popNextEvent adds it
     * back.
     */
    private static final long startMillis = System.currentTimeMillis();

    /**
     * bufferHead is the next slot to pop and bufferTail the last slot written. A push first
     * advances the tail, so an empty queue keeps the tail one slot behind the head.
     */
    private static int eventCount;
    private static int bufferHead;
    private static int bufferTail;

    /**
     * Null while events are disabled; otherwise holds EVENT_CAPACITY preallocated Event objects
     * that are reused and swapped, never replaced.
     */
    private static Event[] events;

    /**
     * Position of the press that last started a new click sequence; later presses and releases
     * count toward a click only within the click radius of it.
     */
    private static int clickAnchorX;
    private static int clickAnchorY;
    /**
     * Example: a 240x320 clip gives (57600 + 102400) * 25 / 40000 = 100, a radius of 10 pixels,
     * which is 2.5% of the diagonal.
     */
    private static int clickRadiusSquared;

    /**
     * Per-pointer state, sized 5 and indexed by pointer id, so ids must be 0 to 4; pressTimes is
     * updated on every press and drag.
     */
    private static long[] pressTimes;
    private static int[] pointerLastX;
    private static int[] pointerLastY;
    private static long[] pointerLastTimes;
    /**
     * Set when a drag runs past 500 ms or leaves the click radius, which keeps the following
     * release from counting as a click.
     */
    private static boolean[] pointerDrifted;
    private static boolean[] pointerDown;

    /**
     * Fields of the most recently popped event, read through the eventGet methods.
     */
    private static int eventX;
    private static int eventY;
    private static byte eventType;
    private static byte eventPointerId;
    private static long eventTime;
    /**
     * Running click count per pointer: raised on a completed click, reset to 0 when a new sequence
     * starts.
     */
    private static byte[] clickCounts;

    private static int translateX;
    private static int translateY;

    /**
     * canvasWidth and canvasHeight stay at -1 from initialization until setClip first runs.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    private static int canvasWidth;
    private static int canvasHeight;

    private static boolean enabled;
    private static boolean multitouchEnabled;
    private static boolean pushSuspended;
    private static boolean popSuspended;

    private PointerInputEventManager() { }

    public static boolean setEventsEnabled(final boolean enabled) {
        synchronized (eventLock) {
            // Returns true on every path, including when nothing changes.
            if (PointerInputEventManager.enabled == enabled) {
                return true;
            }
            PointerInputEventManager.enabled = enabled;
            if (!enabled) {
                // Disabling drops the buffer and any events still queued; head and tail are reset
                // when events are enabled again.
                events = null;
                eventCount = 0;
            } else {
                events = new Event[EVENT_CAPACITY];
                for (int i = events.length - 1; i >= 0; i--) {
                    events[i] = new Event();
                }
                // Needs clickCounts and pointerDrifted, so jgInternalInitialize must have run
                // before.
                clearAllEvents();
            }
            return true;
        }
    }

    public static boolean isEventsEnabled() {
        return enabled;
    }

    public static void updateMetrics(int x, int y, int width, int height) {
        // The clip follows the canvas size only until setClip has run once, because setClip
        // overwrites the -1 markers.
        if (canvasWidth < 0 || canvasHeight < 0) {
            setClip(PointerInputEventManager.clipX, PointerInputEventManager.clipY, width, height);
        }
        setTranslation(x, y);
    }

    public static void setTranslation(int x, int y) {
        translateX = x;
        translateY = y;
    }

    public static boolean setClip(int x, int y, int width, int height) {
        synchronized (clipLock) {
            canvasWidth = width;
            canvasHeight = height;
            clipX = x;
            clipY = y;
            clipWidth = width;
            clipHeight = height;
            return true;
        }
    }

    public static boolean popNextEvent() {
        // This unlocked check is a fast exit; the enabled flag is checked again under the lock
        // before the buffer is read.
        if (eventCount <= 0 || PointerInputEventManager.popSuspended) {
            return false;
        }
        synchronized (eventLock) {
            if (!enabled) {
                return false;
            }

            final Event event = events[bufferHead];
            eventX = event.x;
            eventY = event.y;
            eventType = event.type;
            eventTime = event.timeOffset + startMillis;
            eventPointerId = event.pointerId;

            // Example: a release marked 1 moves a count of 1 to 2, a mark of -1 resets it to 0,
            // and 0 leaves it unchanged; counts stop rising at 127.
            if (event.clickCount > 0 && clickCounts[eventPointerId] < Byte.MAX_VALUE) {
                clickCounts[eventPointerId]++;
            } else if (event.clickCount < 0) {
                clickCounts[eventPointerId] = 0;
            }

            eventCount--;
            bufferHead = (bufferHead + 1) % EVENT_CAPACITY;
        }
        return true;
    }

    public static void clearAllEvents() {
        synchronized (eventLock) {
            eventCount = 0;
            // Placing the tail one slot before the head means the first push lands in slot 0,
            // where the head points.
            bufferTail = EVENT_CAPACITY - 1;
            bufferHead = 0;
            eventX = 0;
            eventY = 0;
            eventType = 0;
            eventTime = -1;
            // Clears all 5 pointers but leaves pointerDown alone, so a pointer that is held still
            // needs a release.
            for (int i = 0; i < 5; i++) {
                clickCounts[i] = 0;
                pointerDrifted[i] = false;
            }
        }
    }

    public static int eventGetX() {
        return eventX;
    }

    public static int eventGetY() {
        return eventY;
    }

    public static byte eventGetType() {
        return eventType;
    }

    public static byte eventGetPointerID() {
        return eventPointerId;
    }

    public static boolean setMultitouchEnabled(boolean enabled) {
        boolean success = true;
        if (multitouchEnabled != enabled) {
            JgCanvas canvas = JgCanvas.instance;
            // Fails without changing anything when there is no canvas instance or the canvas
            // rejects the change.
            success = canvas != null && canvas.setMultitouchEnabled(enabled, true);
            if (success) {
                if (!(multitouchEnabled = enabled)) {
                    // Release additional pointers if multitouch was disabled.
                    long t = System.currentTimeMillis();
                    for (int i = 1; i < pointerDown.length; i++) {
                        if (pointerDown[i]) {
                            // Pointer 0 is skipped, and it stays down because it remains valid in
                            // single-touch mode.
                            jgInternalAddPointerEventInRegion((byte)i, pointerLastX[i], pointerLastY[i], (byte) 3, t);
                        }
                    }
                }
            }
        }
        return success;
    }

    // --- Internal methods --- //

    public static void jgInternalInitialize(JgCanvas caller) {
        bufferHead = 0;
        bufferTail = 0;
        events = null;

        clickAnchorX = clickAnchorY = 0;

        multitouchEnabled = false;
        popSuspended = false;
        pushSuspended = false;
        translateX = translateY = 0;
        enabled = false;
        clipX = clipY = 0;
        clipWidth = caller.canvasGetWidth();
        clipHeight = caller.canvasGetHeight();
        // -1 tells updateMetrics that setClip has not run yet.
        canvasWidth = canvasHeight = -1;

        pressTimes = new long[5];
        pointerLastX = new int[5];
        pointerLastY = new int[5];
        pointerLastTimes = new long[5];
        pointerDrifted = new boolean[5];
        pointerDown = new boolean[5];
        eventPointerId = 0;
        clickCounts = new byte[5];
        // Uses the initial canvas size taken from the clip, and later clip changes do not
        // recompute it.
        clickRadiusSquared = (clipWidth * clipWidth + clipHeight * clipHeight) * 5 * 5 / 40000;

        clearAllEvents();
    }

    public static void jgInternalAddPointerEvent(byte pointerID, int x, int y, byte type, long timestamp) {
        // Pointer ids other than 0 are dropped whenever multitouch is off.
        if (PointerInputEventManager.pushSuspended || !multitouchEnabled && pointerID != 0) {
            return;
        }

        // Translate to screen coordinates.
        x -= translateX;
        y -= translateY;

        boolean inside;
        synchronized (clipLock) {
            // Check if pointer is in specified clip area.
            inside = x >= clipX && y >= clipY && x < clipX + clipWidth && y < clipY + clipHeight;

            // Example: clip 0,0 240x320 and a held pointer dragged to x=250 gives a release at
            // x=239. A pointer that is not down and falls outside the clip is ignored.
            if (!inside && pointerDown[pointerID]) {
                // Pointer left the allowed region while down, send a release at the clip bounds.
                if (x < clipX) {
                    x = clipX;
                } else if (x >= clipX + clipWidth) {
                    x = clipX + clipWidth - 1;
                }
                if (y < clipY) {
                    y = clipY;
                } else if (y >= clipY + clipHeight) {
                    y = clipY + clipHeight - 1;
                }
                inside = true;
                type = 3;
            }
        }

        if (inside) {
            if (!pointerDown[pointerID]) {
                if (type == 3) {
                    // Don't send a button release if button was not down.
                    return;
                } else if (type == 2) {
                    // Dragging a button that was not pressed, produce a press event.
                    type = 1;
                }
            }

            // The synthetic release reuses the last position and time so the click logic sees it
            // as the end of the earlier press.
            if (type == 1 && pointerDown[pointerID]) {
                // Press while this pointer is already down. Release the previous press first.
                jgInternalAddPointerEventInRegion(pointerID,
                    pointerLastX[pointerID], pointerLastY[pointerID], (byte) 3, pointerLastTimes[pointerID]);
            }

            jgInternalAddPointerEventInRegion(pointerID, x, y, type, timestamp);
        }
    }

    public static void jgInternalSetPopSuspended(boolean isSuspended) {
        // While suspended, popNextEvent returns false but pushes still fill the queue.
        PointerInputEventManager.popSuspended = isSuspended;
    }

    public static void jgInternalReleaseAllPointers() {
        if (pointerDown != null) {
            long t = System.currentTimeMillis();
            // Covers all pointers, including pointer 0, and skips the suspension and clip checks
            // by calling the region method directly.
            for (int i = 0; i < pointerDown.length; i++) {
                if (pointerDown[i]) {
                    jgInternalAddPointerEventInRegion((byte)i, pointerLastX[i], pointerLastY[i], (byte) 3, t);
                }
            }
        }
    }

    public static void jgInternalSetPushSuspended(boolean isSuspended) {
        PointerInputEventManager.pushSuspended = isSuspended;
    }

    private static void jgInternalAddPointerEventInRegion(byte pointerID, int x, int y, byte type, long timestamp) {
        // Computed before the event is stored because it reads per-pointer timing and drift state
        // that this method then updates.
        final byte clickCount = eventGetClickCountMod(pointerID, x, y, type, timestamp);

        synchronized (eventLock) {
            // When events are disabled nothing is queued, but the per-pointer state below is still
            // updated.
            if (enabled) {
                eventIncrementBufferIndex();

                eventCount++;
                final Event event = events[bufferTail];
                // Coordinates are narrowed to short and the time to an int offset.
                event.x = (short)x;
                event.y = (short)y;
                event.type = type;
                event.clickCount = clickCount;
                event.pointerId = pointerID;
                event.timeOffset = (int) (timestamp - startMillis);
            }
        }

        // Any type other than press or drag leaves the pointer up.
        pointerDown[pointerID] = (type == 1 || type == 2);
        pointerLastX[pointerID] = x;
        pointerLastY[pointerID] = y;
        if (pointerDown[pointerID]) {
            // Only a press can be both down and marked -1, so the anchor moves only when a press
            // starts a new sequence.
            if (clickCount < 0) {
                clickAnchorX = x;
                clickAnchorY = y;
            }
            pressTimes[pointerID] = timestamp;
        }
        pointerLastTimes[pointerID] = timestamp;
    }

    private static byte eventGetClickCountMod(byte pointerID, int x, int y, byte type, long timestamp) {
        int ret;
        if (type == 3) {
            // Example: anchor (100,100), radius squared 100, press at t=0 and release at t=200 at
            // (103,104) gives distance squared 25 and the mark 1.
            ret = (!pointerDrifted[pointerID] && timestamp - pressTimes[pointerID] <= 500 && eventInClickRegion(x, y)) ? 1 : -1;
            pointerDrifted[pointerID] = false;
        } else {
            if (type == 1) {
                // The gap is measured from the pointer's last event of any kind, usually the
                // previous release; a press that continues a sequence gets 0 and keeps the current
                // count.
                if (timestamp - pointerLastTimes[pointerID] > 500 || !eventInClickRegion(x, y)) {
                    return -1;
                }
            } else if (!pointerDrifted[pointerID] && (timestamp - pressTimes[pointerID] > 500 || !eventInClickRegion(x, y))) {
                pointerDrifted[pointerID] = true;
            }
            ret = 0;
        }

        return (byte)ret;
    }

    private static boolean eventInClickRegion(int x, int y) {
        final int xd = clickAnchorX - x;
        final int yd = clickAnchorY - y;
        // Squared distances avoid a square root.
        return (xd * xd + yd * yd <= clickRadiusSquared);
    }

    private static void eventIncrementBufferIndex() {
        // Runs before the count is incremented, so this condition holds only when all 20 slots are
        // filled.
        if (eventCount > 0 && (bufferTail + 1) % EVENT_CAPACITY == bufferHead) {
            // Buffer full, need to discard events.
            boolean dragFound = false;
            int i = bufferHead;
            int dropped;

            // Look for a queued drag.
            while (!dragFound && i != bufferTail) {
                // The index is advanced before it is tested, so the scan covers head+1 through the
                // tail and never the head slot.
                i = (i + 1) % EVENT_CAPACITY;
                if (events[i].type == 2) {
                    dragFound = true;
                }
            }
            if (!dragFound) {
                // Look for a release with a preceding press from the same pointer.
                int r = bufferHead;
                int q = bufferHead;
                boolean pressFound = false;
                while (!pressFound && r != bufferTail) {
                    r = (r + 1) % EVENT_CAPACITY;
                    if (events[r].type == 3) {
                        byte pID = events[r].pointerId;
                        q = bufferHead;
                        while (!pressFound && q != r) {
                            if (events[q].type == 1 && events[q].pointerId == pID) {
                                pressFound = true;
                            } else {
                                q = (q + 1) % EVENT_CAPACITY;
                            }
                        }
                    }
                }

                // Shift the events before r back up to q.
                int s = decrementBufferIndex(r);
                // Each swap moves one later event back a slot, carrying the release down next to
                // its press at q. The next loop then moves the pair toward the head two slots at a
                // time, so the other events keep their order.
                while (s != q) {
                    eventMove(s, r);
                    int next = decrementBufferIndex(s);
                    r = s;
                    s = next;
                }

                // Shift the remaining events back up to the tail.
                for (int t = decrementBufferIndex(s); t != bufferTail; t = decrementBufferIndex(t)) {
                    eventMove(t, r);
                    r = decrementBufferIndex(r);
                }

                // The press and its release both end up at the head and head+1, so advancing the
                // head by two drops them.
                dropped = 2;
            } else {
                // Shift the events before the drag back up to the head, discarding the drag.
                int j;
                // The drag is swapped back to the head one slot at a time, and the earlier events
                // each move forward by one.
                for (; i != bufferHead; i = j) {
                    j = decrementBufferIndex(i);
                    eventMove(j, i);
                }
                dropped = 1;
            }

            // Mark events as consumed.
            bufferHead = (bufferHead + dropped) % EVENT_CAPACITY;
            eventCount -= dropped;
        }
        bufferTail = (bufferTail + 1) % EVENT_CAPACITY;
    }

    private static int decrementBufferIndex(int i) {
        int ret = i - 1;
        // Wraps index 0 to EVENT_CAPACITY - 1.
        return ret < 0 ? EVENT_CAPACITY - 1 : ret;
    }

    private static void eventMove(int indexOrigin, int indexDest) {
        final Event temp = events[indexOrigin];
        // Swapping instead of copying keeps a distinct Event object in every slot; copying one
        // reference over another would make two slots share the same object.
        events[indexOrigin] = events[indexDest];
        events[indexDest] = temp;
    }

    /**
     * One queued event. clickCount is -1 for a press that starts a sequence or a release that is
     * not a click, 1 for a completed click and 0 otherwise.
     */
    static class Event {

        short x;
        short y;
        byte type;
        byte clickCount;
        byte pointerId;
        int timeOffset;
    }
}
