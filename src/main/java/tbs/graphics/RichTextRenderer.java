package tbs.graphics;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;
import jg.emulator.EmulatorBridge;

/**
 * Contains the data required to render a rich text structure.<br>
 * <br>
 * Programmers should call the setText method to set the text, its control structure (an array of shorts), the fonts and the paintables, and then call the paint method to paint the current page to the screen.<br>
 * <br>
 * The paint method changes the clip rectangle as it encounters clip region tags, and restores the original clip rectangle and colour at the end.<br>
 * <br>
 * The format of the control structure is version dependent. Data with a different major version is rejected; data with a different minor version is accepted with a warning in the emulator.
 */
public class RichTextRenderer {
	/**
	 * Reference to the paintables array used when paintables were set by the setText method.
	 */
	private Paintable[] paintables;
	/**
	 * Current text that was set by the setText method.
	 */
	private String text;
	/**
	 * The control structure stored from the setText method, starting with the major and minor version shorts and the page count.<br>
	 * <br>
	 * The page starts array starts at index 3 in this data structure.
	 */
	private short[] control;
	/**
	 * Index of the current page.
	 */
	private int pageIndex;
	/**
	 * Time elapsed in ms since the timestamps were set
	 */
	private int millisElapsed;
	/**
	 * Reference to the fonts array used when fonts were set by the setText method
	 */
	private RichFont[] fonts;
	/**
	 * Reference to the current canvas variable present in JgCanvas.
	 */
	private final JgCanvas canvas;
	/**
	 * Default font to use as determined by the constructor
	 */
	private RichFont defaultFont;
	/**
	 * Page for which the missing PAGE_START warning was last shown, so that it is not repeated on every paint call.
	 */
	private int warnedPageIndex;

	/**
	 * Constructor that sets the default font.
	 * 
	 * @param defaultFont
	 *            The default font to use
	 */
	public RichTextRenderer(RichFont defaultFont) {
		this.canvas = JgCanvas.instance;
		this.defaultFont = defaultFont;
	}

	/**
	 * Sets the text to be rendered. This method resets the current page to the first one and the elapsed time to zero.
	 * 
	 * @param rawText
	 *            The raw string to be paragraphed
	 * @param control
	 *            The newly wrapped control data. See {@link #control}.
	 * @param rfs
	 *            The array of fonts to use.
	 * @param paintables
	 *            The array of paintables for the graphical tags in the string.
	 * @return True if the data structures were accepted.
	 */
	public boolean setText(String rawText, short[] control, RichFont[] rfs, Paintable[] paintables) {
		// control holds major, minor and page count, then one start offset per page at index 3
		// onwards.
		if (rawText == null || control == null || control.length < 2) {
			// no data
			return false;
		}
		int major = control[0];
		int minor = control[1];
		if (major != 1) {
			EmulatorBridge.printError("RichTextRenderer.setText failed because the control data major version (" + major + ") is not the same as the major version supported by this class (" + 1 + ")");
			return false;
		}
		if (minor != 0) {
			EmulatorBridge.printWarning("The control data passed to RichTextRenderer.setText may not display as expected because the minor version for it (" + minor + ") is not the same as the minor version supported by" +
					" this class (" + 0 + ")");
		}
		// Reset so the missing PAGE_START warning can appear again for the new text.
		this.warnedPageIndex = -1;
		this.text = rawText;
		this.fonts = rfs;
		this.paintables = paintables;
		this.control = control;
		pageIndex = 0;
		millisElapsed = 0;

		return true;
	}

	/**
	 * Gets the page count for the current text.
	 * 
	 * @return The current page count
	 */
	public int getPageCount() {
		return control[2];
	}

