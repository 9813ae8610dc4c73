/*
 * Describes one drawable gob as a rectangle cut from an image, drawn at an offset from a
 * caller-given point, together with one collision box. Every offset and size query takes a
 * transform: bit 4 swaps the axes, and bits 2 and 1 mirror x and y. Because of this, painting,
 * collision boxes and the fast-clip test all agree on where the gob lands. Gobs are built from an
 * image, from ARGB pixels, by copying a sub-region of another gob, or from a packed short record
 * in load. applyFilter rewrites the pixels of the image behind a group of gobs, and a static clip
 * rectangle lets paint skip off-screen gobs cheaply.
 */
package tbs.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.JgCanvas;

/**
 * Graphic object: one region of an image. The box (x, y, width, height) at the origin is what gets
 * drawn, from (regionX, regionY) of the image; the collision box, offset from the origin, is what
 * getCollisionBoxes and fillCollisionBox report. Gob fonts (RichFont) keep their metrics in the
 * collision fields.
 */
public class Gob extends Paintable {
    /**
     * Offset of the drawn box from the paint point before any transform; getOffsetX and getOffsetY
     * mirror or swap it.
     */
    public short x;
    public short y;
    public short width;
    public short height;
    public Image image;
    public short collisionX;
    public short collisionY;
    public short collisionWidth;
    public short collisionHeight;
    /**
     * Holds 0 or -1 as load decodes it; fillCollisionBox reports shape type 3 for 0 and 4 for
     * anything else.
     */
    public byte flags;
    /**
     * Top-left of the source rectangle inside image. copyFrom adds to it, so sub-gobs stay
     * relative to their parent's region.
     */
    public short regionX;
    public short regionY;
    /** Size after GobSet.stretch; 0 while not stretched. */
    public float scaledWidth;
    public float scaledHeight;

    /**
     * These are static, so one switch and one rectangle serve every gob, and setFastClip changes
     * the test for all later paint calls.
     */
    private static boolean fastClipEnabled;
    private static int fastClipX, fastClipY, fastClipWidth, fastClipHeight;

    /** When enabled, paint skips gobs that lie wholly outside the fast clip rectangle. */
    public static void setFastClipEnabled(boolean enabled) {
        fastClipEnabled = enabled;
    }

    public static void setFastClip(int x, int y, int width, int height) {
        fastClipX = x;
        fastClipY = y;
        fastClipWidth = width;
        fastClipHeight = height;
    }

    /** A gob showing the whole image. */
    public static Gob createFromImage(Image image) {
        // The region starts at (0, 0) and the collision box covers the whole image. Sizes are cast
        // to short.
        Gob gob = new Gob();
        gob.image = image;
        gob.width = (short) image.getWidth();
        gob.height = (short) image.getHeight();
        gob.collisionWidth = gob.width;
        gob.collisionHeight = gob.height;
        return gob;
    }

