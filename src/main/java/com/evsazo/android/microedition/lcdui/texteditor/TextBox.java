/*
 * Wraps a JGTextView as a displayable text box and caps its length. Each getter reads the view
 * through MethodCaller.postAndWait, stores the result in a field and returns that field. Without a
 * view, a getter returns the last stored value, which is null, 0 or false if nothing was ever
 * read. As a TextWatcher it undoes any edit that would push the text past maxSize:
 * beforeTextChanged saves the text about to be replaced and marks its range with a span, and
 * afterTextChanged writes the saved text back over that span.
 */
package com.evsazo.android.microedition.lcdui.texteditor;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;

import com.evsazo.android.MethodCaller;
import com.evsazo.android.microedition.lcdui.Displayable;
import com.evsazo.android.microedition.lcdui.JGTextView;
import com.evsazo.android.microedition.lcdui.JGViewGroup;

public class TextBox extends Displayable implements TextWatcher {
	JGTextView textView;
	private JGViewGroup viewGroup;
	private KeyListener keyListener;
	private TransformationMethod transformationMethod;
	String text;
	
	int width, height;
	boolean shown;

	public synchronized String getString() {
		if (textView != null) {
			new MethodCaller() {
				public void executeMethod() {
					text = textView.getText().toString();
				}
			}.postAndWait();
		}

		return text;
	}

	public synchronized int getWidth() {
		if (textView != null) {
			new MethodCaller() {
				public void executeMethod() {
					width = textView.getWidth();
				}
			}.postAndWait();
		}

		return width;
	}
	public synchronized int getHeight() {
		if (textView != null) {
			new MethodCaller() {
				public void executeMethod() {
					height = textView.getHeight();
				}
			}.postAndWait();
		}

		return height;
	}

	public synchronized boolean isShown() {
		if (textView != null) {
			new MethodCaller() {
				public void executeMethod() {
					shown = textView.isShown();
				}
			}.postAndWait();
		}

		return shown;
	}
	
	private boolean replacePending;
	private CharSequence replacedText;
	public int pendingFlag;
	/**
	 * Integer.MAX_VALUE means no edit is undone until a smaller limit is set.
	 */
	public int maxSize = Integer.MAX_VALUE;

	/**
	 * Runs only after beforeTextChanged flagged an overflow. The span is inclusive at both ends,
	 * so it has grown over the inserted text, and replacing its range with the saved text restores
	 * the old content.
	 */
	public void afterTextChanged(Editable s) {
		if (replacePending) {
			replacePending = false;
			s.replace(s.getSpanStart(this), s.getSpanEnd(this), replacedText);
			replacedText = null;
		}
	}

	/**
	 * The count characters from start are about to be replaced by after new ones. The edit is
	 * undone when the text after it would be longer than maxSize: length 5 with 2 replaced by 0
	 * gives 3.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		int k = s.length();
		// With maxSize 5 and text "abcde", typing one char at the end gives 5 - 0 + 1 = 6, so the
		// edit is flagged with an empty saved text, which later removes the new char.
		if (k - count + after > maxSize) {
			replacePending = true;
			replacedText = s.subSequence(start, start + count);
			((Spannable) s).setSpan(this, start, start + count,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public synchronized void showNotify() {

	}

	public synchronized void hideNotify() {
	}

	public synchronized void setView(View view) {
		// Anything but a JGTextView, including null, fails here with a RuntimeException.
		if (!(view instanceof JGTextView))
			throw new RuntimeException("Expected an instance of TextView, received "+view);
		textView = (JGTextView)view;
	}
	public synchronized void setViewGroup(ViewGroup view) {
		if (!(view instanceof JGViewGroup))
			throw new RuntimeException("Expected an instance of JGViewGroup, received "+view);
		viewGroup = (JGViewGroup)view;
	}

	public void parseConstraints() {
		TextKeyListener.Capitalize cap = TextKeyListener.Capitalize.NONE;
		keyListener = null;
		transformationMethod = null;
		// Always installs a TextKeyListener with no capitalization and autotext on;
		// getTransformationMethod returns null regardless.
		keyListener = new TextKeyListener(cap, true);
	}
	public KeyListener getKeyListener() {
		return keyListener;
	}
	public TransformationMethod getTransformationMethod() {
		return null;
	}
}
