/*
 * Draws text split at each newline into lines one font height apart, and ties the sprite's width
 * to its height so that changing the height scales the text evenly. The constructor needs font and
 * fontHeight set first, because internalSetText measures lines with the font and
 * scaleWidthToHeight divides by fontHeight. visibleChars, advanced in update, limits how many
 * characters drawSprite shows, counted across all lines.
 */
package dante.animation;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;
import jg.util.ArrayList;

import tbs.graphics.RichFont;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;
import tbs.scene.animatable.property.Int;
import tbs.scene.animatable.property.Property;
import tbs.scene.math.FixedPoint;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Sprite;

/**
 * This class adds support for locking the width to a fixed ratio determined by
 * the height property.
 */
public class CustomLabelSprite extends Sprite {
	// ----------------------------------------------

	private String text = "";
	private String[] lines;
	private int maxLineWidth;
	private boolean textEnabled = true;
	public Int visibleChars = new Int();

	RichFont font;
	private int fontHeight;

	// ----------------------------------------------

	public CustomLabelSprite(RichFont font, String text, int x, int y) {
		this.font = font;
		fontHeight = font.getHeight();
		internalSetText(text);
		height.set(fontHeight);
		// The height here equals fontHeight, so the width starts as the widest line itself.
		scaleWidthToHeight();
		setLocation(x, y);
		setAnchor(Anchor.START, Anchor.START);
	}

	public CustomLabelSprite() {
		this(DanteCanvas.primaryFontId, "");
	}

	// ----------------------------------------------

	public CustomLabelSprite(int font, String text) {
		this(font, text, 0, 0);
	}

	public CustomLabelSprite(int font, String text, int x, int y) {
		this(ResourceCache.getFont(font), text, x, y);
	}

	// ----------------------------------------------

	public void propertyChange(Property property) {
		super.propertyChange(property);
		if (property == height)
			scaleWidthToHeight();
	}

	private void scaleWidthToHeight() {
		// In fixed point, maxLineWidth 100, fontHeight 20 and height 30 give 100 * 30 / 20 = 150.
		int width = FixedPoint.divide(FixedPoint.multiply(FixedPoint.toFixed(maxLineWidth), height.getAsFixed()), FixedPoint.toFixed(this.fontHeight));
		this.width.setAsFixed(width);
	}

	public void update(int t) {
		super.update(t);
		visibleChars.update(t);
	}

	// ----------------------------------------------

	private void internalSetText(String text) {
		int max = 0;
		this.text = text;
		// The full length also counts newlines, so it is at least the sum of the line lengths and
		// every line gets drawn.
		this.visibleChars.set(text.length());

		ArrayList l = new ArrayList();
		int start = 0;
		// end starts at -1, so the first search begins at 0 and each later one begins just past
		// the previous newline: "ab\ncd" yields "ab" (newline at 2, start becomes 3), then the
		// tail "cd".
		int end = -1;
		while (true) {
			end ++;
			end = text.indexOf("\n", end);
			if (end == -1) {
				break;
			}

			String line = text.substring(start, end);
			max = Math.max(font.getWidth(line), max);
			l.add(line);

			start = end+1;
		}

		// The tail is always added, so "" gives one empty line and a trailing newline gives a
		// final empty line.
		String lastLine = text.substring(start, text.length());
		max = Math.max(font.getWidth(lastLine), max);
		l.add(lastLine);
		
		lines = (String[])l.toArray(new String[l.size()]);
		maxLineWidth = max;
	}

	// ----------------------------------------------

	protected void drawSprite(Graphics g, int x, int y) {
		g.setColor(0x000000);
		
		SceneCanvas canvas = Stage.getCanvas();
		
		// Scaling is needed only when the sprite is rotated or resized away from widest line by
		// font height.
		boolean transform = (pivot.get() != 0) || width.get() != maxLineWidth
				|| height.get() != fontHeight;
		int previousAlpha;

		previousAlpha = g.getAlpha();
		g.setAlpha(alpha.get());

		if (transform)
			canvas.graphicsSetRotationAndScaling(g, x, y, pivot.get(), width
					.get()
					/ maxLineWidth, height.get() / fontHeight);
		
		int charactersLeft = visibleChars.get();
		for (int i = 0; i < lines.length; i++) {
			// Each line shows at most the characters left, with newlines not counted: with 3 left
			// and lines "ab" and "cd" it draws "ab", then "c".
			if (charactersLeft <= 0)
				break;
			font.drawText(g, lines[i], 0,
					Math.min(charactersLeft, lines[i].length()), x+getViewX(), i * fontHeight + getViewY()
							+ y, Graphics.TOP | Graphics.LEFT);
			charactersLeft -= lines[i].length();
		}

		if (transform)
			canvas.graphicsResetRotationAndScaling(g);

		g.setAlpha(previousAlpha);
	}

	public String toString() {
		return "Label{" + super.toString() + ", origWidth=" + maxLineWidth
				+ ", origHeight=" + fontHeight + "}";
	}

}
