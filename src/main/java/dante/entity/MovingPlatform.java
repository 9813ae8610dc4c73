package dante.entity;

import constants.MovingPlatformState;

import dante.animation.AnimPlayerWrapper;
import dante.entity.base.BehaviorGameEntity;
import dante.entity.path.PathData;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

import tbs.scene.math.TMath;

/**
 * Platform that follows a waypoint path. Its states are 0 idle, 1 moving, 2 starting, 3 stopping
 * and 4 blocked. States 2 and 3 hand over to nextState when their animation ends.
 */
public class MovingPlatform extends BehaviorGameEntity
{
    int nextState;
    public double deltaX;
    public double deltaY;
    public int state;
    MovingPlatformType type;
    /**
     * The layout is x, y, width and height, like the first four collision box entries, so it can
     * serve as a collision box for the next frame.
     */
    public int[] predictedPosition;
    public int numColumns;
    public int numRows;
    AnimPlayerWrapper idleAnim;
    AnimPlayerWrapper movingAnim;
    AnimPlayerWrapper startAnim;
    AnimPlayerWrapper stopAnim;
    AnimPlayerWrapper blockedAnim;
    /**
     * The path the object will travel in accordance to its
     * speed settings.
     */
    private PathData path;
    /**
     * Secondary path backup.
     * <br>
     * This is used to predict the next position. A new path can be created
     * by applying an already created path and movement speed.
     */
    private PathData predictionPath;

    /**
     * Constructs a new moving platform with the specified settings.
     */
    public MovingPlatform(Level level, Player player, MovingPlatformType type,
                          int posX, int posY, int movementSpeed, boolean pathClosed, int[] waypoints,
                          boolean hasTrigger, int triggerId, int triggerFlagA, int triggerFlagB)
    {
        super(level, player, posX, posY, type.getCollisionBox(),
                hasTrigger, triggerId, triggerFlagA, triggerFlagB);
        this.type = type;
        this.predictedPosition = new int[4];

        // Generate a collision box for the predicted position
        this.predictedPosition[2] = type.getCollisionBox()[2];
        this.predictedPosition[3] = type.getCollisionBox()[3];

        // Determine how many tiles are taken up horizontally and vertically by the platform
        this.numColumns = TMath.roundUp((double) collisionBox[2] / level.tileWidth);
        this.numRows = TMath.roundUp((double) collisionBox[3] / level.tileHeight);

        // Load animations
        this.idleAnim = type.idleAnim.createAnim();
        this.idleAnim.load();
        this.movingAnim = type.movingAnim.createAnim();
        this.movingAnim.load();
        if(type.startAnim != null)
        {
            this.startAnim = type.startAnim.createAnim();
            this.startAnim.load();
        }
        if(type.stopAnim != null)
        {
            this.stopAnim = type.stopAnim.createAnim();
            this.stopAnim.load();
        }
        if(type.blockedAnim != null)
        {
            this.blockedAnim = type.blockedAnim.createAnim();
            this.blockedAnim.load();
        }

        // Generate the predefined path the platform will move along
        double speed = movementSpeed / 1000.0;
        int[] formatList = PathData.formatWaypoints(level, posX, posY, waypoints, pathClosed);
        // The platform always moves along path. predictionPath is overwritten from path before
        // each prediction, so predicting never advances the real path.
        this.path = new PathData(formatList,
                speed);
        this.predictionPath = new PathData(formatList,
                speed);
    }

    @Override
    public void init()
    {
        if(hasTrigger)
        {
            TriggerEntity trig = level.getTriggerEntityById(triggerId);

            if(trig != null)
            {
                trig.setTriggerListener(this);
            }
        }

        // Check if the platform's initial state is blocked
        this.state = -1;
        int initState = this.computeInitialState();
        this.setState(initState);
    }

    /**
     * Renders this platform.
     */
    @Override
    public void render(int delta)
    {
        this.activationLogic();

        // Update the position
        this.collisionBox[0] = positionX;
        this.collisionBox[1] = positionY;
        updatePathing(delta, path, collisionBox);
        this.positionX = this.collisionBox[0];
        this.positionY = this.collisionBox[1];
    }

