/*
 * Draws onto an Android Canvas with a Paint set up for pixel-exact output, and tracks its own
 * translation, clip and optional rotation and scale about a pivot so that clip and image drawing
 * can work in translated coordinates. Image drawing goes through drawRegion. It shifts the
 * destination by the anchor, adds the pivot transform and one of eight flip/rotate matrices to the
 * canvas, draws, then restores the saved matrix. Clips are kept in clipRegion in device
 * coordinates and reapplied by replaceClip after the canvas save stack is reset. The scratch
 * rectangles, matrices and region are static, so every instance overwrites the same objects during
 * each call.
 */
package javax.microedition.lcdui;

import com.evsazo.android.AndroidConfiguration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	/**
	 * A dash pattern of two pixels drawn and two skipped; noPathEffect is null, which is what
	 * Paint.setPathEffect takes to draw solid lines.
	 */
	public final static PathEffect dashEffect = new DashPathEffect(new float[]{ 2, 2 }, 0);
	public final static PathEffect noPathEffect = null;
	/**
	 * Clip rectangle in device coordinates (translation already added), read by replaceClip; like
	 * the other static scratch objects, it is shared by all instances and its contents hold only
	 * within one call.
	 */
	private static final Region clipRegion = new Region();
	private static final RectF arcRect = new RectF();
	private static final Rect tempRect = new Rect();
	private static final Rect dstRect = new Rect();
	private static final Path tempPath = new Path();
	private static final Matrix savedMatrix = new Matrix();
	private static final Matrix clipMatrix = new Matrix();
	/**
	 * Entry i holds the basic flip or rotation for transform i, without the translation that moves
	 * it back onto the destination.
	 */
	private static final Matrix[] flipMatrices = createFlipMatrices();
	private Font font;
	private static char[] charBuffer = new char[256];
	private Canvas canvas;
	private Paint paint;
	/**
	 * Last value passed to setBlendingMode: 1 selects SRC replacement and 0 normal blending.
	 */
	private int compositeMode = 0;
	@SuppressWarnings("deprecation")
	private static final PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	private static final Matrix transformMatrix = new Matrix();

	/**
	 * Running sum of translate() calls, kept in step with the canvas matrix; setClip and
	 * drawRegion add it to turn clip coordinates into device coordinates, and resetClip zeroes it.
	 */
	public int translateX;
	public int translateY;
	/**
	 * Pivot, rotation in degrees and scale used by applyTransformState; they are set together
	 * through setRotationAndScaling.
	 */
	private float pivotX;
	private float pivotY;
	private float rotation;
	private float scaleX, scaleY;
	private boolean hasScale;
	private boolean hasTranslation;
	private boolean hasTransform;
	protected int stateFlags=0;
	
	/**
	 * Anti-aliasing, dithering and bitmap filtering are turned off so transformed images keep hard
	 * pixel edges; setCanvas then resets clip, font, color and matrix.
	 */
	public Graphics(Canvas canvas) {
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setDither(false);
		paint.setFilterBitmap(false);
		setCanvas(canvas);
		AndroidConfiguration.addDebugReference(this);
	}

	// Moves the flipped/rotated region back onto its destination rectangle
	protected static void applyTransform(int transform, Matrix matrix, int x, int y, int width, int height) {
		// The offset is applied after the flip matrix (postTranslate). For TRANS_MIRROR with x=10
		// and width=20, scale(-1,1) sends 10 to -10 and 30 to -30, then dx=40 moves them to 30 and
		// 10, so the span [10,30] stays in place, mirrored. TRANS_ROT180 does the same on both
		// axes. Any transform outside 0..7 throws IllegalArgumentException.
		float dx=0, dy=0;
		switch (transform) {
		case 0 /*TRANS_NONE*/: 
			break;
		case 1 /*TRANS_MIRROR_ROT180*/:
			dx = 0;
			dy = y+y+height;
			break;
		case 2 /*TRANS_MIRROR*/:
			dx = x+x+width;
			dy = 0; 
			break;
		case 3 /*TRANS_ROT180*/:
			dx = x+x+width; 
			dy = y+y+height;
			break;
		case 4 /*TRANS_MIRROR_ROT270*/:
			dx = x-y;
			dy = y-x; 
			break;
		case 5 /*TRANS_ROT90*/:
			dx = height+y+x;
			dy = y-x; 
			break;
		case 6 /*TRANS_ROT270*/:
			dx = x-y;
			dy = width+x+y; 
			break;
		case 7 /*TRANS_MIRROR_ROT90*/:
			dx = height+x+y;
			dy = width+x+y;
			break;
		default:
			throw new IllegalArgumentException("Invalid transformation: "+transform);
		}
		matrix.postTranslate(dx, dy);
	}

	private static void setTextAlignment(Paint pt, int anchor) {
		// An anchor of 0 counts as LEFT; with no horizontal bit (TOP alone, for example) the paint
		// keeps its current alignment, which drawChars restores afterwards.
		if (anchor == 0 || (anchor&LEFT) != 0)
			pt.setTextAlign(Paint.Align.LEFT);
		else if ((anchor&RIGHT)!=0)
			pt.setTextAlign(Paint.Align.RIGHT);
		else if ((anchor&HCENTER)!=0)
			pt.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Returns true only when it changed the canvas matrix, after saving the previous matrix in
	 * savedMatrix; the caller must then restore it with canvas.setMatrix(savedMatrix). The order
	 * translate, rotate, scale, translate back makes rotation and scale act about the pivot. A
	 * pivot alone, with zero rotation and unit scale, leaves hasTransform false and applies
	 * nothing.
	 */
	private boolean applyTransformState(int transform, int xOffset, int yOffset, int width, int height) {
		final boolean applyTransform=transform!=0;
		final boolean updateState=hasTransform||applyTransform;
		if (updateState) {
			canvas.getMatrix(savedMatrix);
			if (hasTransform) {
				if (hasTranslation)
					canvas.translate(pivotX, pivotY);
				if (rotation!=0)
					canvas.rotate(rotation);
				if (hasScale)
					canvas.scale(scaleX, scaleY);
				if (hasTranslation)
					canvas.translate(-pivotX, -pivotY);
			}
			if (applyTransform) {
				Matrix transformMatrix = getTransformMatrix(transform, xOffset, yOffset, width, height);
				canvas.concat(transformMatrix);
			}
		}
		return updateState;
	}

	/**
	 * Returns the shared static transformMatrix, which is overwritten on each call, so the result
	 * must be used before the next call. The table lookup masks the value to 0..7, but
	 * applyTransform switches on the full value and throws for anything else.
	 */
	public static Matrix getTransformMatrix(int transform, int xOffset, int yOffset, int width, int height) {
		final int index = transform&7;
		final Matrix basicTransform = flipMatrices[index];
		final Matrix m = transformMatrix;
		m.set(basicTransform);
		applyTransform(transform, m, xOffset, yOffset, width, height);
		return m;
	}

	/**
	 * Sets the clip to clipRegion's bounds in device coordinates, keeping the matrix.
	 * Canvas.clipRegion does nothing on current Android, so the canvas goes back to its unclipped
	 * state and the rectangle is intersected there.
	 */
	private void replaceClip() {
		// The current matrix is captured first because restoreToCount(1) also undoes every matrix
		// change made since the first save.
		canvas.getMatrix(clipMatrix);
		canvas.restoreToCount(1);
		canvas.save();
		canvas.setMatrix(null);
		canvas.clipRect(clipRegion.getBounds());
		canvas.setMatrix(clipMatrix);
	}

	/**
	 * Restores the state of a fresh Graphics: clip covering the whole canvas, default font, opaque
	 * black, solid lines, zero translation and identity matrix. setCanvas calls it, so every
	 * Image.getGraphics call resets this state as well.
	 */
	private void resetClip() {
		clipRegion.set(0, 0, canvas.getWidth(), canvas.getHeight());
		replaceClip();
		font=Font.getDefault();
		paint.setColor(Color.BLACK);
		paint.setPathEffect(null);
		translateX = translateY = 0;
		// The identity matrix is set after replaceClip, because replaceClip reapplies the matrix
		// it captured.
		savedMatrix.reset();
		canvas.setMatrix(savedMatrix);
	}

	private static Matrix[] createFlipMatrices() {
		Matrix[] m = new Matrix[8];
		for (int i=0; i<m.length; ++i) {
			Matrix mat = new Matrix();
			m[i] = mat;
			switch (i) {
			case 0 /*TRANS_NONE*/: 
				break;
			case 1 /*TRANS_MIRROR_ROT180*/: 
				mat.setScale(1, -1);
				break;
			case 2 /*TRANS_MIRROR*/:
				mat.setScale(-1, 1);
				break;
			case 3 /*TRANS_ROT180*/: 
				mat.setRotate(180f);
				break;
			// Mirror first, then rotate, because postRotate applies after the scale.
			case 4 /*TRANS_MIRROR_ROT270*/:
				mat.setScale(-1, 1);
				mat.postRotate(270);
				break;
			case 5 /*TRANS_ROT90*/:
				mat.setRotate(90f);
				break;
			case 6 /*TRANS_ROT270*/:
				mat.setRotate(270f);
				break;
			case 7 /*TRANS_MIRROR_ROT90*/: 
				mat.setScale(-1, 1);
				mat.postRotate(90);
				break;
			}
		}
		return m;
	}

	/**
	 * Returns the amount to add to x so that the anchor point lands on x. RIGHT gives -w; HCENTER
	 * gives -w>>1, which rounds toward negative infinity (w=21 gives -11); LEFT or 0 gives 0.
	 * RIGHT takes precedence when both bits are set.
	 */
	static int computeOffsetX(int anchor, int w) {
		int x = 0;
		if (anchor != 0) {
			if ((anchor&RIGHT)!=0)
				x = -w;
			else if ((anchor&HCENTER)!=0)
				x = -w >> 1;
		}
		return x;
	}

	/**
	 * Works the same way for y: BOTTOM gives -h, BASELINE is treated like VCENTER and moves up
	 * half the height (h=10 gives -5), and TOP gives 0.
	 */
	static int computeOffsetY(int anchor, int h) {
		int y = 0;
		if (anchor != 0) {
			if ((anchor&BOTTOM)!=0)
				y = -h;
			else if ((anchor&VCENTER)!=0 || (anchor&BASELINE)!=0)
				y = -h >> 1;
		}
		return y;
	}
	
	/**
	 * Only stores the values; they take effect on the next drawRegion through applyTransformState.
	 * hasTranslation comes from a nonzero pivot, and hasTransform from a nonzero rotation or a
	 * non-unit scale.
	 */
	public void setRotationAndScaling(float px, float py, float r, float sx, float sy) {
		this.pivotX = px;
		this.pivotY = py;
		this.rotation = r;
		this.scaleX = sx;
		this.scaleY = sy;
		this.hasTranslation=pivotX!=0||pivotY!=0;
		this.hasScale=scaleX!=1||scaleY!=1;
		this.hasTransform=rotation!=0||hasScale;
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		Paint paint = this.paint;
		paint.setStyle(Paint.Style.STROKE);
		arcRect.set(x, y, x + w, y + h);
		// Android measures arc angles clockwise; negating both angles makes positive values run
		// counterclockwise on screen.
		canvas.drawArc(arcRect, -startAngle, -arcAngle, false, paint);
	}
	/**
	 * The gradient runs from color0 at (x,y) to color1 one width to the right or one height down,
	 * and REPEAT tiling would restart it past that edge. The paint's previous shader is put back
	 * afterwards so later fills use the plain color.
	 */
	public void fillGradientRect(int x, int y, int width, int height, int color0, int color1, boolean horizontal) {
		int endx=x;
		int endy=y;
		if (horizontal)
			endx += width;
		else
			endy += height;
		Shader shader = new LinearGradient(x, y, endx, endy, color0, color1, Shader.TileMode.REPEAT);
		final Paint paint = this.paint;
		final Shader ps = paint.getShader();
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setShader(ps);
	}
	
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		resetClip();
	}
	
	/**
	 * Does nothing while no canvas is set. The current paint color is copied to the font's paint,
	 * because drawChars draws with the font paint and not with this.paint.
	 */
	public void setFont(Font font) {
		if (canvas != null) {
			if (font == null)
				this.font = Font.getDefault();
			else
				this.font = font;
			this.font.getPaint().setColor(paint.getColor());
		}
	}

	public void drawImage(Image src, int x, int y, int anchor) {
		drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), 0, x, y, anchor);
	}

	/**
	 * With full paint alpha, the source rectangle is drawn straight into the destination by
	 * drawBitmap. Otherwise the whole image is drawn through its BitmapDrawable, shifted by -x_src
	 * and -y_src and clipped to the destination, so only the region shows, at the paint's alpha.
	 * In that case the clip in force beforehand is stored in clipRegion and reapplied at the end.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int w, int h, int transform, int x_dst, int y_dst, int anchor) {
		final boolean alpha = getAlpha()!=255;
		if (alpha) {
			canvas.getClipBounds(tempRect);
			// Clip bounds are in translated coordinates; adding the tracked translation turns them
			// into the device coordinates that replaceClip expects.
			int cl = tempRect.left+translateX;
			int ct = tempRect.top+translateY;
			int cr = tempRect.right+translateX;
			int cb = tempRect.bottom+translateY;
			clipRegion.set(cl, ct, cr, cb);
		}
		// When bit 4 of the transform is set (the 90 and 270 degree cases), the drawn region is
		// turned, so the anchor uses h as the width and w as the height: with w=30, h=10, ROT90
		// and anchor RIGHT, x_dst moves by -10.
		x_dst += computeOffsetX(anchor, (transform&4)!=0 ? h : w);
		y_dst += computeOffsetY(anchor, (transform&4)!=0 ? w : h);
		boolean dirty = applyTransformState(transform, x_dst, y_dst, w, h);
		if (alpha) {
			canvas.clipRect(x_dst, y_dst, x_dst+w, y_dst+h);
			x_dst -= x_src;
			y_dst -= y_src;
			BitmapDrawable drawable = src.getDrawable();
			drawable.setAlpha(getAlpha());
			drawable.setBounds(x_dst, y_dst, x_dst+src.getWidth(), y_dst + src.getHeight());
			drawable.draw(canvas);
		}
		else {
			dstRect.set(x_dst, y_dst, x_dst+w, y_dst+h);
			tempRect.set(x_src, y_src, x_src + w, y_src + h);
			canvas.drawBitmap(src.getBitmap(), tempRect, dstRect, paint);
		}
		// The matrix is restored before replaceClip because replaceClip captures the current
		// matrix and reapplies it; in the other order, the region transform would stay on the
		// canvas.
		if (dirty)
			canvas.setMatrix(savedMatrix);
		if (alpha)
			replaceClip();
	}
	
	/**
	 * Text is drawn with the font's paint. Horizontal placement comes from the paint's alignment.
	 * Vertical placement comes from computeOffsetY on the font height plus
	 * font.getBaselinePosition(), because Canvas.drawText takes y as the baseline.
	 */
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		final Paint pt = font.getPaint();
		pt.setStyle(Paint.Style.FILL);
		final Paint.Align align_old = pt.getTextAlign();
		setTextAlignment(pt, anchor);
		int yOffset = computeOffsetY(anchor, font.getHeight());
		y=y+yOffset;
		y += font.getBaselinePosition();
		canvas.drawText(data, offset, length, x, y, pt);
		pt.setTextAlign(align_old);
	}

	/**
	 * Mode 1 makes the source replace destination pixels, alpha included; mode 0 restores normal
	 * blending. Other values are recorded but leave the xfermode unchanged.
	 */
	public void setBlendingMode(int mode) {
		compositeMode = mode;
		if (mode==1)
			  paint.setXfermode(srcXfermode);
		else if (mode==0)
			paint.setXfermode(null);
      }
      
      /**
       * Unlike setColor, keeps the given alpha and leaves the font paint unchanged.
       */
      public void setAlphaColor(int color) {
              paint.setColor(color);
      }
       
      /**
       * The clip getters report Canvas.getClipBounds in current translated coordinates, and return
       * 0 when no canvas is set.
       */
      public int getClipHeight() {
              if (canvas != null) {
                      canvas.getClipBounds(tempRect);
                      return tempRect.height();
              }
              return 0;
      }

      public int getClipWidth() {
              if (canvas != null) {
                      canvas.getClipBounds(tempRect);
                      return tempRect.width();
              }
              return 0;
      }

      public int getClipX() {
              if (canvas != null) {
                      canvas.getClipBounds(tempRect);
                      return tempRect.left;
              }
              return 0;
      }

      public int getClipY() {
              if (canvas != null) {
                      canvas.getClipBounds(tempRect);
                      return tempRect.top;
              }
              return 0;
      }

      public Font getFont() {
              return font;
      }

      public int getTranslateX() {
              return translateX;
      }

      public int getTranslateY() {
              return translateY;
      }

      public int getBlendingMode() {
              return compositeMode;
      }

      public int getAlphaColor() {
              return paint.getColor();
      }

      public void drawRect(int x, int y, int width, int height) {
              if (canvas != null) {
                      paint.setStyle(Paint.Style.STROKE);
                      tempRect.set(x, y, x + width, y + height);
                      canvas.drawRect(tempRect, paint);
              }
      }


        public void fillRect(int x, int y, int width, int height) {
                if (canvas != null) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(x, y, x + width, y + height, paint);
                }
        }

        /**
         * Intersects with the current clip in translated space. setClip replaces the clip
         * and may widen it.
         */
        public void clipRect(int x, int y, int width, int height) {
                if (canvas != null) 
                        canvas.clipRect(x, y, x + width, y + height);
        }

        /**
         * Replaces the clip rather than intersecting with it. Only the tracked translation is
         * added, so the rectangle lands correctly when the matrix is a pure translation made
         * through translate.
         */
        public void setClip(int x, int y, int width, int height) {
                if (canvas != null) {
                        int left = translateX+x;
                        int top = translateY+y;
                        clipRegion.set(left, top, left + width, top + height);
                        replaceClip();
                }
        }

        public int getAlpha() {
                return paint.getAlpha();
        }

        public int getColor() {
                // Returns RGB only; the alpha byte is masked off.
                return (canvas != null) ? (paint.getColor() & 0xffffff) : 0;
        }

        public void setAlpha(int a) {
                paint.setAlpha(a);
        }

        /**
         * Alpha is forced to 0xFF, so 0x123456 becomes 0xFF123456, and the font paint gets the
         * same color so text matches. Ignored while no canvas is set.
         */
        public void setColor(int color) {
                if (canvas != null) {
                        color = 0xff000000 | color;
                        paint.setColor(color);
                        font.getPaint().setColor(color);
                }
        }

        /**
         * translateX/translateY and the canvas matrix must move together, because setClip and
         * drawRegion rely on them agreeing.
         */
        public void translate(int x, int y) {
                if (canvas != null) {
                	translateX += x;
                	translateY += y;
                    canvas.translate(x, y);
                }
        }
}
