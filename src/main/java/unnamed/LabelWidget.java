/*
 * Draws a single centered text label whose glyph set and opacity follow its selection and
 * selectable flags. setSelected picks the glyphs and setVisible clears them, so after load or a
 * visibility change nothing is drawn until setSelected runs again.
 */
package unnamed;

public class LabelWidget extends MenuItem
{
	ImageSprite[] normalFrames;
	ImageSprite[] selectedFrames;
	ImageSprite[] currentFrames;
	private int currentAlpha = 255;

	String text;

	FrameSet normalSprite;
	FrameSet selectedSprite;

	int textBaseline;

	public int id;

	public LabelWidget(final String text, final FrameSet normal, final FrameSet selected, final int baseline, final int[] bounds, final int id)
	{
		this.text = text;
		normalSprite = normal;
		selectedSprite = selected;

		textBaseline = baseline;

		visible = true;
		selectable = true;

		width = bounds[2];
		height = bounds[3];

		this.id = id;
	}

	@Override
	public void load()
	{
		normalFrames = normalSprite.getFrames();
		selectedFrames = selectedSprite.getFrames();
	}

	@Override
	public void unload()
	{
		normalFrames = null;
		selectedFrames = null;
		currentFrames = null;
	}

	@Override
	public void paint(final CanvasGraphics g, final int xOffset, final int yOffset)
	{
		if (currentFrames != null)
		{
			final int savedAlpha = g.getAlpha();

			if (savedAlpha != currentAlpha)
			{
				g.setAlpha(currentAlpha);
			}

			Game.activeInstance.setGlyphs(currentFrames);
			// The text is centered on half the width and placed textBaseline above the bottom
			// edge; with height 40 and baseline 10 it sits 30 below y.
			Game.activeInstance.drawString(g, text, x + xOffset + (width >> 1), y + yOffset + height - textBaseline, 65);

			if (savedAlpha != currentAlpha)
			{
				g.setAlpha(savedAlpha);
			}
		}
	}

	@Override
	public void setSelected(final boolean flag)
	{
		selected = flag;

		if (visible)
		{
			if (selectable)
			{
				currentFrames = flag ? selectedFrames : normalFrames;
				currentAlpha = 255;
			}
			else
			{
				// An unselectable label always uses the normal glyphs at alpha 128, whatever flag
				// says.
				currentFrames = normalFrames;
				currentAlpha = 128;
			}
		}
	}

	@Override
	public void setVisible(final boolean flag)
	{
		visible = flag;
		currentFrames = null;
	}

	@Override
	public void update(final int delta) {}
}
