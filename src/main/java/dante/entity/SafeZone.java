package dante.entity;

import constants.ExitState;
import constants.ItemState;

import dante.Audio;
import dante.entity.base.GameEntity;
import dante.entity.base.SimpleType;
import dante.level.Level;
import dante.scenes.GameScene;

// collision volume for a safe zone
// useful to save the game when reaching specific points in the game
public class SafeZone extends GameEntity
{
    // scene - reference to the level's active scene
    GameScene scene;

    // type - type of the zone
    public SimpleType type;

    // saving
    // id - identifier for the volume
    // activated - flag to determine if the volume was recently activated
    public int id, spawnDirection;
    public boolean activated, persistent;

    public SafeZone(GameScene scene, final SimpleType type, final int x, final int y, int id, int spawnDirection, boolean persistent) {
        super(scene.level, scene.player, x, y, type.getCollisionBox());

        this.type = type;
        this.scene = scene;
        animPlayer = type.animPlayer.createAnim();
        animPlayer.load();

        this.id = id;
        this.spawnDirection = spawnDirection;
        this.persistent = persistent;
    }

    @Override
    public void render(int tick) {

        if (player.intersectsCollisionBox(collisionBox, 0)) {
            player.inSafeZone = true;

            if (initialized && player.atRest) {

                // show save iff we're not saving already
                if (!activated) {
                    scene.hud.setItemNotification(ItemState.saveNotification);
                    Audio.playFX(1038);

                    // save state
                    level.saveLevelState(id);
                    activated = true;
                }
                // Cleared after any grounded contact, so a later save needs initialized set again.
                initialized = false;
            }

        } else {
            if (player.atRest) {
                activated = false;
            }
        }
    }

    /**
     * Fields are read in stream order: type index, then the spawn direction, then the persistent
     * flag.
     */
    public static SafeZone loadEntity(GameScene scene, final int x, final int y, final int id) {

        final int typeIndex = Level.currentLevel.readUInt(1);
        final int spawnDirection = Level.currentLevel.readUInt(2);
        final boolean persistent = Level.currentLevel.readBoolean();
        return new SafeZone(scene, ExitState.safeZoneTypes[typeIndex], x, y, id, spawnDirection, persistent);
    }
}
