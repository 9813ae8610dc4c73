package tbs.scene.animatable.timeline;

/**
 * Maps the time elapsed within a duration to eased time.
 */
public class Easing
{
    /** Linear: time is left as it is. */
    public static final Easing DEFAULT = new Easing(0);

    /** Starts slowly and speeds up (quadratic). */
    public static final Easing IN = new Easing(1);

    /** Starts fast and slows down (quadratic). */
    public static final Easing OUT = new Easing(2);

    private final int type;

    private Easing(int type)
    {
        this.type = type;
    }

    /** Eased time for currentTime within duration: 0 at or below 0, duration at or past it. */
    public int ease(int currentTime, int duration)
    {
        if (currentTime <= 0 || duration <= 0) {
            return 0;
        }
        if (currentTime >= duration) {
            return duration;
        }
        long t = currentTime;
        if (type == 1) {
            return (int) (t * t / duration);
        }
        if (type == 2) {
            long rest = duration - t;
            return (int) (duration - rest * rest / duration);
        }
        return currentTime;
    }
}
