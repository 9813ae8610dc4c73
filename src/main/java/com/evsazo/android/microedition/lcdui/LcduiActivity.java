package com.evsazo.android.microedition.lcdui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.TransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsazo.android.AndroidConfiguration;
import com.evsazo.android.microedition.lcdui.texteditor.Command;
import com.evsazo.android.microedition.lcdui.texteditor.TextBox;

/**
 * Activity that shows an LCDUI displayable together with its commands.
 *
 */
public class LcduiActivity extends Activity {

    /**
     * This must be set before the activity starts, otherwise onCreate finishes at once. onDestroy
     * clears it.
     */
    public static Displayable displayable;


    /**
     * The method will create a new view instance depending on the type of the given displayable instance.
     * Currently a new native android view is created only for LCDUI.TextBox.
     */
    public static View createView(Context context, Displayable displayable) {
        // Only a TextBox produces a view, and every other displayable yields null.
        View view = null;
        if (displayable instanceof TextBox) {
            TextBox textBox = (TextBox) displayable;
            view = createTextView(context, textBox);
        }
        return view;
    }


    public static TextView createTextView(Context context, TextBox textBox) {
        TextView textView = new JGTextView(context, textBox);
        // This runs before the key listener and the transformation method are read from the text
        // box.
        textBox.parseConstraints();
        textView.setKeyListener(textBox.getKeyListener());
        TransformationMethod transformationMethod = textBox.getTransformationMethod();
        if (transformationMethod != null) {
            textView.setTransformationMethod(transformationMethod);
        }
        // The text is set before the text box is added as a listener, so the initial text is not
        // reported to it as an edit.
        textView.setText(textBox.getString());
        textView.addTextChangedListener(textBox);
        return textView;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getIntExtra("activityRequestCode", -1);

        if (displayable == null) {
            finish();

        } else {
            View view = createView(this, displayable);
            setTitle(displayable.getTitle());

            // Link elements of displayable.
            displayable.setView(view);

            JGViewGroup viewGroup = new JGViewGroup(this, displayable);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            viewGroup.setLayoutParams(layoutParams);
            // Buttons are arranged before the content view exists, and inserting that view at
            // index 0 moves them to index 1 and above, where arrangeCommands later removes them.
            viewGroup.arrangeCommands();
            RelativeLayout.LayoutParams childViewLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setId(1);
            view.setLayoutParams(childViewLayoutParams);
            viewGroup.addView(view, 0); // Make sure that the command buttons are drawn above the given view.
            displayable.setViewGroup(viewGroup);

            setContentView(viewGroup);
        }

        AndroidConfiguration.addDebugReference(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static stops the finished displayable from being held, and a restart
        // without a new one finishes immediately.
        displayable = null;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The methods adds available commands to options.

        // Reset any previous options.
        Command[] commands = displayable.getCommands();
        // The menu is rebuilt every time it opens, so it always lists the current commands by
        // label.
        menu.clear();

        // Add commands.
        if (commands != null) {
            for (final Command command : commands) {
                if (command != null) {
                    menu.add(command.getLabel());
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method handles a selected menu item.

        boolean handled = false;
        CharSequence title = item.getTitle();

        // Try to find the command based on label.
        for (final Command command : displayable.getCommands()) {
            if (command != null &&
                    command.getLabel().equals(title.toString())) {
                displayable.notifyCommandListener(command);
                handled = true;
                break;
            }
        }

        return handled;
    }

}
