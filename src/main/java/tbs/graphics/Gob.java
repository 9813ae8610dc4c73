package unnamed;

/**
 * Painter for one region of an image. The bounds box at the origin is what gets drawn; the frame
 * box, offset from the origin, is what pick and fillRegion report.
 */
public class ImageSprite extends TilePainter {
    public short originX;
    public short originY;
    public short boundsWidth;
    public short boundsHeight;
    public GameImage image;
    public short frameOffsetX;
    public short frameOffsetY;
    public short frameWidth;
    public short frameHeight;
    public byte flags;
    public short imageX;
    public short imageY;

    public static ImageSprite fromRgb(int[] rgb, int width, int height, boolean processAlpha) {
        ImageSprite sprite = new ImageSprite();
        sprite.image = GameImage.createRGBImage(rgb, width, height, processAlpha);
        sprite.boundsWidth = (short) width;
        sprite.boundsHeight = (short) height;
        sprite.frameWidth = (short) width;
        sprite.frameHeight = (short) height;
        return sprite;
    }

    /**
     * Replaces the sprite's image with a recoloured copy.
     */
    static void applyFilterTo(ImageSprite sprite, PaletteMapper mapper) {
        GameImage image = sprite.image;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        mapper.mapPixels(pixels);
        sprite.image = fromRgb(pixels, width, height, GameCanvas.hasPendingEntries(pixels)).image;
    }

    /**
     * Only the first sprite is filtered. The others are pointed at its new image, replacing
     * whatever image they had.
     */
    public static void applyFilter(ImageSprite[] sprites, PaletteMapper mapper) {
        if (sprites.length > 0) {
            ImageSprite first = sprites[0];
            applyFilterTo(first, mapper);
            for (int i = 1; i < sprites.length; i++) {
                sprites[i].image = first.image;
            }
        }
    }

    public static boolean isTransposed(int transform) {
        return (transform & 4) != 0;
    }

    @Override
    public int pick(int transform, int[] out, int offset) {
        // Returns 1 when the frame box is non-empty. out is written only when it has room for five
        // values.
        int hasBounds = frameWidth > 0 && frameHeight > 0 ? 1 : 0;
        if (hasBounds == 1 && out.length >= 5) {
            out[0] = getPixelX(transform);
            out[1] = getPixelY(transform);
            out[2] = getPixelWidth(transform);
            out[3] = getPixelHeight(transform);
            out[4] = -1;
        }

        return hasBounds;
    }

    @Override
    public int pick(int transform, Shape[] shapes, int offset) {
        int hasBounds = frameWidth > 0 && frameHeight > 0 ? 1 : 0;
        if (hasBounds == 1 && shapes.length > 0) {
            fillRegion(shapes[0], 0, 0, transform);
        }

        return hasBounds;
    }

    /**
     * The draw position follows getTileX and getTileY; empty bounds draw nothing.
     */
    @Override
    public void drawTile(CanvasGraphics g, int x, int y, int transform) {
        int drawX = x + ((transform & 4) != 0
                ? (transform & 1) == 0 ? originY : -(originY + boundsHeight)
                : (transform & 2) == 0 ? originX : -(originX + boundsWidth));
        int drawY = y + ((transform & 4) != 0
                ? (transform & 2) == 0 ? originX : -(originX + boundsWidth)
                : (transform & 1) == 0 ? originY : -(originY + boundsHeight));
        if (boundsWidth > 0 && boundsHeight > 0) {
            g.drawImageRegion(image, imageX, imageY, boundsWidth, boundsHeight, transform, drawX, drawY, 20);
        }
    }

    /**
     * Shares src's image, with x and y taken relative to src's image region.
     */
    public void copyFrom(ImageSprite src, int x, int y, int w, int h) {
        image = src.image;
        setBounds(src.imageX + x, src.imageY + y, w, h);
    }

