/*
 * Turns Android input into calls on the canvas supplied by the activity. Trackball motion becomes
 * discrete direction key presses, and hardware keys go through KeyMapper as press and release
 * calls. Touch events go to the API-specific listener, which writes into the shared PointerBuffer
 * with coordinates scaled by scaleFactor. Volume keys also change the music stream volume. Key and
 * trackball handlers pause 20 ms per event, and every handler reports the event as consumed.
 */
package com.evsazo.android;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasAccessor;

import jg.input.PointerBuffer;

public class EventManager {

    private final AndroidBridgeActivity activity;

    private final PointerBuffer pointerBuffer;

    private final TouchEventListener touchEventListener;

    /**
     * Trackball motion not yet turned into a key press, carried over from one move event to the
     * next.
     */
    private float accumulatedX;

    private float accumulatedY;

    private AudioManager audioManager;

    /**
     * Multiplies touch coordinates from physical to logical pixels; 1.0 leaves them unchanged.
     */
    private float scaleFactor = 1.0f;

    public EventManager(AndroidBridgeActivity activity, PointerBuffer pointerBuffer) {
        this.activity = activity;
        this.pointerBuffer = pointerBuffer;
        this.touchEventListener = ApiLevelManager.getTouchEventListener();
    }

    public Canvas getCanvas() {
        return activity.getCanvas();
    }

    public boolean onTrackballEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Code 5 is the same center code that KeyMapper gives DPAD_CENTER: it is pressed
                // on trackball down and released on up.
                CanvasAccessor.callKeyPressed(getCanvas(), 5);
                break;
            case MotionEvent.ACTION_MOVE:
                // Motion accumulates until it passes 0.75 on an axis. For example, two x moves of
                // 0.5 give dx 1.0, which sends one east press and release and leaves 0.25. At most
                // one key is sent per axis per event, so a dx of 2.0 leaves 1.25 for later events.
                float dx = accumulatedX + event.getX();
                float dy = accumulatedY + event.getY();
                if (dx > 0.75f || dx < -0.75f) {
                    boolean east = dx > 0;
                    // The direction codes match KeyMapper's d-pad entries: 3 right, 2 left, 4
                    // down, 1 up.
                    int key = east ? 3 : 2;
                    CanvasAccessor.callKeyPressed(getCanvas(), key);
                    CanvasAccessor.callKeyReleased(getCanvas(), key);
                    if (east) {
                        accumulatedX = dx - 0.75f;
                    } else {
                        accumulatedX = dx + 0.75f;
                    }
                } else {
                    accumulatedX = dx;
                }
                if (dy > 0.75f || dy < -0.75f) {
                    boolean south = dy > 0;
                    int key = south ? 4 : 1;
                    CanvasAccessor.callKeyPressed(getCanvas(), key);
                    CanvasAccessor.callKeyReleased(getCanvas(), key);
                    if (south) {
                        accumulatedY = dy - 0.75f;
                    } else {
                        accumulatedY = dy + 0.75f;
                    }
                } else {
                    accumulatedY = dy;
                }
                break;
            case MotionEvent.ACTION_UP:
                CanvasAccessor.callKeyReleased(getCanvas(), 5);
                break;
        }
        // Yields, then sleeps 20 ms after each trackball event, even one with an unhandled action.
        sleep(20);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys still reach the canvas as well, where KeyMapper maps them to 0.
        handleVolumeKeys(keyCode);
        CanvasAccessor.callKeyPressed(getCanvas(), KeyMapper.mapKey(keyCode, event));
        sleep(20);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CanvasAccessor.callKeyReleased(getCanvas(), KeyMapper.mapKey(keyCode, event));
        sleep(20);
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touchEventListener.onTouchEvent(event, pointerBuffer, scaleFactor);
        // Always true, so the view claims the whole gesture and keeps receiving its later events.
        return true;
    }

    public void handleVolumeKeys(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (audioManager == null) {
                // The audio service is looked up on the first volume key and kept for later
                // presses.
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            }
            int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
        }
    }

    private void sleep(long ms) {
        // An interrupt only ends the pause early; the interrupt is not re-flagged.
        Thread.yield();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // not important
        }
    }

    public void setPhysicalToLogicalScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

}
