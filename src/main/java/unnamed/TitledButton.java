/*
 * A button drawn from two stacked atlas frames and a centered label. onPress fades the upper frame
 * in and onRelease fades it out, and update advances both sprites after the base class. The
 * factory methods choose the frame pair.
 */
package unnamed;

public class TitledButton extends ButtonBase
{
	/**
	 * Front and back frame indices per variant, read at 2v and 2v+1: variant 0 gives 12 and 16,
	 * variant 1 gives 13 and 17, variant 3 gives 15 and 19.
	 */
	private static final int[] frameIndexPairs = {12, 16, 13, 17, 14, 18, 15, 19};

	private BaseSprite2 frontSprite;
	private BaseSprite2 backSprite;
	public Label label;

	private TitledButton(final int variantIndex, final String labelText)
	{
		final ImageSprite[] atlasFrames = ResourceCache.getTileArray(1153);

		final SpriteData atlasData = ResourceCache.getSprite(1083);
		atlasData.setPieces(atlasFrames);

		final TileSprite frontTile = atlasData.getFrame(frameIndexPairs[variantIndex * 2]);
		final TileSprite backTile = atlasData.getFrame(frameIndexPairs[variantIndex * 2 + 1]);

		final Font font = ResourceCache.getSheet(Game.textIdSecondary);

		initSprites(new Sprite(frontTile), new Sprite(backTile), font, labelText);
	}

	public static TitledButton createPrimary(final String text)
	{
		return new TitledButton(0, text);
	}

	private void initSprites(final BaseSprite2 front, final BaseSprite2 back, final Font font, final String text)
	{
		frontSprite = front;
		backSprite = back;
		// The back sprite starts fully transparent, so only the front shows until a press.
		backSprite.alpha.set(0);
		label = new Label(font, text, 0, 0);
		label.setAnchor(0.5f, 0.5f);
		setSize(front.width.getInt(), front.height.getInt());
		// The label's 0.5 anchors center it on the button, e.g. at 134, 21 for a frame 268 wide
		// and 42 high.
		label.setLocation(width.getInt() / 2, height.getInt() / 2);
	}

	public static int getPreferredWidth()
	{
		return 268;
	}

	public static TitledButton createSecondary(final String text)
	{
		return new TitledButton(1, text);
	}

	public static TitledButton createTertiary(final String text)
	{
		return new TitledButton(3, text);
	}

	public static int getHeight()
	{
		return 42;
	}

	@Override
	protected void paint(final CanvasGraphics g)
	{
		// The anchor is a fraction of the size; anchorX 0.5 on width 268 shifts the drawing 134 left.
		final int clipX = (int) (anchorX.get() * width.get());
		final int clipY = (int) (anchorY.get() * height.get());
		g.translate(-clipX, -clipY);
		frontSprite.draw(g);
		backSprite.draw(g);
		label.draw(g);
		g.translate(clipX, clipY);
	}

	@Override
	public void onPress()
	{
		backSprite.alpha.animateTo(255, 100);
	}

	@Override
	public void onRelease()
	{
		backSprite.alpha.animateTo(0, 100);
	}

	@Override
	public void update(final int delta)
	{
		super.update(delta);
		backSprite.update(delta);
		frontSprite.update(delta);
	}
}
