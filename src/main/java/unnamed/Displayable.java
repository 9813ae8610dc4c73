/*
 * Base displayable that reports width and height as -1 and is not shown unless a subclass
 * overrides these.
 */
package unnamed;

public abstract class Displayable
{

    Displayable()
    {
        super();
        return;
    }

    public int getHeight()
    {
        return -1;
    }

    public int getWidth()
    {
        return -1;
    }

    public boolean isShown()
    {
        return false;
    }
}
