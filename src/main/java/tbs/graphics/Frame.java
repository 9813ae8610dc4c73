package tbs.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * A single frame of an {@link AnimSet}.
 */
public class Frame extends Paintable {
	/**
	 * Shared collision box array.
	 */
	private static CollisionBox[] collisionBoxCache = new CollisionBox[1];
	
	/**
	 * Animation set that owns this frame.
	 */
	private final AnimSet animSet;

	/**
	 * Index of this frame within the animation set.
	 */
	private final short frameIndex;

	/**
	 * Horizontal offset of this frame.
	 */
	public final short offsetX;
	
	/**
	 * Vertical offset of this frame.
	 */
	public final short offsetY;
	
	/**
	 * Width and height of the untransformed frame; the transform methods below swap or mirror
	 * them.
	 */
	public final short frameWidth;
	public final short frameHeight;

	/**
	 * values holds offsetX, offsetY, width and height in that order. Each is cast to short, so
	 * values outside the short range wrap.
	 */
	Frame(AnimSet animSet, int index, int[] values) {
		this.animSet = animSet;
		this.frameIndex = (short)index;

		this.offsetX = (short)values[0];
		this.offsetY = (short)values[1];
		this.frameWidth = (short)values[2];
		this.frameHeight = (short)values[3];
	}

	public int getOffsetX(int transform) {
		// Bit 4 swaps the axes. Bit 2 mirrors X and bit 1 mirrors Y. A mirrored offset is -(offset
		// + size): offsetX -3 and width 10 under transform 2 give -7, so the span becomes -7..3
		// instead of -3..7.
		return ((transform & 4) != 0)
				? (((transform & 1) == 0) ? offsetY : -(offsetY + frameHeight))
				: (((transform & 2) == 0) ? offsetX : -(offsetX + frameWidth));
	}

	public int getOffsetY(int transform) {
		return ((transform & 4) != 0)
				? (((transform & 2) == 0) ? offsetX : -(offsetX + frameWidth))
				: (((transform & 1) == 0) ? offsetY : -(offsetY + frameHeight));
	}

	public int getWidth(int transform) {
		return ((transform & 4) == 0) ? frameWidth : frameHeight;
	}

	public int getHeight(int transform) {
		return ((transform & 4) == 0) ? frameHeight : frameWidth;
	}

	public void paint(Graphics g, int x, int y, int transform) {
		animSet.paintFrame(g, this.frameIndex, x, y, transform);
	}

	public int getCollisionBoxesByType(int transform, int[] dest, int type) {
		return animSet.getFrameCollisionBoxesByType(frameIndex, transform, dest, type);
	}

	public int getCollisionBoxesByType(int transform, CollisionBox[] dest, int type) {
		return this.animSet.getFrameCollisionBoxesByType(this.frameIndex, transform, dest, type);
	}

	public int getCollisionNumber() {
		// A negative frame index reports no collision boxes.
		return frameIndex < 0 ? 0 : animSet.getFrameCollisionNumber(frameIndex);
	}

	public int getType() {
		return 1;
	}

	/**
	 * Checks if frame, when drawn, would be inside specified rectangle.
	 */
	public boolean isVisible(Rect rect, int x, int y) {
		x += this.offsetX;
		y += this.offsetY;

		// Strict comparisons, so a frame that only touches an edge of rect counts as not visible.
		return (rect.x + rect.width) > x && (rect.y + rect.height) > y && (x + this.frameWidth) > rect.x && (y + this.frameHeight) > rect.y;
	}
}
