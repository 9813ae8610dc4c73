/*
 * Dispatches pointer input once per logic step. update clears per-step flags, then drains the
 * canvas pointer buffer. Each event goes in turn to the scene's pointer key manager, the canvas,
 * the Pointer slot for its id, the scene's input listeners, and the topmost enabled, visible
 * sprite under the pointer. SceneCanvas calls update before the stage update and postStageUpdate
 * after it.
 */
package tbs.scene;

import jg.input.PointerBuffer;
import jg.input.PointerEvent;

import tbs.scene.input.InputEventListenerHelper;
import tbs.scene.sprite.Sprite;

public class Input
{
    private static byte keyCodes[] = new byte[] { 2, 3, 1, 4, 5 };
    /**
     * Pointer slots are indexed by event.pointerIdIndex, so ids must be 0 to 4.
     */
    private static final Pointer[] pointers = new Pointer[5];
    /**
     * A single event object is refilled for every buffered event, so receivers must not keep a
     * reference to it.
     */
    private static final PointerEvent event = new PointerEvent();

    private Input() { }

    static
    {
        for (int i = 0, length = pointers.length; i < length; i++) {
            pointers[i] = new Pointer();
        }
    }

    public static void reset()
    {
        for (int i = 0, length = pointers.length; i < length; i++)
        {
            Pointer p = pointers[i];
            p.id = i;
            p.reset();
        }
    }

    public static void update()
    {
        // Pointer dragged flags are cleared here, so one stays true only if a drag event arrives
        // during this step.
        updateStatesBeforeEvents();

        PointerBuffer buffer = Stage.getCanvas().pointerBuffer;
        while (buffer.hasMoreEvents())
        {
            buffer.readNextEvent(event);
            processEvent(event);
        }
    }

    public static void updateStatesBeforeEvents()
    {
        Scene scene = Stage.getScene();
        scene.getPointerKeyManager().updateStatesBeforeEvents();

        for (int i = 0, length = pointers.length; i < length; i++) {
            pointers[i].update();
        }
    }

    public static void processEvent(PointerEvent event)
    {
        final Scene scene = Stage.getScene();
        scene.getPointerKeyManager().processEvent(event);
        Stage.getCanvas().pointerProcessEvent(event);

        Pointer pointer = pointers[event.pointerIdIndex];
        pointer.processEvent(event);

        InputEventListenerHelper inputListenerHelper = scene.getInputListenerHelper();
        if(inputListenerHelper != null) {
            inputListenerHelper.processEvent(event);
        }

        // Uses the coordinates the pointer slot just took from this event.
        Sprite clickedSprite = scene.pickEnabledAndVisible(pointer.x, pointer.y);
        if(clickedSprite != null) {
            clickedSprite.processEvent(event);
        }
    }

    public static boolean isPointerReleased(int id) {
        return pointers[id].released;
    }

    public static boolean isPointerDragged(int id) {
        return pointers[id].dragged;
    }

    public static boolean isInside(int id, Sprite s) {
        return pointers[id].isInside(s);
    }

    public static void postStageUpdate() {
        for (int i = 0, length = pointers.length; i < length; i++) {
            pointers[i].ready = false;
        }
    }
}
