/*
 * Measures and draws text in one of two modes: a bitmap mode using an ImageSprite array sorted by
 * char code whose leading entries double as metrics (height at 0, ascent at 1, missing-glyph
 * advance at 2, a packed-data flag at 3 and the value hasKerning tests at 6), or a platform mode
 * using a TextFont chosen by style index. A non-null glyphs array selects bitmap mode, and
 * setStyle clears it to switch back. The String and StringBuffer entry points copy text into one
 * static char buffer shared by every instance, then hand off to measureChars or drawChars, so the
 * buffer's contents last only until the next such call.
 */
package unnamed;

public class Font {
	private IntHashtable glyphMap;
	private boolean hasTint;
	private int alignment;
	/**
	 * Starting at 1 makes setStyle(1) on a new Font skip the lookup; styleTable[1] is 0, which
	 * yields the same getFont(0, 0, 0) as the initial fallback anyway.
	 */
	private int style = 1;
	private int tint;
	private ImageSprite[] glyphs;
	private TextFont fallbackFont = TextFont.getFont(0, 0, 0);
	private static char[] charBuffer;
	private static byte[] styleTable;

	public Font() {
	}

	/**
	 * Glyph fonts copy the array reference and alignment but not tint; style fonts copy style and
	 * tint but not alignment.
	 */
	public Font(Font other) {
		if(other.hasGlyphs()) {
			this.setGlyphs(other.getGlyphs());
			this.setAlignment(other.getAlignment());
		} else {
			this.setStyle(other.style);
			if(other.hasTint) {
				this.setTint(other.tint);
			}
		}

	}

	public static Font create(int style, int tint) {
		Font f = new Font();
		f.setStyle(style);
		f.setTint(tint);
		return f;
	}

	private int getLeftBearing(char[] text, int offset) {
		short leftBearing = 0;
		if(this.glyphs != null && offset < text.length) {
			ImageSprite spr = this.getGlyph(text[offset]);
			if(spr != null) {
				leftBearing = spr.originX;
			}
		}

		return (int)leftBearing;
	}

	// Right edge of the last drawn glyph, widened by a negative left bearing.
	private int measureRun(char[] text, int start, int length, int leftBearing) {
		// Example: two glyphs with originX -1, boundsWidth 5 and frameWidth 6 give right 4, then
		// 10; a leftBearing of -1 makes the result 11. A missing glyph adds to width but leaves
		// right unchanged.
		int width = 0;
		if(this.glyphs != null) {
			int end = start + length;
			int right = 0;

			ImageSprite spr;
			for(int i = start; i < end; ++i) {
				spr = this.getGlyph(text[i]);
				if(spr != null) {
					right = spr.originX + spr.boundsWidth + width;
					width += spr.frameWidth;
				} else {
					width += this.glyphs[2].frameHeight;
				}
			}

			if(leftBearing < 0) {
				return right - leftBearing;
			}

			return right;
		} else {
			return this.measureChars(text, start, length);
		}
	}

	private void copyToBuffer(StringBuffer text, int start, int length) {
		this.ensureCharBuffer(length);
		text.getChars(start, start + length, charBuffer, 0);
	}

	/**
	 * The buffer only grows, so after one long string it stays that size for every later call.
	 */
	private void ensureCharBuffer(int size) {
		if(charBuffer == null || charBuffer.length < size) {
			charBuffer = new char[size];
		}

	}

	public static Font fromGlyphs(ImageSprite[] glyphs) {
		Font f = new Font();
		f.setGlyphs(glyphs);
		return f;
	}

	private void copyChars(String text, int start, int length) {
		this.ensureCharBuffer(length);
		text.getChars(start, start + length, charBuffer, 0);
	}

	private int getSpaceWidth() {
		return this.glyphs != null?this.glyphs[6].frameHeight:0;
	}

	public int measure(StringBuffer text) {
		int len = text.length();
		this.copyToBuffer(text, 0, len);
		return this.measureChars(charBuffer, 0, len);
	}

