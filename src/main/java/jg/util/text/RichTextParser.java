package jg.util.text;

import jg.Gob;
import jg.JgCanvas;
import jg.Paintable;

public class RichTextParser {
	private static final char[] breakChars = {' ', '@', '-'};  // characters after which a long line can be broken

	// tags and their attributes
	private static final String[] tagNames = {"xml", "table", "tr", "td", "font", "paintable", "typematic", "pagebr", "trigger"};
	private static final String[] attributeNames = {"width", "cellpadding", "cellspacing", "bgcolor", "bgimg", "valign", "height",
													"align", "id", "transform", "millis"};
	// tag and attribute value options
	private static final String[] horizontalAlignNames = {"left", "center", "right"};
	private static final String[] verticalAlignNames = {"top", "middle", "bottom"};
	private static final String[] transformNames = {"none", "flipY", "flipX", "rot180", "mirrorRot270", "rot90", "rot270", "mirrorRot90"};

	// data sizes in words associated with the different control data statements
	static final short[] controlSizes = {3, 5, 7, 7, 2, 6, 4, 1, 5, 1, 4};
	// tags that close a cell
	private static final String[] cellEndTagNames = {"table", "tr", "td", "xml"};
	private static final String[] inlineTagNames = {"font", "paintable", "pagebr", "typematic", "trigger"};
	private static final char[] attributeEndChars = {'"', ' ', '/', '>'};

	private final JgCanvas c;  // JgCanvas instance needed for initializing fonts and reading the canvas size

	private String s;  // text to be interpreted
	private int maxPageWidth, maxPageHeight;
	private int position;  // current position in the text
	/**
	 * Must hold the arguments of the largest statement, which is its controlSizes entry minus one
	 * word.
	 */
	private short[] controlArgs;  // temporary storing parameters of a single control statement
	private short[] controlData;  // the resulting control data
	private int controlDataLength;  // the length of control data
	private int width, height;  // the maximum drawing area of the text
	private int pageIndex;  // index of the page currently edited
	private char[] lineBreakChars;  // characters after which a long line can be broken

	private int pageY;  // current y-coordinate on the page
	private int currentFontIndex;  // the index of the font currently selected in the control data
	private boolean typematicActive;  // whether the current text will be affected by a typematic tag
	private int typematicOffset;  // the amount how far the visible typing reveal has proceeded
	private int typematicMillis;  // the millis attribute of the current typematic tag, -1 if not given
	private int typematicStep;  // the typematic delay added for each character
	private RichFont[] fonts;  // the RichFonts the text can use
	private Paintable[] paintables;  // the Paintables the text can use
	private RichFont defaultFont;  // the canvas font used when no font index is selected
	private int defaultFontIndex;  // the default font to be used when no font is specified with a font tag

	private boolean inTable;  // whether processing a table tag
	private boolean inRow;  // whether processing a tr tag inside a table tag
	private boolean inCell;  // whether processing a td tag inside a tr-tag inside a table tag
	private int tableAlign;  // the allignment of the whole table
	private int tableWidth;  // the (maximum) width allocated for the table
	private int tableHeight;  // the height of the table
	private boolean tableControlActive;  // whether the current text will be affected by a table image specified by a table tag
	private int cellFontIndex;  // the current font index for the cell
	private int backgroundColor;  // the table background color
	private int imageIndex;  // the id given in a font, paintable or trigger tag or in the bgimg attribute of a table tag
	private int transformIndex;  // the drawn transform option for paintable tag
	private int rowAlign, rowAlignOption, rowHeight;  // the alignment of a table row's contents
	private int cellIndex;  // a counter for cells in a row in a table in the text
	private int cellWidth, cellPaddingX, cellPaddingY, cellSpacingX, cellSpacingY;
	private int columnCount;  // the number of columns in the first row of a table, indicating how many cells does a row have at most
	private boolean percentWidth;  // whether the width specified for a cell is specified as a percent of the table's width or absolute
	private int columnAvailableWidth;
	private int fixedColumnWidth;
	private int autoColumnCount;
	private int autoColumnWidth;
	private int usedWidth;
	private int[] columnX;  // the x-coordinate of each column relative to the table, first integer is x, second is width
	private int[] columnHeights;  // the heights of the cells of the current row in each column

	private boolean measuring;  // whether the table is being measured instead of being written
	private int tagStart;  // the start position of the tag currently being processed
	private String tagName;  // name of the current tag
	private boolean isClosingTag;  // whether the current tag is a closing tag (starting with </)
	private boolean isSelfClosing;  // whether the current tag is a self-closing tag (ending with />)
	private String attributeName;  // the name of the current attribute
	private int attributeValueStart;  // the start position of the current attribute's value
	private int attributeValueLength;  // the length of the current attribute's value in characters
	private int unlimitedWidth = 10000;  // the scale of relative column widths, 100% equals this value
	private boolean finished;
	private boolean firstRowPass;  // whether the column widths of the current table are yet to be computed
	