    /*
     * Advances the given path and moves the target position along it.
     */
    private void updatePathing(int delta, PathData path, int[] targ)
    {
        // Update the object's current position along
        // its path
        path.update(delta, true);
        // Update the object position
        this.deltaX = (path.getX() - targ[0]);
        // predictMoveLocation also writes these fields, so they hold the result of whichever call
        // ran last.
        this.deltaY = (path.getY() - targ[1]);
        // Only the target array is moved here, so the same code can
        // also be used to predict the object's next position
        targ[0] += deltaX;
        targ[1] += deltaY;
    }

    /*
     * Updates the state of the platform.
     */
    public void setState(int newState)
    {
        if (this.state != newState)
        {
            switch (newState)
            {
                case 0: // Idle
                    this.animPlayer = idleAnim;
                    break;
                case 1: // Moving
                    this.animPlayer = movingAnim;
                    break;
                case 2: // Starting
                    // Update the next state
                    this.nextState = this.computeInitialState();
                    // Start the starting animation
                    this.animPlayer = startAnim;
                    break;
                case 3: // Stopping
                    // Become blocked once the stopping animation has ended
                    this.nextState = 4;
                    // Start the stopping animation
                    this.animPlayer = stopAnim;
                    break;
                case 4: // Blocked
                    this.animPlayer = blockedAnim;
                    break;
            }

            if(this.animPlayer != null)
            {
                this.animPlayer.restart();
            }
            this.state = newState;
        }
    }

    /*
     * Gets the initial state for the platform, which depends on a few conditions.
     */
    public int computeInitialState()
    {
        // The platform only moves if its path has more than two entries
        int initState = (path.waypoints.length > 2) ? 1 :
                0;

        // Flag value 1 for the trigger's current state starts the platform blocked. Any other
        // value keeps the path-based state.
        if(hasTrigger)
        {
            TriggerEntity trig = level.getTriggerEntityById(triggerId);
            int activeTriggerFlags = -1;

            if(trig != null && trig.state == 0)
            {
                activeTriggerFlags = behaviorParamA;
            } else if(trig != null && trig.state == 1)
            {
                activeTriggerFlags = behaviorParamB;
            }

            switch (activeTriggerFlags)
            {
                case 1:
                    initState = 4;
                    break;
            }
        }

        return initState;
    }

    /*
     * Moves on to the next state once the starting or
     * stopping animation has ended.
     */
    private void activationLogic()
    {
        // A missing or zero-length animation also counts as finished, so states 2 and 3 cannot
        // stall.
        if(animPlayer == null || animPlayer.getLoopsRemaining() == 0
                || animPlayer.getDuration() <= 0)
        {
            switch (state)
            {
                case 2:
                case 3:
                    setState(nextState);
                    break;
            }
        }
    }

    /**
     * Returns the predictedPosition coordinates of the object.
     */
    public int[] predictMoveLocation(int delta)
    {
        predictedPosition[0] = positionX;
        predictedPosition[1] = positionY;

        // Prediction starts from the real path's current progress.
        predictionPath.copyPathData(path);

        // Calculate the next frame platform position
        // and generate a collision box using it
        updatePathing(delta, predictionPath, predictedPosition);

        return predictedPosition;
    }

    /**
     * Uses the specified platform-relative screen pixel coordinates
     * and converts its horizontal value to tile indices, after clamping
     * it to be within bounds.
     */
    public int getTileXWithinPlatform(int[] targ, int tilePixelX)
    {
        int deltaX = tilePixelX - targ[0];
        // Integer division truncates toward zero and the clamp bounds the result. With 16-pixel
        // tiles, 37 gives 2, while -20 gives -1, which is clamped to 0.
        int tileX = deltaX / level.tileWidth;
        int tileXClamped = Math.min(numColumns - 1, Math.max(tileX, 0));
        return tileXClamped;
    }

