package com.evsazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.evsazo.android.awt.Dimension;

import javax.microedition.khronos.opengles.GL10;

import jg.platform.android.AndroidScreen;

/**
 * Helper class to manage application view.
 */
public class ScreenSizeManager {

    public final Dimension screenSize;
    public final Dimension bufferSize;

    // When reducing screen size, the render buffer is stretched with this factor to fill whole physical screen.
    public float bufferScale;

    // A scale factor to map physical screen coordinates to logical canvas coordinates.
    public float scaleFactor;

    private volatile Bitmap bufferBitmap;
    private volatile Canvas bufferCanvas;
    private Paint bufferPaint;

    private final boolean directRender;
    private final EventManager eventManager;


    /**
     * Dimensions start at 0x0, so this first update always runs unless the metrics themselves
     * report 0x0.
     */
    public ScreenSizeManager(boolean directRender, DisplayMetrics metrics, EventManager eventManager) {
        this.directRender = directRender;
        this.eventManager = eventManager;
        screenSize = new Dimension();
        bufferSize = new Dimension();
        updateSize(metrics.widthPixels, metrics.heightPixels);
    }


    /**
     * Update size of logical screen (buffer) according to given physical screen size.
     */
    public synchronized void updateSize(int width, int height) {
        // An unchanged size returns at once, so repeated calls with the same dimensions neither
        // rebuild the buffer nor reset the scale factors.
        if (screenSize.width != width || screenSize.height != height) {
            screenSize.width = width;
            screenSize.height = height;

            // The shorter side is checked against the limits, so portrait and landscape screens
            // get the same buffer rule.
            int minDimension = Math.min(width, height);
            int minAllowedLimit = AndroidScreen.getMinAllowedSmallSize();
            int maxAllowedLimit = AndroidScreen.getMaxAllowedSmallSize();

            // Determine buffer size.
            if (minDimension >= minAllowedLimit && minDimension <= maxAllowedLimit) {
                // Buffer is same size as screen.
                bufferScale = 1;
                bufferSize.setSize(screenSize);
            } else {
                // Resize buffer.
                int limitedSize;
                // A short side above the allowed range shrinks the buffer to the maximum, and one
                // below it enlarges the buffer to the minimum.
                if (minDimension >= minAllowedLimit) {
                    limitedSize = maxAllowedLimit;
                } else {
                    limitedSize = minAllowedLimit;
                }

                // For example, at 480x800 with a limit of 320, the buffer width is 320,
                // bufferScale is 1.5 and the height is ceil(800 / 1.5) = 534.
                if (width <= height) {
                    bufferSize.width = limitedSize;
                    bufferScale = (float) width / bufferSize.width;
                    // Rounding up makes the buffer, stretched by bufferScale, cover the whole
                    // physical height.
                    bufferSize.height = (int) Math.ceil(height / bufferScale);
                } else {
                    bufferSize.height = limitedSize;
                    bufferScale = (float) height / bufferSize.height;
                    bufferSize.width = (int) Math.ceil(width / bufferScale);
                }
            }

            // This is the inverse of bufferScale: a physical coordinate times scaleFactor gives
            // the logical one, so 1.5 maps to about 0.667.
            scaleFactor = 1 / bufferScale;
            AndroidScreen.setScaleFactor(scaleFactor);
            eventManager.setPhysicalToLogicalScaleFactor(scaleFactor);

            // If renderer uses texture, the buffer size needs to be adjusted to fit with power-of-two texture.
            if (!directRender) {
                // This runs only after bufferSize is final, because the bitmap size is rounded up
                // from it.
                resizeOpenGLBuffer();
            }

            System.err.println("Android screen:" + screenSize.width + "x" + screenSize.height
                    + ", buffer:" + bufferSize.width + "x" + bufferSize.height
                    + ", dpi:" + AndroidScreen.getDpi()
                    + ", scale:" + AndroidScreen.getScaleFactor());
        }
    }


    /**
     * Loads texture having same dimensions as emulator screen.
     * Also used to update texture when new data is written to buffer bitmap.
     */
    public synchronized void loadBufferAsTexture(GLViewRenderer glViewRenderer, Context context, GL10 gl) {
        if (!directRender) {
            glViewRenderer.updateTexture(context, gl, bufferBitmap, bufferSize.width, bufferSize.height);
        }
    }


    /**
     * Round up parameter value to next power-of-two and return it.
     */
    public static int roundUpToNextPowerOfTwo(int value) {
        // An exact power of two stays unchanged, so 512 gives 512 and 534 gives 1024. Zero gives
        // 1, and a negative input gives 0.
        int toNextPowerOfTwo;
        if (value == 0) {
            toNextPowerOfTwo = 1;
        } else {
            // The decrement keeps an exact power of two from doubling.
            value--;
            // These shifts copy the highest set bit into every lower bit, so adding 1 reaches the
            // next power of two.
            value |= value >> 1;
            value |= value >> 2;
            value |= value >> 4;
            value |= value >> 8;
            value |= value >> 16;
            toNextPowerOfTwo = value + 1;
        }
        return toNextPowerOfTwo;
    }


    /**
     * Resize internal render buffer to suite OpenGL textures.
     */
    private synchronized void resizeOpenGLBuffer() {
        int pow2Width = roundUpToNextPowerOfTwo(bufferSize.width);
        int pow2Height = roundUpToNextPowerOfTwo(bufferSize.height);

        log("########## ########## resizeOpenGLBuffer()");
        log("  Buffer pow2 size:" + pow2Width + "x" + pow2Height);

        // The old canvas and bitmap are released before the new allocation, so both buffers are
        // not held at once.
        bufferCanvas = null;
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
        System.gc();
        System.runFinalization();
        // The bitmap has power-of-two sides, but only its bufferSize region is passed on as the
        // screen texture.
        bufferBitmap = Bitmap.createBitmap(pow2Width, pow2Height, AndroidConfiguration.getSurfaceFormatConfig());
        bufferCanvas = new Canvas(bufferBitmap);
        bufferPaint = new Paint();
        bufferPaint.setStyle(Paint.Style.FILL);
        bufferPaint.setColor(Color.TRANSPARENT);
        bufferCanvas.drawRect(0, 0, pow2Width, pow2Height, bufferPaint);
    }


    private void log(String message) {
        AndroidBridgeActivity.syncLog("ScreenSizeManager", message);
    }

}