	public void setCurrentPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= getPageCount()) {
			EmulatorBridge.printError("Invalid page specified for WrappedHTML.setCurrentPage: " + pageIndex);
		}
		this.pageIndex = pageIndex;
		this.millisElapsed = 0;
	}

	public void setCurrentMillisElapsed(int millisElapsed) {
		this.millisElapsed = millisElapsed;
	}

	public void incrementMillisElapsed(int deltaMillisElapsed) {
		// Never decreases: a negative delta or an int overflow keeps the current value.
		this.millisElapsed = Math.max(millisElapsed + deltaMillisElapsed, millisElapsed);
	}

	/**
	 * Paints the current rich text to the screen. This is done using the paintables.
	 * 
	 * @param g
	 *            The graphics to paint to
	 * @param textPositionX
	 *            The text position X coordinate
	 * @param textPositionY
	 *            The text position Y coordinate
	 */
	public void paint(Graphics g, int textPositionX, int textPositionY) {
		if (text == null) {
			return;
		}
		int oldColor = g.getColor();
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		// read the page data
		int index = pageIndex + 3;
		// The offset for the current page; pageIndex must be below the page count, because it is
		// not checked here.
		index = control[index];
		int tag;
		if (control.length > index) {
			tag = control[index++];
		} else {
			tag = 0;
		}
		// check page start trigger
		if (tag == 0) {
			if (control.length > index) {
				tag = control[index++];
			} else {
				tag = 0;
			}
		} else {
			if (warnedPageIndex != pageIndex) {
				System.out.println();
				warnedPageIndex = pageIndex;
				EmulatorBridge.printWarning("The PAGE_START tag was not found in the control data for page " + pageIndex);
			}
		}

		// render the data
		int thistimeIncrement = 0;
		RichFont nextFont = defaultFont;
		boolean clipped = false;
		int nextRevealTime = -1;

		// Each tag is a short followed by its arguments. The page ends at a 0 tag, normally the
		// next page's PAGE_START, or at the end of the array.
		while (tag != 0 && index < control.length) {
			switch (tag) {
			case 2: // filled rectangle
				int x = control[index++] + textPositionX;
				int y = control[index++] + textPositionY;
				int width = control[index++];
				int height = control[index++];
				// A 32-bit colour comes from two shorts: 0xFF00 and 0x1234 give 0xFF001234. The
				// low short is masked because it is sign-extended.
				int rgb = control[index++] << 16;
				rgb |= control[index++] & 0xFFFF;
				g.setAlphaColor(rgb);
				g.fillRect(x, y, width, height);
				break;
			case 3: // paintable repeated over an area
				x = control[index++] + textPositionX;
				y = control[index++] + textPositionY;
				width = control[index++];
				height = control[index++];
				int paintableIndex = control[index++];
				int transform = control[index++];
				Paintable pattern = paintables[paintableIndex];
				int tileHeight = pattern.getHeight(transform);
				int tileWidth = pattern.getWidth(transform);
				int patternX = x - pattern.getOffsetX(transform);
				int patternY = y - pattern.getOffsetY(transform);
				// Whole tiles are painted, so the last row and column can extend past the area
				// unless clipped. A tile size of zero never ends the loop.
				for (int ty = 0; ty < height; ty += tileHeight) {
					for (int tx = 0; tx < width; tx += tileWidth) {
						pattern.paint(g, tx + patternX, ty + patternY, transform);
					}
				}
				break;
			case 1: // paintable
				x = control[index++] + textPositionX;
				y = control[index++] + textPositionY;
				paintableIndex = control[index++];
				transform = control[index++];
				if (nextRevealTime >= 0 && nextRevealTime >= millisElapsed) {
					// not yet reached: not painted
					break;
				}
				paintables[paintableIndex].paint(g, x, y, transform);
				if (nextRevealTime >= 0) {
					nextRevealTime += thistimeIncrement;
				}
				break;
			case 4: // font change
				int fontIndex = control[index++];
				if (fontIndex < 0) {
					nextFont = defaultFont;
				} else {
					nextFont = fonts[fontIndex];
				}
				break;
			case 5: // text
				int startTextPositionX = control[index++] + textPositionX;
				int startTextPositionY = control[index++] + textPositionY;

				int textIndex = control[index++];
				int charCount = control[index++];
				int flags = control[index++];
				int numCharsToDraw = charCount;
				if (nextRevealTime >= 0) {
					// count the characters whose time has been reached
					int ci = 0;
					// nextRevealTime is a time in ms. Each revealed character adds the increment.
					// Start 100, increment 50 and 220 ms elapsed reveal 3 characters and leave
					// nextRevealTime at 250. Later tags then wait behind the unrevealed ones.
					while (ci < charCount && nextRevealTime <= millisElapsed) {
						nextRevealTime += thistimeIncrement;
						ci++;
					}
					// Shifts by the width of the unrevealed remainder, half of it when centred, so
					// the revealed prefix sits where it will be in the full string.
					if ((flags & Graphics.HCENTER) != 0) {
						startTextPositionX -= nextFont.getWidth(text, textIndex + ci, charCount - ci) / 2;
					} else if ((flags & Graphics.RIGHT) != 0) {
						startTextPositionX -= nextFont.getWidth(text, textIndex + ci, charCount - ci);
					}
					numCharsToDraw = ci;
					if (numCharsToDraw <= 0) {
						break;
					}
				}
				nextFont.drawText(g, text, textIndex, numCharsToDraw, startTextPositionX, startTextPositionY, flags);
				break;
			case 6: // text delay start
				// The start time is 32 bits, built from two shorts like the colour above.
				nextRevealTime = control[index++] << 16;
				nextRevealTime |= control[index++] & 0xFFFF;
				thistimeIncrement = control[index++];
				break;
			case 7: // text delay off
				// -1 turns timing off, so the tags that follow are drawn in full.
				nextRevealTime = -1;
				break;
			case 8: // clip region change
				int newClipRegionX = control[index++] + textPositionX;
				int newClipRegionY = control[index++] + textPositionY;
				int newClipRegionWidth = control[index++];
				int newClipRegionHeight = control[index++];
				// clipped records that the clip was changed and must be restored at the end.
				if (!clipped && (newClipRegionX != oldClipX || newClipRegionY != oldClipY || newClipRegionWidth != oldClipWidth || newClipRegionHeight != oldClipHeight)) {
					clipped = true;
				}
				// only clip when the current clip differs from the requested region
				if (clipped) {
					if ((newClipRegionX != g.getClipX()) || (newClipRegionY != g.getClipY()) || (newClipRegionWidth != g.getClipWidth()) || (newClipRegionHeight != g.getClipHeight())) {
						// clipRect intersects with the current clip, so nested regions only shrink
						// it. Tag 9 restores the original clip.
						g.clipRect(newClipRegionX, newClipRegionY, newClipRegionWidth, newClipRegionHeight);
					}
				}
				break;
			case 9: // clip region reset
				g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				clipped = false;
				break;
			case 10: // trigger
				int triggerId = control[index++];
				int arg2 = control[index++];
				int arg3 = control[index++];
				if (nextRevealTime >= 0) {
					if (nextRevealTime <= millisElapsed) {
						// Fires again on every paint call once reached, not only once.
						triggerReached(triggerId, arg2, arg3);
					}
				} else {
					triggerReached(triggerId, arg2, arg3);
				}
				break;
			// Unknown tags consume no arguments, so any that follow are read as tags.
			default:
				break;
			}
			if (control.length > index) {
				tag = control[index++];
			} else {
				tag = 0;
			}
		}

		// The colour is always restored; the clip only when a tag changed it.
		if (clipped) {
			g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
		g.setColor(oldColor);
	}

	/**
	 * Called when a trigger tag is reached; forwards the first argument.
	 * 
	 * @param triggerId
	 *            First argument: the trigger tag's id
	 * @param arg2
	 *            Second argument
	 * @param arg3
	 *            Third argument
	 */
	private void triggerReached(int triggerId, int arg2, int arg3) {
		// arg2 and arg3 are dropped.
		this.triggerReached(triggerId);
	}

	/**
	 * Version of trigger reached that only takes the first argument. Programmers can simply overwrite this method to achieve what they require.
	 * 
	 * @param triggerId
	 *            First trigger argument: the trigger tag's id
	 */
	public void triggerReached(int triggerId) {
		// ignore here
	}
}
