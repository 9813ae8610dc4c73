/*
 * A scrolling tile animation that sits at a fixed spot in the world. The base class handles
 * scrolling, offset wrapping and the tiled fill. This subclass keeps the world x/y and, on each
 * paint, turns it into screen coordinates by subtracting the camera offset. loadEntity reads the
 * type, size, start offset and speeds from the level stream.
 */
package dante.entity;

import constants.WaterConstants;

import dante.entity.base.AnimationDataType;
import dante.level.Level;

import javax.microedition.lcdui.Graphics;

public class ScrollTileAnimationEntity extends ScrollTileAnimation
{
    // x - position in world to paint animation at
    // y - position in world to paint animation at
    int x, y;

    public ScrollTileAnimationEntity(Level level, final AnimationDataType type, final int x, final int y, final int startX, final int startY, final int width, final int height, final int speedX, final int speedY) {
        // inTileXY is true, so the base multiplies width and height by the level's tile size.
        // startX/startY only seed the scroll offset modulo the image size, not where it is drawn.
        super(level, type, startX, startY, true, width, height, speedX, speedY);

        this.x = x;
        this.y = y;
    }

    @Override
    public void paint(Graphics g, int xo, int yo) {
        // Example: x=320 with xo=300 paints at screen x=20, and the base clips from there.
        super.paint(g, x - xo, y - yo);
    }

    public static ScrollTileAnimationEntity loadEntity(final Level level, final int x, final int y) {
        final int typeIndex = Level.currentLevel.readUInt(3);
        final int width = Level.currentLevel.readUInt(16);
        final int height = Level.currentLevel.readUInt(16);
        // The offsets read here become the base's startX/startY.
        final int offsetX = Level.currentLevel.readSInt(16);
        final int offsetY = Level.currentLevel.readSInt(16);
        final int speedX = Level.currentLevel.readSInt(16);
        final int speedY = Level.currentLevel.readSInt(16);
        return new ScrollTileAnimationEntity(level, WaterConstants.scrollAnimationTypes[typeIndex], x, y, offsetX, offsetY, width, height, speedX, speedY);
    }
}
