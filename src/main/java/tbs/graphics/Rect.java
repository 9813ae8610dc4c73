/*
 * Collision box subclass whose constructor always passes 3 to its parent.
 */
package tbs.graphics;

public class Rect extends CollisionBox {
	public Rect() {
		super(3);
	}
}