	/**
	 * The glyphMap override is tried first; otherwise the binary search reads each sprite's
	 * frameOffsetX as its char code, and a miss returns null.
	 */
	public ImageSprite getGlyph(char ch) {
		ImageSprite spr = null;
		if(this.glyphs != null) {
			if(this.glyphMap != null) {
				spr = (ImageSprite)this.glyphMap.get(ch);
			}

			if(spr == null) {
				// glyphs are sorted by char code
				int low = 0;
				int high = this.glyphs.length - 1;

				while(low <= high) {
					int mid = low + high >> 1;
					char midCh = (char)this.glyphs[mid].frameOffsetX;
					if(midCh < ch) {
						low = mid + 1;
					} else {
						if(midCh <= ch) {
							return this.glyphs[mid];
						}

						high = mid - 1;
					}
				}
			}
		}

		return spr;
	}

	public void setGlyph(char ch, ImageSprite spr) {
		if(this.glyphMap == null) {
			this.glyphMap = new IntHashtable(128);
		}

		this.glyphMap.put(ch, spr);
	}

	public void draw(CanvasGraphics g, String text, int start, int length, int x, int y, int anchor) {
		this.copyChars(text, start, length);
		this.drawChars(g, charBuffer, 0, length, x, y, anchor);
	}

	public void drawChars(CanvasGraphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
		// Alignment applies only in bitmap mode; platform text always uses 0, so it is never
		// reversed or transposed.
		int alignment = 0;
		if(this.glyphs != null) {
			alignment = this.alignment;
		}

		boolean transposed = ImageSprite.isTransposed(alignment);
		byte direction = 1;
		if(alignment == 3 || alignment == 6) {
			direction = -1;
		}

		// Anchor bit 64 shifts by the ascent and bit 32 by the full height, along the axis the
		// alignment treats as vertical: alignment 3 moves y down, 5 and 6 move x, any other value
		// moves y up.
		int yOffset = 0;
		if((anchor & 64) != 0) {
			yOffset = this.getAscent();
		} else if((anchor & 32) != 0) {
			yOffset = this.getHeight();
		}

		if(alignment == 3) {
			y += yOffset;
		} else if(alignment == 5) {
			x += yOffset;
		} else if(alignment == 6) {
			x -= yOffset;
		} else {
			y -= yOffset;
		}

		int extent;
		if((anchor & 9) != 0) {
			int leftBearing = this.getLeftBearing(chars, offset);
			if(this.hasKerning()) {
				extent = this.measureChars(chars, offset, length);
			} else {
				extent = this.measureRun(chars, offset, length, leftBearing);
			}

			// Bit 1 halves the extent and bit 8 uses it whole. Example: extent 41 with bit 1 gives
			// 41 >> 1 = 20, while reversed text shifts by -(1 + 20) = -21, so odd widths round the
			// other way.
			int shift = extent >> (anchor & 1);
			if(direction == -1) {
				shift = -((extent & anchor & 1) + shift);
			}

			if(transposed) {
				y -= shift;
			} else {
				x -= shift;
			}
		}

		if(this.glyphs != null) {
			extent = offset + length;

			for(int n = offset; n < extent; ++n) {
				ImageSprite spr = this.getGlyph(chars[n]);
				int advance;
				if(spr != null) {
					spr.drawTile(g, x, y, alignment);
					advance = spr.frameWidth;
				} else {
					// A character with no glyph draws nothing but still advances by
					// glyphs[2].frameHeight, the same figure the measuring methods add.
					advance = this.glyphs[2].frameHeight;
				}

				advance *= direction;
				if(transposed) {
					y += advance;
				} else {
					x += advance;
				}
			}
		} else if(length != 0 && this.fallbackFont != null) {
			// The font and colour are set only when they differ; the previous colour is masked to
			// 24 bits for the comparison and put back afterwards, so the tint does not carry into
			// later drawing.
			if(g.getState() != this.fallbackFont) {
				g.setState(this.fallbackFont);
			}

			int prevColor = 0;
			if(this.hasTint) {
				prevColor = g.getColor() & 16777215;
				if(prevColor != this.tint) {
					g.setColor(this.tint);
				}
			}

			// The anchor offsets are already folded into x and y, so a fixed anchor of 20 is
			// passed.
			g.drawChars(chars, offset, length, x, y, 20);
			if(this.hasTint && prevColor != this.tint) {
				g.setColor(prevColor);
			}
		}

	}

	public int charWidth(char ch) {
		this.ensureCharBuffer(1);
		charBuffer[0] = ch;
		return this.measureChars(charBuffer, 0, 1);
	}

