/*
 * Wraps text at a width derived from the sprite width, keeping one first line plus the wrapped
 * remainder, and rewraps whenever width or currentHeight changes. currentHeight acts as a scale:
 * wrapping uses the width shrunk by currentHeight/fontHeight, and drawing scales by the same
 * ratio, so the scaled text fills the width. drawSprite paints the first line at the top and the
 * remainder one line below it.
 */
package dante.animation;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;
import jg.io.ResourceCache;

import tbs.graphics.RichFont;
import tbs.graphics.WrappedText;
import tbs.scene.Stage;
import tbs.scene.animatable.property.Fixed;
import tbs.scene.animatable.property.Int;
import tbs.scene.animatable.property.Property;
import tbs.scene.sprite.Sprite;

/**
 * A label that wraps its text to the sprite width, painting the first line
 * separately from the remaining lines.
 */
public class WrapLabelSprite extends Sprite {
	// ----------------------------------------------

	private String text;
	private String overflowText;

	private final JgCanvas canvas = Stage.getCanvas();
	public final Int visibleChars = new Int(this);
	/**
	 * The drawn line height; any value other than fontHeight makes drawSprite scale.
	 */
	public final Fixed currentHeight = new Fixed(this);
		
	public final WrappedText firstLines;
	public final WrappedText restLines;

	private final RichFont font;
	private int fontHeight;
	
	public int extraSpacing = 0;

	// ----------------------------------------------

	public WrapLabelSprite(RichFont font, String text, int x, int y) {
		this.font = font;
		this.text = text;
		firstLines = new WrappedText();
		restLines = new WrappedText();
		
		fontHeight = this.font.getHeight();
		
		final int width = font.getWidth(text);
		
		this.width.set(width);
		this.currentHeight.set(fontHeight);
		this.height.set(fontHeight);
	
		setLocation(x, y);
	}

	public WrapLabelSprite() {
		this(ResourceCache.getFont(DanteCanvas.primaryFontId), "", 0, 0);
	}
	
	public WrapLabelSprite(RichFont font, String text, int x, int y, int clipW){
		this(font, text, x, y);
		this.width.set(clipW);
		// Reserves one line for the first line plus one per remainder line, the same sum
		// getWrapHeight computes.
		this.height.set((restLines.getLineCount() + 1) * restLines.getLineHeight());
	}
	
	public WrapLabelSprite(RichFont font, String text, int x, int y, int clipW, int clipH){
		this(font, text, x, y);
		this.height.set(clipH);
		this.width.set(clipW);
	}

	// ----------------------------------------------

	public void propertyChange(Property property) {
		super.propertyChange(property);
		if (property == currentHeight || property == width) {
			internalSetText();
		}
	}

	public void update(int t) {
		super.update(t);
		currentHeight.update(t);
		visibleChars.update(t);
	}

	// ----------------------------------------------

	private void internalSetText() {			
		final float ratio = (float)currentHeight.get() / (float)fontHeight;
					
		// fontHeight 20, currentHeight 30 and width 300 give a ratio of 1.5 and a batchWidth of
		// 200, which the 1.5 scale stretches back to 300.
		final int batchWidth = (int)((float)width.get() / ratio);		
		//Get first batch of text
		firstLines.wrapText(font, text, batchWidth);
		String[] wrappedLines = firstLines.getWrappedLines();
		String firstLine = "";
		if(wrappedLines.length > 0){
			firstLine = wrappedLines[0];
		}

		// A first line still wider than batchWidth, such as one long word, is dropped from
		// firstLines, and the whole text goes to the remainder.
		if(font.getWidth(firstLine) > batchWidth){
			System.err.println("Wrap text overflow");
			firstLines.wrapText(font, "", batchWidth);
		} else {
			// Rewrapping that single fitting line leaves only it in firstLines.
			firstLines.wrapText(font, firstLine, batchWidth);
		}
		// The remainder is the whole text when the first line overflows. Otherwise it skips one
		// separator character after the first line, and is empty when the first line is the whole text.
		overflowText = font.getWidth(firstLine) > batchWidth ? text : firstLine.length() == text.length() ? "" : text.substring(firstLine.length() + 1);
		// For example, "hello world" wrapped to "hello" leaves substring(6), "world", for the
		// remainder.
		restLines.wrapText(font, overflowText, batchWidth);	
		visibleChars.set(text.length());
	}

	// ----------------------------------------------

	protected void drawSprite(Graphics g, int x, int y) {
		x = x + getViewX();
		y = y + getViewY();
		
		int previousAlpha = g.getAlpha();
		g.setAlpha(alpha.get());

		// The remainder is offset by fontHeight here, the unscaled line height, while the other
		// branch offsets it by currentHeight.
		if ((currentHeight.getAsInt() != fontHeight) || pivot.getAsFixed() != 0) {
			final float ratio = (float)currentHeight.get() / (float)fontHeight;
			canvas.graphicsSetRotationAndScaling(g, x, y, pivot.get(), ratio, ratio);
			firstLines.paint(g, x, y, 0);
			restLines.paint(g, x, y + fontHeight, 0);
			canvas.graphicsResetRotationAndScaling(g);			
		} else {			
			firstLines.paint(g, x + 0, y, 0);
			restLines.paint(g, x, y + currentHeight.i(), 0);
		}
		
		// Restores alpha for whatever is drawn next.
		g.setAlpha(previousAlpha);
	}

	public String toString() {
		return "Label{" + super.toString() + ", origHeight=" + fontHeight
				+ ", fontHeight=" + currentHeight + "}";
	}
	
	public int getWrapHeight(){
		// Three remainder lines of height 20 give (3 + 1) * 20 = 80, where the extra line is the
		// first line.
		return (restLines.getLineCount() + 1) * restLines.getLineHeight();
	}

}
