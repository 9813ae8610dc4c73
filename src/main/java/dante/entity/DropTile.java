/*
 * Drives a collapsing platform through a state machine run from render. The tile stays idle until
 * the resting player stands on it, shakes for shakeDelay, falls for one pass of its fall
 * animation, waits broken for waitDelay, then recovers back to idle. setState swaps and restarts
 * the active animation player, toggles the tile's collision box in the level map, and ignores
 * changes while the spawn delay is counting down. reset and triggerActivated redirect the cycle,
 * and mid-animation requests are stored as returnState with returnPending and applied when the
 * fall or recover animation finishes. While falling, waiting or recovering, a resting player
 * touching the box takes type.hitDamage.
 */
package dante.entity;

import constants.DropTileState;

import dante.animation.AnimPlayerWrapper;
import dante.entity.base.BehaviorGameEntity;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

public class DropTile extends BehaviorGameEntity {

    public static final int STATE_IDLE  = 0;
    public static final int STATE_SHAKE = 1;
    public static final int STATE_FALL  = 2;
    public static final int STATE_WAIT  = 3;
    public static final int STATE_RECOVER  = 4;
    
    /**
     * State to enter after the current fall or recover animation ends; it is only read while
     * returnPending is true.
     */
    int returnState;
    boolean returnPending;
    int timer;
    int state;
    final int waitDelay;
    final int shakeDelay;
    /**
     * Read as 3 bits but used as a state number. It is the state entered when the spawn delay
     * ends, and reset reacts only to the values 0 (STATE_IDLE) and 3 (STATE_WAIT).
     */
    final int resetMode;
    DropTileType type;
    AnimPlayerWrapper idleAnim;
    AnimPlayerWrapper shakeAnim;
    AnimPlayerWrapper fallAnim;
    AnimPlayerWrapper recoverAnim;
    AnimPlayerWrapper waitAnim;
    int spawnDelay;

    public DropTile(Level level, Player player, DropTileType type, int xPos, int yPos, int waitDelay, int shakeDelay, int resetMode, int spawnDelay, boolean hasTrigger, int triggerId, int behaviorParamA, int behaviorParamB) {
        super(level, player, xPos, yPos, type.getCollisionBox(), hasTrigger, triggerId, behaviorParamA, behaviorParamB);
        
        // The wait delay comes first here. loadEntity swaps them, so the first 16-bit value read is
        // the shake delay.
        this.waitDelay = waitDelay;
        this.shakeDelay = shakeDelay;
        this.resetMode = resetMode;
        this.type = type;
        this.idleAnim = type.idleAnim.createAnim();
        this.idleAnim.load();
        this.shakeAnim = type.shakeAnim.createAnim();
        this.shakeAnim.load();
        this.fallAnim = type.fallAnim.createAnim();
        this.fallAnim.load();
        this.recoverAnim = type.recoverAnim.createAnim();
        this.recoverAnim.load();
        if (type.waitAnim != null) {
            this.waitAnim = type.waitAnim.createAnim();
            this.waitAnim.load();
        }
        this.spawnDelay = spawnDelay;
    }

    @Override
    public void init() {
        super.init();
        this.returnPending = false;
        // −1 matches no state, so the equality guard in setState cannot swallow the first
        // transition.
        this.state = -1;
        if (this.spawnDelay <= 0) {
            this.setState(this.resetMode);
        } else {
            // While spawnDelay is positive, setState returns at once, so this call leaves state at
            // −1. The tile stays inert until render counts the delay down and applies resetMode.
            this.setState(0);
        }
    }

