/*
 * Keeps corner and size in final fields that only the constructor sets.
 */
package tbs.scene;

/**
 * An immutable rectangle.
 */
public class Box
{
    public final int x, y, width, height;

    public Box(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
