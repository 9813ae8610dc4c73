/*
 * Turns a small tag markup string into either a flat short[] buffer of draw ops (layout) or a list
 * of page start offsets and fonts (computeLineBreaks). layout runs parseDocument twice over the
 * same text: with output null, emit only advances opWritePos to size the buffer, and the second
 * run writes the same ops after a header. parseDocument walks tags with advance and processTag,
 * where openTag resets per-tag fields, parseAttribute and applyAttribute fill them, and closeTag
 * emits ops; all of these share pos, tagName and the inTable, inRow and inCell flags. Tables and
 * rows are sized by rescanning the same text through skipTable and measureRow with the measuring
 * or measuringRow flag set, after which pos and the saved attributes are restored. Cell text is
 * split into lines by wrapLine and drawn by emitText, and computeLineBreaks reuses wrapLine to
 * group lines into pages.
 */
package unnamed;

/**
 * Layout engine for a small HTML-like markup.
 *
 * <p>Produces two kinds of output:</p>
 * <ul>
 *   <li>Layout mode: a buffer of draw ops</li>
 *   <li>Line-break mode: page start offset and font pairs for text wrapping</li>
 * </ul>
 *
 * <h3>Supported tags</h3>
 * <ul>
 *   <li>{@code <xml>} — root element; its closing tag ends the document</li>
 *   <li>{@code <table>} — layout container</li>
 *   <li>{@code <tr>} — table row</li>
 *   <li>{@code <td>} — table cell; width= sets cell width (px or %)</li>
 *   <li>{@code <font id=N>} — switch text font for subsequent text</li>
 *   <li>{@code <paintable id=N> [transform=T]} — draw a tile inline with text</li>
 *   <li>{@code <typematic millis=N>...</typematic>} — wraps content in typematic start/end ops</li>
 *   <li>{@code <trigger id=N>} — emits a trigger op</li>
 *   <li>{@code <pagebr>} — page break</li>
 *   <li><em>(bare text)</em> — drawn with the current default font</li>
 * </ul>
 *
 * <p>Supported table/cell attributes: {@code width, height, align, valign,
 * cellpadding, cellspacing, bgcolor (hex color), bgimg (tile id), id, transform, millis}.</p>
 *
 * <p>Alignment values ({@code align=left/center/right}, {@code valign=top/middle/bottom})
 * affect cell/row/table content placement.</p>
 *
 * <p>Layout runs over the document twice: the first pass sizes the output buffer,
 * the second writes it. Tables are measured before their rows are drawn. Lines wrap
 * at the last space, '@', '-' or tag end when a line exceeds the available width.</p>
 */
public class HtmlLayout {
    /**
     * Characters after which wrapLine may end a wrapped line, besides a tag's closing '>'; reset
     * points activeBreakChars at this array.
     */
    private static final char[] breakChars = {
            ' ', '@', '-'
    };
    /**
     * Tag names recognised by parseTagName, which stores the matched element itself in tagName;
     * string literals are interned, so the rest of the class compares tagName against literals
     * with ==, which works because tagName only ever holds an element of this array or null.
     */
    private static final String[] knownTags = {
            "xml", "table", "tr", "td", "font", "paintable",
            "typematic", "pagebr", "trigger"
    };
    /**
     * Attribute names recognised by parseAttributeName; the matched element is stored and compared
     * with == against the same literals in applyAttribute.
     */
    private static final String[] attributeNames = {
            "width", "cellpadding", "cellspacing", "bgcolor", "bgimg",
            "valign", "height", "align", "id", "transform", "millis"
    };
    /**
     * Values for align; the matched index goes into alignment, so 0 is left, 1 center and 2 right,
     * and an unknown value falls back to 0.
     */
    private static final String[] horizontalAligns = {
            "left", "center", "right"
    };
    /**
     * Values for valign, matched the same way: 0 top, 1 middle, 2 bottom, stored in alignment for
     * a row and copied to rowAlignment by closeRow.
     */
    private static final String[] verticalAligns = {
            "top", "middle", "bottom"
    };
    /**
     * Values for transform; the index is passed to the TilePainter size and offset methods and
     * written into tile and background ops, with unknown values giving 0.
     */
    private static final String[] transforms = {
            "none", "flipY", "flipX", "rot180", "mirrorRot270",
            "rot90", "rot270", "mirrorRot90"
    };
    /**
     * Total shorts each op occupies, indexed by opcode and counting the opcode itself, so emit
     * copies size - 1 entries of opArgs; op 5, a text run, takes 6: the opcode plus x, y, text
     * offset, length and align flags. Op 0, which starts a block, has two slots that finishBlock
     * later fills with the block's width and height.
     */
    static final short[] opSizes = {
            3, 5, 7, 7, 2, 6, 4, 1, 5, 1, 4
    };
    /**
     * Tags that end a cell's text: closeCell lays out text only up to the next of these.
     */
    private static final String[] containerTags = {
            "table", "tr", "td", "xml"
    };
    /**
     * Tags allowed inside running text; wrapLine and emitText stop at each of them to apply it,
     * and skipUntilAnyTag steps over any other known tag.
     */
    private static final String[] inlineTags = {
            "font", "paintable", "pagebr", "typematic", "trigger"
    };
    /**
     * A value ends at the nearest of these, so a quoted value cannot contain a quote and an
     * unquoted one ends at a space, '/' or '>'.
     */
    private static final char[] attributeEndChars = {
            '"', ' ', '/', '>'
    };
    /**
     * Set when the tag name or the last attribute is followed by '/'; cleared by each parseTagName
     * call.
     */
    private boolean selfClosing;
    private String attributeName;
    /**
     * Start offset and length of the current attribute value within text, without its quotes; -1
     * and 0 when the attribute has no value.
     */
    private int attributeValueStart;
    private int attributeValueLength;
    /**
     * Font index each cell starts with; -1 means the default font object. A font tag outside a
     * table sets it.
     */
    private int defaultFontIndex;
    /**
     * Font index in force for the cell text being laid out.
     */
    private int currentFontIndex;
    /**
     * Last font index written as op 4 in this block, so emitFont skips repeats; each block start
     * resets it to -1.
     */
    private int lastEmittedFont;
    /**
     * Next write index into output; during the sizing pass it only counts how many shorts the ops
     * would take.
     */
    private int opWritePos;
    /**
     * Scratch argument list for the next op, filled before each emit.
     */
    private short[] opArgs;
    /**
     * True while an op 8 background block is open and still needs an op 9 to close it.
     */
    private boolean blockOpen;
    /**
     * Shared length slot reused by each tag: table width in pixels, tr height, or td width in
     * pixels or in parts of infiniteWidth when percentWidth is set; -1 means not given for tr and
     * td.
     */
    private int pendingWidth;
    /**
     * True for a td unless its width parsed as pixels, so a cell with no width stays percent-based
     * and counts as an auto column.
     */
    private boolean percentWidth;
    private int cellPadH;
    private int cellPadV;
    private int cellSpacingH;
    private int cellSpacingV;
    /**
     * Table background as 0xAARRGGBB; a zero alpha byte means no fill is drawn.
     */
    private int backgroundColor;
    /**
     * Id parsed from the current tag: bgimg for a table, id for font, paintable and trigger; -1
     * when absent.
     */
    private int imageIndex;
    private int imageTransform;
    /**
     * Index from horizontalAligns or verticalAligns for the tag being processed; closeTable copies
     * it to tableAlignment and closeRow to rowAlignment before later tags overwrite it.
     */
    private int alignment;
    /**
     * millis of the current typematic tag, -1 when the attribute is missing.
     */
    private int typematicMillis;
    /**
     * True while closeTable rescans a table to measure it, so cells wrap text without emitting.
     */
    private boolean measuring;
    /**
     * True from a table's opening tag until layoutColumns has placed its columns from the first
     * row.
     */
    private boolean needsColumnLayout;
    /**
     * While the first row is measured, the sum of percent widths in parts of infiniteWidth;
     * afterwards, the running total of parts handed out to columns by closeCell.
     */
    private int fixedColumnWidth;
    /**
     * Sum of the pixel widths of the first row's cells, later converted into parts of
     * infiniteWidth.
     */
    private int weightedColumnWidth;
    /**
     * Number of cells in the first row with no width; they share the remaining parts equally.
     */
    private int autoColumnCount;
    /**
     * Draw-op buffer being written; null during the sizing pass and after layout returns.
     */
    private short[] output;
    private Font defaultFont;
    private TilePainter[] images;
    private String text;
    private int pos;
    private boolean inTable;
    private boolean inRow;
    private boolean inCell;
    private int tableAlignment;
    /**
     * Table width in pixels, the smaller of its width attribute and the layout width.
     */
    private int cellWidth;
    /**
     * Width left for cells after horizontal spacing before, between and after the columns.
     */
    private int availableWidth;
    /**
     * Running height of the table being laid out, starting at the top spacing and growing by each
     * row's height plus spacing.
     */
    private int rowHeight;
    private int columnCount;
    /**
     * Column of the current cell, -1 before the first td of a row.
     */
    private int columnIndex;
    /**
     * Widest table seen in the current block, written into the block's op 0 by finishBlock.
     */
    private int maxRowWidth;
    /**
     * Summed height of tables in the current block, also written by finishBlock.
     */
    private int totalHeight;
    private boolean done;
    private int tagStart;
    private String tagName;
    private boolean closingTag;
    /**
     * Parts of infiniteWidth given to each column without a width.
     */
    private int autoColumnWidth;
    /**
     * Two entries per column, x then width in pixels, both -1 until closeCell first lays out that
     * column.
     */
    private int[] columnWidths;
    /**
     * Output of wrapLine: line start, length without the line end, start of the next line, width,
     * height and ascent.
     */
    private int[] lineBreakInfo;
    /**
     * True while closeRow measures each cell's content height.
     */
    private boolean measuringRow;
    /**
     * Per-column content height of the current row including top and bottom padding; the largest
     * sets the row's height.
     */
    private int[] columnMaxWidths;
    /**
     * Height of the current row: the largest of its height attribute and its cells' heights.
     */
    private int rowMaxWidth;
    private int rowAlignment;
    private boolean inTypematic;
    /**
     * Milliseconds added to typematicOffset for each character or tile of a typematic run.
     */
    private int typematicStep;
    /**
     * Time offset in milliseconds for the next typematic item; reset at each block start.
     */
    private int typematicOffset;
    private char[] activeBreakChars;
    private int height;
    /**
     * Vertical position of the next table within the current block; each block start resets it to
     * 0.
     */
    private int y;
    private Font[] fonts;
    /**
     * Index of the current block, -1 before parseDocument emits the first op 0.
     */
    private int blockCount;
    private int width;
    /**
     * Full scale for relative widths: 100 percent maps to this many parts, and pixel widths are
     * converted to the same scale.
     */
    private int infiniteWidth = 10000;
    /**
     * Source of the reference width and height for percentages and of the default font's glyphs.
     */
    private final GameCanvas metrics;

