/*
 * Shows its children through a clipped window whose scroll position, viewX and viewY, is clamped
 * to run from 0 to the extent minus the view size. Each update advances these animated properties,
 * clamps them, and then copies them into originX and originY. pickEnabledAndVisible uses that
 * origin to move hit tests into content space, and drawSprite shifts non-Level children by the
 * same amount. A change to width or height is copied into the view size, and the current position
 * is clamped again.
 */
package tbs.scene.sprite.level;

import javax.microedition.lcdui.Graphics;

import tbs.graphics.Margin;
import tbs.scene.Pointer;
import tbs.scene.animatable.property.Fixed;
import tbs.scene.animatable.property.Property;
import tbs.scene.animatable.timeline.Easing;
import tbs.scene.math.CoreMath;
import tbs.scene.sprite.Group;
import tbs.scene.sprite.Sprite;

public class Viewport extends Group
{
	private static final Easing easing = Easing.DEFAULT;

	private int inputX, inputY;
	private Pointer dragPointer;

	/**
	 * Content size that the view position is clamped against, rebuilt by updateExtent on every
	 * setView.
	 */
	private int extentWidth;
	private int extentHeight;

	public Margin margin = new Margin ();
	public Margin scrollMargin = new Margin ();

	public boolean dragActive = false;

	public final Fixed viewWidth = new Fixed (this, 0);
	public final Fixed viewHeight = new Fixed (this, 0);

	protected final Fixed viewX = new Fixed (this, 0);
	protected final Fixed viewY = new Fixed (this, 0);

	private boolean dragMotionContinued = true;

	private boolean dragging = false;
	private boolean resetPending = false;

	private Fixed scrollXAnim = null;
	private Fixed scrollYAnim = null;

	private int delay = 0;

	private int barThickness = 100;
	private float dragScale = 0.1f;

	private float velocityX = 0.0f;
	private float velocityY = 0.0f;

	public Viewport (int viewportWidth, int viewportHeight)
	{
		this.active = false;
		this.setEventDelegatedToChildren (true);

		// setView runs after setSize so the first clamp uses the new view size.
		expandedWidth = 1;
		expandedHeight = 1;

		setSize (viewportWidth, viewportHeight);
		setView (0, 0);
	}

	public Viewport ()
	{
		this (0, 0);
	}

	@Override
	public Sprite pickEnabledAndVisible (int x, int y)
	{
		// A point outside the viewport never reaches the children, even if scrolled content lies
		// under it.
		if (!this.contains (x, y))
			return null;

		// delegate to self as group and hittest

		return super.pickEnabledAndVisible (originX + x, originY + y);
	}

	@Override
	public void applyLayout ()
	{
		applyLayoutToChildren ();
	}

	@Override
	public void updateSizeFromChildren ()
	{
		applyLayoutToChildren ();
	}

	private void updateExtent ()
	{
		extentWidth = Math.max (viewWidth.i (), 0);
		extentHeight = Math.max (viewHeight.i (), 0);
	}

	@Override
	public void propertyChange (Property property)
	{
		super.propertyChange (property);

		// Copies the new size into the view size, then calls setView with the current position so
		// it is clamped against that size.
		if (property == this.width)
		{
			viewWidth.set (width.i ());
			setView (viewX.getAsInt (), viewY.getAsInt ());
		}
		else if (property == this.height)
		{
			viewHeight.set (height.i ());
			setView (viewX.getAsInt (), viewY.getAsInt ());
		}
	}

	/**
	 * Example: with extent 300 and view width 100, maxViewX is 200, so setView(250, 0) stores 200
	 * and setView(-10, 0) stores 0.
	 */
	public void setView (int viewX, int viewY)
	{
		// Must come first, because getMaxViewX and getMaxViewY read the extent fields it sets.
		updateExtent ();

		int maxViewX = getMaxViewX ();
		int maxViewY = getMaxViewY ();

		viewX = Math.max (0, Math.min (viewX, maxViewX));
		viewY = Math.max (0, Math.min (viewY, maxViewY));

		this.viewX.set (viewX);
		this.viewY.set (viewY);

		updateViewportXY ();
	}

	private int getMaxViewX ()
	{
		return Math.max (0, extentWidth - viewWidth.getAsInt ());
	}

