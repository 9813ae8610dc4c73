/*
 * Shows a label beside an on button and an off button on the right, with the locked button
 * matching checked. A click locks one button and unlocks the other, and calls toggleListener only
 * when checked actually changes; set updates both silently. The one-argument constructor builds
 * only the label for subclasses, so set and the click handlers need the three-argument
 * constructor.
 */
package dante.animation;

import dante.DanteCanvas;
import dante.menu.button.LabeledButton;

import jg.io.ResourceCache;

import tbs.scene.Stage;
import tbs.scene.sprite.Anchor;
import tbs.scene.sprite.Group;

public class CustomToggleButtonItem extends Group {
	
	public int fontId = DanteCanvas.primaryFontId;
	public int margin = 10;
	
	public int buttonGap = 10;
	
	protected final CustomLabelSprite label;
	
	LabeledButton onButton;
	LabeledButton offButton;
	
	protected Toggle toggleListener;
	
	public boolean checked;
	
	public CustomToggleButtonItem(String text){
		
		// fontId is already set here, because field initializers run before the constructor body.
		this.label = new CustomLabelSprite(ResourceCache.getFont(fontId), text, 0, 0);
		
	}
	
	public CustomToggleButtonItem(String text, String on, String off){
		this(text);
		
		onButton = LabeledButton.getNormal(on);
		offButton = LabeledButton.getNormal(off);
		
		// With stage width 480, off width 100 and gap 10, off goes at 370; an on width of 100 then
		// puts on at 260.
		offButton.setLocation(Stage.getWidth() - offButton.width.i() - buttonGap, 0);
		onButton.setLocation(offButton.locationX.i() - onButton.width.i() - buttonGap, 0);
		setSize(Stage.getWidth(), onButton.height.i());
				
		label.setAnchor(Anchor.START, Anchor.CENTER);
		label.setLocation(margin,height.i()/2 + 8);
		add(label);			
		
		add(onButton);
		add(offButton);
		
		onButton.onClick(new Runnable() {
			public void run() {
				onButton.lock(true);
				offButton.lock(false);
				if (!checked) {
					checked = true;
					if (toggleListener != null) {
						toggleListener.toggle(true);
					}
				}
			}
		});

		offButton.onClick(new Runnable() {
			public void run() {
				offButton.lock(true);
				onButton.lock(false);
				if (checked) {
					checked = false;
					if (toggleListener != null) {
						toggleListener.toggle(false);
					}
				}
			}
		});			
	}
	
	
    public void set(boolean option) {
        this.checked = option;
        offButton.lock(!option);
        onButton.lock(option);
    }
    
    public void onClick(Toggle toggleListener) {
        this.toggleListener = toggleListener;
    }

	/**
	 * An interface used to receive notifications about toggle button state change.
	 */
	public interface Toggle {
		public void toggle(boolean option);
	}
}
