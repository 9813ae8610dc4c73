package jg.util.text;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;

/**
 * Reusable text wrapping algorithm.<br>
 * <br>
 * Keeps the wrapped lines as offset/length pairs into the wrapped string.<br>
 * <br>
 * The breaking characters {@link #breakChars} are supported by default in this order:
 * <i>space, '@', hyphen '-'</i>.
 */
public class WrappedText {
    private RichFont font;
    private int fontHeight;
    /**
     * Interleaved text string offset and length data of the line breaks.
     * These lines begin with no preceding space (even if space is the breaking character).
     */
    private short[] lineRanges;
    /** Extra pixels to tack after each line. */
    private int leading;
    /** Characters used to break the text (in priority order). */
    private char[] breakChars;
    /** Wrap width; Integer.MAX_VALUE when a negative width was given. */
    private int maxWidth;
    private String text;
    private JgCanvas canvas;

    /**
     * A shared array; reset assigns this reference rather than a copy.
     */
    private static final char[] DEFAULT_BREAK_CHARS = new char[] {' ', '@', '-'};

    public WrappedText(JgCanvas canvas) {
        this.canvas = canvas;
        this.reset();
    }

    /**
     * Renders this wrapped text upon the specified graphics object (if no text is set, does
     * nothing).
     *
     * @param g Graphics object onto which to render the wrapped text.
     * @param x Horizontal position of text rectangle's origin.
     * @param y Vertical position of text rectangle's origin.
     * @param anchor Text anchor flags. With the horizontal-center flag (1) or the right flag (8),
     * <i>x</i> is moved by half or all of the wrap width.
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        if (this.text != null) {
            if ((anchor & 1) == 1) {
                // The wrap width sets the box that lines are centred or right-aligned in, so x
                // moves to that box's centre or right edge.
                x += (this.maxWidth >> 1);
            } else if ((anchor & 8) == 8) {
                x += this.maxWidth;
            }
            int visY = g.getClipY();
            int bottom = visY + g.getClipHeight();
            int lineHeight = this.getLineHeight();
            int lineIndex;
            // Weed out text that is definitely not going to be seen
            if (y < visY) {
                // Bypass lines that are definitely off-visible area above
                lineIndex = (visY - y) / lineHeight;
                y += (lineIndex * lineHeight);
            } else {
                lineIndex = 0;
            }
            int lineCount = this.lineRanges.length;
            // Ranges are stored as pairs, so the line index is doubled. Drawing stops once y
            // passes the clip bottom.
            for (lineIndex = lineIndex << 1; (lineIndex < lineCount) && (y <= bottom); lineIndex += 2, y += lineHeight) {
                int startIndex = this.lineRanges[lineIndex];
                int len = this.lineRanges[lineIndex + 1];
                // Empty lines from blank runs or newlines draw nothing but still take a line
                // height.
                if (len > 0) {
                    this.font.drawText(g, this.text, startIndex, len, x, y, anchor);
                }
            }
        }
    }

    /**
     * Wraps the specified String into discrete lines using the canvas font. If another font is
     * needed, use {@link #wrapText(RichFont, String, int)}.
     *
     * @param str The character string to wrap. This method chokes if this value is null.
     * @param width Maximum width of a line, in pixels.
     * @return Count of lines into which the text will be wrapped.
     */
    public int wrapText(String str, int width) {
        // Wraps with a new RichFont built from the canvas's current rich font.
        return this.wrapText(new RichFont(this.canvas.getRichFont()), str, width);
    }

