/*
 * Button drawn from gobs picked by index: an optional background painted normally and a foreground
 * faded in while pressed. Its hit area is a fixed box built from one gob, and the sprite's size is
 * set to that box's size. Press and release animate pressAlpha, which update advances every frame
 * and drawSprite applies to the foreground only.
 */
package tbs.scene.sprite.gui;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.Gob;
import tbs.scene.Box;
import tbs.scene.animatable.property.Int;

public class HudButton extends AbstractButton {

    /**
     * Foreground opacity, from 0 when released to 255 when pressed.
     */
    public final Int pressAlpha = new Int(this, 0);

    public int frame = 0;

    protected final Gob foregroundGob;

    protected final Gob backgroundGob;

    protected final Box collisionBox;

    public HudButton(Gob[] gobs, int back, int front) {
        this.foregroundGob = gobs[front];

        // An index of -1 means no background, so the foreground alone defines the hit area.
        if (back == -1) {
            this.backgroundGob = null;

            // A positive collision width selects the gob's collision rectangle shifted by the
            // gob's position; otherwise the gob's full bounds are used.
            if (foregroundGob.collisionWidth > 0) {
                this.collisionBox = new Box(foregroundGob.collisionX + foregroundGob.x,
                        foregroundGob.collisionY + foregroundGob.y, foregroundGob.collisionWidth, foregroundGob.collisionHeight);
            } else {
                this.collisionBox = new Box(foregroundGob.x, foregroundGob.y, foregroundGob.width,
                        foregroundGob.height);
            }
        } else {
            this.backgroundGob = gobs[back];

            if (backgroundGob.collisionWidth > 0) {
                // With a background, its collision offsets are added to its bounds origin. x
                // -10 and collisionX 4 give a box x of -6.
                this.collisionBox = new Box(backgroundGob.collisionX + backgroundGob.x,
                        backgroundGob.collisionY + backgroundGob.y, backgroundGob.collisionWidth,
                        backgroundGob.collisionHeight);
            } else {
                this.collisionBox = new Box(backgroundGob.x, backgroundGob.y, backgroundGob.width,
                        backgroundGob.height);
            }
        }

        setSize(collisionBox.width, collisionBox.height);
    }

    public HudButton(int gobSet, int back, int front) {
        this(ResourceCache.getGobSet(gobSet).getGobs(), back, front);
    }

    /**
     * Uses the box offset in place of collisionOffsetX; the Sprite collision offset and extra size
     * fields are ignored by these overrides.
     */
    public int getCollisionX() {
        return locationX.getAsInt() - anchorX.get(width) + collisionBox.x;
    }

    public int getCollisionY() {
        return locationY.getAsInt() - anchorY.get(height) + collisionBox.y;
    }

    public int getCollisionWidth() {
        return collisionBox.width;
    }

    public int getCollisionHeight() {
        return collisionBox.height;
    }

    public void update(int time) {
        super.update(time);
        // Sprite.update does not advance this property, so it must be updated here for the fade to
        // progress.
        pressAlpha.update(time);
    }

    public void pressButton() {
        pressAlpha.animateTo(255, 100);
    }

    public void releaseButton() {
        pressAlpha.animateTo(0, 100);
    }

    protected void drawSprite(Graphics graphics, int offsetX, int offsetY) {
        int x = getViewX() + offsetX;
        int y = getViewY() + offsetY;

        if (backgroundGob != null) {
            backgroundGob.paint(graphics, x, y, frame);
        }

        // The previous alpha is restored so the fade does not carry over into later drawing.
        int oldAlpha = graphics.getAlpha();
        graphics.setAlpha(pressAlpha.get());
        foregroundGob.paint(graphics, x, y, frame);
        graphics.setAlpha(oldAlpha);
    }

}
