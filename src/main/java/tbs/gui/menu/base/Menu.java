/*
 * Groups menu items and passes load, unload, listener and hide calls on to every item in items.
 * Painting, updating and touch enabling go through getCurrentMenuItems instead and skip null
 * entries. Items are painted with the menu position added to the offset. Moving the menu shifts
 * each item's pointer region by the same amount.
 */
package tbs.gui.menu.base;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;

/**
 * Menu is a group of {@link MenuItem}s.
 */
public abstract class Menu {
	public MenuItem[] items;

	protected MenuItemListener listener;

	public MenuLayout layout;

	public int x;

	public int y;

	public int width;

	public int height;

	public Menu(final MenuItem[] entries) {
		items = entries;
	}

	public void load() {
		for (int i = 0, len = items.length; i < len; i++) {
			items[i].load();
		}
	}

	public void unload() {
		for (int i = 0, len = items.length; i < len; i++) {
			items[i].unload();
		}
	}

	public void setMenuLayout(final MenuLayout layout) {
		this.layout = layout;
	}

	/**
	 * Requires setMenuLayout first, since the layout is used directly.
	 */
	public void doMenuLayout() {
		layout.doLayout(this);
	}

	public abstract MenuItem[] getCurrentMenuItems();

	public void paint(final Graphics g) {
		paint(g, 0, 0);
	}

	public void paint(final Graphics g, final int offX, final int offY) {
		for (final MenuItem item : getCurrentMenuItems()) {
			if (item != null) {
				item.paint(g, x + offX, y + offY);
			}
		}
	}

	public void update(final int deltaTime) {
		for (int i = 0, len = getCurrentMenuItems().length; i < len; i++) {
			if (getCurrentMenuItems()[i] != null) {
				getCurrentMenuItems()[i].update(deltaTime);
			}
		}

	}

	/**
	 * Reads the box as x, y, width, height.
	 */
	public void setLocationWithCollisionBox(final int[] collisionBox) {
		setLocation(collisionBox[0], collisionBox[1]);
		setDimensions(collisionBox[2], collisionBox[3]);
	}

	public void setLocation(final int x, final int y) {
		for (int i = 0, len = items.length; i < len; i++) {
			// Regions move by the change in menu position, so moving the menu from x 10 to x 30
			// adds 20 to each region x.
			if (items[i].region != null) {
				items[i].region.x += x - this.x;
				items[i].region.y += y - this.y;
			}
		}

		this.x = x;
		this.y = y;
	}

	public void setDimensions(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public void setMenuListener(final MenuItemListener listener) {
		this.listener = listener;
		for (int i = 0, len = items.length; i < len; i++) {
			items[i].setMenuItemListener(listener);
		}
	}

	public void setTouchKeyRegionsEnabled(final boolean enabled) {
		final MenuItem[] items = getCurrentMenuItems();
		if (items != null) {
			for (final MenuItem item : items) {
				if (item != null) {
					final PointerKeyRegion region = item.region;
					if (region != null) {
						region.enabled = enabled;
					}
				}
			}
		}
	}

	public int getMenuItemHeight() {
		// Uses the first item's height; returns 0 only when the array itself is null.
		return items != null ? items[0].height
				: 0;
	}

	public void hideItem() {
		for (int i = 0; i < items.length; i++) {
			items[i].hideItem();
		}
	}
}
