/*
 * Draws a text buffer in a cached font at the marquee position plus an offset, using the fade
 * alpha and a fixed alignment. load fetches the font, and paint, getWidth and getHeight all use
 * that font, so they must run after load.
 */
package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.RichFont;

public class MarquisText extends Marquis {
	public RichFont font;

	public int fontIndex;

	int alignment;

	private StringBuffer text;

	public MarquisText(final int fontIndex, final int alignment, final int fadeInDuration, final int fadeDuration) {
		super(fadeInDuration, fadeDuration);
		this.fontIndex = fontIndex;
		this.alignment = alignment;
		text = new StringBuffer();
	}

	/**
	 * Copies the string into the buffer this marquee owns, so later changes to the caller's string
	 * do not reach it.
	 */
	public void setText(final String text) {
		this.text.setLength(0);
		this.text.append(text);
	}

	/**
	 * Shares the caller's buffer instead of copying it, so later edits by the caller change what
	 * is drawn.
	 */
	public void setText(final StringBuffer text) {
		this.text = text;
	}

	public MarquisText createCopy(final String text) {
		final MarquisText copy = new MarquisText(fontIndex, alignment, fadeInDuration, fadeDuration);
		copy.setText(text);
		return copy;
	}

	public void paint(final Graphics g, final int offX, final int offY) {
		switch (state) {
			case 0:
			case 1:
			case 2:
				final int origAlpha = g.getAlpha();
				g.setAlpha(alphaLevel);
				font.drawText(g, text, x + offX, y + offY, alignment);
				g.setAlpha(origAlpha);
				break;
		}
	}

	public void paint(final Graphics g) {
		paint(g, 0, 0);
	}

	public void load() {
		font = ResourceCache.getFont(fontIndex);
	}

	public void unload() {
		font = null;
	}

	public Marquis createCopy() {
		return new MarquisText(fontIndex, alignment, fadeInDuration, fadeDuration);
	}

	public int getWidth() {
		// Needs the font to be loaded even when the buffer is empty.
		return text != null ? font.getWidth(text) : 0;
	}

	public int getHeight() {
		return text != null ? font.getHeight()
				: 0;
	}

	public StringBuffer getTextBuffer() {
		return text;
	}

}
