/*
 * Moves a tile-based player character across a level map, turning key and touch input into
 * buffered state changes that drive walking, running, targeted moves, knock-back, death and warp
 * sequences, and draws the matching animations. update is the per-frame entry point. It ages the
 * timers, samples the move keys into per-key hold times, drains the StateBuffer through setState,
 * and then advances the movement or animation of the current state. The field state is assigned
 * only inside setState, which may refuse a request or turn it into a move toward a set target.
 * loadResources must run before spawnPlayerAtCoordinates, paint or update, and init must run
 * before update, because those methods use the animation players, the buffer and the level that
 * these two calls set.
 */
package dante.player;

import constants.Direction;
import constants.Keys;
import constants.PlayerState;

import dante.Audio;
import dante.DanteCanvas;
import tbs.input.touch.TouchManager;
import dante.animation.AnimPlayerWrapper;
import dante.entity.MovingPlatform;
import dante.entity.Portal;
import dante.entity.SafeZone;
import dante.entity.base.GameEntity;
import dante.hud.Hud;
import tbs.input.KeyInputHandler;
import dante.level.Level;
import dante.save.InfernoPersistence;
import dante.scenes.GameScene;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.AnimPlayer;
import tbs.graphics.AnimSet;

public class Player {

    /**
     * Height of the collision box in frame 0 of the player animation set, read in loadResources.
     */
    public int height;
    /**
     * Chooses the death animation and sound in setState(3), and how update and paint run them: 0
     * plays two phases in turn, while 1 to 4 each play one rotated animation.
     */
    private int deathType;
    Level level;
    /**
     * Horizontal map coordinate of the player's centre; the box tests treat the player as spanning
     * mapX minus halfWidth to mapX plus halfWidth.
     */
    public int mapX;
    public int mapY;
    /**
     * Numeric state: 0 at rest, 1 walk step, 2 run step, 3 dying, 4 move to a set target, 5
     * warping out, 6 warping in, 7 knock-back move, and 8 after a warp-out with no pending
     * destination.
     */
    public int state;
    public double fractionX;
    public int direction;
    /**
     * Cleared at the start of each update and set again when the player is idle, dying or warping,
     * or when a step completes.
     */
    public boolean atRest;
    public boolean inSafeZone;
    /**
     * Set on spawn; hitPlayer ignores every hit while it is true, and it is cleared as soon as a
     * move state is entered.
     */
    public boolean spawnProtected;
    public AnimPlayer animPlayer;
    /**
     * Both this and shieldAnimSet get the same AnimSet in loadResources, so equipping the shield
     * changes only the index tables that are used.
     */
    public AnimSet normalAnimSet;
    public AnimSet shieldAnimSet;
    public AnimPlayer goldExplosion;
    public boolean goldExplosionActive;
    /**
     * Index tables for the animations: idleAnims holds one entry per direction, while walkAnims
     * and runAnims hold two, picked by direction * 2 + stepFoot.
     */
    public int[] idleAnims;
    public int[] walkAnims;
    public int[] runAnims;
    /**
     * When false, paint skips the player sprite but still draws the warp and death animations.
     */
    boolean visible;
    /**
     * Milliseconds counted once the warp-out animation has ended; the teleport happens while it is
     * 0, and the warp-in starts once it reaches 600.
     */
    int warpTimer;
    int warpTargetX;
    int warpTargetY;
    int warpTargetDirection;
    int warpPortalId;
    /**
     * Set by warpPlayer; when it is false, a finished warp-out leads to state 8 instead of a
     * teleport.
     */
    boolean warpPending;
    public AnimPlayerWrapper warpInAnim;
    public AnimPlayerWrapper warpOutAnim;
    /**
     * Body warp animation in use: warpOutAnim in state 5 and warpInAnim in state 6.
     */
    public AnimPlayerWrapper warpAnim;
    public AnimPlayerWrapper warpEffectStartAnim;
    public AnimPlayerWrapper warpEffectEndAnim;
    /**
     * Starts as warpEffectStartAnim and moves to warpEffectEndAnim once the start effect has
     * finished its loops.
     */
    public AnimPlayerWrapper warpEffectAnim;
    /**
     * When set, update halves deltaTime before the cooldown, key-hold, movement and animation
     * steps, so all of them run at half speed.
     */
    public boolean slowMotion;
    public double fractionY;
    public int halfWidth;
    public int halfHeight;
    /**
     * Milliseconds during which hits that are not immediate are ignored; breakShieldOfFaith sets
     * it to 1500 and equipShieldOfFaith resets it to 0.
     */
    int hitCooldown;
    public boolean shieldEquipped;
    /**
     * Remaining wing time in milliseconds, counted in slow-motion-adjusted time; while it is
     * positive, movement runs at 1.5 times speed.
     */
    int icarusWingsTimer;
    public boolean icarusWingsEquipped;
    /**
     * Remaining slow-warp time in milliseconds, counted with the frame delta before any
     * slow-motion halving.
     */
    int slowWarpTimer;
    public boolean slowWarpActive;
    /**
     * Pixels covered by one walk or run step on either axis; init sets it to the tile width.
     */
    public int stepDistance;
    /**
     * Map position where the current step or targeted move started; the straight steps and the
     * targeted moves both offset from it.
     */
    public int moveStartX;
    public int moveStartY;
    /**
     * Milliseconds elapsed in the current step, clamped to the step's duration so that moveLogic
     * can detect the end by equality.
     */
    public int moveTime;
    /**
     * Alternates between 0 and 1 on each step and picks which of the two animations for a
     * direction plays.
     */
    public int stepFoot;
    public int moveTargetX;
    public int moveTargetY;
    /**
     * Offset from the start to the target, stored as a double so that moveToTargetLogic can scale
     * it by the elapsed fraction.
     */
    public double moveDeltaX;
    public double moveDeltaY;
    public int moveDuration;
    /**
     * Direction of a move key held while running this frame, or -1 when none is held; it is reset
     * at the start of every update.
     */
    int pressedDirection;
    /**
     * Facing direction captured when setState was last called while running, or -1 otherwise;
     * moveStraightLogic uses it to spot a reversal early in a run step.
     */
    int previousRunDirection;
    /**
     * Platform the player stands on; while the player is idle or being knocked back on it, the
     * player is shifted by the platform's per-frame delta.
     */
    private MovingPlatform currentPlatform;
    /**
     * Platform that the move in progress lands on; moveLogic turns it into currentPlatform when
     * the move completes.
     */
    private MovingPlatform targetPlatform;
    /**
     * Queue of pending state and direction requests, which are applied in order through setState.
     */
    private StateBuffer stateBuffer;
    private AnimPlayerWrapper deathStartAnim;
    private AnimPlayerWrapper deathEndAnim;
    /**
     * Phase of death type 0 in progress: deathStartAnim first, then deathEndAnim.
     */
    private AnimPlayerWrapper defaultDeathPhase;
    private AnimPlayerWrapper externalDeathAnim;
    private AnimPlayerWrapper deathAnim21;
    private AnimPlayerWrapper deathAnim22;
    private AnimPlayerWrapper deathAnim20;
    /**
     * Rotated animation chosen in setState(3) for death types 1 to 4.
     */
    private AnimPlayerWrapper directionalDeathAnim;
    public boolean deathAnimFinished;
    public int deathCount;
    /**
     * Counts each killPlayer call.
     */
    public int levelDeathCount;
    public int pickupTotal;
    public int width;
    /**
     * Milliseconds each move key has been held, capped at 250; any key at exactly 250 makes
     * isRunning return true.
     */
    private int[] keyHoldTime = new int[Keys.MOVE_KEYS.length];
    private int[] keyReleaseTime = new int[Keys.MOVE_KEYS.length];
    KeyInputHandler keyInputHandler;

