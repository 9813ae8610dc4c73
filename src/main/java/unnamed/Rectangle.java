/*
 * A Shape fixed to type 3, which intersects treats as a box and paint draws as a rectangle
 * outline.
 */
package unnamed;

public class Rectangle extends Shape {
    public Rectangle() {
        super(3);
    }
}
