/*
 * Holds a portal kind's name and six animation templates, one per portal state, which each Portal
 * copies with createAnim and loads.
 */
package dante.entity;

import dante.animation.AnimPlayerWrapper;

/**
 * Unlike the other entity types it has no collision data; Portal builds its own single-tile
 * collision box instead.
 */
public class PortalType
{
    String name;

    AnimPlayerWrapper idleAnim;
    AnimPlayerWrapper warpAnim;
    AnimPlayerWrapper activatingAnim;
    AnimPlayerWrapper deactivatingAnim;
    AnimPlayerWrapper activeAnim;
    AnimPlayerWrapper inactiveAnim;

    public PortalType(AnimPlayerWrapper idle, AnimPlayerWrapper warp,
                      AnimPlayerWrapper activating, AnimPlayerWrapper deactivating,
                      AnimPlayerWrapper active, AnimPlayerWrapper inactive, String name)
    {

        this.name = name;
        this.idleAnim = idle;
        this.warpAnim = warp;
        this.activatingAnim = activating;
        this.deactivatingAnim = deactivating;
        this.activeAnim = active;
        this.inactiveAnim = inactive;
    }
}