    public Player(KeyInputHandler keyInputHandler) {
        this.keyInputHandler = keyInputHandler;
    }

    /**
     * Loads the player, warp, death and explosion animations and derives the player's size from
     * the first frame of the player set.
     */
    public void loadResources() {
        // Raises the cache level to 10 only for this one load, then restores the caller's level.
        int cacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(10);
        AnimSet animSet = ResourceCache.getGobAndAnimSet(1136).getAnimSet();
        ResourceCache.setCacheLevel(cacheLevel);
        normalAnimSet = animSet;
        shieldAnimSet = animSet;
        // Created before initPlayerAnimation, because that method calls setAnimSet on it.
        animPlayer = new AnimPlayer(animSet);
        initPlayerAnimation(false);
        // Collision boxes are groups of five ints; intersectsCollisionBox reads them as x, y,
        // width, height and an id.
        int[] collisionBox = new int[5];
        animSet.getFrame(0).getCollisionBoxes(0, collisionBox);
        width = collisionBox[2];
        height = collisionBox[3];
        // Shifting right by one halves the value and drops any remainder, so a width of 17 gives a
        // halfWidth of 8.
        halfWidth = width >> 1;
        halfHeight = height >> 1;
        stateBuffer = new StateBuffer(animPlayer, 1);
        warpInAnim = new AnimPlayerWrapper(1147, 2, 881, 1);
        warpInAnim.load();
        warpOutAnim = new AnimPlayerWrapper(1147, 1, 881, 1);
        warpOutAnim.load();
        warpEffectStartAnim = new AnimPlayerWrapper(1147, 3, 600, 1);
        warpEffectStartAnim.load();
        warpEffectEndAnim = new AnimPlayerWrapper(1147, 4, 151, 1);
        warpEffectEndAnim.load();
        deathStartAnim = new AnimPlayerWrapper(1137, 0, 425, 1);
        deathStartAnim.load();
        deathEndAnim = new AnimPlayerWrapper(1137, 1, 425, 1);
        deathEndAnim.load();
        externalDeathAnim = new AnimPlayerWrapper(1138, 0, 520, 1);
        externalDeathAnim.setRotationEnabled(true);
        externalDeathAnim.load();
        // These three death animations come from the player's own animation set and can be rotated
        // to the facing direction in setState.
        deathAnim21 = new AnimPlayerWrapper(animSet, 21);
        deathAnim21.setRotationEnabled(true);
        deathAnim22 = new AnimPlayerWrapper(animSet, 22);
        deathAnim22.setRotationEnabled(true);
        deathAnim20 = new AnimPlayerWrapper(animSet, 20);
        deathAnim20.setRotationEnabled(true);
        AnimSet explosionAnimSet = ResourceCache.getGobAndAnimSet(1145).getAnimSet();
        goldExplosion = new AnimPlayer();
        goldExplosion.setAnimSet(explosionAnimSet);
        goldExplosion.setAnimIndex(0);
    }

    /**
     * Must be called before update, which reads level and its scene's hud on every frame.
     */
    public void init(Level level) {
        stepDistance = level.tileWidth;
        this.level = level;
        visible = true;
    }

    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3, and the stored
     * fraction is cleared.
     */
    public void setMapCoordX(double d) {
        mapX = (int) d;
        fractionX = 0.0d;
    }

    public void setMapCoordY(double d) {
        mapY = (int) d;
        fractionY = 0.0d;
    }

    /**
     * Records the start and the offset of a straight-line move, but leaves moveTime alone;
     * setState for states 4 and 7 resets it, so this call must come before that state change.
     */
    public void setMoveTarget(int targetX, int targetY, int duration) {
        moveDuration = duration;
        moveStartX = mapX;
        moveStartY = mapY;
        moveTargetX = targetX;
        moveTargetY = targetY;
        fractionX = 0.0d;
        fractionY = 0.0d;
        // For example, a move from (100, 50) to (132, 50) gives moveDeltaX = 32 and moveDeltaY =
        // 0.
        moveDeltaX = moveTargetX - moveStartX;
        moveDeltaY = moveTargetY - moveStartY;
    }

