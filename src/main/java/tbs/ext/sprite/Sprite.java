package tbs.ext.sprite;

import javax.microedition.lcdui.Graphics;

import tbs.ext.animatable.property.Bool;
import tbs.ext.animatable.property.Fixed;
import tbs.ext.animatable.property.Int;
import tbs.ext.animatable.property.Property;
import tbs.ext.animatable.property.PropertyListener;
import tbs.ext.input.InputEventListener;
import tbs.ext.input.PointerInputEvent;
import tbs.scene.Scene;

/**
 * Sprites manage their own updating and drawing.
 */
public abstract class Sprite implements PropertyListener {

  /**
   * Parent of sprite when tree structure is used.
   */
  private Group parentGroup;
  /**
   * Feeds hashCode only.
   */
  private Object tag;
  // Priority for top-level sprite. Used for sorting.
  public int priority;
  /**
   * Indicates is sprite able to receive pointer events.
   *
   * @default true
   */
  public final Bool enabled = new Bool(this, true);
  /**
   * Sprite x location as fixed factor.
   */
  public final Fixed posX = new Fixed(this);
  /**
   * Sprite y location as fixed factor.
   */
  public final Fixed posY = new Fixed(this);
  /**
   * Sprite width as fixed factor.
   */
  public final Fixed width = new Fixed(this);
  /**
   * Sprite height as fixed factor.
   */
  public final Fixed height = new Fixed(this);
  /**
   * Anchor point as x location relative to this sprite's coordinate system.
   */
  public final Fixed anchorX = new Fixed(this);
  /**
   * Anchor point as y location relative to this sprite's coordinate system.
   */
  public final Fixed anchorY = new Fixed(this);
  /**
   * Rotation of this element.
   */
  public final Fixed rotation = new Fixed(this);
  /**
   * Alpha value for this sprite.
   *
   * @default 255
   */
  public final Int alpha = new Int(this, 255);
  /**
   * Defines the visibility of this element.
   * <p/>
   * <ul> <li>
   * <code>false</code> Sprite is invisible</li> <li> <code>true</code>
   * Sprite is visible. </li> </ul>
   *
   * @default true
   */
  public final Bool visible = new Bool(this, true);
  /**
   * Defines is the drawing offset used or not.
   *
   * @default true
   */
  public boolean translateOnDraw = true;

  /**
   * Listener notified when a pointer event is fired.
   */
  private InputEventListener inputListener = null;

  public final Group getParent() {
    return parentGroup;
  }

  public final Group getRoot() {
    // Returns null for a sprite with no parent, even when that sprite is itself a Group.
    Group p = parentGroup, c = null;
    while (p != null) {
      c = p;
      p = p.getParent();
    }
    return c;
  }

  public Scene getScene() {
    Group root = getRoot();
    // Null whenever the sprite has no parent.
    return (root != null) ? root.getScene() : null;
  }

  /**
   * Package-private, so only Group changes the parent and keeps it in step with its child array.
   */
  final void setParent(Group group) {
    if (parentGroup != group) {
      parentGroup = group;
    }
  }

  public final void setAnchor(float anchorX, float anchorY) {
    this.anchorX.set(anchorX);
    this.anchorY.set(anchorY);
  }

  /**
   * All properties advance before updateSprite, so subclasses see this frame's values.
   */
  public void update(int delta) {
    posX.update(delta);
    posY.update(delta);
    width.update(delta);
    height.update(delta);
    anchorX.update(delta);
    anchorY.update(delta);
    alpha.update(delta);
    rotation.update(delta);
    visible.update(delta);
    enabled.update(delta);
    updateSprite(delta);
  }

  protected void updateSprite(int delta) {
    // for overriding
  }

  public void propertyChange(Property property) {
    // for overriding
  }

  public final void draw(Graphics g) {
    // Drawing is skipped when hidden or fully transparent, which also skips a group's children.
    if (visible.get() && alpha.get() > 0) {
      // No use trying to draw completely translucent objects (=invisible)
      if (translateOnDraw)
        g.translate(posX.getAsIntRound(), posY.getAsIntRound());
      // Rounded offsets are used both ways, so the translate cancels exactly and siblings draw in
      // the parent's coordinates.
      drawSprite(g);
      if (translateOnDraw)
        g.translate(-posX.getAsIntRound(), -posY.getAsIntRound());
    }
  }

  protected abstract void drawSprite(Graphics g);

  /**
   * Tests whether the given point lies within the bounds of this sprite.
   *
   * @param x
   * @param y
   */
  public boolean contains(int x, int y) {
    // The anchor is a fraction of the size that shifts the box. For example, anchor 0.5, width 40
    // and posX 100 covers x 80 to 119.
    int x2 = x - posX.getAsInt() + (int) (anchorX.get() * width.get());
    int y2 = y - posY.getAsInt() + (int) (anchorY.get() * height.get());
    return x2 >= 0 && x2 < width.getAsInt() && y2 >= 0 && y2 < height.getAsInt();
  }

  public void setLocation(int x, int y) {
    posX.set(x);
    posY.set(y);
  }

  public void setSize(int width, int height) {
    this.width.set(width);
    this.height.set(height);
  }

  /**
   * Identity only. The hash below follows identity and tag, so it stays fixed as the sprite
   * moves.
   */
  public boolean equals(Object o) {
    return this == o;
  }

  public int hashCode() {
    int h = System.identityHashCode(this);
    h = 31 * h + ((tag != null) ? tag.hashCode() : 0);
    return h;
  }

  /**
   * Invoked when this sprite has focus and a pointer event is fired.
   *
   * @param event input event
   */
  public void inputEvent(PointerInputEvent event) {
    // With no listener the event is dropped.
    if (inputListener != null) {
      inputListener.inputEvent(event);
    }
  }

  public String toString() {
    // Includes hashCode.
    return "Sprite" + hashCode() + "[x=" + posX.getAsInt() + ",y=" + posY.getAsInt() + ",w=" + width.getAsInt() + ",h=" +
        height.getAsInt() + ']';
  }
}
