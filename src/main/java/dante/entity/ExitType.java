package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.entity.base.CollisionType;

/**
 * Shared exit description: collision data from the base type plus the two animation templates that
 * each Exit instantiates.
 */
public class ExitType extends CollisionType
{
    /**
     * Animation to play when the exit is open.
     */
    public AnimPlayerWrapper openAnim;
    /**
     * Animation to play when the exit is closed.
     */
    public AnimPlayerWrapper closedAnim;

    public ExitType(AnimationData data, AnimPlayerWrapper open, AnimPlayerWrapper closed)
    {
        super(data);
        this.openAnim = open;
        this.closedAnim = closed;
    }
}
