/*
 * Draws text wrapped to the sprite's width, with the first line indented by offsetX, in either a
 * bitmap font made from Gobs or the canvas system font. Wrapping is done in unscaled font pixels.
 * When targetHeight or width changes, the width is divided by targetHeight/fontHeight and the
 * first line is wrapped on its own. The rest of the text is then wrapped at full width into a
 * second WrappedText. Drawing clips to the sprite box and scales both blocks by the same factor,
 * placing the remainder one font line below the first.
 */
package tbs.ext;

import javax.microedition.lcdui.Graphics;

import jg.Gob;
import jg.util.text.WrappedText;

import tbs.ext.animatable.property.Fixed;
import tbs.ext.animatable.property.Int;
import tbs.ext.animatable.property.Property;
import tbs.ext.sprite.Sprite;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;

public class WrapLabelSprite extends Sprite {

    private static float defaultAnchorX = 0, defaultAnchorY = 0;
    private int fontHeight;
    private final Gob[] fontGobs;
    private final SceneCanvas canvas = Stage.getCanvas();
    public final Int visibleCount = new Int(this);
    public final Fixed targetHeight = new Fixed(this);
    public int offsetX = 0;
    private String text, remainingText;
    public final WrappedText firstLineText, remainderText;

    public WrapLabelSprite() {
        this(null, "", 0, 0);
    }

    public WrapLabelSprite(Gob[] gobs, String text, int x, int y) {
        fontGobs = gobs;
        this.text = text;
        // Both WrappedText instances measure with the canvas's current font, which is why
        // internalSetText selects the font before wrapping.
        firstLineText = new WrappedText(canvas);
        remainderText = new WrappedText(canvas);
        setFont();
        // The initial width is the unwrapped pixel width of the whole text in the font that
        // setFont selected.
        width.set(canvas.fontStringWidth(text));
        targetHeight.set(canvas.fontGetHeight());
        height.set(fontHeight);
        setLocation(x, y);
        setAnchor(defaultAnchorX, defaultAnchorY);
    }

    public WrapLabelSprite(Gob[] gobs, String text, int x, int y, int wrapWidth) {
        this(gobs, text, x, y);
        width.set(wrapWidth);
        // The height is one line for the first line plus one for each remainder line.
        height.set((remainderText.getLineCount() + 1) * remainderText.getLineHeight());
    }

    public WrapLabelSprite(Gob[] gobs, String text, int x, int y, int wrapWidth, int wrapHeight) {
        this(gobs, text, x, y);
        height.set(wrapHeight);
        width.set(wrapWidth);
    }

    @Override
    public void propertyChange(Property p) {
        super.propertyChange(p);
        if (p == targetHeight || p == width) internalSetText();
    }

    @Override
    public void update(int msSinceLastFrame) {
        super.update(msSinceLastFrame);
        targetHeight.update(msSinceLastFrame);
        visibleCount.update(msSinceLastFrame);
    }

    private void internalSetText() {
        canvas.fontSetBitmapFont(fontGobs);
        // For example, targetHeight 24 and fontHeight 12 give scale 2, so a width of 200 wraps at
        // 100 font pixels.
        float scale = targetHeight.get() / fontHeight;
        int width2 = (int) (width.get() / scale);
        firstLineText.wrapText(text, width2 - offsetX);
        String[] lines = firstLineText.getWrappedLines();
        String first = lines.length > 0 ? lines[0] : "";
        // When even the first wrapped line does not fit beside the indent, the first line is left
        // empty and the whole text wraps in the remainder.
        if (offsetX + canvas.fontStringWidth(first) > width2) {
            System.err.println("Wrap text overflow");
            firstLineText.wrapText("", width2 - offsetX);
            remainingText = text;
        } else {
            firstLineText.wrapText(first, width2 - offsetX);
            // The one character after the first line, at the break, is dropped before the rest is
            // wrapped. When the whole text fits on the first line, the remainder is empty.
            remainingText = first.length() == text.length() ? "" : text.substring(first.length() + 1);
        }
        remainderText.wrapText(remainingText, width2);
        visibleCount.set(text.length());
    }

    protected void drawSprite(Graphics graphics) {
        // The clip is saved because setClip replaces it outright. It is restored after drawing.
        int[] clip = new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        int dx = (int) (anchorX.get() * width.get());
        int dy = (int) (anchorY.get() * height.get());
        graphics.translate(-dx, -dy);
        graphics.setClip(0, 0, width.getAsInt(), height.getAsInt());
        int prevAlpha = graphics.getAlpha();
        graphics.setAlpha(alpha.get());
        // The canvas transform is applied only when the rounded target height differs from the
        // font height or when there is any rotation.
        boolean transform = targetHeight.getAsInt() != fontHeight || rotation.getAsFixed() != 0;
        if (transform) {
            float scale = targetHeight.get() / fontHeight;
            canvas.graphicsSetRotationAndScaling(graphics, 0, 0, rotation.get(), scale, scale);
        }
        firstLineText.paint(graphics, offsetX, 0, 0);
        // The remainder sits fontHeight below in unscaled units, so scaling places it at
        // targetHeight on screen.
        remainderText.paint(graphics, 0, fontHeight, 0);
        if (transform) canvas.graphicsResetRotationAndScaling(graphics);
        graphics.setAlpha(prevAlpha);
        graphics.translate(dx, dy);
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private void setFont() {
        if (fontGobs != null) {
            canvas.fontSetBitmapFont(fontGobs);
        } else canvas.fontSetSystemFont(2);
        // fontHeight is read after the font is chosen, and it is the unscaled line height for all
        // scaling.
        fontHeight = canvas.fontGetHeight();
    }

    public String toString() {
        return "Label{" +
                super.toString() +
                ", origHeight=" + fontHeight +
                ", fontHeight=" + targetHeight +
                "}";
    }

    public int getWrapHeight(){
        // This returns an unscaled height. For example, 3 remainder lines of height 12 give 48.
        return (remainderText.getLineCount() + 1) * remainderText.getLineHeight();
    }

}
