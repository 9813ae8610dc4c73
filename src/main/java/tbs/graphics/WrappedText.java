package tbs.graphics;

import javax.microedition.lcdui.Graphics;

import jg.util.text.StringHelper;

/**
 * Utility class supporting some very simple word wrapping for use inside a set of
 * clipping bounds. The word wrapper supports reusing previously allocated instances in
 * order to minimize mem allocations and gc pressure. Only line breaks '\n' or '\r\n' are
 * supported; consecutive line breaks produce empty lines. Words are wrapped on ' ', '@'
 * and '-'.
 */
public class WrappedText
{

    /**
     * An array containing the characters used to break the strings (in the order as
     * preferred)
     */
    private static final char[] WORD_BREAK_CHARS =
    { ' ', '@', '-' };

    /**
     * The character sequence used to determine word breaks.
     */
    private char[] breakChars;

    /**
     * The calculated preferred size while wrapping the text.
     */
    private int measuredWidth;

    /**
     * Allocated line ranges stored as start and len values.
     */
    private short[] lineRanges;

    /**
     * The maximum available width.
     */
    private int maxLineWidth;

    /**
     * The height of the associated font.
     */
    private int fontHeight;

    /**
     * The vertical line spacing to apply during display.
     */
    private int leading;

    /**
     * The associated font.
     */
    private RichFont font;

    /**
     * The string to wrap.
     */
    private String text;

    /**
     * Creates a new text wrapping engine instance.
     */
    public WrappedText()
    {
        reset();
    }

    /**
     * Paints the text so that it is aligned to the right, center or left within the given
     * bounds.
     * 
     * @param graphics
     *            the graphics context to paint to
     * @param x
     *            the x position to start painting the text at
     * @param y
     *            the y position to start painting the text at
     * @param align
     *            the horizontal alignment to use (RIGHT, CENTER, LEFT)
     */
    public void paint(Graphics graphics, int x, int y, int align)
    {
        if (text != null)
        {
            // Ensure x is aligned correctly; unlimited width aligns within the measured width
            int alignWidth = maxLineWidth == Integer.MAX_VALUE ? measuredWidth : maxLineWidth;
            x = (align & Graphics.HCENTER) == Graphics.HCENTER ? x + (alignWidth >> 1)
                    : (align & Graphics.RIGHT) == Graphics.RIGHT ? x + alignWidth
                            : x;
            // Only lines that intersect the clip are drawn. Lines above the clip are skipped by
            // division: with y=10, clip top 50 and step 12, (50-10)/12 = 3 lines are skipped and y
            // becomes 46.
            int vy0 = graphics.getClipY();
            int vy1 = vy0 + graphics.getClipHeight();
            int stepY = getLineHeight();
            int line = 0;
            if (y < vy0)
            {
                line += (vy0 - y) / stepY;
                y += line * stepY;
            }
            // Each line takes two shorts (start, len), so line n starts at index 2n.
            int i_inc = line << 1;
            // The loop stops once y passes the clip bottom; a line starting exactly at vy1 is
            // still drawn.
            for (int i = i_inc; i < lineRanges.length && y <= vy1; i += 2, y += stepY)
            {
                int start = lineRanges[i];
                int len = lineRanges[i + 1];
                // Empty lines from consecutive breaks still advance y but draw nothing.
                if (len > 0)
                {
                    font.drawText(graphics, text, start, len, x, y, align);
                }
            }
        }
    }

