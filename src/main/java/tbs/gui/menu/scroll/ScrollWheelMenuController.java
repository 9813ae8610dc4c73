/*
 * Shows a menu as a scrolling wheel between a back frame and a top frame taken from an animation
 * set. load reads collision boxes from those frames to get the clip rectangle, the menu's top
 * offset and bottom margin, and the touch area; init then sizes the scroll range from the laid-out
 * menu. Each update advances the scroll and selects the item nearest the offset. Once motion
 * settles, it snaps to that item; paint draws the menu clipped and shifted by the offset. load
 * must precede init, and init must precede update, paint and setLocation.
 */
package tbs.gui.menu.scroll;

import dante.GameCanvas;

import javax.microedition.lcdui.Graphics;

import jg.AnimSet;
import jg.Frame;
import jg.GobSet;
import jg.ResourceCache;

import tbs.gui.menu.base.Menu;
import tbs.gui.menu.base.MenuItem;
import tbs.gui.menu.ext.FlowMenuLayout;

public class ScrollWheelMenuController {
	ScrollBehavior scrollBehavior = new ScrollBehavior();
	public Frame topFrame;
	Frame backFrame;
	int[] collisionBox = new int[5];
	GobSet gobSet;
	int animSetId;
	int topFrameIndex;
	int backFrameIndex;
	int collisionType;
	int interactionType;
	Menu menu;
	int x;
	public int y;
	int offsetX;
	int offsetY;
	int width;
	int height;
	int menuOffsetY;
	int menuBottomMargin;
	int itemStep;
	int halfItemStep;
	public MenuItem selectedItem;

	public ScrollWheelMenuController(GobSet gobSet, int animSetId, int topFrameIndex, int backFrameIndex,
			int collisionType, int interactionType) {
		this.gobSet = gobSet;
		this.animSetId = animSetId;
		this.topFrameIndex = topFrameIndex;
		this.backFrameIndex = backFrameIndex;
		this.collisionType = collisionType;
		this.interactionType = interactionType;
	}

	public void load() {
		AnimSet animSet = ResourceCache.getAnimSet(this.animSetId);
		animSet.setGobs(this.gobSet.getGobs());
		this.topFrame = animSet.getFrame(this.topFrameIndex);
		this.backFrame = animSet.getFrame(this.backFrameIndex);
		// collisionBox is reused as scratch, so the order matters: the interaction box read last
		// is what stays in it and later becomes the scroll event region.
		this.topFrame.getCollisionBoxesByType(0, this.collisionBox, this.collisionType);
		this.offsetX = this.collisionBox[0];
		this.offsetY = this.collisionBox[1];
		this.width = this.collisionBox[2];
		this.height = this.collisionBox[3];
		this.backFrame.getCollisionBoxesByType(0, this.collisionBox, this.collisionType);
		this.menuOffsetY = this.collisionBox[1];
		// Example: height 200 and a back box at y 20 with height 160 leave a bottom margin of 20.
		this.menuBottomMargin = this.height - (this.menuOffsetY + this.collisionBox[3]);
		this.topFrame.getCollisionBoxesByType(0, this.collisionBox, this.interactionType);
	}

	public void init(Menu menu) {
		this.menu = menu;
		menu.doMenuLayout();
		// These bounds are frame-relative; setLocation at the end of init replaces them with
		// screen coordinates.
		this.scrollBehavior.init(menu.height + this.menuOffsetY + this.menuBottomMargin, this.height,
				this.collisionBox);
		int menuItemHeight = menu.getMenuItemHeight();
		this.itemStep = menuItemHeight + ((FlowMenuLayout) menu.menuLayout).verticalSpacing;
		this.halfItemStep = this.itemStep >> 1;
		MenuItem[] items = menu.getCurrentMenuItems();
		int count = items.length;

		for (int i = 0; i < count; ++i) {
			items[i].setSelected(false);
		}

		int nearestIndex = this.getNearestMenuItemIndex();
		this.selectedItem = menu.getCurrentMenuItems()[nearestIndex];
		if (this.selectedItem.enabled) {
			this.selectedItem.setSelected(true);
		}

		this.setLocation(this.x, this.y);
	}

	public void update(int deltaTime, boolean autoScrollEnabled) {
		this.scrollBehavior.update(deltaTime, autoScrollEnabled);
		int nearestScrollTarget = this.getNearestScrollTarget();
		int nearestIndex = this.getNearestMenuItemIndex();
		if (this.selectedItem != null) {
			this.selectedItem.setSelected(false);
		}

		this.selectedItem = this.menu.getCurrentMenuItems()[nearestIndex];
		if (this.selectedItem.enabled) {
			this.selectedItem.setSelected(true);
		}

		// snap to the nearest item once scrolling has slowed down
		if (!this.scrollBehavior.animating && (this.scrollBehavior.dragging && !autoScrollEnabled
				&& GameCanvas.instance.keyInputHandler.touchManager.isScreenPressed() && this.scrollBehavior.velocity != 0
				|| Math.abs(this.scrollBehavior.velocity) <= 3)) {
			// setScrollTarget keeps only the magnitude 3. When the offset already sits on an item,
			// the remaining distance 0 ends that animation on the next frame.
			this.scrollBehavior.setScrollTarget(nearestScrollTarget,
					(nearestScrollTarget > this.scrollBehavior.offset ? 1 : -1) * 3);
		}

		if (this.menu != null) {
			this.menu.update(deltaTime);
		}

	}

	public int getNearestScrollTarget() {
		return -this.getNearestMenuItemIndex() * this.itemStep;
	}

	/**
	 * Rounds the offset to the nearest item: with step 40, offset -55 gives 75/40 = 1 and -60
	 * gives 2. The result is clamped to valid indexes, so the menu needs at least one item.
	 */
	public int getNearestMenuItemIndex() {
		int newSelectedIndex = Math.min(this.menu.getCurrentMenuItems().length - 1,
				Math.max(0, -(this.scrollBehavior.offset - this.halfItemStep) / this.itemStep));
		return newSelectedIndex;
	}

	public void setLocation(int newX, int newY) {
		this.scrollBehavior.setEventRegion(this.collisionBox[0] + newX, this.collisionBox[1] + newY,
				this.collisionBox[2], this.collisionBox[3]);
		this.x = newX;
		this.y = newY;
		this.menu.setLocation(this.offsetX + newX, this.menuOffsetY + newY);
	}

	public void paint(Graphics g) {
		this.backFrame.paint(g, this.x, this.y, 0);

		if (menu != null)
		{
			int savedClipX = g.getClipX();
			int savedClipY = g.getClipY();
			int savedClipWidth = g.getClipWidth();
			int savedClipHeight = g.getClipHeight();

			// The clip is saved and restored so that only the menu is confined to the frame's
			// window.
			g.setClip(this.x + this.offsetX, this.y + this.offsetY, this.width, this.height);
			this.menu.paint(g, 0, this.scrollBehavior.offset);
			g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
		}
		this.topFrame.paint(g, this.x, this.y, 0);
	}

	public void activateSelectedMenuItem() {
		if (this.selectedItem != null) {
			this.selectedItem.actionListener.actionPerformed(this.selectedItem);
		}

	}

	public MenuItem getSelectedMenuItem() {
		return this.selectedItem;
	}
}
