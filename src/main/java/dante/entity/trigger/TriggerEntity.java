/*
 * Base for entities that act as triggers. Others register through setTriggerListener, and a
 * subclass calls notifyTriggerListener to call triggerActivated on each registered listener,
 * passing itself. It also implements TriggerListener, so one trigger can listen to another.
 */
package dante.entity.trigger;

import dante.entity.base.GameEntity;
import dante.level.Level;
import dante.player.Player;

import java.util.Vector;

public abstract class TriggerEntity extends GameEntity implements TriggerListener, Triggerable {
    private Vector listeners;
    public int state;

    public TriggerEntity(Level level, Player player, int x, int y, int[] collisionBox) {
        super(level, player, x, y, collisionBox);

        this.listeners = new Vector();
    }

    public void setTriggerListener(TriggerListener listener) {
        // A listener already registered is ignored, so each one is called once per notification.
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }

    protected void notifyTriggerListener() {
        // The count is read once, so a listener added during a notification is not called in that
        // pass.
        int numListeners = this.listeners.size();

        for (int i = 0; i < numListeners; i++)
            ((TriggerListener) this.listeners.elementAt(i)).triggerActivated(this);
    }
}
