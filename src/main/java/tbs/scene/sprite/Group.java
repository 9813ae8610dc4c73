package tbs.scene.sprite;

import javax.microedition.lcdui.Graphics;

import jg.util.ArrayList;

import tbs.graphics.CollisionBox;
import tbs.scene.layout.Layout;
import tbs.scene.sprite.gui.LookAndFeelFactory;
import tbs.scene.sprite.level.Viewport;

/**
 * Children are kept in drawing order. The last element is drawn last and is picked first.
 */
public class Group extends Sprite {

  /**
   * This counter is static and shared by all groups. It counts how deeply applyLayout calls are
   * nested, not just on this group.
   */
  private static int layoutDepth;
  private static int indentDepth;
  private CollisionBox tempBox;
  private boolean layingOut;

  public final SpriteList children = new SpriteList();

  /**
   * The layout object, responsible for positioning child sprites.
   */
  private Layout layout;

  public Group(Layout layout) {
    this.layout = layout;

    translationUsed = true;

    // Code in this class treats focusable as marking a Group and casts to Group whenever it is
    // set.
    focusable = true;
  }

  public Group() {
    this(null);
  }

  public int size() {
    return children.elementCount;
  }

  /**
   * Returns null for an out-of-range index instead of throwing.
   */
  public Sprite get(int index) {
    if (index < 0 || index >= children.elementCount) return null;
    return children.elements[index];
  }

  /**
   * Finds the topmost enabled and visible sprite at the given position that
   * can receive the event.
   * 
   * @param x position relative to this group's parent
   * @param y position relative to this group's parent
   * @return the first matching Sprite, or null if none
   */
  public Sprite pickEnabledAndVisible(int x, int y) {

    /* Start from the top of the sprite stack */
    Sprite[] spriteList = children.elements;

    // Walks from the top of the stack downwards, so the topmost matching sprite wins.
    for (int i = children.elementCount - 1; i >= 0; --i) {
      Sprite j = spriteList[i];

      /* Look for sprites that can get the event */
      if (!j.enabled.get() || !j.visible.get()) {
        continue;
      }

      /*
       * If this sprite is active, then it can get the event. If not, it might
       * have to propagate to its children.
       */
      if ((j.inputListener != null) || (j.eventDelegatedToChildren)) {

        /* Get events relative to this sprite */
        int localX = x - getViewX();
        int localY = y - getViewY();

        if (j.contains(localX, localY)) {

          // If no child of a delegating group matches, null is returned here and sprites lower in
          // the stack are not tried.
          if (j.eventDelegatedToChildren) {
            j = ((Group) j).pickEnabledAndVisible(localX, localY);
          }

          return j;
        }
      }

      // Groups are searched even without a listener or delegation, so their children can still
      // receive the event.
      if (j.focusable) {
        int localX = x - getViewX();
        int localY = y - getViewY();
        Group group = (Group) j;
        Sprite o = group.pickEnabledAndVisible(localX, localY);

        if (o != null) {
          return o;
        }
      }
    }

    return null;
  }

  public void add(Sprite sprite) {

    // The sprite is detached from any previous parent first, so it sits in at most one group's
    // list.
    Group parent = sprite.getParent();
    if (parent != null) {
      parent.remove(sprite);
    }
    
    sprite.setParent(this);

    /*
     * Applying proper priority to the child. Children added without a priority
     * will always be placed at the top. When adding a child with priority, that
     * child will be inserted before the first child that has no priority or a
     * higher priority value than itself.
     */
    if (sprite.priority != -1) {

      // An equal priority goes after existing ones, because insertion happens only before a
      // strictly higher value. For example, priorities [1, 3, -1] plus a new 3 give [1, 3, 3, -1].
      int count = children.elementCount;
      for (int i = 0; i < count; i++) {
        Sprite o = children.elements[i];

        if (o.priority == -1 || o.priority > sprite.priority) {

          children.add(i, sprite);
          return;
        }
      }
    }

    /* Appending this element due to the lack of any insertion point */
    children.add(sprite);
  }

  public void remove(Sprite sprite) {

    int i = children.indexOf(sprite);

    // Removing a sprite that is not a child does nothing.
    if (i != -1) {
      children.fastRemove(i);
      sprite.setParent(null);
    }
  }

