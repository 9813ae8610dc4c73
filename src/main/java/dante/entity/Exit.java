package dante.entity;

import constants.ExitState;
import constants.ItemState;

import dante.Audio;
import dante.animation.AnimPlayerWrapper;
import dante.entity.base.GameEntity;
import dante.level.Level;
import dante.player.Player;
import dante.scenes.GameScene;

/**
 * Exit that completes the level when the player stands on it while it is activated. Otherwise it
 * only shows the locked notification.
 */
public class Exit extends GameEntity
{
    public boolean activated;

    GameScene scene;

    /**
     * A reference to the culpable entity's type.
     * <br>
     * This expects the EXIT values in {@link ExitState}.
     */
    public ExitType type;

    AnimPlayerWrapper openAnim, closedAnim;

    /**
     * Constructs a new {@link Exit} as specified in the
     * level data.
     *
     * @param scene The game scene that we belong to.
     * @param type Entity type.
     * @param posX The exit's x position in world space.
     * @param posY The exit's y position in world space.
     */
    public Exit(GameScene scene, Level level, Player player, ExitType type, int posX, int posY)
    {
        // Each exit creates and loads its own open and closed players from the shared type
        // templates.
        super(level, player, posX, posY, type.getCollisionBox());
        this.scene = scene;
        this.type = type;
        this.openAnim = type.openAnim.createAnim();
        this.openAnim.load();
        this.closedAnim = type.closedAnim.createAnim();
        this.closedAnim.load();
    }

    /**
     * Renders this exit.
     */
    @Override
    public void render(int delta)
    {
        if(initialized)
        {
            // The player must be on the ground, so passing over the exit mid-jump does nothing.
            if(player.intersectsCollisionBox(collisionBox, 0) && player.atRest)
            {
                if(activated)
                {
                    Audio.playFX(1039);
                    scene.completeLevel();
                    // Clearing initialized stops later frames from completing the level a second
                    // time.
                    initialized = false;
                } else
                {
                    // This runs on every frame the grounded player overlaps a locked exit.
                    scene.hud.setItemNotification(ItemState.EXIT_LOCKED_NOTIFICATION);
                }
            }
        }
    }

    /*
     * Activate the exit.
     */
    public void activateExit(boolean state, boolean fade)
    {
        // The fade flag only controls the notification and sound. Passing false switches the
        // animation silently.
        activated = state;

        if(activated)
        {
            animPlayer = openAnim;

            if(fade)
            {
                scene.hud.setItemNotification(ItemState.EXIT_OPEN_NOTIFICATION);
                Audio.playFX(1027);
            }
        } else
        {
            animPlayer = closedAnim;
        }
    }

    /**
     * Loads a new exit from the loaded level data.
     *
     * @param scn Game scene instance.
     * @param level Level instance.
     * @param plr Player instance.
     * @param posX X Position.
     * @param posY Y Position.
     */
    public static Exit loadEntity(GameScene scn, Level level, Player plr, int posX, int posY)
    {
        return new Exit(scn, level, plr,
                ExitState.EXIT_TYPE, posX, posY);
    }
}
