/*
 * A key-bound selector option whose hit region and text positions come from collision boxes of one
 * animation frame. load() reads three boxes. The normal box becomes the pointer key region and
 * sets the item's size, the highlight box gives the normal text y, and the selected box gives the
 * selected text y. showItem() registers the region with the scene's pointer key manager and sets
 * the look; hideItem() removes it. Pressing the bound key in update() selects the item, which
 * repaints it in state 5 with the frame behind the text and fires the listener.
 */
package dante.menu;

import dante.DanteCanvas;
import dante.animation.AnimationData;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.Frame;
import tbs.graphics.RichFont;
import tbs.gui.menu.base.MenuItem;
import tbs.scene.Stage;

public class SelectorMenuItem extends MenuItem {
	String text;
	RichFont normalFont;
	RichFont selectedFont;
	RichFont currentFont;
	Frame frame;
	AnimationData animation;
	int normalBoxIndex;
	int highlightBoxIndex;
	int selectedBoxIndex;
	int normalTextX;
	int normalTextY;
	int selectedTextX;
	int selectedTextY;
	int textX;
	int textY;
	private int alpha = 255;
	byte keyCode;
	int textAlign;
	public int id;
	/**
	 * One shared scratch buffer for box reads. Each read overwrites it, so values are copied out
	 * before the next call.
	 */
	static int[] tempBox = new int[5];
	
	public SelectorMenuItem(RichFont normalFont, RichFont selectedFont, AnimationData animation, int normalBoxIndex, int highlightBoxIndex, int selectedBoxIndex, byte keyCode, int textAlign, int id) {
		this.normalFont = normalFont;
		this.selectedFont = selectedFont;
		this.animation = animation;
		this.normalBoxIndex = normalBoxIndex;
		this.highlightBoxIndex = highlightBoxIndex;
		this.selectedBoxIndex = selectedBoxIndex;
		this.keyCode = keyCode;
		this.visible = true;
		this.selectable = true;
		this.textAlign = textAlign;
		this.id = id;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void load() {
		this.frame = ResourceCache.getGobAndAnimSet(this.animation.gobId).getAnimSet().getFrame(this.animation.frameIndex);
		this.frame.getCollisionBoxesByType(0, tempBox, this.normalBoxIndex);
		// The region must be built here, before the next box read overwrites tempBox.
		this.region = PointerKeyRegion.createKeyRegion(this.keyCode, tempBox);
		this.frame.getCollisionBoxesByType(0, tempBox, this.highlightBoxIndex);
		// Element 1 of each following box read is kept as a text y.
		this.normalTextY = tempBox[1];
		this.frame.getCollisionBoxesByType(0, tempBox, this.selectedBoxIndex);
		this.selectedTextY = tempBox[1];
		this.width = this.region.width;
		this.height = this.region.height;
	}
	
	public void unload() {
		this.normalFont = null;
		this.selectedFont = null;
		this.frame = null;
	}
	
	public void showItem() {
		if(this.region != null) {
			Stage.getScene().getPointerKeyManager().add(this.region);
		}
		
		// Both looks centre the text horizontally. For example, width 120 gives textX 60.
		this.selectedTextX = this.normalTextX = this.width >> 1;
		if(this.selectable) {
			if(this.selected) {
				// A selected item is only switched to state 5 if it is not already there.
				if(this.state != 5) {
					this.setState(5);
				}
			} else {
				this.setState(0);
			}
		} else {
			this.setState(4);
		}
		
	}
	
	public void hideItem() {
		if(this.region != null) {
			Stage.getScene().getPointerKeyManager().remove(this.region);
		}
		
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void paint(Graphics graphics, int offsetX, int offsetY) {
		offsetX += this.x;
		offsetY += this.y;
		if(this.visible) {
			// The frame is drawn only behind a selected item.
			if(this.selected) {
				this.frame.paint(graphics, offsetX, offsetY, 0);
			}
			
			int previousAlpha = graphics.getAlpha();
			if(previousAlpha != this.alpha) {
				graphics.setAlpha(this.alpha);
			}
			
			// currentFont is assigned only by setState, so a state must be set (for example via
			// showItem) before painting.
			this.currentFont.drawText(graphics, this.text, offsetX + this.textX, offsetY + this.textY, this.textAlign);
			if(previousAlpha != this.alpha) {
				graphics.setAlpha(previousAlpha);
			}
		}
		
	}
	
	public void update(int deltaTime) {
		// Needs the region from load(), or this dereference fails.
		boolean keyPressed = DanteCanvas.input.keyIsPressed(this.region.keyCode);
		if(this.selectable) {
			// A key press enters state 5, then setSelected(true) marks the item selected and fires
			// the listener. This happens once, because setSelected acts only on a change.
			if(keyPressed && this.state != 5) {
				this.setState(5);
				if(this.visible && this.selectable) {
					this.setSelected(keyPressed);
				}
			} else if(!this.selected && this.state != 0) {
				this.setState(0);
			}
		} else if(this.state != 4) {
			this.setState(4);
		}
		
	}
	
	public void setSelected(boolean selected) {
		// Acts only when selection actually flips, so the listener is not called twice for one
		// press.
		if(!this.selected && selected || this.selected && !selected) {
			super.setSelected(selected);
			if(this.selected) {
				this.setState(5);
				if(this.listener != null) {
					this.listener.actionPerformed(this);
				}
			} else if(this.selectable) {
				this.setState(0);
			} else {
				this.setState(4);
			}
			
		}
	}
	
	// States: 0 normal, 4 disabled (dimmed), 5 selected
	public void setState(int state) {
		// Unlisted values only update the stored state and keep the previous font, alpha and text
		// position.
		switch(state) {
		case 0:
			this.alpha = 255;
			this.currentFont = this.normalFont;
			this.textX = this.normalTextX;
			this.textY = this.normalTextY;
			break;
		case 4:
			this.alpha = 128;
			this.currentFont = this.normalFont;
			this.textX = this.normalTextX;
			this.textY = this.normalTextY;
			break;
		case 5:
			this.alpha = 255;
			this.currentFont = this.selectedFont;
			this.textX = this.selectedTextX;
			this.textY = this.selectedTextY;
		}
		
		this.state = state;
	}
	
	public void setSelectable(boolean selectable) {
		super.setSelectable(selectable);
		// Keeps the look in step with selectability: disabling forces state 4, and re-enabling
		// leaves state 4 for 0.
		if(!selectable && this.state != 4) {
			this.setState(4);
		} else if(selectable && this.state == 4) {
			this.setState(0);
		}
		
	}
}
