/*
 * Sprite that draws tile 0 of a TilePainter at its position, scaling it to the sprite's width and
 * height and rotating it through the host transform when either differs from the plain tile. The
 * constructor collects the pieces of animated, tiled or single-image sources into frames, and
 * update advances an animated source each tick.
 */
package unnamed;

public class Sprite extends BaseSprite2 {
    public int frameIndex = 0;
    public boolean looping = false;
    private float scale = 1.0f;
    final GameActivity renderer = StateManager.getHost();
    protected final AnimatedSprite animation;
    public final ImageSprite[] frames;
    protected final TilePainter source;

    /**
     * A source of none of these three types leaves frames null; width and height still start at
     * tile 0's size.
     */
    public Sprite(TilePainter tb) {
        if (tb instanceof AnimatedSprite) {
            this.animation = (AnimatedSprite) tb;
            this.frames = this.animation.getPieces();
        } else if (tb instanceof TileSprite) {
            this.frames = ((TileSprite) tb).getTileSet().getPieces();
            this.animation = null;
        } else if (tb instanceof ImageSprite) {
            this.animation = null;
            this.frames = new ImageSprite[]{(ImageSprite) tb};
        } else {
            this.animation = null;
            this.frames = null;
        }
        this.source = tb;
        this.width.set(tb.getTileWidth(0));
        this.height.set(tb.getTileHeight(0));
    }

    @Override
    protected void paint(CanvasGraphics g) {
        float sx = this.anchorX.get();
        float sy = this.anchorY.get();
        int key1 = 0;
        int key2 = 0;
        // The anchor is a fraction of the sprite size, e.g. 0.5 on width 64 shifts drawing 32 left.
        if (sx != 0.0f || sy != 0.0f) {
            key1 = (int) (((float) this.width.get()) * sx);
            key2 = (int) (((float) this.height.get()) * sy);
        }
        g.translate(-key1, -key2);
        float ax = 0.0f;
        float ay = 0.0f;
        // Only an animated source supplies non-zero first two transform arguments, taken from its
        // getX and getY.
        if (this.animation != null) {
            ax = this.animation.getX() + 0.0f;
            ay = this.animation.getY() + 0.0f;
        }
        int width2 = this.width.getInt();
        int w = this.source.getTileWidth(0);
        int height2 = this.height.getInt();
        int h2 = this.source.getTileHeight(0);
        int oldAlpha = g.getAlpha();
        g.setAlpha(this.alpha.get());
        // Takes the fast path when size matches tile 0 and rotation is zero, so no transform is
        // needed.
        if (width2 == w && height2 == h2 && this.rotation.get() == 0.0f) {
            this.source.drawTile(g, 0, 0, 0);
        } else {
            // Scale is target size over tile size, e.g. width 64 over a 32-wide tile gives 2.0.
            this.renderer.applyTransform(g, ax, ay, this.rotation.get(), this.width.get() / ((float) w), this.height.get() / ((float) h2));
            this.source.drawTile(g, 0, 0, 0);
            this.renderer.restoreTransform(g);
        }
        g.setAlpha(oldAlpha);
        g.translate(key1, key2);
    }

    @Override
    public boolean contains(int tx, int ty) {
        int key1 = (tx - this.x.getInt()) + ((int) (this.anchorX.get() * this.width.get()));
        int key2 = (ty - this.y.getInt()) + ((int) (this.anchorY.get() * this.height.get()));
        // The hit box starts at tile 0's offset, so with a tile x of 4 and width 20, local x from
        // 4 through 23 hits.
        int key12 = key1 - this.source.getTileX(0);
        int key22 = key2 - this.source.getTileY(0);
        if (key12 < 0 || key12 >= this.width.getInt() || key22 < 0 || key22 >= this.height.getInt()) {
            return false;
        }
        return true;
    }

    @Override
    public void update(int tickDelta) {
        super.update(tickDelta);
        if (this.animation != null) {
            // Animated sources advance by the same tick delta as the sprite.
            this.animation.advance(tickDelta);
        }
    }
}
