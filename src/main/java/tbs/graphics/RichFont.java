package tbs.graphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jg.util.IntHashtable;

/**
 * The {@code RichFont} provides a unified view on the system fonts and drawing by enhanced gobs called
 * gob-fonts. The are several useful methods allowing to draw strings, chars and also string-buffers
 * (for code-optimization).
 */
public class RichFont {

  /** Table converting a system-font index to packed font parameters (face, style, size) */
  private static byte[] systemFontTable;

  /**
   * This buffer is static, so every instance shares it. Each width or draw call overwrites its
   * content. It only grows, and never shrinks.
   */
  private static char[] charBuffer;

  private Font systemFont; // systemFont is never 'modified', if different is needed, it is new instance
  private boolean hasSystemFontColor;
  private int systemFontColor;

  private Gob[] gobFont;
  private GobSet gobSet;
  private int gobRotation;
  private IntHashtable charToGobMap;

  private int charSpacing; // extra spacing added after each character of a gob-font

  private CellLayer cellLayer; // when set, characters are added to this layer instead of being painted directly

  private int systemFontIndex = 1; // system-font is an int index, it is only symbolic

  /**
   * Creates new RichFont with null font.
   */
  public RichFont() {
  }

  /**
   * Creates RichFont as a copy of the given font.
   * 
   * @param font RichFont to copy from
   */
  public RichFont(RichFont font) {
    if (font.isGobFont()) {
      setGobFont(font.getGobFont());
      setGobRotation(font.getGobRotation());
    } else {
      setSystemFont(font.systemFontIndex);
      if (font.hasSystemFontColor) setSystemFontColor(font.systemFontColor);
    }
  }

  /**
   * Creates a system font with the specified index and color.
   * 
   * @param systemFontIndex an index of the system font
   * @param rgb the color components of the requested color in the range 0x00000000 through
   *            0x00ffffff.
   * @return the new instance of system font
   */
  public static RichFont createSystemFont(int systemFontIndex, int rgb) {
    final RichFont rf = new RichFont();
    rf.setSystemFont(systemFontIndex);
    rf.setSystemFontColor(rgb);
    return rf;
  }

  /**
   * Sets the system color.
   * 
   * @param rgb the color components of the requested color in the range 0x00000000 through
   *            0x00ffffff.
   */
  void setSystemFontColor(int rgb) {
    // Alpha bits are dropped. For example, 0xff123456 is stored as 0x123456.
    this.systemFontColor = rgb & 0x00ffffff;
    this.hasSystemFontColor = true;
  }

  /**
   * Creates gob-font for the specified array of gobs.
   * 
   * @param gobFont the array of gobs, must not be empty!
   * @return new RichFont
   */
  public static RichFont createGobFont(Gob[] gobFont) {
    final RichFont rf = new RichFont();
    rf.setGobFont(gobFont);
    return rf;
  }

  /** Creates gob-font from the gobs of the given set. */
  public static RichFont createGobFont(GobSet gobSet) {
    final RichFont rf = createGobFont(gobSet.getGobs());
    rf.gobSet = gobSet;
    return rf;
  }

  /**
   * Scales the glyphs and the metrics by factor; the char codes stay as they are.
   */
  public void stretch(float factor) {
    if (gobSet == null || factor == 1) return;
    final char[] codes = new char[gobFont.length];
    for (int i = 0; i < codes.length; i++) {
      codes[i] = (char) gobFont[i].collisionX;
    }
    gobSet.stretch(factor);
    for (int i = 0; i < codes.length; i++) {
      gobFont[i].collisionX = (short) codes[i];
    }
  }

  /**
   * Gets the integer identificator of system font
   * 
   * @return the font index
   */
  public int getSystemFont() {
    return this.systemFontIndex;
  }

  /**
   * Sets system font corresponding to specified index value.
   * 
   * @param systemFontIndex an index of the system font
   */
  public void setSystemFont(int systemFontIndex) {
    gobFont = null;
    // The font is rebuilt only when the index changes or no font is built yet. gobFont is cleared in either case.
    if (this.systemFontIndex != systemFontIndex || systemFont == null) {
      this.systemFontIndex = systemFontIndex;

      if (systemFontTable == null) {
        final byte[] table = new byte[6];
        table[0] = 8;
        table[2] = 16;
        table[3] = 9;
        table[4] = 1;
        table[5] = 17;
        systemFontTable = table; // could be true initialized more times, but it is OK
      }

      // systemFontIndex must lie within the table (0 to 5), or this throws
      // ArrayIndexOutOfBoundsException.
      final int index = systemFontTable[systemFontIndex];

      systemFont = Font.getFont(index & 0x60 // face
        , index & 0x07 // style
        , index & 0x18 // size
        );
    }
  }

