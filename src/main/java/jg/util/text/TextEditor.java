package jg.util.text;

import javax.microedition.lcdui.Display;

import jg.JgCanvas;

/**
 * Abstracts the UI possible on a wireless device for editing text.
 */
public class TextEditor {
    private volatile boolean visible;
    private JgCanvas canvas;
    private boolean pending;

    /**
     * Hides the text editor, if shown, and makes the canvas the current displayable again.
     */
    public final void hideWhenNecessary() {
        // Only acts while shown, so repeated calls do nothing. It also clears the pending state.
        if (this.visible) {
            this.visible = false;
            Display.getDisplay(this.canvas.getMIDlet()).setCurrent(this.canvas);
            this.pending = false;
        }
    }
}