    /**
     * Constructs an HtmlLayout with the given measuring canvas.
     * The canvas is used during createDefaultFont() to access screen sprites.
     *
     * @param metrics GameCanvas instance for measurement dimensions and font sprites
     */
    public HtmlLayout(GameCanvas metrics) {
        // The canvas is kept for later measuring; reset then installs the default break
        // characters.
        this.metrics = metrics;
        reset();
    }

    /**
     * Parses a hex color value from the text at [len..end).
     * Handles an optional '#' prefix; values of up to 6 digits get an opaque alpha.
     *
     * @param len  start index (may point at '#')
     * @param end  end index (exclusive)
     * @return color as 0xAARRGGBB
     */
    private int parseColor(int len, int end) {
        // Digits are counted without the '#', so six or fewer get an opaque alpha while eight keep
        // their own.
        int digitCount = end - len;
        if (text.charAt(len) == '#') {
            --digitCount;
        }
        int value = 0;
        // Each character shifts in four bits; "#ff8800" yields 0x00ff8800 and then 0xffff8800 once
        // alpha is added, while "80ff0000" stays 0x80ff0000.
        for (int i = len; i < end; ++i) {
            char ch = text.charAt(i);
            value <<= 4;
            if (ch >= '0' && ch <= '9') {
                value += ch - '0';
            } else if (ch >= 'a' && ch <= 'f') {
                value += ch - 'a' + 10;
            } else if (ch >= 'A' && ch <= 'F') {
                value += ch - 'A' + 10;
            }
        }
        return digitCount <= 6 ? -16777216 | value : value;
    }

    /**
     * Matches a known tag name at start, counted only when followed by a space, '/' or '>'; on
     * success it sets tagName, and selfClosing for '/', and returns the index just past the name,
     * otherwise tagName stays null and start comes back unchanged.
     */
    private int parseTagName(String str, int start) {
        tagName = null;
        selfClosing = false;
        String[] tags = knownTags;
        for (int i = tags.length - 1; i >= 0; --i) {
            String tag = tags[i];
            if (str.startsWith(tag, start)) {
                int end = start + tag.length();
                char ch = str.charAt(end);
                if (ch == ' ' || ch == '/' || ch == '>') {
                    tagName = tag;
                    if (ch == '/') {
                        selfClosing = true;
                        start = end;
                        return start;
                    }
                    start = end;
                    return start;
                }
            }
        }
        return start;
    }

