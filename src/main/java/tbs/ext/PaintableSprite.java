/*
 * Wraps a jg Paintable as a sprite, sized to the natural size of frame 0 at construction. Only an
 * AnimPlayer is advanced in update, and autoSyncOffset moves the player's accumulated x/y into the
 * sprite position. Drawing applies the anchor and alpha. It uses canvas rotation and scaling only
 * when the size differs from the current frame's natural size or the rotation is non-zero.
 */
package tbs.ext;

import javax.microedition.lcdui.Graphics;

import jg.AnimPlayer;
import jg.Frame;
import jg.Gob;
import jg.Paintable;

import tbs.ext.sprite.Sprite;
import tbs.scene.SceneCanvas;
import tbs.scene.Stage;

public class PaintableSprite extends Sprite {

    public int frameIndex = 0;
    public boolean autoSyncOffset = false;
    protected final AnimPlayer animPlayer;
    public final Gob[] gobs;
    protected final Paintable paintable;
    private float opacity = 1.0f;
    final SceneCanvas canvas = Stage.getCanvas();

    public PaintableSprite(Paintable paint) {
        // gobs comes from the player, from a Frame's anim set, or from a Gob itself. It is null
        // for any other Paintable.
        if (paint instanceof AnimPlayer) {
            animPlayer = (AnimPlayer) paint;
            gobs = animPlayer.getGobs();
        } else if (paint instanceof Frame) {
            gobs = ((Frame) paint).getAnimSet().getGobs();
            animPlayer = null;
        } else if (paint instanceof Gob) {
            animPlayer = null;
            gobs = new Gob[]{(Gob) paint};
        } else {
            animPlayer = null;
            gobs = null;
        }
        this.paintable = paint;
        // frameIndex is still 0 here, and changing it later does not resize the sprite.
        width.set(paintable.getWidth(frameIndex));
        height.set(paintable.getHeight(frameIndex));
    }

    @Override
    public void update(int msSinceLastFrame) {
        super.update(msSinceLastFrame);
        if (animPlayer != null) {
            animPlayer.update(msSinceLastFrame);
            if (autoSyncOffset) syncOffset();
        }
    }

    public boolean contains(int x, int y) {
        int cx = x - posX.getAsInt();
        cx += (int) (anchorX.get() * width.get());
        int cy = y - posY.getAsInt();
        cy += (int) (anchorY.get() * height.get());
        // The paint offset of frame 0 is used whatever the value of frameIndex.
        cx -= paintable.getOffsetX(0);
        cy -= paintable.getOffsetY(0);
        return (cx >= 0) && (cx < width.getAsInt()) && (cy >= 0) && (cy < height.getAsInt());
    }

    /**
     * Requires an AnimPlayer, because animPlayer is null otherwise. Zeroing the player's x/y after
     * adding them keeps the same displacement from being applied twice.
     */
    public void syncOffset() {
        posX.set(posX.get() + animPlayer.getX());
        posY.set(posY.get() + animPlayer.getY());
        animPlayer.setX(0);
        animPlayer.setY(0);
    }

    protected void drawSprite(Graphics graphics) {
        float ax = anchorX.get();
        float ay = anchorY.get();
        int dx, dy;
        // An anchor at the origin skips the float multiplications.
        if (ax == 0 && ay == 0) {
            dx = dy = 0;
        } else {
            dx = (int) (ax * width.get());
            dy = (int) (ay * height.get());
        }
        graphics.translate(-dx, -dy);
        float x = 0, y = 0;
        if (animPlayer != null) {
            x += animPlayer.getX();
            y += animPlayer.getY();
        }
        int w = width.getAsInt();
        int pw = paintable.getWidth(frameIndex);
        int h = height.getAsInt();
        int ph = paintable.getHeight(frameIndex);
        int prevAlpha = graphics.getAlpha();
        graphics.setAlpha(alpha.get());
        // The scale is relative to the current frame's natural size. For example, width 64 on a
        // 32-wide frame gives 2.0. The AnimPlayer x/y takes effect on both paths.
        if (w != pw || h != ph || rotation.get() != 0) {
            canvas.graphicsSetRotationAndScaling(graphics, x, y, rotation.get(), width.get() / (float) pw, height.get() / (float) ph);
            paintable.paint(graphics, (int) x, (int) y, frameIndex);
            canvas.graphicsResetRotationAndScaling(graphics);
        } else {
            paintable.paint(graphics, (int) x, (int) y, frameIndex);
        }
        // Alpha and translation are restored so that later sprites draw unaffected.
        graphics.setAlpha(prevAlpha);
        graphics.translate(dx, dy);
    }
}
