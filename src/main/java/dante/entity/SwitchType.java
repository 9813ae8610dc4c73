package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.entity.base.CollisionType;

/**
 * One per switch kind. Each Switch calls createAnim on these four to get its own players.
 */
public class SwitchType extends CollisionType
{
    // name - identifier
    // offAnim - anim for the off state
    // onAnim - anim for the on state
    // toOnAnim - anim played when switch turns on
    // toOffAnim - anim played when switch turns off
    String name;
    AnimPlayerWrapper offAnim, onAnim, toOnAnim, toOffAnim;

    public SwitchType(final AnimationData ad, AnimPlayerWrapper offAnim, AnimPlayerWrapper onAnim, AnimPlayerWrapper toOnAnim, AnimPlayerWrapper toOffAnim, final String name) {
        super(ad);
        this.name = name;
        this.offAnim = offAnim;
        this.onAnim = onAnim;
        this.toOnAnim = toOnAnim;
        this.toOffAnim = toOffAnim;
    }
}