  /**
   * Returns true if this font is defined by gobs, not by system fonts
   */
  public boolean isGobFont() {
    return gobFont != null;
  }

  /**
   * Gets the gob-font (array of gobs) used for drawing rich-fonts
   * 
   * @return gob-font (array of gobs) used for drawing rich-fonts
   */
  public Gob[] getGobFont() {
    return gobFont;
  }

  /**
   * Sets the gob-font (array of gobs) used for drawing rich-fonts. If the gob-font has not been
   * decoded yet (collisionHeight 255 in gob 3), the char code of each gob is computed as a running
   * sum of the deltas stored in its x/y, and the x/y are taken from collisionX/collisionY, which
   * then holds the char code. collisionWidth is the advance; collisionHeight of gobs 0, 1, 2 and 6
   * are the height, baseline, default advance and monospace advance. Rotation is not affected.
   */
  public void setGobFont(Gob[] gobFont) {
    this.gobFont = gobFont;
    if (this.gobFont == null) return;

    // Gob 3 doubles as the decode marker. Decoding rewrites the gobs in place, so it must run only
    // once for each array. The array needs at least 7 gobs, because gobs 0, 1, 2, 3 and 6 carry
    // font metrics.
    if (gobFont[3].collisionHeight != 255) return; // char codes have already been calculated

    gobFont[3].collisionHeight = 0; // mark as decoded

    short charCode = 0;
    Gob g;

    for (int i = 0; i < gobFont.length; i++) {
      g = gobFont[i];
      // Running sum of the deltas. For example, x=0,y=65 followed by x=0,y=1 gives codes 65 and
      // 66. y is masked to 0-255, and x supplies the high byte.
      charCode += (g.x << 8) + (g.y & 0xff);

      g.x = g.collisionX;
      g.y = g.collisionY;

      g.collisionX = charCode;
    }
  }

  /**
   * Gets the gob that displays the specified character or null, if necessary gob is not in the font.
   * 
   * @param c the character whose gob is queried
   * @return the gob for the specified character, or null
   */
  public Gob getCharGob(char c) {

    Gob g = null;

    if (gobFont != null) {
      if (charToGobMap != null) {
        // An explicit mapping takes priority over the gob with the matching id.
        g = (Gob)charToGobMap.get(c);
      }
      if (g == null) { // no mapping exists, try to find gob by id
        // binary search
        int left = 0;
        int right = gobFont.length - 1;
        while (left <= right) {
          int middle = (left + right) >> 1;
         char x = (char)gobFont[middle].collisionX;
          if (x < c) {
            left = middle + 1;
          } else if (x > c) {
            right = middle - 1;
          } else {
            return gobFont[middle];
          }
        }
      }
    }
    return g;
  }

  /**
   * Adds mapping between the specified character and the specified gob. This gob will be used for
   * painting the specified character, not the standard one (with the same ID).
   */
  public void addMappingCharToGob(char c, Gob g) {
    if (charToGobMap == null) charToGobMap = new IntHashtable(128);
    charToGobMap.put(c, g);
  }

  /**
   * Sets the rotation of the gob-font used for drawing rich-fonts
   */
  public void setGobRotation(int gobRotation) {
    this.gobRotation = gobRotation;
  }

  /**
   * Gets the rotation of the gob-font used for drawing rich-fonts
   */
  public int getGobRotation() {
    return gobRotation;
  }

  /**
   * Gets the distance in pixels from the top of the text's bounding rectangle to the text's baseline
   * 
   * @return the font's baseline, in pixels
   */
  public int getBaselinePosition() {
    int baseline = 0;
    if (gobFont != null) {
      baseline = gobFont[1].collisionHeight; // baseline is in gob 1
    } else if (systemFont != null) {
      baseline = systemFont.getBaselinePosition();
    }
    return baseline;
  }

  /**
   * Tests if this font is monospaced
   * 
   * @return true if font is monospaced; false, otherwise.
   */
  public boolean isMonospaced() {
    return getMonospaceAdvance() != 0;
  }

  /**
   * Gets the monospace advance
   * 
   * @return advance for monospaces, 0 for proportional
   */
  private int getMonospaceAdvance() {
    return (gobFont != null) ? gobFont[6].collisionHeight : 0; // monospace advance is in gob 6
  }

