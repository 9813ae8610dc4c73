/*
 * A level switch that moves between off, on, turning-on and turning-off states, each shown with
 * its own animation. Each frame, render polls the player. When the switch is in STATE_ON and an
 * initialized switch finds the player at rest inside its box, it starts the turning-on animation
 * and clears active. Once that animation reports no loops remaining, the switch settles in
 * STATE_OFF. setState chooses and restarts the animation, plays a sound for transitions and
 * notifies the trigger listener only when a resting state is reached.
 */
package dante.entity;

import constants.SwitchState;

import dante.Audio;
import dante.animation.AnimPlayerWrapper;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

// level switches, can be activated/deactivated to control world
public class Switch extends TriggerEntity
{
    // switch states
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    private static final int STATE_TURNING_ON = 2;
    private static final int STATE_TURNING_OFF = 3;

    // id - switch identifier
    // initialState - activation state to reset to
    int id, initialState;

    // active - cleared once the player has pressed the switch
    boolean active;

    // offAnim - off switch state
    // onAnim - on switch state
    // toOn - turning on
    // toOff - turning off
    AnimPlayerWrapper offAnim, onAnim, toOnAnim, toOffAnim;

    // constructor
    public Switch(Level level, Player player, final SwitchType type, final int initialState, final int x, final int y, final int id) {
        super(level, player, x, y, type.getCollisionBox());

        offAnim = type.offAnim.createAnim();
        offAnim.load();
        onAnim = type.onAnim.createAnim();
        onAnim.load();
        toOnAnim = type.toOnAnim.createAnim();
        toOnAnim.load();
        toOffAnim = type.toOffAnim.createAnim();
        toOffAnim.load();

        // state starts at -1 so that setState's inequality check passes. This way even state 0
        // selects and restarts its animation and notifies the listener.
        this.state = -1;
        setState(initialState);

        this.id = id;
        this.initialState = initialState;
        this.active = true;
        level.setLevelCollisionMap(collisionBox, false);
        saveState();
    }

    @Override
    public void triggerActivated(Triggerable trigger) {

    }

    public void setState(int newState) {
        // Asking for the current state again does nothing: the animation is not restarted, and no
        // sound or notification is sent.
        if (state != newState) {

            switch (newState) {
                case STATE_OFF:
                case STATE_ON:
                    switch (newState) {
                        case STATE_OFF: animPlayer = offAnim; break;
                        case STATE_ON: animPlayer = onAnim; break;
                    }

                    break;

                case STATE_TURNING_ON: {
                    animPlayer = toOnAnim;
                    Audio.playFX(1052);
                    break;
                }

                case STATE_TURNING_OFF: {
                    animPlayer = toOffAnim;
                    Audio.playFX(1052);
                    break;
                }
            }

            // The chosen animation restarts from its first frame. render later relies on its
            // loops-remaining count reaching zero to end a transition.
            animPlayer.restart();
            state = newState;
            switch (state) {
                case STATE_OFF:
                case STATE_ON: {

                    // Only OFF and ON notify. A transition therefore notifies once, when it
                    // settles, and not when it begins.
                    notifyTriggerListener();
                    break;
                }
            }
        }
    }

    @Override
    public void render(int tick) {
        // behaves differently depending on state
        switch (state) {
            case STATE_ON: {
                // All three conditions must hold in the same frame. A player who is still moving
                // inside the box does not press it until they come to rest.
                if (initialized && player.atRest) {
                    if (player.intersectsCollisionBox(collisionBox, 0)) {
                        setState(STATE_TURNING_ON);

                        // ON->OFF
                        active = false;
                    }
                }

                break;
            }

            case STATE_TURNING_ON:
            {
                // The turning-on animation finishing moves the switch to STATE_OFF, which also
                // notifies the listener.
                if (animPlayer.getLoopsRemaining() == 0) {
                    setState(STATE_OFF);
                }
                break;
            }

            case STATE_TURNING_OFF:
            {
                if (animPlayer.getLoopsRemaining() == 0) {
                    setState(STATE_ON);
                }
                break;
            }
        }
    }

    public int getId() {
        return id;
    }

    public void saveState() {

    }

    public void loadState() {

    }

    public static Switch loadEntity(Level level, Player player, final int x, final int y) {
        final int typeIndex = Level.currentLevel.readUInt(0);
        // The stored flag is inverted: false loads the switch as STATE_ON (1), and true loads it
        // as STATE_OFF (0).
        final int state = (!Level.currentLevel.readBoolean()) ? STATE_ON : STATE_OFF;
        final int id = Level.currentLevel.readUInt(16);
        return new Switch(level, player, SwitchState.switchTypes[typeIndex], state, x, y, id);
    }
}
