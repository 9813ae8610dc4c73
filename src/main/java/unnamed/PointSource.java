/*
 * Supplies five-int points taken either from a sprite layer or from a sprite frame in the resource
 * cache. getPoints builds the array once and caches it. Subclasses may change which frame is read
 * through adjustCount.
 */
package unnamed;

public abstract class PointSource {
    private static int[] sharedBuffer;
    
    private static int[] emptyPoints = new int[0];
    
    private int[] points;
    
    private SpriteLayer layerSource;
    
    private ImageRef sheetSpec;
    
    public PointSource(SpriteLayer layerSource) {
        this.layerSource = layerSource;
    }
    
    public PointSource(ImageRef sheetSpec) {
        this.sheetSpec = sheetSpec;
    }
    
    private int[] buildPoints() {
        int[] result = PointSource.emptyPoints;
        if (layerSource != null) {
            result = layerSource.getPoints();
        } else if (sheetSpec != null) {
            SpriteData spriteData = ResourceCache.getSprite(sheetSpec.animIndex);
            spriteData.setPieces(ResourceCache.getTileArray(sheetSpec.setIndex));
            int index = adjustCount(spriteData, sheetSpec.sequenceIndex);
            int count = spriteData.getFrame(index).isVisible();
            if (count > 0) {
                result = new int[count * 5];
                // The buffer is shared and only grows. The points are copied into a fresh array so
                // later builds cannot overwrite the cached result. Example: count 3 needs 15 ints.
                int[] buffer = PointSource.ensureBuffer(count);
                spriteData.getFrame(index).pick(0, buffer);
                System.arraycopy(buffer, 0, result, 0, result.length);
            }
        }
        return result;
    }
    
    private static int[] ensureBuffer(int count) {
        int needed = count * 5;
        if (PointSource.sharedBuffer == null || PointSource.sharedBuffer.length < needed) {
            PointSource.sharedBuffer = new int[needed];
        }
        return PointSource.sharedBuffer;
    }
    
    public int[] getPoints() {
        // An empty result is still a non-null array, so a frame without boxes is not rebuilt on
        // later calls.
        if (points == null) {
            int savedLevel = ResourceCache.getLevel();
            // The cache level is switched to 10 only while the points are built, then restored.
            ResourceCache.setLevel(10);
            points = buildPoints();
            ResourceCache.setLevel(savedLevel);
        }
        return points;
    }
    
    protected int adjustCount(SpriteData data, int index) {
        return index;
    }
}
