package dante.entity;

import constants.AchievementConstants;
import constants.ItemState;

import dante.Audio;
import dante.DanteCanvas;
import dante.animation.AnimPlayerWrapper;
import dante.entity.base.GameEntity;
import dante.level.Level;
import dante.save.InfernoPersistence;
import dante.scenes.GameScene;

/**
 * Collectable item with a state machine. State 0 waits for contact, 1 plays the collect animation,
 * and 2 has no animation and ignores the player.
 */
public class Item extends GameEntity
{
    /**
     * Whether an item has entered its collected state
     * since the last save or load of state.
     */
    public static boolean playingPickup;

    /**
     * The state stored by {@link #saveState()}.
     */
    int savedState;

    /**
     * A reference to the culpable entity's type.
     */
    public ItemType type;

    /**
     * Determines the current state of the item,
     * defining how it should behave.
     * <br>
     * 0 is idle, 1 is collected, 2 is disabled.
     */
    public int state;

    /**
     * Animation to play while the item floats around.
     */
    AnimPlayerWrapper idleAnim;
    /**
     * Animation to play when the item is collected.
     */
    AnimPlayerWrapper collectAnim;

    GameScene scene;

    /**
     * Constructs a new {@link Item} as specified in the
     * level data.
     *
     * @param scene The game scene that we belong to.
     * @param type The entity type.
     * @param posX The item's x position in world space.
     * @param posY The item's y position in world space.
     */
    public Item(GameScene scene, ItemType type, int posX, int posY)
    {
        super(scene.level, scene.player, posX, posY, type.getCollisionBox());
        this.type = type;
        this.idleAnim = type.idleAnim.createAnim();
        this.idleAnim.load();
        this.collectAnim = type.collectAnim.createAnim();
        this.collectAnim.load();

        this.scene = scene;
        // Starting from -1 stops setState(0) being skipped by its same-state check. The resulting
        // idle state then becomes the saved state.
        this.state = -1;
        this.setState(0);
        this.saveState();
    }

    /**
     * Renders this item.
     */
    @Override
    public void render(int delta)
    {
        switch (state)
        {
            case 0: // Idle
                // Contact collects the item through the animated path. The level flag is set after
                // the removal logic has run.
                if (player.intersectsCollisionBox(collisionBox, 0))
                {
                    this.removalLogic(false);
                    level.itemCollected = true;
                }
                break;
            case 1: // Collected
                // The item disables itself once the collect animation has no loops remaining.
                if (animPlayer.getLoopsRemaining() == 0)
                {
                    this.setState(2);
                }
                break;
        }
    }

    /*
     * Updates the item's current state.
     */
    public void setState(int state)
    {
        // Setting the current state again does nothing, so the running animation is not restarted.
        if (this.state != state)
        {
            switch (state)
            {
                case 0: // Idle
                    animPlayer = idleAnim;
                    break;
                case 1: // Collected
                    animPlayer = collectAnim;
                    playingPickup = true;
                    break;
                case 2: // Disabled
                    animPlayer = null;
                    break;
            }
            // The disabled state has no player to restart.
            if (animPlayer != null)
            {
                animPlayer.restart();
            }
            this.state = state;
        }
    }

