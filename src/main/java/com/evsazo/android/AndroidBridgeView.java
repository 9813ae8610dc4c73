package com.evsazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import javax.microedition.lcdui.CanvasAccessor;
import javax.microedition.lcdui.Image;

/**
 * Surface view that passes keys (mapped by KeyMapper), trackball and visibility changes to the
 * canvas, touches to the activity's EventManager, and draws finished frames onto its surface.
 */
public class AndroidBridgeView extends SurfaceView implements SurfaceHolder.Callback
{
    private final AndroidBridgeActivity activity;
    private final SurfaceHolder surfaceHolder;
    private final Paint paint = new Paint();

    private volatile boolean surfaceReady;
    private volatile boolean visible;

    private float trackballDx;
    private float trackballDy;

    private AudioManager audioManager;

    public AndroidBridgeView(final AndroidBridgeActivity activity)
    {
        super(activity);

        paint.setAntiAlias(false);
        paint.setDither(false);
        paint.setFilterBitmap(false);

        AndroidConfiguration.addDebugReference(this);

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
        setVisible(hasWindowFocus, "onFocusChanged");

        super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Every key is consumed by returning true, so the system never sees volume keys; they
        // change the music stream here and still go to the canvas.
        adjustVolume(keyCode);

        final javax.microedition.lcdui.Canvas engine = getCanvas();
        final int key = KeyMapper.mapKey(keyCode, event);
        CanvasAccessor.callKeyPressed(engine, key);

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
        final javax.microedition.lcdui.Canvas engine = getCanvas();
        final int key = KeyMapper.mapKey(keyCode, event);
        CanvasAccessor.callKeyReleased(engine, key);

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

        processSizeChanged(width, height, "onSizeChanged");
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Touches go to the canvas's PointerBuffer, scaled from physical to logical coordinates.
        return getEventManager().onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event)
    {
        final javax.microedition.lcdui.Canvas engine = getCanvas();

        final float dx, dy;
        final boolean lr, ud;

        switch (event.getAction())
        {
            // Press and release send 5 (fire), as a key down and up.
            case MotionEvent.ACTION_DOWN:
                // 5: trackball press
                CanvasAccessor.callKeyPressed(engine, 5);
                break;

            case MotionEvent.ACTION_MOVE:
                // Movement builds up in trackballDx and trackballDy across events until its size
                // passes 0.75; the excess carries over. For example, 0.5 then 0.5 gives 1.0, which is
                // one right step (3) with 0.25 kept.
                dx = event.getX() + trackballDx;
                dy = event.getY() + trackballDy;

                if (!(dx > 0.75f) && !(dx < -0.75f))
                {
                    trackballDx = dx;
                }
                else
                {
                    // 3 for right, 2 for left, as KeyMapper's d-pad codes
                    lr = dx > 0;
                    final int keyCode = lr ? 3 : 2;

                    // Each step is a synthetic press and release. At most one step fires per axis
                    // per event, even when the sum passes 1.5.
                    CanvasAccessor.callKeyPressed(engine, keyCode);
                    CanvasAccessor.callKeyReleased(engine, keyCode);

                    trackballDx = lr ? dx - 0.75f : dx + 0.75f;
                }

                if (!(dy > 0.75f) && !(dy < -0.75f))
                {
                    trackballDy = dy;
                }
                else
                {
                    // 4 for down, 1 for up
                    ud = dy > 0;
                    final int keyCode = ud ? 4
                        : 1;
                    CanvasAccessor.callKeyPressed(engine, keyCode);
                    CanvasAccessor.callKeyReleased(engine, keyCode);

                    trackballDy = ud ? dy - 0.75f : dy + 0.75f;
                }
                break;

            case MotionEvent.ACTION_UP:
                CanvasAccessor.callKeyReleased(engine, 5);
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
        setVisible(hasWindowFocus, "onWindowFocusChanged");

        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility)
    {
        setVisible(visibility == View.VISIBLE, "onWindowVisibilityChanged");

        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
        final int height)
    {
        // 32-bit surface formats (RGBA_8888, RGBX_8888, RGB_888) get ARGB_8888 buffers; all others
        // get RGB_565.
        switch (format) {
            case PixelFormat.RGBA_8888:case PixelFormat.RGBX_8888:case PixelFormat.RGB_888:
                AndroidConfiguration.setSurfaceFormatConfig(Bitmap.Config.ARGB_8888);
                break;
            default:
                AndroidConfiguration.setSurfaceFormatConfig(Bitmap.Config.RGB_565);
                break;
        }

        processSizeChanged(width, height, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder)
    {
        processSizeChanged(getWidth(), getHeight(), "surfaceCreated");

        // Set before setVisible so that setVisible can send showNotify.
        surfaceReady = true;

        setVisible(true, "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder)
    {
        // Cleared first so drawFrame stops locking the canvas before the canvas is told to hide.
        surfaceReady = false;

        setVisible(false, "surfaceDestroyed");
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

    public void drawFrame(final Image frame)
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

                    // A frame of the surface's size is copied as it is; a smaller logical buffer is
                    // stretched by the screen size manager's buffer scale.
                    if((imageWidth == canvasWidth) && (imageHeight == canvasHeight))
                    {
                        canvas.drawBitmap(frame.getBitmap(), 0.0f, 0.0f, paint);
                    }
                    else
                    {
                        final float scale = activity.getScreenSizeManager().bufferScale;
                        canvas.save();
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(frame.getBitmap(), 0.0f, 0.0f, paint);
                        canvas.restore();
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
     * Reached from both focus callbacks, window visibility, the surface lifecycle and the
     * activity's pause and resume. The surface flag always changes. showNotify needs a live
     * surface and a non-zero size. hideNotify runs on every hide, so it can repeat.
     */
    public void setVisible(final boolean isVisible, final String reason)
    {
        AndroidBridgeActivity.syncLog("AndroidBridgeView", "setVisible(" + isVisible + ") " + reason);
        visible = isVisible;

        final javax.microedition.lcdui.Canvas engine = getCanvas();
        CanvasAccessor.callSetSurfaceVisible(engine, isVisible);
        if (isVisible)
        {
            if (surfaceReady && hasSize())
            {
                CanvasAccessor.callShowNotify(engine);
            }
        }
        else
        {
            CanvasAccessor.callHideNotify(engine);
        }
    }

    /**
     * The physical size goes to the screen size manager; the canvas gets the logical buffer size.
     */
    public void processSizeChanged(final int width, final int height, final String reason)
    {
        AndroidBridgeActivity.syncLog("AndroidBridgeView", "processSizeChanged(" + width + "x" + height + ") " + reason);
        if (width > 0 && height > 0)
        {
            final ScreenSizeManager screenSizeManager = activity.getScreenSizeManager();
            screenSizeManager.updateSize(width, height);
            CanvasAccessor.callSizeChanged(getCanvas(), screenSizeManager.bufferSize.width,
                screenSizeManager.bufferSize.height);
        }
    }

    public EventManager getEventManager()
    {
        return activity.getEventManager();
    }

    public javax.microedition.lcdui.Canvas getCanvas()
    {
        return activity.getCanvas();
    }

    public void release()
    {
        // After this call, surface creation and destruction no longer update surfaceReady or
        // visibility.
        surfaceHolder.removeCallback(this);
    }
}
