/*
 * Base for positioned, drawable level entities. The constructor copies the type's collision boxes
 * twice: once unmodified as a base, and once in world space, offset by the spawn position. Each
 * update first decides visibility against the camera view, then runs the subclass's render step,
 * then advances the animation player. paint draws only when the last update found the entity
 * visible.
 */
package dante.entity.base;

import dante.animation.AnimPlayerWrapper;
import dante.camera.Camera;
import dante.level.Level;
import dante.player.Player;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.Paintable;

public abstract class GameEntity {
    /**
     * Static flag shared by every entity and set by each constructor; while it is false, update
     * sets it once the player is no longer at rest.
     */
    public static boolean initialized;
    protected Level level;
    protected Player player;
    public int positionX;
    public int positionY;
    public int[] collisionBox;
    protected int[] baseCollisionBox;
    protected boolean visible;
    protected AnimPlayerWrapper animPlayer;

    public GameEntity(Level level, Player player, int x, int y, int[] collisionBox) {
        this.level = level;
        this.player = player;

        this.collisionBox = new int[collisionBox.length];
        this.baseCollisionBox = new int[collisionBox.length];

        int length = collisionBox.length;

        for (int index = 0; index < length; index++) {
            this.collisionBox[index] = collisionBox[index];
            this.baseCollisionBox[index] = collisionBox[index];
        }

        this.positionX = x;
        this.positionY = y;

        // offset each five-int box by the entity position
        if (length >= 5) {
            for (int index = 0; index < length; index += 5) {
                // Only x and y of each box are shifted; a base box at (4, 8) on an entity at (100,
                // 50) becomes (104, 58), and the other three ints stay as given.
                this.collisionBox[index] = this.baseCollisionBox[index] + x;
                this.collisionBox[index + 1] = this.baseCollisionBox[index + 1] + y;
            }
        }

        initialized = true;
    }

    public void update(int timeDelta) {
        if (!initialized) {
            initialized = !this.player.atRest;
        }

        if (this.animPlayer != null) {
            // Tests the player's current absolute frame against the camera view at the entity's
            // position; with no player the entity is not visible and paint draws nothing.
            this.visible = this.animPlayer.getAbsoluteFrame().isVisible(Camera.viewRect, this.positionX, this.positionY);
        } else {
            this.visible = false;
        }

        // Subclass logic runs after visibility is decided and before the animation advances.
        render(timeDelta);

        if (this.animPlayer != null) {
            this.animPlayer.render(timeDelta);
        }
    }

    public abstract void render(int timeDelta);

    public void paint(Graphics g, int cameraX, int cameraY) {
        if (this.animPlayer != null && this.visible) {
            // Converts the world position to a screen position by subtracting the camera origin.
            int screenX = this.positionX - cameraX;
            int screenY = this.positionY - cameraY;

            this.animPlayer.draw(g, screenX, screenY);
        }
    }

    public Paintable getPaintable() {
        return this.animPlayer;
    }
}
