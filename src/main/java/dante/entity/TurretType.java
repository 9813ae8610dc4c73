package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;

import jg.io.ResourceCache;

/**
 * Shared by every turret of this kind. The centre and shot offsets come from the first collision
 * box of two frames, and they are loaded once.
 */
public class TurretType
{
    // shotOriginX - offset relative to 0,0 of shot origin
    // shotOriginY - offset relative to 0,0 of shot origin
    // centerX - offset relative to 0,0 of turret center
    // centerY - offset relative to 0,0 of turret center
    // direction - firing direction index
    // name - name of turret
    // shotOriginData - source of shot
    // centerData - center of turret
    // offsetsReady - if offsets are ready for render
    private final AnimationData shotOriginData, centerData;
    public String name;
    private boolean offsetsReady;
    int shotOriginX, shotOriginY, centerX, centerY, direction;

    // collisionBuffer - scratch buffer for reading a collision box
    static int[] collisionBuffer = new int[5];

    // idleAnim - turret in idle state
    // alertAnim - turret has acquired player
    // shootAnim - shoot animation
    AnimPlayerWrapper idleAnim, alertAnim, shootAnim;

    public TurretType(final AnimationData shotOriginData, final AnimationData centerData, AnimPlayerWrapper idleAnim, AnimPlayerWrapper alertAnim, AnimPlayerWrapper shootAnim, final int direction, final String name) {
        this.name = name;
        this.shotOriginData = shotOriginData;
        this.centerData = centerData;
        this.direction = direction;

        // load anims
        this.idleAnim = idleAnim;
        this.alertAnim = alertAnim;
        this.shootAnim = shootAnim;
    }

    public void initializeCenterAndShotOriginOffset() {
        if (!offsetsReady) {
            // Set first, so later turrets of this type reuse the offsets.
            offsetsReady = true;
            int previousLevel = ResourceCache.getCacheLevel();
            ResourceCache.setCacheLevel(10);
            // Reads one 5-int box, and only its first two values, centre x and y, are used as the
            // offset.
            ResourceCache.getGobAndAnimSet(shotOriginData.gobId).getAnimSet().getFrame(shotOriginData.frameIndex).getCollisionBoxes(0, collisionBuffer);
            shotOriginX = collisionBuffer[0];
            shotOriginY = collisionBuffer[1];

            ResourceCache.getGobAndAnimSet(centerData.gobId).getAnimSet().getFrame(centerData.frameIndex).getCollisionBoxes(0, collisionBuffer);
            centerX = collisionBuffer[0];
            centerY = collisionBuffer[1];

            // Restores the caller's cache level after the raised-level lookups.
            ResourceCache.setCacheLevel(previousLevel);
        }
    }
}
