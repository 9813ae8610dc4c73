package tbs.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * An object, whose shape is for collisions testing and as a click target.
 *
 */
public class CollisionBox extends Paintable {

	/**
	 * x, y Indicate the top-left corner of the rectangle's bounds or coordinates 
	 * of the circle bounding square. Therefore, the center of the circle has coordinates x + width/2 and y + width/2.
	 */
	public int x, y;
	/** Indicate the rectangle's bounds or the circle's bounding square size. */
	public int width, height;

	/**
	 * An application-dependent group number, which partitions a set of these objects
	 * into subsets.
	 */
	public int collisionGroup;
	/**
	 * Indicate the shape of the collision box: 3 selects a rectangle, other values a circle.
	 */
	public int shapeType;
	/** Transient variable for avoiding to create objects where possible. */
	private static final CollisionBox scratchBox = new CollisionBox();
	
	public CollisionBox() {
		shapeType = 3;
	}
	
	public CollisionBox(int shapeType) {
		this.shapeType = shapeType;
	}
	
	public void copyModelTo(CollisionBox dest) {
		dest.x = x;
		dest.y = y;
		dest.width = width;
		dest.height = height;
		dest.collisionGroup = collisionGroup;
		dest.shapeType = shapeType;
	}
	
	/**
	 * Sets the bounds of this CollisionBox to the specified
	 * x, y, width, and height.
	 * @param x the horizontal location of this <code>CollisionBox</code>
	 * @param y the vertical location of this <code>CollisionBox</code>
	 * @param width the width of this <code>CollisionBox</code>
	 * @param height the height of this <code>CollisionBox</code>
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Sets the size of this CollisionBox to the specified
	 * width and height.
	 * @param width the new width for this <code>CollisionBox</code>
	 * @param height the new height for this <code>CollisionBox</code>
	 */
	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Checks whether or not this CollisionBox contains
	 * the point at the specified location (px,py).
	 * @param px the specified x coordinate
	 * @param py the specified y coordinate
	 * @return true if the point lies within the area of this CollisionBox,
	 * otherwise false.
	 */
	public boolean contains(int px, int py) {
		boolean result = true;
	
		// shapeType 3 is a rectangle; any other value is a circle of diameter width, with height
		// ignored.
		if (shapeType == 3) {
			// Boxes with zero or negative size contain nothing; right and bottom edges are
			// exclusive.
			result = width > 0 && height > 0 && px >= x && py >= y &&  px < x + width && py < y + height;
		} else {
			// The radius is width >> 1 and the center sits that far in on both axes, so width 9
			// gives radius 4 centered at x + 4. For width 10 at (0, 0), point (9, 5) is 16 from
			// the center squared, under 25, so inside.
			int c = width >> 1, x_center = x + c, y_center = y + c;
			px -= x_center; py -= y_center; 
			c = width >> 1;
			result = px * px + py * py < c * c;
		}
		return result;
	}
	
	public boolean intersects(CollisionBox that) {
		boolean result = true;

		if (this.shapeType == 3) {
			if (that.shapeType == 3)	{
				// Rectangles meeting only at an edge do not intersect, while the circle tests
				// count touching as intersecting.
				result = that.width + that.x > this.x &&
					that.height + that.y > this.y &&
					this.x + this.width > that.x &&
					this.y + this.height > that.y &&
					that.width > 0 &&
					that.height > 0 &&
					this.width > 0 &&
					this.height > 0;
			} else {
				int cq = that.width >> 1, x_center = that.x + cq, y_center = that.y + cq;
				result = intersectsCircleWithRect(x_center, y_center, cq, this);
			}
		} else {
			if (that.shapeType == 3) {
				int cq = this.width >> 1, x_center = this.x + cq, y_center = this.y + cq;
				result = intersectsCircleWithRect(x_center, y_center, cq, that);
			} else {
				int cq = this.width >> 1, x_center = this.x + cq, y_center = this.y + cq, xb_center, yb_center;
				cq = that.width >> 1;
				xb_center = that.x + cq;
				yb_center = that.y + cq;
				result = intersectsCircles(x_center, y_center, this.width >> 1, xb_center, yb_center, that.width >> 1);
			}
		}
		return result;
	}

	public boolean intersects(int x, int y, int w, int h) {
		boolean result = true;

		if (shapeType == 3) {
			result = w + x > this.x &&
				h + y > this.y &&
				this.x + this.width > x &&
				this.y + this.height > y &&
				w > 0 &&
				h > 0 &&
				this.width > 0 &&
				this.height > 0;
		} else {
			// Use scratchBox.
			CollisionBox collisionBox = scratchBox;
			int c = this.width >> 1, x_center = this.x + c, y_center = this.y + c;
			
			collisionBox.x = x;
			collisionBox.y = y;
			collisionBox.width = w;
			collisionBox.height = h;
			result = intersectsCircleWithRect(x_center, y_center, c, collisionBox);
		}
		return result;
	}

	public String toString() {
		return "x,y:" + x + "," + y + ", WxH:" + width + "," + height;
	}

	public void paint(Graphics g, int anchorX, int anchorY, int anchor) {
		// The anchor offset is applied to x and y only for the paint, then removed.
		x += anchorX;
		y += anchorY;
		paint(g);
		x -= anchorX;
		y -= anchorY;
	}

