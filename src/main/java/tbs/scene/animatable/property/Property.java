package tbs.scene.animatable.property;

import tbs.scene.animatable.timeline.Easing;

/**
 * A value held as an int that tells its listener when it changes, and that can animate from one
 * value to another over time (advanced by update).
 */
public abstract class Property
{
    private PropertyListener listener;

    /** The raw value; subclasses give it its meaning. */
    protected int value;

    private boolean animating;
    private int animFrom, animTo, animDuration, animTime;
    private Easing easing = Easing.DEFAULT;

    protected Property(PropertyListener listener, int value)
    {
        this.listener = listener;
        this.value = value;
    }

    /** Returns the listener and removes it, so that restoreListeners can put it back. */
    public PropertyListener saveListeners()
    {
        PropertyListener saved = listener;
        listener = null;
        return saved;
    }

    public void restoreListeners(PropertyListener listener)
    {
        this.listener = listener;
    }

    /** Sets the raw value and stops any animation. */
    protected void setRaw(int newValue)
    {
        animating = false;
        changeRaw(newValue);
    }

    private void changeRaw(int newValue)
    {
        if (value != newValue)
        {
            value = newValue;
            if (listener != null) {
                listener.propertyChange(this);
            }
        }
    }

    /** Animates the raw value from from to to over duration milliseconds. */
    protected void animateRaw(int from, int to, int duration)
    {
        setRaw(from);
        animFrom = from;
        animTo = to;
        animDuration = duration;
        animTime = 0;
        animating = true;
        if (duration <= 0) {
            update(0);
        }
    }

    public void setEasing(Easing easing)
    {
        this.easing = easing;
    }

    public boolean isAnimating()
    {
        return animating;
    }

    /** Advances a running animation by delta milliseconds. */
    public void update(int delta)
    {
        if (animating)
        {
            animTime += delta;
            if (animTime >= animDuration)
            {
                animating = false;
                changeRaw(animTo);
            }
            else
            {
                int t = easing.ease(animTime, animDuration);
                changeRaw(animFrom + (int) ((long) (animTo - animFrom) * t / animDuration));
            }
        }
    }
}
