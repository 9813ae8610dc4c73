/*
 * An OpenGL surface view that passes touch, trackball and key input to the shared EventManager,
 * and reports focus, window visibility and size changes to the bridge view. Both collaborators are
 * fetched lazily from the activity registered in AndroidConfiguration. That activity must
 * therefore be set, and must return its view, before the first event or callback reaches this
 * view.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class AndroidGLSurfaceView extends GLSurfaceView {

    private EventManager eventManager;

    private AndroidBridgeView bridgeView;

    public AndroidGLSurfaceView(Context context) {
        super(context);
    }

    public AndroidGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Gaining or losing view focus is reported to the bridge view as the surface being shown
        // or hidden; the string names the callback that caused the change.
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
        // Any visibility other than VISIBLE, such as INVISIBLE or GONE, is reported as hidden.
        getBridgeView().setVisible(visibility == View.VISIBLE, "onWindowVisibilityChanged");
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getBridgeView().processSizeChanged(w, h, "onSizeChanged");
    }

    public EventManager getEventManager() {
        if (eventManager == null) {
            // Cached after the first non-null result; fetching it also resolves and caches the
            // bridge view.
            eventManager = getBridgeView().getEventManager();
        }
        return eventManager;
    }

    public AndroidBridgeView getBridgeView() {
        if (bridgeView == null) {
            // Throws NullPointerException if no activity is registered yet; a null view is not
            // cached, so it is looked up again on the next call.
            bridgeView = AndroidConfiguration.getActivity().getView();
        }
        return bridgeView;
    }

}