    /**
     * Wraps the given string using the specified maximum line width and the given font.
     * 
     * @param font
     *            the font used to measure the text
     * @param text
     *            the text to wrap
     * @param maxLineWidth
     *            the maximum line width allowed (may not be exceeded) - or '-1' for
     *            none.
     * @return the number of lines associated with the wrapped text
     */
    public int wrapText(RichFont font, String text, int maxLineWidth)
    {
        // A negative width means unlimited.
        if (maxLineWidth < 0)
        {
            maxLineWidth = Integer.MAX_VALUE;
        }
        this.text = text;
        this.maxLineWidth = maxLineWidth;
        int txtLen = text.length();
        // initialize the shared fields
        this.font = font;
        this.fontHeight = this.font.getHeight();
        measuredWidth = 0;
        /*
         * Two passes: the first one counts the lines, the second one fills the allocated
         * line ranges.
         */
        short[] ranges = null;
        // lineCount is the pass number. Pass 0 runs with ranges null and only counts; pass 1 fills
        // the array. Both passes run the same logic, so pass 1 writes exactly as many entries as
        // pass 0 allocated.
        for (int lineCount = 0; lineCount < 2; lineCount++)
        {
            /*
             * Reset the state used for wrapping.
             */
            int idx = 0;
            int rangeIdx = 0;
            while (idx < txtLen)
            {
                int newLineLen;
                int charWidth;
                int lineWidth;
                boolean forceNewLine;
                newLineLen = 1;
                forceNewLine = false;
                lineWidth = 0;
                int lineStart = idx;
                while (lineWidth <= maxLineWidth && idx < txtLen)
                {
                    char ch = text.charAt(idx);
                    // Only one leading space is dropped. A second space is measured as an ordinary
                    // character, because lineStart no longer equals idx after it.
                    if (lineStart == idx && ch == ' ')
                    {
                        // Skip space at line start
                        lineStart++;
                        idx++;
                        if (idx < txtLen)
                        {
                            ch = text.charAt(idx);
                        }
                        else
                        {
                            // A space that starts a line at the very end of the text produces a
                            // final line of length zero.
                            break;
                        }
                    }
                    // A lone '\r' or '\n' each end a line. "\r\n" gives a single break of length
                    // 2, so it produces one line, not two.
                    if (ch == '\n' || ch == '\r')
                    {
                        newLineLen = 1;
                        if (ch == '\r'
                                && idx + 1 < txtLen
                                && text.charAt(idx + 1) == '\n')
                        {
                            // Skip over both '\r' and '\n' characters
                            newLineLen = 2;
                        }
                        forceNewLine = true;
                        break;
                    }
                    charWidth = font.getWidth(ch);
                    // A line may fill exactly up to maxLineWidth.
                    if (lineWidth + charWidth <= maxLineWidth)
                    {
                        // Char fits
                        idx++;
                        lineWidth += charWidth;
                    }
                    else if (charWidth > maxLineWidth)
                    {
                        // Not even a single character fits...
                        System.err.println("WrappedText invalid maxLineWidth:" + maxLineWidth + " with charWidth:" + charWidth);
                        // No wrapping can make progress when one glyph is wider than the limit.
                        // Wrapping gives up with zero lines rather than looping forever.
                        this.lineRanges = new short[] {};
                        return 0;
                    }
                    else
                    {
                        // Char does not fit, break while loop
                        break;
                    }
                }
                int newLineStart;
                if (!forceNewLine)
                {
                    // Break characters are searched for only when text remains; at the end the
                    // whole rest becomes the final line.
                    if (idx < txtLen)
                    {
                        // Try to find a break char and update the newLineStart and
                        // the charWidth (used as a temp to store the position of the
                        // break chars)
                        charWidth = -1;
                        // charWidth temporarily holds a position. The largest position over all
                        // break chars wins, so the latest break on the line is used whatever its
                        // kind.
                        for (int i = 0; i < breakChars.length; i++)
                        {
                            char space = breakChars[i];
                            int posSpace = StringHelper.lastIndexOf(text, space, lineStart + 1, idx);
                            // Skip pure digits following dash
                            if (charWidth < posSpace
                                    && (space != '-'
                                            || posSpace + 1 >= txtLen || !Character
                                            .isDigit(text.charAt(posSpace + 1))))
                            {
                                // A '-' followed by a digit is not a break, so "10-20" is never
                                // split after the dash.
                                charWidth = posSpace;
                            }
                        }
                        // The break must lie strictly inside the line; otherwise the word is cut
                        // hard at idx.
                        if (charWidth != -1 && charWidth > lineStart && charWidth < idx)
                        {
                            newLineStart = charWidth;
                            // Example: "foo bar" breaking at the space gives "foo", and the space
                            // is skipped. "foo-bar" gives "foo-" and "bar", with the dash kept on
                            // the first line.
                            if (text.charAt(charWidth) == ' ')
                            {
                                // End the line before the space and skip it
                                forceNewLine = true;
                            }
                            else
                            {
                                // Include the non-space char in this line
                                newLineStart++;
                                forceNewLine = false;
                            }
                        }
                        else
                        {
                            // Word too big to fit on line, cut it hard
                            newLineStart = idx;
                        }
                    }
                    else
                    {
                        // End of text reached
                        newLineStart = idx;
                    }
                }
                else
                {
                    // Skip '\r' '\n' characters
                    newLineStart = idx;
                }
                /*
                 * Copy line start and len to the line boundary array of shorts.
                 */
                if (ranges != null)
                {
                    // Starts and lengths are stored as shorts, so positions are only representable
                    // up to 32767.
                    int lineLen = newLineStart - lineStart;
                    ranges[rangeIdx] = (short) lineStart;
                    ranges[rangeIdx + 1] = (short) lineLen;
                    // The width is measured only in the filling pass, once per final line.
                    charWidth = font.getWidth(text, lineStart, lineLen);
                    measuredWidth = Math.max(measuredWidth, charWidth);
                }
                /*
                 * Modify the text positions based on the wrapping state (new line flag).
                 */
                idx = newLineStart + (forceNewLine ? newLineLen : 0);
                rangeIdx += 2;
            }
            if (ranges == null)
            {
                // The array is sized exactly after the counting pass. Empty text gives a
                // zero-length array and zero lines.
                ranges = new short[rangeIdx];
            }
        }
        lineRanges = ranges;
        return getLineCount();
    }

    /**
     * Sets the vertical line spacing used when drawing the text.
     * 
     * @param leading
     *            the vertical line spacing used when drawing the text
     */
    public void setLeading(int leading)
    {
        this.leading = leading;
    }

    /**
     * Gets the number of lines associated with the wrapped text.
     * 
     * @return the number of lines associated with the wrapped text
     */
    public int getLineCount()
    {
        return lineRanges.length >> 1;
    }

    /**
     * Gets the line step associated with the already wrapped text.
     * 
     * @return the line step associated with the already wrapped text
     */
    public int getLineHeight()
    {
        return fontHeight + leading;
    }

    /**
     * Resets the wrapping engine, clearing the used font and text reference.
     */
    public void reset()
    {
        text = null;
        leading = fontHeight = 0;
        maxLineWidth = 0;
        font = null;
        lineRanges = new short[] {};
        // This is the shared static array, so it must never be modified through this field.
        breakChars = WORD_BREAK_CHARS;
    }

    /**
     * Gets all wrapped lines associated with this text wrapper.
     * 
     * @return all wrapped lines associated with this text wrapper
     */
    public String[] getWrappedLines()
    {
        String[] lines = new String[getLineCount()];
        for (int i = 0; i < lines.length; i++)
        {
            // After reset there are zero lines, so an empty array is returned and text is not
            // touched.
            lines[i] = text.substring(lineRanges[i * 2], lineRanges[i * 2] + lineRanges[i * 2 + 1]);
        }
        return lines;
    }

}
