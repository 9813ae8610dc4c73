/*
 * Text editor view that takes over the Back key. When the displayable has exactly one BACK
 * command, that command is sent to its command listener. Every other key goes to EditText.
 */
package com.evsazo.android.microedition.lcdui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.microedition.lcdui.texteditor.Command;

public class JGTextView extends EditText {

    private Displayable displayable;


    public JGTextView(Context context, Displayable displayable) {
        super(context);
        this.displayable = displayable;

        AndroidConfiguration.addDebugReference(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean textViewHandled = false;

        // Back is consumed whether or not a command matches, so it never reaches EditText's
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            textViewHandled = true;

            // getNumCommands gates the lookup; a null commands array then yields no command.
            if (displayable.getNumCommands() > 0) {
                Command command = null;
                Command[] commands = displayable.getCommands();
                if (commands != null) {

                    // Select the single back command; none if there are several.
                    for (Command c : commands) {
                        if (c != null && c.getCommandType() == Command.BACK) {
                            // For example, commands OK and BACK select BACK, while two BACK
                            // commands reset the choice to null and stop, so nothing is sent.
                            if (command != null) {
                                command = null;
                                break;
                            }
                            command = c;
                        }
                    }
                }
                if (command != null) {
                    displayable.notifyCommandListener(command);
                }
            }
        }

        return textViewHandled ? true : super.onKeyDown(keyCode, event);
    }

}