  /**
   * Gets the standard height of a line of text in this font
   * 
   * @return the height of the font, in pixels
   */
  public int getHeight() {
    return (gobFont != null)
      ? gobFont[0].collisionHeight // height is in gob 0
      : (systemFont != null)
        ? systemFont.getHeight()
        : 0;
  }

  /**
   * Get width of the specified character in this font, in pixels
   * 
   * @return the width of the specified character, in pixels
   */
  public int getWidth(char ch) {
    ensureCharBufferCapacity(1);
    charBuffer[0] = ch;
    return getWidth(charBuffer, 0, 1);
  }

  /** For more info see #{@link #getWidth(char[], int, int)} */
  public int getWidth(String str) {
    return getWidth(str, 0, str.length());
  }

  /** For more info see #{@link #getWidth(char[], int, int)} */
  public int getWidth(String str, int offset, int len) {
    fillCharBuffer(str, offset, len);
    return getWidth(charBuffer, 0, len);
  }

  /** For more info see #{@link #getWidth(char[], int, int)} */
  public int getWidth(StringBuffer text) {
    final int len = text.length();
    fillCharBuffer(text, 0, len);
    return getWidth(charBuffer, 0, len);
  }

  /**
   * Calculates the resulting width of the rendered the string
   * 
   * @return the resulting width of rendered text, in pixels
   */
  public int getWidth(char[] text, int offset, int len) {
    int width = 0;
    Gob g;
    if (gobFont != null) {
      for (int i = offset, end = offset + len; i < end; i++) {
        g = getCharGob(text[i]);
        // A character without a gob uses the default advance from gob 2. charSpacing is added
        // after every character, the last one included.
        width += ((g != null) ? g.collisionWidth : gobFont[2].collisionHeight) + charSpacing;
      }
    } else if (len != 0) {
      if (systemFont != null) {
        width = systemFont.charsWidth(text, offset, len);
      }
    }
    return width;
  }

  /** Gets horizontal offset of the first character's part (in case of gob-font) */
  private int getStartXOffset(char[] text, int offset) {
    short retVal = 0;
    // offset equal to the text length is allowed and yields 0.
    if (gobFont != null && offset < text.length) { // offset may be equal to the text length
      final Gob g = getCharGob(text[offset]);
      retVal = g != null ? g.x : 0;
    }
    return retVal;
  }

  /**
   * Gets the physical width of the text part, including negative horizontal offset (gob-fonts only) at
   * its beginning
   */
  private int getPhysicalWidth(char[] text, int offset, int len, int startXoffset) {
    if (gobFont != null) {

      final int thisEnd = offset + len;

      Gob g;
      int retVal = 0;
      int lastCharRightX = 0;

      for (int i = offset; i < thisEnd; i++) {

        g = getCharGob(text[i]);

        if (g != null) {
          // Only characters that have gobs move the right edge. Trailing missing characters add
          // advance but no visible width.
          lastCharRightX = retVal
            + g.x
            + g.width;
          retVal += g.collisionWidth; // with advance-widths
        } else {
          retVal += gobFont[2].collisionHeight;
        }
      }

      // If first char has negative offset, we must correct last char's startX by this negative X
      return startXoffset < 0 ? lastCharRightX - startXoffset : lastCharRightX;
    } else {
      return getWidth(text, offset, len);
    }
  }

  public void drawText(Graphics g, String str, int offset, int len, int x, int y, int anchor) {
    fillCharBuffer(str, offset, len);
    drawText(g, charBuffer, 0, len, x, y, anchor);
  }

  public void drawText(Graphics g, String str, int x, int y, int anchor) {
    final int len = str.length();
    fillCharBuffer(str, 0, len);
    drawText(g, charBuffer, 0, len, x, y, anchor);
  }

  public void drawText(Graphics g, StringBuffer text, int x, int y, int anchor) {
    final int len = text.length();
    fillCharBuffer(text, 0, len);
    drawText(g, charBuffer, 0, len, x, y, anchor);
  }

