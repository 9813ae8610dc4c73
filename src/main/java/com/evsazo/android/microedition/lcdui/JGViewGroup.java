/*
 * Layout that keeps the content view as child 0 and shows up to two of the displayable's commands
 * as buttons along its bottom edge. A click on one of those buttons is turned into a
 * command-listener call by matching the button's text against command labels.
 */
package com.evsazo.android.microedition.lcdui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.microedition.lcdui.texteditor.Command;

public class JGViewGroup extends RelativeLayout implements View.OnClickListener {

    private Displayable displayable;
    private Context context; // Needed for creating buttons.

    /**
     * Number of button views currently placed after child 0; arrangeCommands uses it to remove the
     * old buttons before adding new ones.
     */
    private int commandButtonCount;


    public JGViewGroup(Context context, Displayable displayable) {
        super(context);

        this.context = context;
        this.displayable = displayable;

        AndroidConfiguration.addDebugReference(this);
    }


    public void arrangeCommands() {
        if (commandButtonCount > 0) {
            // Child 0 is kept, and only the buttons after it are removed.
            removeViews(1, commandButtonCount);
        }
        Command[] commands = displayable.getCommands();
        final int maxButtons = 2; // Maximum number of buttons to create. Menu is used also for extra commands.
        // The limit comes from getNumCommands, so null slots in the array are skipped by the loop
        // rather than subtracted here.
        commandButtonCount = Math.min(maxButtons, displayable.getNumCommands());
        if (commands != null) {
            int i = commandButtonCount;
            for (Command command : commands) {
                if (command == null || i <= 0) {
                    continue;
                }
                Button button = new Button(context);
                button.setText(command.getLabel());
                i--;
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                // With two buttons, i goes from 2 to 1 for the first button, aligning it left,
                // then from 1 to 0 for the second, aligning it right. A single button goes from 1
                // to 0 and aligns right. The -1 is RelativeLayout's TRUE value.
                layoutParams.addRule(i == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                button.setLayoutParams(layoutParams);
                button.setOnClickListener(this);
                addView(button);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Button extends TextView, so clicks on the command buttons pass this check.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;

            // Try to find the command based on label.
            String commandLabel = textView.getText().toString();
            // The first command with an equal label wins, so duplicate labels always go to the
            // earlier command.
            for (final Command command : displayable.getCommands()) {
                if (command != null &&
                        command.getLabel().equals(commandLabel)) {
                    displayable.notifyCommandListener(command);
                    break;
                }
            }
        }
    }

}
