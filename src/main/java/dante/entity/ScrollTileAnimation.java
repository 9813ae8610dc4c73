package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.entity.base.AnimationDataType;
import dante.level.Level;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.scene.Stage;
import tbs.scene.math.TMath;

// scroll animations - loads an animation and scrolls it at a consistent speed
// sets the width and height of the area for the animation, starting at the world x/y
public class ScrollTileAnimation {

    // anim - animation to display
    public AnimPlayerWrapper anim;

    // tileWidth - width of image
    // tileHeight - height of image
    int tileWidth, tileHeight;

    // offsetX - offset for x ordinate
    // offsetY - offset for y ordinate
    double offsetX, offsetY;

    // width - width of area
    // height - height of area
    int width, height;

    // speedX - horizontal scroll speed
    // speedY - vertical scroll speed
    double speedX, speedY;

    /**
     * x and y set only the starting scroll phase, reduced modulo the tile size. width and height
     * count tiles when inTileXY is true, pixels otherwise.
     */
    public ScrollTileAnimation(Level level, final AnimationDataType type, final int x, int y, boolean inTileXY, int width, int height, int speedX, int speedY) {
        final int previousLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(10);
        anim = type.getAnimationPlayerWrapper();
        anim.load();
        ResourceCache.setCacheLevel(previousLevel);

        tileWidth = anim.getWidth(0);
        tileHeight = anim.getHeight(0);
        // Frame 0 must have a nonzero size, or the int modulus throws.
        offsetX = x % tileWidth;
        offsetY = y % tileHeight;
        if (inTileXY) {
            this.width = level.tileWidth * width;
            this.height = level.tileHeight * height;
        } else {
            this.width = width;
            this.height = height;
        }

        // set direction
        this.speedX = speedX;
        this.speedY = speedY;
        // Raw speeds stay unscaled until init runs. init must run exactly once, because a second
        // call scales again.
        if (level.tileWidth > 0) {
            init(level);
        }
    }

    public void init(Level level) {

        // translate x and y rate to pixel values, scaled per unit of time
        speedX = (Level.computeRealPixels(speedX, level.tileWidth, 22)) / 3000d;
        speedY = (Level.computeRealPixels(speedY, level.tileHeight, 22)) / 3000d;
    }

    public void update(final int time) {
        offsetX += (speedX * (double) time);
        offsetY += (speedY * (double) time);

        // wrap offsets within one tile
        while (offsetX >= tileWidth) {
            offsetX -= tileWidth;
        }
        while (offsetX <= -tileWidth) {
            offsetX += tileWidth;
        }
        while (offsetY >= tileHeight) {
            offsetY -= tileHeight;
        }
        while (offsetY <= -tileHeight) {
            offsetY += tileHeight;
        }

        // update anim
        if (anim.getAnimSet().getFrameNumber(anim.getAnimIndex()) > 0) {
            anim.update(time);
        }
    }

    public void paint(Graphics g, int x, int y) {

        final int screenWidth = Stage.getWidth();
        final int screenHeight = Stage.getHeight();
        final int clipLeft = Math.max(0, x);
        final int clipTop = Math.max(0, y);
        final int visibleWidth = Math.min(screenWidth, width);
        final int visibleHeight = Math.min(screenHeight, height);

        // get clip and determine if a restore is needed
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        // The clip is changed only when it differs. Afterwards it is reset to the full screen, not
        // to the clip found on entry.
        final boolean restoreClip = (clipLeft != clipX || clipTop != clipY || visibleWidth != clipW || visibleHeight != clipH);

        if (restoreClip) {
            g.setClip(clipLeft, clipTop, visibleWidth, visibleHeight);
        }

        // A positive offset is moved back one tile so the fill starts at or before the area's
        // edge. For example, offset 10 with tile 32 gives -22.
        final int imageX = TMath.roundToNearestInt(offsetX > 0 ? offsetX - tileWidth : offsetX);
        final int imageY = TMath.roundToNearestInt(offsetY > 0 ? offsetY - tileHeight : offsetY);
        anim.fill(g, imageX + x, imageY + y);

        // restore clip
        if (restoreClip) {
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    public static ScrollTileAnimation loadGlobalEntity(Level level, AnimationDataType type, final int width, final int height) {
        final boolean active = Level.currentLevel.readBoolean();
        final int speedX = Level.currentLevel.readSInt(16);
        final int speedY = Level.currentLevel.readSInt(16);
        // An inactive entry still consumes its speed fields and returns null. An active one starts
        // at a random phase.
        return active ? new ScrollTileAnimation(level, type, TMath.nextRandomInt(width), TMath.nextRandomInt(height), false, width, height, speedX, speedY) : null;
    }
}
