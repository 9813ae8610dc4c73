/*
 * Places an animated scenery entity whose animation comes from a per-type table. It marks its
 * collision box in the level map when created and advances its animation from update only while it
 * overlaps Camera.viewRect. loadEntity reads the instance fields from the current level's bit
 * stream in a fixed order and builds a type-specific animation type before construction.
 */
package dante.entity;

import dante.animation.AnimationData;
import dante.camera.Camera;
import dante.entity.base.AnimPlayerWrapperType;
import dante.entity.base.GameEntity;
import dante.level.Level;
import dante.player.Player;

import jg.util.IntHashtable;

public class Decoration extends GameEntity {

    /* Registre des donnees d'animation pour chaque type de decoration */
    final private static IntHashtable animationDataByType;

    static {
        // Maps each decoration type read from level data to base animation data. loadEntity takes
        // the gob id and a read width from each entry, so the state passed in must be one of these
        // seven keys.
        animationDataByType = new IntHashtable(15);
        animationDataByType.put(11, new AnimationData(1166, 14));
        animationDataByType.put(9, new AnimationData(1159, 15));
        animationDataByType.put(6, new AnimationData(1150, 16));
        animationDataByType.put(7, new AnimationData(1153, 15));
        animationDataByType.put(2, new AnimationData(1133, 15));
        animationDataByType.put(13, new AnimationData(1183, 12));
        animationDataByType.put(0, new AnimationData(1126, 42));
    }

    public static int maxPaintLayer;
    public AnimPlayerWrapperType type;
    public int paintLayer;
    int startOffset;
    int idleTimer;
    
    public Decoration(Level level, Player player, AnimPlayerWrapperType type, int x, int y, int paintLayer) {
        super(level, player, x, y, type.getCollisionBox());
        this.type = type;
        this.animPlayer = type.animPlayer.createAnim();
        this.animPlayer.load();
        level.setLevelCollisionMap(this.collisionBox, true);
        this.paintLayer = paintLayer;
    }

    public Decoration(Level level, Player player, AnimPlayerWrapperType type, int x, int y, int offset, int animIndexOffset, int paintLayer) {
        // offset advances the animation once, and animIndexOffset is stored as startOffset.
        this(level, player, type, x, y, paintLayer);
        this.animPlayer.update(offset);
        this.startOffset = animIndexOffset;
    }

    @Override
    public void update(int timeElapsed) {
        if (this.animPlayer != null) {
            // Visibility is recomputed every frame, and decorations off screen are not advanced.
            this.visible = this.animPlayer.getAbsoluteFrame().isVisible(Camera.viewRect, this.positionX, this.positionY);
            if (this.visible) {
                if (this.animPlayer.getLoopsRemaining() == 0) {
                    if (this.idleTimer <= 0) {
                        this.idleTimer = 0;
                        this.animPlayer.setAnimIndex(this.animPlayer.getAnimIndex());
                    } else {
                        this.idleTimer += timeElapsed;
                    }
                } else {
                    this.animPlayer.update(timeElapsed);
                }
            }
        } else {
            this.visible = false;
        }
    }

    /**
     * Does nothing; all per-frame work for decorations happens in update.
     */
    @Override
    public void render(int timeElapsed) {
    }

    public static Decoration loadEntity(Level level, Player player, int x, int y, int state) {
        boolean hasStartOffset = state == 0;
        AnimationData animData = (AnimationData) animationDataByType.get(state);
        int animIndex;
        int startIndex;
        int animFrameIndexOffset = hasStartOffset ? 32 : 0;
        // The width of this read depends on the type: the table's second value minus 8, and minus
        // another 32 for type 0. For type 0 that is 42 − 8 − 32 = 2 bits, and for type 11 it is 14
        // − 8 = 6 bits.
        animIndex = Level.currentLevel.readUInt(animData.frameIndex - 8 - animFrameIndexOffset);
        int startOffset;
        if (hasStartOffset) {
            // Only type 0 carries a signed 16-bit start offset and an unsigned 16-bit start index.
            // Other types use zero for both, so their animation starts unadvanced.
            startOffset = Level.currentLevel.readSInt(16);
            startIndex = Level.currentLevel.readUInt(16);
        } else {
            startOffset = 0;
            startIndex = 0;
        }
        int paintLayer = Level.currentLevel.readUInt(8);

        // A new AnimationData keeps the table's gob id but uses the index read from the stream, so
        // the shared table entry is left unchanged.
        AnimationData animationDataCopy = new AnimationData(animData.gobId, animIndex);
        AnimPlayerWrapperType animPlayerWrapperType = new AnimPlayerWrapperType(animationDataCopy);

        // Start offset advances the animation, start index is kept as startOffset, and the last
        // 8-bit value becomes paintLayer.
        return new Decoration(level, player, animPlayerWrapperType, x, y, startOffset, startIndex, paintLayer);
    }
}
