/*
 * Base for one menu entry with visibility, selection, a listener and an optional pointer key
 * region. showItem and hideItem add or remove that region in the current scene's pointer key
 * manager. setPosition moves the region along with the item.
 */
package tbs.gui.menu.base;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;

import tbs.scene.Stage;

public abstract class MenuItem {
	public boolean visible;

	public boolean selectable;

	protected boolean selected;

	public MenuItemListener listener;

	public PointerKeyRegion region;

	public int x;

	public int y;

	public int width;

	public int height;

	public int state;

	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	public void setSelected(final boolean selected) {
		// An item that is not selectable can never end up selected.
		this.selected = selectable && selected;
	}

	public void init(final int x) {
		// Registers the region and clears selection; the x argument is not used.
		showItem();
		setSelected(false);
	}

	public void showItem() {
		if (region != null) {
			Stage.getScene().getPointerKeyManager().add(region);
		}
	}

	public void hideItem() {
		if (region != null) {
			// Removal goes by the region's key code, not by the region object.
			Stage.getScene().getPointerKeyManager().remove(region.keyCode);
		}
	}

	public void setPosition(final int x, final int y) {
		if (region != null) {
			// The region shifts by the position change, so moving from y 40 to y 60 adds 20 to
			// region y.
			region.x += x - this.x;
			region.y += y - this.y;
		}

		this.x = x;
		this.y = y;
	}

	public abstract void load();

	public abstract void paint(Graphics g, int x, int y);

	public abstract void unload();

	public abstract void update(int deltaTime);

	public void setMenuItemListener(final MenuItemListener listener) {
		this.listener = listener;
	}

	public void setSelectable(final boolean selectable) {
		this.selectable = selectable;
	}
}