    @Override
    public void render(int timeElapsed) {
        
        /* Mettre a jour le spawnDelay jusqu'a ce qu'il atteigne 0 */
        if (this.spawnDelay > 0) {
            // Once the delay reaches zero, setState's spawn guard lets resetMode through on the
            // same frame. For example, 100 with 40 per frame goes 60, 20, 0, and the state is
            // applied on the third frame.
            this.spawnDelay = Math.max(0, this.spawnDelay - timeElapsed);
            if (this.spawnDelay <= 0) {
                this.setState(this.resetMode);
            }
        }

        switch (this.state) {
            
            /* si le joueur est sur la plateforme on passe en mode shake */
            case STATE_IDLE:
                // Shaking starts only when the player is at rest and overlapping the box.
                if (this.player.atRest && this.player.intersectsCollisionBox(super.collisionBox, 0)) {
                    this.setState(STATE_SHAKE);
                }
                break;

            /* apres le shake on passe en mode fall */
            case STATE_SHAKE:
                // With shakeDelay 500 and 200 per frame, the timer goes 300, 100, −100, so the
                // fall starts on the third frame.
                this.timer -= timeElapsed;
                // With shakeDelay 0, shaking never ends on its own.
                if (this.shakeDelay > 0 && this.timer <= 0) {
                    this.setState(STATE_FALL);
                }
                break;

            /* à la fin de l'anim de chute on passe en mode wait */
            case STATE_FALL:
                // The fall lasts until the fall animation reports no loops remaining.
                if (this.animPlayer.getLoopsRemaining() == 0) {
                    // A queued reset or trigger takes effect here in place of the usual next
                    // state.
                    if (this.returnPending) {
                        this.setState(this.returnState);
                        this.returnPending = false;
                    } else {
                        this.setState(STATE_WAIT);
                    }
                }
                break;

            /* apres le wait on passe en mode recover (si un delai est defini) */
            case STATE_WAIT:
                this.timer -= timeElapsed;
                // With waitDelay 0, the tile stays broken until a reset or trigger.
                if (this.waitDelay > 0 && this.timer <= 0) {
                    this.setState(STATE_RECOVER);
                }
                break;

            /* apres le recover on revient en mode idle */
            case STATE_RECOVER:
                if (this.animPlayer.getLoopsRemaining() == 0) {
                    if (this.returnPending) {
                        this.setState(this.returnState);
                        this.returnPending = false;
                    } else {
                        this.setState(STATE_IDLE);
                    }
                }
                break;
        }

        /* la personne est touché si il y a intersection */
        switch (this.state) {
            case STATE_FALL:
            case STATE_WAIT:
            case STATE_RECOVER:
                // Damage applies on every frame the overlap holds in these three states; idle and
                // shake never hurt.
                if (this.player.atRest && player.intersectsCollisionBox(super.collisionBox, 0)) {
                    this.player.hitPlayer(true, this.type.hitDamage);
                }
        }
    }

    public void setState(int newState) {
        
        // Requests for the current state do nothing, so they never restart its animation.
        if (this.state == newState || this.spawnDelay > 0) {
            return;
        }
        
        switch (newState) {
            
            case STATE_IDLE:
                // Idle passes false and fall passes true for the same box, so the level map
                // switches back when the tile becomes idle again. Shake, wait and recover leave it
                // as it is.
                super.level.setLevelCollisionMap(this.collisionBox, false);
                this.animPlayer = this.idleAnim;
                break;

            /* Debut du shake, on applique le premier delai à timer */
            case STATE_SHAKE:
                this.animPlayer = this.shakeAnim;
                this.timer = this.shakeDelay;
                break;

            /* la plateforme commence à tomber */
            case STATE_FALL:
                this.animPlayer = this.fallAnim;
                super.level.setLevelCollisionMap(super.collisionBox, true);
                break;

            /* affichage de la plateforme abimée et demarage du decompte du timer */
            case STATE_WAIT:
                // waitAnim is optional, so animPlayer can become null here; the null check below
                // covers that case.
                this.animPlayer = this.waitAnim;
                this.timer = this.waitDelay;
                break;

            /* la plateforme se reconstitue */
            case STATE_RECOVER:
                this.animPlayer = this.recoverAnim;
                break;
        }
        
        if (this.animPlayer != null) {
            this.animPlayer.restart();
        }
        
        this.state = newState;
    }

