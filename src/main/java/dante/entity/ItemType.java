package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.entity.base.CollisionType;

/**
 * Shared item description. Item.removalLogic branches on itemKind: 0 is a pickup, 1 to 3 are
 * power-ups and 4 to 8 each map to one achievement.
 */
public class ItemType extends CollisionType
{
    /**
     * The name of this entity.
     */
    String name;

    /**
     * Which item this type represents.
     */
    public int itemKind;

    /**
     * Animation to play while the item floats around.
     */
    AnimPlayerWrapper idleAnim;

    /**
     * Animation to play when the item is collected.
     */
    AnimPlayerWrapper collectAnim;

    /**
     * Constructor.
     */
    public ItemType(AnimationData img, AnimPlayerWrapper idle, AnimPlayerWrapper collect, int itemKind, String name)
    {
        super(img);
        this.name = name;
        this.itemKind = itemKind;
        this.idleAnim = idle;
        this.collectAnim = collect;
    }
}
