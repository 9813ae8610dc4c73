package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.animation.effects.SprayEffect;

import jg.io.ResourceCache;

import tbs.graphics.Frame;

/**
 * Shared by every Projectile of this kind. Collision data is loaded once per type, not once per
 * projectile.
 */
public class ProjectileType
{
    // collisionBoxes - center and radius of each collision box
    // collisionBoxesReady - flag determining if the collisionBox has been initialized
    int[] collisionBoxes;
    private boolean collisionBoxesReady;

    // animData - data for animation
    // flyAnim - flying animation
    // endAnim - exiting animation
    final AnimationData animData;
    AnimPlayerWrapper flyAnim, endAnim;

    // name - name from Level Data
    // damage - damage projectile does
    // spray - particle spray
    // rotates - if projectile rotates when it fires
    public String name;
    int damage;
    public final SprayEffect spray;
    boolean rotates;

    // constructor
    public ProjectileType(AnimationData ad, AnimPlayerWrapper flyAnim, AnimPlayerWrapper endAnim, SprayEffect spray, int damage, boolean rotates, String name) {
        this.animData = ad;
        this.flyAnim = flyAnim;
        this.endAnim = endAnim;
        this.name = name;
        this.damage = damage;
        this.spray = spray;
        this.rotates = rotates;
    }

    // sets up collisionbox if not initialized
    public void initializeCollisionBox() {
        if (!collisionBoxesReady) {
            // The flag is set first, so later calls from other projectiles return at once.
            collisionBoxesReady = true;
            int previousLevel = ResourceCache.getCacheLevel();
            // The cache level is raised for the lookup and then restored, so the caller's setting
            // is unchanged.
            ResourceCache.setCacheLevel(10);
            Frame frame = ResourceCache.getGobAndAnimSet(animData.gobId).getAnimSet().getFrame(animData.frameIndex);
            int colNum = frame.getCollisionNumber();
            // The frame gives 5 ints per box, and only centre x, centre y and radius are kept. For
            // example, 2 boxes read 10 ints and keep 6.
            int[] storeCollisionBoxes = new int[5 * colNum];
            collisionBoxes = new int[3 * colNum];
            frame.getCollisionBoxes(0, storeCollisionBoxes);

            for (int i = 0; i < colNum; i++) {
                collisionBoxes[i * 3 + 0] = storeCollisionBoxes[i * 5 + 0]; // cx
                collisionBoxes[i * 3 + 1] = storeCollisionBoxes[i * 5 + 1]; // cy
                collisionBoxes[i * 3 + 2] = storeCollisionBoxes[i * 5 + 2]; // radius
            }

            ResourceCache.setCacheLevel(previousLevel);
        }
    }
}
