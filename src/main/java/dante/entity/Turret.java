package dante.entity;

import constants.Direction;
import constants.ProjectileState;
import constants.TurretState;

import dante.animation.AnimPlayerWrapper;
import dante.camera.Camera;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

import javax.microedition.lcdui.Graphics;

import tbs.scene.math.TMath;

/**
 * Fires from a ring of pooled projectiles. IDLE goes to ALERT when the player is in sight. ALERT
 * fires when its anim ends, then COOLING_DOWN waits the next delay and returns to IDLE.
 */
public class Turret implements TriggerListener
{
    // turret states
    private static final int STATE_IDLE = 0;
    private static final int STATE_ALERT = 1;
    private static final int STATE_COOLING_DOWN = 2;
    private static final int STATE_OFF = 3;

    // trigger actions
    private static final int TRIGGER_ACTION_ON = 0;
    private static final int TRIGGER_ACTION_OFF = 1;

    // x - location in level
    // y - location in level
    int x, y;

    // centerX - center of anim
    // centerY - center of anim
    int centerX, centerY;

    // shotOriginX - location of shot in level
    // shotOriginY - location of shot in level
    int shotOriginX, shotOriginY;

    // sequenceIndex - index of current sequence of shots
    // shotDelays - delays between shots
    // cooldown - time until turret can fire
    // projectileIndex - index of used projectilei in projectile list
    int sequenceIndex, cooldown, projectileIndex;
    int[] shotDelays;

    // state - state of turret
    int state;

    // projectiles - list of all projectiles
    // projectileType - type of projectile fired
    Projectile[] projectiles;
    ProjectileType projectileType;

    // currentAnim - animation currently displayed
    // anims displayed
    AnimPlayerWrapper idleAnim, alertAnim, shootAnim, currentAnim;

    // level - reference to level
    // player - reference to player
    Level level;
    Player player;

    // turretType - type of turret
    TurretType turretType;

    // sightRadiusSquared - sight radius of turret
    // range - range for projectile
    // stopsAtWalls - are bullets stopped by walls?
    private final int sightRadiusSquared;
    int range;
    boolean stopsAtWalls;

    // behavior
    boolean reactsToTriggers;
    int fireDelay;
    int zeroStateAction, oneStateAction;

    // constructor
    public Turret(final Level level, final Player player, final TurretType turretType, final ProjectileType projectileType,
            int x, int y, int[] shotDelays, int sightRadius, int range, int projectileSpeed, boolean stopsAtWalls, boolean passable, boolean reactsToTriggers, int fireDelay, int zeroStateAction, int oneStateAction) {

        // refs
        this.level = level;
        this.player = player;
        this.turretType = turretType;

        // set location in level
        this.x = x;
        this.y = y;

        // behavior
        this.reactsToTriggers = reactsToTriggers;
        this.fireDelay = fireDelay;
        this.zeroStateAction = zeroStateAction;
        this.oneStateAction = oneStateAction;

        // center and shot origin
        turretType.initializeCenterAndShotOriginOffset();
        centerX = turretType.centerX + x;
        centerY = turretType.centerY + y;
        shotOriginX = turretType.shotOriginX + x;
        shotOriginY = turretType.shotOriginY + y;

        // init projectile info for rendering
        this.projectileType = projectileType;

        // init sequence of shot delays
        this.shotDelays = shotDelays;

        // set sight radius
        this.sightRadiusSquared = sightRadius * sightRadius;
        this.range = range;
        this.stopsAtWalls = stopsAtWalls;

        // mark the turret's tile as blocking unless it is passable
        level.tileCollision[level.getAsTileX(centerX)][level.getAsTileY(centerY)] = !passable;

        // set up idle anim
        idleAnim = turretType.idleAnim.createAnim();
        idleAnim.load();
        currentAnim = idleAnim;

        // set up alert anims
        alertAnim = turretType.alertAnim.createAnim();
        alertAnim.load();

        // set up shooting anims
        shootAnim = turretType.shootAnim.createAnim();
        shootAnim.load();

        // set up projectile list
        final double realSpeed = level.computeRealSpeed(projectileSpeed);

        // maximum number of shots is the units of time the shortest shot delay can go into the animation time of all shots
        int shots = (int) ((double) ((projectileType.endAnim == null ? 0 : projectileType.endAnim.duration) + (int) (((double) range * 1000d / realSpeed))) / TMath.getMinFromArray(shotDelays));

        // one extra slot
        projectiles = new Projectile[shots + 1];

        // set up array of projectiles
        for (int i = 0, n = projectiles.length; i < n; i++) {
            projectiles[i] = new Projectile(level, player, projectileType, range, realSpeed, stopsAtWalls);
            // Every pooled projectile is registered with the level here, once.
            level.addProjectile(projectiles[i]);
        }
    }

    private boolean isPlayerWithinSight(final Player player) {
        // sight radius of zero or under indicates infinte sight
        return (sightRadiusSquared <= 0 || player.isWithinSquareRadius(centerX, centerY, sightRadiusSquared));
    }