    /**
     * Splits this gob's region into 3 x 3 gobs: corners of borderX by borderY pixels, the middle
     * parts taking the rest.
     */
    public NinePatch get9PatchFrom3x3Split(int borderX, int borderY) {
        // Cut lines along each axis. Example: width 30 and borderX 8 give {0, 8, 22, 30}, so the
        // columns are 8, 14 and 8 wide.
        int[] xs = { 0, borderX, width - borderX, width };
        int[] ys = { 0, borderY, height - borderY, height };
        Gob[] patches = new Gob[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                Gob patch = new Gob();
                // Patches keep x and y at 0 and reference this gob's image; each region sits
                // inside this gob's region.
                patch.copyFrom(this, xs[col], ys[row], xs[col + 1] - xs[col], ys[row + 1] - ys[row]);
                patch.collisionWidth = patch.width;
                patch.collisionHeight = patch.height;
                // Patches are stored row-major, so index 4 is the centre and 0, 2, 6 and 8 are the
                // corners.
                patches[row * 3 + col] = patch;
            }
        }
        return new NinePatch(patches);
    }

    public static Gob createFromRGB(int[] rgb, int width, int height, boolean processAlpha) {
        Gob sprite = new Gob();
        // rgb holds width * height ARGB ints; with processAlpha false, their alpha byte is ignored
        // and every pixel is opaque.
        sprite.image = Image.createRGBImage(rgb, width, height, processAlpha);
        sprite.width = (short) width;
        sprite.height = (short) height;
        sprite.collisionWidth = (short) width;
        sprite.collisionHeight = (short) height;
        return sprite;
    }

    /**
     * Reads the whole image, not just the gob's region, and runs the filter over those pixels in
     * place. It then builds a new image and stores it in sprite.image, with alpha processing set
     * from what JgCanvas.imageIsAlphaUsed reports for the filtered pixels.
     */
    static void applyFilterTo(Gob sprite, RGBFilter mapper) {
        Image image = sprite.image;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        mapper.filterARGB8888(pixels);
        sprite.image = createFromRGB(pixels, width, height, JgCanvas.imageIsAlphaUsed(pixels)).image;
    }

    /**
     * Only the first gob's image is filtered; every other gob is then pointed at that new image.
     * An empty array does nothing.
     */
    public static void applyFilter(Gob[] sprites, RGBFilter mapper) {
        if (sprites.length > 0) {
            Gob first = sprites[0];
            applyFilterTo(first, mapper);
            for (int i = 1; i < sprites.length; i++) {
                sprites[i].image = first.image;
            }
        }
    }

    public static boolean isRotationUsed(int transform) {
        // Bit 4 is the axis swap that every width, height and offset query here tests.
        return (transform & 4) != 0;
    }

    @Override
    public int getCollisionBoxesByType(int transform, int[] out, int type) {
        // 1 when the collision box has positive size, else 0. This is also the count returned.
        int hasBounds = collisionWidth > 0 && collisionHeight > 0 ? 1 : 0;
        // Writes x, y, width and height after the transform, plus -1 in slot 4, but only when out
        // has room for all five. An array that is too short still gets the count back.
        if (hasBounds == 1 && out.length >= 5) {
            out[0] = getCollisionX(transform);
            out[1] = getCollisionY(transform);
            out[2] = getCollisionWidth(transform);
            out[3] = getCollisionHeight(transform);
            out[4] = -1;
        }

        return hasBounds;
    }

    @Override
    public int getCollisionBoxesByType(int transform, CollisionBox[] shapes, int type) {
        int hasBounds = collisionWidth > 0 && collisionHeight > 0 ? 1 : 0;
        if (hasBounds == 1 && shapes.length > 0) {
            // Filled at (0, 0), so the box is relative to the paint point.
            fillCollisionBox(shapes[0], 0, 0, transform);
        }

        return hasBounds;
    }

    /**
     * The draw position follows getOffsetX and getOffsetY; empty bounds draw nothing.
     */
    @Override
    public void paint(Graphics g, int x, int y, int transform) {
        int drawX = x + getOffsetX(transform);
        int drawY = y + getOffsetY(transform);
        // Rejects only boxes wholly outside the clip: one starting at or past its right or bottom
        // edge, or ending at or before its left or top edge. Example: clip (0, 0, 100, 100) skips
        // drawX 100 but paints drawX 99.
        if (fastClipEnabled && (drawX >= fastClipX + fastClipWidth || drawY >= fastClipY + fastClipHeight
                || drawX + getWidth(transform) <= fastClipX || drawY + getHeight(transform) <= fastClipY)) {
            return;
        }
        if (width > 0 && height > 0) {
            // The transform goes straight to drawRegion. With a TOP | LEFT anchor, drawRegion
            // places the transformed box's top-left at (drawX, drawY), matching getOffsetX and
            // getOffsetY.
            g.drawRegion(image, regionX, regionY, width, height, transform, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void copyFrom(Gob src, int x, int y, int w, int h) {
        image = src.image;
        // x and y are relative to src's region. The new bounds are cast to short, and this gob's
        // own offset and collision box are left untouched.
        setBounds(src.regionX + x, src.regionY + y, w, h);
    }

    /**
     * Expects at least ten shorts in this order: offset x, y, region x, y, width, height,
     * collision x, y, collision width with flag, collision height.
     */
    void load(short[] data) {
        x = data[0];
        y = data[1];
        regionX = data[2];
        regionY = data[3];
        width = data[4];
        height = data[5];
        collisionX = data[6];
        collisionY = data[7];
        // Bit 15 of data[8] carries the flag, the low 15 bits the frame width
        collisionWidth = (short) (data[8] & Short.MAX_VALUE);
        collisionHeight = data[9];
        // The short is sign-extended before the shift, so a set bit 15 gives flags -1 and a clear
        // bit gives 0. Example: 0x8010 gives collisionWidth 16 and flags -1.
        flags = (byte) (data[8] >>> 15);
    }

    public boolean fillCollisionBox(CollisionBox shape, int x, int y, int transform) {
        // With no transform, the box is the gob offset plus the collision offset.
        if (transform == 0) {
            shape.x = this.x + collisionX;
            shape.y = this.y + collisionY;
            shape.width = collisionWidth;
            shape.height = collisionHeight;
        } else if ((transform & 4) == 0) {
            shape.x = (transform & 2) == 0
                    ? this.x + collisionX
                    : -(this.x + collisionX + collisionWidth);
            shape.y = (transform & 1) == 0
                    ? this.y + collisionY
                    : -(this.y + collisionY + collisionHeight);
            shape.width = collisionWidth;
            shape.height = collisionHeight;
        } else {
            shape.x = (transform & 1) == 0
                    ? this.y + collisionY
                    : -(this.y + collisionY + collisionHeight);
            shape.y = (transform & 2) == 0
                    ? this.x + collisionX
                    : -(this.x + collisionX + collisionWidth);
            shape.width = collisionHeight;
            shape.height = collisionWidth;
        }

        shape.collisionGroup = -1;
        shape.shapeType = flags == 0 ? 3 : 4;
        // The caller's position is added after the transform, so it is never mirrored.
        shape.x += x;
        shape.y += y;
        // The shape is filled even when the box is empty; the return value tells whether it
        // counts.
        return collisionWidth > 0 && collisionHeight > 0;
    }

    /**
     * Same transform rules as getOffsetX, applied to the frame box.
     */
    public final int getCollisionX(int transform) {
        return (transform & 4) != 0
                ? (transform & 1) == 0 ? y + collisionY : -(y + collisionY + collisionHeight)
                : (transform & 2) == 0 ? x + collisionX : -(x + collisionX + collisionWidth);
    }

    public final int getCollisionY(int transform) {
        return (transform & 4) != 0
                ? (transform & 2) == 0 ? x + collisionX : -(x + collisionX + collisionWidth)
                : (transform & 1) == 0 ? y + collisionY : -(y + collisionY + collisionHeight);
    }

    public final int getCollisionWidth(int transform) {
        return (transform & 4) == 0 ? collisionWidth : collisionHeight;
    }

    public final int getCollisionHeight(int transform) {
        return (transform & 4) == 0 ? collisionHeight : collisionWidth;
    }

    @Override
    public int getOffsetX(int transform) {
        // With bit 4 set, x comes from y and height, mirrored when bit 1 is set. Otherwise it
        // comes from x and width, mirrored when bit 2 is set. Example: x 3, width 10 and transform
        // 2 give -13, so the box spans -13 to -3.
        return (transform & 4) != 0
                ? (transform & 1) == 0 ? y : -(y + height)
                : (transform & 2) == 0 ? x : -(x + width);
    }

    @Override
    public int getOffsetY(int transform) {
        return (transform & 4) != 0
                ? (transform & 2) == 0 ? x : -(x + width)
                : (transform & 1) == 0 ? y : -(y + height);
    }

    @Override
    public final int getWidth(int transform) {
        return (transform & 4) == 0 ? width : height;
    }

    @Override
    public final int getHeight(int transform) {
        return (transform & 4) == 0 ? height : width;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getCollisionNumber() {
        return collisionWidth > 0 && collisionHeight > 0 ? 1 : 0;
    }

    public void setBounds(int regionX, int regionY, int width, int height) {
        // Values are cast to short, so anything outside -32768..32767 wraps.
        this.regionX = (short) regionX;
        this.regionY = (short) regionY;
        this.width = (short) width;
        this.height = (short) height;
    }
}
