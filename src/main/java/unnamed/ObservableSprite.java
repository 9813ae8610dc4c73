/*
 * Sprite that others can subscribe to. addObserver registers each observer once, and
 * notifyObservers calls onNotify with this sprite on each registered observer in the order they
 * were added.
 */
package unnamed;

import java.util.Vector;

public abstract class ObservableSprite extends BaseSprite implements Observer, Observable {
    public int state;
    
    private Vector observers;
    
    public ObservableSprite(GameMap engine, Player player, int offsetX, int offsetY, int[] points) {
        super(engine, player, offsetX, offsetY, points);
        this.observers = new Vector();
    }
    
    protected void notifyObservers() {
        // The size is read once, so observers added during a notification are not called in that
        // pass.
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            Observer observer = (Observer) observers.elementAt(i);
            observer.onNotify(this);
        }
    }
    
    public void addObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }
}
