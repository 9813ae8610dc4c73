/*
 * Fans one AnimatedValue change out to several Observer2 listeners kept in a Vector, in insertion
 * order and without duplicates; AnimatedValue creates it when a second target is added and falls
 * back to the lone listener once removals leave one.
 */
package unnamed;

import java.util.Vector;

class CompositeTarget implements Observer2 {

	private Vector listeners = new Vector(2);
	
	CompositeTarget(Observer2 listener1, Observer2 listener2) {
		listeners.addElement(listener1);
		listeners.addElement(listener2);
	}
	
	@Override
	public void dispatch(AnimatedValue value) {
		// Notify listeners
		Observer2[] targets = getListeners();
		for (int i = 0; i < targets.length; i++) {
			targets[i].dispatch(value);
		}
	}

	void addListener(Observer2 listener) {
		// Add listener if it is not already in the list
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}
	
	void removeListener(Observer2 listener) {
		listeners.removeElement(listener);
	}
	
	Observer2 getListener(int index) {
		return (Observer2) listeners.elementAt(index);
	}
	
	Observer2[] getListeners() {
		Observer2[] targets;
		targets = new Observer2[listeners.size()];
		for (int i = 0; i < listeners.size(); i++) {
			targets[i] = (Observer2) listeners.elementAt(i);
		}
		return targets;
	}
	
	int size() {
		return listeners.size();
	}
	
}
