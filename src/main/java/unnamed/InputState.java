/*
 * Static per-pointer touch state for five pointers, so pointer ids must be 0 to 4. Each frame
 * update drains the touch event queue, records each pointer's last position and its down,
 * released, pressed and dragged flags, and hands every event to the sprite found under its point
 * in the current state's root layer. reset pauses the host activity and clears every slot, and
 * update resumes it before reading events.
 */
package unnamed;

public class InputState {
    private static boolean[] released = new boolean[5];
    private static boolean[] down = new boolean[5];
    private static boolean[] dragged = new boolean[5];
    private static boolean[] pressed = new boolean[5];
    private static int[] lastX = new int[5];
    private static int[] lastY = new int[5];
    private static int[] tapCount = new int[5];

    private InputState() {}

    public static boolean isReleased(byte pointerIndex) {
        return released[pointerIndex];
    }

    public static boolean isDragged(byte pointerIndex) {
        return dragged[pointerIndex];
    }

    public static void reset() {
        StateManager.getHost().pauseActivity();
        int count = 0;
        while (count < released.length) {
            released[count] = false;
            down[count] = false;
            dragged[count] = false;
            pressed[count] = false;
            lastX[count] = 0;
            lastY[count] = 0;
            tapCount[count] = 0;
            count++;
        }
    }

    public static void update() {
        int index = 0;
        StateManager.getHost().resumeActivity();
        // Dragged and pressed are one-frame flags, cleared before events are read so they are
        // true only in the frame their event arrived.
        while (index < dragged.length) {
            dragged[index] = false;
            pressed[index] = false;
            index++;
        }
        // When the queue is disabled the one-frame flags are still cleared, so they read false for
        // that frame.
        if (TouchEventQueue.isEnabled()) {
            while (TouchEventQueue.pollEvent()) {
                byte id = TouchEventQueue.getCurrentId();
                int x = TouchEventQueue.getLastX();
                int y = TouchEventQueue.getLastY();
                byte type = TouchEventQueue.getLastType();
                // Types 1 and 2 mark the pointer down and type 3 marks it released, so these types
                // never leave a pointer both released and down.
                if (type == 2 || type == 1) {
                    lastX[id] = x;
                    lastY[id] = y;
                    down[id] = true;
                    released[id] = false;
                } else if (type == 3) {
                    lastX[id] = x;
                    lastY[id] = y;
                    down[id] = false;
                    released[id] = true;
                }
                if (type == 1) {
                    pressed[id] = true;
                }
                if (type == 2) {
                    dragged[id] = true;
                }
                // The tap count is copied for every event type, including types other than 1 to 3,
                // which change no other flag.
                tapCount[id] = TouchEventQueue.getCurrentCount();
                // The current state must be an EffectState or the cast fails; events over no
                // sprite update state but are not delivered.
                BaseSprite2 target = ((EffectState) StateManager.getCurrentState()).getRootLayer().findChildAt(x, y);
                if (target != null) {
                    PointerInputEvent ev = new PointerInputEvent();
                    ev.set(target, x, y, type, id);
                    target.handleInput(ev);
                }
            }
        }
    }
}
