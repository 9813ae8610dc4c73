/*
 * Runs a sprite button through four visual states, each mapped to its own animation, and reports a
 * completed press to one listener. update reads the shared input ticker for the hit box's key
 * code. A press shows the pressed animation. A release while pressed or hovered either notifies
 * the listener, when the pointer is inside, or switches to state 3. resetPressed settles states 2
 * and 3 back to 1 and 0 once the current animation has no loops left. The hit box follows the
 * current frame's rectangle and is registered with SoftKeyManager by reset.
 */
package unnamed;

public final class ImageButton implements Notifiable
{
	private static int[] boundsScratch = new int[5];

	Effect sprite;
	private Observer listener;
	SpriteData frameSet;
	public int x;
	public int y;

	final int frameResId;
	final int frameSetId;
	final int normalFrame;
	final int pressedFrame;
	final int hoverFrame;
	final int disabledFrame;

	boolean visible;
	public int state;
	boolean touchOnly;

	private final InputRegion hitBox;

	public ImageButton(final int frameResId, final int frameSetId, final int normalFrame, final int pressedFrame, final int hoverFrame, final int disabledFrame, final InputRegion hitBox, final boolean touchOnly)
	{
		this.frameResId = frameResId;
		this.frameSetId = frameSetId;
		this.normalFrame = normalFrame;
		this.pressedFrame = pressedFrame;
		this.hoverFrame = hoverFrame;
		this.disabledFrame = disabledFrame;
		visible = true;
		state = 0;
		this.touchOnly = touchOnly;
		this.hitBox = hitBox;
	}

	private void showFrame(final int frameIndex)
	{
		// A negative frame index hides the button instead of selecting an animation.
		visible = frameIndex >= 0;

		if (visible && sprite != null)
		{
			sprite.setAnimation(frameIndex);
			sprite.rewind();
		}
	}

	private void updateBounds()
	{
		// When the frame reports no rectangle, the hit box keeps its previous size and position.
		if (sprite == null || sprite.getFrameRect(boundsScratch, 0) <= 0)
		{
			return;
		}

		hitBox.x = x + boundsScratch[0];
		hitBox.y = y + boundsScratch[1];
		hitBox.width = boundsScratch[2];
		hitBox.height = boundsScratch[3];
	}

	public void load()
	{
		listener = null;

		final ImageSprite[] pieces = ResourceCache.getTileArray(frameResId);
		frameSet = ResourceCache.getSprite(frameSetId);
		frameSet.setPieces(pieces);

		// The sprite exists only after load, so setLocation must follow load for the hit box to
		// take the frame's size.
		sprite = new Effect(frameSet, normalFrame);
	}

	public void unload()
	{
		if (sprite != null)
		{
			sprite.setSpriteData((SpriteData) null);
			sprite = null;
		}

		frameSet = null;
		listener = null;

		SoftKeyManager.removeSoftKey(hitBox);
	}

	public void setListener(final Observer observer)
	{
		listener = observer;
	}

	public void reset()
	{
		setState(0);

		SoftKeyManager.removeSoftKey(hitBox);
		SoftKeyManager.addSoftKey(hitBox);
	}

	public void releaseRes()
	{
		SoftKeyManager.removeSoftKey(hitBox);
	}

	public void resetPressed()
	{
		if (visible && sprite != null && sprite.getLoopsLeft() > 0)
		{
			return;
		}

		switch (state)
		{
			case 2:
				setState(1);
				break;
			case 3:
				setState(0);
				break;
			default:
				break;
		}
	}

	public void paint(final CanvasGraphics g)
	{
		if (visible && sprite != null)
		{
			sprite.draw(g, x, y, 0);
		}
	}

	public void setLocation(final int x, final int y)
	{
		this.x = x;
		this.y = y;

		updateBounds();
	}

	public void setState(final int state)
	{
		switch (state)
		{
			case 0:
				showFrame(normalFrame);
				break;
			case 1:
				showFrame(hoverFrame);
				break;
			case 2:
				showFrame(pressedFrame);
				break;
			case 3:
				showFrame(disabledFrame);
				break;
			default:
				break;
		}

		this.state = state;
	}

	public void update(final int delta)
	{
		resetPressed();

		if ((touchOnly && Game.activeInstance.ticker.pointer.isTouchInput()) || !touchOnly)
		{
			if (Game.activeInstance.ticker.wasPressed(hitBox.keyCode))
			{
				setState(2);
			}
		}

		// A release inside leaves the state at 2; later updates move it to 1 through resetPressed
		// once the press animation ends.
		if (Game.activeInstance.ticker.wasReleased(hitBox.keyCode) && (state == 2 || state == 1))
		{
			if (Game.activeInstance.ticker.pointer.isInside())
			{
				if (listener != null)
				{
					listener.onNotify(this);
				}
			}
			else
			{
				setState(3);
			}
		}

		if (visible && sprite != null)
		{
			sprite.update(delta);
		}
	}
}
