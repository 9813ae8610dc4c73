/*
 * Draws a main gob and then repeats a second gob across a given width, all faded with the
 * marquee's alpha. load resolves both gobs, and setWidth must run after load because it reads both
 * collision widths. paint draws the repeats only while active or fading, and only once setWidth
 * has built the offsets.
 */
package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.Gob;
import tbs.scene.math.TMath;

public class MarquisBanner extends MarquisGob {

	Gob gob2;

	int gobIndex2;

	int alignment;

	int[] offsets;

	public MarquisBanner(final int gobSetName, final int gobIndex, final int gobIndex2,
	                     final int alignment, final boolean animated, final int fadeInDuration, final int fadeDuration) {
		super(gobSetName, gobIndex, fadeInDuration, fadeDuration);

		this.alignment = alignment;
		this.gobIndex2 = gobIndex2;
	}

	@Override
	public void load() {
		super.load();
		gob2 = ResourceCache.getGobSet(gobSetIndex).getGobs()[gobIndex2];
	}

	@Override
	public void paint(final Graphics g, final int offX, final int offY) {
		super.paint(g, offX, offY);
		switch (state) {
			case 0:
			case 1:
			case 2:
				// offsets holds x,y pairs relative to the paint offset; it stays null until
				// setWidth finds extra space with alignment 8.
				if (offsets != null) {
					final int origAlpha = g.getAlpha();
					g.setAlpha(alphaLevel);
					for (int i = 0; i < offsets.length; i += 2) {
						gob2.paint(g, offsets[i] + offX, offsets[i + 1] + offY, 0);
					}
					g.setAlpha(origAlpha);
				}
				break;
		}

	}

	public void setWidth(final int width) {
		switch (alignment) {
			case 8:
				// Only alignment 8 builds offsets; any other value leaves the previous offsets
				// unchanged.
				final int extraSpace = width - gob.getCollisionWidth(0);
				if (extraSpace <= 0) {
					offsets = null;
				}
				else {
					offsets = new int[TMath.roundUp((double) extraSpace
							/ gob2.getCollisionWidth(0)) << 1];
					for (int i = 0; i < offsets.length; i += 2) {
						// Pair i gets x = gob2 width * ((i + 1) >> 1), so with width 25 the pairs
						// land at 0, 25 and 50.
						offsets[i] = gob2.getCollisionWidth(0) * ((i + 1) >> 1);
						offsets[i + 1] = 0;
					}
				}
				break;
		}
	}

	@Override
	public Marquis createCopy() {
		return null;
	}

	@Override
	public void unload() {
		super.unload();
		gob2 = null;
	}
}
