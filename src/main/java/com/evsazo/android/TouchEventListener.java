/*
 * Converts one Android motion event into a pointer-buffer entry. The raw screen coordinates are
 * multiplied by the given scale, rounded, and stored with the event time and an action code: 1 for
 * down, 2 for move, and 3 for up, cancel or outside. The calling thread then yields and pauses.
 */
package com.evsazo.android;

import android.view.MotionEvent;

import jg.input.PointerBuffer;

/**
 * Listener for touch events.
 *
 */
public class TouchEventListener {

    public void onTouchEvent(MotionEvent event, PointerBuffer pointerBuffer, float scale) {

        // Get the on-screen location of the pointer.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (scale != 1.0f) {
            rawX *= scale;
            rawY *= scale;
        }
        // For example, a raw x of 401 with scale 0.5 becomes 200.5 and rounds to 201; the later
        // cast to short wraps any value above 32767.
        int on_screenX = Math.round(rawX);
        int on_screenY = Math.round(rawY);

        long timeStamp = event.getEventTime();

        // The mask strips the pointer-index bits, so extra-finger pointer-down and pointer-up
        // actions fall through and are not recorded.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerBuffer.addEvent((byte) 1, (byte) 0, (short) on_screenX, (short) on_screenY, timeStamp);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                pointerBuffer.addEvent((byte) 3, (byte) 0, (short) on_screenX, (short) on_screenY, timeStamp);
                break;
            case MotionEvent.ACTION_MOVE:
                pointerBuffer.addEvent((byte) 2, (byte) 0, (short) on_screenX, (short) on_screenY, timeStamp);
                break;
        }

        // Yield and pause for 20 ms after each event.
        sleep(20);
    }


    private void sleep(long millis) {
        Thread.yield();
        try {
            // An interrupt only cuts the pause short and is swallowed, so the thread's interrupt
            // flag stays cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

}
