package tbs.scene.animatable.timeline;

/**
 * Something that a Timeline runs once, when its time has come.
 */
public abstract class TimelineEvent implements Runnable
{
    /** Milliseconds from the start of the timeline. */
    public final int time;

    public TimelineEvent(int time)
    {
        this.time = time;
    }
}
