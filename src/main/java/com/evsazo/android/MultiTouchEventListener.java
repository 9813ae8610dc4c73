/*
 * Writes each MotionEvent into the PointerBuffer as coded entries, where 1 is press, 2 is move and
 * 3 is release. It first records one entry for the pointer named by the action's pointer index,
 * then one entry for every pointer in the event. As a result, the acting pointer is recorded twice
 * for most actions. Coordinates are multiplied by scaleFactor, rounded and cast to short, and
 * pointer ids are cast to byte.
 */
package com.evsazo.android;

import android.view.MotionEvent;

import jg.input.PointerBuffer;

public class MultiTouchEventListener extends TouchEventListener {

    @Override
    public void onTouchEvent(MotionEvent event, PointerBuffer pointerBuffer, float scaleFactor) {
        processMainAction(event, pointerBuffer, scaleFactor);
        // Every entry produced from one event carries that event's time.
        final long timestamp = event.getEventTime();
        for (int i = 0, count = event.getPointerCount(); i < count; i++) {
            float x = event.getX(i);
            float y = event.getY(i);
            if (scaleFactor != 1.0f) {
                x *= scaleFactor;
                y *= scaleFactor;
            }
            // Rounding example: x 101.6 at scale 0.5 gives 50.8, stored as 51; values above 32767
            // wrap when cast to short.
            short scaledX = (short) Math.round(x);
            short scaledY = (short) Math.round(y);
            byte id = (byte) event.getPointerId(i);
            // On a pointer down, every pointer in the event gets that code, not only the one that
            // changed. On a pointer up, only the one that changed gets up (3), the others move (2).
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // fall through
                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerBuffer.addEvent((byte) 1, id, scaledX, scaledY, timestamp);
                    break;
                case MotionEvent.ACTION_UP:
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // Called once per pointer in the loop, each time with that pointer's own
                    // position.
                    pointerBuffer.addEventReleaseAllIds(scaledX, scaledY, timestamp);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    pointerBuffer.addEvent((byte) 3, id, scaledX, scaledY, timestamp);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The changed pointer's index is decoded from the action's index bits; when
                    // the second of two fingers lifts (index 1), pointer 0 gets 2 and pointer 1
                    // gets 3.
                    pointerBuffer.addEvent(i == ((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) ? (byte) 3 : (byte) 2, id, scaledX, scaledY, timestamp);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerBuffer.addEvent((byte) 2, id, scaledX, scaledY, timestamp);
                    break;
            }
        }
    }

    private void processMainAction(MotionEvent event, PointerBuffer pointerBuffer, float scaleFactor) {
        int eventAction = 0;
        final long timestamp = event.getEventTime();
        // ACTION_MASK removes the pointer index bits, so pointer down and up match whichever
        // pointer acted.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
                eventAction = 1;
                break;
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // fall through
            case MotionEvent.ACTION_OUTSIDE:
                // fall through
            case MotionEvent.ACTION_POINTER_UP:
                eventAction = 3;
                break;
            case MotionEvent.ACTION_MOVE:
                eventAction = 2;
                break;
            // Other actions are printed and add no main entry, but onTouchEvent's loop still runs
            // for them.
            default:
                System.err.println("Event:" + event);
                break;
        }
        // For plain DOWN, UP and MOVE the index bits are zero, so the first pointer is used; a
        // MOVE therefore always records pointer index 0 here.
        final int mainActionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        byte id = (byte) event.getPointerId(mainActionIndex);
        float x = event.getX(mainActionIndex);
        float y = event.getY(mainActionIndex);
        if (scaleFactor != 1.0f) {
            x *= scaleFactor;
            y *= scaleFactor;
        }
        short scaledX = (short) Math.round(x);
        short scaledY = (short) Math.round(y);
        // An action left at 0 adds nothing to the buffer.
        if (eventAction != 0) {
            pointerBuffer.addEvent((byte) eventAction, id, scaledX, scaledY, timestamp);
        }
    }
    
}
