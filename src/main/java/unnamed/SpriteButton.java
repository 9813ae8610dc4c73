/*
 * Draws a sprite button with an optional text label and notifies one listener when a press is
 * released over it. load reads three rectangles from the normal frame: two give the label offsets
 * for the normal and hover looks, and the last gives the hit box, which setLocation and init then
 * place at the button position. setState swaps frame, glyphs, label offset and alpha for states 0,
 * 1 and 4. update, driven by the shared input ticker, moves between 0 and 1 and ignores input in
 * state 4.
 */
package unnamed;

public class SpriteButton implements Notifiable
{
	public int height;

	SpriteData frameSet;
	TileSprite frame;

	String text;

	int normalTextX;
	int normalTextY;
	int hoverTextX;
	int hoverTextY;
	int currentTextX;
	int currentTextY;

	ImageSprite[] normalFrames;
	ImageSprite[] hoverFrames;
	ImageSprite[] currentFrames;

	private Observer listener;
	public int width;
	public int x;
	public int y;
	private int currentAlpha = 255;

	private final SpriteSequence frameOwner;
	private final int frameResId;
	final int normalFrame;
	final int hoverFrame;
	final int disabledFrame;

	boolean visible;
	public int state;
	boolean touchOnly;
	public InputRegion hitBox;

	/**
	 * Holds the last rectangle picked in load; updateBounds reads entries 0 to 3 as x, y, width
	 * and height.
	 */
	int[] bounds;

	int sizeBoundsId;
	int normalBoundsId;
	int hoverBoundsId;

	final FrameSet normalImage;
	final FrameSet hoverImage;

	public SpriteButton(final SpriteSequence frameOwner, final int frameResId, final int normalFrame, final int hoverFrame, final int disabledFrame, final InputRegion hitBox, final boolean touchOnly, final int sizeBoundsId, final int normalBoundsId, final int hoverBoundsId, final FrameSet normal, final FrameSet hover)
	{
		this.frameOwner = frameOwner;
		this.frameResId = frameResId;
		this.normalFrame = normalFrame;
		this.hoverFrame = hoverFrame;
		this.disabledFrame = disabledFrame;
		visible = true;
		state = 0;
		this.touchOnly = touchOnly;
		this.hitBox = hitBox;
		bounds = new int[5];
		this.sizeBoundsId = sizeBoundsId;
		this.normalBoundsId = normalBoundsId;
		this.hoverBoundsId = hoverBoundsId;
		normalImage = normal;
		hoverImage = hover;
	}

	private void updateBounds()
	{
		hitBox.x = x + bounds[0];
		hitBox.y = y + bounds[1];
		hitBox.width = bounds[2];
		hitBox.height = bounds[3];
	}

	public void load()
	{
		listener = null;

		frameSet = ResourceCache.getSprite(frameResId);
		frameSet.setPieces(frameOwner.getTiles());

		normalFrames = normalImage.getFrames();
		hoverFrames = hoverImage.getFrames();

		frame = frameSet.getFrame(normalFrame);

		frame.pick(0, bounds, normalBoundsId);
		normalTextX = bounds[0];
		normalTextY = bounds[1];

		frame.pick(0, bounds, hoverBoundsId);
		hoverTextX = bounds[0];
		hoverTextY = bounds[1];

		// This pick runs last so that bounds keeps the size rectangle used for the hit box;
		// reordering would size the hit box from a text offset rectangle.
		frame.pick(0, bounds, sizeBoundsId);

		setState(0);

		width = frame.getTileWidth(0);
		height = frame.getTileHeight(0);
	}

	public void setListener(final Observer observer)
	{
		listener = observer;
	}

	public void releaseRes()
	{
		SoftKeyManager.removeSoftKey(hitBox);
	}

	public void setText(final String value)
	{
		text = value;
	}

	public void init()
	{
		if (hitBox != null)
		{
			updateBounds();

			SoftKeyManager.removeSoftKey(hitBox);
			SoftKeyManager.addSoftKey(hitBox);
		}

		setState(0);
	}

	public void paint(final CanvasGraphics g)
	{
		if (visible)
		{
			frame.drawTile(g, x, y, 0);
		}

		// The label is drawn whenever text and glyphs are set, independent of visible, and alpha
		// is switched only when it differs from the canvas value.
		if (text == null || currentFrames == null)
		{
			return;
		}

		final int savedAlpha = g.getAlpha();

		if (savedAlpha != currentAlpha)
		{
			g.setAlpha(currentAlpha);
		}

		Game.activeInstance.setGlyphs(currentFrames);
		Game.activeInstance.drawString(g, text, x + currentTextX, y + currentTextY, 65);

		if (savedAlpha != currentAlpha)
		{
			g.setAlpha(savedAlpha);
		}
	}

	public void setLocation(final int x, final int y)
	{
		this.x = x;
		this.y = y;

		if (hitBox != null)
		{
			updateBounds();
		}
	}

	public void setState(final int state)
	{
		switch (state)
		{
			case 0:
				frame = frameSet.getFrame(normalFrame);
				currentFrames = normalFrames;
				currentTextX = normalTextX;
				currentTextY = normalTextY;
				currentAlpha = 255;
				break;

			case 1:
				frame = frameSet.getFrame(hoverFrame);
				currentFrames = hoverFrames;
				currentTextX = hoverTextX;
				currentTextY = hoverTextY;
				currentAlpha = 255;
				break;

			// State 4 reuses the normal glyphs and offsets at alpha 128; any other value only
			// records the state.
			case 4:
				frame = frameSet.getFrame(disabledFrame);
				currentFrames = normalFrames;
				currentTextX = normalTextX;
				currentTextY = normalTextY;
				currentAlpha = 128;
				break;

			default:
				break;
		}

		this.state = state;
	}

	public void update()
	{
		if (hitBox == null || state == 4)
		{
			return;
		}

		if ((touchOnly && Game.activeInstance.ticker.pointer.isTouchInput()) || !touchOnly)
		{
			if (Game.activeInstance.ticker.wasPressed(hitBox.keyCode))
			{
				setState(1);
			}
		}

		if (Game.activeInstance.ticker.wasReleased(hitBox.keyCode) && state == 1)
		{
			if (Game.activeInstance.ticker.pointer.isInside() && listener != null)
			{
				listener.onNotify(this);
			}

			// The listener may have called setState(4) during onNotify; that state is kept instead
			// of being reset to 0.
			if (state != 4)
			{
				setState(0);
			}
		}
	}
}
