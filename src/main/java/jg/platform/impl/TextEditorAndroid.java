/*
 * Android TextEditor that keeps the MIDlet, the shared JgCanvas and editing state for subclasses:
 * a 512 maximum length, cursor at 0 and -1 for no selection. Hiding does nothing.
 */
package jg.platform.impl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import jg.JgCanvas;
import jg.platform.TextEditor;

public class TextEditorAndroid implements TextEditor {

    private final MIDlet midlet;
    protected final Canvas canvas;

    protected int maxLength = 512;

    protected int cursorPosition = 0;
    protected int selectionIndex = -1;

    public TextEditorAndroid(MIDlet midlet) {
        this.midlet = midlet;
        this.canvas = JgCanvas.instance;
    }

    @Override
    public void hideWhenNecessary() {
        // DO NOTHING
    }

}
