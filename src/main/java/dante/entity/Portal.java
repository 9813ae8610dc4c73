package dante.entity;

import constants.PortalState;

import dante.Audio;
import dante.animation.AnimPlayerWrapper;
import dante.camera.Camera;
import dante.entity.base.BehaviorGameEntity;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

import javax.microedition.lcdui.Graphics;

/**
 * Portal state machine. From 0 a grounded player is warped. Disabling plays state 3 and settles in
 * 5. Enabling plays 4 and returns to 0.
 */
public class Portal extends BehaviorGameEntity
{
    /**
     * These hold a request that arrives while state 3 or 4 is playing. The request is applied when
     * that animation ends.
     */
    int pendingState;
    boolean stateChangePending;

    /**
     * The target character's x-position upon warping.
     */
    int warpX;
    /**
     * The target character's y-position upon warping.
     */
    int warpY;

    /**
     * This decides where states 1 and 2 lead: back to 0 if idle was the last resting state,
     * otherwise to 3 and then 5.
     */
    boolean idleEnabled;
    AnimPlayerWrapper idleAnim;
    AnimPlayerWrapper warpAnim;
    AnimPlayerWrapper activatingAnim;
    AnimPlayerWrapper deactivatingAnim;
    AnimPlayerWrapper activeAnim;
    AnimPlayerWrapper inactiveAnim;

    /**
     * The ID of this portal.
     */
    public int id;
    /**
     * The ID of the portal linked to this one.
     */
    int targetId;
    /**
     * The initial visual state of the portal.
     */
    int initialState;
    /**
     * Direction the player faces after warping.
     */
    int warpDirection;
    /**
     * The portal's current state value.
     */
    int state;

    /**
     * Initializes a portal with the specified settings.
     *
     * @param level Level instance.
     * @param plr Player instance.
     * @param type Portal type instance.
     * @param posX X position in world-space.
     * @param posY Y position in world-space.
     * @param id ID of the entity.
     * @param targetId Id of the portal to link to.
     * @param initialState The state the portal should be in on load.
     * @param warpDirection Direction the player faces after warping.
     * @param hasTrigger Whether the portal responds to a trigger.
     * @param trigId The ID of the trigger to respond to if it exists.
     * @param behaviorParamA Trigger flags for the portal.
     */
    public Portal(Level level, Player plr, PortalType type,
                  int posX, int posY, int id, int targetId,
                  int initialState, int warpDirection,
                  boolean hasTrigger, int trigId,
                  int behaviorParamA, int behaviorParamB)
    {
        // The collision box is one tile at the portal's position.
        super(level, plr, posX, posY,
                // Default collision box for the portal: a single tile.
                new int[]{0, 0, level.tileWidth, level.tileHeight, 0},
                hasTrigger, trigId,
                behaviorParamA, behaviorParamB);

        this.idleAnim = type.idleAnim.createAnim();
        this.idleAnim.load();
        this.warpAnim = type.warpAnim.createAnim();
        this.warpAnim.load();
        this.activatingAnim = type.activatingAnim.createAnim();
        this.activatingAnim.load();
        this.deactivatingAnim = type.deactivatingAnim.createAnim();
        this.deactivatingAnim.load();
        this.activeAnim = type.activeAnim.createAnim();
        this.activeAnim.load();
        this.inactiveAnim = type.inactiveAnim.createAnim();
        this.inactiveAnim.load();

        this.id = id;
        this.targetId = targetId;
        this.initialState = initialState;
        this.warpDirection = warpDirection;

        // Update the level's collision map for the portal's tile.
        level.setLevelCollisionMap(collisionBox, false);

        // Assign the portal's initial state.
        this.state = -1;
        this.setState(initialState);
    }

    /**
     * Initializes this entity.
     */
    @Override
    public void init()
    {
        super.init();

        // Load the target portal's coordinate data
        Portal otherPortal = level.getPortal(targetId);

        // If no portal has targetId, warpX and warpY keep their default of 0.
        if(otherPortal != null)
        {
            // The warp target is snapped to the tile holding the other portal, plus half a tile on
            // each axis.
            this.warpX = level.getAsMapCoordX(level.getAsTileX(
                    otherPortal.collisionBox[0])) + level.halfTileWidth;
            this.warpY = level.getAsMapCoordY(level.getAsTileY(
                    otherPortal.collisionBox[1])) + level.halfTileHeight;
        }

        // Pending requests are cleared so none carry over into play.
        this.stateChangePending = false;
    }

