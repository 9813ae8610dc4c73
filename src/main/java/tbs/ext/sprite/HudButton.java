package tbs.ext.sprite;

import javax.microedition.lcdui.Graphics;

import jg.Gob;
import jg.ResourceCache;

import tbs.ext.Box;
import tbs.ext.animatable.property.Int;

public class HudButton extends AbstractButton {

  /**
   * Alpha applied to the top gob. It stays at 0 until pressed.
   */
  public final Int opacity = new Int(this, 0);

  protected final Gob mainGob;
  protected final Gob underGob;
  /**
   * hitbox for this button in gob coordinates.
   */
  protected final Box hitBox;

  /**
   * Creates a new button with the given gobs.
   *
   * @param gobs           gobs for this button
   * @param underGobIndex  underlying gob index
   * @param topGobIndex    top gob index
   */
  public HudButton(Gob[] gobs, int underGobIndex, int topGobIndex) {
    mainGob = gobs[topGobIndex];
    // An index of -1 means no under gob. Only the top gob is drawn, and the box comes from it
    // alone.
    if (underGobIndex == -1) {
      underGob = null;
      if (mainGob.collisionWidth > 0) {
        hitBox = new Box(
            mainGob.collisionX + mainGob.x, mainGob.collisionY + mainGob.y, mainGob.collisionWidth, mainGob.collisionHeight);
      } else {
        hitBox = new Box(mainGob.x, mainGob.y, mainGob.width, mainGob.height);
      }
    } else {
      underGob = gobs[underGobIndex];
      if (underGob.collisionWidth > 0) {
        hitBox = new Box(
            underGob.collisionX + underGob.x, underGob.collisionY + underGob.y, underGob.collisionWidth, underGob.collisionHeight);
      } else {
        hitBox = new Box(underGob.x, underGob.y, underGob.width, underGob.height);
      }
    }
    // The sprite size follows the hit box, so anchors scale with the box dimensions.
    setSize(hitBox.width, hitBox.height);
  }

  /**
   * Creates a new button with the resource id.
   *
   * @param resourceId     resource id
   * @param underGobIndex  underlying gob index
   * @param topGobIndex    top gob index
   */
  public HudButton(int resourceId, int underGobIndex, int topGobIndex) {
    this(ResourceCache.getGobs(resourceId), underGobIndex, topGobIndex);
  }

  public boolean contains(int px, int py) {
    // The point is made relative to the anchored origin and then to the box. Right and bottom
    // edges are exclusive: at posX 100 with box x 10 and anchor 0, x 110 is the first inside
    // column.
    int x = px - posX.getAsInt() - hitBox.x + (int) (anchorX.get() * width.get());
    int y = py - posY.getAsInt() - hitBox.y + (int) (anchorY.get() * height.get());
    return x >= 0 && x < hitBox.width && y >= 0 && y < hitBox.height;
  }

  public void update(int delta) {
    super.update(delta);
    opacity.update(delta);
  }

  public void pressButton() {
    // Pressing fades the top gob in, and releaseButton fades it out, both with a duration argument
    // of 100.
    opacity.animateTo(255, 100);
  }

  public void releaseButton() {
    opacity.animateTo(0, 100);
  }

  protected void drawSprite(Graphics g) {
    if (underGob != null) {
      underGob.paint(g, 0, 0, 0);
    }
    // The caller's alpha is saved and restored, so sprites drawn later are unaffected by opacity.
    int alpha = g.getAlpha();
    g.setAlpha(opacity.get());
    mainGob.paint(g, 0, 0, 0);
    g.setAlpha(alpha);
  }

}
