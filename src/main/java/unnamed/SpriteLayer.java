/*
 * Cached point source that also builds an effect from its image reference.
 */
package unnamed;

public class SpriteLayer extends CachedPointSource {
    public Effect frame;
    
    public SpriteLayer(ImageRef ref) {
        super(ref);
        frame = new Effect(ref.setIndex, ref.animIndex, ref.sequenceIndex, 0, -1);
    }
}
