/*
 * Filled rectangle sprite whose RGB comes from an animatable Color and whose transparency comes
 * from the sprite's alpha. The constructors set color, position and size. update advances the
 * color together with the base sprite. drawSprite merges both into one ARGB fill and rotates about
 * the top-left corner when the pivot angle is nonzero.
 */
package tbs.scene.sprite;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;

import tbs.scene.Stage;
import tbs.scene.animatable.property.Color;

/** Rectangle that is shown filled. */
public class RectSprite extends Sprite {

  JgCanvas canvas;

  /** Fill color of the rectangle */
  public final Color color;

  public RectSprite(int x, int y, int width, int height, int color) {
    canvas = Stage.getCanvas();
    this.color = new Color(this);
    this.color.set(color);
    locationX.set(x);
    locationY.set(y);
    this.width.set(width);
    this.height.set(height);
  }

  public RectSprite() {
    // Defaults to a white rectangle at the origin that covers the stage size.
    this(0, 0, Stage.getWidth(), Stage.getHeight(), 0xFFFFFF);
  }

  public RectSprite(int color) {
    this(0, 0, Stage.getWidth(), Stage.getHeight(), color);
  }

  @Override
  public void update(int delta) {
    super.update(delta);
    color.update(delta);
  }

  @Override
  protected void drawSprite(Graphics graphics, int parentViewX, int parentViewY) {

    // With zero alpha, the fill and the graphics state changes are skipped.
    if (alpha.get() <= 0) {
      return;
    }

    int viewX = parentViewX + getViewX();
    int viewY = parentViewY + getViewY();

    // The graphics alpha is saved because setAlphaColor overwrites it. It is restored only if it
    // differs.
    int dstAlpha = graphics.getAlpha();

    int alpha = this.alpha.get();

    float angle = pivot.get();

    /* Rotate around the top left corner if needed */
    if (0 != angle) {
      canvas.graphicsSetRotationAndScaling(graphics, viewX, viewY, angle, 1f, 1f);
    }

    /* Alpha comes from the sprite, RGB from the color */
    graphics.setAlphaColor((alpha << 24) | (color.get() & 0x00FFFFFF));

    // For alpha 128 and color 0x12FF8000, the fill color is 0x80FF8000; the color's own top byte
    // is discarded.
    graphics.fillRect(viewX, viewY, width.getAsInt(), height.getAsInt());

    if (0 != angle) {
      canvas.graphicsResetRotationAndScaling(graphics);
    }

    /* Restore the previous alpha */
    if (alpha != dstAlpha) {
      graphics.setAlpha(dstAlpha);
    }
  }
}