    /**
     * Interpolates linearly from the start toward the target by the fraction of moveDuration
     * elapsed, truncating each offset to whole pixels.
     */
    private void moveToTargetLogic(int deltaTime) {
        // Shortens the last slice so that moveTime lands exactly on moveDuration; with a duration
        // of 0, the move snaps straight to the target.
        if (moveTime + deltaTime >= moveDuration) {
            deltaTime = moveDuration - moveTime;
        }
        moveTime += deltaTime;
        double d = (double) moveTime / moveDuration;
        // With a duration of 130, moveTime 65 and moveDeltaX 32, the fraction is 0.5 and the
        // offset is 16.
        int offsetX = (int) (moveDeltaX * d);
        int offsetY = (int) (d * moveDeltaY);
        // On completion the position is set to the target itself, so any truncation error in the
        // interpolation is dropped.
        if (moveTime >= moveDuration) {
            mapX = moveTargetX;
            mapY = moveTargetY;
            return;
        }
        mapX = moveStartX + offsetX;
        mapY = offsetY + moveStartY;
    }

    /**
     * Runs one frame. It updates the timed effects, reads input into buffered state requests,
     * drains the buffer, and then advances the current state's motion or animation.
     */
    public void update(int deltaTime) {
        // The explosion keeps updating until it has no loops left, and then it stops being drawn.
        if (goldExplosionActive) {
            if (goldExplosion.getLoopsRemaining() == 0) {
                goldExplosionActive = false;
            } else {
                goldExplosion.update(deltaTime);
            }
        }
        // Each branch below that ends at rest sets this again before update returns.
        atRest = false;
        // The slow-warp effect expires on the first frame after its timer reaches 0 or below.
        if (slowWarpActive) {
            if (slowWarpTimer <= 0) {
                activateSlowWarp(false);
            } else {
                slowWarpTimer -= deltaTime;
            }
        }
        if (slowMotion) {
            // For example, a delta of 33 ms becomes 16 ms.
            deltaTime >>= 1;
        }
        if (hitCooldown > 0) {
            hitCooldown -= deltaTime;
        }
        // The on-screen direction pad counts as input only in control modes 0 and 2.
        int controlMode = level.scene.hud.controlMode;
        int length = Keys.MOVE_KEYS.length;
        PointerKeyRegion pointerKeyRegion = Hud.directionPad;
        pressedDirection = -1;
        for (int keyIndex = 0; keyIndex < length; keyIndex++) {
            boolean keyIsPressed = keyInputHandler.keyIsPressed(Keys.MOVE_KEYS[keyIndex]);
            TouchManager touchManager = DanteCanvas.input.touchManager;
            // a key counts as pressed either directly or through the on-screen direction pad
            if (keyIsPressed || ((controlMode == 0 || controlMode == 2) && keyInputHandler.keyIsPressed(pointerKeyRegion.keyCode) && Hud.get4WayKeyPressDirection(pointerKeyRegion, touchManager.getEventX(), touchManager.getEventY()) == Direction.TOUCH_DIRECTIONS[keyIndex])) {
                keyReleaseTime[keyIndex] = 0;
                // While already running, every pressed key is set to the full 250, so turning to
                // another direction keeps the run going; otherwise the hold time grows, so 16 ms
                // frames reach the cap after 16 frames.
                if (isRunning()) {
                    keyHoldTime[keyIndex] = 250;
                } else {
                    keyHoldTime[keyIndex] = Math.min(250, keyHoldTime[keyIndex] + deltaTime);
                }
                switch (state) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                        // In states 0, 1, 2 and 4, a held key asks for a run in its direction
                        // while running; otherwise only a fresh key press asks for a walk, so a
                        // key held below the cap does not restart the walk on every frame.
                        if (isRunning()) {
                            pressedDirection = Direction.KEY_DIRECTIONS[keyIndex];
                            bufferStateChange(2, pressedDirection);
                            break;
                        } else if (keyInputHandler.keyIsTyped(Keys.MOVE_KEYS[keyIndex]) || ((controlMode == 0 || controlMode == 2) && keyInputHandler.keyIsTyped(pointerKeyRegion.keyCode))) {
                            bufferStateChange(1, Direction.KEY_DIRECTIONS[keyIndex]);
                            break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // keyReleaseTime never rises above 0 here, so the test below holds and a released
                // key's hold time returns to 0.
                keyReleaseTime[keyIndex] = Math.min(0, keyReleaseTime[keyIndex] + deltaTime);
                if (keyHoldTime[keyIndex] < 250 || keyReleaseTime[keyIndex] == 0) {
                    keyHoldTime[keyIndex] = 0;
                }
            }
        }
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 4:
                // Wings stretch the frame delta by half again, so 16 ms becomes 24 ms for the
                // buffered moves and animation below.
                if (icarusWingsEquipped) {
                    if (icarusWingsTimer <= 0) {
                        equipIcarusWings(false);
                    } else {
                        icarusWingsTimer -= deltaTime;
                        deltaTime = (deltaTime * 3) >> 1;
                    }
                }
                // Applies every queued request in order before this frame's movement, so a step
                // can start on the same frame that it was asked for.
                while (stateBuffer.checkForNewEvent()) {
                    setState(stateBuffer.getStateEvent(), stateBuffer.getDirectionOfStateEvent());
                }
                break;
            default:
                break;
        }
        animPlayer.update(deltaTime);
        switch (state) {
            case 0:
                // Standing still on a moving platform carries the player along with it.
                if (currentPlatform != null) {
                    moveOnPlatformLogic();
                }
                atRest = true;
                return;
            case 1:
                // Steps take 90 ms in state 1, 130 ms in state 2, the move's own duration in state
                // 4, and 110 ms in state 7.
                moveLogic(deltaTime, 90);
                return;
            case 2:
                moveLogic(deltaTime, 130);
                return;
            case 4:
                moveLogic(deltaTime, moveDuration);
                return;
            case 3:
                atRest = true;
                // Death type 0 hides the player when the start phase ends and plays the end phase;
                // deathAnimFinished is set only after the end phase runs out of loops.
                switch (deathType) {
                    case 0:
                        if (defaultDeathPhase.getLoopsRemaining() == 0) {
                            if (defaultDeathPhase == deathStartAnim) {
                                defaultDeathPhase = deathEndAnim;
                                visible = false;
                            } else if (defaultDeathPhase == deathEndAnim) {
                                deathAnimFinished = true;
                            }
                        }
                        defaultDeathPhase.render(deltaTime);
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (directionalDeathAnim.getLoopsRemaining() == 0) {
                            deathAnimFinished = true;
                            return;
                        } else {
                            directionalDeathAnim.render(deltaTime);
                            return;
                        }
                    default:
                        return;
                }
            case 5:
            case 6:
                atRest = true;
                // In state 6 the player appears once the start effect ends, and in state 5 it
                // disappears at the same point.
                if (warpEffectAnim.getLoopsRemaining() == 0 && warpEffectAnim == warpEffectStartAnim) {
                    warpEffectAnim = warpEffectEndAnim;
                    warpEffectAnim.restart();
                    if (state == 6) {
                        visible = true;
                    } else if (state == 5) {
                        visible = false;
                    }
                }
                // Once the body warp animation ends, playerWarpCompleted is called on each frame
                // until the state changes.
                if (warpAnim.getLoopsRemaining() == 0) {
                    GameScene.playerWarpCompleted();
                    if (state == 5) {
                        if (warpPending) {
                            // The teleport happens on the first frame after the warp-out ends;
                            // then the player waits about 600 ms before warping in, facing the
                            // target direction.
                            if (warpTimer == 0) {
                                setMapCoordX(warpTargetX);
                                setMapCoordY(warpTargetY);
                            }
                            if (warpTimer < 600) {
                                warpTimer += deltaTime;
                            } else if (warpTimer >= 600) {
                                setState(6, warpTargetDirection);
                            }
                        } else {
                            setState(8, direction);
                        }
                    } else if (state == 6) {
                        setState(0, direction);
                    }
                }
                warpEffectAnim.render(deltaTime);
                warpAnim.render(deltaTime);
                return;
            case 7:
                // A knock-back move off a platform slides to its target over 110 ms; on a platform
                // the player only rides along with it.
                if (currentPlatform == null) {
                    moveLogic(deltaTime, 110);
                    return;
                } else {
                    moveOnPlatformLogic();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Advances a straight step or a targeted move. When the step is done it lands the player,
     * keeps running if a move key is still held, and otherwise returns to rest or applies the next
     * queued request.
     */
    private void moveLogic(int deltaTime, int maxDuration) {
        boolean handledStateEvent = false;
        if (state == 1 || state == 2) {
            moveStraightLogic(deltaTime, maxDuration);
        } else if (state == 4 || state == 7) {
            moveToTargetLogic(deltaTime);
        }
        // The end of a step is found by equality, so the stepping routine must clamp moveTime to
        // exactly maxDuration; for state 7 this works because breakShieldOfFaith sets a 110 ms
        // target, which matches the 110 passed in update.
        if (moveTime == maxDuration) {
            atRest = true;
            currentPlatform = targetPlatform;
            targetPlatform = null;
            // keep running if a direction key is still held
            if (state == 2 || state == 0) {
                if (keyInputHandler.keyIsPressed(Keys.LEFT)) {
                    setState(2, 2);
                    handledStateEvent = true;
                } else if (keyInputHandler.keyIsPressed(Keys.RIGHT)) {
                    setState(2, 3);
                    handledStateEvent = true;
                }
                // The vertical checks come after the horizontal ones, so with both kinds of key
                // held, the later setState call sets the direction.
                if (keyInputHandler.keyIsPressed(Keys.UP)) {
                    setState(2, 0);
                    handledStateEvent = true;
                } else if (keyInputHandler.keyIsPressed(Keys.DOWN)) {
                    setState(2, 1);
                    handledStateEvent = true;
                }
            }
            // When no key keeps the run going, the player rests only if nothing is queued; when a
            // key does keep it going, the queued requests are dropped because a new step has
            // already started.
            if (!handledStateEvent) {
                if (stateBuffer.count == 0) {
                    setState(0, direction);
                }
            } else {
                stateBuffer.clearBuffer();
            }
            while (stateBuffer.checkForNewEvent()) {
                setState(stateBuffer.getStateEvent(), stateBuffer.getDirectionOfStateEvent());
            }
        }
    }

    /**
     * Adds the platform's deltas and truncates, so mapX 100 plus a delta of 1.6 gives 101.
     */
    private void moveOnPlatformLogic() {
        mapX = (int) (mapX + currentPlatform.deltaX);
        mapY = (int) (mapY + currentPlatform.deltaY);
    }

    /**
     * Moves one step along the facing axis in proportion to the elapsed time. Early in a run step
     * it can instead turn the step into a targeted move back to the start or toward a new
     * direction.
     */
    private void moveStraightLogic(int deltaTime, int maxDuration) {
        // early in a run step the player may turn back or change direction
        if (state == 2 && moveTime > 0 && moveTime <= 50 && pressedDirection != direction && previousRunDirection == direction) {
            // When the key is released early, the player walks back to the step's start over the
            // time already spent. stepFoot is flipped here and again in setState(4), so the same
            // foot's animation plays again.
            if (pressedDirection == -1) {
                targetPlatform = null;
                switch (stepFoot) {
                    case 0:
                        stepFoot = 1;
                        break;
                    case 1:
                        stepFoot = 0;
                        break;
                    default:
                        break;
                }
                setMoveTarget(moveStartX, moveStartY, moveTime);
                stateBuffer.clearBuffer();
                setState(4, direction);
                moveLogic(deltaTime, moveDuration);
                return;
            } else {
                // When the key points another way, the player lands one tile from the current
                // position, on an available platform if one is there, or on a free tile centre; a
                // blocked tile lets the straight step continue.
                int computeNearestLandCoordX = computeNearestLandCoordX(mapX, pressedDirection);
                int computeNearestLandCoordY = computeNearestLandCoordY(mapY, pressedDirection);
                MovingPlatform destinationMovingPlatform = level.getDestinationMovingPlatform(computeNearestLandCoordX, computeNearestLandCoordY);
                if (!(destinationMovingPlatform == null || destinationMovingPlatform.isAvailable())) {
                    destinationMovingPlatform = null;
                }
                if (destinationMovingPlatform == null) {
                    int asTileX = level.getAsTileX(computeNearestLandCoordX);
                    int asTileY = level.getAsTileY(computeNearestLandCoordY);
                    if (!level.tileCollision[asTileX][asTileY]) {
                        setMoveTarget(level.getAsMapCoordX(asTileX) + level.halfTileWidth, level.getAsMapCoordY(asTileY) + level.halfTileHeight, 130);
                        stateBuffer.clearBuffer();
                        setState(4, pressedDirection);
                        targetPlatform = null;
                        moveLogic(deltaTime, moveDuration);
                        return;
                    }
                } else {
                    // The landing spot uses the platform's position predicted 130 ms ahead, which
                    // is the length of the move set up on the next line.
                    destinationMovingPlatform.predictMoveLocation(130);
                    int tileXWithinPlatform = destinationMovingPlatform.getTileXWithinPlatform(destinationMovingPlatform.collisionBox, computeNearestLandCoordX);
                    int tileYWithinPlatform = destinationMovingPlatform.getTileYWithinPlatform(destinationMovingPlatform.collisionBox, computeNearestLandCoordY);
                    setMoveTarget(destinationMovingPlatform.getTileOriginXWithinPlatform(destinationMovingPlatform.predictedPosition, tileXWithinPlatform) + level.halfTileWidth,
                            destinationMovingPlatform.getTileOriginYWithinPlatform(destinationMovingPlatform.predictedPosition, tileYWithinPlatform) + level.halfTileHeight, 130);
                    stateBuffer.clearBuffer();
                    setState(4, pressedDirection);
                    targetPlatform = destinationMovingPlatform;
                    moveLogic(deltaTime, moveDuration);
                    return;
                }
            }
        }
        // Multiplying before dividing keeps the pixels precise: with stepDistance 32, moveTime 65
        // and maxDuration 130, the offset is 32 * 65 / 130 = 16 pixels times the direction's
        // delta.
        moveTime = Math.min(maxDuration, moveTime + deltaTime);
        if (Direction.AXES[direction] == 0) {
            mapX = moveStartX + (Direction.DELTAS[direction] * ((stepDistance * moveTime) / maxDuration));
        } else if (Direction.AXES[direction] == 1) {
            mapY = moveStartY + (Direction.DELTAS[direction] * ((stepDistance * moveTime) / maxDuration));
        }
    }

    /**
     * Draws back to front: the body warp animation, then the sprite, then the warp effect or the
     * death animation on top, all placed at the map position minus the view origin.
     */
    public void paint(Graphics graphics, int viewX, int viewY) {
        int screenX = mapX - viewX;
        int screenY = mapY - viewY;
        if (state == 6 || state == 5) {
            warpAnim.draw(graphics, screenX, screenY);
        }
        if (visible) {
            // Clearing the player's own offset makes the screen arguments the only thing that sets
            // its position.
            animPlayer.setX(0);
            animPlayer.setY(0);
            animPlayer.paint(graphics, screenX, screenY, 0);
        }
        if (state == 6 || state == 5) {
            warpEffectAnim.draw(graphics, screenX, screenY);
        } else if (state == 3) {
            switch (deathType) {
                case 0:
                    defaultDeathPhase.draw(graphics, screenX, screenY);
                    return;
                case 1:
                case 2:
                case 3:
                case 4:
                    directionalDeathAnim.draw(graphics, screenX, screenY);
                    return;
                default:
                    return;
            }
        }
    }

    public void paintGoldExplosion(Graphics graphics, int viewX, int viewY) {
        // breakShieldOfFaith places the explosion at map coordinates, so only the negated view
        // origin is passed here.
        goldExplosion.paint(graphics, -viewX, -viewY, 0);
    }

    /**
     * Returns the x coordinate one tile away in the given direction when that direction is
     * horizontal, and curX unchanged otherwise; for example, 48 moving left with a 32-pixel tile
     * gives 16.
     */
    public int computeNearestLandCoordX(int curX, int dir) {
        int coord = (Direction.AXES[dir] == 0 ? Direction.DELTAS[dir] : 0) * level.tileWidth;
        return coord + curX;
    }

    public int computeNearestLandCoordY(int curY, int dir) {
        int coord = (Direction.AXES[dir] == 1 ? Direction.DELTAS[dir] : 0) * level.tileHeight;
        return coord + curY;
    }

    /**
     * Squares the radius and tests the squared distance; for example, a radius of 10 becomes 100.
     */
    public boolean isWithinRadius(int x, int y, int radius) {
        return isWithinSquareRadius(x, y, radius * radius);
    }

    public boolean isWithinSquareRadius(int x, int y, int squareRadius) {
        // nearest point of the player's box to the given point
        int nearestX = x >= mapX ? x <= mapX + halfWidth ? x : mapX + halfWidth : x >= mapX - halfWidth ? x : mapX - halfWidth;
        int nearestY = y >= mapY ? y <= mapY + halfHeight ? y : mapY + halfHeight : y >= mapY - halfHeight ? y : mapY - halfHeight;
        // With the player at (100, 100), halfWidth 8 and the point (120, 100), the nearest x is
        // 108, so the squared distance is 144, which is outside a radius of 10.
        int dx = nearestX - x;
        int dy = nearestY - y;
        return (dx * dx) + (dy * dy) <= squareRadius;
    }

    /**
     * Tries to enter newState facing direction and sets up that state's timers, animations and
     * targets. A result of -1 refuses the request, leaving the state, the stored facing and the
     * animation unchanged, except in cases 0 and 6, which set the facing before the check.
     */
    private void setState(int newState, int direction) {
        int[] animIndices = null;
        // The run direction is captured before anything changes, so moveStraightLogic can compare
        // it with the new facing.
        if (isRunning()) {
            previousRunDirection = this.direction;
        } else {
            previousRunDirection = -1;
        }
        switch (newState) {
            case 0:
                this.direction = direction;
                warpPending = false;
                break;
            case 1:
            case 2: {
                // A walk or run is refused while a non-idle animation still has loops left, so a
                // new step cannot cut short the current step's animation.
                boolean contains = StateBuffer.contains(PlayerState.IDLE_ANIMS, animPlayer.getAnimIndex());
                if (animPlayer.getLoopsRemaining() != 0 && !contains) {
                    newState = -1;
                    break;
                }
                int landX;
                int landY;
                MovingPlatform destinationMovingPlatform;
                if (level.movingPlatforms != null) {
                    landX = computeNearestLandCoordX(mapX, direction);
                    landY = computeNearestLandCoordY(mapY, direction);
                    destinationMovingPlatform = level.getDestinationMovingPlatform(landX, landY);
                    if (!(destinationMovingPlatform == null || destinationMovingPlatform.isAvailable())) {
                        destinationMovingPlatform = null;
                    }
                } else {
                    destinationMovingPlatform = null;
                    landY = -1;
                    landX = -1;
                }
                // An available platform at the landing tile turns the request into a 130 ms
                // targeted move to that tile's centre at the platform's predicted position.
                if (destinationMovingPlatform != null) {
                    destinationMovingPlatform.predictMoveLocation(130);
                    int tileXWithinPlatform = destinationMovingPlatform.getTileXWithinPlatform(destinationMovingPlatform.collisionBox, landX);
                    int tileYWithinPlatform = destinationMovingPlatform.getTileYWithinPlatform(destinationMovingPlatform.collisionBox, landY);
                    setMoveTarget(destinationMovingPlatform.getTileOriginXWithinPlatform(destinationMovingPlatform.predictedPosition, tileXWithinPlatform) + level.halfTileWidth,
                            destinationMovingPlatform.getTileOriginYWithinPlatform(destinationMovingPlatform.predictedPosition, tileYWithinPlatform) + level.halfTileHeight, 130);
                    newState = 4;
                    targetPlatform = destinationMovingPlatform;
                    break;
                }
                // When the player leaves a platform with no platform ahead, it jumps to the centre
                // of the next tile if that tile is free; otherwise the player stays at rest facing
                // the new direction.
                if (destinationMovingPlatform == null && currentPlatform != null) {
                    int asTileX = level.getAsTileX(landX);
                    int asTileY = level.getAsTileY(landY);
                    if (!level.tileCollision[asTileX][asTileY]) {
                        setMoveTarget(level.getAsMapCoordX(asTileX) + level.halfTileWidth, level.getAsMapCoordY(asTileY) + level.halfTileHeight, 130);
                        newState = 4;
                        targetPlatform = null;
                        break;
                    }
                    newState = 0;
                    break;
                }
                // On solid ground the neighbouring tile must lie inside the map and not be
                // blocked; for example, tile x 0 moving left gives -1, so the player only turns
                // and rests.
                if (destinationMovingPlatform == null && currentPlatform == null) {
                    int asTileX2 = level.getAsTileX(mapX);
                    int asTileY2 = level.getAsTileY(mapY);
                    if (Direction.AXES[direction] == 0) {
                        if (Direction.DELTAS[direction] + asTileX2 < 0 || Direction.DELTAS[direction] + asTileX2 >= level.tileCollision.length || level.tileCollision[asTileX2 + Direction.DELTAS[direction]][asTileY2]) {
                            newState = 0;
                        }
                    } else if (Direction.AXES[direction] == 1) {
                        if (Direction.DELTAS[direction] + asTileY2 < 0 || Direction.DELTAS[direction] + asTileY2 >= level.tileCollision[asTileX2].length || level.tileCollision[asTileX2][asTileY2 + Direction.DELTAS[direction]]) {
                            newState = 0;
                        }
                    } else {
                        newState = -1;
                    }
                    targetPlatform = null;
                    break;
                }
                newState = -1;
                break;
            }
            // Death removes every power-up first. Types 1 to 4 rotate their animation to the
            // facing direction and hide the sprite, while type 0 keeps the sprite visible until
            // its first phase ends.
            case 3:
                equipShieldOfFaith(false);
                equipIcarusWings(false);
                activateSlowWarp(false);
                deathAnimFinished = false;
                switch (deathType) {
                    case 0:
                        deathStartAnim.restart();
                        deathEndAnim.restart();
                        defaultDeathPhase = deathStartAnim;
                        Audio.playFX(1032);
                        break;
                    case 1:
                        externalDeathAnim.setRotationAngle(Direction.ROTATION_ANGLES[this.direction]);
                        externalDeathAnim.restart();
                        directionalDeathAnim = externalDeathAnim;
                        visible = false;
                        Audio.playFX(1032);
                        break;
                    case 2:
                        deathAnim21.setRotationAngle(Direction.ROTATION_ANGLES[this.direction]);
                        deathAnim21.restart();
                        directionalDeathAnim = deathAnim21;
                        visible = false;
                        Audio.playFX(1042);
                        break;
                    case 3:
                        deathAnim20.setRotationAngle(Direction.ROTATION_ANGLES[this.direction]);
                        deathAnim20.restart();
                        directionalDeathAnim = deathAnim20;
                        visible = false;
                        Audio.playFX(1028);
                        break;
                    case 4:
                        deathAnim22.setRotationAngle(Direction.ROTATION_ANGLES[this.direction]);
                        deathAnim22.restart();
                        directionalDeathAnim = deathAnim22;
                        visible = false;
                        Audio.playFX(1031);
                        break;
                    default:
                        break;
                }
                break;
            // These states need no set-up here; states 4 and 7 rely on setMoveTarget having been
            // called just before.
            case 4:
            case 7:
            case 8:
                break;
            case 5:
                warpTimer = 0;
                warpAnim = warpOutAnim;
                warpAnim.restart();
                warpEffectAnim = warpEffectStartAnim;
                warpEffectAnim.restart();
                break;
            // Sets the arrival portal to state 2, if getPortal returns one for warpPortalId,
            // before the warp-in animation starts.
            case 6: {
                Portal portal = level.getPortal(warpPortalId);
                if (portal != null) {
                    portal.setState(2);
                }
                warpAnim = warpInAnim;
                warpAnim.restart();
                warpEffectAnim = warpEffectStartAnim;
                warpEffectAnim.restart();
                this.direction = direction;
                Audio.playFX(1044);
                break;
            }
            default:
                newState = -1;
                break;
        }
        // Commits the state and the facing, then picks the animation, starting a new step from the
        // current position.
        if (newState != -1) {
            this.direction = direction;
            state = newState;
            switch (state) {
                case 0:
                case 5:
                case 6:
                    animPlayer.setAnimIndex(idleAnims[this.direction]);
                    return;
                case 1:
                case 2:
                    // Any movement sets GameEntity.initialized and ends spawn protection.
                    GameEntity.initialized = true;
                    spawnProtected = false;
                    moveStartX = mapX;
                    moveStartY = mapY;
                    moveTime = 0;
                    switch (stepFoot) {
                        case 0:
                            stepFoot = 1;
                            break;
                        case 1:
                            stepFoot = 0;
                            break;
                        default:
                            break;
                    }
                    if (state == 1) {
                        animIndices = walkAnims;
                    } else if (state == 2) {
                        animIndices = runAnims;
                    }
                    // For example, direction 3 with stepFoot 1 selects entry 7.
                    animPlayer.setAnimIndex(animIndices[(this.direction << 1) + stepFoot]);
                    return;
                case 4:
                    GameEntity.initialized = true;
                    spawnProtected = false;
                    moveTime = 0;
                    switch (stepFoot) {
                        case 0:
                            stepFoot = 1;
                            break;
                        case 1:
                            stepFoot = 0;
                            break;
                        default:
                            break;
                    }
                    animPlayer.setAnimIndex(runAnims[(this.direction << 1) + stepFoot]);
                    // A move shorter than 130 ms fast-forwards the run animation, so a 40 ms move
                    // skips 90 ms and ends with it.
                    if (moveDuration < 130) {
                        animPlayer.update(130 - moveDuration);
                        return;
                    }
                    return;
                case 7:
                    GameEntity.initialized = true;
                    spawnProtected = false;
                    moveTime = 0;
                    animPlayer.setAnimIndex(idleAnims[this.direction]);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Queues a request, but skips a repeat run in the same direction, judged against the last
     * queued request or, when the queue is empty, against the current state. It then applies every
     * queued request at once.
     */
    public void bufferStateChange(int newState, int newDirection) {
        if ((stateBuffer.count > 0 && (stateBuffer.getMostRecentBufferedState() != 2 || newState != 2 || stateBuffer.getMostRecentBufferedDirection() != newDirection)) ||
                (stateBuffer.count == 0 && (newState != 2 || state != 2 || direction != newDirection))) {
            stateBuffer.bufferStateChange(newState, newDirection);
        }
        while (stateBuffer.checkForNewEvent()) {
            setState(stateBuffer.getStateEvent(), stateBuffer.getDirectionOfStateEvent());
        }
    }

    /**
     * Resets power-ups, platforms, queued requests and run state before placing the player, then
     * enters warp-in, resets drop tiles and enemies, and protects the player until it first moves.
     */
    public void spawnPlayerAtCoordinates(int mapCoordX, int mapCoordY) {
        equipIcarusWings(false);
        equipShieldOfFaith(false);
        activateSlowWarp(false);
        // Clears the portal id, so that no earlier portal carries into the setState(6) lookup
        // below.
        warpPortalId = -1;
        // Stays hidden until the warp-in start effect ends in update.
        visible = false;
        currentPlatform = null;
        targetPlatform = null;
        stateBuffer.clearBuffer();
        resetPlayerRunState();
        setMapCoordX(mapCoordX);
        setMapCoordY(mapCoordY);
        // Every safe zone whose boxes with id 0 overlap the spawn point is activated, and the last
        // match sets the facing.
        for (SafeZone safeZone : level.safeZones) {
            if (intersectsCollisionBox(safeZone.collisionBox, 0)) {
                direction = safeZone.spawnDirection;
                safeZone.activated = true;
            }
        }
        setState(6, direction);
        if (level.dropTiles != null) {
            int length = level.dropTiles.length;
            for (int i = 0; i < length; i++) {
                level.dropTiles[i].reset();
            }
        }
        spawnProtected = true;
        level.resetEnemies();
    }

    /**
     * True when any move key's hold time has reached the cap of 250 ms.
     */
    public boolean isRunning() {
        int length = keyHoldTime.length;
        boolean running = false;
        for (int i = 0; !running && i < length; i++) {
            running |= keyHoldTime[i] == 250;
        }
        return running;
    }

    public void resetPlayerRunState() {
        int length = keyHoldTime.length;
        for (int i = 0; i < length; i++) {
            keyHoldTime[i] = 0;
            keyReleaseTime[i] = 0;
        }
    }

    /**
     * Tests the player's box against each five-int box whose id matches boxId, with -1 matching
     * all of them; the edges count as touching, and an empty array gives false.
     */
    public boolean intersectsCollisionBox(int[] collisionBox, int boxId) {
        boolean intersects = false;
        int length = collisionBox.length / 5;
        for (int i = 0; i < length; i++) {
            int boxStart = i * 5;
            if (boxId == collisionBox[boxStart + 4] || boxId == -1) {
                // For example, a player at x 100 with halfWidth 8 overlaps a box at x 108 with
                // width 10, since 92 <= 118 and 108 >= 108.
                boolean collisionBoxIsOnTheLeftSide = (mapX - halfWidth <= collisionBox[boxStart + 0] + collisionBox[boxStart + 2]);
                boolean collisionBoxIsOnTheRightSide = (mapX + halfWidth >= collisionBox[boxStart + 0]);
                boolean collisionBoxIsAbovePlayer = (mapY - halfHeight <= collisionBox[boxStart + 1] + collisionBox[boxStart + 3]);
                boolean collisionBoxIsBelowPlayer = (mapY + halfHeight >= collisionBox[boxStart + 1]);
                intersects |= collisionBoxIsOnTheLeftSide && collisionBoxIsOnTheRightSide && collisionBoxIsAbovePlayer && collisionBoxIsBelowPlayer;
            }
        }
        return intersects;
    }

    /**
     * Grows the first box by range on every side and tests a single point; for example, a box at x
     * 10 with width 30 and range 5 accepts x from 5 to 45.
     */
    public boolean canPlayerLandWithinDistanceOfCollisionBox(int[] collisionBox, int x, int y, int range) {
        boolean fitsWithinXPlus = x <= collisionBox[0] + collisionBox[2] + range;
        boolean fitsWithinXMinus = x >= collisionBox[0] - range;
        boolean fitsWithinYPlus = y <= collisionBox[1] + collisionBox[3] + range;
        boolean fitsWithinYMinus = y >= collisionBox[1] - range;
        return fitsWithinXPlus && fitsWithinXMinus && fitsWithinYPlus && fitsWithinYMinus;
    }

    /**
     * Stores the destination and starts the warp-out; update moves the player there once the
     * warp-out animation ends.
     */
    public void warpPlayer(int targetX, int targetY, int targetDirection, int portalID) {
        warpTargetX = targetX;
        warpTargetY = targetY;
        warpTargetDirection = targetDirection;
        warpPortalId = portalID;
        warpPending = true;
        setState(5, direction);
    }

    /**
     * Hits land only while the player is at rest, walking, running, moving to a target or being
     * knocked back. immediateHit bypasses the cooldown but not the spawn protection, and the
     * shield absorbs a hit in place of a death.
     */
    public void hitPlayer(boolean immediateHit, int hitType) {
        if ((state == 0 || state == 1 || state == 7 || state == 2 || state == 4) && !spawnProtected && (immediateHit || hitCooldown <= 0)) {
            if (shieldEquipped) {
                breakShieldOfFaith();
            } else {
                killPlayer(hitType);
            }
        }
    }

    /**
     * Plays the explosion at the player's position, removes the shield and knocks the player back
     * toward open tiles unless the player is on a platform.
     */
    public void breakShieldOfFaith() {
        goldExplosion.setAnimIndex(goldExplosion.getAnimIndex());
        goldExplosion.setX(mapX);
        goldExplosion.setY(mapY);
        goldExplosionActive = true;
        equipShieldOfFaith(false);
        // Set after equipShieldOfFaith(false), which clears the cooldown, so this order keeps the
        // 1500 ms grace period.
        hitCooldown = 1500;
        int asTileX = level.getAsTileX(mapX);
        int asTileY = level.getAsTileY(mapY);

        // The default target is the centre of the current tile, used when the first tile behind
        // the player is blocked.
        int x = level.getAsMapCoordX(asTileX) + level.halfTileWidth;
        int y = level.getAsMapCoordY(asTileY) + level.halfTileHeight;

        if (currentPlatform == null) {
            // knock the player back up to two tiles against the facing direction
            for (int step = 0; step < 2; step++) {
                // Clamps each step to the map bounds, so the player cannot be pushed past the
                // map's edge.
                asTileX = Math.max(0, Math.min(level.tileCollision.length - 1,
                        (Direction.AXES[direction] == 0 ? Direction.DELTAS[Direction.OPPOSITES[direction]] : 0) + asTileX));
                asTileY = Math.max(0, Math.min(level.tileCollision[asTileX].length - 1,
                        (Direction.AXES[Direction.OPPOSITES[direction]] == 1 ? Direction.DELTAS[Direction.OPPOSITES[direction]] : 0) + asTileY));
                if (!level.tileCollision[asTileX][asTileY]) {
                    x = level.getAsMapCoordX(asTileX) + level.halfTileWidth;
                    y = level.getAsMapCoordY(asTileY) + level.halfTileHeight;
                } else {
                    break;
                }
            }
            setMoveTarget(x, y, 110);
            setState(7, direction);
        }
        Audio.playFX(1041);
    }

    /**
     * Swaps the animation tables only when the shield state changes. A moving step's animation is
     * fast-forwarded by moveTime, so the new look stays in step with the movement.
     */
    public void equipShieldOfFaith(boolean equip) {
        if (shieldEquipped != equip) {
            initPlayerAnimation(equip);
            if (state == 0 || state == 7 || state == 6 || state == 5 || state == 8) {
                animPlayer.setAnimIndex(idleAnims[direction]);
            } else if (state == 1 || state == 4 || state == 2) {
                int[] animIndices = state == 1 ? walkAnims : runAnims;
                animPlayer.setAnimIndex(animIndices[(direction << 1) + stepFoot]);
                animPlayer.update(moveTime);
            }
        }
        shieldEquipped = equip;
        // The cooldown returns to 0 on every call, even when nothing changes.
        hitCooldown = 0;
    }

    /**
     * Selects the shield or the normal index tables together with the matching animation set, so
     * the tables and the set always agree.
     */
    private void initPlayerAnimation(boolean equipShieldOfFaith) {
        if (equipShieldOfFaith) {
            idleAnims = PlayerState.SHIELD_IDLE_ANIMS;
            walkAnims = PlayerState.SHIELD_WALK_ANIMS;
            runAnims = PlayerState.SHIELD_RUN_ANIMS;
            animPlayer.setAnimSet(shieldAnimSet);
            return;
        }
        idleAnims = PlayerState.IDLE_ANIMS;
        walkAnims = PlayerState.WALK_ANIMS;
        runAnims = PlayerState.RUN_ANIMS;
        animPlayer.setAnimSet(normalAnimSet);
    }

    public void equipIcarusWings(boolean equip) {
        icarusWingsEquipped = equip;
        // Wings last 10000 ms and are counted down in update.
        icarusWingsTimer = equip ? 10000 : 0;
    }

    public void activateSlowWarp(boolean activate) {
        slowWarpActive = activate;
        // Slow warp lasts 4000 ms and is counted down in update.
        slowWarpTimer = activate ? 4000 : 0;
    }

    /**
     * warpPending is left as it is, so when it is false the warp-out ends in state 8 instead of a
     * teleport.
     */
    public void warpOut() {
        setState(5, direction);
    }

    /**
     * Marks the level, counts the death, stores the type used by setState(3), and saves the level
     * state first when the scene is in mode 0.
     */
    public void killPlayer(int deathType) {
        level.playerKilled = true;
        levelDeathCount++;
        this.deathType = deathType;
        if (level.scene.mode == 0) {
            InfernoPersistence.saveCurrentLevelState(level.scene);
        }
        setState(3, direction);
    }
}
