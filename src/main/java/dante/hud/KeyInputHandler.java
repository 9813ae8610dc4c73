/*
 * Thin wrapper over the canvas key queries. Single-key checks forward directly, and the array
 * forms report whether any listed key is typed or pressed.
 */
package dante.hud;

import jg.JgCanvas;

public class KeyInputHandler {
    public JgCanvas canvas;

    public KeyInputHandler(JgCanvas canvas) {
        this.canvas = canvas;
    }

    public boolean keyIsTyped(byte keyCode) {
        return this.canvas.keyIsTyped(keyCode);
    }

    public boolean keyIsPressed(byte keyCode) {
        return this.canvas.keyIsPressed(keyCode);
    }

    public boolean keyIsReleased(byte keyCode) {
        return this.canvas.keyIsReleased(keyCode);
    }

    public boolean keyIsTyped(byte[] keyCodes) {
        boolean pressed = false;

        int numKeys = keyCodes.length;

        // Stops at the first key that reports true, so later keys are not queried; an empty array
        // gives false.
        for (int i = 0; !pressed && i < numKeys; i++) {
            pressed |= this.canvas.keyIsTyped(keyCodes[i]);
        }

        return pressed;
    }

    public boolean keyIsPressed(byte[] keyCodes) {
        boolean pressed = false;

        int numKeys = keyCodes.length;

        for (int i = 0; !pressed && i < numKeys; i++) {
            pressed |= this.canvas.keyIsPressed(keyCodes[i]);
        }

        return pressed;
    }
}
