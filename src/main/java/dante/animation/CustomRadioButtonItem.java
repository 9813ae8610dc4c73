/*
 * Lays out a label above a right-aligned row of small labeled buttons that act as a radio group:
 * the chosen button is locked, the others unlocked, and state holds its index. Both clicks and set
 * keep this rule, but only clicks notify selectListener. With null or empty items no button or
 * label is added and no size is set.
 */
package dante.animation;

import dante.menu.button.LabeledButton;

import tbs.scene.Stage;
import tbs.scene.sprite.Anchor;

public class CustomRadioButtonItem extends CustomToggleButtonItem {

	
	
	public final LabeledButton[] buttons;
	
	public int state;
	
	protected Selectable selectListener;
	
	public CustomRadioButtonItem(String text, String[] items, final int selected){
		super(text);
		final int length = items != null ? items.length : 0;
		
		buttons = new LabeledButton[length];
		
		if(items != null){
			if(buttons.length > 0){
				for (int i = 0; i < length; i++) {
					buttons[i] = LabeledButton.getSmall(items[i]);
				}
				
				// Every button is placed using the first button's size.
				final int buttonW = buttons[0].width.getAsInt();
				final int buttonH = buttons[0].height.getAsInt();
				
				// The height fits the label, a 4-pixel gap and one button row.
				setSize(Stage.getWidth(), buttonH + label.height.i() + 4);
								
				label.setLocation(buttonGap,10);
				label.setAnchor(Anchor.START, Anchor.START);
				add(label);	
				
				
			
				// Right-aligns the row: stage 480, buttonW 80, gap 10 and 3 buttons give a total
				// of 270 and x at 210, 300 and 390, ending 10 short of the edge.
				int buttonsTotalWidth = (buttonGap + buttonW) * length;
				int x = Stage.getWidth() - buttonsTotalWidth;
				
				for (int i = 0; i < length; i++) {
					final boolean select = i == selected;
					final LabeledButton button = buttons[i];				
					button.setLocation(x, label.height.i() + 4);
					button.setAnchor(Anchor.START, Anchor.CENTER);
					x += buttonGap + buttonW;
					add(button);
					// A selected index out of range locks nothing and leaves state at 0.
					if(select){
						button.lock(true);
						state = i;
					}	
					button.onClick(new Runnable() {
						public void run() {
							for (int j = 0; j < length; j++) {
								LabeledButton item = buttons[j];
								if (item.equals(button)) {
									item.lock(true);
									// The listener runs before state changes, so it still sees the
									// previous index; it also fires when the locked button is
									// clicked again.
									if (selectListener != null) {
										selectListener.select(j);
									}
									state = j;
								} else {
									item.lock(false);
								}
							}
						}
					});			
				}
			}
		}
	}

    /**
     * Changes the selection without calling selectListener; a pos out of range unlocks every
     * button and keeps the old state.
     */
    public void set(int pos) {
    	final int length = buttons.length;
    	for (int i = 0; i < length; i++) {
    		LabeledButton item = buttons[i];
			if (i == pos) {
				item.lock(true);
				state = i;
			} else {
				item.lock(false);
			}
		}
    }
    
    public void onClick(Selectable selectListener) {
        this.selectListener = selectListener;
    }


	/**
	 * An interface used to listen to events from the radio buttons within a CustomRadioButtonItem.
	 */
	public interface Selectable {
		public void select(int value);
	}
}
