/*
 * A single shared Display routes setCurrent to the bridge activity. A Canvas is handed to the
 * activity directly, while a TextBox is opened in a separate activity. Any TextBox opened earlier
 * is asked to close first, using the request code remembered from it.
 */
package com.evsazo.android.microedition.lcdui;

import com.evsazo.android.AndroidBridgeActivity;
import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.microedition.lcdui.texteditor.TextBox;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class Display {

    /**
     * getDisplay ignores its MIDlet argument and always returns this one instance.
     */
    private static Display instance = new Display();

    public volatile boolean canvasShown;

    /**
     * A value of -1 means no TextBox activity is open.
     */
    private int textBoxRequestCode = -1;


    private Display() {
    }


    public static Display getDisplay(MIDlet midlet) {
        return instance;
    }


    public void setCurrent(Displayable displayable) {
        AndroidBridgeActivity activity = AndroidConfiguration.getActivity();

        if (textBoxRequestCode != -1) {
            // Tell the activity that TextBox has been dismissed.
            activity.requestToFinishActivity(textBoxRequestCode);
            textBoxRequestCode = -1;
        }

        // Displayables that are neither a Canvas nor a TextBox are ignored, leaving canvasShown
        // unchanged.
        if (displayable instanceof Canvas) {
            canvasShown = true;
            activity.setCanvas((Canvas) displayable);
        } else if (displayable instanceof TextBox) {
            canvasShown = false;

            final TextBox textBox = (TextBox) displayable;
            textBoxRequestCode = textBox.pendingFlag;

            // Start another activity for TextBox.
            activity.requestToStartActivity(textBox);
        }
    }
}
