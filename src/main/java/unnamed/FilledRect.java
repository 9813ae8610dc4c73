/*
 * Sprite that fills its width and height with one color at its alpha, shifted by its anchor; the
 * no-argument and one-argument constructors cover the screen size from StateManager starting at
 * 0,0.
 */
package unnamed;

public class FilledRect extends BaseSprite2 {
    GameCanvas shader = StateManager.getHost();
    public final IntProperty color = new IntProperty(this);

    public FilledRect() {
        this(0, 0, StateManager.getWidth(), StateManager.getHeight(), 16777215);
    }

    public FilledRect(int i) {
        this(0, 0, StateManager.getWidth(), StateManager.getHeight(), i);
    }

    public FilledRect(int i, int i2, int i3, int i4, int i5) {
        this.color.set(i5);
        this.x.set(i);
        this.y.set(i2);
        this.width.set(i3);
        this.height.set(i4);
    }

    @Override
    protected void paint(CanvasGraphics gc) {
        // The anchor is a fraction of the size, e.g. anchorX 0.5 on width 100 shifts the fill 50
        // left; the matching translate at the end undoes it.
        int key1 = (int) (this.anchorX.get() * this.width.get());
        int key2 = (int) (this.anchorY.get() * this.height.get());
        gc.translate(-key1, -key2);
        gc.setColor(this.color.get());
        // Called only when rotation is nonzero, paired with clearScreen after the fill.
        if (this.rotation.get() != 0.0f) {
            this.shader.drawScaled(gc, gc.getTranslateX(), gc.getTranslateY(), this.rotation.get(), 1.0f, 1.0f);
        }
        // Alpha 255 uses a plain fill, partial alpha goes through the host's alpha fill, and alpha
        // 0 or below draws nothing.
        if (this.alpha.get() == 255) {
            gc.fillRect(0, 0, this.width.getInt(), this.height.getInt());
        } else if (this.alpha.get() > 0) {
            this.shader.fillRectAlpha(gc, 0, 0, this.width.getInt(), this.height.getInt(), this.alpha.get());
        }
        if (this.rotation.get() != 0.0f) {
            this.shader.clearScreen(gc);
        }
        gc.translate(key1, key2);
    }

    @Override
    public void update(int i) {
        super.update(i);
        // The color property is advanced too, so color animations progress.
        this.color.update(i);
    }
}
