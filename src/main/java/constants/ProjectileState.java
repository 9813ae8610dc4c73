/*
 * Shared constants for three projectile kinds (arrow, ice ball and fireball), each assembled from
 * animation data, player wrappers and, for ice and fire, a spray effect, then gathered in
 * projectileTypes. Interface fields are implicitly public static final and are initialised in
 * declaration order, so each constant can only use the ones declared above it. The arrow takes a
 * configured copy of a second wrapper as its third ProjectileType argument, while the ice ball and
 * fireball pass null there and supply a SprayEffect in the fourth slot instead.
 */
package constants;

import dante.animation.AnimationData;
import dante.animation.AnimPlayerWrapper;
import dante.animation.effects.SprayEffect;
import dante.entity.ProjectileType;


public interface ProjectileState {
    AnimationData arrowSprite = new AnimationData(1194, 0);
    /**
     * Built from a new AnimationData with the same arguments as arrowSprite, rather than from
     * arrowSprite itself.
     */
    AnimPlayerWrapper arrowDef = new AnimPlayerWrapper(new AnimationData(1194, 0),null);
    AnimationData arrowSprite2 =  new AnimationData(1194, 1);
    AnimPlayerWrapper arrowDef2 = new AnimPlayerWrapper(arrowSprite2,null);
    /**
     * Derived by AnimPlayerWrapper.configure from arrowDef2, which was built from arrowSprite2
     * rather than arrowSprite; only arrowProjectile uses it.
     */
    AnimPlayerWrapper arrowDefSpeed = AnimPlayerWrapper.configure(arrowDef2,1,0);
    ProjectileType arrowProjectile = new ProjectileType(arrowSprite,arrowDef,arrowDefSpeed, null, 1, true,"Arrow");
    AnimationData iceSprite = new AnimationData(1146, 71);
    /**
     * iceFrames and iceSizes both have eight entries.
     */
    int[] iceFrames = {11,12,13,14,15,16,17,18};
    int[] iceSizes = {450,560,480,400,510,540,640,640};
    SprayEffect iceSpec = new SprayEffect(1146,iceFrames,iceSizes,4,7,false);
    /**
     * Unlike arrowDef and fireDef, this wrapper is built from plain numbers instead of from an
     * AnimationData.
     */
    AnimPlayerWrapper iceDef = new AnimPlayerWrapper(1146, 22,1800,-1);
    ProjectileType iceBall = new ProjectileType(iceSprite,iceDef,null,iceSpec, 4,false,"Ice Ball");
    AnimationData fireSprite = new AnimationData(1146, 101);
    AnimPlayerWrapper fireDef = new AnimPlayerWrapper(new AnimationData(1146, 0),null);
    int[] fireFrames = {3,4,5,6,7,8,9,10};
    /**
     * Holds the same values as iceSizes but is a separate array, so changing one leaves the other
     * as it is.
     */
    int[] fireSizes = {450,560,480,400,510,540,640,640};
    SprayEffect fireSpec = new SprayEffect(1146,fireFrames,fireSizes,3,8,false);
    /**
     * The fireball uses this configured wrapper as its second argument, not fireDef itself.
     */
    AnimPlayerWrapper fireDefSpeed = AnimPlayerWrapper.configure(fireDef,0,0);
    ProjectileType fireball = new ProjectileType(fireSprite,fireDefSpeed,null,fireSpec, 0,false,"Fireball");
    /**
     * Array order fixes the index of each type: 0 is the arrow, 1 the ice ball and 2 the fireball.
     */
    ProjectileType projectileTypes[] = {arrowProjectile,iceBall,fireball};
}
