/*
 * Fading item that draws one frame of sprite data assembled from a tile array, both fetched from
 * ResourceCache on load. paint(g) draws at the item's location and paint(g, x, y) at the given
 * point only, in states 0 to 2 with the item's alpha.
 */
package unnamed;

public class ImageSprite2 extends FadeItem {
    private int animIndex;
    int setIndex;
    int sequenceIndex;
    public TileSprite image;

    /**
     * setIndex selects the tile array and animIndex the sprite data; copy passes them back in this
     * same order.
     */
    public ImageSprite2(int setIndex, int animIndex, int sequenceIndex, int fadeInTime, int fadeOutTime) {
        super(fadeInTime, fadeOutTime);
        this.animIndex = animIndex;
        this.sequenceIndex = sequenceIndex;
        this.setIndex = setIndex;
    }

    @Override
    public void load() {
        // Any negative index skips loading and leaves image null, so nothing is painted.
        if (this.animIndex >= 0 && this.sequenceIndex >= 0 && this.setIndex >= 0) {
            TextureRegion[] tiles = ResourceCache.getTileArray(this.setIndex);
            SpriteData sprite = ResourceCache.getSprite(this.animIndex);
            sprite.setPieces(tiles);
            this.image = sprite.getFrame(this.sequenceIndex);
        }
    }

    @Override
    public void unload() {
        this.image = null;
    }

    @Override
    public FadeItem copy() {
        return new ImageSprite2(this.setIndex, this.animIndex, this.sequenceIndex, this.fadeInTime, this.fadeOutTime);
    }

    public int getHeight() {
        // Returns 0 until a load has set image.
        int height = this.image != null ? this.image.getTileHeight(0) : 0;
        return height;
    }

    public void paint(Painter g) {
        this.paint(g, x, y);
    }

    @Override
    public void paint(Painter g, int x, int y) {
        int oldAlpha;
        switch (this.state) {
            case 0:
            case 1:
            case 2: {
                oldAlpha = g.getAlpha();
                g.setAlpha(alpha);
                if (this.image != null) {
                    this.image.drawTile(g, x, y, 0);
                }
                g.setAlpha(oldAlpha);
                break;
            }
        }
    }
}
