/*
 * Fading image showing one tile from a ResourceCache tile array; load resolves the tile, unload
 * drops it, and paint draws it with the item's alpha in states 0 to 2.
 */
package unnamed;

public class FrameImage extends FadeItem {
    int setIndex;
    int frameIndex;
    public TextureRegion frame;

    public byte flag;

    public FrameImage(int setIndex, int frameIndex, int fadeInTime, int fadeOutTime) {
        super(fadeInTime, fadeOutTime);
        this.flag = 0;
        this.frameIndex = frameIndex;
        this.setIndex = setIndex;
    }


    @Override
    public void load() {
        // A negative index leaves frame null, and paint then draws nothing.
        if (this.frameIndex >= 0 && this.setIndex >= 0) {
            this.frame = ResourceCache.getTileArray(this.setIndex)[this.frameIndex];
        }
    }

    @Override
    public void unload() {
        this.frame = null;
    }

    @Override
    public FadeItem copy() {
        return new FrameImage(this.setIndex, this.frameIndex, this.fadeInTime, this.fadeOutTime);
    }

    @Override
    public void paint(Painter g, int x, int y) {
        int oldAlpha;
        switch(this.state) {
            case 0:
            case 1:
            case 2: {
                // The painter's alpha is saved and restored so later drawing is unaffected; the
                // item's own x and y are not added here.
                oldAlpha = g.getAlpha();
                g.setAlpha(alpha);
                if (this.frame != null) {
                    this.frame.drawTile(g, x, y, 0);
                }
                g.setAlpha(oldAlpha);
                break;
            }
        }
    }
}