    /*
     * Collects the item, running its removal logic.
     */
    public void removalLogic(boolean instant)
    {
        // The instant path skips sounds, achievements and the collect animation and goes straight
        // to disabled. Only pickups change level data here, and they pass false to
        // exitActivationLogic.
        if(instant)
        {
            switch (type.itemKind)
            {
                case 0: // Pickup
                    level.collectedPickupCount += 1;
                    level.exitActivationLogic(false);
                    break;
            }

            this.setState(2);
        } else
        {
            switch (type.itemKind)
            {
                case 0: // Pickup
                    level.collectedPickupCount += 1;
                    // The unlock check is skipped once the achievement is held, so its
                    // notification is pushed only once.
                    if(!InfernoPersistence.getAchievementUnlocked(4))
                    {
                        // Unlock achievement 4 once enough pickups have been collected.
                        if ((player.pickupTotal + level.collectedPickupCount) >= 100)
                        {
                            InfernoPersistence.setAchievementUnlocked(4, true);
                            DanteCanvas.pushAchieveNotification(AchievementConstants.achievement4);
                        }
                    }
                    level.exitActivationLogic(true);
                    Audio.playFX(1043);
                    break;
                case 1: // Shield of faith
                    player.equipShieldOfFaith(true);
                    scene.hud.setItemNotification(ItemState.SHIELD_OF_FAITH_NOTIFICATION);
                    Audio.playFX(1040);
                    break;
                case 2: // Slow warp
                    player.activateSlowWarp(true);
                    scene.hud.setItemNotification(ItemState.SLOW_WARP_NOTIFICATION);
                    Audio.playFX(1036);
                    break;
                case 3: // Icarus wings
                    player.equipIcarusWings(true);
                    scene.hud.setItemNotification(ItemState.ICARUS_WINGS_NOTIFICATION);
                    Audio.playFX(1036);
                    break;
                // Kinds 4 to 8 each unlock their own achievement once. Achievement 13 then needs
                // all five of those achievements.
                case 4:
                    if(!InfernoPersistence.getAchievementUnlocked(10)){
                        InfernoPersistence.setAchievementUnlocked(10, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[10]);
                    }
                    if(!InfernoPersistence.getAchievementUnlocked(13) && getAllRelicsCollectedState()){
                        InfernoPersistence.setAchievementUnlocked(13, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[13]);
                    }
                    Audio.playFX(1036);
                    break;
                case 5:
                    if(!InfernoPersistence.getAchievementUnlocked(8)){
                        InfernoPersistence.setAchievementUnlocked(8, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[8]);
                    }
                    if(!InfernoPersistence.getAchievementUnlocked(13) && getAllRelicsCollectedState()){
                        InfernoPersistence.setAchievementUnlocked(13, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[13]);
                    }
                    Audio.playFX(1036);
                    break;
                case 6:
                    if(!InfernoPersistence.getAchievementUnlocked(9)){
                        InfernoPersistence.setAchievementUnlocked(9, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[9]);
                    }
                    if(!InfernoPersistence.getAchievementUnlocked(13) && getAllRelicsCollectedState()){
                        InfernoPersistence.setAchievementUnlocked(13, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[13]);
                    }
                    Audio.playFX(1036);
                    break;
                case 7:
                    if(!InfernoPersistence.getAchievementUnlocked(11)){
                        InfernoPersistence.setAchievementUnlocked(11, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[11]);
                    }
                    if(!InfernoPersistence.getAchievementUnlocked(13) && getAllRelicsCollectedState()){
                        InfernoPersistence.setAchievementUnlocked(13, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[13]);
                    }
                    Audio.playFX(1036);
                    break;
                case 8:
                    if(!InfernoPersistence.getAchievementUnlocked(12)){
                        InfernoPersistence.setAchievementUnlocked(12, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[12]);
                    }
                    if(!InfernoPersistence.getAchievementUnlocked(13) && getAllRelicsCollectedState()){
                        InfernoPersistence.setAchievementUnlocked(13, true);
                        DanteCanvas.pushAchieveNotification(AchievementConstants.allAchievements[13]);
                    }
                    Audio.playFX(1036);
                    break;
            }

            // The animated path always enters the collected state, even for an unlisted kind.
            this.setState(1);
        }
    }

    public boolean getAllRelicsCollectedState(){
        // This is true only when achievements 8 to 12 are all unlocked; the order of the checks
        // does not affect the result.
        return  InfernoPersistence.getAchievementUnlocked(11) &&
                InfernoPersistence.getAchievementUnlocked(9) &&
                InfernoPersistence.getAchievementUnlocked(12) &&
                InfernoPersistence.getAchievementUnlocked(10) &&
                InfernoPersistence.getAchievementUnlocked(8);
    }

    /*
     * Saves the current state of the item.
     */
    public void saveState()
    {
        // The state snapshot is restored by loadState.
        savedState = state;
        playingPickup = false;
    }

    /*
     * Loads the previously saved state of the item.
     */
    public void loadState()
    {
        // Restoring goes through setState, so a changed state restarts its animation and an
        // unchanged one keeps playing.
        this.setState(savedState);
        playingPickup = false;
    }

    /**
     * Loads a new item from the loaded level data.
     *
     * @param gameScene Game Scene
     * @param posX X Position.
     * @param posY Y Position.
     */
    public static Item loadEntity(GameScene gameScene, int posX, int posY)
    {
        // These reads must follow the level data layout. The value read indexes ITEM_TYPES
        // directly.
        int relicID = Level.currentLevel.readUInt(4);
        return new Item(gameScene, ItemState.ITEM_TYPES[relicID], posX, posY);
    }
}
