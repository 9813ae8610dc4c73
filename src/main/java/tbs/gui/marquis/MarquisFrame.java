/*
 * Shows a single animation frame that fades in and out with the marquee state. load looks the
 * frame up only when both indices are non-negative, and paint must follow load because it uses the
 * frame directly. Painting sets the graphics alpha, draws, then restores the previous alpha.
 */
package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.Frame;

public class MarquisFrame extends Marquis {

	public Frame frame;

	int animSetIndex;

	int frameIndex;

	public MarquisFrame(final int animSetName, final int frameIndex, final int fadeInDuration, final int fadeDuration) {
		super(fadeInDuration, fadeDuration);
		this.frameIndex = frameIndex;
		animSetIndex = animSetName;
	}

	@Override
	public void load() {
		if (frameIndex >= 0 && animSetIndex >= 0) {
			frame = ResourceCache.getGobAndAnimSet(animSetIndex)
					.getAnimSet()
					.getFrame(frameIndex);
		}
	}

	@Override
	public void paint(final Graphics g, final int offX, final int offY) {
		switch (state) {
			case 0:
			case 1:
			case 2:
				final int origAlpha = g.getAlpha();
				g.setAlpha(alphaLevel);
				frame.paint(g, offX, offY, 0);
				g.setAlpha(origAlpha);
				break;
		}
	}

	public void paint(final Graphics g) {
		// Unlike the three-argument paint, this passes the marquee position itself as the offset.
		paint(g, x, y);
	}

	@Override
	public void unload() {
		frame = null;
	}

	@Override
	public Marquis createCopy() {
		return new MarquisFrame(animSetIndex, frameIndex, fadeInDuration, fadeDuration);
	}

	public int getHeight() {
		// Reports 0 until load has resolved a frame.
		return frame != null ? frame.getHeight(0) : 0;
	}

}
