/*
 * Group that, after the usual Group property handling, copies every alpha change to its children
 * through setChildrenAlpha, which also recurses into focusable child groups; width and height
 * changes add nothing.
 */
package tbs.scene.sprite;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.Margin;
import tbs.scene.animatable.property.Property;
import tbs.scene.layout.Layout;

/**
 * A group that passes changes of its alpha value on to its children.
 */
public class NinePatchGroup extends Group {

  private Margin margin = Margin.EMPTY;

  public NinePatchGroup() {
  }

  public NinePatchGroup(Layout layout) {
    super(layout);
  }

  public NinePatchSprite getBackground() {
    // Always returns null, so callers must handle a missing background.
    return null;
  }

  @Override
  protected void drawSprite(Graphics graphics, int parentViewX, int parentViewY) {

    super.drawSprite(graphics, parentViewX, parentViewY);
  }

  @Override
  public void propertyChange(Property property) {
    super.propertyChange(property);

    if (property == alpha) {
      // Children receive the group's current alpha value, which replaces their own alpha.
      setChildrenAlpha(alpha.get());
    } else if (property == width) {
      // do nothing
    } else if (property == height) {
      // do nothing
    }
  }

}
