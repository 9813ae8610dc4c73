/*
 * An axis-aligned rectangle with an ID; the hit test includes every edge, so x 10 with width 20
 * accepts 10 through 30.
 */
package tbs.input.touch;

public class TouchRegion {
	public byte regionId;
	public int x;
	public int y;
	public int width;
	public int height;

	public boolean isPointerWithinBounds(int pointerX, int pointerY) {
		return pointerX >= this.x && pointerX <= this.x + this.width && pointerY >= this.y
				&& pointerY <= this.y + this.height;
	}
}
