package com.evsazo.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.GameImage;
import unnamed.KeyMapper;
import unnamed.PersistenceStore;
import unnamed.Widget;
import unnamed.WidgetNotifier;

/**
 * Surface view that passes keys, touch, trackball and visibility changes to the engine widget and
 * draws finished frames onto its surface.
 */
public class AndroidBridgeView extends SurfaceView implements SurfaceHolder.Callback
{
    private final AndroidBridgeActivity activity;
    private final SurfaceHolder surfaceHolder;
    private final Paint paint = new Paint();

    private volatile boolean surfaceReady;
    private volatile boolean visible;

    private float touchDx;
    private float touchDy;

    private AudioManager audioManager;

    public AndroidBridgeView(final AndroidBridgeActivity activity)
    {
        super(activity);

        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);

        PersistenceStore.keepAlive(this);
        // Slot 4 holds until surfaceChanged stores the surface format as the slot.
        PersistenceStore.setSlot(4);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        this.activity = activity;

        // Focusable in touch mode too, so key events still reach this view after the screen is
        // touched.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFocusChanged(final boolean hasWindowFocus, final int direction,
        final Rect previouslyFocusedRect)
    {
        setVisible(hasWindowFocus);

        super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Every key is consumed by returning true, so the system never sees volume keys; they
        // change the music stream here and still go to the engine.
        adjustVolume(keyCode);

        final Widget engine = getEngine();
        final int key = KeyMapper.mapKey(keyCode, event);
        WidgetNotifier.notifyIndex(engine, key);

        try
        {
            // Holds the event thread for 35 ms before the key is consumed, so events arrive at
            // least that far apart.
            Thread.sleep(35L);
        }
        catch (final InterruptedException ignored)
        {
        }

        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        final Widget engine = getEngine();
        final int key = KeyMapper.mapKey(keyCode, event);
        WidgetNotifier.notifyItem(engine, key);

        try
        {
            Thread.sleep(35L);
        }
        catch (final InterruptedException ignored)
        {
        }

        return true;
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth,
        final int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        WidgetNotifier.setSize(getEngine(), width, height);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Raw coordinates are relative to the screen, not to this view.
        final int x_val, y_val;

        x_val = Math.round(event.getRawX());
        y_val = Math.round(event.getRawY());

        final Widget engine = getEngine();

        // getAction() is not masked, so multi-touch and cancel actions match no case; they are
        // still consumed and still wait 50 ms.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                WidgetNotifier.notifyPointerDown(engine, x_val, y_val);
                break;

            case MotionEvent.ACTION_MOVE:
                WidgetNotifier.notifyPointerMove(engine, x_val, y_val);
                break;

            case MotionEvent.ACTION_UP:
                WidgetNotifier.notifyPointerUp(engine, x_val, y_val);
                break;
        }

        Thread.yield();

        try
        {
            Thread.sleep(50L);
        }
        catch (final InterruptedException ignored)
        {
        }

        return true;
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event)
    {
        final Widget engine = getEngine();

        final float dx, dy;
        final boolean lr, ud;

        switch (event.getAction())
        {
            // Press and release use -5 with the same index/item pair as a key down and up.
            case MotionEvent.ACTION_DOWN:
                // -5: trackball press
                WidgetNotifier.notifyIndex(engine, -5);
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement builds up in touchDx and touchDy across events until its size passes
                // 0.75; the excess carries over. For example, 0.5 then 0.5 gives 1.0, which is one
                // right step (-4) with 0.25 kept.
                dx = event.getX() + touchDx;
                dy = event.getY() + touchDy;

                if (!(dx > 0.75f) && !(dx < -0.75f))
                {
                    touchDx = dx;
                }
                else
                {
                    // -4 for right, -3 for left
                    lr = dx > 0;
                    final int code = lr ? -4 : -3;
                    final int keyCode;
                    keyCode = code;

                    // Each step is a synthetic press and release. At most one step fires per axis
                    // per event, even when the sum passes 1.5.
                    WidgetNotifier.notifyIndex(engine, keyCode);
                    WidgetNotifier.notifyItem(engine, keyCode);

                    touchDx = lr ? dx - 0.75f : dx + 0.75f;
                }

                if (!(dy > 0.75f) && !(dy < -0.75f))
                {
                    touchDy = dy;
                }
                else
                {
                    // -2 for down, -1 for up
                    ud = dy > 0;
                    final int code = ud ? -2
                        : -1;
                    final int keyCode;

                    keyCode = code;
                    WidgetNotifier.notifyIndex(engine, keyCode);
                    WidgetNotifier.notifyItem(engine, keyCode);

                    touchDy = ud ? dy - 0.75f : dy + 0.75f;
                }
                break;

            case MotionEvent.ACTION_UP:
                WidgetNotifier.notifyItem(engine, -5);
                break;
        }

        try
        {
            Thread.sleep(35L);
        }
        catch (final InterruptedException ignored)
        {
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus)
    {
        setVisible(hasWindowFocus);

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility)
    {
        setVisible(visibility == View.VISIBLE);

        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
        final int height)
    {
        PersistenceStore.setSlot(format);

        final Widget engine = getEngine();
        WidgetNotifier.setSize(engine, width, height);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        final Widget engine = getEngine();
        WidgetNotifier.setSize(engine, getWidth(), getHeight());

        // Set before setVisible so that setVisible can send notifyShow.
        surfaceReady = true;

        setVisible(true);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        // Cleared first so drawFrame stops locking the canvas before the engine is told to hide.
        surfaceReady = false;

        setVisible(false);
    }

    public void adjustVolume(final int keyCode)
    {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        {
            if (audioManager == null)
            {
                // Fetched on the first volume key only and reused after that.
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            }

            final int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;

            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction,
                AudioManager.FLAG_SHOW_UI);
        }
    }

    public void drawFrame(final GameImage frame)
    {
        if (surfaceReady && visible)
        {
            // lockCanvas returns null while the surface is not usable; that frame is then dropped.
            Canvas canvas = surfaceHolder.lockCanvas();

            if (canvas != null)
            {
                synchronized (surfaceHolder)
                {
                    final int imageWidth = frame.getWidth();
                    final int imageHeight = frame.getHeight();
                    final int canvasWidth = canvas.getWidth();
                    final int canvasHeight = canvas.getHeight();

                    // No scaling: a frame whose size differs from the canvas is skipped, but the
                    // canvas is still posted.
                    if((imageWidth == canvasWidth) && (imageHeight == canvasHeight))
                    {
                        canvas.drawBitmap(frame.getBitmap(), 0.0f, 0.0f, paint);
                    }
                }

                // Every successful lockCanvas must be matched by unlockCanvasAndPost, drawn or
                // not.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private boolean hasSize()
    {
        return (getWidth() > 0) && (getHeight() > 0);
    }

    /**
     * Reached from both focus callbacks, window visibility and the surface lifecycle. setShown
     * always runs. notifyShow needs a live surface and a non-zero size. notifyHide runs on every
     * hide, so it can repeat.
     */
    private void setVisible(final boolean isVisible)
    {
        visible = isVisible;

        final Widget engine = getEngine();
        WidgetNotifier.setShown(engine, isVisible);
        if (isVisible)
        {
            if (surfaceReady && hasSize())
            {
                WidgetNotifier.notifyShow(engine);
            }
        }
        else
        {
            WidgetNotifier.notifyHide(engine);
        }
    }

    public Widget getEngine()
    {
        return activity.getEngine();
    }

    public void release()
    {
        // After this call, surface creation and destruction no longer update surfaceReady or
        // visibility.
        surfaceHolder.removeCallback(this);
    }
}
