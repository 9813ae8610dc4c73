/*
 * Game state that runs timeline effects over a sprite tree. The tree lives in an EffectLayer whose
 * child 0 is the root layer, rebuilt by reset, which the constructor and onExit both call. Each
 * update first scales the elapsed time by fixedScale, then updates the sprite tree, advances every
 * TimelineGroup and drops the finished ones. Effects are added as groups, and methods that touch
 * the list or the tree are synchronized on this object.
 */
package unnamed;

public class EffectState extends GameState {
    private ObjectList effects;
    private final SpriteContainer layers = new EffectLayer(this);
    /**
     * Time multiplier handed to FixedPoint.mulFixed; at 65536 the scaling step is skipped and
     * deltaTime passes through unchanged.
     */
    public int fixedScale = 65536;
    private boolean updating = false;

    public EffectState() {
        this.reset();
    }

    /**
     * Drops every effect and empties the tree, then adds a fresh container as the only child, so
     * getRootLayer's child 0 is that new container.
     */
    private void reset() {
        this.effects = new ObjectList();
        this.layers.removeAll();
        this.setRootLayer(new SpriteContainer());
    }

    @Override
    public synchronized void onExit() {
        int i = 0;

        // Every group is woken before reset discards the list, so groups still running see the
        // exit rather than simply being dropped.
        for (this.updating = true; i < this.effects.size(); i++) {
            ((TimelineGroup) this.effects.get(i)).wakeAll();
        }

        this.updating = false;
        this.reset();
    }

    /**
     * Wraps a single timeline in its own new group; attachEffect then adds that group to the list.
     */
    public synchronized void addEffect(RunnableTimeline effect) {
        TimelineGroup group = new TimelineGroup();

        group.add(effect);
        attachEffect(group);
    }

    public synchronized void addLayer(BaseSprite2 spriteData) {
        getRootLayer().addChild(spriteData);
    }

    public synchronized void attachEffect(TimelineGroup group) {
        // A group already in the list is not added again, so it is advanced only once per update.
        if (!this.effects.contains(group)) {
            this.effects.add(group);
        }

    }

    public synchronized void setRootLayer(SpriteContainer layer) {
        this.layers.addChild(layer);
    }

    public void updateEffects(int deltaTime) {
        if (this.fixedScale != 65536) {
            // deltaTime goes into FixedPoint form, is multiplied by fixedScale and is turned back
            // to int.
            int _fromInt = FixedPoint.fromInt(deltaTime);
            deltaTime = FixedPoint.toInt(FixedPoint.mulFixed(this.fixedScale, _fromInt));
        }

        // update sprite tree
        this.layers.update(deltaTime);

        // The sprite tree updates outside the lock; only advancing and pruning the effect list is
        // synchronized.
        synchronized (this) {
            // update timelines
            int i = 0;
            while(i < this.effects.size()) {
                ((TimelineGroup) this.effects.get(i)).advance(deltaTime);
                i = i + 1;
            }

            // prune old timelines
            i = 0;

            while (i < this.effects.size()) {
                if (((TimelineGroup) this.effects.get(i)).isFinished()) {
                    this.effects.remove(i);
                    // Stepping back after a removal checks the element that slid into slot i.
                    // Example: with [A finished, B], A is removed at 0, i goes to -1 and then to
                    // 0, and B is checked next.
                    i = i - 1;

                }
                i = i + 1;
            }
        }
    }


    /**
     * Child 0 is the container added by reset.
     */
    public synchronized SpriteContainer getRootLayer() {
        return (SpriteContainer)this.layers.getChild(0);
    }

    @Override
    public void paint(CanvasGraphics g) {
        this.layers.draw(g);
    }

    @Override
    public void update(int deltaTime) {
        this.updateEffects(deltaTime);
    }
}
