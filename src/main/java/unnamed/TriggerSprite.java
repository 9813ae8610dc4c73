/*
 * Sprite that can subscribe to another sprite, looked up by id, so that it is notified when that
 * sprite calls its observers.
 */
package unnamed;

public abstract class TriggerSprite extends BaseSprite implements Observer {
    protected int originX;
    protected int originY;
    
    protected int triggerId;
    
    protected boolean triggerEnabled;
    
    public TriggerSprite(GameMap engine, Player player, int offsetX, int offsetY, int[] points, boolean triggerEnabled, int triggerId, int originX, int originY) {
        super(engine, player, offsetX, offsetY, points);
        this.originX = originX;
        this.originY = originY;
        this.triggerId = triggerId;
        this.triggerEnabled = triggerEnabled;
    }
    
    /**
     * When triggering is enabled, this subscribes to the sprite that findSpriteById returns. A
     * null result leaves it unsubscribed without error.
     */
    public void init() {
        if (triggerEnabled) {
            ObservableSprite observable = engine.findSpriteById(triggerId);
            if (observable != null) {
                observable.addObserver(this);
            }
        }
    }
}
