/*
 * Scrolls a cell layer. update turns a level position into offsets that keep the cell layer's view
 * window between zero and the map size, then updates the child sprites. drawSprite paints the
 * layer shifted by those offsets, so update must run first.
 */
package tbs.scene.sprite.level;

import javax.microedition.lcdui.Graphics;

import jg.util.IntHashtable;

import tbs.graphics.CellLayer;
import tbs.graphics.Gob;
import tbs.scene.Stage;
import tbs.scene.animatable.property.Fixed;
import tbs.scene.sprite.Group;

public class Level extends Group
{
	private static final IntHashtable cellCache = new IntHashtable (16);

	// A global scale for all levels
	private static float scale = 1.0f;

	public int mapWidth;
	public int mapHeight;

	private int offsetX;
	private int offsetY;

	/**
	 * Reports zero size whatever the children hold.
	 */
	@Override
	public void updateSizeFromChildren ()
	{
		width.set (0);
		height.set (0);
	}

	@Override
	public void update (int deltaMs)
	{
		// The level position properties and the cell layer are never assigned
		((Fixed) null).update (deltaMs);
		((Fixed) null).update (deltaMs);

		int levelX = ((Fixed) null).getAsInt ();
		int levelY = ((Fixed) null).getAsInt ();

		// Update x

		if (levelX < 0)
		{
			// Example: levelX -5 gives offsetX 5, so levelX + offsetX puts the window at 0.
			offsetX = -levelX;
		}
		else if (levelX >= mapWidth)
		{
			// Example: levelX 120 with mapWidth 100 gives offsetX -20, so the window stays at 100.
			offsetX = mapWidth - levelX;
		}
		else
		{
			offsetX = 0;
		}

		// Update y

		if (levelY < 0)
		{
			offsetY = -levelY;
		}
		else if (levelY >= mapHeight)
		{
			offsetY = mapHeight - levelY;
		}
		else
		{
			offsetY = 0;
		}

		((CellLayer) null).viewWindowSetPosition (Math.max (0, levelX + offsetX), Math.max (0, levelY + offsetY));

		// update sprite children

		for (int i = 0; i < size(); i++)
		{
			get(i).update (deltaMs);
		}
	}

	@Override
	public void drawSprite (Graphics g, int x, int y)
	{
		g.translate (offsetX, offsetY);

		g.setClip (0, 0, 0, 0);
		Gob.setFastClip (offsetX, offsetY, 0, 0);

		((CellLayer) null).viewWindowPaint (g);

		g.translate (-offsetX, -offsetY);

		resetClip (g);
	}

	/**
	 * Restores the clip to the whole stage, on both the Graphics and Gob's fast clip, so sprites
	 * drawn after the level are not cut off.
	 */
	protected void resetClip (Graphics g)
	{
		int width = Stage.getWidth ();
		int height = Stage.getHeight ();

		g.setClip (0, 0, width, height);
		Gob.setFastClip (0, 0, width, height);
	}
}
