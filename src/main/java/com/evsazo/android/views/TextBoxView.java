/*
 * Plain EditText that fills its parent and starts with placeholder text; key presses still reach
 * EditText, but onKeyDown always reports them as unhandled.
 */
package com.evsazo.android.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

public class TextBoxView extends EditText {
	
	public TextBoxView(Context context) {
		super(context);

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		setText("TextBoxView test");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Returning false whatever super did leaves the key event open to handling further up.
		return false;
	}
}
