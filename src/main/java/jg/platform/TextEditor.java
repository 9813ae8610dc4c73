/*
 * Declares one hook for hiding a text editor when needed.
 */
package jg.platform;

public interface TextEditor {
	void hideWhenNecessary();
}
