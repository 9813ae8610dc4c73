/*
 * Collision type read directly from the animation data's frame index, paired with an animation
 * player the caller supplies.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

public class SimpleType extends CollisionType {
    public AnimPlayerWrapper animPlayer;

    public SimpleType(AnimationData animationData, AnimPlayerWrapper animPlayer) {
        super(animationData);
        this.animPlayer = animPlayer;
    }
}