    public static DropTile loadEntity(Level level, Player player, int xPos, int yPos) {
        
        // Read order must match level data: 3-bit type, two 16-bit delays, 3-bit reset mode,
        // 16-bit spawn delay, trigger flag, 8-bit trigger id and two 1-bit parameters.
        int typeIndex = Level.currentLevel.readUInt(3);
        int shakeDelay = Level.currentLevel.readUInt(16);
        int waitDelay = Level.currentLevel.readUInt(16);
        int resetMode = Level.currentLevel.readUInt(3);
        int spawnDelay = Level.currentLevel.readUInt(16);
        boolean hasTrigger = Level.currentLevel.readBoolean();
        int triggerId = Level.currentLevel.readUInt(8);
        int behaviorParamA = Level.currentLevel.readUInt(1);
        int behaviorParamB = Level.currentLevel.readUInt(1);

        // typeIndex comes from 3 bits, so it ranges from 0 to 7 and must index an existing entry
        // of DropTileState.types.
        return new DropTile(level, player, DropTileState.types[typeIndex], xPos, yPos, waitDelay, shakeDelay, resetMode, spawnDelay, hasTrigger, triggerId, behaviorParamA, behaviorParamB);
    }

    /**
     * Reset de la plateforme
     */
    public void reset() {
        // Only reset modes 0 and 3 react. Mode 0 restores: shaking stops at once, waiting goes to
        // recover, and a fall queues recover for when its animation ends. Mode 3 breaks: idle or
        // shaking tiles fall at once, and a recovering tile queues a fall.
        switch (this.resetMode) {
            case STATE_IDLE:
                switch (this.state) {
                    case STATE_SHAKE:
                        this.setState(STATE_IDLE);
                        break;

                    case STATE_FALL:
                        if (this.resetMode == 0) {
                            this.returnState = STATE_RECOVER;
                            this.returnPending = true;
                        }
                        break;

                    case STATE_WAIT:
                        this.setState(STATE_RECOVER);
                }
                break;

            case STATE_WAIT:
                switch (this.state) {
                    case STATE_IDLE:
                    case STATE_SHAKE:
                        this.setState(STATE_FALL);
                        break;

                    case STATE_RECOVER:
                        this.returnState = STATE_FALL;
                        this.returnPending = true;
                }
        }
    }

    @Override
    public void triggerActivated(Triggerable t) {
        
        if (!this.hasTrigger) {
            return;
        }

        TriggerEntity triggerEntity = (TriggerEntity) t;

        /* Definir l'etat */
        int entityState = -1;

        // Trigger state 0 selects behaviorParamA and 1 selects behaviorParamB, while any other
        // trigger state gives −1 and changes nothing. Each parameter is one bit, so it requests
        // either restore (0) or break (1).
        if (triggerEntity.state == 0) {
            entityState = this.behaviorParamA;
        } else if (triggerEntity.state == 1) {
            entityState = this.behaviorParamB;
        }

        switch (entityState) {
            case STATE_IDLE:
                if (this.state == STATE_WAIT && this.resetMode != STATE_WAIT) {
                    this.setState(STATE_RECOVER);
                } else if (this.state == STATE_FALL && this.resetMode == STATE_IDLE) {
                    this.returnState = STATE_RECOVER;
                    this.returnPending = true;
                } else if (this.state == STATE_SHAKE) {
                    this.setState(STATE_IDLE);
                }
                break;

            case STATE_SHAKE:
                // A break request leaves falling and waiting tiles alone and queues a fall on a
                // recovering tile. From idle or shake the tile falls at once.
                if (this.state == STATE_WAIT || this.state == STATE_FALL || this.state == STATE_RECOVER) {
                    if (this.state == STATE_RECOVER) {
                        this.returnState = STATE_FALL;
                        this.returnPending = true;
                    }
                } else {
                    this.setState(STATE_FALL);
                }
        }
    }
}
