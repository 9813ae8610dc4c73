/*
 * Shows one gob from a gob set, drawn at the paint offset with the marquee's alpha while active or
 * fading. load resolves the gob when both indices are non-negative, and unload clears it, so paint
 * must be called between them.
 */
package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.Gob;

public class MarquisGob extends Marquis {

	public Gob gob;

	public byte flags = 0;

	int gobSetIndex;

	int gobIndex;

	public MarquisGob(final int gobSetName, final int gobIndex, final int fadeInDuration, final int fadeDuration) {
		super(fadeInDuration, fadeDuration);
		this.gobIndex = gobIndex;
		gobSetIndex = gobSetName;
	}

	public void load() {
		if (gobIndex >= 0 && gobSetIndex >= 0) {
			gob = ResourceCache.getGobSet(gobSetIndex).getGobs()[gobIndex];
		}
	}

	public void paint(final Graphics g, final int offX, final int offY) {
		switch (state) {
			case 0:
			case 1:
			case 2:
				final int origAlpha = g.getAlpha();
				g.setAlpha(alphaLevel);
				gob.paint(g, offX, offY, 0);
				g.setAlpha(origAlpha);
				break;
		}
	}

	public Marquis createCopy() {
		return new MarquisGob(gobSetIndex, gobIndex, fadeInDuration, fadeDuration);
	}

	public void unload() {
		gob = null;
	}
}