    /**
     * Wraps the specified String into discrete lines no wider than the specified width in pixels.
     *
     * @param f Font to use in pixel calculations.
     * @param str Text to wrap. This is preserved/referenced by this class!
     * @param width Maximum width of a line. If negative, lines are only broken at line breaks.
     * @return Count of lines into which the String will be cut.
     */
    public int wrapText(RichFont f, String str, int width) {
        // A negative width becomes Integer.MAX_VALUE, so only newlines break lines.
        if (width < 0) {
            width = Integer.MAX_VALUE;
        }
        // Kept by reference; line ranges index into this string.
        this.text = str;
        this.maxWidth = width;
        final int textLen = str.length();
        this.font = f;
        this.fontHeight = this.font.getHeight();
        short[] newLineRanges = null;

        // First pass counts the lines, second pass fills in the ranges
        for (int getLineStart = 0; getLineStart < 2; getLineStart++) {
            int lineCount = 0;
            int breakMultiplier;
            // Fill lineRanges with lines that are at most "width" pixels wide
            for (int ch = 0; ch < textLen; ch += breakMultiplier) {
                breakMultiplier = 1;
                int charBegin = ch;
                int pixelCount = 0;
                boolean charBreak = false;
                while ((pixelCount <= width) && (ch < textLen)) {
                    // Find the end of the current line
                    char c = str.charAt(ch);
                    // Leading spaces are dropped from each line. Trailing spaces at the end of the
                    // text yield a final empty line.
                    if ((charBegin == ch) && (c == ' ')) {
                        charBegin++;
                        if (++ch < textLen) {
                            c = str.charAt(ch);
                        } else {
                            break;
                        }
                    }
                    if ((c == '\n') || (c == '\r')) {
                        // Found newline: newline character will be consumed
                        if ((c == '\r') && (ch + 1 < textLen) && (str.charAt(ch + 1) == '\n')) {
                            // Also consume the \n of \r\n
                            breakMultiplier = 2;
                        }
                        charBreak = true;
                        break;
                    } else {
                        int charPixels = f.getWidth(c);
                        // The character that overflows is not consumed unless it is the first on
                        // the line; it begins the next line unless a break character is found.
                        if ((pixelCount + charPixels > width) && (ch > charBegin)) {
                            // ch is now the first character of the next line
                            break;
                        }
                        ch++;
                        pixelCount += charPixels;
                    }
                }
                if ((charBreak) || (ch >= textLen)) {
                    // Take whole line
                } else {
                    // Back up ch to the last break character on this line
                    int breakIndex = -1;
                    for (int n = 0; n < this.breakChars.length; n++) {
                        char breakAt = this.breakChars[n];
                        // The rightmost break of any break character wins; the array order does
                        // not rank them.
                        int lastBreak = StringHelper.lastIndexOf(str, breakAt, charBegin + 1, ch);
                        // A hyphen followed by a digit is not a break point
                        if ((breakIndex < lastBreak) && ((breakAt != '-') || (lastBreak + 1 >= textLen)
                                || !Character.isDigit(str.charAt(lastBreak + 1)))) {
                            breakIndex = lastBreak;
                        }
                    }
                    // Without a usable break after the line start, the line is cut mid-word at ch.
                    if ((breakIndex != -1) && (breakIndex > charBegin) && (breakIndex < ch)) {
                        if (str.charAt(breakIndex) == ' ') {
                            // Break before the space
                            ch = breakIndex;
                            charBreak = true;
                        } else {
                            // Keep the break character on this line
                            ch = breakIndex + 1;
                        }
                    }
                }
                if (newLineRanges != null) {
                    // Offsets and lengths are stored as shorts, so they hold values only up to
                    // 32767.
                    newLineRanges[lineCount] = (short)charBegin;
                    newLineRanges[lineCount + 1] = (short)(ch - charBegin);
                }
                lineCount += 2;
                if (!charBreak) {
                    // A multiplier of 0 means the next line starts exactly at ch, with nothing
                    // consumed.
                    breakMultiplier = 0;
                }
            }
            if (newLineRanges == null) {
                // Sized from the first pass: two shorts per line.
                newLineRanges = new short[lineCount];
            }
        }
        this.lineRanges = newLineRanges;
        return this.getLineCount();
    }

    //
    // Accessor methods
    //

    /**
     * Parameter. Number of extra pixels to add to the height of each line when calculating offsets
     * to where the next line should be drawn. This is cleared by reset().
     *
     * @param extraPixels Additional vertical space after font.getHeight() added to each line.
     */
    public void setLeading(int extraPixels) {
        this.leading = extraPixels;
    }

    /**
     * Gets the wrapped line count.
     *
     * @return the line count
     */
    public int getLineCount() {
        // Two shorts, offset and length, per line.
        return this.lineRanges.length >> 1;
    }

    /**
     * Gets the fontHeight of the current font + the leading per line.
     *
     * @return Number of pixels per line, including font height and this.leading.
     */
    public int getLineHeight() {
        return this.fontHeight + this.leading;
    }

    /** Sets default parameters: break characters are the defaults (space, '@' and hyphen '-'). */
    public void reset() {
        this.text = null;
        this.leading = 0;
        this.fontHeight = 0;
        this.maxWidth = 0;
        this.font = null;
        this.lineRanges = new short[0];
        this.breakChars = DEFAULT_BREAK_CHARS;
    }

    /**
     * Gets the text that was wrapped by {@link #wrapText(RichFont, String, int)}.<br>
     * <br>
     * Slow method: forms Strings from the lineRanges[n*2], lineRanges[(n*2)+1] values.
     *
     * @return String representation of each line of text.
     */
    public String[] getWrappedLines() {
        String[] strings = new String[this.getLineCount()];
        for (int n = 0; n < strings.length; n++) {
            // Each line is rebuilt from its offset and offset + length pair.
            strings[n] = this.text.substring(this.lineRanges[n * 2], this.lineRanges[n * 2] + this.lineRanges[(n * 2) + 1]);
        }
        return strings;
    }
}
