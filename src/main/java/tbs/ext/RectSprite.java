/*
 * Fills a rectangle in an animatable colour; the no-argument and colour-only constructors cover
 * the whole stage, in white by default. update advances the colour. Drawing uses plain fillRect at
 * full alpha and the canvas alpha fill for partial alpha.
 */
package tbs.ext;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;

import tbs.ext.animatable.property.Color;
import tbs.ext.sprite.Sprite;
import tbs.scene.Stage;

public class RectSprite extends Sprite {

    JgCanvas canvas = Stage.getCanvas();
    public final Color fillColor = new Color(this);

    public RectSprite(int x, int y, int width, int height, int color) {
        fillColor.set(color);
        // Position is written straight to posX and posY rather than through setLocation.
        posX.set(x);
        posY.set(y);
        this.width.set(width);
        this.height.set(height);
    }

    public RectSprite() {
        this(0, 0, Stage.getWidth(), Stage.getHeight(), 0xffffff);
    }

    public RectSprite(int color) {
        this(0, 0, Stage.getWidth(), Stage.getHeight(), color);
    }

    @Override
    public void update(int msSinceLastFrame) {
        super.update(msSinceLastFrame);
        fillColor.update(msSinceLastFrame);        
    }

    @Override
    protected void drawSprite(Graphics graphics) {
        int dx = (int) (anchorX.get() * width.get());
        int dy = (int) (anchorY.get() * height.get());
        graphics.translate(-dx, -dy);
        graphics.setColor(fillColor.get());
        // Rotation is applied around the current translation, after the anchor shift. Scale stays
        // 1 because the rectangle is drawn at its real size.
        if (rotation.get() != 0) canvas.graphicsSetRotationAndScaling(graphics, graphics.getTranslateX(),graphics.getTranslateY(), rotation.get(),1f,1f);
        // Alpha 255 uses a plain fill and alpha 1 to 254 uses the alpha fill. Alpha 0 or below
        // draws nothing.
        if (alpha.get() == 255) graphics.fillRect(0, 0, width.getAsInt(), height.getAsInt());
        else if (alpha.get() > 0) canvas.graphicsFillAlphaRect(graphics, 0, 0, width.getAsInt(), height.getAsInt(), alpha.get());
        if (rotation.get() != 0) canvas.graphicsResetRotationAndScaling(graphics);
        graphics.translate(dx, dy);
    }




}
