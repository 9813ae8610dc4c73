/*
 * Node that holds an ordered array of child sprites. paint draws children in array order, so later
 * children appear on top; update advances the node and then each child; childAt hit-tests in
 * reverse order. The array is copy-on-write: every structural change builds a new array and swaps
 * the field under the lock, while the read paths take one reference as a snapshot without locking.
 * addChild detaches a child from its old parent and uses priority to decide where it goes.
 */
package unnamed;

public class SpriteContainer extends BaseSprite2 {
    /**
     * Starts empty rather than null. Changes replace the array and never write into it, so a
     * snapshot held by a reader stays consistent.
     */
    private BaseSprite2[] children = new BaseSprite2[0];

    /**
     * Compares by identity and returns -1 when the sprite is absent.
     */
    private static int indexOf(BaseSprite2[] sprites, BaseSprite2 sprite) {
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            if (sprite == sprites[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Does nothing when child is not present. The target index is clamped to 0..length-1;
     * bringToFront passes Integer.MAX_VALUE, which becomes the last slot. After the move the child
     * copies its new predecessor's priority, or -1 at the front, so later addChild calls order it
     * like its neighbour.
     */
    private void moveChild(BaseSprite2 child, int index, boolean relative) {
        synchronized (getLock()) {
            BaseSprite2[] sprites = children;
            int oldIndex = indexOf(sprites, child);

            if (oldIndex != -1) {
                if (relative) {
                    // Relative mode treats index as an offset from the current slot; for example,
                    // old index 2 and -1 give 1.
                    index += oldIndex;
                }

                if (index < 0) {
                    index = 0;
                } else if (index > sprites.length - 1) {
                    index = sprites.length - 1;
                }

                if (oldIndex != index) {
                    // Inserting into the shortened array at index leaves the child at exactly that
                    // final position.
                    BaseSprite2[] updated = withoutIndex(sprites, oldIndex);
                    updated = withInserted(updated, child, index);
                    children = updated;
                    child.priority = index == 0 ? -1 : children[index - 1].priority;
                }
            }
        }
    }

    private static BaseSprite2[] withoutIndex(BaseSprite2[] sprites, int index) {
        int length = sprites.length;

        // An out-of-range index returns the same array unchanged.
        if (index < 0 || index >= length) {
            return sprites;
        }

        BaseSprite2[] updated = new BaseSprite2[length - 1];
        System.arraycopy(sprites, 0, updated, 0, index);
        // Copies the tail one slot to the left over the removed entry.
        System.arraycopy(sprites, index + 1, updated, index, updated.length - index);
        return updated;
    }

    private static BaseSprite2[] withInserted(BaseSprite2[] sprites, BaseSprite2 sprite, int index) {
        int length = sprites.length;

        // The index is clamped so out-of-range values insert at the front or the end.
        if (index < 0) {
            index = 0;
        } else if (index > length) {
            index = length;
        }

        BaseSprite2[] updated = new BaseSprite2[length + 1];
        System.arraycopy(sprites, 0, updated, 0, index);
        updated[index] = sprite;
        System.arraycopy(sprites, index, updated, index + 1, length - index);
        return updated;
    }

    // Synchronizes on the root host when attached, otherwise on this container.
    private Object getLock() {
        Object lock = getRootLock();
        return lock == null ? this : lock;
    }

    /**
     * Scans from last to first because paint draws in array order, so the child drawn on top wins.
     * Children that are disabled, hidden or at alpha 0 are skipped. The point is shifted by this
     * container's x/y before recursing into nested containers.
     */
    public BaseSprite2 childAt(int pointX, int pointY) {
        BaseSprite2[] sprites = children;

        for (int i = sprites.length - 1; i >= 0; i--) {
            BaseSprite2 child = sprites[i];

            if (child.enabled.get() && child.visible.get() && child.alpha.get() > 0) {
                // Nested containers are searched recursively, and only a non-container leaf is
                // ever returned. An empty container is never a hit, and its own contains is not
                // used.
                if (child instanceof SpriteContainer) {
                    child = ((SpriteContainer) child).childAt(
                            pointX - x.getInt(), pointY - y.getInt());

                    if (child != null) {
                        return child;
                    }
                } else if (child.contains(pointX - x.getInt(), pointY - y.getInt())) {
                    return child;
                }
            }
        }

        return null;
    }

    @Override
    protected void paint(Painter painter) {
        // Reads one snapshot, so changes made during the pass do not affect it.
        BaseSprite2[] sprites = children;
        int length = sprites.length;

        for (int i = 0; i < length; i++) {
            sprites[i].draw(painter);
        }
    }

    public void addChild(BaseSprite2 child) {
        if (child != null) {
            synchronized (getLock()) {
                // A child that already has a parent, including this one, is removed first and then
                // inserted again by priority. The old parent's removeChild takes its own lock
                // while this lock is held.
                SpriteContainer oldParent = child.getParent();

                if (oldParent != null) {
                    oldParent.removeChild(child);
                }

                BaseSprite2[] sprites = children;
                int length = sprites.length;

                // The child goes before the first child whose priority is higher, ignoring -1
                // entries, so equal priorities keep insertion order. Example: priorities [1, -1,
                // 3] and a new 2 gives index 2, just before the 3.
                if (child.priority != -1) {
                    int index;

                    for (index = 0; index < length; index++) {
                        BaseSprite2 other = sprites[index];

                        if (other.priority != -1 && other.priority > child.priority) {
                            BaseSprite2[] updated = withInserted(sprites, child, index);
                            children = updated;
                            break;
                        }
                    }

                    // Reaching the end without inserting means no higher priority exists, so the
                    // child is appended.
                    if (index == length) {
                        children = withInserted(sprites, child, length);
                    }
                } else {
                    children = withInserted(sprites, child, length);
                }

                child.setParent(this);
            }
        }
    }

    public void removeChild(BaseSprite2 child) {
        if (child != null) {
            synchronized (getLock()) {
                BaseSprite2[] sprites = children;
                // A child not in this container is ignored, and its parent link is left as it is.
                int index = indexOf(sprites, child);

                if (index != -1) {
                    BaseSprite2[] updated = withoutIndex(sprites, index);
                    children = updated;
                    child.setParent(null);
                }
            }
        }
    }

    public void bringToFront(BaseSprite2 child) {
        moveChild(child, Integer.MAX_VALUE, false);
    }

    public BaseSprite2 getChild(int index) {
        BaseSprite2[] sprites = children;
        return index >= 0 && index < sprites.length ? sprites[index] : null;
    }

    /**
     * Clears every child's parent link, then swaps in a fresh empty array.
     */
    public void removeAll() {
        synchronized (getLock()) {
            BaseSprite2[] sprites = children;
            int length = sprites.length;

            for (int i = 0; i < length; i++) {
                sprites[i].setParent(null);
            }

            children = new BaseSprite2[0];
        }
    }

    @Override
    public void update(int delta) {
        // The container's own values are updated first, then each child in array order from one
        // snapshot.
        super.update(delta);
        BaseSprite2[] sprites = children;
        int length = sprites.length;

        for (int i = 0; i < length; i++) {
            sprites[i].update(delta);
        }
    }
}
