package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.effects.SprayEffect;
import dante.camera.Camera;
import dante.level.Level;
import dante.player.Player;

import javax.microedition.lcdui.Graphics;

import tbs.scene.math.FastMath;
import tbs.scene.math.TMath;

/**
 * One pooled shot. It cycles INACTIVE, then ON, then EXITING, then INACTIVE. While ON, its
 * position is recomputed from the start point and elapsed time, not added up frame by frame.
 */
public class Projectile
{
    // state - state of projectile
    static final int STATE_INACTIVE = 0;
    static final int STATE_ON = 1;
    static final int STATE_EXITING = 2;

    private boolean visible;

    // posX - current x position in level
    // posY - current y position in level
    // elapsed - time projectile has been alive
    // cosDir - cosine component of movement vector
    // sinDir - sine component of movement vector
    // justStarted - value used during update(int) if projectile just started
    // startX - starting x position in level
    // startY - starting y position in level
    // launchAngleDegrees - angle in degrees projectile is moving
    // launchAngleRadians - angle in radians projectile is moving
    // level - reference to level
    // player - reference to player
    // maxTicks - maximum time projectile is alive
    // range - range of projectile
    // stopsAtWalls - if the projectile stops when it hits a wall
    // type - type of projectile
    // timeScale - distance moved per unit of time
    // state - state of projectile
    int posX, posY;
    int elapsed;
    float cosDir, sinDir;
    boolean justStarted = false;
    int startX, startY;
    double launchAngleDegrees;
    float launchAngleRadians;
    Level level;
    Player player;
    int maxTicks;
    int range;
    boolean stopsAtWalls;
    ProjectileType type;
    double timeScale;
    int state;

    // flyAnim - animation for flying
    // endAnim - animation for exiting
    // currentAnim - display animation
    AnimPlayerWrapper flyAnim, endAnim, currentAnim;

    // spray - particle effect
    SprayEffect spray;

    // constructor
    public Projectile(Level level, Player player, ProjectileType type, int range, double speed, boolean stopsAtWalls) {
        // set references
        this.level = level;
        this.player = player;

        // get estimate for shortest time to move specified range
        this.maxTicks = (int) ((double) range * 1000d / speed);
        this.range = range;
        this.stopsAtWalls = stopsAtWalls;
        // Must run before containsPlayer reads collisionBoxes. It does work only once per type.
        type.initializeCollisionBox();
        this.type = type;

        // anims
        this.timeScale = speed / 1000d;
        this.state = STATE_INACTIVE;
        flyAnim = type.flyAnim.createAnim();
        flyAnim.load();
        flyAnim.setRotationEnabled(type.rotates);

        if (type.endAnim != null) {
            endAnim = type.endAnim.createAnim();
            endAnim.load();
            endAnim.setRotationEnabled(type.rotates);
        }
        currentAnim = flyAnim;

        // prime spray
        if (type.spray != null) {
            spray = type.spray.createCopy();
            spray.load();
        }
    }

    /**
     * Relaunches this instance. justStarted makes the next update use zero time, so the shot shows
     * at its origin before it moves.
     */
    public void startProjectile(final int startX, final int startY, final float angleDeg) {
        setState(STATE_ON);

        // set x/y, direction, and angle
        justStarted = true;
        this.startX = startX;
        this.startY = startY;
        posX = startX;
        posY = startY;
        launchAngleDegrees = angleDeg;
        launchAngleRadians = TMath.degreesToRadians(angleDeg);
        cosDir = FastMath.cos(launchAngleRadians);
        sinDir = FastMath.sin(launchAngleRadians);

        // update anim if rotation is enabled
        if (type.rotates) {
            flyAnim.setRotationAngle(angleDeg);
            if (endAnim != null) {
                endAnim.setRotationAngle(angleDeg);
            }
        }

        // prime particle effect
        if (spray != null) {
            spray.restart();
            spray.setLocation(posX, posY);
        }
    }

    /**
     * STATE_INACTIVE has no case and only records the state. EXITING without an end anim goes
     * straight on to INACTIVE through the nested call.
     */
    public void setState(final int newState) {
        state = newState;

        switch (state) {
            case STATE_ON: {
                currentAnim = flyAnim;
                currentAnim.restart();
                this.elapsed = 0;

                // activate spray
                if (spray != null) {
                    spray.setSprayEnabled(true);
                }
                break;
            }

            case STATE_EXITING:
                if (endAnim != null) {
                    currentAnim = endAnim;
                    currentAnim.restart();
                } else {
                    setState(STATE_INACTIVE);
                }

                if (spray != null) {
                    spray.setSprayEnabled(false);
                    spray.restart();
                }

                break;
        }
    }

    public void update(int time) {
        if (justStarted) {
            justStarted = false;
            // The first frame after launch moves nothing, and elapsed stays 0.
            time = 0;
        }

        switch (state) {
            case STATE_ON: {

                // update visibility, and prep the anim
                visible = Camera.isVisible(currentAnim, posX, posY);

                if (elapsed < maxTicks) {

                    // move projectile, check for hits
                    move(time);
                    if (visible) {
                        if (containsPlayer(player)) {
                            player.hitPlayer(false, type.damage);
                        }

                        currentAnim.render(time);
                    }

                    // update particle effect
                    if (spray != null) {
                        spray.render(time, visible);
                        if (visible) {
                            spray.setLocation(posX, posY);
                        }
                    }

                } else {
                    // time is up: play the exit anim only if visible
                    if (visible) {
                        setState(STATE_EXITING);
                    } else {
                        setState(STATE_INACTIVE);
                    }
                }

                break;
            }

            case STATE_EXITING: {

                visible = Camera.isVisible(currentAnim, posX, posY);
                // No loops remaining means the end anim has finished. An exit that is off screen
                // ends at once.
                if (visible && currentAnim.getLoopsRemaining() != 0) {
                    currentAnim.render(time);
                }
                else {
                    setState(STATE_INACTIVE);
                }
                break;
            }
        }
    }

    // layer 0 draws the spray, layer 1 draws the projectile
    public void paint(Graphics g, int xo, int yo, int layer) {

        if (state == STATE_ON || state == STATE_EXITING) {

            // Screen position for the anim. The spray gets the raw offsets and works out its own
            // position.
            int x = posX - xo;
            int y = posY - yo;

            switch (layer) {
                case 0:
                    if (spray != null) {
                        spray.draw(g, xo, yo);
                    }
                    break;
                case 1:
                    if (visible) {
                        currentAnim.draw(g, x, y);
                    }
                    break;
            }
        }
    }

    private void move(int time) {
        // Clamped so the shot never passes range. Each position comes from start plus elapsed, so
        // rounding never builds up.
        elapsed = Math.min(maxTicks, elapsed + time);

        // get new x/y position
        posX = TMath.roundToNearestInt(startX + timeScale * elapsed * cosDir);
        posY = TMath.roundToNearestInt(startY + timeScale * elapsed * sinDir);

        // check for level collision, if enabled
        int tileX = level.getAsTileX(posX);
        int tileY = level.getAsTileY(posY);
        // Reaching maxTicks also ends the flight, even when stopsAtWalls is false.
        if ((stopsAtWalls && level.tileCollision[tileX][tileY]) || elapsed >= maxTicks) {
            setState(STATE_EXITING);
        }
    }

    public boolean containsPlayer(final Player player) {
        // Uses only the first box's radius (index 2), centred on the projectile position. The
        // box's own centre offset is not used.
        return player.isWithinRadius(posX, posY, type.collisionBoxes[2]);
    }
}
