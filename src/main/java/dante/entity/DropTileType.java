package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.entity.base.CollisionType;

/**
 *
 * Type de plateforme qui tombe
 */
public class DropTileType extends CollisionType {

    String name;
    int hitDamage; /* degats infliges au joueur touche par la plateforme */
    AnimPlayerWrapper idleAnim; /* anim par defaut 0*/
    AnimPlayerWrapper shakeAnim; /* anim de shake 1 */
    AnimPlayerWrapper fallAnim; /* anim de tombe 2 */
    AnimPlayerWrapper recoverAnim; /* anim de recovery 4 */
    AnimPlayerWrapper waitAnim; /* anim d'attente 3, c'est la plateforme cassee (optionnelle) */
    
    /**
     * The numbers in the field comments match the DropTile state constants. waitAnim may be null,
     * and then the tile shows no animation while waiting.
     */
    public DropTileType(AnimationData animData, AnimPlayerWrapper idleAnim, AnimPlayerWrapper shakeAnim, AnimPlayerWrapper fallAnim, AnimPlayerWrapper recoverAnim, AnimPlayerWrapper waitAnim, int hitDamage, String name) {
        super(animData);
        this.name = name;
        this.hitDamage = hitDamage;
        this.idleAnim = idleAnim;
        this.shakeAnim = shakeAnim;
        this.fallAnim = fallAnim;
        this.recoverAnim = recoverAnim;
        this.waitAnim = waitAnim;
    }
}