  /** Draws the given string to the specified canvas at the (x, y) position */
  public void drawText(Graphics g, char[] text, int offset, int len, int x, int y, int anchor) {
    final int rotation = (gobFont != null) ? gobRotation : 0;
    final boolean rotationUsed = Gob.isRotationUsed(rotation);
    // For rotations 3 and 6 the text runs in the negative direction, so advances and anchor shifts
    // are subtracted.
    final boolean rotationInverted = rotation == 3 || rotation == 6;

    // Calculate offset perpendicular to the direction of chars
    int verticalOffset = 0;
    // The system-font path draws with TOP|LEFT, so BASELINE and BOTTOM are applied here by
    // shifting the coordinates.
    if ((anchor & Graphics.BASELINE) != 0) {
      verticalOffset = getBaselinePosition();

    } else if ((anchor & Graphics.BOTTOM) != 0) { // BASELINE has priority over BOTTOM if both specified
      verticalOffset = getHeight();
    }

    // Alter only the coordinate which is used for placing the string
    if (rotation == 3) {
      y += verticalOffset;
    } else if (rotation == 5) {
      x += verticalOffset;
    } else if (rotation == 6) {
      x -= verticalOffset;
    } else {
      y -= verticalOffset;
    }

    if ((anchor & (Graphics.RIGHT | Graphics.HCENTER)) != 0) {

      final int startXoffset = getStartXOffset(text, offset); // e.g. 1st char has 1 pixel to the left
      // A monospaced width uses advances. A proportional width uses the visible pixel extent.
      final int width = isMonospaced() ? getWidth(text, offset, len) : getPhysicalWidth(text, offset, len, startXoffset);

      // anchor only set hCenter and right bits, so it is enough to right-shift by the hCenter bit:
      // in case of h-center it shifts by 1, in right - by 0
      final int divided = width >> (anchor & 0x01); // halved for h-center, unchanged for right
      // Example with width 41 and HCENTER: divided is 20. The inverted case adds the odd pixel and
      // shifts by 21.
      final int xyShift = rotationInverted ? ((width & (anchor & 1)) + divided) : divided;
      if (rotationUsed) {
        y -= rotationInverted ? -xyShift : xyShift; // Equivalent of subtracting half-width in case of hCenter or width in case of right
      } else {
        x -= rotationInverted ? -xyShift : xyShift; // Equivalent of subtracting half-width in case of hCenter or width in case of right
      }
    }

    if (gobFont != null) {

      final int thisEnd = offset + len;

      Gob charGob;

      for (int i = offset; i < thisEnd; i++) {

        charGob = getCharGob(text[i]);

        final int advanceX;

        if (charGob != null) {

          // For fast-painting, add the char's gob to cell-layer
          if (cellLayer != null) {
            // With a cell layer set, the gob is queued at the current position and is not painted
            // onto g.
            cellLayer.staticEntitiesAdd(charGob, x, y, rotation);
          } else {
            charGob.paint(g, x, y, rotation);
          }
          advanceX = charGob.collisionWidth;

        } else {
          advanceX = gobFont[2].collisionHeight; // default advance is in gob 2
        }

        final int resultAdvance = advanceX + charSpacing;

        // Add char's advance-width to current position, depending on current direction
        if (rotationUsed) {
          y += rotationInverted ? -resultAdvance : resultAdvance;
        } else {
          x += rotationInverted ? -resultAdvance : resultAdvance;
        }
      }
    } else {
      if (len != 0) {
        if (systemFont != null) {
          // The Graphics font is switched and left set. The color is changed only for this call
          // and restored afterwards.
          if (g.getFont() != systemFont) {
            g.setFont(systemFont);
          }
          int originalColor = 0;
          if (hasSystemFontColor) {
            originalColor = g.getColor() & 0x00ffffff;
            if (originalColor != systemFontColor) {
              g.setColor(systemFontColor);
            }
          }
          g.drawChars(text, offset, len, x, y, Graphics.TOP | Graphics.LEFT); // char-buffer/string can have other offset/length
          if (hasSystemFontColor && originalColor != systemFontColor) {
            g.setColor(originalColor);
          }
        }
      }
    }
  }

  /**
   * Replacing the buffer drops its old content. Callers always fill it after this call.
   */
  private void ensureCharBufferCapacity(int requiredCapacity) {
    if (charBuffer == null || charBuffer.length < requiredCapacity) {
      charBuffer = new char[requiredCapacity];
    }
  }

  private void fillCharBuffer(String text, int offset, int len) {
    ensureCharBufferCapacity(len);
    text.getChars(offset, offset + len, charBuffer, 0);
  }

  private void fillCharBuffer(StringBuffer text, int offset, int len) {
    ensureCharBufferCapacity(len);
    text.getChars(offset, offset + len, charBuffer, 0);
  }

}
