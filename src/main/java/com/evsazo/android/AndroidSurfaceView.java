/*
 * A plain SurfaceView that hands input and lifecycle callbacks to shared objects. Touch, trackball
 * and key events go to the EventManager, and focus, window visibility and size changes go to the
 * bridge view. Both collaborators come lazily from the activity in AndroidConfiguration, so that
 * activity must be registered before any event arrives. Each input handler returns whatever the
 * EventManager returns.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

public class AndroidSurfaceView extends SurfaceView {

    private EventManager eventManager;

    private AndroidBridgeView bridgeView;

    public AndroidSurfaceView(Context context) {
        super(context);
    }

    public AndroidSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        // Passes the default style attribute through to the base class, for inflation from layouts
        // that give a style.
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return getEventManager().onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return getEventManager().onTrackballEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getEventManager().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getEventManager().onKeyUp(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        // Focus changes are reported as the surface becoming visible or hidden, tagged with the
        // callback name, before the base class handles focus.
        getBridgeView().setVisible(hasFocus, "onFocusChanged");
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        getBridgeView().setVisible(hasWindowFocus, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both report hidden.
        getBridgeView().setVisible(visibility == View.VISIBLE, "onWindowVisibilityChanged");
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the base class has been told the new size, passing the new width and height
        // but not the old ones.
        getBridgeView().processSizeChanged(w, h, "onSizeChanged");
    }

    public EventManager getEventManager() {
        if (eventManager == null) {
            // Caches the manager after the first lookup, which also resolves and caches the bridge
            // view.
            eventManager = getBridgeView().getEventManager();
        }
        return eventManager;
    }

    public AndroidBridgeView getBridgeView() {
        if (bridgeView == null) {
            // Fails with NullPointerException when no activity has been registered; a null view is
            // fetched again on each call until one is returned.
            bridgeView = AndroidConfiguration.getActivity().getView();
        }
        return bridgeView;
    }

}
