/*
 * Shows a stack of text buttons over a translucent backdrop at the bottom of the screen and hides
 * it after an idle timeout. load creates and places the buttons, so it must run before the other
 * methods, which all index the buttons array. showAll and hideAll push states into the backdrop
 * and each button. update runs the idle timer from the backdrop and the first button, then
 * advances all of them.
 */
package unnamed;

public class ButtonGroup
{
	public static int[] scratch = new int[5];

	TextItem[] buttons;

	int timer;
	private int offsetY;

	final int selectedIndex;

	final String[] labels;

	int timeout;

	ColorRect background;

	public ButtonGroup(final int primaryLabelId, final String[] texts)
	{
		selectedIndex = primaryLabelId;
		labels = texts;

		timeout = 6600;

		background = new ColorRect(335, 500);
		background.setColor(0);
		background.setOpacity(125);
	}

	public void load()
	{
		background.init(3);

		buttons = new TextItem[labels.length];

		final int centerX = StateManager.getWidth() >> 1;
		int currentY = 4;

		for (int index = 0; index < buttons.length; index++)
		{
			final boolean isPrimary = selectedIndex == index;

			final int fontIndex = isPrimary ? 1188 : Game.textIdPrimary;

			buttons[index] = new TextItem(fontIndex, 17, 335, 500);
			buttons[index].load();
			buttons[index].setText(labels[index]);
			buttons[index].init(3);
			buttons[index].setLocation(centerX, currentY);

			// With three 20-pixel fonts the stack ends at currentY 64; on a 480-high screen
			// offsetY is then 416 and the buttons land at 420, 440 and 460.
			currentY += buttons[index].font.getHeight();
		}

		// anchor the stacked buttons to the bottom of the screen
		offsetY = StateManager.getHeight() - currentY;

		for (int index = 0; index < buttons.length; index++)
		{
			buttons[index].y += offsetY;
		}

		setBounds(0, offsetY, StateManager.getWidth(), currentY);
	}

	public void unload()
	{
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].unload();
		}
	}

	public void setBounds(final int left, final int top, final int right, final int bottom)
	{
		background.setBounds(left, top, right, bottom);
	}

	public void showAll()
	{
		timer = 0;

		background.setState(3);
		background.setState(1);

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setState(3);
		}
	}

	public void hideAll()
	{
		timer = timeout;

		background.setState(2);

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setState(2);
		}
	}

	/**
	 * True until both the backdrop and the first button reach state 3; the other buttons are not
	 * checked.
	 */
	public boolean isActive()
	{
		return background.state != 3 || buttons[0].state != 3;
	}

	public void paint(final CanvasGraphics g)
	{
		background.paint(g);

		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].paint(g);
		}
	}

	public void update(final int delta)
	{
		if (background.state == 0)
		{
			final TextItem first = buttons[0];

			if ((first.state == 0) || (first.state == 1))
			{
				if (first.state == 0)
				{
					// The check comes before the increment: with delta 100, timer reaches 6600
					// after 66 idle updates and the 67th calls hideAll.
					if (timer >= timeout)
					{
						hideAll();
					}

					timer += delta;
				}
			}
			else
			{
				for (int index = 0; index < buttons.length; index++)
				{
					buttons[index].setState(1);
				}
			}
		}

		background.update(delta);

		for (int index = 0; index < buttons.length; index++)
		{
			buttons[index].update(delta);
		}
	}
}
