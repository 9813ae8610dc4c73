package jg.util.text;

import javax.microedition.lcdui.Graphics;

import jg.Gob;
import jg.JgCanvas;
import jg.Paintable;

/**
 * Renders rich text (comprised of multiple fonts, images, rectangles, and triggers).<br>
 * <br>
 * Rich text is managed as two components: the text data itself and how it should be rendered
 * (the layout). The layout is stored in a <code>short</code> array. The
 * {@link #setText(String, short[], RichFont[], Paintable[])} method is called to supply the text
 * data and layout data for rendering.<br>
 * <br>
 * Layout data is comprised of commands that dictate what and where to output the text data.<br>
 * <br>
 * The following commands are supported for output:<br>
 * <ul>
 * <li><code>cmd=1</code>, x, y, paintableIndex, frameIndex<br>
 *     Paints an image/sprite at the specified coordinates.</li>
 * <li><code>cmd=2</code>, x, y, width, height, colorHigh, colorLow<br>
 *     Renders a rect at the specified coordinates, with the specified width, height, and color.
 *     The color is set with <code>Graphics.setAlphaColor(int)</code>, so semitransparency may be used.</li>
 * <li><code>cmd=3</code>, x, y, width, height, paintableIndex, frameIndex<br>
 *     Paints an image repeatedly as a pattern filling the specified region.</li>
 * <li><code>cmd=4</code>, fontIndex<br>
 *     Selects a font to render the next text with. If fontIndex is &lt;0, then the Canvas font at the
 * time of the {@link #setText(String, short[], RichFont[], Paintable[])} call is used.</li>
 * <li><code>cmd=5</code>, x, y, textStartIndex, charCount, flags<br>
 *     Renders text at a specified offset and length, using the most recently selected font, with
 *    the Graphics object supplied in the {@link #paint(Graphics, int, int)}.</li>
 * <li><code>cmd=6</code>, triggerTimeHigh, triggerTimeLow, triggerStepMillis<br>
 *     Begins timing the text and images painted thereafter. An item is only painted once the
 * current trigger time has elapsed; each painted image and each painted character advances the
 * trigger time by <i>triggerStepMillis</i>.</li>
 * <li><code>cmd=7</code><br>
 *     Stops the trigger timing so that everything after is painted immediately.</li>
 * <li><code>cmd=8</code>, clipX, clipY, clipWidth, clipHeight<br>
 *     Narrows the clipping rectangle.</li>
 * <li><code>cmd=9</code><br>
 *     Restores the clipping rectangle to the one in use when {@link #paint(Graphics, int, int)}
 * was invoked.</li>
 * <li><code>cmd=10</code>, int1, int2, int3<br>
 *     Calls the {@link #triggerReached(int)} method (immediately, or once the trigger time has
 * elapsed while timing is active).
 * </li>
 * </ul>
 */
public class RichTextRenderer {
    /**
     * Set from outside paint; the canvas font and clip saved inside paint are always put back
     * before it returns.
     */
    private final JgCanvas canvas;
    private String text;
    private short[] layoutData;
    private jg.util.text.RichFont[] fonts;
    private jg.util.text.RichFont defaultFont;
    private int currentPage;
    private Paintable[] paintables;
    private int millisElapsed;

