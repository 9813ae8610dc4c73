/*
 * Turns a message text into rich-text markup split into pages that fit a box. appendDialogPages
 * asks the base parser for each page's start offset and font, then wraps each page in a table cell
 * with font, typing-speed and trigger tags. Callers set width, height, fonts, fontId and
 * typematicMillis first, as DialogDisplay does.
 */
package dante.story.renderer;

import dante.DanteCanvas;

import jg.io.ResourceCache;
import jg.util.text.StringHelper;

import tbs.graphics.RichFont;
import tbs.graphics.RichTextParser;

/**
 * A parser for dialog rich texts.
 */
class DialogParser extends RichTextParser {

	public int width;
	public int height;
	public int typematicMillis;
	public RichFont[] fonts;
	public int fontId = -1;

	DialogParser() {
		super(ResourceCache.getFont(DanteCanvas.primaryFontId));
	}

	public StringBuffer appendDialogPages(StringBuffer buff, String text, int index) {
		if (text.length() != 0) {
			final char[] chars = text.toCharArray();

			int w = width;
			int h = height;
			//if will display "...", adjust width
			if (fontId >= 0) {
				int hellipsisWidth = fonts[fontId].getWidth("...");
				w -= hellipsisWidth;
			}

			short[] offsetsFonts = getTextPageOffsetsAndFonts(text, w, h, fonts, fontId, null);
	
			
			if (index > 0) {
				buff.append("<pagebr/>");
			}
			// The array holds a start offset and a font for each page, so six entries mean three
			// pages. i + 1 << 1 parses as (i + 1) << 1, the next page's offset slot, and the last
			// page ends at the text end.
			final int pages = offsetsFonts.length >> 1;
			int offset = offsetsFonts[0];
			if (fontId >= 0) {
				buff.append("<font id=\"");
				StringHelper.appendInt(buff, fontId);
				buff.append("\">");
			}

			for (int i = 0; i < pages; i++) {
				int end = i < pages - 1 ? offsetsFonts[i + 1 << 1] : text
						.length();
				int font = offsetsFonts[(i << 1) + 1];
				if (i > 0) {
					buff.append("<pagebr/>");
				}
				buff.append("<table>");
				buff.append("").append("<tr>").append("");
				appendTextCell(buff, font, typematicMillis, chars, offset, end, i + 1 >= pages);
				buff.append("").append("</tr>").append("");
				buff.append("</table>");
				offset = end;
			}
			
			if (fontId >= 0) {
				buff.append("</font>");
			}
			
	
		}
		return buff;
	}

	private void appendTextCell(StringBuffer buff, int font, int typematicMillis,
			char[] chars, int offset, int end, boolean last) {
		buff.append("").append("<td>");
		if (font >= 0) {
			buff.append("<font id=\"");
			StringHelper.appendInt(buff, font);
			buff.append("\">");
		}
		if (typematicMillis > 0) {
			buff.append("<typematic millis=\"");
			StringHelper.appendInt(buff, typematicMillis);
			buff.append("\">");
		}
		int len = end - offset;
		if (len > 0) {
			buff.append(chars, offset, len);
			int spaces = 0;
			// Trailing spaces of the page are trimmed. The '>' of the tag written just before
			// always stops the scan.
			while (buff.charAt(buff.length() - 1 - spaces) == ' ') {
				spaces++;
			}
			if (spaces > 0) {
				buff.setLength(buff.length() - spaces);
			}
		}
		if (!last) {
			buff.append("...");
		}
		// Trigger 0 follows the typed text of every page, and DialogRenderer.triggerReached sets
		// pageEndReached when it is reached.
		final int triggerId = 0;
		buff.append("<trigger id=\"");
		StringHelper.appendInt(buff, triggerId);
		buff.append("\"/>");
		if (typematicMillis > 0) {
			buff.append("</typematic>");
		}
		if (font >= 0) {
			buff.append("</font>");
		}
		buff.append("</td>");
		buff.append("");
	}
}
