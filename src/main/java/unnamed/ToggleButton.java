/*
 * A menu item that combines a fading top graphic with a text label, where the label's own state
 * drives the item's state. setSelected follows whether the body key is held, switching glyph sets
 * and the top graphic. update notifies the style object when that key is released while the item
 * is selected. States 2 and 3 freeze the selection.
 */
package unnamed;

public class ToggleButton extends MenuItem
{
	ImageSprite[] currentFrames;
	ImageSprite[] normalFrames;
	ImageSprite[] selectedFrames;

	int normalFrameId;
	int selectedFrameId;

	FadeItem topButton;
	TextItem labelButton;

	int labelColor;
	int holdFrames;

	public ToggleButton() {}

	public ToggleButton(final int normalId, final int selectedId, final FadeItem top, final TextItem label, final InputRegion region, final int color, final int holdFrames)
	{
		normalFrameId = normalId;
		selectedFrameId = selectedId;

		topButton = top;
		labelButton = label;

		body = region;
		visible = true;
		selectable = true;
		labelColor = color;

		width = region.width;
		height = region.height;

		this.holdFrames = holdFrames;
	}

	@Override
	public void load()
	{
		normalFrames = ResourceCache.getTileArray(normalFrameId);
		selectedFrames = ResourceCache.getTileArray(selectedFrameId);

		topButton.load();
		labelButton.load();
	}

	@Override
	public void unload()
	{
		normalFrames = null;
		selectedFrames = null;

		topButton.unload();
		labelButton.unload();
	}

	@Override
	public void init(final int mode)
	{
		super.init(mode);

		// Modes 1 and 2 first pass through states 3 and 0, so the following setState(mode) always
		// differs from the current state, is never skipped, and the label sees both transitions.
		switch (mode)
		{
			case 1:
				setState(3);
				break;

			case 2:
				setState(0);
				break;
		}

		setState(mode);
	}

	@Override
	public void paint(final CanvasGraphics g, final int xOffset, final int yOffset)
	{
		final int screenX = xOffset + x;
		final int screenY = yOffset + y;

		topButton.paint(g, screenX, screenY);

		switch (state)
		{
			// State 0 draws the text with the selection glyphs, which stay unset until setSelected
			// first runs; states 1 and 2 let the label draw itself, and state 3 shows only the top
			// graphic.
			case 0:
				Game.activeInstance.setGlyphs(currentFrames);
				Game.activeInstance.drawString(g, labelButton.getText(), screenX, screenY, labelColor);
				break;

			case 1:
			case 2:
				labelButton.paint(g, screenX, screenY);
				break;
		}
	}

	@Override
	public void setSelected(final boolean flag)
	{
		if (!selectable || state == 2 || state == 3)
		{
			return;
		}

		currentFrames = flag ? selectedFrames : normalFrames;
		topButton.setState(flag ? 1 : 2);

		if (holdFrames >= 0)
		{
			final boolean previous = selected;
		}

		selected = flag;
	}

	public void setState(final int state)
	{
		if (this.state == state)
		{
			return;
		}

		switch (state)
		{
			case 0:
				labelButton.setState(0);
				break;

			case 1:
				labelButton.setState(1);
				break;

			case 2:
				labelButton.setState(2);
				topButton.setState(2);
				break;

			case 3:
				labelButton.setState(3);
				topButton.setState(2);
				break;
		}

		this.state = state;
	}

	@Override
	public void setVisible(final boolean flag)
	{
		visible = flag;
	}

	@Override
	public void update(final int delta)
	{
		switch (state)
		{
			// States 1 and 2 end when the label reaches state 0 or 3.
			case 1:
				if (labelButton.state == 0)
				{
					setState(0);
				}
				break;

			case 2:
				if (labelButton.state == 3)
				{
					setState(3);
				}
				break;
		}

		topButton.update(delta);
		labelButton.update(delta);

		// The selected flag checked here is the previous frame's, since setSelected runs after it.
		if (Game.activeInstance.ticker.wasReleased(body.keyCode) && Game.activeInstance.ticker.wasReleased((byte) -22) && visible && selected && style != null)
		{
			style.onNotify(this);
		}

		setSelected(Game.activeInstance.ticker.isHeld(body.keyCode));
	}
}