    /**
     * Expects ten values: origin, image position, bounds size, frame offset, frame width with flag
     * bit, and frame height.
     */
    void load(short[] data) {
        originX = data[0];
        originY = data[1];
        imageX = data[2];
        imageY = data[3];
        boundsWidth = data[4];
        boundsHeight = data[5];
        frameOffsetX = data[6];
        frameOffsetY = data[7];
        // Bit 15 of data[8] carries the flag, the low 15 bits the frame width
        frameWidth = (short) (data[8] & Short.MAX_VALUE);
        frameHeight = data[9];
        // The short is sign-extended before the shift, so a set bit 15 gives flags -1 and a clear
        // bit gives 0. Example: 0x8010 gives frameWidth 16 and flags -1.
        flags = (byte) (data[8] >>> 15);
    }

    /**
     * Writes the frame box under transform, shifted by (x, y). The shape is filled either way, and
     * the return value says whether the box is non-empty.
     */
    public boolean fillRegion(Shape shape, int x, int y, int transform) {
        if (transform == 0) {
            shape.x = originX + frameOffsetX;
            shape.y = originY + frameOffsetY;
            shape.width = frameWidth;
            shape.height = frameHeight;
        } else if ((transform & 4) == 0) {
            shape.x = (transform & 2) == 0
                    ? originX + frameOffsetX
                    : -(originX + frameOffsetX + frameWidth);
            shape.y = (transform & 1) == 0
                    ? originY + frameOffsetY
                    : -(originY + frameOffsetY + frameHeight);
            shape.width = frameWidth;
            shape.height = frameHeight;
        } else {
            shape.x = (transform & 1) == 0
                    ? originY + frameOffsetY
                    : -(originY + frameOffsetY + frameHeight);
            shape.y = (transform & 2) == 0
                    ? originX + frameOffsetX
                    : -(originX + frameOffsetX + frameWidth);
            shape.width = frameHeight;
            shape.height = frameWidth;
        }

        shape.layer = -1;
        // Any non-zero flag selects type 4.
        shape.shapeType = flags == 0 ? 3 : 4;
        shape.x += x;
        shape.y += y;
        return frameWidth > 0 && frameHeight > 0;
    }

    /**
     * Same transform rules as getTileX, applied to the frame box.
     */
    public final int getPixelX(int transform) {
        return (transform & 4) != 0
                ? (transform & 1) == 0 ? originY + frameOffsetY : -(originY + frameOffsetY + frameHeight)
                : (transform & 2) == 0 ? originX + frameOffsetX : -(originX + frameOffsetX + frameWidth);
    }

    public final int getPixelY(int transform) {
        return (transform & 4) != 0
                ? (transform & 2) == 0 ? originX + frameOffsetX : -(originX + frameOffsetX + frameWidth)
                : (transform & 1) == 0 ? originY + frameOffsetY : -(originY + frameOffsetY + frameHeight);
    }

    public final int getPixelWidth(int transform) {
        return (transform & 4) == 0 ? frameWidth : frameHeight;
    }

    public final int getPixelHeight(int transform) {
        return (transform & 4) == 0 ? frameHeight : frameWidth;
    }

    @Override
    public int getTileX(int transform) {
        return (transform & 4) != 0
                ? (transform & 1) == 0 ? originY : -(originY + boundsHeight)
                : (transform & 2) == 0 ? originX : -(originX + boundsWidth);
    }

    @Override
    public int getTileY(int transform) {
        return (transform & 4) != 0
                ? (transform & 2) == 0 ? originX : -(originX + boundsWidth)
                : (transform & 1) == 0 ? originY : -(originY + boundsHeight);
    }

    @Override
    public final int getTileWidth(int transform) {
        return (transform & 4) == 0 ? boundsWidth : boundsHeight;
    }

    @Override
    public final int getTileHeight(int transform) {
        return (transform & 4) == 0 ? boundsHeight : boundsWidth;
    }

    @Override
    public int isVisible() {
        return frameWidth > 0 && frameHeight > 0 ? 1 : 0;
    }

    /**
     * Sets only the image region and its size; origin and frame stay as they are.
     */
    public void setBounds(int imageX, int imageY, int width, int height) {
        this.imageX = (short) imageX;
        this.imageY = (short) imageY;
        boundsWidth = (short) width;
        boundsHeight = (short) height;
    }
}
