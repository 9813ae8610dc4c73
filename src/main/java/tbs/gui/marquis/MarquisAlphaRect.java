/*
 * Paints a solid rectangle in one color whose opacity follows the marquee's fade, scaled by a
 * separate alpha target. setRectangle and setColor set the shape and color, and paint draws it
 * through the stage canvas at the rectangle position plus any offset.
 */
package tbs.gui.marquis;

import javax.microedition.lcdui.Graphics;

import tbs.scene.Stage;

public class MarquisAlphaRect extends Marquis {
	int width;

	int height;

	int color;

	int alphaTarget;

	public MarquisAlphaRect(final int fadeInDuration, final int fadeDuration) {
		super(fadeInDuration, fadeDuration);
	}

	public void setRectangle(final int x, final int y, final int width, final int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setColor(final int color) {
		this.color = color;
	}

	public void load() {
	}

	public void paint(final Graphics g) {
		paint(g, 0, 0);
	}

	public void paint(final Graphics g, final int offX, final int offY) {
		g.setColor(color);

		// The fade alpha is scaled by the target and divided by 256, so alphaLevel 255 with
		// alphaTarget 200 gives 51000 >> 8 = 199.
		Stage.getCanvas()
				.graphicsFillAlphaRect(g, x + offX, y + offY, width, height, alphaLevel * alphaTarget >> 8);
	}

	public void setAlphaTarget(final int alpha) {
		alphaTarget = alpha;
	}

	public void unload() {
	}

	@Override
	public Marquis createCopy() {
		return new MarquisAlphaRect(fadeInDuration, fadeDuration);
	}
}