  /** Removes all sprites from the layer */
  public void removeAll() {
    int count = children.elementCount;
    Sprite[] sprites = children.elements;
    // Walks backwards because each removal shrinks the list being walked.
    for (int i = count - 1; i >= 0; i--) {
      Sprite s = sprites[i];
      s.removeFromParent();
    }
  }

  private void move(Sprite sprite, int index, boolean relative) {

    // The target is clamped to 0..count-1, and a negative target stays at 0. For example, with 5
    // children moveToTop clamps to index 4.
    int dIndex = 0;

    /* Get sprites old index */
    int sIndex = children.indexOf(sprite, 0);

    if (sIndex != -1) {

      if (relative) {
        index += sIndex;
      }

      if (index >= 0) {
        if (index > children.elementCount - 1) {
          dIndex = children.elementCount - 1;
        } else {
          dIndex = index;
        }
      }

      if (sIndex != dIndex) {
        children.fastRemove(sIndex);
        children.add(dIndex, sprite);

        // The moved sprite takes its predecessor's priority, or -1 at index 0, so later priority
        // insertions still find a sorted list.
        int priority = -1;
        if (dIndex != 0) {
          priority = children.elements[dIndex - 1].priority;
        }

        sprite.priority = priority;
      }
    }
  }

  /**
   * Integer.MAX_VALUE is clamped to the last index, so the sprite is drawn last and picked first.
   */
  public void moveToTop(Sprite sprite) {
    move(sprite, Integer.MAX_VALUE, false);
  }

  @Override
  public void update(int delta) {
    super.update(delta);

    /* Updating children from a copy of the child list */
    int elementCount = children.elementCount;
    // The count is taken before copying. Children added during this loop are first updated next
    // frame, and a child removed mid-loop is still updated this frame.
    children.updateCopy();
    Sprite[] elements = children.elementsCopy;
    for (int i = 0; i < elementCount; i++) {
      Sprite sprite = elements[i];
      sprite.update(delta);
    }
  }

  @Override
  protected void drawSprite(Graphics graphics, int parentViewX, int parentViewY) {

    // The child count is captured before drawing and checked afterwards. Any add or remove while
    // drawing throws.
    int elementCount = children.elementCount;

    drawChildren(graphics, parentViewX, parentViewY);

    if (children.elementCount != elementCount) {
      throw new RuntimeException("Forbidden to add/remove sprite while drawing");
    }
  }

  /**
   * Returns a temporary collision box to be used. It is kept between method
   * calls to lower allocation costs.
   * 
   * @return the shared temporary collision box
   */
  private CollisionBox getTempCollisionBox() {
    if (tempBox == null) {
      tempBox = new CollisionBox();
    }

    return tempBox;
  }

  protected void drawChildren(Graphics graphics, int viewX, int viewY) {
    int count = children.elementCount;
    Sprite[] elements = children.elements;
    for (int i = 0; i < count; i++) {
      Sprite sprite = elements[i];
      sprite.draw(graphics, viewX, viewY);
    }
  }

  /**
   * Sets the alpha value of all children sprites in this layer.
   * <p>
   * This method is also applied to all child layers.
   * 
   * @param alpha the new alpha channel value
   */
  public void setChildrenAlpha(int alpha) {
    int count = children.elementCount;
    Sprite[] elements = children.elements;
    for (int i = 0; i < count; i++) {
      Sprite sprite = elements[i];

      // Child groups are recursed into before the group's own alpha is set.
      if (sprite.focusable) {
        Group layer = (Group) sprite;
        layer.setChildrenAlpha(alpha);
      }
      sprite.alpha.set(alpha);
    }
  }

  public Layout getLayout() {
    return layout;
  }

  @Override
  public void resetInput() {
    for (int i = children.size() - 1; i >= 0; i--) {
      children.get(i).resetInput();
    }
  }

