/*
 * Builds one switch type from first value 1193. Three frames are wrapped and configured with 100
 * and a sign, then passed with the bare frame-0 AnimationData and the label Basic to a SwitchType,
 * the only entry of switchTypes.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.SwitchType;


public interface SwitchState {
    AnimationData trapSprite0 = new AnimationData(1193, 0);
    AnimationData trapSprite1 = new AnimationData(1193, 1);
    AnimPlayerWrapper trapDef1 = new AnimPlayerWrapper(trapSprite1,null);
    AnimPlayerWrapper trapDefLeft = AnimPlayerWrapper.configure(trapDef1,100,-1);
    /**
     * Same arguments as trapSprite0.
     */
    AnimationData trapSprite2 = new AnimationData(1193, 0);
    AnimPlayerWrapper trapDef2 = new AnimPlayerWrapper(trapSprite2,null);
    /**
     * Configured with -1, the same sign as trapDefLeft. trapDefRight2 is the only wrapper here
     * given 1.
     */
    AnimPlayerWrapper trapDefRight = AnimPlayerWrapper.configure(trapDef2,100,-1);
    AnimationData trapSprite3 = new AnimationData(1193, 2);
    AnimPlayerWrapper trapDef3 = new AnimPlayerWrapper(trapSprite3,null);
    AnimPlayerWrapper trapDefRight2 = AnimPlayerWrapper.configure(trapDef3,100,1);
    /**
     * trapDefRight2 fills both the fourth and fifth slots.
     */
    SwitchType basicTrap = new SwitchType(trapSprite0, trapDefLeft, trapDefRight, trapDefRight2,trapDefRight2,"Basic");
    SwitchType switchTypes[] = {basicTrap};
}