	private int getMaxViewY ()
	{
		return Math.max (0, extentHeight - viewHeight.getAsInt ());
	}

	private void updateViewportXY ()
	{
		originX = CoreMath.toInt (viewX.getAsFixed ());
		originY = CoreMath.toInt (viewY.getAsFixed ());
	}

	/**
	 * The edges of the visible window in content coordinates, with fractions cut off by the int
	 * cast.
	 */
	public int left ()
	{
		return (int) viewX.get ();
	}

	public int top ()
	{
		return (int) viewY.get ();
	}

	public int bottom ()
	{
		return (int) (viewY.get () + viewHeight.get ());
	}

	public int right ()
	{
		return (int) (viewX.get () + viewWidth.get ());
	}

	private boolean outOfBounds ()
	{
		return left () < 0
			|| top () < 0
			||
			(
				extentWidth >= 0 && right () > extentWidth
			)
			||
			(
				extentHeight >= 0 && bottom () > extentHeight
			);
	}

	@Override
	public void update (int deltaMs)
	{
		// Bounds are forced only after the view properties have advanced, and the origin is copied
		// last, so picking and drawing see the clamped position.
		super.update (deltaMs);

		viewX.update (deltaMs);
		viewY.update (deltaMs);

		viewWidth.update (deltaMs);
		viewHeight.update (deltaMs);

		forceValidBoundsForViewPosition ();

		updateExtentBar (deltaMs);

		updateViewportXY ();
	}

	/**
	 * Snaps back only the edge that overflows. Example: view width 100, extent 300, viewX 250
	 * gives right 350, so viewX becomes 200.
	 */
	private void forceValidBoundsForViewPosition ()
	{
		// viewX and viewY need setting to their valid bounds

		if (this.left () < 0)
		{
			viewX.set (0);
		}
		else if (this.right () > extentWidth)
		{
			viewX.set (getMaxViewX ());
		}

		if (this.top () < 0)
		{
			viewY.set (0);
		}
		else if (this.bottom () > extentHeight)
		{
			viewY.set (getMaxViewY ());
		}
	}

	@Override
	public void resetInput ()
	{
		// Drops the tracked pointer and input point, and snaps the view back if it was left
		// outside its bounds.
		dragPointer = null;
		inputX = 0;
		inputY = 0;

		if (outOfBounds ())
			forceValidBoundsForViewPosition ();
	}

	private void updateExtentBar (int deltaMs)
	{
		// TODO - Implement.
	}

	@Override
	protected void drawSprite (Graphics g, int x, int y)
	{
		if (!translationUsed)
		{
			x += getViewX ();
			y += getViewY ();
		}

		// clipRect only narrows the clip, so the caller's clip is saved here and put back after
		// the children are drawn.
		int originalClipX = g.getClipX ();
		int originalClipY = g.getClipY ();

		int originalClipWidth = g.getClipWidth ();
		int originalClipHeight = g.getClipHeight ();

		g.clipRect (x, y, width.getAsInt (), height.getAsInt ());

		int viewX = CoreMath.toInt (this.viewX.getAsFixed ());
		int viewY = CoreMath.toInt (this.viewY.getAsFixed ());

		for (int i = 0, count = size (); i < count; ++i)
		{
			Sprite sprite = get (i);

			// Level children are drawn at the viewport's own position, not shifted by the view
			// offset as other sprites are.
			if (sprite instanceof Level)
			{
				// The level position properties are never assigned
				((Fixed) null).set (viewX);
				((Fixed) null).set (viewY);

				sprite.draw (g, x, y);
			}
			else
				sprite.draw (g, x - viewX, y - viewY);
		}

		g.setClip (originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	@Override
	protected void appendPropertiesToString (StringBuffer sb)
	{
		// dragMotionContinued is written out only when it is false.
		if (!this.dragMotionContinued)
			sb.append (" dragMotionContinued:").append (dragMotionContinued).append (',');

		sb.append (" viewPos:").append (viewX.i ()).append (',').append (viewY.i ()).append (',');
		sb.append (" viewSize:").append (viewWidth.i ()).append ('x').append (viewHeight.i ()).append (',');
		sb.append (" extent:").append (extentWidth).append ('x').append (extentHeight).append (',');
	}
}
