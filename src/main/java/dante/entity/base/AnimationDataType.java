/*
 * Keeps animation data under a name and hands out a new animation player wrapper over that data on
 * each getAnimationPlayerWrapper call.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

public class AnimationDataType {
    AnimationData animationData;
    String name;

    public AnimationDataType(AnimationData animationData, String name) {
        this.animationData = animationData;
        this.name = name;
    }

    public AnimPlayerWrapper getAnimationPlayerWrapper() {
        return new AnimPlayerWrapper(this.animationData);
    }
}