	private int[] lineInfo;
	private boolean layoutPhase;  // whether the cells of a row are being run through to get the row height
	
	
	public RichTextParser(JgCanvas canvas) {
		c = canvas;
		reset();
	}  // public RichTextParser(JgCanvas canvas)
	
	
	/**
	 * Builds the control data in two passes over the same text: the first only counts words while
	 * controlData is null, the second writes into an array of exactly that size. Words 0 to 2 are
	 * header words, word 2 holding the page count, followed by one statement offset per page and
	 * then the statements. Every value is stored as a short, so text positions, coordinates and
	 * offsets must stay within the short range.
	 */
	public short[] getRichTextControlData(String text, int pW, int pH, RichFont[] f, Paintable[] p) {
		s = text;
		width = pW;
		height = pH;
		fonts = f;
		paintables = p;
		controlArgs = new short[7];
		defaultFont = getCurrentCanvasFont();
		lineInfo = new int[6];
		
		controlDataLength = 0;
		parse();  // run once to compute the size of control data

		// After the counting pass pageIndex is the index of the last page, e.g. 1 with two pages.
		int controlDataSize = pageIndex + 1;  // one page start offset is stored for each page
		// Three header words, one offset word per page, then the counted statements.
		controlData = new short[controlDataSize + 1 + 1 + 1 + controlDataLength];

		controlData[0] = 0x0001;
		controlData[1] = 0x0000;
		controlData[2] = (short)controlDataSize;
		// Statements start right after the page offset table; with two pages the first statement
		// is at word 5.
		controlDataLength = 3 + controlDataSize;
		parse();  // run a second time to write the control data

		// The working arrays are released, so the parser keeps no reference to the returned array.
		controlArgs = null;
		short[] c = controlData;
		controlData = null;
		return c;
	}  // public short[] getRichTextControlData(String text, int pW, int pH, RichFont[] f, Paintable[] p)
	
	
	/**
	 * Uses the canvas's bitmap font with its rotation when one is set, otherwise its system font.
	 */
	private RichFont getCurrentCanvasFont() {
		RichFont f;
		
		Gob[] gobs = c.fontGetBitmapFont();
		if(gobs!=null) {
			f = RichFont.createGobFont(gobs);
			f.setGobRotation(c.fontGetBitmapRotation());
		} else {
			f = RichFont.createSystemFont(c.fontGetSystemFont(), 0);
		}
		
		return f;
	}

	
	/**
	 * Resets all per-pass state so the counting and writing passes make identical decisions. Any
	 * layout state added later must be reset here too, or the two passes would disagree on the
	 * word count. Parsing stops only at a closing xml tag, which sets finished.
	 */
	private void parse() {
		position = 0;
		tagStart = -1;
		tagName = null;
		isClosingTag = false;
		isSelfClosing = false;
		finished = false;
		inTable = false;
		inRow = false;
		inCell = false;
		defaultFontIndex = -1;
		currentFontIndex = defaultFontIndex;
		pageY = 0;
		typematicActive = false;
		typematicStep = 0;
		typematicOffset = 0;
		maxPageWidth = 0;
		maxPageHeight = 0;

		pageIndex = 0;
		// Starting at -1 lets the initial page break move to page 0 without storing sizes for a
		// page before the first.
		pageIndex--;
		// Every control stream begins with a page break, whose offset becomes the first page
		// offset.
		addControlStatement((short)0);  // page break
		
		
		while(!finished) {
			loadNextTag();
			// The loop jumps from tag to tag; text is read only by the cell handlers.
			processTag(s, tagName, true);
		}  // while(!finished)
		
		columnX = null;
		columnHeights = null;
	}  // private void parse()

	
	private void loadNextTag() {
		position = loadNextTag(s, position, false);
	}  // private void loadNextTag()
	
	
	/**
	 * Finds the next known tag from startIndex and sets tagStart, tagName and isClosingTag. A '<'
	 * not followed by a known name is skipped and the search resumes one character later. Returns
	 * -1 when no tag remains. Otherwise it returns the index after the name, or the '<' itself
	 * when containReturnsAllowed is set, so callers can measure the text up to the tag.
	 */
	private int loadNextTag(String text, int startIndex, boolean containReturnsAllowed) {
		tagStart = -1;
		tagName = null;
		int i = startIndex;
		
		do {
			i = text.indexOf('<', i);
			if(i>=0) {
				tagStart = i;
				i++;
				if(text.charAt(i)=='/') {
					isClosingTag = true;
					i++;
				} else {
					isClosingTag = false;
				}  // if(text.charAt(i)=='/') else (not a closing tag)

				i = getTagName(text, i);
				if(tagName==null) {  // no tag name found
					i = tagStart + 1;  // so that next time the search will start from the next postion
				}  // if(tagName==null)
			}  // if(i>=0)
		} while (i>=0&&tagName==null);
		
		if(containReturnsAllowed&&tagName!=null) {
			return tagStart;  // set the position back to the start of the tag
		} else {
			return i;
		}
	}  // private int loadNextTag(String text, int startIndex, boolean containReturnsAllowed)
	
	
	/**
	 * Names are tried from the end of tagNames and must be followed by a space, '/' or '>', so
	 * "tr" never matches the start of "trigger". Tags are compared elsewhere with ==, which holds
	 * only because tagName is always one of these array literals.
	 */
	private int getTagName(String text, int startIndex) {
		int i = startIndex;
		tagName = null;
		isSelfClosing = false;
		
		for(int m=tagNames.length-1; m>=0; m--) {
			String currentTagName = tagNames[m];
			if(text.startsWith(currentTagName, startIndex)) {
				int nameEnd = startIndex + currentTagName.length();
				char ch = text.charAt(nameEnd);
				if(ch==' '||ch=='/'||ch=='>') {
					tagName = currentTagName;

					if(ch=='/') {
						isSelfClosing = true;
					}
					i = nameEnd;
					break;
				}  // if(ch==' '||ch=='/'||ch=='>')
			}  // if(text.startsWith(currentTagName, startIndex))
		}  // for(int m=tagNames.length-1; m>=0; m--)
		
		return i;
	}  // private int getTagName(String text, int startIndex)
	
	
	private void processTag(String text, String tName, boolean updatePosition) {
		initializeTagProcessing();
		
		// load all the attribute names and values of this tag
		do {
			loadNextAttribute(text);
			if(attributeName!=null) {
				processAttribute(tName, attributeName, text, attributeValueStart, attributeValueLength);
			}  // if(attributeName!=null)
		} while(attributeName!=null);
		
		if(updatePosition) {
			finalizeTagProcessing();
		}  // if(updatePosition)
	}  // private void processTag(String text, String tName, boolean updatePosition)
	
	
	/**
	 * Reads one attribute at position. Values may be quoted or bare and end at the first quote,
	 * space, '/' or '>'. At '/' or '>' the tag ends: attributeName becomes null and position moves
	 * past ">" or "/>".
	 */
	private void loadNextAttribute(String text) {
		char ch = text.charAt(position);
		if(ch==' ') {
			do {
				position++;
			} while(text.charAt(position)==' ');

			getAttributeName(text);
			
			if(attributeName != null && text.charAt(position) == '=') {
				attributeValueStart = position + 1;
				if(text.charAt(attributeValueStart) == '"') {
					attributeValueStart++;
				}  // if(text.charAt(attributeValueStart) == '"')
		
				position = getIndexOfAttributeEnd(text, attributeValueStart);
				attributeValueLength = position - attributeValueStart;
			}  // if(attributeName != null && text.charAt(position) == '=')
		} else if(ch=='/' || ch=='>') {  // the end of this tag has been reached
			attributeName = null;
			attributeValueStart = -1;
			attributeValueLength = 0;
			
			if(ch=='/') {
				isSelfClosing = true;
				position++;
			}
			
			position++;
		}  // if(ch==' ') else
	}  // private void loadNextAttribute(String text)
	
	
	/**
	 * Attribute names are tried from the end of the list and need a following '=', space, '/' or
	 * '>'.
	 */
	private void getAttributeName(String text) {
		attributeName = null;
		attributeValueStart = -1;
		attributeValueLength = 0;
		
		for(int m=attributeNames.length-1; m>=0; m--) {
			String currentAttrName = attributeNames[m];
			if(text.startsWith(currentAttrName, position)) {
				int nameEnd = position + currentAttrName.length();
				char ch = text.charAt(nameEnd);
				if(ch=='=' || ch==' ' || ch=='/' || ch=='>') {
					attributeName = currentAttrName;
					position = nameEnd;
					break;
				}  // if(ch=='=' || ch==' ' || ch=='/' || ch=='>')
			}  // if(text.startsWith(currentAttrName, position))
		}  // for(int m=attributeNames.length-1; m>=0; m--)
	}  // private void getAttributeName(String text)
	
	
	/**
	 * Returns the nearest end character at or after start, or -1 if none occurs.
	 */
	private int getIndexOfAttributeEnd(String text, int start) {
		int index = -1;
		for(int i=0; i<attributeEndChars.length; i++) {
			int newIndex = text.indexOf(attributeEndChars[i], start);
			if(newIndex>=0) {
				if(index<0 || newIndex<index) {
					index = newIndex;
				}
			}  // if(newIndex>=0)
		}  // for(int i=0; i<attributeEndChars.length; i++)
		
		return index;
	}  // private int getIndexOfAttributeEnd(String text, int start)
	
	
	/**
	 * Runs before the attributes are read and sets the defaults they may override. A closing xml
	 * tag ends parsing and, in the writing pass, stores the size of the last page.
	 */
	private void initializeTagProcessing() {
		if(tagName=="xml") {
			if(isClosingTag) {
				if(controlData!=null) {
					updatePageSizes(pageIndex);
				}  // if(controlData != null)
				
				finished = true;
			}  // if(isClosingTag)
		} else if(tagName=="pagebr" && !inTable) {
			// nothing to prepare for a page break
		} else if(tagName=="table") {
			if(!isClosingTag) {
				inTable = true;
				firstRowPass = true;
				// The table width defaults to the full text width.
				cellWidth = width;
				rowAlignOption = 0;  // left
				cellPaddingX = 0;
				cellPaddingY = 0;
				cellSpacingX = 0;
				cellSpacingY = 0;
				// Alpha 0 means no background fill unless bgcolor is given.
				backgroundColor = 0x00FFFFFF;
				imageIndex = -1;
			} else {
				inTable = false;
			}  // if(!isClosingTag) else
			inRow = false;
			inCell = false;
		} else if(tagName=="tr" && inTable) {
			if(!isClosingTag) {
				inRow = true;
				// -1 means no minimum row height was given.
				cellWidth = -1;
				rowAlignOption = 0;  // top
			} else {
				inRow = false;
			}  // if(!isClosingTag) else
			inCell = false;
		} else if(tagName=="td" && inRow) {
			if(inTable && inRow) {  // a td tag must be inside a tr tag inside a table tag
				if(!isClosingTag) {
					inCell = true;
					cellFontIndex = defaultFontIndex;
					cellIndex++;
					cellWidth = -1;
					// Cell widths are relative unless a plain number without '%' is given.
					percentWidth = true;
					rowAlignOption = 0;  // left
				} else {
					inCell = false;
				}
			}  // if(inTable && inRow)
		} else if(tagName=="font") {
			imageIndex = -1;
		} else if(tagName=="paintable" && (!inTable || inCell)) {
			imageIndex = -1;
			transformIndex = 0;
		} else if(tagName=="typematic") {
			typematicMillis = -1;  // used to indicate that no repeat interval has been given
		} else if(tagName=="trigger" && (!inTable || inCell)) {
			imageIndex = -1;
		}
	}  // private void initializeTagProcessing()

	
	private void processAttribute(String tName, String aName, String text, int valueStart, int valueLength) {
		if(tName=="xml") {
			// nothing needs to be to processed here
		} else if(tName=="pagebr") {
			// no attributes are needed for now for ending a page
		} else if(tName=="table") {
			if(aName=="width") {
				int valueEnd = valueStart + valueLength;
				// Table width, padding and spacing percentages refer to the canvas size, not the
				// text width.
				cellWidth = parsePercent(valueStart, valueEnd, c.canvasGetWidth());
				position = valueEnd;
			} else if(aName=="align") {
				rowAlignOption = processAttributeOptions(horizontalAlignNames);
			} else if(aName=="cellpadding") {
				int valueEnd = valueStart + valueLength;
				// The comma may be missing or lie past the value; Math.min keeps -1 when missing,
				// and that is replaced by the value end.
				int lastIndex = Math.min(valueEnd, text.indexOf(',', valueStart));
				if(lastIndex<0) {
					lastIndex = valueEnd;
				}
				// One value serves both axes: "4" sets X and Y to 4, and "10%" gives 10% of the
				// canvas width and 10% of its height. "2,6" gives X 2 and Y 6.
				cellPaddingX = parsePercent(valueStart, lastIndex, c.canvasGetWidth());
				if(lastIndex<valueEnd) {
					lastIndex++;
					valueStart = lastIndex;
					lastIndex = valueEnd;
				}
				cellPaddingY = parsePercent(valueStart, lastIndex, c.canvasGetHeight());
				position = valueEnd;
			} else if(aName=="cellspacing") {
				int valueEnd = valueStart + valueLength;
				int lastIndex = Math.min(valueEnd, text.indexOf(',', valueStart));
				if(lastIndex<0) {
					lastIndex = valueEnd;
				}
				cellSpacingX = parsePercent(valueStart, lastIndex, c.canvasGetWidth());
				if(lastIndex<valueEnd) {
					lastIndex++;
					valueStart = lastIndex;
					lastIndex = valueEnd;
				}
				cellSpacingY = parsePercent(valueStart, lastIndex, c.canvasGetHeight());
				position = valueEnd;
			} else if(aName=="bgcolor") {
				backgroundColor = parseColor(valueStart, valueStart + valueLength);
			} else if(aName=="bgimg") {
				// Clamped to the last paintable index; with no paintables the result is -1,
				// meaning no image.
				imageIndex = parseInt(text, valueStart, valueStart + valueLength, paintables.length);
			}
		} else if(tName=="tr") {
			if(inTable) {
				if(aName=="valign") {
					rowAlignOption = processAttributeOptions(verticalAlignNames);
				} else if(aName=="height") {
					int valueEnd = valueStart + valueLength;
					// For a row, cellWidth holds the minimum row height, which finalizeTagRow
					// reads into rowHeight.
					cellWidth = parsePercent(valueStart, valueEnd, c.canvasGetHeight());
					position = valueEnd;
				}
			}  // if(inTable)
		} else if(tName=="td") {
			if(inRow) {  // td tags only allowed inside tr tags inside table tags
				if(aName=="width") {
					int valueEnd = valueStart + valueLength;
					// A negative base lets the sign tell the units apart. "25%" gives 25 * -10000
					// / 100 = -2500, negated to 2500 on the 10000 scale, while "40" stays 40
					// pixels. "0%" yields 0 and so counts as 0 pixels.
					cellWidth = parsePercent(valueStart, valueEnd, -unlimitedWidth);
					if(cellWidth>=0) {
						percentWidth = false;
					} else {
						cellWidth = -cellWidth;
					}  // if(cellWidth>=0) else (percent width)
					position = valueEnd;
				} else if(aName=="align") {
					rowAlignOption = processAttributeOptions(horizontalAlignNames);
				}
			}  // if(inRow)
		} else if(tName=="font") {
			if(aName=="id") {
				imageIndex = parseInt(text, valueStart, valueStart + valueLength, fonts.length);
			}
		} else if(tName=="paintable") {
			if(!inTable || inCell) {
				if(aName=="id") {
					imageIndex = parseInt(text, valueStart, valueStart + valueLength, paintables.length);
				} else if(aName=="transform") {
					transformIndex = processAttributeOptions(transformNames);
				}
			}
		} else if(tName=="typematic") {
			if(aName=="millis") {
				typematicMillis = parseInt(text, valueStart, valueStart + valueLength, -1);
			}
		} else if(tName=="trigger") {
			if(aName=="id") {
				// A limit of -1 leaves the trigger id unclamped.
				imageIndex = parseInt(text, valueStart, valueStart + valueLength, -1);
			}
		}
		
		// Skips the closing quote of a quoted value.
		if(text.charAt(position)=='"') {
			position++;
		}
	}
	
	
	/**
	 * Returns the index of the last option the value starts with, or 0 when none matches. Only the
	 * prefix is compared.
	 */
	private int processAttributeOptions(String[] options) {
		int numberOfOptions = options.length;
		int index = -1;
		for(int i=0; i<numberOfOptions; i++) {
			String optionName = options[i];
			if(s.startsWith(optionName, attributeValueStart)) {
				index = i;
			}
		}  // for(int i=0; i<numberOfOptions; i++)
		
		return index<0?0:index;
	}  // private int processAttributeOptions(String[] options)
	
	
	/** Parses an integer value in the text, skipping all characters that are not digits. 
	 * @param startIndex the starting index from which the value will be looked for
	 * @param lastIndex the last index after which the value will no longer be looked for
	 * @param invalidIndex if not negative, the value is limited to invalidIndex-1
	 * @return the parsed value
	 */
	private int parseInt(String text, int startIndex, int lastIndex, int invalidIndex) {
		// Non-digits are skipped rather than ending the number: "a1b2" gives 12 and "-3" gives 3.
		int value = 0;
		char ch;
		int i;
		for(i=startIndex; i<lastIndex; i++) {
			ch = text.charAt(i);
			if(ch>='0' && ch<='9') {
				value *= 10;
				value += ch - '0';
			}
		}  // for(i=startIndex; i<lastIndex; i++)
		
		// e.g. id 9 with 4 fonts gives 3.
		if(invalidIndex>=0 && value>=invalidIndex) {
			value = invalidIndex-1;
		}  // if(invalidIndex>=0 && value>=invalidIndex)

		return value;
	}  // private int parseInt(String text, int startIndex, int lastIndex, int invalidIndex)
	
	
	/** Parses a possibly decimal or percent value in the text. 
	 * @param startIndex the starting index from which the value will be looked for
	 * @param lastIndex the last index after which the value will no longer be looked for
	 * @param baseValue the value that 100% equals to
	 * @return the parsed value, truncated to an integer
	 */
	private int parsePercent(int startIndex, int lastIndex, int baseValue) {
		// Example: "12.5%" with base 200 reads 125 with multiplier 10, then 125*200 = 25000
		// divided by 1000 gives 25. Without '%' the base is ignored, so "7.5" gives 7.
		int value = 0;
		int multiplier = 1;
		boolean decimals = false;
		boolean percent = false;
		char ch;
		int i;
		for(i=startIndex; i<lastIndex; i++) {
			ch = s.charAt(i);
			if(ch>='0' && ch<='9') {
				value *= 10;
				value += ch - '0';
				if(decimals) {
					multiplier *= 10;
				}
			} else {
				if(ch=='%') {
					percent = true;
					break;
				}
				if(ch=='.') {
					decimals = true;
				}
			}  // ch>='0' && ch<='9') else (separator)
		}  // for(i=startIndex; i<lastIndex; i++)
		
		if(percent) {
			value *= baseValue;
			multiplier *= 100;
		}
		if(multiplier>1) {
			value /= multiplier;
		}
		
		return value;
	}  // private int parsePercent(int startIndex, int lastIndex, int baseValue)

	
	/** Parses a RGB color value in the text. 
	 * @param startIndex the starting index from which the value will be looked for
	 * @param lastIndex the last index after which the value will no longer be looked for
	 * @return the possibly opaque color value, if no alfa was defined: always opaque
	 */
	private int parseColor(int startIndex, int lastIndex) {
		// Every character shifts the color by 4 bits, but a leading '#' only shifts zero, so
		// "#FF8000" and "FF8000" are equal. Up to six digits get opaque alpha ("#FF8000" gives
		// 0xFFFF8000). Eight digits carry their own alpha: "80FF8000" stays 0x80FF8000.
		int len = lastIndex - startIndex;
		if(s.charAt(startIndex)=='#') {
			len--;
		}
		
		int color = 0;
		char ch;
		int i;
		for(i=startIndex; i<lastIndex; i++) {
			ch = s.charAt(i);
			color <<= 4;
			if(ch>='0'&&ch<='9') {
				color += (int)ch - (int)'0';
			} else if(ch>='a'&&ch<='f') {
				color += (int)ch - (int)'a' + 10;
			} else if(ch>='A'&&ch<='F') {
				color += (int)ch - (int)'A' + 10;  // upper case also accepted
			}  // ch>='0'&&ch<='9' else ch>='a'&&ch<='f' else ch>='A'&&ch<='F'
		}  // for(i=startIndex; i<lastIndex; i++)

		if(len<=6) {
			color |= 0xFF000000;
		}
		
		return color;
	}  // private int parseColor(int startIndex, int lastIndex)

	
	private void finalizeTagProcessing() {
		if(tagName=="xml") {
			if(isClosingTag) {
				if(tableControlActive) {
					// An image clip still active from the last table is closed at the end of the
					// text.
					addControlStatement((short)9);  // clip end
					tableControlActive = false;
				}  // if(tableControlActive)
			}  // if(isClosingTag)
		} else if(tagName=="pagebr" && !inTable) {
			addControlStatement((short)0);  // page break
		} else if(tagName=="table") {
			finalizeTagTable();
		} else if(tagName=="tr") {
			if(inTable) {
				finalizeTagRow();
			}
		} else if(tagName=="td" && inTable && inRow) {
			if(isSelfClosing) {
				inCell = false;
			} else {
				finalizeTagCell();
			}
		} else if(tagName=="font") {
			if(!isClosingTag) {
				if(imageIndex>=0 && imageIndex<fonts.length) {
					if(inTable) {
						if(inCell) {
							setCellFont(imageIndex);
						}
					} else {
						defaultFontIndex = imageIndex;
					}  // if(inTable) else
				}  // if(imageIndex>=0 && imageIndex<fonts.length)
			}  // if(!isClosingTag)
			// A self-closing font tag selects the font and reverts at once.
			if(isClosingTag || isSelfClosing) {
				if(inTable) {
					if(inCell && cellFontIndex!=defaultFontIndex) {
						setCellFont(defaultFontIndex);
					}
				} else {
					defaultFontIndex = -1;
				}  // if(inTable) else
			}  // if(isClosingTag || isSelfClosing)
		} else if(tagName=="paintable" && (!inTable || inCell)) {
			// do nothing
		} else if(tagName=="typematic") {
			if(!isClosingTag && typematicMillis>=0) {
				if(typematicMillis>=0) {
					typematicStep = typematicMillis;
				}
				typematicActive = true;
				// The 32-bit reveal offset is split into high and low words.
				controlArgs[0] = (short)(typematicOffset >>> 16);
				controlArgs[1] = (short)(typematicOffset & 0x0000FFFF);
				controlArgs[2] = (short)typematicMillis;
				addControlStatement((short)6);  // typematic start
			}  // if(typematic switch on)
			
			// A self-closing typematic tag adds one step of delay at this point.
			if(isSelfClosing) {
				typematicOffset += typematicStep;
			}  // if(isSelfClosing)
			
			// A typematic tag without millis only ends an active reveal and never starts one.
			if(isClosingTag || typematicMillis<0 || isSelfClosing) {
				addControlStatement((short)7);  // typematic end
				typematicActive = false;
			}  // typematic off
		} else if(tagName=="trigger") {
			if(!isClosingTag) {
				controlArgs[0] = (short)imageIndex;
				controlArgs[1] = 0;
				controlArgs[2] = 0;
				addControlStatement((short)10);  // trigger
			}
		}
	}  // private void finalizeTagProcessing()
	
	
	/**
	 * Emits a set-font statement only when the font changes; a page break resets currentFontIndex
	 * to -1.
	 */
	private void setCellFont(int fontIndex) {
		cellFontIndex = fontIndex;
		if(currentFontIndex!=cellFontIndex) {
			controlArgs[0] = (short)cellFontIndex;
			addControlStatement((short)4);  // set font
			currentFontIndex = cellFontIndex;
		}
	}  // private void setCellFont(int fontIndex)
	
	
	/**
	 * Rows are first run through with measuring set to get tableHeight, and the pageY, imageIndex
	 * and clip state changed by that run are restored. Background and image statements come before
	 * the row content. The rows are written later as the main loop reaches their tr tags, since
	 * processTableRows returns position to the table start.
	 */
	private void finalizeTagTable() {
		if(inTable) {
			tableAlign = rowAlignOption;
			tableWidth = Math.min(cellWidth, width);
			measuring = true;
			tableHeight = cellSpacingY;
			int oldPageY = pageY;
			int oldImageIndex = imageIndex;
			boolean oldTableControlActive = tableControlActive;
			processTableRows();
			pageY = oldPageY;
			imageIndex = oldImageIndex;
			tableControlActive = oldTableControlActive;
			measuring = false;

			// A negative height means unpaged. A table taller than the rest of a non-empty page
			// starts a new page.
			if((height>=0 && pageY>0)  &&  tableHeight+pageY>height) {
				addControlStatement((short)0);  // page break
			}  // if the table does not fit on the rest of the page

			if(maxPageWidth<tableWidth) {
				maxPageWidth = tableWidth;
			}
			maxPageHeight += tableHeight;
			
			if((backgroundColor & 0xFF000000)==0  &&  imageIndex<0) {
				// table only contains transparent background color and no image
				if(tableControlActive) {
					addControlStatement((short)9);  // clip end
					tableControlActive = false;
				}
			} else {
				int tableX;
				if(tableAlign == 1) {  // center
					// e.g. text width 240 and table 200, centered, gives x 20.
					tableX = (width - tableWidth) >> 1;
				} else if(tableAlign == 2) {  // right
					tableX = width - tableWidth;
				} else {
					tableX = 0;
				}
				
				// set a possible image clipped area as active
				if(imageIndex >= 0) {
					controlArgs[0] = (short)tableX;
					controlArgs[1] = (short)pageY;
					controlArgs[2] = (short)tableWidth;
					controlArgs[3] = (short)tableHeight;
					
					addControlStatement((short)8);  // set clip
					tableControlActive = true;
				} else {
					if(tableControlActive) {
						addControlStatement((short)9);  // clip end
						tableControlActive = false;
					}  // if(tableControlActive)
				}  // if(imageIndex >= 0) else
				
				if((backgroundColor & 0xFF000000)!=0) {
					controlArgs[0] = (short)tableX;
					controlArgs[1] = (short)pageY;
					controlArgs[2] = (short)tableWidth;
					controlArgs[3] = (short)tableHeight;
					controlArgs[4] = (short)(backgroundColor >>> 16);
					controlArgs[5] = (short)backgroundColor;
					addControlStatement((short)2);  // fill rectangle
				}
				
				if(imageIndex >= 0) {
					controlArgs[0] = (short)tableX;
					controlArgs[1] = (short)pageY;
					controlArgs[2] = (short)tableWidth;
					controlArgs[3] = (short)tableHeight;
					controlArgs[4] = (short)imageIndex;
					controlArgs[5] = (short)transformIndex;
					addControlStatement((short)3);  // paintable area
				}  // if(imageIndex >= 0)
			}
			
			pageY += cellSpacingY;
		}  // if(inTable)
	}  // private void finalizeTagTable()

	
	/**
	 * An opening tr walks its cells twice: a layout pass storing each column's content height,
	 * then, unless measuring, a writing pass. A closing tr advances pageY, except in the first-row
	 * and layout passes.
	 */
	private void finalizeTagRow() {
		if(inRow) {
			cellIndex = -1;
			if(firstRowPass) {
				initializeTableColumnData();
			}

			// columnHeights may be longer from an earlier table; only the first columnCount
			// entries are used.
			int i = columnCount -1;
			while(i>=0) {
				columnHeights[i] = 0;
				i--;
			}  // while(i>=0)
			
			layoutPhase = true;
			cellIndex = -1;
			processTableCells();
			cellIndex = -1;
			layoutPhase = false;
			
			// The row is as tall as its tallest column, but at least the tr height.
			rowHeight = cellWidth;
			i = columnCount - 1;
			while(i>=0) {
				int height = columnHeights[i];
				if(height > rowHeight) {
					rowHeight = height;
				}
				i--;
			}  // while(i>=0)
			tableHeight += rowHeight + cellSpacingY;
			
			rowAlign = rowAlignOption;
			
			if(!measuring) {
				cellIndex = -1;
				// Continues after the row end so the main loop does not process these cells again.
				position = processTableCells();
				cellIndex = -1;
			}
		} else {
			if(!firstRowPass&&!layoutPhase) {
				pageY += rowHeight + cellSpacingY;
			}
		}  // if(inRow) else
	}  // private void finalizeTagRow()
	
	
	/**
	 * Counts the columns of the first row and computes the x-coordinate of the first column
	 * and the widths left for relative and automatic column widths.
	 */
	private void initializeTableColumnData() {
		// Example: a table 200 wide with 3 columns and cellSpacingX 4 leaves 200 - 4*4 = 184. A
		// 46-pixel column uses 46*10000/184 = 2500 of the scale and a "25%" column another 2500.
		// The column without a width gets the remaining 5000.
		usedWidth = 0;
		fixedColumnWidth = 0;
		autoColumnCount = 0;
		autoColumnWidth = 0;
		processTableCells();  // counts the cells and collects the width recommendations of the first row

		columnCount = cellIndex + 1;
		int statesSize = columnCount << 1;  // the number of integers needed is two for each column 
		cellIndex = -1;
		
		// Arrays are reused when large enough; every columnX entry is set to -1, meaning not yet
		// computed.
		if(columnHeights==null || columnHeights.length<columnCount) {
			columnX = new int[statesSize];
			columnHeights = new int[columnCount];
		}

		int i = statesSize - 1;
		while(i>=0) {
			columnX[i] = -1;
			i--;
		}
		
		columnAvailableWidth = Math.max(tableWidth - cellSpacingX*(columnCount+1), 0);  // cellSpacingX is needed also for the left and right ends besides the spaces in between columns
		if(fixedColumnWidth>0) {
			usedWidth += (fixedColumnWidth *unlimitedWidth) / columnAvailableWidth;
		}
		int remaining = unlimitedWidth - usedWidth;
		if(remaining>0 && autoColumnCount>0) {
			autoColumnWidth = remaining / autoColumnCount;
		}

		int tableX;
		if(columnCount>0) {
			if(tableAlign == 1) {  // center
				tableX = (width - tableWidth) >> 1;
			} else if(tableAlign == 2) {  // right
				tableX = width - tableWidth;
			} else {
				tableX = 0;
			}
			// Only the first column's x is known here; the others are derived as their cells are
			// visited.
			columnX[0] = tableX + cellSpacingX;
		}

		firstRowPass = false;
		usedWidth = 0;
	}  // private void initializeTableColumnData()
	
	
	/**
	 * The first row pass only collects width requests. Later passes compute each column's x and
	 * width on first use, then lay out or write the cell text up to the next table, tr, td or xml
	 * tag.
	 */
	private void finalizeTagCell() {
		if(inCell) {
			if(!firstRowPass) {
				int p = cellIndex << 1;
				int x = columnX[p];
				int w = columnX[p+1];
				if(w<0) {  // width of this column not computed yet
					if(p!=0) {
						// The previous column's x plus its width plus the spacing.
						x = columnX[p-2] + columnX[p-1] + cellSpacingX;
					}

					// Sums the widths of the columns to the left, the odd entries of columnX.
					int myLeft = 0;
					int i = p - 1;
					while(i>=0) {
						myLeft += columnX[i];
						i -= 2;
					}

					int myWidth;
					if(percentWidth) {
						if(cellWidth<0) {
							cellWidth = autoColumnWidth;
						}
						// Relative widths never exceed 100% in total; a column asking for more
						// gets what is left.
						if(usedWidth + cellWidth > unlimitedWidth) {
							cellWidth = unlimitedWidth - usedWidth;
						}
						usedWidth += cellWidth;
						// e.g. 2500 of 10000 with 184 pixels available gives 46 pixels.
						myWidth = (cellWidth * columnAvailableWidth) / unlimitedWidth;
					} else {
						myWidth = cellWidth;
					}
					w = Math.min(myWidth, columnAvailableWidth - myLeft);
					columnX[p] = x;
					columnX[p+1] = w;
				}  // if(w<0)
				
				int endPosition = getNextLineTagIndex(s, position, cellEndTagNames);

				final int cellBottom;
				int cellY;
				w -= cellPaddingX << 1;
				if(!layoutPhase && !measuring) {
					x += cellPaddingX;
					cellBottom = this.columnHeights[cellIndex];
					cellY = this.pageY + cellPaddingY;
					// cellBottom is the content height from the layout pass. With row 40 and
					// content 30, bottom moves text down 10 and middle moves it 5.
					if(rowAlign==2) {  // bottom
						cellY -= cellBottom - rowHeight;
					} else if(rowAlign==1) {  // middle
						cellY -= (cellBottom - rowHeight) >> 1;
					}
					setCellFont(defaultFontIndex);
				} else {
					cellY = cellBottom = 0;  // no content is written so these are not used
				}
				
				while(position<endPosition) {
					int lineIndex = position;
					int lineFontIndex = getLineData(s, lineIndex, endPosition, w, defaultFontIndex, cellFontIndex, lineInfo);
					if(layoutPhase || measuring) {
						cellFontIndex = lineFontIndex;
					}
					
					if(lineIndex==lineInfo[2]) {  // the end of line and the start of tag have the same value: an embedded tag alone has prevented reading any text
						position = s.indexOf(tagName, lineIndex) + tagName.length();  // advance over the tag name
						processTag(s, tagName, false);  // get the tag's attributes
						break;
					} else if(layoutPhase) {
						cellY += lineInfo[4];
					} else if(!measuring) {
						int lineX;
						if(this.rowAlignOption==2) {  // right
							// Right-aligned lines also keep cellPaddingX from the right edge.
							int endX = w - lineInfo[3];
							lineX = x + endX;
						} else if(this.rowAlignOption==1) {  // center
							int endPadding = w - lineInfo[3];
							endPadding >>= 1;
							lineX = x + endPadding;
						} else {
							lineX = x;
						}
						
						position = lineInfo[0];
						writeLineControlTags(position + lineInfo[1], lineX, cellY + lineInfo[5]);
						
						cellY += lineInfo[4];
					}
					position = lineInfo[2];
				}  // while(position<endPosition)

				if(layoutPhase) {
					this.columnHeights[cellIndex] = cellY + (cellPaddingY << 1);
				}
			} else {  // firstRowPass: add the width recommendation
				if(percentWidth) {  // relative width
					if(cellWidth<0) {
						autoColumnCount++;  // no width given: the column shares the remaining width
					} else {
						usedWidth += cellWidth;
					}
				} else {
					fixedColumnWidth += cellWidth;  // width given in pixels
				}
			}
		} else {
			// A closing td ends an active typematic reveal.
			if(typematicActive) {
				addControlStatement((short)7);  // typematic end
				typematicActive = false;
			}
		}  // if(inCell) else (processing outside all cells)
	}  // private void finalizeTagCell()

	
	/** Adds the text and paintables found in the given line into the control data. 
	 * @param endPosition the end position of the line in the text
	 * @param indexX the x-coordinate where the line starts
	 * @param indexY the y-coordinate of the base line of the text
	 */
	private void writeLineControlTags(int endPosition, int indexX, int indexY) {
		// Text between inline tags becomes one text statement per run; each inline tag is applied
		// as it is reached.
		int startIndex = getNextLineTagIndex(s, this.position, inlineTagNames);  // the start of the next inline tag
		int endIndex;
		if(startIndex<=endPosition && startIndex>=0) {
			endIndex = startIndex;
		} else {
			endIndex = endPosition;
		}
		
		while(position<endPosition) {
			if(position==endIndex) {
				position = s.indexOf(tagName, endIndex) + tagName.length();  // advance over the tag name
				processTag(s, tagName, true);  // get the tag's attributes and apply them

				if(tagName=="paintable") {
					Paintable p = paintables[imageIndex];
					int offsetX = p.getOffsetX(transformIndex);
					int realWidth = p.getWidth(transformIndex);
					if(offsetX<0) {
						// A negative x offset shifts the drawing right so the image starts at
						// indexX.
						controlArgs[0] = (short)(indexX - offsetX);
					} else {
						controlArgs[0] = (short)indexX;
					}
					controlArgs[1] = (short)indexY;
					controlArgs[2] = (short)imageIndex;
					controlArgs[3] = (short)transformIndex;
					addControlStatement((short)1);  // paintable
					
					// For a negative offset the advance is the larger of the width and the offset;
					// offset -10 with width 6 advances 10.
					if(offsetX>=0) {
						indexX = indexX + offsetX + realWidth;
					} else {
						if(-offsetX <= realWidth) {
							indexX = indexX + realWidth;
						} else {
							indexX = indexX + -offsetX;
						}
					}
					if(typematicActive && typematicOffset>=0) {
						typematicOffset += typematicStep;
					}
				} else if(tagName=="pagebr") {
					break;
				}  // if(paintable) else if(pagebr)
				
				startIndex = getNextLineTagIndex(s, position, inlineTagNames);  // the start of the next inline tag
				if(startIndex<=endPosition && startIndex>=0) {
					endIndex = startIndex;
				} else {
					endIndex = endPosition;
				}
			} else {  // text before the next inline tag
				RichFont font = cellFontIndex<0 ? defaultFont : fonts[cellFontIndex];
				int anchor;
				if(rowAlignOption==2) {  // right
					// Anchor 8 is right, 1 center and 4 left, with 0x40 added to every text
					// anchor; drawX is the point the anchor refers to.
					anchor = 8;
				} else if(rowAlignOption==1) {  // center
					anchor = 1;
				} else {
					anchor = 4;
				}
				
				int textLength = endIndex - position;
				int textWidth = font.getWidth(s, position, textLength);
				int drawX;
				if(rowAlignOption==2) {
					drawX = indexX + textWidth;
				} else if(rowAlignOption==1) {
					int halfWidth = textWidth >> 1;
					drawX = indexX + halfWidth;
				} else {
					drawX = indexX;
				}
				controlArgs[0] = (short)drawX;
				controlArgs[1] = (short)indexY;
				controlArgs[2] = (short)position;
				controlArgs[3] = (short)textLength;
				controlArgs[4] = (short)(anchor | 0x40);
				addControlStatement((short)5);  // text
				
				indexX += textWidth;
				position = endIndex;
				
				if(typematicActive && typematicOffset>=0) {
					// Each character of the run adds one typematic step.
					typematicOffset += typematicStep*textLength;
				}
			}  // if(position==endIndex) else (text)
		}  // while(position<endPosition)
	}  // private void writeLineControlTags(int endPosition, int indexX, int indexY)
	
	
	/**
	 * Writes the statement code and its argument words from controlArgs, or in the counting pass
	 * only adds its size. controlSizes includes the code word, so a statement of size 5 copies
	 * controlArgs[0..3]. Both branches must apply the same page break state changes, or the passes
	 * would disagree.
	 */
	private void addControlStatement(short controlStatement) {
		int controlStatementSize = controlSizes[controlStatement];
		
		if(controlData != null) {
			int origCSPosition = controlDataLength;
			controlData[controlDataLength++] = (short)controlStatement;
			controlStatementSize--;
			for(int j=0; j<controlStatementSize; j++) {
				controlData[controlDataLength++] = controlArgs[j];
			}
			
			if(controlStatement==0) {  // page break
				if(pageIndex>=0) {
					// Stores the closing page's size before the counters are reset.
					updatePageSizes(pageIndex);
					maxPageWidth = 0;
					maxPageHeight = 0;
				}
				
				pageIndex++;
				pageY = 0;
				typematicActive = false;
				typematicOffset = 0;
				currentFontIndex = -1;  // invalidates the font
				
				// The page offset entry points at this page break statement.
				controlData[3 + pageIndex] = (short)origCSPosition;
			}  // if(page break)
		} else {
			controlDataLength += controlStatementSize;

			if(controlStatement==0) {  // page break
				pageIndex++;
				pageY = 0;
				typematicActive = false;
				typematicOffset = 0;
				currentFontIndex = -1;  // invalidates the font
			}
		}
	}  // private void addControlStatement(short controlStatement)
	
	
	/**
	 * The two argument words of the page's page break statement receive its width and height.
	 */
	private void updatePageSizes(int pageIndex) {
		short pageStart = controlData[3 + pageIndex];
		controlData[pageStart + 1] = (short)maxPageWidth;
		controlData[pageStart + 2] = (short)maxPageHeight;
	}  // private void updatePageSizes(int pageIndex)
	
	
	/** Runs through the rows of the current table up to its closing tag and restores the table state afterwards. 
	 */
	private void processTableRows() {
		// Only table, tr and td tags are processed. The closing table tag clears inTable, which
		// ends the run; position and the table attributes are restored so the rows can be walked
		// again.
		int oldTablePosition = position;
		int oldCellWidth = cellWidth;
		int oldCellPaddingX = cellPaddingX;
		int oldCellPaddingY = cellPaddingY;
		int oldCellSpacingX = cellSpacingX;
		int oldCellSpacingY = cellSpacingY;
		int oldRowAlignOption = rowAlignOption;

		cellIndex = -1;
		do {
			loadNextTag();
			if(tagName!="td" && tagName!="tr" && tagName!="table") {
				continue;
			}
			processTag(s, tagName, true);
			
			if(!inTable) {  // the closing table tag has been processed
				position = oldTablePosition;
				cellWidth = oldCellWidth;
				cellPaddingX = oldCellPaddingX;
				cellPaddingY = oldCellPaddingY;
				cellSpacingX = oldCellSpacingX;
				cellSpacingY = oldCellSpacingY;
				rowAlignOption = oldRowAlignOption;
				
				inTable = true;
				inRow = false;
				inCell = false;
				return;
			}  // if(!inTable)
		} while (true);
	}  // private void processTableRows()
	
	
	/** Runs through the cells of the current row and restores the row state afterwards. 
	 * @return the position where the row ended
	 */
	private int processTableCells() {
		// Ends at a tag that clears inRow (a closing tr or a table tag) or when no tag is left.
		// Returns the position after that tag and restores position, firstRowPass and attributes
		// so the row can be walked again.
		int oldRowPosition = position;
		boolean oldFirstRowPass = firstRowPass;
		int oldCellWidth = cellWidth;
		int oldCellPaddingX = cellPaddingX;
		int oldCellPaddingY = cellPaddingY;
		int oldCellSpacingX = cellSpacingX;
		int oldCellSpacingY = cellSpacingY;
		int oldRowAlignOption = rowAlignOption;

		cellIndex = -1;
		do {
			loadNextTag();
			if(tagName!=null && tagName!="td" && tagName!="tr" && tagName!="table") {
				continue;
			}
			
			if(tagName==null) {
				inRow = false;  // the text ended
			} else {
				processTag(s, tagName, true);
			}
			if(!inRow) {
				int endPosition = position;
				
				position = oldRowPosition;
				firstRowPass = oldFirstRowPass;
				cellWidth = oldCellWidth;
				cellPaddingX = oldCellPaddingX;
				cellPaddingY = oldCellPaddingY;
				cellSpacingX = oldCellSpacingX;
				cellSpacingY = oldCellSpacingY;
				rowAlignOption = oldRowAlignOption;
				
				inTable = true;
				inRow = true;
				inCell = false;

				return endPosition;
			}  // if(!inRow)
		} while (true);
	}  // private int processTableCells()
	
	
	/**
	 * Returns the start of the next tag listed in validTagNames, skipping other tags, or -1 when
	 * there is none.
	 */
	private int getNextLineTagIndex(String s, int position, String validTagNames[]) {
		int count = validTagNames.length;
		
		int endIndex;
		boolean isValidTag = false;
		endIndex = position;
		do {
			endIndex = loadNextTag(s, endIndex, true);
			for(int i=0; i<count; i++) {
				if(tagName == validTagNames[i]) {
					isValidTag = true;
				}
			}
			if(endIndex >= 0 && isValidTag == false) {
				endIndex = s.indexOf(tagName, endIndex) + tagName.length();
			}
		} while(endIndex >= 0 && isValidTag == false);
		
		return endIndex;
	}
	
	
	private RichFont getFont(int fontIndex) {
		RichFont f = fontIndex<0 ? defaultFont : fonts[fontIndex];
		
		return f;
	}  // private RichFont getFont(int fontIndex)
	
	
	/** Finds the end of the text line starting at startIndex so that it fits inside maxWidth, wrapping it at a tag end or a line break character if possible.
	 * 
	 * @param s the string containing text to be measured
	 * @param startIndex the start of the line
	 * @param endIndex the index where the line ends at the latest
	 * @param maxWidth the maximum width of the line, no limit if negative
	 * @param defaultIndex the font index used after a closing font tag
	 * @param fontIndex the font index at the start of the line
	 * @param output a vector where the line's position, width and end are placed:
	 * 		0 : the position of the first character on the line
	 * 		1 : the length of the line in characters
	 * 		2 : the start position of the next line
	 * 		3 : the width of the line
	 * 		4 : the height of the line
	 * 		5 : the distance from the top of the line to the base line
	 * @return the font index at the end of the line
	 */
	private int getLineData(String s, int startIndex, int endIndex, int maxWidth, int defaultIndex, int fontIndex, int[] output) {
		RichFont currentFont = getFont(fontIndex);
		int nextTagIndex = getNextLineTagIndex(s, startIndex, inlineTagNames);
		
		int ascent = currentFont.getBaselinePosition();
		int descent = currentFont.getHeight() - ascent;
		
		boolean lineBreakNeeded = false;  // whether the line has to be wrapped at a tag end or a line break character
		int breakLength = 0;
		int i = startIndex;
		int lineLenght = 0;
		int lastIndex = startIndex;
		while(true) {
			if(lineLenght>maxWidth && maxWidth>=0) {
				lineBreakNeeded = true;
				break;
			}
			if(i>=endIndex) {
				lineBreakNeeded = true;
				break;
			}

			if(i==nextTagIndex) {
				position = s.indexOf(tagName, i) + tagName.length();  // advance over the tag name
				if(tagName=="font") {
					processTag(s, tagName, false);  // get the tag's attributes
					
					if(isClosingTag || isSelfClosing) {
						fontIndex = defaultIndex;
					} else {
						fontIndex = imageIndex;
					}
					currentFont = getFont(fontIndex);
				} else if(tagName=="paintable") {
					processTag(s, tagName, false);  // get the tag's attributes
					Paintable p = paintables[imageIndex];
					int paintableWidth = p.getWidth(transformIndex);

					// A paintable that would overflow a non-empty line is left for the next line;
					// alone on a line it is kept even if wider.
					if(lineLenght>0 && maxWidth>0 && lineLenght+paintableWidth>maxWidth) {
						break;
					}

					lineLenght += paintableWidth;

					// A negative y offset reaches above the baseline; the line's ascent and
					// descent grow to fit the paintable.
					ascent = Math.max(ascent, -p.getOffsetY(transformIndex));
					descent = Math.max(descent, p.getOffsetY(transformIndex) + p.getHeight(transformIndex));
				} else if(tagName=="pagebr") {
					break;
				} else {
					processTag(s, tagName, false);  // get the tag's attributes
				}
				i = position;
				nextTagIndex = getNextLineTagIndex(s, i, inlineTagNames);
			} else {
				char ch = s.charAt(i);

				if(ch=='\n' || ch=='\r') {
					// "\r\n" is one line break of two characters, which the next line start skips.
					if(ch=='\r' && i+1<endIndex && s.charAt(i+1)=='\n') {
						breakLength = 2;
					} else {
						breakLength = 1;
					}
					lastIndex = i;
					break;
				}  // if(ch=='\n' || ch=='\r')

				int charWidth = currentFont.getWidth(ch);
				
				// the width cannot be exceeded when adding the next character (but spaces can as trimming later on)
				if(ch != ' '  &&  lineLenght>0 && maxWidth>0 && lineLenght+charWidth>maxWidth) {
					lastIndex = i;
					lineBreakNeeded = true;
					break;
				}

				lastIndex = i++;

				lineLenght += charWidth;

				if(!lineBreakNeeded) {
					ascent = Math.max(ascent, currentFont.getBaselinePosition());
					descent = Math.max(descent, currentFont.getHeight() - currentFont.getBaselinePosition());
				}  // if(!lineBreakNeeded)
			}  // if(i==nextTagIndex) else
		}  // loop through the tags and text until text line end

		int trimmerCount;
		int end;
		int lineEnd;
		// Example: in "hello world", if 'r' no longer fits, the last space is at 5, so the line
		// ends at 6 and the width of "wo" is subtracted.
		if(lineBreakNeeded && i<endIndex) {
			// Looks back for the last tag end or break character before i; the search stops
			// once one at i-1 is found.
			end = s.lastIndexOf('>', i - 1);  // the line can also be wrapped after a tag
			for(int t=0; t<lineBreakChars.length; t++) {
				if(end<i-1) {
					end = Math.max(s.lastIndexOf(lineBreakChars[t], i - 1), end);
				} else {
					break;
				}
			}  // for(int t=0; t<lineBreakChars.length; t++)

			if(end>=startIndex) {
				lineEnd = end + 1;
				// remove the width of the characters moved to the next line
				lineLenght -= currentFont.getWidth(s, lineEnd, (i-lineEnd));
			} else {
				// With no break point in the line, it is cut at i, inside a word.
				end = lastIndex;
				lineEnd = i;
			}
		} else {
			end = lastIndex;
			lineEnd = i;
		}  // if(lineBreakNeeded && i<endIndex) else
		
		// remove the width of the spaces on the end of the line
		if(end>=startIndex  &&  s.charAt(end)==' ') {
			trimmerCount = 1;
			end--;
			while(end>startIndex  &&  s.charAt(end)==' ') {
				trimmerCount++;
				end--;
			}
			lineLenght -= trimmerCount * currentFont.getWidth(' ');
		}

		int len = lineEnd - startIndex;
		output[0] = startIndex;
		output[1] = len;
		output[2] = breakLength + (len + startIndex);
		output[3] = lineLenght;
		output[4] = ascent + descent;
		output[5] = ascent;
		
		return fontIndex;
	}
	

