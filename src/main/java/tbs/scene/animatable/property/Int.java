/*
 * Exposes the inherited raw value as a plain int with no conversion; set and setValue behave the
 * same, animateTo starts from the current value, and animate first jumps to the given start,
 * telling the listener if that differs.
 */
package tbs.scene.animatable.property;

/**
 * An animatable int.
 */
public class Int extends Property
{
    public Int()
    {
        this(null, 0);
    }

    public Int(PropertyListener listener)
    {
        this(listener, 0);
    }

    public Int(PropertyListener listener, int value)
    {
        super(listener, value);
    }

    public int get()
    {
        return value;
    }

    public void set(int value)
    {
        setRaw(value);
    }

    public void setValue(int value)
    {
        setRaw(value);
    }

    /** Animates from the current value to target over duration milliseconds. */
    public void animateTo(int target, int duration)
    {
        animateRaw(value, target, duration);
    }

    public void animate(int from, int to, int duration)
    {
        animateRaw(from, to, duration);
    }
}
