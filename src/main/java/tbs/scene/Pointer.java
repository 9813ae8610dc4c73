package tbs.scene;

import jg.input.PointerEvent;

import tbs.scene.sprite.Sprite;

public class Pointer
{
    public int x;
    public int y;

    public boolean released;
    public boolean pressed;
    public boolean dragged;

    public boolean dragging;

    /** Time of the last processed event. */
    public long lastEventTime;
    /**
     * 0 means no gesture is in progress.
     */
    private long pressStartTime; // time of the first press or drag event
    /** Time between the first press or drag event and the release event. Set on the release event. */
    public int holdDuration;
    public boolean ready;

    /**
     * Dpad direction currently pressed by this pointer.
     * If it is 0, then no Dpad key is down,
     * otherwise dpad key keeps pressed.
     */
    public byte dpadDirection;

    public int id;

    public void reset()
    {
        x = 0;
        y = 0;
        released = false;
        pressed = false;
        dragged = false;
        dragging = false;

        ready = true;

        // Any held dpad keys are released, so the canvas does not keep them down after a reset.
        if (dpadDirection != 0)
        {
            Dpad.releaseDirKeys(dpadDirection);
            dpadDirection = 0;
        }

        lastEventTime = 0;
        pressStartTime = 0;

        holdDuration = 0;
    }

    public boolean isInside(Sprite s) {
        return s.containsAbsolute(x, y);
    }

    public void update()
    {
        // Only dragged is per update; pressed and released keep their value until the next event.
        dragged = false;
    }

    public void processEvent(final PointerEvent event)
    {
        // NOTE: PointerEvent is owned by the Input, so it reuses PointerEvent objects; that's why no Object-refs must be stored for PointerEvent.
        
        final int x = event.x;
        final int y = event.y;
        final byte type = event.type;

        this.x = x;
        this.y = y;
        this.lastEventTime = event.time;

        // event types: 1 pressed, 2 dragged, 3 released
        this.pressed = type == 1;
        this.dragged = type == 2;
        this.released = type == 3;

        if (pressed || dragged)
        {
            // Only the first press or drag sets the start, so holdDuration spans the whole
            // gesture. For example, a press at 1000 and a release at 1350 give 350.
            if(pressStartTime == 0) {
                pressStartTime = lastEventTime;
            }

            if (Dpad.isEnabled())
            {
                byte newDpadDirection = Dpad.getDirection(x, y);

                // Old keys are released before the new ones are pressed. Moving from 5 {1,2} to 1
                // releases 1 and 2, then presses 1 again.
                if (dpadDirection != newDpadDirection)
                {
                    Dpad.releaseDirKeys(dpadDirection);

                    dpadDirection = newDpadDirection;
                    Dpad.pressDirKeys(this.dpadDirection);
                }
            }
        }
        else if (released)
        {
            if (pressStartTime != 0)
            {
                // A duration longer than Integer.MAX_VALUE milliseconds wraps on this cast.
                holdDuration = (int)(lastEventTime - pressStartTime);
                pressStartTime = 0;
            }

            if (Dpad.isEnabled())
            {
                // release the dpad keys held by this pointer
                if (dpadDirection != 0)
                {
                    Dpad.releaseDirKeys(dpadDirection);
                    dpadDirection = 0;
                }
            }
        }
    }

    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Pointer ");
        buffer.append(dragged ? "(DRAGGED)" : pressed ? "(PRESSED)" : (released ? "(RELEASED)" : "(NONE)"));
        buffer.append("{");
        buffer.append("id=").append(id).append(", ");
        buffer.append("x=").append(x).append(", ");
        buffer.append("y=").append(y).append(", ");
        buffer.append("dpadDir=").append(dpadDirection).append(", ");
        // Always printed as false.
        buffer.append("draggingSprite=").append(false).append(", ");
        buffer.append("lastEventTime=").append(lastEventTime).append('}');
        return buffer.toString();
    }
}