	public int measureChars(char[] text, int start, int length) {
		int width = 0;
		if(this.glyphs != null) {
			int end = start + length;

			for(int i = start; i < end; ++i) {
				ImageSprite spr = this.getGlyph(text[i]);
				width += spr != null?spr.frameWidth:this.glyphs[2].frameHeight;
			}

			return width;
		} else {
			if(length != 0 && this.fallbackFont != null) {
				width = this.fallbackFont.measureWidth(text, start, length);
			}

			return width;
		}
	}

	public void drawString(CanvasGraphics g, String text, int x, int y, int anchor) {
		int len = text.length();
		this.copyChars(text, 0, len);
		this.drawChars(g, charBuffer, 0, len, x, y, anchor);
	}

	public void drawBuffer(CanvasGraphics g, StringBuffer text, int x, int y, int anchor) {
		int len = text.length();
		this.copyToBuffer(text, 0, len);
		this.drawChars(g, charBuffer, 0, len, x, y, anchor);
	}

	public int getAscent() {
		return this.glyphs != null?this.glyphs[1].frameHeight:(this.fallbackFont != null?this.fallbackFont.getAscent():0);
	}

	void setTint(int tint) {
		this.tint = 16777215 & tint;
		this.hasTint = true;
	}

	/**
	 * glyphs is cleared on every call, even when the style is unchanged. newStyle must be 0 to 5
	 * or styleTable indexing throws. Example: style 3 reads 9 and requests getFont(0, 1, 8); if
	 * that is null, faces 32 and 64 are tried. If all fail, fallbackFont stays null, so platform
	 * text measures 0 and draws nothing.
	 */
	public void setStyle(int newStyle) {
		this.glyphs = null;
		if(this.style != newStyle) {
			this.style = newStyle;
			if(styleTable == null) {
				styleTable = new byte[]{(byte)8, (byte)0, (byte)16, (byte)9, (byte)1, (byte)17};
			}

			byte met = styleTable[newStyle];
			this.fallbackFont = TextFont.getFont(met & 96, met & 7, met & 24);
			if(this.fallbackFont == null) {
				// try the other faces with the same style and size
				int newFace = met & 96;

				for(int i = 0; i <= 64; i += 32) {
					if(i != newFace) {
						this.fallbackFont = TextFont.getFont(i, met & 7, met & 24);
						if(this.fallbackFont != null) {
							break;
						}
					}
				}
			}
		}

	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int measureString(String text, int start, int length) {
		this.copyChars(text, start, length);
		return this.measureChars(charBuffer, 0, length);
	}

	public void setGlyphs(ImageSprite[] glyphs) {
		this.glyphs = glyphs;
		if(this.glyphs != null) {
			// 255 in glyph 3 marks packed data: rebuild char codes from accumulated deltas once
			if(glyphs[3].frameHeight == 255) {
				// Clearing the flag first means a later setGlyphs on the same array skips the
				// rebuild; the sprites change in place, so every Font sharing them sees the
				// result. Example: originX 0 and originY 65 give the first code 65, and a next
				// delta of 0, 1 gives 66.
				glyphs[3].frameHeight = 0;
				short accum = 0;

				for(int i = 0; i < glyphs.length; ++i) {
					ImageSprite spr = glyphs[i];
					accum = (short)(accum + ((spr.originX << 8) + (spr.originY & 255)));
					spr.originX = spr.frameOffsetX;
					spr.originY = spr.frameOffsetY;
					spr.frameOffsetX = accum;
				}
			}

		}
	}

	public int getStyle() {
		return this.style;
	}

	public boolean hasGlyphs() {
		return this.glyphs != null;
	}

	public ImageSprite[] getGlyphs() {
		return this.glyphs;
	}

	public int getAlignment() {
		return this.alignment;
	}

	/**
	 * A nonzero glyphs[6].frameHeight makes anchored drawing measure by summed advances instead of
	 * measureRun's glyph bounds; platform mode is never kerned.
	 */
	public boolean hasKerning() {
		return this.getSpaceWidth() != 0;
	}

	public int getHeight() {
		return this.glyphs != null?this.glyphs[0].frameHeight:(this.fallbackFont != null?this.fallbackFont.getHeight():0);
	}

	public int getStringWidth(String text) {
		return this.measureString(text, 0, text.length());
	}
}
