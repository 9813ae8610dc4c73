package tbs.scene.animatable.timeline;

import java.util.Vector;

/**
 * Runs its events in the order of their times as update advances; finished once all have run.
 */
public class Timeline
{
    private final Vector events = new Vector();
    private int time;
    private int next;

    public void add(TimelineEvent event)
    {
        // Kept sorted by time; events of the same time run in the order they were added.
        int i = events.size();
        while (i > next && ((TimelineEvent) events.elementAt(i - 1)).time > event.time) {
            i--;
        }
        events.insertElementAt(event, i);
    }

    public void update(int delta)
    {
        time += delta;
        while (next < events.size() && ((TimelineEvent) events.elementAt(next)).time <= time)
        {
            TimelineEvent event = (TimelineEvent) events.elementAt(next);
            next++;
            event.run();
        }
    }

    public boolean isFinished()
    {
        return next >= events.size();
    }

    public int getTime()
    {
        return time;
    }
}
