package jg.graphics;

import javax.microedition.lcdui.Graphics;

import jg.Paintable;

/**
 * A rectangular or circular collision area.
 */
public class CollisionBox extends Paintable {
	
	/**
	 * Scratch box for the circle test, so intersects is not safe to call from several threads at
	 * once.
	 */
	private static final CollisionBox sharedBox = new CollisionBox();
	
	public int x, y;
	public int width, height;
	/**
	 * Collision type, used to filter boxes in {@link #getCollisionBoxesByType(int, CollisionBox[], int)}.
	 */
	public int collisionType;
	/**
	 * Identifier for collision shape (3 = rectangle, 4 = circle).
	 */
	public int shape;
	
	
	public boolean filled;
	public boolean useAlpha;
	public int color;
	
	
	
	public CollisionBox() {
		shape = 3;
	}
	
	public CollisionBox(int type) {
		this.shape = type;
	}
	
	
	
	/**
	 * Copies geometry, type and shape only; fill, alpha and color stay as they are in the target.
	 */
	public void copyModelTo(CollisionBox dstModel) {
		dstModel.x = x;
		dstModel.y = y;
		dstModel.width = width;
		dstModel.height = height;

		dstModel.collisionType = collisionType;
		dstModel.shape = shape;
	}
	
	
	/**
	 * Initializes this box with only width and height, or resize it if already initialized.
	 * @param w width
	 * @param h height
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	
	/**
	 * Compares this box with the bounds of the passed rectangle coordinates.
	 * @param x0 x coordinate of the other rectangle
	 * @param y0 y coordinate of the other rectangle
	 * @param rectWidth width of the other rectangle
	 * @param rectHeight height of the other rectangle
	 * @return True if the two rectangles intersect.
	 */
	public boolean intersects(int x0, int y0, int rectWidth, int rectHeight) {
		if (shape == 3) {
			// Strict comparisons, so boxes that only share an edge do not intersect; a zero or
			// negative size never does.
			return	(rectWidth + x0) > this.x && (rectHeight + y0) > this.y &&
					(this.x + this.width) > x0 && (this.y + this.height) > y0 &&
					rectWidth > 0 && rectHeight > 0 &&
					this.width > 0 && this.height > 0;
		} else {
			// Circle
			final int halfWidth = this.width >> 1;
			final int circleX = (this.x + halfWidth);
			final int circleY = (this.y + halfWidth);
			CollisionBox.sharedBox.x = x0;
			CollisionBox.sharedBox.y = y0;
			CollisionBox.sharedBox.width = rectWidth;
			CollisionBox.sharedBox.height = rectHeight;
			return intersectsCircleWithRect(circleX, circleY, halfWidth, CollisionBox.sharedBox);
		}
	}	
	
	@Override
	public String toString() {
		return "x,y:" + x + "," + y + ", WxH:" + width + "," + height;
	}
	
	@Override
	public void paint(Graphics g, int x0, int y0, int i) {
		// The fields are offset while painting and put back afterwards; the last argument is
		// ignored.
		this.x += x0;
		this.y += y0;
		paint(g);
		this.x -= x0;
		this.y -= y0;
	}

	@Override
	public void paint(Graphics g) {
		if (width > 0 && height > 0) {
			int alpha = 0;
			if (useAlpha) {
				// The previous alpha color is kept and restored after drawing.
				alpha = g.getAlphaColor();
				g.setAlphaColor(color);
			}
			if (shape == 4) {
				if (filled) {
					// Arcs span width-1 by height-1, the same pixel area as the outline rectangle
					// below.
					g.fillArc(x, y, width - 1, height - 1, 0, 360);
				} else {
					g.drawArc(x, y, width - 1, height - 1, 0, 360);
				}
			} else {
				if (filled) {
					// fillRect covers width pixels, while drawRect(width-1) also covers width
					// pixels.
					g.fillRect(x, y, width, height);
				} else {
					g.drawRect(x, y, width - 1, height - 1);
				}
			}
			if (useAlpha) {
				g.setAlphaColor(alpha);
			}
		}
	}
	
	@Override
	public int getOffsetX(int layer) { // This is a method from the Paintable superclass
		return x;
	}

	@Override
	public int getOffsetY(int layer) { // This is a method from the Paintable superclass
		return y;
	}

	@Override
	public int getWidth(int layer) { // This is a method from the Paintable superclass
		return width;
	}

	@Override
	public int getHeight(int layer) { // This is a method from the Paintable superclass
		return height;
	}

	/**
	 * Checks intersection of a circle with a rectangle.
	 * @param centerX The x location of the center of the circle.
	 * @param centerY The y location of the center of the circle.
	 * @param radius The radius of the circle.
	 * @param rect The rectangle to check for intersection of.
	 * @return True if the circle is intersecting the rectangle.
	 */
	public static boolean intersectsCircleWithRect(int centerX, int centerY, int radius, CollisionBox rect) {
		final int halfWidth = (rect.width >> 1);
		final int halfHeight = (rect.height >> 1);
		// Distances between the circle center and the rectangle center; half sizes round down.
		final int distanceX = Math.abs(centerX - rect.x - halfWidth);
		final int distanceY = Math.abs(centerY - rect.y - halfHeight);
		
		if (distanceX > (halfWidth + radius)) {
			return false;
		}
		if (distanceY > (halfHeight + radius)) {
			return false;
		}
		
		// A center within the rectangle's horizontal or vertical band already intersects.
		if (distanceX <= halfWidth) {
			return true;
		}
		if (distanceY <= halfHeight) {
			return true;
		}
		
		// Squared distance to the nearest corner; with radius 5 and offsets 3 and 4 it is 25 <=
		// 25, so true.
		final int cornerDistance = (((distanceX - halfWidth) * (distanceX - halfWidth)) + ((distanceY - halfHeight) * (distanceY - halfHeight)));
		return (cornerDistance <= (radius * radius));
	}

	/**
	 * Return if a valid collision exists.
	 * @return 1 if there is a valid collision, else 0.
	 */
	@Override
	public int getCollisionNumber() {
		return (width > 0 && height > 0) ? 1 : 0;
	}
	
	/**
	 * Places the collision box into the box argument if this box matches the groupType argument.
	 * If no box is found, this will have no effect.
	 * @param frameId unused
	 * @param box destination array
	 * @param groupType collision type to match, or negative for any
	 * @return 1 if this box matches, otherwise 0.
	 */
	@Override
	public int getCollisionBoxesByType(int frameId, CollisionBox[] box, int groupType) {
		// A match needs a positive size; box[0] must already be a CollisionBox because it is
		// copied into, not replaced.
		final int ret = ((width > 0 && height > 0) && (groupType < 0 || groupType == collisionType)) ? 1 : 0;
		if (ret == 1 && box.length >= 1) {
			copyModelTo(box[0]);
		}
		return ret;
	}
	
	
}
