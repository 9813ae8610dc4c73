/*
 * Sprite that draws multi-line text with a Font, splitting the text at newlines and keeping the
 * widest line's width. Width follows height in proportion to that text width, so resizing the
 * height rescales the text, and charCount limits how many characters are drawn, counted across
 * lines without the newline characters. Paint scales and rotates through the host transform only
 * when needed.
 */
package unnamed;

public class Label extends BaseSprite2 {
    private static float defaultScaleX = 0.0f;
    private static float defaultScaleY = 0.0f;
    private String[] lines;
    private int textWidth;
    private String text;
    private boolean autoSize;
    public CounterProperty charCount;
    Font font;
    private int origHeight;

    public Label() {
        this(Game.textIdPrimary, "");
    }

    public Label(int i, String str) {
        this(i, str, 0, 0);
    }

    public Label(int i, String str, int i2, int i3) {
        this(ResourceCache.getSheet(i), str, i2, i3);
    }

    public Label(Font font2, String text2, int i, int i2) {
        this.text = "";
        this.autoSize = true;
        this.charCount = new CounterProperty();
        this.font = font2;
        // Natural font height, used as the unscaled row spacing and as the base for scaling.
        this.origHeight = font2.getHeight();
        setText(text2);
        // Height is set before updateSize because width is derived from it.
        this.height.set(this.origHeight);
        updateSize();
        setLocation(i, i2);
        setAnchor(0.0f, 0.0f);
    }

    private void updateSize() {
        // Width is textWidth times height over origHeight in fixed point, e.g. text width 80 with
        // origHeight 10 and height 20 gives width 160.
        this.width.setRaw(FixedPoint.divFixed(FixedPoint.mulFixed(FixedPoint.fromInt(this.textWidth), this.height.getRaw()), FixedPoint.fromInt(this.origHeight)));
    }

    // Splits the text into lines and records the widest line width.
    private void setText(String str) {
        this.text = str;
        // charCount starts at the full length, which counts newlines, so every line is shown.
        this.charCount.set(str.length());
        ObjectList lineList = new ObjectList();
        int max = 0;
        int i = -1;
        int start = 0;
        while (true) {
            i++;
            // Incrementing first moves the search past the previous newline; "a\nb" yields lines
            // "a" and "b", and a trailing newline adds an empty last line.
            i = str.indexOf("\n", i);
            if (i == -1) {
                String buffer = str.substring(start, str.length());
                int max2 = Math.max(this.font.getStringWidth(buffer), max);
                lineList.add(buffer);
                this.lines = (String[]) lineList.toArray(new String[lineList.size()]);
                this.textWidth = max2;
                return;
            }
            String line = str.substring(start, i);
            int max3 = Math.max(this.font.getStringWidth(line), max);
            lineList.add(line);
            start = i + 1;
            max = max3;
        }
    }

    @Override
    protected void paint(CanvasGraphics gc) {
        int origScrollX = (int) (this.anchorX.get() * this.width.get());
        int origScrollY = (int) (this.anchorY.get() * this.height.get());
        gc.translate(-origScrollX, -origScrollY);
        gc.setColor(0);
        GameActivity gcs = StateManager.getHost();
        int oldAlpha = gc.getAlpha();
        gc.setAlpha(this.alpha.get());
        // The transform applies only when rotation is nonzero or the size differs from the natural
        // text size.
        boolean rot = (this.rotation.get() == 0.0f && this.width.get() == this.textWidth && this.height.get() == this.origHeight) ? false : true;
        if (rot) {
            // Scale factors map the natural text size onto the current size, e.g. width 160 over
            // text width 80 gives 2.
            gcs.applyTransform(gc, 0.0f, 0.0f, this.rotation.get(), ((float) this.width.get()) / ((float) this.textWidth), ((float) this.height.get()) / ((float) this.origHeight));
        }
        int left = this.charCount.get();
        // Each row draws at most the characters left, then subtracts its full length, so a
        // charCount of 3 on lines "ab" and "cd" draws "ab" and "c".
        for (int row = 0; row < this.lines.length && left > 0; row++) {
            this.font.draw(gc, this.lines[row], 0, Math.min(left, this.lines[row].length()), 0, 0 + row * this.origHeight, 20);
            left -= this.lines[row].length();
        }
        if (rot) {
            gcs.restoreTransform(gc);
        }
        gc.setAlpha(oldAlpha);
        gc.translate(origScrollX, origScrollY);
    }

    @Override
    public void onChange(AnimatedValue src) {
        super.onChange(src);
        // Only a height change recomputes the width, keeping it in proportion to the text width.
        if (src == this.height) {
            updateSize();
        }
    }

    @Override
    public String toString() {
        return "Label{" + super.toString() + ", origWidth=" + this.textWidth + ", origHeight=" + this.origHeight + '}';
    }

    @Override
    public void update(int i) {
        super.update(i);
        this.charCount.update(i);
    }
}
