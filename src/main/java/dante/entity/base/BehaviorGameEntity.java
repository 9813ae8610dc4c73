/*
 * Base for entities that react to a trigger. The constructor stores two behavior parameters, a
 * trigger id and whether a trigger is used. init looks the trigger up by id on the level and
 * registers this entity as its listener.
 */
package dante.entity.base;

import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.TriggerListener;
import dante.level.Level;
import dante.player.Player;

public abstract class BehaviorGameEntity extends GameEntity implements TriggerListener {
    protected int behaviorParamA;
    protected int behaviorParamB;
    protected int triggerId;
    protected boolean hasTrigger;

    public BehaviorGameEntity(Level level, Player player, int x, int y, int[] collisionBox, boolean hasTrigger, int triggerId, int behaviorParamA, int behaviorParamB) {
        super(level, player, x, y, collisionBox);
        this.behaviorParamA = behaviorParamA;
        this.behaviorParamB = behaviorParamB;
        this.triggerId = triggerId;
        this.hasTrigger = hasTrigger;
    }

    public void init() {
        if (this.hasTrigger) {
            TriggerEntity trigger = this.level.getTriggerEntityById(this.triggerId);

            // An id with no matching trigger is skipped without error, leaving the entity
            // unregistered.
            if (trigger != null) trigger.setTriggerListener(this);
        }
    }
}
