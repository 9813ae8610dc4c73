/*
 * Lazily resolves an entity type's collision boxes, either from a FrameType or by reading one
 * frame of an animation set loaded through the resource cache. getCollisionBox loads once and
 * keeps the array. Subclasses choose which frame is read by overriding
 * getFrameIndexForCollisionInitialization. Boxes are packed five ints each.
 */
package dante.entity.base;

import dante.animation.AnimationData;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;

public abstract class CollisionType {
    private int[] collisionBox;
    private FrameType frame;
    private AnimationData animationData;
    /**
     * Returned when no source yields boxes, and shared by every instance that has none.
     */
    private static int[] emptyArray = new int[0];
    /**
     * Scratch buffer shared by all instances; getTempArray grows it and never shrinks it.
     */
    private static int[] tempArray;

    public CollisionType(FrameType frame) {
        this.frame = frame;
    }

    public CollisionType(AnimationData animationData) {
        this.animationData = animationData;
    }

    private int[] loadCollisionBox() {
        int[] collisionBox = emptyArray;

        if (this.frame != null) {
            collisionBox = this.frame.getCollisionBox();
        } else if (this.animationData != null) {
            AnimSet animSet = ResourceCache.getGobAndAnimSet(this.animationData.gobId).getAnimSet();

            int index = getFrameIndexForCollisionInitialization(animSet, this.animationData.frameIndex);

            int collisionNumber = animSet.getFrame(index).getCollisionNumber();

            if (collisionNumber > 0) {
                // five ints per collision box
                collisionBox = new int[collisionNumber * 5];

                int[] tempArray = getTempArray(collisionNumber);

                animSet.getFrame(index).getCollisionBoxes(0, tempArray);

                // Copies only collisionNumber * 5 ints, because the shared buffer may still be
                // longer from an earlier, larger frame; for example, 2 boxes copy 10 ints.
                System.arraycopy(tempArray, 0, collisionBox, 0, collisionBox.length);
            }
        }

        return collisionBox;
    }

    protected int getFrameIndexForCollisionInitialization(AnimSet animSet, int animIndex) {
        return animIndex;
    }

    private static int[] getTempArray(int collisionBoxCount) {
        int requiredLength = collisionBoxCount * 5;

        if (tempArray == null || tempArray.length < requiredLength) {
            tempArray = new int[requiredLength];
        }

        return tempArray;
    }

    public int[] getCollisionBox() {
        // Null means not loaded yet; an empty result is kept too, so a type with no boxes is not
        // reloaded.
        if (this.collisionBox == null) {
            int oldCacheLevel = ResourceCache.getCacheLevel();

            // Sets the cache level to 10 only for the load, then restores the caller's level.
            ResourceCache.setCacheLevel(10);

            this.collisionBox = loadCollisionBox();

            ResourceCache.setCacheLevel(oldCacheLevel);
        }
        return this.collisionBox;
    }
}
