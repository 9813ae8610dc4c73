/*
 * Keeps a packed colour in the inherited raw value; animateTo drives a private Int from 0 to 255
 * over the duration, and each update mixes every 8-bit channel of the start and end colours by
 * that amount.
 */
package tbs.scene.animatable.property;

/**
 * A colour as 0xAARRGGBB. Animating it moves each channel on its own.
 */
public class Color extends Property
{
    private int from, to;
    private final Int progress = new Int();

    public Color()
    {
        this(null);
    }

    public Color(PropertyListener listener)
    {
        super(listener, 0);
    }

    public int get()
    {
        return value;
    }

    public void set(int color)
    {
        // Setting progress stops its animation, so later updates stop mixing.
        progress.set(0);
        setRaw(color);
    }

    public void animateTo(int color, int duration)
    {
        if (duration <= 0)
        {
            set(color);
            return;
        }
        from = value;
        to = color;
        progress.animate(0, 255, duration);
        update(0);
    }

    public void update(int delta)
    {
        if (progress.isAnimating())
        {
            progress.update(delta);
            int p = progress.get();
            int mixed = 0;
            for (int shift = 0; shift < 32; shift += 8)
            {
                int a = from >>> shift & 0xff;
                int b = to >>> shift & 0xff;
                // Example: a 0x10, b 0x30 and p 128 give 16 + 32*128/255 = 16 + 16 = 32.
                mixed |= (a + (b - a) * p / 255) << shift;
            }
            setRaw(mixed);
        }
    }
}
