/*
 * Base for drawables laid out as tiles. Subclasses report a tile's position and size by index and
 * draw one tile at a point, and both fill methods repeat tile 0 across the graphics clip. The pick
 * overloads default to no match, and the forms without a layer pass -1. isVisible defaults to 0.
 */
package unnamed;

public abstract class TilePainter {

    protected TilePainter() {
    }

    public int pick(int obstacle, int[] x) {
        return this.pick(obstacle, x, -1);
    }

    public int pick(int obstacle, int[] x, int z) {
        return 0;
    }

    final public int pick(int obstacle, Shape[] shapes) {
        return this.pick(obstacle, shapes, -1);
    }

    public int pick(int obstacle, Shape[] shapes, int z) {
        return 0;
    }

    public abstract void drawTile(CanvasGraphics g, int x, int y, int i);

    public abstract int getTileX(int index);

    public abstract int getTileY(int index);

    public abstract int getTileWidth(int index);

    public abstract int getTileHeight(int index);

    /**
     * A start before the clip edge is pulled back to the last grid line at or before that edge.
     * Example: clipX 0, startX -19 and tileW 8 give 19 % 8 = 3, so startX becomes -3. A start
     * already inside the clip is kept, which leaves the area between the clip edge and that start
     * undrawn.
     */
    public void fillTiles(CanvasGraphics g, int viewportX, int viewportY) {
        int clipX = g.getClipLeft();
        int clipY = g.getClipTop();
        int endX = clipX + g.getClipWidth();
        int endY = clipY + g.getClipHeight();
        int tileW = this.getTileWidth(0);
        int tileH = this.getTileHeight(0);
        int startX = this.getTileX(0) + viewportX;
        int startY = this.getTileY(0) + viewportY;
        if (startX < clipX) {
            int distFromEdge = clipX - startX;
            int offsetInTile = distFromEdge % tileW;
            startX = clipX - offsetInTile;
        }
        if (startY < clipY) {
            int distFromEdge = clipY - startY;
            int offsetInTile = distFromEdge % tileH;
            startY = clipY - offsetInTile;
        }
        // tileW and tileH must be positive: a zero size makes the remainder above throw or never
        // advances the loop, and a negative size never ends it.
        for (; startY < endY; startY += tileH) {
            for (int x = startX; x < endX; x += tileW) {
                this.drawTile(g, x, startY, 0);
            }
        }
    }

    public int isVisible() {
        return 0;
    }

    /**
     * Unlike fillTiles, this always fills the clip from its left and top edges, however far inside
     * the clip the tile's start lies.
     */
    public void fillTilesAt(CanvasGraphics g, int viewportX, int viewportY) {
        int clipX = g.getClipLeft();
        int clipY = g.getClipTop();
        int endX = clipX + g.getClipWidth();
        int endY = clipY + g.getClipHeight();
        int tileW = this.getTileWidth(0);
        int tileH = this.getTileHeight(0);
        int startX = this.getTileX(0) + viewportX;
        int startY = this.getTileY(0) + viewportY;
        // The offset is measured from the clip edge. Example: clipX 0, startX 19, tileW 8 gives 3,
        // moved back one tile to -5. A negative startX gives a negative remainder.
        int x = clipX + startX % tileW;
        if (x > clipX) x -= tileW;
        int y0 = clipY + startY % tileH;
        if (y0 > clipY) y0 -= tileH;
        for (int y = y0; y < endY; y += tileH) {
            for (int xi = x; xi < endX; xi += tileW) {
                this.drawTile(g, xi, y, 0);
            }
        }
    }

    /**
     * Draws tile 0 at the origin; Shape replaces this with its own outline drawing.
     */
    public void paint(CanvasGraphics g) {
        this.drawTile(g, 0, 0, 0);
    }
}
