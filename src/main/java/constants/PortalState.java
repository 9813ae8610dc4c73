/*
 * Builds the only portal type. Six frames with first value 1186 are each wrapped in an
 * AnimPlayerWrapper and configured with 540 and a sign. They then go, with the label Basic, to one
 * PortalType, which PORTAL_TYPES holds as its sole entry.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.entity.PortalType;


public interface PortalState {
    AnimationData basicSprite0 = new AnimationData(1186, 0);
    /**
     * The plain wrapper takes a null second argument and serves only as input to configure.
     * PortalType receives only the configured results.
     */
    AnimPlayerWrapper basicDef0 = new AnimPlayerWrapper(basicSprite0, null);
    /**
     * All six frames use 540. Frames 0 and 5 pass -1, and the rest pass 1.
     */
    AnimPlayerWrapper basicDefLeft0 = AnimPlayerWrapper.configure(basicDef0, 540, -1);
    AnimationData basicSprite1 = new AnimationData(1186, 1);
    AnimPlayerWrapper basicDef1 = new AnimPlayerWrapper(basicSprite1, null);
    AnimPlayerWrapper basicDefRight1 = AnimPlayerWrapper.configure(basicDef1, 540, 1);
    AnimationData basicSprite2 = new AnimationData(1186, 2);
    AnimPlayerWrapper basicDef2 = new AnimPlayerWrapper(basicSprite2, null);
    AnimPlayerWrapper basicDefRight2 = AnimPlayerWrapper.configure(basicDef2, 540, 1);
    AnimationData basicSprite3 = new AnimationData(1186, 3);
    AnimPlayerWrapper basicDef3 = new AnimPlayerWrapper(basicSprite3, null);
    AnimPlayerWrapper basicDefRight3 = AnimPlayerWrapper.configure(basicDef3, 540, 1);
    AnimationData basicSprite4 = new AnimationData(1186, 4);
    AnimPlayerWrapper basicDef4 = new AnimPlayerWrapper(basicSprite4, null);
    AnimPlayerWrapper basicDefRight4 = AnimPlayerWrapper.configure(basicDef4, 540, 1);
    AnimationData basicSprite5 = new AnimationData(1186, 5);
    AnimPlayerWrapper basicDef5 = new AnimPlayerWrapper(basicSprite5, null);
    AnimPlayerWrapper basicDefLeft5 = AnimPlayerWrapper.configure(basicDef5, 540, -1);
    /**
     * Arguments go in frame order 0, 3, 4, 1, 2, 5 rather than sprite order, so reordering changes
     * which frame fills each slot.
     */
    PortalType basicWeapon = new PortalType(basicDefLeft0, basicDefRight3, basicDefRight4, basicDefRight1,basicDefRight2,basicDefLeft5,"Basic");
    /**
     * With a single entry, index 0 is the only valid portal index, and basicWeapon is reachable
     * both by name and as PORTAL_TYPES[0].
     */
    PortalType PORTAL_TYPES[] = {basicWeapon};
}
