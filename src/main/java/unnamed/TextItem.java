/*
 * Fading text drawn from a StringBuffer with a font sheet that load fetches by index; paint adds
 * the item's location to the given offset and passes the alignment to the font.
 */
package unnamed;

public class TextItem extends FadeItem {
    public Font font;
    private StringBuffer text;
    public int fontIndex;
    int alignment;

    public TextItem(int fontIndex, int alignment, int fadeInTime, int fadeOutTime) {
        super(fadeInTime, fadeOutTime);
        this.fontIndex = fontIndex;
        this.alignment = alignment;
        this.text = new StringBuffer();
    }

    @Override
    public void load() {
        this.font = ResourceCache.getSheet(this.fontIndex);
    }

    @Override
    public void unload() {
        this.font = null;
    }

    /**
     * Keeps the caller's buffer, so later edits to it show up and setText writes into it.
     */
    public void setBuffer(StringBuffer buffer) {
        this.text = buffer;
    }

    @Override
    public FadeItem copy() {
        // The copy starts with empty text.
        return new TextItem(this.fontIndex, this.alignment, this.fadeInTime, this.fadeOutTime);
    }

    public StringBuffer getText() {
        return this.text;
    }

    public int getHeight() {
        // Both getHeight and getWidth read the font, so they need a prior load.
        int height = this.text != null ? this.font.getHeight() : 0;
        return height;
    }

    public int getWidth() {
        int width = this.text != null ? this.font.measure(this.text) : 0;
        return width;
    }

    public void paint(Painter g) {
        this.paint(g, 0, 0);
    }

    public void paint(Painter g, int x, int y) {
        int oldAlpha;
        switch(this.state) {
            case 0:
            case 1:
            case 2: {
                oldAlpha = g.getAlpha();
                g.setAlpha(this.alpha);
                this.font.drawBuffer(g, this.text, this.x + x, this.y + y, this.alignment);
                g.setAlpha(oldAlpha);
                break;
            }
        }
    }

    /**
     * Builds a fresh item with the same font, alignment and fade times and leaves this one
     * unchanged.
     */
    public TextItem withText(String value) {
        TextItem item = new TextItem(this.fontIndex, this.alignment, this.fadeInTime, this.fadeOutTime);
        item.setText(value);
        return item;
    }

    public void setText(String value) {
        // The buffer is reused in place, so any buffer shared through setBuffer is overwritten.
        this.text.setLength(0);
        this.text.append(value);
    }
}