	public void paint(Graphics g) {
		if (width > 0 && height > 0) {
			// shapeType 4 draws an ellipse outline and every other value a rectangle; the outline
			// spans one pixel more than its size, so -1 keeps it within width by height.
			if (shapeType == 4)
				g.drawArc(x, y, width - 1, height - 1, 0, 360);
			else
				g.drawRect(x, y, width - 1, height - 1);
		}
	}

	public int getOffsetX(int anchor) {
		return x;
	}

	public int getOffsetY(int anchor) {
		return y;
	}

	public int getWidth(int anchor) {
		return width;
	}

	public int getHeight(int anchor) {
		return height;
	}

	public int getType() {
		return shapeType;
	}
	
	/**
	 * Circles touching at one point count as intersecting. Both squares and their sum must fit in
	 * an int.
	 */
	public static boolean intersectsCircles(int x_a, int y_a, int r_a, int x_b, int y_b, int r_b) {
		// Test whether the circles intersect each other.
		int xd, yd, rb;  
		xd = x_a - x_b;
		yd = y_a - y_b;
		rb = (r_b + r_a);
		return xd * xd + yd * yd <= rb * rb ;
	}
	
	/**
	 * Set this receiver's rectangle to be the intersection of both arguments.
	 * 
	 * @param that the first source rectangle.
	 * @param r the second source rectangle.
	 */
	public void intersection(CollisionBox that, CollisionBox r) {
		int that_right, that_bottom, r_left, r_right, r_top, r_bottom;
		
		that_right = that.x + that.width;
		that_bottom = that.y + that.height;
		
		r_left = r.x;
		r_right = r.x + r.width;
		r_top = r.y;
		r_bottom = r.y + r.height;
		
		// Inputs that do not overlap leave width or height zero or negative, which contains and
		// intersects treat as empty.
		x = that.x >= r.x ? that.x : r.x;
		y = that.y >= r.y ? that.y : r.y;
		
		width = (that_right <= r_right ? that_right : r_right) - x;
		height = (that_bottom <= r_bottom ? that_bottom : r_bottom) - y;
		shapeType = 3;
	}
	
	/**
	 * Set this receiver's rectangle to be the union of both arguments.
	 */
	public void union(CollisionBox p, CollisionBox r) {
		
		int p_right, p_bottom, r_left, r_right, r_top, r_bottom;
		
		p_right = p.x + p.width;
		p_bottom = p.y + p.height;
		
		r_left = r.x;
		r_right = r.x + r.width;
		r_top = r.y;
		r_bottom = r.y + r.height;
		
		// An empty rectangle still extends the union: (0, 0, 10, 10) with (20, 5, 0, 0) gives (0,
		// 0, 20, 10).
		x = p.x <= r.x ? p.x : r.x;
		y = p.y <= r.y ? p.y : r.y;
		
		width = (p_right >= r_right ? p_right : r_right) - x;
		height = (p_bottom >= r_bottom ? p_bottom : r_bottom) - y;
		shapeType = 3;
	}
	
	/**
	 * Set this receiver's rectangle to be the union of both arguments.
	 */
	public void union(CollisionBox p, int r_X, int r_Y, int r_width, int r_height) {
		
		scratchBox.setBounds(r_X, r_Y, r_width, r_height); 
		union(p, scratchBox);
	}

	/** 
	 * Test whether the circle intersects the rectangle.  
	 *    
	 * @param x_circle x coordinate of the circle center.
	 * @param y_circle y coordinate of the circle center.
	 * @param r circle radius.
	 * @param rect rectangle.
	 * 
	 * @return true if the rectangle contacts the circle (including when the rectangle touches the circle).
	 */
	public static boolean intersectsCircleWithRect(int x_circle, int y_circle, int r, CollisionBox rect) {
		// Positive x and y axis are for the right and for down.
		boolean result = false;
		
		// Compute half width and height.
		int w_h = rect.width >> 1;
		int h_h = rect.height >> 1;
		
		// Compute center relative to rect.
		int xr = Math.abs(x_circle - rect.x - w_h),			
			yr = Math.abs(y_circle - rect.y - h_h);
		if (xr <= w_h + r && yr <= h_h + r) {
			// A center inside the rectangle's horizontal or vertical band, already within r of the
			// edges, means overlap.
			if (xr <= w_h || yr <= h_h)
				result = true;
			else {
				// Distance from the nearest rectangle corner.
				int len = (xr -= w_h) * xr + (yr -= h_h) * yr;
				if (len  <= r * r)
					result = true;
			}
		}
		return result;
	}
	
	public int getCollisionNumber() {
		// Only a box with positive size counts as a collision.
		return width > 0 && height > 0 ? 1 : 0;
	}

	public int getCollisionBoxesByType(int collisionType, CollisionBox[] collisionBoxes, int collisionGroup) {
		
		// A negative collisionGroup matches any group. The count is 1 even when collisionBoxes has
		// no slot for the copy.
		int result = (collisionGroup < 0 || collisionGroup == this.collisionGroup) && width > 0 && height > 0 ? 1 : 0;
		if (result == 1 && collisionBoxes.length > 0)
			copyModelTo(collisionBoxes[0]);
		return result;
	}
}
