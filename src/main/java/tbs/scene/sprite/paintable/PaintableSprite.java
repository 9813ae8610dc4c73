/*
 * Draws one Paintable, taken as a Frame or an AnimPlayer by its type code. The sprite is sized to
 * the paintable's natural size, any animation advances on each update, and drawing adds alpha,
 * scaling and rotation only when needed. Collision coordinates are scaled from paintable pixels to
 * sprite size.
 */
package tbs.scene.sprite.paintable;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;

import tbs.graphics.AnimPlayer;
import tbs.graphics.Frame;
import tbs.graphics.Paintable;
import tbs.scene.Stage;
import tbs.scene.math.FixedPoint;
import tbs.scene.sprite.Sprite;

public class PaintableSprite extends Sprite
{
	public Frame frame;
	public Paintable paintable;
	public AnimPlayer animPlayer;

	public int baseAlpha = 0;

	private float scaleFactor = 1.0f;

	public JgCanvas canvas;

	public PaintableSprite (Paintable paintable)
	{
		this.canvas = Stage.getCanvas ();

		setPaintable (paintable);
	}

	public void setPaintable (Paintable paintable)
	{
		// The size is copied only when the paintable can report one. A null paintable, or an
		// animation with index -1, keeps the previous width and height.
		boolean load = true;

		this.paintable = paintable;

		// type 1 is a frame, type 2 an animation player
		switch (paintable == null ? 0 : paintable.getType ())
		{
			case 1:
			{
				this.frame = (Frame) paintable;

				this.animPlayer = null;
			}
			break;

			case 2:
			{
				this.animPlayer = (AnimPlayer) paintable;

				this.frame = null;

				load = animPlayer.getAnimIndex () != -1;
			}
			break;

			default:
			{
				// A non-null paintable of any other type clears both typed references but still
				// sets the size.
				this.frame = null;
				this.animPlayer = null;

				load = paintable != null;
			}
		}

		if (load)
		{
			width.setValue (FixedPoint.toFixed (paintable.getWidth (0)));
			height.setValue (FixedPoint.toFixed (paintable.getHeight (0)));
		}
	}

	@Override
	public void update (int deltaMs)
	{
		super.update (deltaMs);

		if (animPlayer != null)
		{
			animPlayer.update (deltaMs);
		}
	}

	@Override
	public int getCollisionX ()
	{
		int width = this.width.getAsInt ();
		// Never less than 1, so the division below cannot divide by zero; without a paintable the
		// offset is 0.
		int paintableWidth = paintable == null ? 1 : Math.max (1, paintable.getWidth (0));

		int x = paintable != null ? (paintable.getOffsetX (0) + collisionOffsetX) : 0;

		// Multiplying before dividing keeps integer precision. Example: offset 4, paintable width
		// 16, sprite width 32 gives 8, plus the view X.
		x = x * width / paintableWidth + getViewX ();

		return x;
	}

	@Override
	public int getCollisionY ()
	{
		int height = this.height.getAsInt ();
		int paintableHeight = paintable == null ? 1 : Math.max (1, paintable.getHeight (0));

		int y = paintable != null ? (paintable.getOffsetY (0) + collisionOffsetY) : 0;

		y = y * height / paintableHeight + getViewY ();

		return y;
	}

	@Override
	protected void drawSprite (Graphics g, int x, int y)
	{
		if (paintable != null)
		{
			x += getViewX ();
			y += getViewY ();

			if (animPlayer != null)
			{
				// The animation player's own position is added to the draw point.
				x += animPlayer.getX ();
				y += animPlayer.getY ();
			}

			int width = this.width.getAsInt ();
			int height = this.height.getAsInt ();

			int paintableWidth = paintable.getWidth (0);
			int paintableHeight = paintable.getHeight (0);

			int originalAlpha = g.getAlpha ();
			int alpha = this.alpha.get ();

			// Alpha is changed only when it differs, and is put back afterwards so later sprites
			// are unaffected.
			if (alpha != originalAlpha)
				g.setAlpha (alpha);

			// Fast path: paints at natural size when the sprite is not resized or rotated.
			if (width == paintableWidth && height == paintableHeight && pivot.get () == 0)
			{
				paintable.paint (g, x, y, 0);
			}
			else
			{
				// Example: sprite width 32 over paintable width 16 gives scaleX 2.0. The transform
				// is reset after painting so it does not carry over to later draws.
				float scaleX = (float) width / (float) paintableWidth;
				float scaleY = (float) height / (float) paintableHeight;

				canvas.graphicsSetRotationAndScaling (g, x, y, pivot.get (), scaleX, scaleY);
				paintable.paint (g, x, y, 0);
				canvas.graphicsResetRotationAndScaling (g);
			}

			if (alpha != originalAlpha)
				g.setAlpha (originalAlpha);
		}
	}
}
