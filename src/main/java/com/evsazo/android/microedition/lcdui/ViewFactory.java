package com.evsazo.android.microedition.lcdui;

import android.content.Context;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.evsazo.android.microedition.lcdui.texteditor.TextBox;

/**
 * Builds native Android views for LCDUI screens; the caller adds the result to the UI.
 */
public class ViewFactory {
	/**
	 * Creates a View (but DON'T add it to the UI)
	 * 
	 * @return a View from the Screen or null if screen is not a TextBox
	 */
	public static View createView(Context context, Displayable screen) {
		View result = null;
		if (screen instanceof TextBox) {
			result = createTextView(context, (TextBox) screen);
		}

		return result;
	}

	public static TextView createTextView(Context context, TextBox textBox) {
		TextView textView = new JGTextView(context, textBox);
		// Constraints are parsed before the key listener and transformation method are read from
		// the TextBox below.
		textBox.parseConstraints();
		textView.setKeyListener(textBox.getKeyListener());
		TransformationMethod transformationMethod = textBox
				.getTransformationMethod();
		// A null transformation leaves the TextView's default display in place.
		if (transformationMethod != null) {
			textView.setTransformationMethod(transformationMethod);
		}
		textView.setText(textBox.getString());
		// Added after setText, so the initial text does not reach the TextBox as a change.
		textView.addTextChangedListener(textBox);
		return textView;
	}
}
