/*
 * An axis-aligned box with a layer and a shape type, which TilePainter treats as a single tile.
 * The tile getters return its position and size for any index, and drawTile paints it shifted by
 * an offset. pick reports the shape when it has area and matches the layer. For intersects, type 3
 * is a box and every other type is a circle; paint draws type 4 as an arc outline and everything
 * else as a rectangle outline.
 */
package unnamed;

public class Shape extends TilePainter {
    public int x;
    public int y;
    public int width;
    public int height;
    public int layer;
    public int shapeType;
    /**
     * intersects reuses this as its box argument and overwrites its fields on each non-box call.
     */
    public static final Shape scratch = new Shape();

    public Shape() {
        this.shapeType = 3;
    }

    public Shape(int type) {
        this.shapeType = type;
    }

    /**
     * Works from the box centre. Offsets beyond half the size plus the radius miss, offsets within
     * half the size on either axis hit, and the corner case compares the distance to the nearest
     * corner. Example: box 0,0,10x10 and circle 13,13 with radius 4 give dx=dy=8, and 3*3+3*3 = 18
     * > 16 gives false.
     */
    public static boolean intersectsCircle(int cx, int cy, int radius, Shape rect) {
        int halfW = rect.width >> 1;
        int halfH = rect.height >> 1;
        int dx = Math.abs(cx - rect.x - halfW);
        int dy = Math.abs(cy - rect.y - halfH);
        if (dx > halfW + radius) {
            return false;
        } else if (dy > halfH + radius) {
            return false;
        } else if (dx <= halfW) {
            return true;
        } else if (dy <= halfH) {
            return true;
        } else {
            int dist = dx - halfW;
            return dist * dist + (dy - halfH) * (dy - halfH) <= radius * radius;
        }
    }

    @Override
    public int pick(int anchor, Shape[] out, int layerFilter) {
        // The result is 1 only for a shape with positive width and height on the requested layer,
        // or on any layer when layerFilter is negative. anchor is ignored, and a match is copied
        // into out[0], which must be non-null.
        int matched = this.width > 0 && this.height > 0 && (layerFilter < 0 || layerFilter == this.layer) ? 1 : 0;
        if (matched == 1 && out.length > 0) {
            this.copyTo(out[0]);
        }
        return matched;
    }

    @Override
    public void drawTile(CanvasGraphics g, int x, int y, int unused) {
        // Shifting, painting and shifting back lets paint see the offset position while the fields
        // end up unchanged.
        this.x += x;
        this.y += y;
        this.paint(g);
        this.x -= x;
        this.y -= y;
    }

    public void copyTo(Shape out) {
        out.x = this.x;
        out.y = this.y;
        out.width = this.width;
        out.height = this.height;
        out.layer = this.layer;
        out.shapeType = this.shapeType;
    }

    @Override
    public int getTileX(int index) {
        return this.x;
    }

    @Override
    public int getTileY(int index) {
        return this.y;
    }

    @Override
    public int getTileWidth(int index) {
        return this.width;
    }

    @Override
    public int getTileHeight(int index) {
        return this.height;
    }

    @Override
    public int isVisible() {
        return this.width > 0 && this.height > 0 ? 1 : 0;
    }

    public boolean intersects(int x, int y, int width, int height) {
        if (this.shapeType == 3) {
            // Edges that only touch do not count, and a box of zero or negative size never
            // intersects.
            return x + width > this.x && y + height > this.y && this.x + this.width > x && this.y + this.height > y && width > 0 && height > 0 && this.width > 0 && this.height > 0;
        } else {
            // treated as a circle whose diameter is the width
            int halfW = this.width >> 1;
            int realX = this.x + halfW;
            // The centre's y also adds halfW, so height plays no part for non-box types.
            int realY = this.y + halfW;
            scratch.x = x;
            scratch.y = y;
            scratch.width = width;
            scratch.height = height;
            return intersectsCircle(realX, realY, halfW, scratch);
        }
    }

    @Override
    public void paint(CanvasGraphics g) {
        if (this.width > 0 && this.height > 0) {
            if (this.shapeType == 4) {
                g.drawArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
            } else {
                g.drawRectOutline(this.x, this.y, this.width - 1, this.height - 1);
            }
        }
    }

    @Override
    public String toString() {
        return "x,y:" + this.x + "," + this.y + ", WxH:" + this.width + "," + this.height;
    }
}
