/*
 * Collision type that reads boxes from the absolute frame an animation index maps to, found by
 * running that index through an animation player wrapper.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

import tbs.graphics.AnimSet;

public abstract class InferredCollisionType extends CollisionType {
    /**
     * One wrapper is reused for every lookup and reset to the new set and index each time, instead
     * of allocating a new one.
     */
    private static AnimPlayerWrapper sharedAnimPlayer = null;

    public InferredCollisionType(AnimationData animationData) {
        super(animationData);
    }

    @Override
    protected int getFrameIndexForCollisionInitialization(AnimSet animSet, int animIndex) {
        if (sharedAnimPlayer == null) {
            sharedAnimPlayer = new AnimPlayerWrapper(animSet, animIndex);
        } else {
            sharedAnimPlayer.setAnimSet(animSet);
            sharedAnimPlayer.setAnimIndex(animIndex);
        }

        return sharedAnimPlayer.getAbsoluteFrameIndex();
    }
}
