/*
 * Draws a possibly multi-line string in a RichFont. The text is split on newlines once, when it is
 * set, and the widest line gives the natural width. Width follows height: when height changes,
 * width is rescaled to keep the text's natural aspect ratio. Drawing then applies that scale and
 * any rotation through the canvas. visibleCount is advanced in update and caps how many characters
 * are drawn, counted across lines.
 */
package tbs.ext;

import dante.GameCanvas;

import javax.microedition.lcdui.Graphics;

import jg.ResourceCache;
import jg.math.FixedPoint;
import jg.util.ArrayList;
import jg.util.text.RichFont;

import tbs.ext.animatable.property.Int;
import tbs.ext.animatable.property.Property;
import tbs.ext.sprite.Sprite;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;

public class LabelSprite extends Sprite {

    private static float defaultAnchorX = 0;
    private static float defaultAnchorY = 0;
    private String text = "";
    private String[] lines;
    private boolean enabled2 = true;
    public Int visibleCount = new Int();
    RichFont font;
    private int fontHeight;
    /**
     * textWidth and fontHeight are the unscaled size of the whole text block. They are the
     * reference for every scale factor below.
     */
    private int textWidth;

    public LabelSprite(){
        this(GameCanvas.fontId, "");
    }

    public LabelSprite(int fontId, String text){
        this(fontId, text, 0, 0);
    }

    public LabelSprite(int fontId, String text, int x, int y){
        this(ResourceCache.getRichFont(fontId), text, x, y);
    }

    public LabelSprite(RichFont myFont, String text, int x, int y) {
        this.font = myFont;
        fontHeight = myFont.getHeight();
        internalSetText(text);
        height.set(fontHeight);
        // Width is derived explicitly here, because the fixed-point scale needs textWidth, which
        // internalSetText has just computed.
        scaleWidthToHeight();
        setLocation(x, y);
        setAnchor(defaultAnchorX,defaultAnchorY);
    }

    @Override
    public void propertyChange(Property p) {
        super.propertyChange(p);
        if (p == height)scaleWidthToHeight();
    }

    private void scaleWidthToHeight() {
        // Computes width = textWidth * height / fontHeight in fixed point, multiplying before
        // dividing. For example, textWidth 120, fontHeight 16 and height 32 give width 240.
        int propWidth = FixedPoint.divide(FixedPoint.multiply(FixedPoint.toFixed(textWidth), height.getAsFixed()), FixedPoint.toFixed(fontHeight));
        width.setAsFixed(propWidth);
    }

    @Override
    public void update(int msSinceLastFrame) {
        super.update(msSinceLastFrame);
        visibleCount.update(msSinceLastFrame);
    }

    private void internalSetText(String text) {
        this.text = text;
        // Resets visibleCount to the full length, so newly set text appears whole.
        visibleCount.set(text.length());
        // cnt starts at -1 so that the first search begins at index 0.
        int cnt = -1;
        int lastLine = 0;
        int width = 0;
        ArrayList aLines = new ArrayList();
        while ((cnt = text.indexOf("\n", cnt + 1)) != -1) {
            String line = text.substring(lastLine, cnt);
            width = Math.max(font.getWidth(line), width);
            aLines.add(line);
            lastLine = cnt + 1;
        }
        // The text after the last newline always becomes a line, even when it is empty. So "a\n"
        // yields the lines "a" and "", and text with no newline yields one line.
        String line = text.substring(lastLine, text.length());
        width = Math.max(font.getWidth(line), width);
        aLines.add(line);
        lines = (String[]) aLines.toArray(new String[aLines.size()]);
        textWidth = width;
    }

    protected void drawSprite(Graphics graphics) {
        // The anchor is a fraction of the current scaled size. The translation is undone at the
        // end so that later drawing is not shifted.
        int dx = (int) (anchorX.get() * width.get());
        int dy = (int) (anchorY.get() * height.get());
        graphics.translate(-dx, -dy);
        graphics.setColor(0x000000);
        SceneCanvas canvas = Stage.getCanvas();
        int prevAlpha= graphics.getAlpha();
        graphics.setAlpha(alpha.get());
        // At natural size with no rotation, the canvas transform is skipped entirely.
        boolean transform = rotation.get() != 0 || width.get() != textWidth || height.get() != fontHeight;
        if (transform) canvas.graphicsSetRotationAndScaling(graphics, 0, 0, rotation.get(),width.get()/(float)textWidth, height.get()/(float)fontHeight);
        int vc = visibleCount.get();
        // vc is the remaining character budget. Newlines are not in any line, so they use none of
        // it. With the lines "abc" and "de" and visibleCount 4, this draws "abc" and then "d".
        for (int i = 0; i < lines.length && vc>0; i++) {
            font.drawText(graphics, lines[i], 0,Math.min(vc, lines[i].length()), 0, i * fontHeight, Graphics.LEFT | Graphics.TOP);
            vc-=lines[i].length();
        }
        if (transform)canvas.graphicsResetRotationAndScaling(graphics);
        graphics.setAlpha(prevAlpha);
        graphics.translate(dx, dy);
    }

    public String toString() {
        return "Label{" +
                super.toString() +
                ", origWidth=" + textWidth +
                ", origHeight=" + fontHeight +
                "}";
    }

}