	/** Returns the start index in the text and the font index at the start of each page, two values for each page. 
	 * @param s the text
	 * @param paintableWidth the maximum width of a line
	 * @param pageHeight the height of a page, if negative a one-element array is returned
	 * @param fonts the fonts the text can use
	 * @param defaultFontIndex the font index used after a closing font tag
	 * @param paintables the paintables the text can use
	 * @return the page offsets and fonts
	 */
	public short[] getTextPageOffsetsAndFonts(String s, int paintableWidth, int pageHeight, RichFont[] fonts, int defaultFontIndex, Paintable[] paintables) {
		// The text, fonts and paintables are replaced only for this call.
		String oldS = this.s;
		this.s = s;
		RichFont[] oldFonts = this.fonts;
		Paintable[] oldPaintables = this.paintables;
		this.fonts = fonts;
		this.paintables = paintables;
		
		short[] pageOffsetsAndFonts = null;
		if(pageHeight>=0) {
			int length = s.length();
			int[] output = new int[6];
			if(defaultFont==null) {
				defaultFont = getCurrentCanvasFont();
			}
			for(int pass=0; pass<2; pass++) {  // the first pass counts the pages, the second one stores them
				int fontIndex = defaultFontIndex;
				int usedHeight = 0;
				int pageFontIndex = -1;
				int pageStart = 0;
				int pageCount = 0;
				int currentIndex = 0;
				while(currentIndex<length) {
					int nextFontIndex = getLineData(s, currentIndex, length, paintableWidth, defaultFontIndex, fontIndex, output);
					
					int lineHeight;
					int newHeight;
					if(currentIndex==output[2]) {  // the end of line and the start of tag have the same value: a tag alone has been loaded without reading any text
						position = s.indexOf(tagName, currentIndex) + tagName.length();  // advance over the tag name
						processTag(s, tagName, false);  // get the tag's attributes
						lineHeight = 0;
						output[2] = position;
						// usedHeight becomes pageHeight, so the next line with any height starts a
						// new page.
						newHeight = pageHeight;  // the rest of the page is left empty
					} else {
						lineHeight = output[4];
						newHeight = usedHeight + lineHeight;
					}
					
					// A new page starts only when the current page already has content, so a line
					// taller than pageHeight still gets its own page. The entry stored belongs to
					// the page being closed.
					if(newHeight > pageHeight  &&  newHeight > lineHeight) {  // the line starts a new page
						if(pageOffsetsAndFonts!=null) {
							pageOffsetsAndFonts[pageCount << 1] = (short)pageStart;
							pageOffsetsAndFonts[(pageCount << 1) + 1] = (short)pageFontIndex;
						}
						pageCount++;
						usedHeight = lineHeight;
						pageFontIndex = fontIndex;
						pageStart = currentIndex;
					} else {
						usedHeight = newHeight;
					}
					
					currentIndex = output[2];
					fontIndex = nextFontIndex;
				}  // while(currentIndex<length)
				
				// add the last page
				if(usedHeight > 0) {
					if(pageOffsetsAndFonts!=null) {
						pageOffsetsAndFonts[pageCount << 1] = (short)pageStart;
						pageOffsetsAndFonts[(pageCount << 1) + 1] = (short)pageFontIndex;
					}
					pageCount++;
				}
				
				if(pageOffsetsAndFonts==null) {
					// Allocated after the counting pass so the second pass fills it.
					pageOffsetsAndFonts = new short[pageCount << 1];
				}
			}  // for(int pass=0; pass<2; pass++)
		} else {
			pageOffsetsAndFonts = new short[1];
		}
		
		this.s = oldS;
		this.fonts = oldFonts;
		this.paintables = oldPaintables;
		return pageOffsetsAndFonts;
	}  // public short[] getTextPageOffsetsAndFonts(String s, int paintableWidth, int pageHeight, RichFont[] fonts, int defaultFontIndex, Paintable[] paintables)
	
	
	/** Restores the default line break characters. 
	 */
	public void reset() {
		// The shared break array is assigned, not copied.
		lineBreakChars = breakChars;
	}

}  // public class RichTextParser
