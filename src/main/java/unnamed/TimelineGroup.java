package unnamed;

import java.util.Vector;

/**
 * Its duration is the latest child end time; it drives its children and copies values from
 * Advanceable children into the matching AnimatedValue slots.
 */
public final class TimelineGroup extends Timeline {

  private TimelineGroup parent;
  private int remainder;
  private int lastTime; // Time at the last update
  private boolean backward;
  private double speed = 1; // Default timespeed multiplier (100%)
  private int lastPosition = 0;
  private Vector children = new Vector(); // Timelines
  private Vector childTargets = new Vector(); // Values updated by the timelines
  private boolean enabled = true;

  public TimelineGroup() {
    this(null, 0);
  }

  public TimelineGroup(int startTime) {
    this(null, startTime);
  }

  public TimelineGroup(Easing easing, int startTime) {
    super(0, easing, startTime);
  }

  private void setParent(TimelineGroup parent) {
    this.parent = parent;
  }

  /**
   * Any infinite child makes the group infinite (-1), and the change propagates up through every
   * parent group.
   */
  private void recalculateDuration() {
    int i = 0;
    int last = 0;
    // Step through each timeline
    for (; i < children.size(); i++) {
      // Find the end time of the current running timeline
      int current = ((Timeline) children.elementAt(i)).getEndTime();
      if (current == -1) {
        last = -1;
        break;
      } else {
        // Set the last end time
        last = current > last ? current : last;
      }
    }
    // Set the duration to the last end time
    super.setDuration(last);
    // Do we have a parent group timeline?
    if (parent != null) {
      // Yes, so recalculate the duration for it too
      parent.recalculateDuration();
    }
  }

  public void add(Timeline timeline) {
    // Is this a timeline group with a timeline of its own?
    if (timeline instanceof TimelineGroup) {
      // Set the parent to this
      ((TimelineGroup) timeline).setParent(this);
    }
    // Add the timeline and another place holder in the target list
    children.addElement(timeline);
    // Keeps childTargets index-aligned with children; onUpdate calls setValue on this slot
    // whenever an Advanceable child updates, and skips it while it holds no AnimatedValue.
    childTargets.addElement(null);
    // Recalculate the duration
    recalculateDuration();
  }

  public void add(Timeline timeline, AnimatedValue target) {
    add(timeline);
    childTargets.setElementAt(target, childTargets.size() - 1);
  }

  /**
   * currentTime is the group's eased local time, and each child moves by the difference from its
   * own time.
   */
  protected void onUpdate(int currentTime) {
    Timeline timeline;
    Advanceable ab;
    int lastCycle, newCycle, i;
    // Check if we went back a cycle or not
    lastCycle = cycleIndex(lastTime);
    // Inverted updates and cycle changes move every child as inverted, so every child is notified
    // of its new position.
    newCycle = cycleIndex(getTime());
    // Is this an inverted update or did the cycle change?
    if (backward || newCycle != lastCycle) {
      // Yes
      // Step through each child timeline and update it
      for (i = 0; i < children.size(); i++) {
        timeline = (Timeline) children.elementAt(i);
        // Did our local time position update?
        if (timeline.advanceBy(currentTime - timeline.getTime(), true) && timeline instanceof Advanceable
            && childTargets.elementAt(i) != null) {
          // Update the animated
          ab = (Advanceable) timeline;
          ((AnimatedValue) childTargets.elementAt(i)).setValue(ab.getValue());
        }
      }
    } else {
      // Children active at the last position advance before inactive ones, so when two feed the
      // same value, the one just entering its phase is applied last.
      int phase;
      // No, we are moving in one direction
      // Step through every child and find the active ones
      for (i = 0; i < children.size(); i++) {
        timeline = (Timeline) children.elementAt(i);
        //Find its current phase
        phase = timeline.phase(lastPosition);
        // Is this timeline running in its current cycle?
        if (phase == 1) {
          // Update the time
          if (timeline.advanceBy(currentTime - timeline.getTime(), false) && timeline instanceof Advanceable
              && childTargets.elementAt(i) != null) {
            // Activate the animation
            ab = (Advanceable) timeline;
            ((AnimatedValue) childTargets.elementAt(i)).setValue(ab.getValue());
          }
        }
      }
      // Step through every child and find the inactive ones
      for (i = 0; i < children.size(); i++) {
        timeline = (Timeline) children.elementAt(i);
        // Get the current phase of the time line
        phase = timeline.phase(lastPosition);
        // Is this child active?
        if (phase != 1) {
          // No;
          // Did this advance this from the inactive phase to the active phase?
          if (timeline.advanceBy(currentTime - timeline.getTime(), false) && timeline instanceof Advanceable
              && childTargets.elementAt(i) != null) {
            // Yes so activate the animation
            ab = (Advanceable) timeline;
            ((AnimatedValue) childTargets.elementAt(i)).setValue(ab.getValue());
          }
        }
      }
    }
    // We have done enough so set new last values
    lastPosition = currentTime;
    // lastPosition is local group time and lastTime is raw time; both are read on the next update.
    lastTime = getTime();
  }

  /**
   * Recurses into nested groups and wakes threads waiting on each RunnableTimeline; notifyAll
   * needs that object's monitor held.
   */
  public void wakeAll() {
    int i;
    Object o;
    // Go throught everything and notify things
    for (i = 0; i < children.size(); i++) {
      o = children.elementAt(i);
      // So we have a timeline?
      if (o instanceof TimelineGroup) {
        // Set the wake all method
        ((TimelineGroup) o).wakeAll();
      } else if (o instanceof RunnableTimeline) {
        // Get the lock on the object
        synchronized (o) {
          ((RunnableTimeline) o).notifyAll();
        }
      }
    }
  }

  boolean advanceBy(int deltaTime, boolean inverted) {
    // Check whether if we are running at a different time speed
    if (!enabled || speed == 0) {
      // A disabled or stopped group still calls super.advanceBy with 0, so inverted updates still
      // reach its children.
      deltaTime = 0;
    } else if (speed == -1) {
      // Running at reverse speed
      deltaTime = -deltaTime;
    } else if (speed != 1) {
      // Scale the delta by the speed in thousandths
      long secsDelta = FixedMath.round(deltaTime * 1000L * this.speed);
      // Add any remainder
      secsDelta += remainder;
      // Scale back down to whole units
      deltaTime = (int) (secsDelta / 1000);
      // Update the remainder
      remainder = (int) (secsDelta % 1000);
    }
    // Read by onUpdate, which super.advanceBy calls, to choose the inverted path.
    backward = inverted;
    return super.advanceBy(deltaTime, inverted);
  }

}
