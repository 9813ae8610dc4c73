/*
 * Base for drawable items that paint at a position with a transform and report their offset, size
 * and collision data for that transform. Subclasses supply painting, geometry and type, while the
 * collision queries default to zero results; the untyped forms pass type -1 to the typed ones.
 * Both fill methods tile the item over the current clip using its untransformed size and offset,
 * and neither changes the clip.
 */
package tbs.graphics;

import javax.microedition.lcdui.Graphics;

abstract public class Paintable {
	protected Paintable() {}

	public void paint(Graphics g) {
		paint(g, 0, 0, 0);
	}

	abstract public void paint(Graphics g, int x, int y, int transform);

	abstract public int getOffsetX(int transform);

	abstract public int getOffsetY(int transform);

	abstract public int getWidth(int transform);

	abstract public int getHeight(int transform);

    /**
     * The typed overload is overridable, so a subclass changes this result by overriding that
     * overload alone.
     */
    public int getCollisionBoxes(int transform, int[] dest) {
        return getCollisionBoxesByType(transform, dest, -1);
    }
    
	public int getCollisionBoxesByType(int transform, int[] dest, int type) {
		return 0;
	}

    public final int getCollisionBoxes(int transform, CollisionBox[] dest) {
        return getCollisionBoxesByType(transform, dest, -1);
    }
    
	public int getCollisionBoxesByType(int transform, CollisionBox[] dest, int type) {
		return 0;
	}

	public int getCollisionNumber() {
		return 0;
	}

	abstract public int getType();

	/**
	 * Fills the clip region with a repeated pattern aligned to the given position. The clip region is not changed.
	 */
	public void fill(Graphics g, int x, int y) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipEndX = originalClipX + g.getClipWidth();
		int originalClipEndY = originalClipY + g.getClipHeight();
		// Tile width and height must be positive, since the modulo and loop steps below divide or
		// advance by them.
		int tileWidth = getWidth(0);
		int tileHeight = getHeight(0);
		int startX = x + getOffsetX(0);
		int startY = y + getOffsetY(0);

		if (startX < originalClipX) {
			// Moves the start back to the last tile boundary at or before the clip edge so tiles
			// stay aligned with the position; with clip x 10, start 3 and tile 4, (10-3)%4 is 3,
			// giving 7, so tiles land at 7, 11 and so on, which is 3 plus multiples of 4.
			startX = originalClipX - (originalClipX - startX) % tileWidth;
		}
		if (startY < originalClipY) {
			startY = originalClipY - (originalClipY - startY) % tileHeight;
		}

		for (int by = startY; by < originalClipEndY; by += tileHeight) {
			for (int bx = startX; bx < originalClipEndX; bx += tileWidth) {
				paint(g, bx, by, 0);
			}
		}
	}

	/**
	 * Fills the clip region with a repeated pattern, starting at the clip origin shifted by the position modulo the tile size. The clip region is not changed.
	 */
	public void fillClipRegion(Graphics g, int x, int y) {
		int originalClipX = g.getClipX();
		int originalClipY = g.getClipY();
		int originalClipEndX = originalClipX + g.getClipWidth();
		int originalClipEndY = originalClipY + g.getClipHeight();
		int tileWidth = getWidth(0);
		int tileHeight = getHeight(0);
		int imageOffsetX = getOffsetX(0);
		int imageOffsetY = getOffsetY(0);

		int startX = x + imageOffsetX;
		int startY = y + imageOffsetY;
		// Alignment here is relative to the clip origin rather than absolute; with start 13, tile
		// 4 and clip x 10, 13%4 is 1, giving 11.
		int fillStartX = (startX % tileWidth) + originalClipX; // Adjust draw X.
		int fillStartY = (startY % tileHeight) + originalClipY; // Adjust draw Y.
		// Steps back one tile so the first tile begins at or left of the clip edge; 11 becomes 7.
		// A negative start gives a negative remainder and is already left of the edge, so it is
		// kept.
		if (fillStartX > originalClipX) {
			fillStartX -= tileWidth;
		}
		if (fillStartY > originalClipY) {
			fillStartY -= tileHeight;
		}
		for (int by = fillStartY; by < originalClipEndY; by += tileHeight) {
			for (int bx = fillStartX; bx < originalClipEndX; bx += tileWidth) {
				paint(g, bx, by, 0);
			}
		}
	}
}
