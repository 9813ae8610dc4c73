/*
 * Tracks pointer state for up to five pointer IDs in static arrays shared by the whole program.
 * Each call to update drains the queued pointer events and records the last position for each
 * pointer and whether it is held or released. It also sets the pressed and dragged flags, which
 * last for that frame only. Each event is then passed to the sprite that pickEnabledAndVisible
 * returns at its coordinates in the current scene's main layer. Call update once per frame before
 * reading any flags; reset clears all of the state.
 */
package tbs.ext;

import jg.input.PointerInputEventManager;

import tbs.ext.input.PointerInputEvent;
import tbs.ext.sprite.Sprite;
import tbs.scene.Scene2D;
import tbs.scene.Stage;

public class Input {

    /**
     * These arrays are indexed by pointer ID and each has five slots, so an ID outside 0 to 4
     * throws ArrayIndexOutOfBoundsException in update or in the getters.
     */
    private static boolean[] released = new boolean[5];
    private static boolean[] held = new boolean[5];
    private static boolean[] dragged = new boolean[5];
    private static boolean[] pressed = new boolean[5];
    private static int[] pointerX = new int[5];
    private static int[] pointerY = new int[5];

    private Input() {
    }

    public static void reset() {
        Stage.getCanvas().keyResetStates();
        for (int i = 0; i < 5; i++) {
            released[i] = false;
            held[i] = false;
            dragged[i] = false;
            pressed[i] = false;
            pointerX[i] = 0;
            pointerY[i] = 0;
        }
    }

    public static void update() {
        Stage.getCanvas().keyUpdateStates();
        // Pressed and dragged are cleared before the queue is drained. Held, released and the
        // positions carry over from earlier frames.
        for (int i = 0; i < 5; i++) {
            dragged[i] = false;
            pressed[i] = false;
        }
        // Each eventGet call reads the event that popNextEvent most recently removed from the
        // queue.
        while (PointerInputEventManager.popNextEvent()) {
            byte pointerID = PointerInputEventManager.eventGetPointerID();
            int x = PointerInputEventManager.eventGetX();
            int y = PointerInputEventManager.eventGetY();
            // event type 1: pressed, 2: dragged, 3: released
            byte type = PointerInputEventManager.eventGetType();
            // A press or a drag marks the pointer held and clears released, and a release does the
            // reverse. Any other type value changes no state, but it is still dispatched below.
            if (type == 2 || type == 1) {
                pointerX[pointerID] = x;
                pointerY[pointerID] = y;
                held[pointerID] = true;
                released[pointerID] = false;
            } else if (type == 3) {
                pointerX[pointerID] = x;
                pointerY[pointerID] = y;
                held[pointerID] = false;
                released[pointerID] = true;
            }
            if (type == 1) {
                pressed[pointerID] = true;
            }
            if (type == 2) {
                dragged[pointerID] = true;
            }
            // The cast requires the current scene to be a Scene2D. A new PointerInputEvent is
            // created for each event that hits a sprite.
            Sprite sp = ((Scene2D) Stage.getScene()).getMainLayer().pickEnabledAndVisible(x, y);
            if (sp != null) {
                PointerInputEvent tbsEvent = new PointerInputEvent();
                tbsEvent.set(sp, x, y, type, pointerID);
                sp.inputEvent(tbsEvent);
            }

        }
    }

    /**
     * Released stays true after the release frame, until a later press or drag on the same
     * pointer.
     */
    public static boolean isPointerReleased(byte id) {
        return released[id];
    }

    public static boolean isPointerDragged(byte id) {
        return dragged[id];
    }

}
