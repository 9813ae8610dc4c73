/*
 * A menu button whose text is drawn while visible and whose frame graphic is drawn only while
 * selected, with state 5 for selected, 0 for normal and 4 for unselectable at alpha 128. load
 * reads rectangles from one frame of the owner's sprite: the first becomes the touch region and
 * size, the next two give text y offsets. reset registers the region, centers the text and chooses
 * the state, so load and reset must both run before paint. update selects the button while its key
 * is held and notifies the style object through setSelected.
 */
package unnamed;

public class TextButton extends MenuItem
{
	/**
	 * Shared scratch array for frame picks; each pick overwrites it, so values are copied out
	 * right after.
	 */
	static int[] bounds = new int[5];

	String text;

	ImageSprite[] currentFrames;
	TileSprite labelFrame;
	ImageSprite[] normalFrames;
	ImageSprite[] selectedFrames;

	int normalTextX;
	int normalTextY;
	int selectedTextX;
	int selectedTextY;
	int currentTextX;
	int currentTextY;

	private int currentAlpha = 255;

	FrameSet normalImage;
	FrameSet selectedImage;

	ImageRef owner;

	int normalFrameId;
	int selectedFrameId;
	int disabledFrameId;
	byte keyCode;
	int textColor;

	public int id;

	public TextButton(final FrameSet normalImage, final FrameSet selectedImage, final ImageRef owner, final int normalFrame, final int selectedFrame, final int disabledFrame, final byte keyCode, final int textColor, final int id)
	{
		this.normalImage = normalImage;
		this.selectedImage = selectedImage;
		this.owner = owner;

		normalFrameId = normalFrame;
		selectedFrameId = selectedFrame;
		disabledFrameId = disabledFrame;

		this.keyCode = keyCode;

		visible = true;
		selectable = true;
		this.textColor = textColor;

		this.id = id;
	}

	@Override
	public void load()
	{
		normalFrames = normalImage.getFrames();
		selectedFrames = selectedImage.getFrames();

		final ImageSprite[] tiles = ResourceCache.getTileArray(owner.setIndex);

		final SpriteData sprite = ResourceCache.getSprite(owner.animIndex);
		sprite.setPieces(tiles);

		labelFrame = sprite.getFrame(owner.sequenceIndex);

		labelFrame.pick(0, bounds, normalFrameId);
		body = InputRegion.create(keyCode, bounds[0], bounds[1], bounds[2], bounds[3]);

		labelFrame.pick(0, bounds, selectedFrameId);
		// Only the y of the second and third rectangles is kept; the x offsets are set in reset.
		normalTextY = bounds[1];

		labelFrame.pick(0, bounds, disabledFrameId);
		selectedTextY = bounds[1];

		width = body.width;
		height = body.height;
	}

	@Override
	public void unload()
	{
		normalFrames = null;
		selectedFrames = null;
		labelFrame = null;
	}

	@Override
	public void reset()
	{
		if (body != null)
		{
			SoftKeyManager.removeSoftKey(body);
			SoftKeyManager.addSoftKey(body);
		}

		// Both text x offsets are half the width, e.g. 100 for a 200-wide region.
		selectedTextX = normalTextX = width >> 1;

		if (selectable)
		{
			if (selected)
			{
				if (state != 5)
				{
					setState(5);
				}
			}
			else
			{
				setState(0);
			}
		}
		else
		{
			setState(4);
		}
	}

	@Override
	public void releaseRes()
	{
		if (body != null)
		{
			SoftKeyManager.removeSoftKey(body);
		}
	}

	@Override
	public void paint(final CanvasGraphics g, final int xOffset, final int yOffset)
	{
		final int screenX = xOffset + x;
		final int screenY = yOffset + y;

		if (!visible)
		{
			return;
		}

		if (selected)
		{
			labelFrame.drawTile(g, screenX, screenY, 0);
		}

		final int savedAlpha = g.getAlpha();

		if (savedAlpha != currentAlpha)
		{
			g.setAlpha(currentAlpha);
		}

		Game.activeInstance.setGlyphs(currentFrames);
		Game.activeInstance.drawString(g, text, screenX + currentTextX, screenY + currentTextY, textColor);

		if (savedAlpha != currentAlpha)
		{
			g.setAlpha(savedAlpha);
		}
	}

	@Override
	public void setSelectable(final boolean flag)
	{
		super.setSelectable(flag);

		// Disabling forces state 4, re-enabling from state 4 returns to 0, and any other state is
		// kept.
		if (!flag && state != 4)
		{
			setState(4);
		}
		else if (flag && state == 4)
		{
			setState(0);
		}
	}

	@Override
	public void setSelected(final boolean flag)
	{
		// only react when the selection actually changes
		if (selected || !flag)
		{
			if (!selected || flag)
			{
				return;
			}
		}

		super.setSelected(flag);

		if (selected)
		{
			setState(5);

			// Only a change to selected notifies the style object; deselecting just restores state
			// 0 or 4.
			if (style != null)
			{
				style.onNotify(this);
			}
		}
		else if (selectable)
		{
			setState(0);
		}
		else
		{
			setState(4);
		}
	}

	public void setState(final int state)
	{
		switch (state)
		{
			case 0:
				currentAlpha = 255;
				currentFrames = normalFrames;
				currentTextX = normalTextX;
				currentTextY = normalTextY;
				break;

			case 4:
				currentAlpha = 128;
				currentFrames = normalFrames;
				currentTextX = normalTextX;
				currentTextY = normalTextY;
				break;

			case 5:
				currentAlpha = 255;
				currentFrames = selectedFrames;
				currentTextX = selectedTextX;
				currentTextY = selectedTextY;
				break;

			default:
				break;
		}

		this.state = state;
	}

	public void setText(final String value)
	{
		text = value;
	}

	@Override
	public void setVisible(final boolean flag)
	{
		visible = flag;
	}

	@Override
	public void update(final int delta)
	{
		final boolean touched = Game.activeInstance.ticker.isHeld(body.keyCode);

		if (selectable)
		{
			// A held key selects the button and notifies style through setSelected; when it was
			// already selected, only state 5 is restored. Releasing the key does not deselect: the
			// state returns to 0 only once selected is false.
			if (touched && state != 5)
			{
				setState(5);

				if (visible && selectable)
				{
					setSelected(touched);
				}
			}
			else if (!selected && state != 0)
			{
				setState(0);
			}
		}
		else if (state != 4)
		{
			setState(4);
		}
	}
}