    public void update(final int time) {

        // whether to advance the current anim
        boolean render = false;

        // state starts at 0 (IDLE) with the idle anim.
        switch (state) {
            case STATE_IDLE:
                if (isPlayerWithinSight(player)) {
                    setState(STATE_ALERT);
                } else {
                    render = true;
                }
                break;

            case STATE_ALERT:

                // default to alert anim, change if state has changed
                if (!isPlayerWithinSight(player)) {
                    setState(STATE_IDLE);
                } else if (currentAnim != null && currentAnim.getLoopsRemaining() == 0) {
                    shootProjectile();
                    setState(STATE_COOLING_DOWN);
                } else {
                    render = true;
                }

                break;

            case STATE_COOLING_DOWN:

                // render cooldown anim
                cooldown = Math.max(0, cooldown - time);
                if (cooldown <= 0) {
                    setState(STATE_IDLE);
                } else {
                    render = true;
                }
                break;

            case STATE_OFF:
                render = true;
                break;
        }

        if (render && currentAnim != null) {
            currentAnim.render(time);
        }
    }

    public void paint(Graphics g, int xo, int yo) {
        if (currentAnim != null && currentAnim.getAbsoluteFrame().isVisible(Camera.viewRect, x, y)) {
            currentAnim.draw(g, x - xo, y - yo);
        }
    }

    private void setState(int newState) {
        state = newState;
        switch (state) {
            case STATE_IDLE:
            case STATE_OFF:
                currentAnim = idleAnim;
                break;

            case STATE_ALERT:
                currentAnim = alertAnim;
                break;

            case STATE_COOLING_DOWN:
                currentAnim = shootAnim;
                // Uses the current delay, then advances with wraparound. Delays {500,1000} give
                // 500, 1000, 500 and so on.
                cooldown = shotDelays[sequenceIndex];

                // move to next sequence, go back to 0 when at end
                if (sequenceIndex >= shotDelays.length - 1) {
                    sequenceIndex = 0;
                } else {
                    ++sequenceIndex;
                }
                break;
        }
        if (currentAnim != null) {
            currentAnim.restart();
        }
    }

    private void shootProjectile() {
        // reset if active
        if (projectiles[projectileIndex].state != Projectile.STATE_INACTIVE) {
            projectiles[projectileIndex].setState(Projectile.STATE_INACTIVE);
        }

        // start projectile, direction 4 aims at the player
        projectiles[projectileIndex].startProjectile(shotOriginX

                , shotOriginY, turretType.direction == 4 ? getPlayerLocationInDegrees(player) : Direction.ROTATION_ANGLES[turretType.direction]);

        // update index
        if (projectileIndex >= projectiles.length - 1) {
            projectileIndex = 0;
        } else {
            ++projectileIndex;
        }
    }

    private float getPlayerLocationInDegrees(Player player) {
        return (float) TMath.computeAngle(shotOriginX, shotOriginY, player.mapX, player.mapY);
    }

    @Override
    public void triggerActivated(final Triggerable trigger) {
        if (reactsToTriggers) {
            // Trigger state 0 or 1 picks the configured action, and any other state maps to -1 and
            // is ignored. The trigger must be a TriggerEntity.
            final int state = ((TriggerEntity)trigger).state == 0 ? zeroStateAction
                    : ((TriggerEntity)trigger).state == 1 ? oneStateAction : -1;
            switch  (state) {
                case TRIGGER_ACTION_ON:
                {
                    // OFF never fires: update only animates it with the idle anim. Turning on
                    // resumes from IDLE.
                    if (this.state == STATE_OFF) {
                        setState(STATE_IDLE);
                    }

                    break;
                }

                case TRIGGER_ACTION_OFF:
                {
                    if (this.state != STATE_OFF) {
                        setState(STATE_OFF);
                    }

                    break;
                }
            }
        }
    }

    public static Turret loadEntity(final Level level, final Player player, final int x, final int y) {
        final int typeIndex = Level.currentLevel.readUInt(4);
        final int projectileTypeIndex = Level.currentLevel.readUInt(2);

        // load delays between shots
        final int[] shotDelays = new int[Level.currentLevel.readUInt(16)];
        for (int i = 0, n = shotDelays.length; i < n; i++) {
            shotDelays[i] = Level.currentLevel.readSInt(16);
        }

        final int sightRadius = Level.currentLevel.readSInt(16);
        // Range is converted to pixels here. Speed is converted in the constructor.
        final int range = (int) Level.computeRealPixels(Level.currentLevel.readUInt(16), level.tileWidth, 22);
        final int projectileSpeed = Level.currentLevel.readSInt(16);
        final boolean stopsAtWalls = Level.currentLevel.readBoolean();
        final boolean passable = Level.currentLevel.readBoolean();
        final boolean reactsToTriggers = Level.currentLevel.readBoolean();
        final int fireDelay = Level.currentLevel.readUInt(8);
        final int zeroStateAction = Level.currentLevel.readUInt(1);
        final int oneStateAction = Level.currentLevel.readUInt(1);
        return new Turret(level, player, TurretState.turretTypes[typeIndex], ProjectileState.projectileTypes[projectileTypeIndex], x, y, shotDelays, sightRadius, range, projectileSpeed, stopsAtWalls, passable, reactsToTriggers, fireDelay, zeroStateAction, oneStateAction);
    }
}