    @Override
    public void render(int delta)
    {
        switch (state)
        {
            case 0: // Idle
                // Warp Dante if he is standing on a portal
                if(initialized)
                {
                    if (player.atRest && player.intersectsCollisionBox(collisionBox, 0))
                    {
                        player.warpPlayer(warpX, warpY, warpDirection, targetId);
                        this.setState(1);
                    }
                }
                break;
            case 2: // Activating
            // Warping and activating end the same way.
            case 1: // Warping
                if (animPlayer.getLoopsRemaining() == 0)
                {
                    this.setState(idleEnabled ? 0 : 3);
                }
                break;
            case 3: // Active
                if (animPlayer.getLoopsRemaining() == 0)
                {
                    if (stateChangePending)
                    {
                        stateChangePending = false;
                        this.setState(pendingState);
                    } else
                    {
                        this.setState(5);
                    }
                }
                break;
            case 4: // Deactivating
                if (animPlayer.getLoopsRemaining() == 0)
                {
                    if (stateChangePending)
                    {
                        stateChangePending = false;
                        this.setState(pendingState);
                    } else
                    {
                        this.setState(0);
                    }
                }
                break;
        }

        // Every state sets a non-null player, and both render and paint rely on that.
        animPlayer.render(delta);
    }

    @Override
    public void paint(Graphics g, int camX, int camY)
    {
        if (animPlayer.getAbsoluteFrame().isVisible(Camera.viewRect, positionX, positionY))
        {
            animPlayer.draw(g, positionX - camX, positionY - camY);
        }
    }

    /*
     * Updates the portal's state.
     */
    public void setState(int state)
    {
        if(this.state != state)
        {
            switch(state)
            {
                case 0: // Idle
                    this.idleEnabled = true;
                    this.animPlayer = idleAnim;
                    break;
                case 1: // Warping
                    this.initialized = false;
                    this.animPlayer = warpAnim;
                    Audio.playFX(1051);
                    break;
                case 2: // Activating
                    this.animPlayer = activatingAnim;
                    break;
                case 3: // Active
                    this.animPlayer = activeAnim;
                    break;
                case 4: // Deactivating
                    this.animPlayer = deactivatingAnim;
                    break;
                case 5: // Disabled
                    this.idleEnabled = false;
                    this.animPlayer = inactiveAnim;
                    break;
            }
            // The restart is unconditional. A state outside 0 to 5 would restart whichever player
            // was already assigned.
            this.animPlayer.restart();
            this.state = state;
        }
    }

    /**
     * Loads a new entity from the loaded level data.
     *
     * @param level Level instance.
     * @param plr Player instance.
     * @param posX X Position.
     * @param posY Y Position.
     */
    public static Portal loadEntity(Level level, Player plr, int posX, int posY)
    {
        int typeId = Level.currentLevel.readUInt(0);
        int warpDirection = Level.currentLevel.readUInt(2);
        // The flag chooses between starting idle (0) and disabled (5).
        int initState = Level.currentLevel.readBoolean() ? 0 : 5;
        int portalId = Level.currentLevel.readUInt(16);
        int targetPortalId = Level.currentLevel.readUInt(16);
        boolean hasTrigger = Level.currentLevel.readBoolean();
        int trigId = Level.currentLevel.readUInt(8);
        int trigFlagA = Level.currentLevel.readUInt(1);
        int trigFlagB = Level.currentLevel.readUInt(1);

        return new Portal(level, plr, PortalState.PORTAL_TYPES[typeId],
                posX, posY, portalId, targetPortalId,
                initState, warpDirection,
                hasTrigger, trigId,
                trigFlagA, trigFlagB);
    }

    @Override
    public void triggerActivated(Triggerable trig)
    {
        if (hasTrigger)
        {
            // Determine which flags are active based on the trigger's current
            // activation state
            int activeTriggerFlags = -1;
            int trigState = ((TriggerEntity) trig).state;
            if (trigState == 0)
            {
                activeTriggerFlags = behaviorParamA;
            } else if (trigState == 1)
            {
                activeTriggerFlags = behaviorParamB;
            }

            // Perform the appropriate action
            switch (activeTriggerFlags)
            {
                // Enabling works whatever state the portal started in. From 5 the portal plays 4
                // and then 0. While 3 is playing, the request is queued instead.
                case 0:
                    // Enable the portal
                    if (state != 0)
                    {
                        if (state == 5)
                        {
                            setState(4);
                        } else if (state == 3)
                        {
                            pendingState = 4;
                            stateChangePending = true;
                        }
                    }
                    break;
                // Disabling plays 3 and then settles in 5. While 4 is playing, the request is
                // queued. It is ignored when the portal is already in 3 or 5.
                case 1:
                    // Disable the portal
                    if (!(state == 5)
                            && !(state == 3) && !(state == 4))
                    {
                        setState(3);
                    } else if (state == 4)
                    {
                        pendingState = 3;
                        stateChangePending = true;
                    }
                    break;
            }
        }
    }
}
