/*
 * Draws the screen buffer each frame through the OES draw-texture extension. onSurfaceChanged sets
 * a pixel-based viewport and projection, gives ScreenSizeManager the new size, and replaces the
 * texture name. onDrawFrame passes this renderer to ScreenSizeManager.loadBufferAsTexture, then
 * draws at screenSize. updateTexture uploads a bitmap into the texture and sets its crop. The
 * single name in textureIds is shared by these methods, with -1 meaning none is allocated. The GL
 * object must support the GL11 and GL11Ext casts.
 */
package com.evsazo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import com.evsazo.android.awt.Dimension;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Renderer for OpenGL ES that draws the screen buffer as a single
 * cropped texture.
 */
public class GLViewRenderer implements GLSurfaceView.Renderer {

    public GLViewRenderer(Context context, ScreenSizeManager screenSizeManager) {
        this.context = context;
        this.screenSizeManager = screenSizeManager;
        // -1 marks "no texture name yet", so the first surface change allocates one.
        textureIds[0] = -1;
    }

    public void onDrawFrame(GL10 gl) {
        screenSizeManager.loadBufferAsTexture(this, context, gl);

        // update backing texture
        gl.glMatrixMode(GL10.GL_MODELVIEW);

        // draw texture to screen
        final Dimension screenSize = screenSizeManager.screenSize;
        ((GL11Ext) gl).glDrawTexiOES(0, 0, 0, screenSize.width, screenSize.height);
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        AndroidBridgeActivity.syncLog("GLViewRenderer", "########## ########## onSurfaceChanged() " + w + "x" + h);
        // handle resize
        gl.glViewport(0, 0, w, h);
        screenSizeManager.updateSize(w, h);
        // map texture positions to pixel positions
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection maps x 0..w and y 0..h onto the viewport with the origin at bottom left,
        // so one unit equals one pixel.
        gl.glOrthof(0, w, 0, h, 0, 1);
        // setup related rendering options and texturing
        setup(gl);
        // free old texture
        freeTextureId(gl);
        // re-allocate texture
        allocateTextureIdIfNeeded(gl);
    }

    private void freeTextureId(GL10 gl) {
        // The texture is deleted only when a name is held; the slot is then reset to -1 so the
        // next allocation generates a fresh name.
        if (textureIds[0] != -1) {
            gl.glDeleteTextures(1, textureIds, 0);
            textureIds[0] = -1;
        }
    }

    private void allocateTextureIdIfNeeded(GL10 gl) {
        // allocate new texture
        if (textureIds[0] == -1) {
            // Once a real name is stored, later calls skip generation until freeTextureId resets
            // the slot.
            gl.glGenTextures(1, textureIds, 0);
            gl.glActiveTexture(GL10.GL_TEXTURE0);
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AndroidBridgeActivity.syncLog("GLViewRenderer", "########## ########## onSurfaceCreated() eglConfig:" + config);
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    private void setup(GL10 gl) {
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // Z stuff
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        // texture stuff
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // global rendering stuff 
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_FOG);
    }

    public void updateTexture(Context context, GL10 glCanvas, Bitmap bitmap, int imageWidth, int imageHeight) {
        // Does nothing when the context or the GL object is null.
        if (context != null && glCanvas != null) {
            allocateTextureIdIfNeeded(glCanvas);
            // set bitmap as active texture
            glCanvas.glBindTexture(GL11.GL_TEXTURE_2D, textureIds[0]);

            // create texture
            glCanvas.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            glCanvas.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

            glCanvas.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            glCanvas.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
            glCanvas.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_REPLACE);
            // Uploads the bitmap as mip level 0 on every call, replacing the earlier contents; the
            // texture size comes from the bitmap.
            GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);

            // set texture clipping
            cropRect[0] = 0;                // u
            // The crop starts at v = imageHeight and has a negative height, which flips the image
            // vertically; a 240x320 image gives {0, 320, 240, -320}.
            cropRect[1] = imageHeight;       // v
            cropRect[2] = imageWidth;        // width
            cropRect[3] = -imageHeight;      // height

            ((GL11) glCanvas).glTexParameteriv(GL11.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
            // check for error
            int error = glCanvas.glGetError();
            // A GL error is only logged; the texture is left as it is.
            if (error != 0) {
                Log.e("OpenGL", "Texture Load GLError: " + error);
            }
        }
    }

    private Context context;

    private ScreenSizeManager screenSizeManager;

    /**
     * A one-element array, because glGenTextures and glDeleteTextures take arrays.
     */
    private int[] textureIds = new int[1];

    /**
     * Holds the crop as u, v, width and height, the order GL_TEXTURE_CROP_RECT_OES expects.
     */
    private int[] cropRect = new int[4];

}
