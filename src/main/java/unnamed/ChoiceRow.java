/*
 * Draws one row of an options list: an icon frame, two upper-cased labels beside it and a dark
 * backdrop, sized from the frame chosen by the panel's listIndex. Each paint call draws only the
 * layer picked by the shared static mode, so drawing every layer takes one paint per mode value.
 * load must run before paint or update, because both use the loaded frames and backdrop.
 */
package unnamed;

public class ChoiceRow extends MenuItem
{
	/**
	 * Static, so one value is shared by every ChoiceRow. 0 draws the background (highlighted rows
	 * only) and the frame, 1 the upper label, 2 the lower label, 3 the background (other rows
	 * only).
	 */
	public static int mode;

	public boolean isHighlighted;

	TilePainter frameA;
	TilePainter frameB;

	ImageSprite[] framesA;
	ImageSprite[] framesB;

	String upperLabel;
	String lowerLabel;
	ColorRect background;

	final int iconId;
	final int labelIdA;
	final int labelIdB;
	final int framesIdA;
	final int framesIdB;
	final int offsetX;
	final int alphaValue;

	int textY;
	int lineGap;

	private final int textX;

	public ChoiceRow(final OptionsPanel panel)
	{
		iconId = panel.listIndex;

		labelIdA = panel.labelIdA;
		labelIdB = panel.labelIdB;

		framesIdA = Game.textIdSecondary;
		framesIdB = Game.textIdPrimary;

		offsetX = 0;
		alphaValue = 155;
		textY = 22;
		lineGap = 8;

		textX = 20;
	}

	@Override
	public void load()
	{
		final SpriteData sprite = ResourceCache.loadSprite(1117, 1048);
		frameA = sprite.getFrame(iconId);
		frameB = sprite.getFrame(14);

		width = StateManager.getWidth();
		// Row height follows the icon frame's tile height while width spans the screen, and the
		// backdrop is sized to match.
		height = frameA.getTileHeight(0);

		framesA = ResourceCache.getTileArray(framesIdA);
		framesB = ResourceCache.getTileArray(framesIdB);

		upperLabel = Game.activeInstance.getString(labelIdA).toUpperCase();
		lowerLabel = Game.activeInstance.getString(labelIdB).toUpperCase();

		background = new ColorRect(3000, 450);
		background.setColor(0);
		background.setOpacity(155);
		background.setState(0);
		background.setBounds(0, 0, width, height);
	}

	@Override
	public void unload()
	{
		frameA = null;
		frameB = null;

		framesA = null;
		framesB = null;

		upperLabel = null;
		lowerLabel = null;

		background = null;
	}

	@Override
	public void paint(final CanvasGraphics g, int xOffset, int yOffset)
	{
		xOffset += x;
		yOffset += y;

		final int regionTop = g.getClipTop();
		final int regionBottom = regionTop + g.getClipHeight();

		// Highlighted rows show the frame chosen by iconId; other rows show frame 14.
		final TilePainter frame = isHighlighted ? frameA : frameB;

		// A layer is drawn only when the frame's span overlaps the clip vertically; a frame
		// spanning y 100 to 140 passes against a clip from 120 to 200 but not against one from 150
		// to 200.
		int tileY = yOffset + frame.getTileY(0);
		int tileBottom = tileY + frame.getTileHeight(0);
		int left;

		switch (mode)
		{
			case 0:
				if (isHighlighted)
				{
					background.paint(g, xOffset, yOffset);
				}

				if (tileY < regionBottom && tileBottom >= regionTop)
				{
					frame.drawTile(g, xOffset, yOffset, 0);
				}
				break;
			case 1:
			{
				// The upper label sits textY 22 below the row top and 20 pixels right of the
				// frame; a 64-wide frame at xOffset 0 puts it at x 84.
				int cursorY = yOffset + textY;

				if (tileY < regionBottom && tileBottom >= regionTop)
				{
					// X = frame right edge + text offset
					left = xOffset + frame.getTileWidth(0) + textX;
					Game.activeInstance.setGlyphs(framesA);
					Game.activeInstance.drawString(g, upperLabel, left, cursorY, 68);
				}
				break;
			}
			case 2:
			{
				// second text line sits one line height plus gap below the first
				int cursorY = yOffset + textY + (lineGap + Game.activeInstance.getLineHeight());

				// X = frame right edge + text offset
				left = xOffset + frame.getTileWidth(0) + textX;

				// With a 16-pixel line height the lower label lands 22 + 8 + 16 = 46 below the row
				// top; its glyphs come from framesB, the upper label's from framesA.
				if (tileY >= regionBottom || tileBottom < regionTop)
				{
					return;
				}
				Game.activeInstance.setGlyphs(framesB);
				Game.activeInstance.drawString(g, lowerLabel, left, cursorY, 68);
				break;
			}
			case 3:
				if (!isHighlighted)
				{
					background.paint(g, xOffset, yOffset);
				}
				break;
		}
	}

	@Override
	public void setSelected(final boolean flag) {}

	@Override
	public void setVisible(final boolean flag)
	{
		visible = flag;
	}

	@Override
	public void update(final int delta)
	{
		// The backdrop animates only while its state is nonzero; load leaves it at 0.
		if (background.state != 0)
		{
			background.update(delta);
		}
	}
}
