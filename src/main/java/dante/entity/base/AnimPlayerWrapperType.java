/*
 * Pairs an inferred-collision type with an animation player built from the same animation data,
 * passing null as the player's second argument.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

public class AnimPlayerWrapperType extends InferredCollisionType {
    public AnimPlayerWrapper animPlayer;

    public AnimPlayerWrapperType(AnimationData animationData) {
        super(animationData);
        this.animPlayer = new AnimPlayerWrapper(animationData, null);
    }
}
