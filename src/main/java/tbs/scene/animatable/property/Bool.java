/*
 * Stores a boolean in the inherited numeric value as 1 or 0.
 */
package tbs.scene.animatable.property;

/**
 * A boolean property.
 */
public class Bool extends Property
{
    public Bool()
    {
        this(null, false);
    }

    public Bool(PropertyListener listener, boolean value)
    {
        super(listener, value ? 1 : 0);
    }

    public boolean get()
    {
        // Any non-zero raw value reads as true, not only 1.
        return value != 0;
    }

    public void set(boolean value)
    {
        setRaw(value ? 1 : 0);
    }
}
