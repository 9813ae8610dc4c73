package unnamed;

/**
 * Static per-pointer touch state for five pointers. Event ids index these arrays directly, so
 * every id must be in 0..4.
 */
public class InputState {
    private static boolean[] held = new boolean[5];
    private static boolean[] moved = new boolean[5];
    private static boolean[] clicked = new boolean[5];
    private static boolean[] released = new boolean[5];
    private static int[] startX = new int[5];
    private static int[] startY = new int[5];
    private static int[] time = new int[5];

    private InputState() {}

    public static boolean isHeld(byte pointerIndex) {
        return held[pointerIndex];
    }

    public static boolean isClicked(byte pointerIndex) {
        return clicked[pointerIndex];
    }

    /**
     * Clears every pointer slot and pauses host activity; update resumes it.
     */
    public static void reset() {
        io.getHost().pauseActivity();
        int count = 0;
        while (count < held.length) {
            held[count] = false;
            moved[count] = false;
            clicked[count] = false;
            released[count] = false;
            startX[count] = 0;
            startY[count] = 0;
            time[count] = 0;
            count++;
        }
    }

    public static void update() {
        int index = 0;
        io.getHost().resumeActivity();
        // Clicked and released are one-frame flags, cleared before events are read so they are
        // true only in the frame their event arrived.
        while (index < clicked.length) {
            clicked[index] = false;
            released[index] = false;
            index++;
        }
        if (TouchEventQueue.isEnabled()) {
            while (TouchEventQueue.pollEvent()) {
                byte id = TouchEventQueue.getCurrentId();
                int x = TouchEventQueue.getLastX();
                int y = TouchEventQueue.getLastY();
                byte type = TouchEventQueue.getLastType();
                // Types 1 and 2 mark the pointer moved and type 3 marks it held, so these types
                // never leave a pointer both held and moved.
                if (type == 2 || type == 1) {
                    startX[id] = x;
                    startY[id] = y;
                    moved[id] = true;
                    held[id] = false;
                } else if (type == 3) {
                    startX[id] = x;
                    startY[id] = y;
                    moved[id] = false;
                    held[id] = true;
                }
                if (type == 1) {
                    released[id] = true;
                }
                if (type == 2) {
                    clicked[id] = true;
                }
                time[id] = TouchEventQueue.getCurrentCount();
                // Assumes the current state is an EffectState. Only the child under the event
                // point gets the event; with no child there, only the arrays record it.
                BaseSprite2 target = ((EffectState) io.getCurrentState()).getRootLayer().findChildAt(x, y);
                if (target != null) {
                    PointerEvent2 ev = new PointerEvent2();
                    ev.set(target, x, y, type, id);
                    target.handleInput(ev);
                }
            }
        }
    }
}