    /**
     * Uses the specified platform-relative screen pixel coordinates
     * and converts its vertical value to tile indices, after clamping
     * it to be within bounds.
     */
    public int getTileYWithinPlatform(int[] targ, int tilePixelY)
    {
        int deltaY = tilePixelY - targ[1];
        int tileY = deltaY / level.tileHeight;
        int tileYClamped = Math.min(numRows - 1, Math.max(tileY, 0));
        return tileYClamped;
    }

    /**
     * Gets the pixel coordinates of the tile within
     * the platform.
     * @param tileX Horizontal tile offset within the platform.
     */
    public int getTileOriginXWithinPlatform(int[] targ, int tileX)
    {
        // This is the inverse of the tile lookup: column 2 with 16-pixel tiles is targ[0] + 32.
        return targ[0] + (level.tileWidth * tileX);
    }

    /**
     * Gets the pixel coordinates of the tile within
     * the platform.
     * @param tileY Vertical tile offset within the platform.
     */
    public int getTileOriginYWithinPlatform(int[] targ, int tileY)
    {
        return targ[1] + (level.tileHeight * tileY);
    }

    /**
     * Loads a new moving platform from the loaded level data.
     *
     * @param level Level instance.
     * @param plr Player instance.
     * @param posX X Position.
     * @param posY Y Position.
     */
    public static MovingPlatform loadEntity(Level level, Player plr, int posX, int posY)
    {
        // These reads must stay in the same order as the level data. The speed is converted by the
        // level and truncated to int.
        int typeIndex = Level.currentLevel.readUInt(4);
        int movementSpeed = (int)level.computeRealSpeed(Level.currentLevel.readUInt(16));
        boolean pathClosed = Level.currentLevel.readBoolean();
        int waypointCount = Level.currentLevel.readUInt(16);
        int[] waypoints = new int[waypointCount];
        int waypointLength = waypoints.length;
        for(int w = 0; w < waypointLength; ++w)
        {
            // Waypoint values are read as signed, so they may be negative.
            waypoints[w] = Level.currentLevel.readSInt(16);
        }
        boolean hasTrigger = Level.currentLevel.readBoolean();
        int triggerId = Level.currentLevel.readUInt(8);
        int trigFlagA = Level.currentLevel.readUInt(1);
        int trigFlagB = Level.currentLevel.readUInt(1);

        return new MovingPlatform(level, plr, MovingPlatformState.PLATFORM_TYPES[typeIndex],
                posX, posY, movementSpeed, pathClosed, waypoints, hasTrigger,
                triggerId, trigFlagA, trigFlagB);
    }

    /**
     * Called when a trigger has an active state.
     */
    @Override
    public void triggerActivated(Triggerable trig)
    {
        if(hasTrigger)
        {
            // Determine which flags are active based on the trigger's current
            // activation state
            TriggerEntity entity = (TriggerEntity)trig;
            int activeTriggerFlags = -1;

            if(entity.state == 0)
            {
                activeTriggerFlags = behaviorParamA;
            } else if(entity.state == 1)
            {
                activeTriggerFlags = behaviorParamB;
            }

            // Perform the appropriate action
            switch (activeTriggerFlags)
            {
                // Starting happens only from blocked, and only when the computed state would not
                // block again. The platform passes through the starting state first.
                case 0:
                    // Start the platform
                    if(state == 4)
                    {
                        if(computeInitialState() != 4)
                        {
                            nextState = computeInitialState();
                            setState(2);
                        }
                    }
                    break;
                // Stopping is ignored when the platform is already blocked or stopping. Otherwise
                // it plays the stop animation and then becomes blocked.
                case 1:
                    // Stop the platform
                    if(!(state == 4) &&
                            !(state == 3))
                    {
                        setState(3);
                    }
                    break;
            }
        }
    }

    /**
     * Determines whether the platform is neither blocked nor stopping.
     */
    public boolean isAvailable()
    {
        // Idle, moving and starting platforms all count as available.
        return !(state == 4)
                && !(state == 3);
    }
}
