/*
 * A menu button bound to a key region. A Marquis background and a MarquisText label animate, and
 * in state 0 the label text is drawn statically with the normal or selected font. States 1 and 2
 * paint the label's animation and state 3 paints only the background. update() moves state 1 to 0
 * and state 2 to 3 once the label reaches the matching state. Each update fires the listener on
 * release, then re-derives selection from whether the region key is held.
 */
package dante.menu;

import dante.DanteCanvas;

import javax.microedition.lcdui.Graphics;

import jg.input.PointerKeyRegion;
import jg.io.ResourceCache;

import tbs.graphics.RichFont;
import tbs.gui.marquis.Marquis;
import tbs.gui.marquis.MarquisText;
import tbs.gui.menu.base.MenuItem;

public class MainMenuItem extends MenuItem {
	RichFont normalFont;
	RichFont selectedFont;
	RichFont currentFont;
	int normalFontId;
	int selectedFontId;
	Marquis background;
	MarquisText label;
	int textAlign;
	int priority;
	
	public MainMenuItem() {
	}
	
	/**
	 * The item's size is taken from the key region.
	 */
	public MainMenuItem(int normalFontId, int selectedFontId, Marquis background, MarquisText label, PointerKeyRegion region, int textAlign, int priority) {
		this.normalFontId = normalFontId;
		this.selectedFontId = selectedFontId;
		this.background = background;
		this.label = label;
		this.region = region;
		this.visible = true;
		this.selectable = true;
		this.textAlign = textAlign;
		this.width = region.width;
		this.height = region.height;
		this.priority = priority;
	}
	
	public void load() {
		this.normalFont = ResourceCache.getFont(this.normalFontId);
		this.selectedFont = ResourceCache.getFont(this.selectedFontId);
		this.background.load();
		this.label.load();
	}
	
	public void unload() {
		this.normalFont = null;
		this.selectedFont = null;
		this.background.unload();
		this.label.unload();
	}
	
	/**
	 * Modes 1 and 2 pass through state 3 or 0 first, so the final setState(mode) is a real change
	 * that resets the label and background. Other modes are applied only if they differ from the
	 * current state.
	 */
	public void init(int mode) {
		super.init(mode);
		switch(mode) {
		case 1:
			this.setState(3);
			break;
		case 2:
			this.setState(0);
		}
		
		this.setState(mode);
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setSelected(boolean selected) {
		// Selection is frozen in states 2 and 3.
		if(this.selectable && this.state != 2 && this.state != 3) {
			this.currentFont = selected?this.selectedFont:this.normalFont;
			this.background.setState(selected?1:2);
			if(this.priority >= 0 && !this.selected) {
			}
			
			this.selected = selected;
		}
	}
	
	public void paint(Graphics graphics, int offsetX, int offsetY) {
		int left = offsetX + this.x;
		int top = offsetY + this.y;
		this.background.paint(graphics, left, top);
		switch(this.state) {
		case 0:
			// State 0 relies on currentFont, which only setSelected assigns.
			this.currentFont.drawText(graphics, this.label.getTextBuffer(), left, top, this.textAlign);
			break;
		case 1:
		case 2:
			this.label.paint(graphics, left, top);
			break;
		default:
		}
	}
	
	public void update(int deltaTime) {
		switch(this.state) {
		case 1:
			if(this.label.state == 0) {
				this.setState(0);
			}
			break;
		case 2:
			if(this.label.state == 3) {
				this.setState(3);
			}
		}
		
		this.background.update(deltaTime);
		this.label.update(deltaTime);
		// The listener fires when both the region key and key code -22 are released, and the item
		// was selected on the previous update, is visible and has a listener.
		if(DanteCanvas.input.keyIsReleased(this.region.keyCode) && DanteCanvas.input.keyIsReleased((byte)-22) && this.visible && this.selected && this.listener != null) {
			this.listener.actionPerformed(this);
		}
		
		// Selection mirrors whether the region key is held this frame.
		this.setSelected(DanteCanvas.input.keyIsPressed(this.region.keyCode));
	}
	
	public void setState(int state) {
		// Repeating the current state is ignored, so the label and background are only reset on a
		// real change.
		if(this.state != state) {
			switch(state) {
			case 0:
				this.label.setState(0);
				break;
			case 1:
				this.label.setState(1);
				break;
			case 2:
				this.label.setState(2);
				this.background.setState(2);
				break;
			case 3:
				this.label.setState(3);
				this.background.setState(2);
			}
			
			this.state = state;
		}
	}
}
