/*
 * Declares a BACK type of 2; getLabel returns null and getCommandType returns 0.
 */
package com.evsazo.android.microedition.lcdui.texteditor;

public class Command {
	public static final int BACK = 2;
	public String getLabel() { return null; }
	public int getCommandType() { return 0; }
}
