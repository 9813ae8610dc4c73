/*
 * Sprite container bound to one EffectState, which getRootLock returns.
 */
package unnamed;

class EffectLayer extends SpriteContainer {
    final EffectState owner;

    EffectLayer(EffectState owner) {
        this.owner = owner;
    }

    @Override
    public GameState getRootLock() {
        return this.owner;
    }
}
