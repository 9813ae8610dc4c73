/*
 * Base class whose defaults report no title, not shown, a width and height of -1, and no commands.
 * Its notify and view hooks do nothing until a subclass overrides them.
 */
package com.evsazo.android.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import com.evsazo.android.microedition.lcdui.texteditor.Command;

/**
 * MIDP android emulator compatibility.
 */
public abstract class Displayable {

    public String getTitle() {
        return null;
    }


    public boolean isShown() {
        return false;
    }


    public int getWidth() {
        return -1;
    }


    public int getHeight() {
        return -1;
    }


    public synchronized Command[] getCommands() {
        return null;
    }


    public synchronized int getNumCommands() {
        return 0;
    }


    public void notifyCommandListener(Command command) {
        // The empty synchronized block only acquires and releases this object's monitor.
        synchronized (this) {
        }
    }


    public void hideNotify() {
    }


    public void showNotify() {
    }


    public void setViewGroup(ViewGroup viewGroup) {
    }


    public void setView(View view) {
    }

}
