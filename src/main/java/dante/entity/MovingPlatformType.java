/*
 * Describes one kind of moving platform: collision data taken from its frame type, a name, and the
 * animation templates that each MovingPlatform copies with createAnim and loads.
 */
package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.entity.base.CollisionType;
import dante.entity.base.FrameType;

public class MovingPlatformType extends CollisionType
{
    String name;
    AnimPlayerWrapper idleAnim;
    AnimPlayerWrapper movingAnim;
    AnimPlayerWrapper startAnim;
    AnimPlayerWrapper stopAnim;
    AnimPlayerWrapper blockedAnim;

    public MovingPlatformType(FrameType framedata, String name)
    {
        super(framedata);
        this.name = name;
        // Idle, moving, starting and stopping all share the frame type's single animation.
        this.idleAnim = framedata.animPlayer;
        this.movingAnim = framedata.animPlayer;
        this.startAnim = framedata.animPlayer;
        this.stopAnim = framedata.animPlayer;
        // Left null, so MovingPlatform creates no blocked animation and has no animation player
        // while blocked.
        this.blockedAnim = null;
    }
}
