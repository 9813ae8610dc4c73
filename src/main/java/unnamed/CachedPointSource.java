/*
 * Picks the frame index for point lookups through one Effect shared by every instance. The Effect
 * is created on first use and reset to the new data and frame on later calls.
 */
package unnamed;

public abstract class CachedPointSource extends PointSource {
    private static Effect sharedLayer;
    
    public CachedPointSource(ImageRef ref) {
        super(ref);
    }
    
    @Override
    protected int adjustCount(SpriteData data, int index) {
        if (CachedPointSource.sharedLayer == null) {
            CachedPointSource.sharedLayer = new Effect(data, index);
        } else {
            CachedPointSource.sharedLayer.setData(data);
            CachedPointSource.sharedLayer.setFrame(index);
        }
        return CachedPointSource.sharedLayer.getPieceIndex();
    }
}