    /**
     * Reads the digits between start and end as a decimal number, ignoring other characters; a
     * non-negative limit clamps the result to limit - 1, so id=12 with five fonts gives 4 and a
     * limit of 0 yields -1, while a limit of -1 leaves it unbounded.
     */
    private int parseDigits(String str, int start, int end, int limit) {
        int value = 0;
        for (int i = start; i < end; ++i) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                value = value * 10 + (ch - '0');
            }
        }
        return limit >= 0 && value >= limit ? limit - 1 : value;
    }

    /**
     * Measures one line from start, stopping at end, at a newline, at a pagebr, or when the next
     * character or tile would pass maxWidth; a negative maxWidth never wraps. Inline tags met on
     * the way are applied without emitting: font tags change the measuring font, tiles add their
     * width and stretch ascent and descent. Results go into out, and the font index in force at
     * the line's end is returned so callers pass it back as font for the next line; currentFont is
     * what a closing font tag returns to.
     */
    private int wrapLine(String str, int start, int end, int maxWidth,
                         int currentFont, int font, int[] out) {
        Font fontObj = fontAt(font);
        // Start of the next inline tag, or -1; cursor is compared against it to know when to stop
        // and apply a tag.
        int nextTag = skipUntilAnyTag(str, start, inlineTags);
        // Line height starts from the starting font's height, even for an empty line.
        int ascent = fontObj.getAscent();
        int descent = fontObj.getHeight() - ascent;
        int lineWidth = 0;
        int cursor = start;
        int lastChar = start;
        boolean wrapped;
        int newlineLength;
        while (true) {
            // Reaching end sets wrapped here, but the break search below only runs when cursor <
            // end, so the line simply ends.
            if (lineWidth > maxWidth && maxWidth >= 0 || cursor >= end) {
                wrapped = true;
                newlineLength = 0;
                break;
            }
            if (cursor == nextTag) {
                // Moves pos past the tag name so processTag reads its attributes; processTag
                // leaves pos after the tag and cursor resumes there.
                pos = str.indexOf(tagName, cursor) + tagName.length();
                // An opening font tag switches to its id, -1 meaning the default font; a closing
                // or self-closing one returns to currentFont.
                if (tagName == "font") {
                    processTag(str, tagName, false);
                    if (!closingTag && !selfClosing) {
                        font = imageIndex;
                    } else {
                        font = currentFont;
                    }
                    fontObj = fontAt(font);
                } else if (tagName == "paintable") {
                    processTag(str, tagName, false);
                    TilePainter tile = images[imageIndex];
                    int tileWidth = tile.getTileWidth(imageTransform);
                    // A tile that would overflow a non-empty line ends the line before the tag;
                    // wrapped is false so no break search runs, and the next line starts at the
                    // tag.
                    if (lineWidth > 0 && maxWidth > 0 && lineWidth + tileWidth > maxWidth) {
                        wrapped = false;
                        newlineLength = 0;
                        break;
                    }
                    lineWidth += tileWidth;
                    ascent = Math.max(ascent, -tile.getTileY(imageTransform));
                    int tileHeight = tile.getTileHeight(imageTransform);
                    descent = Math.max(descent, tile.getTileY(imageTransform) + tileHeight);
                } else {
                    // pagebr ends the line at the tag without consuming it; when the line is
                    // empty, out[2] equals start and callers consume the tag themselves.
                    if (tagName == "pagebr") {
                        wrapped = false;
                        newlineLength = 0;
                        break;
                    }
                    // Other inline tags, typematic and trigger, only have their attributes read
                    // and take no width.
                    processTag(str, tagName, false);
                }
                cursor = pos;
                nextTag = skipUntilAnyTag(str, cursor, inlineTags);
                continue;
            }
            char ch = str.charAt(cursor);
            // A newline ends the line unwrapped; \r\n counts as two so out[2] skips both, while
            // out[1] excludes them.
            if (ch == '\n' || ch == '\r') {
                newlineLength = ch == '\r' && cursor + 1 < end && str.charAt(cursor + 1) == '\n' ? 2 : 1;
                lastChar = cursor;
                wrapped = false;
                break;
            }
            int charWidth = fontObj.charWidth(ch);
            // A character that would overflow ends the line, except a space or the line's first
            // character, so every line takes at least one character and spaces may hang past the
            // edge.
            if (ch != ' ' && lineWidth > 0 && maxWidth > 0 && lineWidth + charWidth > maxWidth) {
                wrapped = true;
                newlineLength = 0;
                lastChar = cursor;
                break;
            }
            lineWidth += charWidth;
            int charAscent = fontObj.getAscent();
            ascent = Math.max(ascent, charAscent);
            descent = Math.max(descent, fontObj.getHeight() - charAscent);
            lastChar = cursor;
            cursor++;
        }
        int breakPos;
        // Example: with "hello world" and room for eight characters, cursor stops at the 'r' at
        // index 8, the last space is at 5, the line resumes at 6 and the width of "wo" is taken
        // back; the trailing space is then trimmed, giving the line "hello ".
        if (wrapped && cursor < end) {
            // back up to the last tag end or break character
            breakPos = str.lastIndexOf('>', cursor - 1);
            // Takes the latest of the last '>' and the last break character before cursor.
            // The search stops early once the break sits right before cursor.
            for (int i = 0; i < activeBreakChars.length && breakPos < cursor - 1; i++) {
                breakPos = Math.max(str.lastIndexOf(activeBreakChars[i], cursor - 1), breakPos);
            }
            // When no break point lies within this line, it breaks mid-word at cursor, keeping
            // everything measured so far.
            if (breakPos >= start) {
                int resume = breakPos + 1;
                lineWidth -= fontObj.measureString(str, resume, cursor - resume);
                cursor = resume;
            } else {
                breakPos = lastChar;
            }
        } else {
            breakPos = lastChar;
        }
        if (breakPos >= start && str.charAt(breakPos) == ' ') {
            // trailing spaces take no width
            int spaces = 0;
            do {
                ++spaces;
                --breakPos;
            } while (breakPos > start && str.charAt(breakPos) == ' ');
            // Only the width shrinks; out[1] still includes the spaces, so they are drawn but left
            // out of the alignment that uses out[3].
            lineWidth -= spaces * fontObj.charWidth(' ');
        }
        // out[2] adds the newline length so the next line starts after the line end; out[5] lets
        // callers put the baseline ascent pixels below the line top.
        int length = cursor - start;
        out[0] = start;
        out[1] = length;
        out[2] = newlineLength + (length + start);
        out[3] = lineWidth;
        out[4] = descent + ascent;
        out[5] = ascent;
        return font;
    }

    /**
     * Finds the next known tag at or after from, skipping a '<' followed by an unknown name, and
     * sets tagStart, tagName and closingTag. Returns the tag's '<' index when returnTagStart is
     * set, else the index just past its name, and -1 when no known tag remains, with tagName then
     * null.
     */
    private int findTag(String str, int from, boolean returnTagStart) {
        tagStart = -1;
        tagName = null;
        while (true) {
            from = str.indexOf('<', from);
            if (from >= 0) {
                tagStart = from;
                from++;
                // A leading '/' marks a closing tag; closingTag keeps this value until the next
                // tag is found.
                if (str.charAt(from) == '/') {
                    closingTag = true;
                    from++;
                } else {
                    closingTag = false;
                }
                from = parseTagName(str, from);
                if (tagName == null) {
                    // Unknown name: resume just after this '<' so a tag starting inside it is
                    // still found.
                    from = tagStart + 1;
                }
            }
            if (from < 0 || tagName != null) {
                break;
            }
        }
        if (returnTagStart && tagName != null) {
            return tagStart;
        } else {
            return from;
        }
    }

    /**
     * Returns the '<' index of the next tag whose name is in tags, stepping past the names of
     * other known tags, or -1 when none remains; tagName is left naming the found tag.
     */
    private int skipUntilAnyTag(String str, int from, String[] tags) {
        boolean found = false;
        int count = tags.length;
        while (true) {
            from = findTag(str, from, true);
            for (int i = 0; i < count; ++i) {
                if (tagName == tags[i]) {
                    found = true;
                }
            }
            if (from >= 0 && !found) {
                // Skip past this tag's name so the next findTag looks beyond it.
                from = str.indexOf(tagName, from) + tagName.length();
            }
            if (from < 0 || found) {
                break;
            }
        }
        return from;
    }

    /**
     * Returns the index of the entry that prefixes the current attribute value, the last such
     * entry winning, or 0 when none matches; "middle" against verticalAligns gives 1.
     */
    private int matchAttributeValue(String[] values) {
        int count = values.length;
        int match = -1;
        for (int i = 0; i < count; ++i) {
            String value = values[i];
            if (text.startsWith(value, attributeValueStart)) {
                match = i;
            }
        }
        return match < 0 ? 0 : match;
    }

    /**
     * Stores one attribute of the current tag into its field. Tags outside their container are
     * ignored: tr only inside a table, td only in a row, paintable only outside tables or in a
     * cell.
     */
    private void applyAttribute(String tagName, String attributeName, String text, int valueStart, int valueLength) {
        if (tagName == "xml" || (tagName == "pagebr" && !inTable)) {
            // no-op
        } else if (tagName == "table") {
            if (attributeName == "width") {
                int valueEnd = valueStart + valueLength;
                // Percent widths are relative to the canvas width; "50%" with a cached width of
                // 240 gives 120, which closeTable then caps at the layout width.
                pendingWidth = parseLength(valueStart, valueEnd, metrics.getCachedWidth());
                pos = valueEnd;
            } else if (attributeName == "align") {
                alignment = matchAttributeValue(horizontalAligns);
            } else if (attributeName == "cellpadding") {
                int valueEnd = valueStart + valueLength;
                // A value like "4,2" sets horizontal 4 and vertical 2; with no comma inside the
                // value, indexOf gives -1 or a later comma, split becomes valueEnd and both parts
                // come from the whole value.
                int split = Math.min(valueEnd, text.indexOf(',', valueStart));
                if (split < 0) {
                    split = valueEnd;
                }
                cellPadH = parseLength(valueStart, split, metrics.getCachedWidth());
                if (split < valueEnd) {
                    valueStart = split + 1;
                    split = valueEnd;
                }
                // Vertical percentages use the canvas height.
                cellPadV = parseLength(valueStart, split, metrics.getCachedHeight());
                pos = valueEnd;
            } else if (attributeName == "cellspacing") {
                int valueEnd = valueStart + valueLength;
                int split = Math.min(valueEnd, text.indexOf(',', valueStart));
                if (split < 0) {
                    split = valueEnd;
                }
                cellSpacingH = parseLength(valueStart, split, metrics.getCachedWidth());
                if (split < valueEnd) {
                    valueStart = split + 1;
                    split = valueEnd;
                }
                cellSpacingV = parseLength(valueStart, split, metrics.getCachedHeight());
                pos = valueEnd;
            } else if (attributeName == "bgcolor") {
                backgroundColor = parseColor(valueStart, valueStart + valueLength);
            } else if (attributeName == "bgimg") {
                imageIndex = parseDigits(text, valueStart, valueStart + valueLength, images.length);
            }
        } else if (tagName == "tr" && inTable) {
            if (attributeName == "valign") {
                alignment = matchAttributeValue(verticalAligns);
            } else if (attributeName == "height") {
                int valueEnd = valueStart + valueLength;
                // The row's height goes into pendingWidth; closeRow reads it as the minimum row
                // height.
                pendingWidth = parseLength(valueStart, valueEnd, metrics.getCachedHeight());
                pos = valueEnd;
            }
        } else if (tagName == "td" && inRow) {
            if (attributeName == "width") {
                int valueEnd = valueStart + valueLength;
                // The negative reference marks percentages: "30%" gives 30 * -10000 / 100 = -3000,
                // which becomes 3000 parts with percentWidth still true, while "80" stays 80
                // pixels with percentWidth cleared.
                pendingWidth = parseLength(valueStart, valueEnd, -infiniteWidth);
                if (pendingWidth >= 0) {
                    percentWidth = false;
                } else {
                    pendingWidth = -pendingWidth;
                }
                pos = valueEnd;
            } else if (attributeName == "align") {
                alignment = matchAttributeValue(horizontalAligns);
            }
        } else if (tagName == "font") {
            if (attributeName == "id") {
                // Font ids are clamped below fonts.length; the font takes effect in closeTag or
                // wrapLine.
                imageIndex = parseDigits(text, valueStart, valueStart + valueLength, fonts.length);
            }
        } else if (tagName == "paintable" && (!inTable || inCell)) {
            if (attributeName == "id") {
                // Tile ids are clamped below images.length.
                imageIndex = parseDigits(text, valueStart, valueStart + valueLength, images.length);
            } else if (attributeName == "transform") {
                imageTransform = matchAttributeValue(transforms);
            }
        } else if (tagName == "typematic") {
            if (attributeName == "millis") {
                // millis has no upper bound; it stays -1 only when the attribute is absent.
                typematicMillis = parseDigits(text, valueStart, valueStart + valueLength, -1);
            }
        } else if (tagName == "trigger") {
            if (attributeName == "id") {
                // Trigger ids are not clamped and go straight into op 10.
                imageIndex = parseDigits(text, valueStart, valueStart + valueLength, -1);
            }
        }
        // parseAttribute leaves pos at the value's end character; when that is the closing quote,
        // step over it.
        if (text.charAt(pos) == '"') {
            ++pos;
        }
    }

    /**
     * Runs one tag: openTag resets per-tag fields, then attributes are applied until the tag end.
     * With close false, closeTag is skipped, so no ops are emitted and only openTag's state
     * changes and the attributes take effect; wrapLine, closeCell and computeLineBreaks use this
     * to read inline tags while measuring.
     */
    private void processTag(String str, String tag, boolean close) {
        openTag();
        do {
            parseAttribute(str);
            if (attributeName != null) {
                applyAttribute(tag, attributeName, str, attributeValueStart, attributeValueLength);
            }
        } while (attributeName != null);
        if (close) {
            closeTag();
        }
    }

    /**
     * Negative indices select defaultFont, so a font index of -1 throughout means the default font
     * object.
     */
    private Font fontAt(int index) {
        return index < 0 ? defaultFont : fonts[index];
    }

    /**
     * Index of the nearest attribute end character at or after start, or -1 when none occurs.
     */
    private int findAttributeEnd(String str, int start) {
        int end = -1;
        for (int i = 0; i < attributeEndChars.length; i++) {
            int idx = str.indexOf(attributeEndChars[i], start);
            if (idx >= 0 && (end < 0 || idx < end)) {
                end = idx;
            }
        }
        return end;
    }

    /**
     * Sets the font for following text and emits op 4 only on change, so switching to the font
     * already in effect adds nothing.
     */
    private void emitFont(int font) {
        currentFontIndex = font;
        if (lastEmittedFont != currentFontIndex) {
            opArgs[0] = (short) currentFontIndex;
            emit((short) 4);
            lastEmittedFont = currentFontIndex;
        }
    }

    /**
     * Header slot block + 3 holds the offset of that block's op 0; its two argument slots receive
     * the widest table width and summed table height once the block is complete, from emit or from
     * the closing xml tag.
     */
    private void finishBlock(int block) {
        short idx = output[block + 3];
        output[idx + 1] = (short) maxRowWidth;
        output[idx + 2] = (short) totalHeight;
    }

    /**
     * Writes an op and its size - 1 arguments from opArgs, or in the sizing pass only advances
     * opWritePos by the same amount so both passes agree on offsets.
     */
    private void emit(short op) {
        int size = opSizes[op];
        if (output != null) {
            int idx = opWritePos;
            output[opWritePos++] = op;
            for (int i = 0; i < size - 1; i++) {
                output[opWritePos++] = opArgs[i];
            }
            // Op 0 starts a block: the previous block's size is finished, per-block position,
            // typematic and font state restart, and the new block's offset is recorded in the
            // header; the first op 0 finishes nothing since blockCount is still -1.
            if (op == 0) {
                if (blockCount >= 0) {
                    finishBlock(blockCount);
                    maxRowWidth = 0;
                    totalHeight = 0;
                }
                blockCount++;
                y = 0;
                inTypematic = false;
                typematicOffset = 0;
                lastEmittedFont = -1;
                output[blockCount + 3] = (short) idx;
            }
        } else {
            // Sizing pass: only the count grows, with the same per-block state reset as when
            // writing.
            opWritePos += size;
            if (op == 0) {
                blockCount++;
                y = 0;
                inTypematic = false;
                typematicOffset = 0;
                lastEmittedFont = -1;
            }
        }
    }

    /**
     * Builds the font used for index -1: from the canvas sprites when available, passing the
     * screen width to setAlignment, otherwise from the canvas screen offset.
     */
    private Font createDefaultFont() {
        ImageSprite[] sprites = metrics.getSprites();
        Font font;
        if (sprites != null) {
            font = Font.fromGlyphs(sprites);
            font.setAlignment(metrics.getScreenWidth());
        } else {
            font = Font.create(metrics.getScreenOffset(), 0);
        }
        return font;
    }

    /**
     * Runs one full pass over text, starting block 0 and processing tags until the closing xml tag
     * sets done; the loop has no other exit, so the markup must end with </xml>.
     */
    private void parseDocument() {
        pos = 0;
        tagStart = -1;
        tagName = null;
        closingTag = false;
        selfClosing = false;
        done = false;
        inTable = false;
        inRow = false;
        inCell = false;
        lastEmittedFont = defaultFontIndex = -1;
        y = 0;
        inTypematic = false;
        totalHeight = maxRowWidth = typematicOffset = typematicStep = 0;
        blockCount = 0;
        // blockCount becomes -1 so the first op 0 makes it 0 without finishing a previous block.
        blockCount--;
        emit((short) 0);
        while (!done) {
            advance();
            processTag(text, tagName, true);
        }
        // Dropping the column arrays makes the next pass's first table allocate its own.
        columnWidths = null;
        columnMaxWidths = null;
    }

    private void advance() {
        // Moves pos just past the next known tag's name, or to -1 when none remains; tagName and
        // closingTag describe that tag.
        pos = findTag(text, pos, false);
    }

    /**
     * Updates state as a tag is entered and resets the fields its attributes may set; the same
     * method runs for opening and closing tags, telling them apart by closingTag.
     */
    private void openTag() {
        if (tagName == "xml") {
            if (closingTag) {
                if (output != null) {
                    finishBlock(blockCount);
                }
                done = true;
            }
        } else if (tagName == "pagebr" && !inTable) {
            // handled in closeTag
        } else if (tagName == "table") {
            if (!closingTag) {
                inTable = true;
                needsColumnLayout = true;
                // A table defaults to the full layout width, no spacing or padding, and no
                // background image.
                pendingWidth = width;
                alignment = 0;
                cellPadH = 0;
                cellPadV = 0;
                cellSpacingH = 0;
                cellSpacingV = 0;
                // Alpha 0, so no colour rectangle is emitted unless bgcolor sets one.
                backgroundColor = 16777215;
                imageIndex = -1;
            } else {
                inTable = false;
            }
            inRow = false;
            inCell = false;
        } else if (tagName == "tr" && inTable) {
            if (!closingTag) {
                inRow = true;
                // -1 tells closeRow the row has no minimum height.
                pendingWidth = -1;
                alignment = 0;
            } else {
                inRow = false;
            }
            inCell = false;
        } else if (tagName == "td" && inRow) {
            if (inTable && inRow) {
                if (!closingTag) {
                    inCell = true;
                    // Each cell starts in the default font and moves to the next column.
                    currentFontIndex = defaultFontIndex;
                    columnIndex++;
                    pendingWidth = -1;
                    // percentWidth stays true unless a pixel width is parsed, so a cell without
                    // width counts as auto.
                    percentWidth = true;
                    alignment = 0;
                } else {
                    inCell = false;
                }
            }
        } else if (tagName == "font") {
            imageIndex = -1;
        } else if (tagName == "paintable" && (!inTable || inCell)) {
            imageIndex = -1;
            imageTransform = 0;
        } else if (tagName == "typematic") {
            typematicMillis = -1;
        } else if (tagName == "trigger" && (!inTable || inCell)) {
            imageIndex = -1;
        }
    }

    /**
     * Emits the ops for the tag just parsed; only processTag with close true reaches it.
     */
    private void closeTag() {
        if (tagName == "xml") {
            if (closingTag && blockOpen) {
                // Closing the document closes a still-open background block.
                emit((short) 9);
                blockOpen = false;
            }
        } else if (tagName == "pagebr" && !inTable) {
            // A page break outside tables starts a new block.
            emit((short) 0);
        } else if (tagName == "table") {
            closeTable();
        } else if (tagName == "tr" && inTable) {
            closeRow();
        } else if (tagName == "td" && inTable && inRow) {
            if (selfClosing) {
                inCell = false;
            } else {
                closeCell();
            }
        } else if (tagName == "font") {
            // An opening font tag with a valid id emits op 4 inside a cell or, outside tables,
            // becomes the font every later cell starts with.
            if (!closingTag && imageIndex >= 0 && imageIndex < fonts.length) {
                if (inTable) {
                    if (inCell) {
                        emitFont(imageIndex);
                    }
                } else {
                    defaultFontIndex = imageIndex;
                }
            }
            // A closing or self-closing font tag returns cell text to the default font, or outside
            // tables clears the default back to -1.
            if (closingTag || selfClosing) {
                if (inTable) {
                    if (inCell && currentFontIndex != defaultFontIndex) {
                        emitFont(defaultFontIndex);
                    }
                } else {
                    defaultFontIndex = -1;
                }
            }
        } else if (tagName == "paintable" && (!inTable || (inCell))) {
            // paintable drawn in emitText
        } else if (tagName == "typematic") {
            // An opening tag with millis starts a timed run: op 6 carries the 32-bit offset as
            // high and low shorts plus the step.
            if (!closingTag && typematicMillis >= 0) {
                if (typematicMillis >= 0) {
                    typematicStep = typematicMillis;
                }
                inTypematic = true;
                opArgs[0] = (short) (typematicOffset >> 16);
                opArgs[1] = (short) (typematicOffset & 0xFFFF);
                opArgs[2] = (short) typematicMillis;
                emit((short) 6);
            }
            // A self-closing tag covers a single step, so the offset advances once and the run
            // ends at once below.
            if (selfClosing) {
                typematicOffset += typematicStep;
            }
            // Without millis, or on the closing tag, op 7 ends the run.
            if (closingTag || typematicMillis < 0 || selfClosing) {
                emit((short) 7);
                inTypematic = false;
            }
        } else if (tagName == "trigger") {
            // Op 10 carries the trigger id and two zero arguments.
            if (!closingTag) {
                opArgs[0] = (short) imageIndex;
                opArgs[1] = 0;
                opArgs[2] = 0;
                emit((short) 10);
            }
        }
    }

    /**
     * Runs on both table tags but acts only on the opening one, where openTag has set inTable: it
     * measures the table, opens a new block if it would not fit, draws the background and moves y
     * below the top spacing. The rows are then drawn as parseDocument continues after the opening
     * tag.
     */
    private void closeTable() {
        if (inTable) {
            int offsetX = 0;
            tableAlignment = alignment;
            // Example: width="50%" on a 240-wide canvas gives 120, kept when the layout width is
            // 200; a width of 300 would be cut to 200.
            cellWidth = Math.min(pendingWidth, width);
            measuring = true;
            // skipTable adds each row's height plus vertical spacing, so afterwards rowHeight is
            // the whole table height.
            rowHeight = cellSpacingV;
            // y, imageIndex and blockOpen are saved because the measuring scan changes them.
            int savedY = y;
            int savedImageIndex = imageIndex;
            boolean savedBlockOpen = blockOpen;
            // measure the whole table before drawing its background
            skipTable();
            y = savedY;
            imageIndex = savedImageIndex;
            blockOpen = savedBlockOpen;
            measuring = false;
            // Start a new block when the table would pass the height limit, unless it already sits
            // at the top; a negative height means unlimited.
            if (height >= 0 && y > 0 && rowHeight + y > height) {
                emit((short) 0);
            }
            if (maxRowWidth < cellWidth) {
                maxRowWidth = cellWidth;
            }
            totalHeight += rowHeight;
            // No fill colour and no image: only close a background block left open by an earlier
            // table.
            if ((-16777216 & backgroundColor) == 0 && imageIndex < 0) {
                if (blockOpen) {
                    emit((short) 9);
                    blockOpen = false;
                }
            } else {
                // Center or right alignment shifts the table within the layout width; >> binds
                // looser than minus, so this halves width - cellWidth.
                if (tableAlignment == 1) {
                    offsetX = width - cellWidth >> 1;
                } else if (tableAlignment == 2) {
                    offsetX = width - cellWidth;
                }
                // An image background opens a block with op 8 spanning the table, which stays open
                // until a later table or the document end closes it with op 9.
                if (imageIndex >= 0) {
                    opArgs[0] = (short) offsetX;
                    opArgs[1] = (short) y;
                    opArgs[2] = (short) cellWidth;
                    opArgs[3] = (short) rowHeight;
                    emit((short) 8);
                    blockOpen = true;
                } else if (blockOpen) {
                    emit((short) 9);
                    blockOpen = false;
                }
                // Op 2 fills the table area, with the colour split into its high and low 16 bits.
                if ((-16777216 & backgroundColor) != 0) {
                    opArgs[0] = (short) offsetX;
                    opArgs[1] = (short) y;
                    opArgs[2] = (short) cellWidth;
                    opArgs[3] = (short) rowHeight;
                    opArgs[4] = (short) (backgroundColor >> 16);
                    opArgs[5] = (short) backgroundColor;
                    emit((short) 2);
                }
                // Op 3 covers the same area with the bgimg tile and the current transform.
                if (imageIndex >= 0) {
                    opArgs[0] = (short) offsetX;
                    opArgs[1] = (short) y;
                    opArgs[2] = (short) cellWidth;
                    opArgs[3] = (short) rowHeight;
                    opArgs[4] = (short) imageIndex;
                    opArgs[5] = (short) imageTransform;
                    emit((short) 3);
                }
            }
            // The first row starts below the top spacing.
            y += cellSpacingV;
        }
    }

    /**
     * On the opening tr, where openTag set inRow, it computes the row's height and, when not
     * measuring, draws its cells and moves pos past the row. On the closing tr it moves y down by
     * the row height plus spacing, unless columns are still being laid out or cell heights
     * measured; closeTable restores y after its measuring scan.
     */
    private void closeRow() {
        if (!inRow) {
            if (!needsColumnLayout && !measuringRow) {
                y += rowMaxWidth + cellSpacingV;
            }
        } else {
            columnIndex = -1;
            // The first row of a table fixes the columns for all later rows.
            if (needsColumnLayout) {
                layoutColumns();
            }
            for (int i = columnCount - 1; i >= 0; i--) {
                columnMaxWidths[i] = 0;
            }
            // Height pass: each cell stores its content height in columnMaxWidths without
            // emitting.
            measuringRow = true;
            columnIndex = -1;
            measureRow();
            columnIndex = -1;
            measuringRow = false;
            // The row is at least as tall as its height attribute; pendingWidth is -1 when absent,
            // so then only cell heights count.
            rowMaxWidth = pendingWidth;
            for (int i = columnCount - 1; i >= 0; i--) {
                int maxW = columnMaxWidths[i];
                if (maxW > rowMaxWidth) {
                    rowMaxWidth = maxW;
                }
            }
            // Adds this row, plus spacing, to the table height.
            rowHeight += rowMaxWidth + cellSpacingV;
            // Saved before the cells overwrite alignment with their own align.
            rowAlignment = alignment;
            // Drawing scan: the cells run for real, and pos jumps to just after the row's end.
            if (!measuring) {
                columnIndex = -1;
                pos = measureRow();
                columnIndex = -1;
            }
            return;
        }
    }

    /**
     * Measures the first row with needsColumnLayout set, so closeCell only collects width
     * requests, then allocates the column arrays and splits the table width. Example: a 320-wide
     * table with spacing 4 and three columns has 304 available; a 76-pixel cell counts 76 * 10000
     * / 304 = 2500 parts, a 25% cell 2500, and the one auto cell gets the remaining 5000 parts,
     * 152 pixels.
     */
    private void layoutColumns() {
        fixedColumnWidth = 0;
        weightedColumnWidth = 0;
        autoColumnCount = 0;
        autoColumnWidth = 0;
        measureRow();
        // Columns are counted from the first row only.
        columnCount = columnIndex + 1;
        int tableWidthStart = columnCount << 1;
        columnIndex = -1;
        // Arrays are reused when already large enough, and reset to -1 below.
        if (columnMaxWidths == null || columnMaxWidths.length < columnCount) {
            columnWidths = new int[tableWidthStart];
            columnMaxWidths = new int[columnCount];
        }
        for (int i = tableWidthStart - 1; i >= 0; --i) {
            columnWidths[i] = -1;
        }
        // Spacing is taken once more than the column count, before, between and after columns, and
        // the result is never below 0.
        availableWidth = Math.max(cellWidth - cellSpacingH * (columnCount + 1), 0);
        if (weightedColumnWidth > 0) {
            fixedColumnWidth += weightedColumnWidth * infiniteWidth / availableWidth;
        }
        int remainingWidth = infiniteWidth - fixedColumnWidth;
        if (remainingWidth > 0 && autoColumnCount > 0) {
            autoColumnWidth = remainingWidth / autoColumnCount;
        }
        if (columnCount > 0) {
            int startX = 0;
            if (tableAlignment == 1) {
                startX = width - cellWidth >> 1;
            } else if (tableAlignment == 2) {
                startX = width - cellWidth;
            }
            // Only the first column's x is known here; closeCell places each later column after
            // its predecessor.
            columnWidths[0] = startX + cellSpacingH;
        }
        needsColumnLayout = false;
        // Reset so closeCell can count the parts handed out while placing columns.
        fixedColumnWidth = 0;
    }

    /**
     * On the closing td it ends any typematic run left open in the cell. On the opening td it
     * either records the cell's width request while columns are being laid out, or lays out the
     * cell's text, which measures its height (measuringRow), only wraps it (measuring), or draws
     * it.
     */
    private void closeCell() {
        if (!inCell) {
            if (inTypematic) {
                emit((short) 7);
                inTypematic = false;
            }
        } else {
            if (!needsColumnLayout) {
                int cellX;
                int idx = columnIndex << 1;
                cellX = columnWidths[idx];
                int cellWidth = columnWidths[idx + 1];
                // A column's x and width are computed by its first cell and reused by later rows.
                if (cellWidth < 0) {
                    if (idx != 0) {
                        // Each column starts after the previous one plus spacing.
                        cellX = columnWidths[idx - 2] + columnWidths[idx - 1] + cellSpacingH;
                    }
                    int sumPrevWidths = 0;
                    for (int i = idx - 1; i >= 0; i -= 2) {
                        sumPrevWidths += columnWidths[i];
                    }
                    // Percent and auto cells get parts of availableWidth, capped so the total
                    // never passes infiniteWidth; pixel cells take their width directly.
                    if (percentWidth) {
                        if (pendingWidth < 0) {
                            pendingWidth = autoColumnWidth;
                        }
                        if (fixedColumnWidth + pendingWidth > infiniteWidth) {
                            pendingWidth = infiniteWidth - fixedColumnWidth;
                        }
                        fixedColumnWidth += pendingWidth;

                        cellWidth = pendingWidth * availableWidth / infiniteWidth;
                    } else {
                        cellWidth = pendingWidth;
                    }
                    // No column may reach past the space left after the earlier columns.
                    cellWidth = Math.min(cellWidth, availableWidth - sumPrevWidths);
                    columnWidths[idx] = cellX;
                    columnWidths[idx + 1] = cellWidth;
                }
                // Cell content runs up to the next table, tr, td or xml tag.
                int end = skipUntilAnyTag(text, pos, containerTags);
                int maxRowH;
                int startY;
                // Every pass wraps at the padded width. Only the drawing pass positions the cell;
                // the measuring passes start at 0 and only add up line heights.
                cellWidth -= cellPadH << 1;
                if (!(measuringRow || measuring)) {
                    cellX += cellPadH;
                    maxRowH = columnMaxWidths[columnIndex];
                    startY = y + cellPadV;
                    // Bottom alignment moves the text down by the row height minus the cell's
                    // height, middle by half of it; for a 40-pixel row and a 24-pixel cell that is
                    // 16 or 8.
                    if (rowAlignment == 2) {
                        startY -= maxRowH - rowMaxWidth;
                    } else if (rowAlignment == 1) {
                        startY -= maxRowH - rowMaxWidth >> 1;
                    }
                    // emitFont writes an op only if the default differs from the last font
                    // emitted.
                    emitFont(defaultFontIndex);
                } else {
                    startY = 0;
                    maxRowH = 0;
                }
                while (pos < end) {
                    int textStart = pos;
                    // Each line starts from currentFontIndex; the drawing pass updates it through
                    // emitFont as emitText processes font tags, the measuring passes from
                    // wrapLine's result.
                    int lineFontIndex = wrapLine(text, textStart, end, cellWidth, defaultFontIndex, currentFontIndex, lineBreakInfo);
                    if (measuringRow || measuring) {
                        currentFontIndex = lineFontIndex;
                    }
                    // A line that consumed nothing starts with a tag wrapLine stops at, such as
                    // pagebr; its attributes are read and the cell's text ends.
                    if (textStart == lineBreakInfo[2]) {
                        pos = text.indexOf(tagName, textStart) + tagName.length();
                        processTag(text, tagName, false);
                        break;
                    }
                    if (measuringRow) {
                        maxRowH += lineBreakInfo[4];
                    } else if (!measuring) {
                        int textX;
                        // Right alignment puts the line's right edge at the cell's right edge and
                        // center splits the slack; a 60-pixel line in a 100-pixel cell starts 40
                        // or 20 pixels in.
                        if (alignment == 2) {
                            textX = cellWidth - lineBreakInfo[3] + cellX;
                        } else {
                            if (alignment == 1) {
                                textX = (cellWidth - lineBreakInfo[3] >> 1) + cellX;
                            } else {
                                textX = cellX;
                            }
                        }
                        int textY = startY;
                        // wrapLine moved pos while reading tags, so return to the line start
                        // before drawing.
                        pos = lineBreakInfo[0];
                        // Text is drawn on the baseline, ascent pixels below the line top.
                        emitText(pos + lineBreakInfo[1], textX, lineBreakInfo[5] + textY);
                        startY = lineBreakInfo[4] + startY;
                    }
                    pos = lineBreakInfo[2];
                }
                if (measuringRow) {
                    // The stored height includes padding on both sides, as the row height it is
                    // compared against in the drawing pass does.
                    columnMaxWidths[columnIndex] = maxRowH + (cellPadV << 1);
                }
                return;
            }
            // Width requests: percent cells add parts, pixel cells add pixels to be converted
            // later, cells without width are counted as auto.
            if (percentWidth) {
                if (pendingWidth < 0) {
                    autoColumnCount++;
                } else {
                    fixedColumnWidth += pendingWidth;
                }
            } else {
                weightedColumnWidth += pendingWidth;
            }
        }
    }

    /**
     * Runs the table's table, tr and td tags with close true until the closing table tag clears
     * inTable, so closeRow measures each row; other tags are skipped. It then restores pos to just
     * after the opening tag along with the table's attributes and flags, so drawing resumes from
     * the first row.
     */
    private void skipTable() {
        int savedPos = pos;
        int savedPendingWidth = pendingWidth;
        int savedCellPadH = cellPadH;
        int savedCellPadV = cellPadV;
        int savedCellSpacingH = cellSpacingH;
        int savedCellSpacingV = cellSpacingV;
        int savedAlignment = alignment;
        columnIndex = -1;
        while (true) {
            advance();
            if (tagName == "td" || tagName == "tr" || tagName == "table") {
                processTag(text, tagName, true);
                if (!inTable) {
                    pos = savedPos;
                    pendingWidth = savedPendingWidth;
                    cellPadH = savedCellPadH;
                    cellPadV = savedCellPadV;
                    cellSpacingH = savedCellSpacingH;
                    cellSpacingV = savedCellSpacingV;
                    alignment = savedAlignment;
                    inTable = true;
                    inRow = false;
                    inCell = false;
                    return;
                }
            }
        }
    }

    /**
     * Runs the current row's tags with close true until the closing tr clears inRow or no tag
     * remains, then rewinds pos and restores the row's attributes and flags. The caller's mode
     * flags decide whether cells collect widths, measure heights or draw; the returned value is
     * the position reached, just after the row's end.
     */
    private int measureRow() {
        int savedPos = pos;
        boolean savedNeedsColumnLayout = needsColumnLayout;
        int savedPendingWidth = pendingWidth;
        int savedCellPadH = cellPadH;
        int savedCellPadV = cellPadV;
        int savedCellSpacingH = cellSpacingH;
        int savedCellSpacingV = cellSpacingV;
        int savedAlignment = alignment;
        columnIndex = -1;
        do {
            advance();
            // A null tagName means the text has no more known tags.
            if (tagName == null || tagName == "td" || tagName == "tr" || tagName == "table") {
                if (tagName == null) {
                    inRow = false;
                } else {
                    processTag(text, tagName, true);
                }
            }
        } while (inRow);
        int endPos = pos;
        pos = savedPos;
        needsColumnLayout = savedNeedsColumnLayout;
        pendingWidth = savedPendingWidth;
        cellPadH = savedCellPadH;
        cellPadV = savedCellPadV;
        cellSpacingH = savedCellSpacingH;
        cellSpacingV = savedCellSpacingV;
        alignment = savedAlignment;
        inTable = true;
        inRow = true;
        inCell = false;
        return endPos;
    }

    /**
     * Reads the next attribute of the current tag, or the tag end.
     * Leaves attributeName null once the tag end is reached.
     */
    private void parseAttribute(String str) {
        // Expects pos at the character after the tag name or a previous value: spaces introduce an
        // attribute, '/' or '>' ends the tag.
        char ch = str.charAt(pos);
        if (ch == ' ') {
            do {
                pos++;
            } while (str.charAt(pos) == ' ');
            parseAttributeName(str);
            if (attributeName != null && str.charAt(pos) == '=') {
                attributeValueStart = pos + 1;
                // An opening quote is left out of the value; the closing one ends it as an end
                // character.
                if (str.charAt(attributeValueStart) == '"') {
                    attributeValueStart++;
                }
                pos = findAttributeEnd(str, attributeValueStart);
                attributeValueLength = pos - attributeValueStart;
            }
        } else if (ch == '/' || ch == '>') {
            attributeName = null;
            attributeValueStart = -1;
            attributeValueLength = 0;
            // A '/' before '>' marks the tag self-closing, and both characters are consumed.
            if (ch == '/') {
                selfClosing = true;
                pos++;
            }
            pos++;
        }
    }

    /**
     * Matches a known attribute name at pos followed by '=', a space, '/' or '>' and moves pos
     * past it; an unknown name leaves attributeName null and pos unchanged, which ends
     * processTag's attribute loop.
     */
    private void parseAttributeName(String str) {
        attributeName = null;
        attributeValueStart = -1;
        attributeValueLength = 0;
        String[] names = attributeNames;
        for (int i = names.length - 1; i >= 0; i--) {
            String name = names[i];
            if (str.startsWith(name, pos)) {
                int end = pos + name.length();
                char ch = str.charAt(end);
                if (ch == '=' || ch == ' ' || ch == '/' || ch == '>') {
                    attributeName = name;
                    pos = end;
                    return;
                }
            }
        }
    }

    /**
     * Parses a decimal number with an optional fraction and percent sign, truncating to an int;
     * with '%' it returns that share of reference. "12.5%" with reference 240 reads 125 with
     * divisor 10, then 125 * 240 / 1000 = 30, and "7.5" gives 7. Other characters are skipped, and
     * anything after '%' is ignored.
     */
    private int parseLength(int start, int end, int reference) {
        int result = 0;
        int divisor = 1;
        boolean decimal = false;
        boolean percent = false;
        int i = start;
        while (i < end) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                result = result * 10 + (ch - '0');
                if (decimal) divisor *= 10;
            } else if (ch == '%') {
                percent = true;
                break;
            } else if (ch == '.') {
                decimal = true;
            }
            i++;
        }
        if (percent) {
            result *= reference;
            divisor *= 100;
        }
        if (divisor > 1) result /= divisor;
        return result;
    }

    /**
     * Draws the text from pos up to the end offset len, starting at startX on baseline startY, as
     * op 5 runs split at inline tags. Each inline tag runs with close true in text order, so font,
     * typematic and trigger ops land between the runs, a paintable emits op 1 and moves x on, and
     * pagebr stops drawing.
     */
    private void emitText(int len, int startX, int startY) {
        // The next inline tag bounds the first run; -1 or a tag past the line means the run
        // reaches len.
        int limit = skipUntilAnyTag(text, pos, inlineTags);
        if (limit > len || limit < 0) {
            limit = len;
        }
        while (pos < len) {
            if (pos == limit) {
                pos = text.indexOf(tagName, limit) + tagName.length();
                processTag(text, tagName, true);
                if (tagName == "paintable") {
                    TilePainter cur = images[imageIndex];
                    int tileX = cur.getTileX(imageTransform);
                    int tileW = cur.getTileWidth(imageTransform);
                    // With a negative tile x offset, the op's x is moved right by that amount.
                    if (tileX < 0) {
                        opArgs[0] = (short) (startX - tileX);
                    } else {
                        opArgs[0] = (short) startX;
                    }
                    opArgs[1] = (short) startY;
                    opArgs[2] = (short) imageIndex;
                    opArgs[3] = (short) imageTransform;
                    emit((short) 1);
                    // x advances by width plus offset, by the offset alone when it exceeds the
                    // width, or by the width.
                    if (tileX >= 0) {
                        startX = startX + tileW + tileX;
                    } else if (-tileX > tileW) {
                        startX = startX + (-tileX);
                    } else {
                        startX = startX + tileW;
                    }
                    // A tile takes one step of typematic time, like one character.
                    if (inTypematic && typematicOffset >= 0) {
                        typematicOffset += typematicStep;
                    }
                } else if (tagName == "pagebr") {
                    return;
                }
                limit = skipUntilAnyTag(text, pos, inlineTags);
                if (limit > len || limit < 0) {
                    limit = len;
                }
            } else {
                Font curFont = currentFontIndex < 0 ? defaultFont : fonts[currentFontIndex];
                // align is a flag chosen from alignment, and the x written below is moved to the
                // run's right edge for 2 or its midpoint for 1 to match it.
                int align = 4;
                if (alignment == 2) {
                    align = 8;
                } else if (alignment == 1) {
                    align = 1;
                }
                int textLen = limit - pos;
                int width = curFont.measureString(text, pos, textLen);
                int left = startX;
                if (alignment == 2) {
                    left = startX + width;
                } else if (alignment == 1) {
                    left = startX + (width >> 1);
                }
                opArgs[0] = (short) left;
                opArgs[1] = (short) startY;
                opArgs[2] = (short) pos;
                opArgs[3] = (short) textLen;
                opArgs[4] = (short) (align | 64);
                emit((short) 5);
                startX = startX + width;
                pos = limit;
                if (inTypematic && typematicOffset >= 0) {
                    // Each character in a typematic run takes one step.
                    typematicOffset += typematicStep * textLen;
                }
            }
        }
    }

    /**
     * Splits text into pages that fit the given size.
     *
     * @param text        markup string
     * @param maxWidth    line width in pixels
     * @param maxHeight   page height in pixels
     * @param fonts       available font array
     * @param defaultFont font index used when a font tag closes
     * @param images      available tile painter array
     * @return page start offset and font pairs; a single-element array when maxHeight is negative
     */
    public short[] computeLineBreaks(String text, int maxWidth, int maxHeight, Font[] fonts,
                                     int defaultFont, TilePainter[] images) {
        // Fonts, images and text are swapped in for this call and the previous ones restored
        // before returning.
        Font[] savedFonts = this.fonts;
        TilePainter[] savedImages = this.images;
        String savedText = this.text;
        this.fonts = fonts;
        this.images = images;
        this.text = text;
        short[] result;
        // A negative maxHeight skips pagination and returns a single zero entry.
        if (maxHeight >= 0) {
            int len = text.length();
            int[] breakInfo = new int[6];
            if (this.defaultFont == null) {
                this.defaultFont = createDefaultFont();
            }
            result = null;
            // the first pass counts the pages, the second fills them in
            for (int pass = 0; pass < 2; pass++) {
                // A page entry records the offset where the page starts and the font in force
                // there; the first page records -1.
                int currentFont = defaultFont;
                int pageHeight = 0;
                int pageFont = -1;
                int pageStart = 0;
                int pageCount = 0;
                int startPos = 0;
                while (startPos < len) {
                    // defaultFont is what a closing font tag returns to; currentFont carries the
                    // font from the previous line.
                    int nextFont = wrapLine(text, startPos, len, maxWidth, defaultFont, currentFont, breakInfo);
                    int lineHeight;
                    int newHeight;
                    if (startPos == breakInfo[2]) {
                        // no text consumed: process the tag and force a new page
                        pos = text.indexOf(tagName, startPos) + tagName.length();
                        processTag(text, tagName, false);
                        lineHeight = 0;
                        breakInfo[2] = pos;
                        // A height of maxHeight fills the page, so the next line with any height
                        // starts a new one.
                        newHeight = maxHeight;
                    } else {
                        lineHeight = breakInfo[4];
                        newHeight = pageHeight + lineHeight;
                    }
                    // A line that does not fit on a non-empty page closes that page and opens a
                    // new one; a single line taller than maxHeight on an empty page stays on it.
                    // With maxHeight 30 and 12-pixel lines, heights run 12, 24, then 36 closes the
                    // first page and the third line opens the second at 12.
                    if (newHeight > maxHeight && newHeight > lineHeight) {
                        if (result != null) {
                            result[(pageCount << 1)] = (short) pageStart;
                            result[(pageCount << 1) + 1] = (short) pageFont;
                        }
                        pageCount++;
                    } else {
                        // The line joins the current page; resetting currentFont and startPos to
                        // the page values makes the assignments below keep the page's start and
                        // font while pageHeight grows.
                        lineHeight = newHeight;
                        currentFont = pageFont;
                        startPos = pageStart;
                    }
                    int nextPos = breakInfo[2];
                    pageHeight = lineHeight;
                    pageFont = currentFont;
                    pageStart = startPos;
                    startPos = nextPos;
                    currentFont = nextFont;
                }
                // The last page is recorded only if it holds some height.
                if (pageHeight > 0) {
                    if (result != null) {
                        result[(pageCount << 1)] = (short) pageStart;
                        result[(pageCount << 1) + 1] = (short) pageFont;
                    }
                    pageCount++;
                }
                result = result == null ? new short[pageCount << 1] : result;
            }
        } else {
            result = new short[1];
        }
        this.fonts = savedFonts;
        this.images = savedImages;
        this.text = savedText;
        return result;
    }

    /**
     * Lays out an HTML string and returns the resulting draw-op buffer.
     * Runs two passes: the first sizes the buffer, the second writes the ops.
     *
     * @param text    HTML markup string
     * @param width   usable width in pixels
     * @param height  usable height in pixels (negative = unlimited)
     * @param fonts   available font array
     * @param images  available tile painter array
     * @return draw-op array
     */
    public short[] layout(String text, int width, int height,
                          Font[] fonts, TilePainter[] images) {
        // Every helper reads these fields rather than parameters; text, width and height stay set
        // after returning.
        this.text = text;
        this.width = width;
        this.height = height;
        this.fonts = fonts;
        this.images = images;
        opArgs = new short[7];
        // A new default font is built for each layout.
        defaultFont = createDefaultFont();
        lineBreakInfo = new int[6];
        opWritePos = 0;
        // Sizing pass: output is null, so emit only advances opWritePos from 0.
        parseDocument();
        // blockCount holds the last block index, so the count is one more.
        int blocks = blockCount + 1;
        // header: version, reserved, block count, then one start offset per block
        int headerSize = blocks + 3;
        output = new short[opWritePos + headerSize];
        output[0] = 1;
        output[1] = 0;
        output[2] = (short) blocks;
        // Ops are written after the header; the second pass emits as many shorts as the first
        // counted, filling the buffer exactly.
        opWritePos = headerSize;
        parseDocument();
        // Scratch arrays are released and output cleared, so the instance keeps no reference to
        // the returned buffer.
        opArgs = null;
        short[] result = output;
        output = null;
        return result;
    }

    /**
     * Resets internal state (break chars) to defaults.
     */
    public void reset() {
        // activeBreakChars is only ever set here, pointing at the shared breakChars array.
        activeBreakChars = breakChars;
    }

}
