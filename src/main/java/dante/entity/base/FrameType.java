/*
 * Inferred-collision type whose animation player is built from the data's gob id and frame index,
 * with further arguments 0 and -1.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

public class FrameType extends InferredCollisionType {
    public AnimPlayerWrapper animPlayer;

    public FrameType(AnimationData animationData) {
        super(animationData);
        this.animPlayer = new AnimPlayerWrapper(animationData.gobId, animationData.frameIndex, 0, -1);
    }
}
