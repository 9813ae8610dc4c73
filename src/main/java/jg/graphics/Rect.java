package jg.graphics;

/**
 * A collision box whose constructor fixes shape 3, the rectangle.
 */
public class Rect extends CollisionBox {

	public Rect() {
		super(3);
	}
	
}
