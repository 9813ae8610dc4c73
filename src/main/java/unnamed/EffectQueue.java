/*
 * Shows one OptionsPanel at a time. push shows a panel at once when none is current and otherwise
 * stacks it. Once the current panel stops being active, advance pops and shows the most recently
 * pushed panel, or leaves nothing current.
 */
package unnamed;

public class EffectQueue {
	int index;
	OptionsPanel current;
	OptionsPanel[] slots;
	
	public EffectQueue(int capacity) {
		slots = new OptionsPanel[capacity];
	}
	
	public void advance(int deltaMs) {
		if (current == null) {
			return;
		}
		
		current.update(deltaMs);
		if (current.isActive()) {
			return;
		}
		
		index = index <= 0 ? slots.length - 1 : index - 1;
		OptionsPanel panel = slots[index];
		if (panel == null) {
			current = null;
			return;
		}
		
		current = panel;
		current.showAll();
		slots[index] = null;
	}
	
	public void push(OptionsPanel panel) {
		if (current == null) {
			current = panel;
			current.showAll();
			return;
		}
		
		slots[index] = panel;
		index = index >= slots.length - 1 ? 0 : index + 1;
	}
	
	public void paintCurrent(CanvasGraphics graphics) {
		if (current != null) {
			current.paint(graphics);
		}
	}
}
