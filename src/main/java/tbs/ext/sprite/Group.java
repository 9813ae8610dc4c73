/*
 * A sprite container whose children array is replaced, never edited in place, on every add,
 * remove, reorder or clear. These changes lock on the scene object when one is found, and
 * otherwise on the group itself. update, draw and picking each read the array reference once, so
 * they walk a stable snapshot even if the children change meanwhile. Array order is paint order,
 * so later children draw on top, and picking scans from the end so the topmost hit is found first.
 */
package tbs.ext.sprite;

import javax.microedition.lcdui.Graphics;

public class Group extends Sprite {

  private Sprite[] children = new Sprite[0];

  /**
   * Returns the tree lock for this component.
   *
   * @return the tree lock for this component.
   */
  private Object getTreeLock() {
    // Uses the scene when one is reachable, so groups in one tree can share a lock; otherwise the
    // group itself is the lock.
    Object lock = getScene();
    if (lock != null) {
      return lock;
    }
    return this;
  }

  public Sprite get(int index) {
    Sprite[] sprites = children;
    // An out-of-range index returns null instead of throwing.
    if (index >= 0 && index < sprites.length) {
      return sprites[index];
    }
    return null;
  }

  public Sprite pickEnabledAndVisible(int x, int y) {
    Sprite sprite;
    Sprite[] children = this.children;
    for (int i = children.length - 1; i >= 0; i--) {
      sprite = children[i];
      // Skips children that are disabled, hidden or fully transparent. Nested groups are searched
      // recursively with the point shifted into this group's coordinates, and if one returns null
      // the scan moves on to the next child.
      if (sprite.enabled.get() && sprite.visible.get() && sprite.alpha.get() > 0) {
        if (sprite instanceof Group) {
          sprite = ((Group) sprite).pickEnabledAndVisible(
              x - posX.getAsInt(), y - posY.getAsInt());
          if (sprite != null) {
            return sprite;
          }
        } else if (sprite.contains(x - posX.getAsInt(), y - posY.getAsInt())) {
          return sprite;
        }
      }
    }
    return null;
  }

  public void add(Sprite sprite) {
    if (sprite == null) {
      return;
    }
    synchronized (getTreeLock()) {
      // Detaching first also covers re-adding a child of this group, which then moves to its
      // priority slot.
      Group oldParent = sprite.getParent();
      if (oldParent != null) {
        oldParent.remove(sprite);
      }
      Sprite[] children = this.children;
      int len = children.length;
      // The new child goes before the first child whose priority is not -1 and is strictly
      // greater. Equal priorities keep insertion order, and -1 children are never compared. For
      // example, adding 2 to priorities 1, 3, -1 gives 1, 2, 3, -1, while adding 5 appends it
      // after the -1.
      if (sprite.priority != -1) {
        int i = 0;
        for (; i < len; i++) {
          Sprite childSprite = children[i];
          if (childSprite.priority != -1 && childSprite.priority > sprite.priority) {
            this.children = add(children, sprite, i);
            break;
          }
        }
        if (i == len) {
          this.children = add(children, sprite, len);
        }
      } else {
        this.children = add(children, sprite, len);
      }
      sprite.setParent(this);
    }
  }

  public void remove(Sprite sprite) {
    if (sprite == null) {
      return;
    }
    synchronized (getTreeLock()) {
      Sprite[] children = this.children;
      int index = indexOf(children, sprite);
      if (index != -1) {
        this.children = remove(children, index);
        sprite.setParent(null);
      }
    }
  }

  public void removeAll() {
    synchronized (getTreeLock()) {
      Sprite[] children = this.children;
      for (int i = 0, l = children.length; i < l; i++) {
        // Parent links are cleared on the old array before the empty one replaces it.
        children[i].setParent(null);
      }
      this.children = new Sprite[0];
    }
  }

  private void move(Sprite sprite, int newPosition, boolean relative) {
    synchronized (getTreeLock()) {
      Sprite[] children = this.children;
      int oldPosition = indexOf(children, sprite);
      if (oldPosition != -1) {
        if (relative) {
          newPosition += oldPosition;
        }
        // The position is clamped to the current index range, so moveToTop's MAX_VALUE lands on
        // the last slot.
        if (newPosition < 0) {
          newPosition = 0;
        } else if (newPosition > children.length - 1) {
          newPosition = children.length - 1;
        }
        if (oldPosition != newPosition) {
          this.children = add(remove(children, oldPosition), sprite, newPosition);
          // The moved child takes the priority of the child now before it, or -1 at index 0. For
          // example, moving A to the top of A(1), B(2), C(-1) gives B, C, A with A at -1.
          sprite.priority = newPosition == 0 ? -1 : this.children[newPosition - 1].priority;
        }
      }
    }
  }

  public void moveToTop(Sprite s) {
    move(s, Integer.MAX_VALUE, false);
  }

  public void update(int delta) {
    super.update(delta);
    Sprite[] sprites = children;
    // Iterates the local snapshot, so children added or removed during update take effect on the
    // next call.
    for (Sprite sprite : sprites) {
      sprite.update(delta);
    }
  }

  protected void drawSprite(Graphics g) {
    Sprite[] sprites = children;
    for (Sprite sprite : sprites) {
      sprite.draw(g);
    }
  }

  private static int indexOf(Sprite[] haystack, Sprite needle) {
    for (int i = 0, len = haystack.length; i < len; i++) {
      if (needle == haystack[i]) {
        return i;
      }
    }
    return -1;
  }

  private static Sprite[] remove(Sprite[] array, int index) {
    int len = array.length;
    // An out-of-range index returns the same array; otherwise the elements before and after index
    // are copied into an array one shorter.
    if (index >= 0 && index < len) {
      Sprite[] tmp = new Sprite[len - 1];
      System.arraycopy(array, 0, tmp, 0, index);
      System.arraycopy(array, index + 1, tmp, index, tmp.length - index);
      array = tmp;
    }
    return array;
  }

  private static Sprite[] add(Sprite[] array, Sprite child, int index) {
    int len = array.length;
    // The index is clamped to [0, len], so passing len appends the child.
    if (index < 0) {
      index = 0;
    } else if (index > len) {
      index = len;
    }
    Sprite[] tmp = new Sprite[len + 1];
    System.arraycopy(array, 0, tmp, 0, index);
    tmp[index] = child;
    System.arraycopy(array, index, tmp, index + 1, len - index);
    return tmp;
  }
}
