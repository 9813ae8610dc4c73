package tbs.scene.animatable.property;

import tbs.scene.math.FixedPoint;

/**
 * An animatable number held in 16.16 fixed point.
 */
public class Fixed extends Property
{
    /** Shared by every sprite when Sprite.lazyFixedEnabled is false. */
    public static final Fixed SHARED = new Fixed();

    public Fixed()
    {
        this(null, 0);
    }

    public Fixed(PropertyListener listener)
    {
        this(listener, 0);
    }

    public Fixed(PropertyListener listener, int value)
    {
        super(listener, FixedPoint.toFixed(value));
    }

    public float get()
    {
        return FixedPoint.toFloat(value);
    }

    /** The whole part (rounded toward zero). */
    public int i()
    {
        return FixedPoint.toInt(value);
    }

    public int getAsInt()
    {
        return FixedPoint.toInt(value);
    }

    public int getAsFixed()
    {
        return value;
    }

    public void set(int value)
    {
        setRaw(FixedPoint.toFixed(value));
    }

    public void set(float value)
    {
        setRaw(FixedPoint.toFixed(value));
    }

    /** Sets the value in fixed point. */
    public void setValue(int fixedValue)
    {
        setRaw(fixedValue);
    }

    public void setAsFixed(int fixedValue)
    {
        setRaw(fixedValue);
    }

    public void animateTo(int target, int duration)
    {
        animateRaw(value, FixedPoint.toFixed(target), duration);
    }
}