    public RichTextRenderer(JgCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the text to render according to the specified layout.
     *
     * @param text Character string to render with the specified layout.
     * @param layoutData Text layout data (which indicates the renderings to perform for each
     * character range in <i>text</i>).
     * @param fonts The set of {@link jg.util.text.RichFont} instances to use during rendering.
     * @param paintables The set of {@link Paintable} instances to use during rendering.
     * @return A value of <code>true</code> if the text was successfully set (and subsequently drawn
     * by the next call to {@link #paint(Graphics, int, int)}), else <code>false</code> if the arguments
     * were invalid.
     */
    public boolean setText(String text, short[] layoutData, jg.util.text.RichFont[] fonts, Paintable[] paintables) {
        // Rejected input leaves every field as it was. The first short of the layout must be 1.
        if ((text != null) && (layoutData != null) && (layoutData.length >= 2) && (layoutData[0] == 1)) {
            this.text = text;
            this.fonts = fonts;
            this.paintables = paintables;
            // Captured now, not at paint time, so a negative font index in cmd 4 uses the canvas
            // font in effect when the text was set.
            this.defaultFont = this.getCurrentCanvasFont();
            this.layoutData = layoutData;
            this.currentPage = 0;
            this.millisElapsed = 0;
            return true;
        }
        return false;
    }

    private jg.util.text.RichFont getCurrentCanvasFont() {
        jg.util.text.RichFont f;
        jg.Gob[] gobFont = this.canvas.fontGetBitmapFont();
        if (gobFont != null) {
            f = jg.util.text.RichFont.createGobFont(gobFont);
            f.setGobRotation(this.canvas.fontGetBitmapRotation());
        } else {
            f = jg.util.text.RichFont.createSystemFont(this.canvas.fontGetSystemFont(), 0);
        }
        return f;
    }

    /**
     * Gets the number of pages represented by the current text.
     *
     * @return The current page count.
     */
    public int getPageCount() {
        // Layout header: index 2 holds the page count, and index 3 + page holds the start of that
        // page's commands.
        return this.layoutData[RENDER_PAGES_START_INDEX_OFFSET];
    }

    /**
     * Indicates which page within the total text for this object is painted to the display.
     * <p/>
     * This method resets the current page timer used for paint triggers.
     *
     * @param pageIndex The 0-based page index to operate with for the next paint() invocation.
     */
    public void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;
        // Timing restarts at zero so the triggers on the new page reveal from their own start
        // times.
        this.millisElapsed = 0;
    }

    /**
     * Indicates the current time for the paint trigger animations.
     *
     * @param millisElapsed The current time in milliseconds.
     */
    public void setCurrentMillisElapsed(int millisElapsed) {
        this.millisElapsed = millisElapsed;
    }

    /**
     * Increments the trigger animation timer.
     *
     * @param millis The amount to add towards the current time value.
     */
    public void incrementMillisElapsed(int millis) {
        // A sum that wraps past Integer.MAX_VALUE, or a negative increment, leaves the time
        // unchanged. For example, MAX_VALUE - 5 plus 10 stays at MAX_VALUE - 5.
        int m = this.millisElapsed + millis;
        if (m < this.millisElapsed) {
            m = this.millisElapsed;
        }
        this.millisElapsed = m;
    }

    /**
     * Renders the previously-set text.
     *
     * @param g Graphics context onto which the layout instructions will be rendered.
     * @param translateX Horizontal offset added to the layout coordinates.
     * @param translateY Vertical offset added to the layout coordinates.
     */
    public void paint(Graphics g, int translateX, int translateY) {
        // Paints nothing until a setText call has succeeded.
        if (this.text != null) {
            // Prepare to save/recover graphics values
            jg.Gob[] oldBitmapFont = this.canvas.fontGetBitmapFont();
            // Commands may change the color, clip and canvas font. These saved values are restored
            // at the end, so callers see no change.
            int oldSystemFont = this.canvas.fontGetSystemFont();
            int oldColor = g.getColor();
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();

            // Get ready to run
            int dataIndex = this.layoutData[this.currentPage + RENDER_PAGE_DATA_OFFSET];
            // The page's offset entry points at its first command. A single leading 0 there is
            // skipped, and any later 0 ends the page.
            int cmd = 0;
            if (this.layoutData.length > dataIndex) {
                // Get first command of the page
                cmd = this.layoutData[dataIndex++];
            }
            if ((cmd == 0) && (this.layoutData.length > dataIndex)) {
                // Skip a zero entry
                cmd = this.layoutData[dataIndex++];
            }
            jg.util.text.RichFont font = this.defaultFont;
            g.getClipX();
            g.getClipY();
            g.getClipWidth();
            g.getClipHeight();
            boolean clipChange = false;
            // A triggerTicker below zero means timing is off, so every item paints at once.
            int triggerTicker = -1, loadDelta = 0;

            // Render layout commands
            while ((cmd != 0) && (dataIndex < this.layoutData.length)) {
                switch (cmd) {
                    // Each command case must consume exactly its own operands; otherwise the next
                    // command code is read from the wrong slot.
                    case CMD_LOAD_BEGIN:
                        // Start timing: trigger time is stored as two shorts, followed by the step per item
                        triggerTicker = (this.layoutData[dataIndex++] << 16) | (this.layoutData[dataIndex++] & 65535);
                        loadDelta = this.layoutData[dataIndex++];
                        break;
                    case CMD_LOAD_END:
                        // Switch off text and paint triggers
                        triggerTicker = -1;
                        break;
                    case CMD_RENDER_IMAGE:
                        int x = this.layoutData[dataIndex++] + translateX;
                        int y = this.layoutData[dataIndex++] + translateY;
                        int imageIndex = this.layoutData[dataIndex++];
                        int frameIndex = this.layoutData[dataIndex++];
                        // Paint once, at x, y if not ticking or the trigger time has passed
                        if ((triggerTicker < 0) || (triggerTicker < this.millisElapsed)) {
                            this.paintables[imageIndex].paint(g, x, y, frameIndex);
                            if (triggerTicker >= 0) {
                                // Advance the trigger time past this image
                                triggerTicker += loadDelta;
                            }
                        }
                        break;
                    case CMD_RENDER_RECT:
                        // Render a rectangle
                        x = this.layoutData[dataIndex++] + translateX;
                        y = this.layoutData[dataIndex++] + translateY;
                        int width = this.layoutData[dataIndex++];
                        int height = this.layoutData[dataIndex++];
                        int rgb1 = this.layoutData[dataIndex++];
                        int rgb2 = this.layoutData[dataIndex++];
                        // rgb1 supplies the upper 16 bits of the color and rgb2 the lower 16,
                        // masked the same way as the trigger time. Rects are not timed.
                        g.setAlphaColor((rgb1 << 16) | (rgb2 & 65535));
                        g.fillRect(x, y, width, height);
                        break;
                    case CMD_RENDER_PATTERN:
                        // Render a pattern
                        x = this.layoutData[dataIndex++] + translateX;
                        y = this.layoutData[dataIndex++] + translateY;
                        width = this.layoutData[dataIndex++];
                        height = this.layoutData[dataIndex++];
                        imageIndex = this.layoutData[dataIndex++];
                        frameIndex = this.layoutData[dataIndex++];
                        Paintable image = this.paintables[imageIndex];
                        // Frame offsets are subtracted so each tile's origin lands on the grid
                        // from x, y. The last row and column may extend past width and height, and
                        // patterns are not timed.
                        int frameHeight = image.getHeight(frameIndex);
                        int frameWidth = image.getWidth(frameIndex);
                        int paintX = x - image.getOffsetX(frameIndex);
                        int paintY = y - image.getOffsetY(frameIndex);
                        for (int py = 0; py < height; py += frameHeight) {
                            for (int px = 0; px < width; px += frameWidth) {
                                image.paint(g, px + paintX, py + paintY, frameIndex);
                            }
                        }
                        break;
                    case CMD_SET_FONT:
                        // Set font (negative index = canvas font captured in setText)
                        int fontIndex = this.layoutData[dataIndex++];
                        if (fontIndex < 0) {
                            font = this.defaultFont;
                        } else {
                            // A non-negative index must be within the fonts array given to
                            // setText.
                            font = this.fonts[fontIndex];
                        }
                        break;
                    case CMD_RENDER_TEXT:
                        // Paint a range of the text
                        int drawX = this.layoutData[dataIndex++] + translateX;
                        int drawY = this.layoutData[dataIndex++] + translateY;
                        int textIndex = this.layoutData[dataIndex++];
                        int charCount = this.layoutData[dataIndex++];
                        int flags = this.layoutData[dataIndex++];
                        // Each character takes loadDelta ms. For example, ticker 100, delta 50,
                        // elapsed 200 and 5 chars: the chars at 100, 150 and 200 show, so 3 chars,
                        // and the ticker ends at 250.
                        if (triggerTicker >= 0) {
                            // Count the characters whose trigger time has elapsed
                            int paintTicker = 0;
                            for (  ; (paintTicker < charCount) && (triggerTicker <= this.millisElapsed);
                                   paintTicker++, triggerTicker += loadDelta) {
                            }
                            // Adjust drawX for centered (1) or right (8) anchors
                            if ((flags & 1) != 0) {
                                drawX += -(font.getWidth(this.text, textIndex + paintTicker, charCount - paintTicker) / 2);
                            } else if ((flags & 8) != 0) {
                                drawX += -(font.getWidth(this.text, textIndex + paintTicker, charCount - paintTicker));
                            }
                            // This break leaves only the switch, so later commands still run. The
                            // ticker has not advanced, so timed items after this one also wait.
                            if (paintTicker > 0) {
                                // Paint those characters elapsed so far
                                charCount = paintTicker;
                            } else {
                                // No paint trigger has elapsed yet: skip
                                break;
                            }
                        }
                        font.drawText(g, this.text, textIndex, charCount, drawX, drawY, flags);
                        break;
                    case CMD_SET_CLIP:
                        // Clip
                        drawX = this.layoutData[dataIndex++] + translateX;
                        drawY = this.layoutData[dataIndex++] + translateY;
                        width = this.layoutData[dataIndex++];
                        height = this.layoutData[dataIndex++];
                        // The clip is only touched once a requested rect differs from the clip at
                        // entry. clipRect intersects, so cmd 8 can only narrow the current area.
                        if (!clipChange) {
                            // Determine if the clip differs from the original one
                            clipChange = ((drawX != oldClipX) || (drawY != oldClipY) || (width != oldClipWidth) || (height != oldClipHeight));
                        }
                        if (clipChange) {
                            if ((drawX != g.getClipX()) || (drawY != g.getClipY()) || (width != g.getClipWidth()) || (height != g.getClipHeight())) {
                                // Clip is not the same as currently in use: adjust it
                                g.clipRect(drawX, drawY, width, height);
                            }
                        }
                        break;
                    case CMD_REVERT_CLIP:
                        // Revert clip to the original rectangle
                        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
                        clipChange = false;
                        break;
                    case CMD_REACH_TRIGGER:
                        // Initiate user code
                        int int1 = this.layoutData[dataIndex++];
                        int int2 = this.layoutData[dataIndex++];
                        int int3 = this.layoutData[dataIndex++];
                        // Every paint pass re-runs the layout, so triggerReached fires on each
                        // paint once its time is reached, not just once. The ticker is not
                        // advanced by a trigger.
                        if (triggerTicker < 0) {
                            // Immediately invoke triggerReached()
                            this.triggerReached(int1, int2, int3);
                        } else {
                            // Invoke only once the trigger time has elapsed
                            if (triggerTicker <= this.millisElapsed) {
                                this.triggerReached(int1, int2, int3);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The loop also ends when the data runs out, even without a closing 0.
                if (this.layoutData.length > dataIndex) {
                    cmd = this.layoutData[dataIndex++];
                } else {
                    // End of data
                    cmd = 0;
                }
            }

            // Clean up
            if (clipChange) {
                // Restore clip
                g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
            }
            g.setColor(oldColor);
            // The canvas font is restored as both its system and bitmap parts saved at entry.
            this.canvas.fontSetSystemFont(oldSystemFont);
            this.canvas.fontSetBitmapFont(oldBitmapFont);
        }
    }

    /**
     * Notification that a trigger has been reached; forwards the first value to
     * {@link #triggerReached(int)}.
     */
    private void triggerReached(int int1, int int2, int int3) {
        // Only int1 is passed on; int2 and int3 are read but dropped.
        this.triggerReached(int1);
    }

    /**
     * Notification that a trigger has been reached. Subclasses override this to run code
     * associated with the rendering.
     *
     * @param triggerInt The trigger value from the layout data.
     */
    public void triggerReached(int triggerInt) {
    }

    //
    // Layout command support
    //

    // Index of the page count, and start of the per-page command offsets
    private static final int RENDER_PAGES_START_INDEX_OFFSET = 2;
    private static final int RENDER_PAGE_DATA_OFFSET = 3;

    /**
     * Command codes match the list in the class description and are the first short of each
     * command.
     */
    private static final int CMD_RENDER_IMAGE = 1;
    private static final int CMD_RENDER_RECT = 2;
    private static final int CMD_RENDER_PATTERN = 3;
    private static final int CMD_SET_FONT = 4;
    private static final int CMD_RENDER_TEXT = 5;
    private static final int CMD_LOAD_BEGIN = 6;
    private static final int CMD_LOAD_END = 7;
    private static final int CMD_SET_CLIP = 8;
    private static final int CMD_REVERT_CLIP = 9;
    private static final int CMD_REACH_TRIGGER = 10;
}
