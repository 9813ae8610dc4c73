/*
 * Shows a list-box icon with two upper-cased text lines beside it over a translucent backdrop, and
 * hides itself after an idle timeout. load loads the parts and lays them out through setBounds,
 * which needs the loaded list-box image. showAll and hideAll push states into all four parts.
 * update runs the timer only while the backdrop and the three foreground parts are all at state 0.
 */
package unnamed;

public class OptionsPanel
{
	int timer;
	int timeout;

	public int listIndex;
	ImageSprite2 listBox;

	TextItem okButton;
	TextItem cancelButton;

	ColorRect background;

	public int labelIdA;
	public int labelIdB;

	int gap;

	private int marginX;
	int marginY;
	int topPadding;

	public OptionsPanel(final int listIndex, final int labelIdA, final int labelIdB)
	{
		timeout = 3600;

		this.listIndex = listIndex;
		listBox = new ImageSprite2(1117, 1048, listIndex, 300, 400);

		okButton = new TextItem(-1, 68, 300, 400);
		cancelButton = new TextItem(-1, 68, 300, 400);

		background = new ColorRect(300, 400);
		background.setColor(0);
		background.setOpacity(155);

		this.labelIdA = labelIdA;
		this.labelIdB = labelIdB;

		gap = 8;
		marginX = 20;
		marginY = 22;
		topPadding = 12;
	}

	public void load()
	{
		listBox.load();

		okButton.fontIndex = Game.textIdPrimary;
		okButton.setText(Game.activeInstance.getString(labelIdA).toUpperCase());
		okButton.load();

		cancelButton.fontIndex = Game.textIdSecondary;
		cancelButton.setText(Game.activeInstance.getString(labelIdB).toUpperCase());
		cancelButton.load();

		setBounds(0, topPadding, StateManager.getWidth(), listBox.getHeight());
	}

	public void setBounds(final int left, final int top, final int right, final int bottom)
	{
		background.setBounds(left, top, right, bottom);
		listBox.setLocation(left, top);

		// Text starts marginX 20 right of the list-box tile and marginY 22 below top: with a
		// 64-wide tile and top 12 the OK line sits at 84, 34 and, for a 16-pixel cancel height,
		// the cancel line at 84, 58.
		final int textX = marginX + listBox.image.getTileWidth(0) + left;
		final int rowY = marginY + top;

		okButton.setLocation(textX, rowY);
		final int cancelY = rowY + (gap + cancelButton.getHeight());
		cancelButton.setLocation(textX, cancelY);
	}

	public void showAll()
	{
		timer = 0;

		background.setState(3);
		background.setState(1);

		okButton.setState(3);
		cancelButton.setState(3);
		listBox.setState(3);

		Platform.playMusic(1033);
	}

	public void hideAll()
	{
		timer = timeout;

		background.setState(2);

		okButton.setState(2);
		cancelButton.setState(2);
		listBox.setState(2);
	}

	public boolean isActive()
	{
		return background.state != 3 || okButton.state != 3 || cancelButton.state != 3 || listBox.state != 3;
	}

	public void paint(final CanvasGraphics g)
	{
		background.paint(g);
		listBox.paint(g);
		okButton.paint(g);
		cancelButton.paint(g);
	}

	public void update(final int delta)
	{
		if (background.state == 0)
		{
			// Any list-box state other than 0 or 1 moves the three foreground parts to state 1.
			if (listBox.state != 0 && listBox.state != 1)
			{
				listBox.setState(1);
				cancelButton.setState(1);
				okButton.setState(1);
			}
			else if (listBox.state == 0 && cancelButton.state == 0 && okButton.state == 0)
			{
				// Checked before the increment, so with delta 100 hideAll runs on the 37th idle
				// update.
				if (timer >= timeout)
				{
					hideAll();
				}

				timer += delta;
			}
		}

		background.update(delta);
		listBox.update(delta);
		cancelButton.update(delta);
		okButton.update(delta);
	}
}
