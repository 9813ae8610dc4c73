/*
 * Point source from an image reference that also keeps a given effect.
 */
package unnamed;

public class FixedPointSource extends PointSource {
    public Effect frame;
    
    public FixedPointSource(ImageRef ref, Effect frame) {
        super(ref);
        this.frame = frame;
    }
}