  /**
   * Applies the sprite's layout.
   */
  public void applyLayout() {

    /* Preventing re-entrant execution of applying layout */
    if (layingOut) {
      return;
    }

    // layoutDepth is static, so nested applyLayout calls, such as those from
    // updateSizeFromChildren, only increment it. Only the outermost call reaches zero and expands
    // collision boxes.
    layoutDepth++;
    layingOut = true;

    /*
     * If this group has a layout, perform it. Otherwise the size is
     * determined from the children.
     */
    if (layout != null) {
      layout.applyLayout(this);
    } else {
      updateSizeFromChildren();
    }

    layingOut = false;
    layoutDepth--;

    /* Only update collision box after the layout depth reaches 0 */
    if (layoutDepth == 0) {
      expandCollisionBoxForClickListener();
    }
  }

  /**
   * Applies the layout to all child groups.
   */
  public void applyLayoutToChildren() {

    int size = size();
    for (int i = 0; i < size; i++) {

      Sprite sprite = get(i);

      if (sprite.focusable) {
        Group layer = (Group) sprite;
        layer.applyLayout();
      }
    }
  }

  /**
   * Sets the size of this group to the union of the bounds of its children,
   * applying the layout of child groups first.
   */
  public void updateSizeFromChildren() {

    // The box is per group and reused. It is cleared first, so with no children width and height
    // become zero.
    CollisionBox box = getTempCollisionBox();
    box.setBounds(0, 0, 0, 0);

    int count = children.elementCount;
    Sprite[] elements = children.elements;
    for (int i = 0; i < count; i++) {

      /* Fetch sprite properties */
      Sprite sprite = elements[i];

      // Child groups are laid out first so their size is current before it joins the union.
      if (sprite.focusable) {
        Group layer = (Group) sprite;
        layer.applyLayout();
      }

      int spriteViewX = sprite.getViewX();
      int spriteViewY = sprite.getViewY();
      int spriteWidth = sprite.width.i();
      int spriteHeight = sprite.height.i();

      if (i == 0) {
        box.setBounds(spriteViewX, spriteViewY, spriteWidth, spriteHeight);
      } else {
        box.union(box, spriteViewX, spriteViewY, spriteWidth, spriteHeight);
      }
    }

    // Only the union's size is taken. Its position does not move this group.
    width.set(box.width);
    height.set(box.height);
  }

  protected void appendPropertiesToString(StringBuffer stringBuffer) {

  }

  public void expandCollisionBoxForClickListener() {

    // Collision boxes are only expanded when the current look and feel has it enabled.
    if (LookAndFeelFactory.get().enabled) {
      GroupCollisionBoxExpander.expandCollisionBoxForClickListener(this);
    }
  }

  /**
   * Collects the topmost sprites first. A group is added only when none of its descendants were
   * and it has an input listener or is a Viewport. Children of inactive groups are skipped.
   */
  protected void findAllClickableSprites(ArrayList clickableSprites) {

    Sprite[] elementData = children.elements;
    for (int i = children.elementCount - 1; i >= 0; --i) {
      Sprite j = elementData[i];

      /* If the sprite has children then investigate its children first. */
      if (j.focusable) {
        int elementCount = clickableSprites.size();

        /*
         * If sprite is active, investigate its children for click listeners.
         */
        Group layer = (Group) j;

        if (layer.active) {
          layer.findAllClickableSprites(clickableSprites);
        }

        /*
         * If no child was added, the group itself can be clickable.
         */
        if ((elementCount == clickableSprites.size())
            && ((j.hasInputListener() || layer instanceof Viewport))) {

          clickableSprites.add(j);
        }
      } else if (j.hasInputListener()) {
        clickableSprites.add(j);
      }
    }
  }

  @Override
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer(1024);
    stringBuffer.append(super.toString());
    appendPropertiesToString(stringBuffer);
    stringBuffer.append(" has ").append(children.size()).append(" children")
        .append(", layout:").append(layout).append("\n");

    // The indent depth is static so nested toString calls indent each level one step deeper.
    indentDepth++;

    int childrenSize = children.size();
    for (int i = 0; i < childrenSize; i++) {

      appendTab(stringBuffer);
      stringBuffer.append("(" + (i + 1) + ") "
          + children.get(i).toString() + "\n");
    }

    indentDepth--;
    return stringBuffer.toString();
  }

  private void appendTab(StringBuffer stringBuffer) {
    for (int i = 0; i < indentDepth; i++) {
      stringBuffer.append("    ");
    }
  }

}
