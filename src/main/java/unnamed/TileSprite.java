/*
 * Stands for one numbered piece of a SpriteData as a tile painter. Picking, bounds filling and
 * painting all pass its tile index to the SpriteData, while this object keeps its own bounding box
 * for layout. The box queries follow the usual transform rules: bit 4 swaps the axes, and bits 2
 * and 1 mirror x and y. A negative index makes isVisible return 0 without asking the tile set.
 */
package unnamed;

public class TileSprite extends TilePainter {
    private final SpriteData tileSet;
    private final short tileIndex;
    public final short originX;
    public final short originY;
    public final short boundsWidth;
    public final short boundsHeight;

    /**
     * bounds holds origin x, origin y, width and height, each cast to short.
     */
    TileSprite(SpriteData tileSet, int tileIndex, int[] bounds) {
        this.tileSet = tileSet;
        this.tileIndex = (short) tileIndex;
        this.originX = (short) bounds[0];
        this.originY = (short) bounds[1];
        this.boundsWidth = (short) bounds[2];
        this.boundsHeight = (short) bounds[3];
    }

    @Override
    public int pick(int transform, int[] out, int offset) {
        return tileSet.fillPieceData(tileIndex, transform, out, offset);
    }

    @Override
    public int pick(int transform, Shape[] shapes, int offset) {
        return tileSet.fillPieceBounds(tileIndex, transform, shapes, offset);
    }

    @Override
    public void drawTile(CanvasGraphics g, int x, int y, int transform) {
        tileSet.paintFrame(g, tileIndex, x, y, transform);
    }

    public boolean intersects(Rectangle rect, int x, int y) {
        int left = originX + x;
        int top = originY + y;
        // The comparisons are strict, so boxes that only touch do not intersect. Example: origin 0
        // placed at x 10 with width 5 spans 10 to 15, so a rect starting at 15 misses.
        return rect.x + rect.width > left
                && rect.y + rect.height > top
                && left + boundsWidth > rect.x
                && boundsHeight + top > rect.y;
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
    public int getTileWidth(int transform) {
        return (transform & 4) == 0 ? boundsWidth : boundsHeight;
    }

    @Override
    public int getTileHeight(int transform) {
        return (transform & 4) == 0 ? boundsHeight : boundsWidth;
    }

    @Override
    public int isVisible() {
        return tileIndex < 0 ? 0 : tileSet.getPartCount(tileIndex);
    }

    public SpriteData getTileSet() {
        return tileSet;
    }
}
