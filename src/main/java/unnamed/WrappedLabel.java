/*
 * Sprite that word-wraps text to its width with the host renderer's font, keeping the first
 * wrapped line in firstLine and the rest of the text, rewrapped, in secondLine. fontSize scales
 * the text against the font's natural height, and onChange lays the text out again whenever
 * fontSize or width changes. Paint clips to the sprite's bounds and scales or rotates through the
 * host transform only when needed.
 */
package unnamed;

public class WrappedLabel extends BaseSprite2 {
    private static float defaultScaleX = 0.0f;
    private static float defaultScaleY = 0.0f;
    private int origHeight;
    private String remainder;
    private final GameActivity renderer = StateManager.getHost();
    public final CounterProperty charCount = new CounterProperty(this);
    public final FixedProperty fontSize = new FixedProperty(this);
    public int lineOffset = 0;
    private final ImageSprite[] tiles;
    private String text;
    public final WrappedText firstLine;
    public final WrappedText secondLine;

    public WrappedLabel() {
        this(null, "", 0, 0);
    }

    public WrappedLabel(ImageSprite[] tiles2, String text2, int x, int y) {
        this.tiles = tiles2;
        this.text = text2;
        this.firstLine = new WrappedText(this.renderer);
        this.secondLine = new WrappedText(this.renderer);
        // The font is chosen first so origHeight and the text measurement use it.
        initFont();
        this.width.set(this.renderer.measureText(text2));
        // Starting fontSize at the natural height gives a scale of 1.
        this.fontSize.set(this.renderer.getFontHeight());
        this.height.set(this.origHeight);
        setLocation(x, y);
        setAnchor(0.0f, 0.0f);
    }

    public WrappedLabel(ImageSprite[] tiles2, String text2, int i, int i2, int i3) {
        this(tiles2, text2, i, i2);
        this.width.set(i3);
        // Height fits the first line plus every line of the remainder.
        this.height.set((this.secondLine.getLineCount() + 1) * this.secondLine.getLineHeight());
    }

    public WrappedLabel(ImageSprite[] tiles2, String text2, int x, int y, int i3, int i4) {
        this(tiles2, text2, x, y);
        this.height.set(i4);
        this.width.set(i3);
    }

    // First wrapped line goes to firstLine, the rest of the text is wrapped into secondLine.
    private void layoutText() {
        // The font is reselected on the host before each layout, since measuring reads the host's
        // current font.
        this.renderer.setFontTiles(this.tiles);
        float fontScale = ((float) this.fontSize.get()) / ((float) this.origHeight);
        // Wrapping happens in unscaled font units, e.g. width 200 with fontSize 20 and origHeight
        // 10 gives scale 2 and a wrap width of 100.
        int fontWidth = (int) (((float) this.width.get()) / fontScale);
        this.firstLine.wrap(this.text, fontWidth - 0);
        String[] lines = this.firstLine.getLines();
        String str = lines.length > 0 ? lines[0] : "";
        int textWidth = this.renderer.measureText(str) + 0;
        // A first line wider than the wrap width leaves firstLine empty and sends the whole text
        // to secondLine.
        if (textWidth > fontWidth) {
            System.err.println("Wrap text overflow");
            this.firstLine.wrap("", fontWidth - 0);
        } else {
            this.firstLine.wrap(str, fontWidth - 0);
        }
        // The remainder is the whole text when the first line overflows. Otherwise it skips one
        // character after the first line as the break separator, and is empty when the first line
        // is the whole text.
        this.remainder = textWidth > fontWidth ? this.text : str.length() == this.text.length() ? "" : this.text.substring(str.length() + 1);
        this.secondLine.wrap(this.remainder, fontWidth);
        // Each layout resets charCount to the full text length.
        this.charCount.set(this.text.length());
    }

    private void initFont() {
        if (this.tiles != null) {
            this.renderer.setFontTiles(this.tiles);
        } else {
            this.renderer.selectFont(2);
        }
        this.origHeight = this.renderer.getFontHeight();
    }

    @Override
    protected void paint(CanvasGraphics gc) {
        // The caller's clip is saved here and restored at the end, after drawing was clipped to
        // the box.
        int[] clipRegion = {gc.getClipLeft(), gc.getClipTop(), gc.getClipWidth(), gc.getClipHeight()};
        int origScrollX = (int) (this.anchorX.get() * this.width.get());
        int origScrollY = (int) (this.anchorY.get() * this.height.get());
        gc.translate(-origScrollX, -origScrollY);
        // The clip is set after the anchor translate, so it covers the box where it is drawn.
        gc.clipRectRegion(0, 0, this.width.getInt(), this.height.getInt());
        int oldAlpha = gc.getAlpha();
        gc.setAlpha(this.alpha.get());
        // The transform applies only when fontSize differs from origHeight or rotation is nonzero.
        // The second block starts one fontSize below the first line.
        if (this.fontSize.getInt() == this.origHeight && this.rotation.getRaw() == 0) {
            this.firstLine.draw(gc, 0, 0, 0);
            this.secondLine.draw(gc, 0, this.fontSize.getWholeInt(), 0);
        } else {
            float scale = ((float) this.fontSize.get()) / ((float) this.origHeight);
            this.renderer.applyTransform(gc, 0.0f, 0.0f, this.rotation.get(), scale, scale);
            this.firstLine.draw(gc, 0, 0, 0);
            // Inside the transform offsets are in unscaled units, so origHeight here lands at
            // fontSize on screen.
            this.secondLine.draw(gc, 0, this.origHeight, 0);
            this.renderer.restoreTransform(gc);
        }
        gc.setAlpha(oldAlpha);
        gc.translate(origScrollX, origScrollY);
        gc.clipRectRegion(clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3]);
    }

    @Override
    public void onChange(AnimatedValue src) {
        super.onChange(src);
        if (src == this.fontSize || src == this.width) {
            layoutText();
        }
    }

    public int getTextHeight() {
        // One line for firstLine plus the remainder's lines, e.g. 3 remainder lines of height 12
        // give 48.
        return (this.secondLine.getLineCount() + 1) * this.secondLine.getLineHeight();
    }

    @Override
    public String toString() {
        return "Label{" + super.toString() + ", origHeight=" + this.origHeight + ", fontHeight=" + ((Object) this.fontSize) + '}';
    }

    @Override
    public void update(int i) {
        super.update(i);
        // fontSize and charCount are advanced too, so their animations progress.
        this.fontSize.update(i);
        this.charCount.update(i);
    }
}
