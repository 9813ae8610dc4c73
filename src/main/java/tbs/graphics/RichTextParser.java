/*
 * Turns an XML-like markup of tables, rows, cells, fonts, paintables, page breaks, typematic
 * blocks and triggers into a flat short array of drawing statements, and separately splits wrapped
 * text into page start offsets. getRichTextControlData runs parse twice over the same text: the
 * first pass only adds up statement sizes and counts pages, and the second writes the statements
 * into an array sized from that count. Tags are scanned by loadNextTag and processTag, which share
 * the cursor and attribute state in fields. Tables are walked repeatedly by processTableRows and
 * processTableCells, which save and restore that state so they can size the columns, then measure
 * each row, then emit it. Line breaking for both entry points goes through getLineData, which
 * relies on reset having set the wrap characters.
 */
package tbs.graphics;

import javax.microedition.lcdui.Graphics;

import jg.JgCanvas;
import jg.emulator.EmulatorBridge;

public class RichTextParser
{
	/**
	 * Characters after which getLineData may wrap a line, searched in this order; reset installs
	 * this array as lineBreakChars.
	 */
	private final static char[] wrapChars = { ' ', '@', '-' };

	/**
	 * Tag and attribute names are later compared with ==, which works because tagName and
	 * attributeName are only ever set to elements of these arrays and Java interns string
	 * literals; a name built any other way would never match.
	 */
	private static final String[] blockTags = {"xml", "table", "tr", "td", "font", "paintable", "typematic", "pagebr", "trigger"};
	/**
	 * Names are matched as whole words after a tag name; several are shared between tags, and
	 * processAttribute decides what each means for the tag at hand.
	 */
	private static final String[] attributeNames = {"width", "cellpadding", "cellspacing", "bgcolor", "bgimg", "valign", "height", "align", "id", "transform", "millis"};
	/**
	 * The index of the matched option is the stored value, so left, center and right become align
	 * 0, 1 and 2, which the table and line positioning code tests directly.
	 */
	private static final String[] horizontalAlignOptions = { "left", "center", "right" };
	/**
	 * Likewise top, middle and bottom become 0, 1 and 2 for the row's vertical alignment.
	 */
	private static final String[] verticalAlignOptions = { "top", "middle", "bottom" };
	/**
	 * The index is passed as is to the Paintable size and offset lookups and written into
	 * paintable and background image statements.
	 */
	private static final String[] transformOptions = { "none", "flipY", "flipX", "rot180", "mirrorRot270", "rot90", "rot270", "mirrorRot90" };
	
	/**
	 * Shorts taken by each statement in the control data, indexed by statement id and counting the
	 * id itself; id 5 takes 6, the id plus x, y, text start, text length and anchor.
	 * addControlStatement copies size minus one values from controlStatementArgs, so each entry
	 * must match the arguments set before its calls.
	 */
	static final short[] controlStatementSizes = { 3, 5, 7, 7, 2, 6, 4, 1, 5, 1, 4 };
	
	/**
	 * A cell's content runs up to the next of these tags.
	 */
	private static final String[] cellTerminatorTags  = {"table", "tr", "td", "xml"};
	/**
	 * Tags that interrupt a line of text; getLineData and writeLineControlTags stop at them to
	 * switch font, place a paintable, break the page or emit a statement.
	 */
	private static final String[] lineTerminatorTags = {"font", "paintable", "pagebr", "typematic", "trigger"};
	/**
	 * An attribute value ends at the earliest of these characters.
	 */
	private static final char[] attributeEndChars = {'"', ' ', '/', '>'};
	
	/**
	 * Null during the first, size-counting pass, which is how addControlStatement tells the two
	 * passes apart.
	 */
	private short[] controlData;
	private Paintable[] paintables;
	private String text;
	/**
	 * Cursor into text shared by every scanning method; the table helpers save and restore it to
	 * read rows and cells more than once.
	 */
	private int position;
	/**
	 * Nesting flags set on opening tags and cleared on closing ones; the table helpers force them
	 * back after walking ahead.
	 */
	private boolean inTable;
	private boolean inRow;
	private boolean inCell;
	private int tableAlign;
	private int tableWidth;
	/**
	 * Table width minus the spacing before, between and after the columns; percent column widths
	 * are scaled against it.
	 */
	private int usableWidth;
	private int tableHeight;
	private int columnCount;
	/**
	 * Index of the current cell in its row; each opening cell tag raises it, and the table helpers
	 * set it back to -1 before walking a row.
	 */
	private int cellIndex;
	private int maxPageWidth;
	private int totalHeight;
	private boolean parsingDone;
	private int tagStartIndex;
	private String tagName;
	/**
	 * Number of first-row cells without a width attribute.
	 */
	private int autoWidthCellCount;
	/**
	 * Share of percentScale given to each cell without a width.
	 */
	private int autoCellWidth;
	/**
	 * An x and a width per column, at 2i and 2i+1; a width of -1 marks a column not yet laid out,
	 * which finalizeTagCell fills on its first visit.
	 */
	private int[] columnPositions;
	/**
	 * Filled by getLineData with line start, text length, next line start, width, height and
	 * baseline offset.
	 */
	private int[] lineData;
	private boolean measuring;
	/**
	 * Per-column content height of the current row including vertical padding, written during the
	 * measuring walk.
	 */
	private int[] columnContentHeights;
	private int rowHeightMax;
	private int rowAlign;
	private boolean inTypematic;
	private int typematicStep;
	/**
	 * Running total of typematicStep added for each drawn character and paintable; reset at each
	 * page start and written into typematic start statements.
	 */
	private int typematicCounter;
	private char[] lineBreakChars;
	private boolean isClosingTag;
	private boolean isSingleTag;
	private String attributeName;
	private int attributeValueStart;
	private int attributeValueLength;
	private int currentFontId;
	private int cellFontId;
	private int lastFontId;
	/**
	 * In the counting pass the total size needed; in the writing pass the next write index.
	 */
	private int controlDataLength;
	private short[] controlStatementArgs;
	/**
	 * True while a clip statement for a table background image is open and still needs its closing
	 * statement.
	 */
	private boolean tableBackgroundOpen;
	/**
	 * Holds the last width-like value parsed, which is the table width, the row height or the cell
	 * width depending on the tag.
	 */
	private int currentWidth;
	/**
	 * True when the cell width is in percentScale units, false when it is in pixels.
	 */
	private boolean percentWidth;
	private int cellPaddingX;
	private int cellPaddingY;
	private int cellSpacingX;
	private int cellSpacingY;
	private int tableBackgroundColor;
	/**
	 * Scratch field for every id value: font id, paintable id, trigger id and table background
	 * image, so its meaning depends on the tag just read.
	 */
	private int paintableId;
	private int paintableTransform;
	private int align;
	private int typematicMillis;
	/**
	 * Set while finalizeTagTable walks the table only to total its height; cells emit nothing
	 * then.
	 */
	private boolean sizingTable;
	/**
	 * True from the table tag until the first row has fixed the column layout; while true, cells
	 * only add to the width sums.
	 */
	private boolean firstRowPending;
	/**
	 * While the first row is read, the sum of percent cell widths; afterwards it is reset and
	 * totals the percent already given to columns.
	 */
	private int fixedWidthSum;
	/**
	 * Sum of the first-row cell widths given in pixels.
	 */
	private int percentWidthSum;
	private int height;
	private int yOffset;
	private int width;
	private int pageCount;
	private RichFont[] fonts;
	/**
	 * The value that stands for 100 percent in cell widths, so 5000 is half the usable width.
	 */
	private int percentScale = 10000;
	private RichFont defaultFont;
	private final JgCanvas canvas;

	/**
	 * Keeps the font used when no font id is active and takes the canvas whose size percent table
	 * widths, padding and spacing refer to.
	 */
	public RichTextParser(RichFont font)
	{
		defaultFont = font;
		canvas = JgCanvas.instance;
		reset();
	}

	/**
	 * Lays out richText for pages of the given width and height in pixels; a negative height turns
	 * off the page breaks before tables. The result begins with 1, 0 and the page count, then one
	 * entry per page with the index of that page's start statement, then the statements.
	 */
	public short[] getRichTextControlData(String richText, int width, int height, RichFont[] fonts, Paintable[] paintables)
	{
		text = richText;
		this.width = width;
		this.height = height;
		this.fonts = fonts;
		
		this.paintables = paintables;
		
		controlStatementArgs = new short[7];
		lineData = new int[6];
		
		// Reset before the counting pass; parse adds statement sizes to it while controlData is
		// still null.
		controlDataLength = 0;
		
		// The first pass only measures the size of the control data
		parse();
		
		// With two pages and 40 shorts of statements the array holds 45: three header values, two
		// page start indices from index 3, then the statements from index 5.
		controlData = new short[controlDataLength + pageCount + 1 + 3];
		
		controlData[0] = (short)1;
		controlData[1] = (short)0;
		controlData[2] = (short)(pageCount + 1);
		
		// Writing starts right after the page index table.
		controlDataLength = pageCount + 1 + 3;
		
		// The same walk again, so each statement lands at the size the first pass counted.
		parse();
		
		controlStatementArgs = null;
		
		short[] returnData = controlData;

		// Cleared so that a later call begins its first pass with controlData null, which
		// addControlStatement takes as the counting mode.
		controlData = null;
		
		return returnData;
	}

	/**
	 * Walks the whole text once, opening with a page start statement and processing each top-level
	 * tag until the closing xml tag sets parsingDone.
	 */
	private void parse()
	{
		position = 0;
		tagStartIndex = -1;
		tagName = null;
		isClosingTag = false;
		isSingleTag = false;
		parsingDone = false;
		inTable = false;
		inRow = false;
		inCell = false;
		currentFontId = -1;
		lastFontId = currentFontId;
		yOffset = 0;
		inTypematic = false;
		typematicStep = 0;
		typematicCounter = 0;
		maxPageWidth = 0;
		totalHeight = 0;
		// pageCount starts at -1 so the page start statement added next raises it to 0 for the
		// first page.
		pageCount = 0;
		pageCount--;
		
		addControlStatement((short)0);
		
		while (!parsingDone)
		{
			loadNextTag();
			// Each tag is processed in full; text between top-level tags is not written, since
			// text statements come only from table cells.
			processTag(text, tagName, true);
			
			// Text after the closing xml tag is reported and left unparsed.
			if (parsingDone && position < text.length())
				EmulatorBridge.printError("When parsing XML in WrappedRichText class, </xml> tag found before end of text: " + tagStartIndex);
		}
		
		// The column arrays are dropped after each pass and reallocated by
		// initializeTableColumnData when a table needs them.
		columnPositions = null;
		columnContentHeights = null;
	}
	
	private void loadNextTag()
	{
		position = loadNextTag(text, position, false);
	}

	/**
	 * Searches from start for the next '<' followed by a known tag name, skipping any '<' that
	 * does not open one, and sets tagStartIndex, tagName and isClosingTag. It returns the index
	 * just past the tag name, or the tag's '<' when indexOnly is set; with no tag left, tagName is
	 * null and -1 is returned.
	 */
	private int loadNextTag(String textToSearch, int start, boolean indexOnly)
	{
		tagStartIndex = -1;
		tagName = null;
		
		do
		{
			start = textToSearch.indexOf('<', start);
			
			if (start >= 0)
			{
				tagStartIndex = start;
				start++;
				
				if (textToSearch.charAt(start) == '/')
				{
					isClosingTag = true;
					start++;
				}
				else
					isClosingTag = false;
				
				start = getTagName(textToSearch, start);
				
				// An unknown name such as "<b>" restarts the search one character after this '<'.
				if (tagName == null)
					start = tagStartIndex + 1;
			}
		} while (start >= 0 && tagName == null);
		
		return (indexOnly && tagName != null) ? tagStartIndex : start;
	}
	
	/**
	 * Matches a whole tag name at start: the name must be followed by a space, '/' or '>', so "tr"
	 * does not match inside "trigger". On a match it returns the index right after the name, where
	 * loadNextAttribute takes over; otherwise start comes back unchanged with tagName null.
	 */
	private int getTagName(String textToSearch, int start)
	{
		tagName = null;
		isSingleTag = false;
		
		char nextChar;
		String[] names = blockTags;
		
		for (int i = names.length - 1; i >= 0; i--)
		{
			String name = names[i];
			
			if (textToSearch.startsWith(name, start))
			{
				int offset = start + name.length();
				nextChar = textToSearch.charAt(offset);
				if (nextChar == ' ' || nextChar == '/' || nextChar == '>')
				{
					tagName = name;
					start = offset;
					
					// A name followed directly by '/' is a self-closing tag such as <pagebr/>; the
					// '/' is left for loadNextAttribute to consume.
					if (nextChar == '/')
					{
						isSingleTag = true;
						start = offset;
					}
					
					break;
				}
			}
		}
		
		return start;
	}
	
	/**
	 * Runs the stages for one tag: reset its defaults, read its attributes one by one, then, when
	 * finish is set, act on it and emit statements. Callers that only need the attribute values,
	 * such as line measuring, pass false so the emitting stage is skipped.
	 */
	private void processTag(String textToParse, String tag, boolean finish)
	{
		initializeTagProcessing();
		
		do
		{
			loadNextAttribute(textToParse);
			
			if (attributeName != null)
				processAttribute(tag, attributeName, textToParse, attributeValueStart, attributeValueLength);
		}
		while (attributeName != null);
		
		if (finish)
			finalizeTagProcessing();
	}
	
	/**
	 * Reads one attribute at position. At a space it skips blanks, matches a name and records
	 * where its value starts and how long it is, leaving position at the value's end; at '/' or
	 * '>' it clears attributeName, which ends the attribute loop, and steps past "/>" or ">".
	 */
	private void loadNextAttribute(String textToParse)
	{
		char c = textToParse.charAt(position);
		
		if (c == ' ')
		{
			do
			{
				position++;
			} while (textToParse.charAt(position) == ' ');

			getAttributeName(textToParse);
			
			if (attributeName != null)
			{
				// For width="50%" the value start moves past the opening quote and the end is the
				// closing quote, so the length is 3 and position rests on that quote, which
				// processAttribute skips afterwards.
				if (textToParse.charAt(position) == '=')
				{
					attributeValueStart = position + 1;
					
					if (textToParse.charAt(attributeValueStart) == '"')
						attributeValueStart++;
					
					position = getIndexOfAttributeEnd(textToParse, attributeValueStart);
					attributeValueLength = position - attributeValueStart;
				}
				else
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, no \"=\" found after attribute \"" + attributeName + "\" in tag \"" + tagName + "\": " + tagStartIndex);
			}
		}
		else
		{
			if (c == '/' || c == '>')
			{
				attributeName = null;
				attributeValueStart = -1;
				attributeValueLength = 0;
				
				// A '/' here marks a self-closing tag; both it and the following '>' are consumed.
				if (c == '/')
				{
					isSingleTag = true;
					position++;
				}
				
				position++;
			}
		}
	}
	
	/**
	 * Matches a whole attribute name at position, followed by '=', a space, '/' or '>', and moves
	 * position past it; attributeName stays null when nothing matches.
	 */
	private void getAttributeName(String textToParse)
	{
		attributeName = null;
		attributeValueStart = -1;
		attributeValueLength = 0;

		String[] names = attributeNames;
		
		for (int i = names.length - 1; i >= 0; i--)
		{
			String name = names[i];
			
			if (textToParse.startsWith(name, position))
			{
				int offset = position + name.length();
				char nextChar = textToParse.charAt(offset);
				if (nextChar == '=' || nextChar == ' ' || nextChar == '/' || nextChar == '>')
				{
					attributeName = name;
					position = offset;
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the earliest index at or after position of any character in attributeEndChars, or -1
	 * if none occurs.
	 */
	private int getIndexOfAttributeEnd(String textToParse, int position)
	{
		int nextEndIndex = -1;
		
		for (int i = 0; i < attributeEndChars.length; i++)
		{
			int index = textToParse.indexOf(attributeEndChars[i], position);
			if (index >= 0 && (nextEndIndex < 0 || index < nextEndIndex))
				nextEndIndex = index;
		}
		
		return nextEndIndex;
	}
	
	/**
	 * Resets per-tag state before attributes are read and keeps the table, row and cell flags in
	 * step with the tags. The closing xml tag ends parsing and, in the writing pass, stores the
	 * last page's size, since no later page start would.
	 */
	private void initializeTagProcessing()
	{
		if (tagName == "xml")
		{
			if (isClosingTag)
			{
				if (controlData != null)
					updatePageSizes(pageCount);

				parsingDone = true;
			}
		}
		else if (tagName == "pagebr" && !inTable)
			return;
		else if (tagName == "table")
		{
			// A new table starts at the page width, left aligned, with no padding or spacing and
			// no background image; attributes then override these.
			if (!isClosingTag)
			{
				inTable = true;
				firstRowPending = true;
				currentWidth = this.width;
				align = 0;
				cellPaddingX = 0;
				cellPaddingY = 0;
				cellSpacingX = 0;
				cellSpacingY = 0;
				// The zero alpha byte means no background is drawn unless bgcolor supplies one.
				tableBackgroundColor = 0x00ffffff;
				paintableId = -1;
			}
			else
				inTable = false;
			
			inRow = false;
			inCell = false;
		}
		else if (tagName == "tr" && inTable)
		{
			if (!isClosingTag)
			{
				// The row height is kept in currentWidth; -1 means no height attribute, so the
				// tallest cell decides.
				inRow = true;
				currentWidth = -1;
				align = 0;
			}
			else
				inRow = false;
			
			inCell = false;
		}
		else if (tagName == "td" && inRow)
		{
			if (inTable && inRow)
			{
				if (!isClosingTag)
				{
					// Each cell starts in the font set outside the table, counts itself in
					// cellIndex, and has an automatic width in percent units until a width
					// attribute says otherwise.
					inCell = true;
					cellFontId = currentFontId;
					cellIndex++;
					currentWidth = -1;
					percentWidth = true;
					align = 0;
				}
				else
					inCell = false;
			}
		}
		else if (tagName == "font")
			paintableId = -1;
		else if (tagName == "paintable" && (!inTable || inCell))
		{
			paintableId = -1;
			paintableTransform = 0;
		}
		else if (tagName == "typematic")
			typematicMillis = -1;
		else if (tagName == "trigger" && (!inTable || inCell))
			paintableId = -1;
	}
	
	/**
	 * Applies one attribute value to the fields for the given tag. Attributes a tag does not use
	 * are ignored, except on xml and top-level pagebr, where any attribute is reported. A closing
	 * quote left at position is skipped at the end.
	 */
	private void processAttribute(String tag, String attribute, String textToParse, int attributeValueStart, int attributeValueLength)
	{
		if (tag == "xml")
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, unsupported attribute \"" + attributeName + "\" was specified for tag \"</" + tag + ">\": " + tagStartIndex);
		else if (tag == "pagebr" && !inTable)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, unsupported attribute \"" + attributeName + "\" was specified for tag \"</" + tag + ">\": " + tagStartIndex);
		else if (tag == "table")
		{
			if (attribute == "width")
			{
				int attributeValueEnd = attributeValueStart + attributeValueLength;
				// A percent width is taken of the canvas width, so "50%" on a 240 pixel canvas
				// gives 120; a plain number is pixels.
				currentWidth = parsePercent(attributeValueStart, attributeValueEnd, canvas.canvasGetWidth());
				position = attributeValueEnd;
			}
			else if (attribute == "align")
				align = processAttributeOptions(horizontalAlignOptions);
			else if (attribute == "cellpadding")
			{
				int attributeValueEnd = attributeValueStart + attributeValueLength;

				// "4,2" gives 4 pixels across and 2 down; a single value such as "4" is used for
				// both, since without a comma the second parse reads the same digits. Percent
				// values refer to the canvas width for the first part and the canvas height for
				// the second.
				int commaIndex = Math.min(attributeValueEnd, textToParse.indexOf(',', attributeValueStart));
				if (commaIndex < 0)
					commaIndex = attributeValueEnd;

				cellPaddingX = parsePercent(attributeValueStart, commaIndex, canvas.canvasGetWidth());
				
				if (commaIndex < attributeValueEnd)
				{
					attributeValueStart = commaIndex + 1;
					commaIndex = attributeValueEnd;
				}
				
				cellPaddingY = parsePercent(attributeValueStart, commaIndex, canvas.canvasGetHeight());
				
				position = attributeValueEnd;
			}
			else if (attribute == "cellspacing")
			{
				int attributeValueEnd = attributeValueStart + attributeValueLength;

				int commaIndex = Math.min(attributeValueEnd, textToParse.indexOf(',', attributeValueStart));
				if (commaIndex < 0)
					commaIndex = attributeValueEnd;

				cellSpacingX = parsePercent(attributeValueStart, commaIndex, canvas.canvasGetWidth());
				
				if (commaIndex < attributeValueEnd)
				{
					attributeValueStart = commaIndex + 1;
					commaIndex = attributeValueEnd;
				}
				
				cellSpacingY = parsePercent(attributeValueStart, commaIndex, canvas.canvasGetHeight());
				
				position = attributeValueEnd;
			}
			else if (attribute == "bgcolor")
				tableBackgroundColor = parseColor(attributeValueStart, attributeValueStart + attributeValueLength);
			else if (attribute == "bgimg")
				paintableId = parseInt(textToParse, attributeValueStart, attributeValueStart + attributeValueLength, paintables.length);
		}
		else if (tag == "tr" && inTable)
		{
			if (attribute == "valign")
				align = processAttributeOptions(verticalAlignOptions);
			else if (attribute == "height")
			{
				int attributeValueEnd = attributeValueStart + attributeValueLength;
				// The row height goes into currentWidth, in pixels or as a percent of the canvas
				// height.
				currentWidth = parsePercent(attributeValueStart, attributeValueEnd, canvas.canvasGetHeight());
				position = attributeValueEnd;
			}
		}
		else if (tag == "td" && inRow)
		{
			if (attribute == "width")
			{
				int attributeValueEnd = attributeValueStart + attributeValueLength;
				// The negative maximum tells percent from pixels by sign: "50%" gives 50 times
				// -10000 over 100, which is -5000 and becomes 5000 percent units, while "80" stays
				// 80 and is taken as pixels.
				currentWidth = parsePercent(attributeValueStart, attributeValueEnd, -percentScale);
				if (currentWidth >= 0)
					percentWidth = false;
				else
					currentWidth = -currentWidth;

				position = attributeValueEnd;
			}
			else if (attribute == "align")
				align = processAttributeOptions(horizontalAlignOptions);
		}
		else if (tag == "font")
		{
			if (attribute == "id")
				paintableId = parseInt(textToParse, attributeValueStart, attributeValueStart + attributeValueLength, fonts.length);
		}
		else if (tag == "paintable" && (!inTable || inCell))
		{
			if (attribute == "id")
				paintableId = parseInt(textToParse, attributeValueStart, attributeValueStart + attributeValueLength, paintables.length);
			else if (attribute == "transform")
				paintableTransform = processAttributeOptions(transformOptions);
		}
		else if (tag == "typematic")
		{
			if (attribute == "millis")
				typematicMillis = parseInt(textToParse, attributeValueStart, attributeValueStart + attributeValueLength, -1);
		}
		else if (tag == "trigger")
		{
			if (attribute == "id")
				paintableId = parseInt(textToParse, attributeValueStart, attributeValueStart + attributeValueLength, -1);
		}
		
		if (textToParse.charAt(position) == '"')
			position++;
	}
	
	/**
	 * Returns the index of the option the current value starts with; if more than one matches, the
	 * last one wins. A value longer than its matched option is reported but accepted, and a value
	 * matching nothing is reported and gives 0.
	 */
	private int processAttributeOptions(String[] options)
	{
		int optionCount = options.length;
		
		int optionId = -1;
		
		for (int i = 0; i < optionCount; i++)
		{
			String option = options[i];
			
			if (text.startsWith(option, attributeValueStart))
			{
				if (option.length() < attributeValueLength)
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, attribute value \"" + text.substring(attributeValueStart, attributeValueStart + attributeValueLength) + "\" was specified instead of \"" + option + "\" for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag: " + tagStartIndex);
				
				optionId = i;
			}
		}
		
		if (optionId < 0)
		{
			String optionString = "";
			for (int i = 0; i < optionCount; i++)
			{
				if (i > 0)
					optionString += ", ";

				optionString += options[i];
			}

			EmulatorBridge.printError("When parsing XML in WrappedRichText class, unrecognized attribute value \"" + text.substring(attributeValueStart, attributeValueStart + attributeValueLength) + "\" was specified for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag, must be one of the following (" + optionString + "): " + tagStartIndex);
			
			optionId = 0;
		}
		
		return optionId;
	}

	/**
	 * Reads decimal digits between start and end, reporting and skipping any other character, so
	 * "1x2" gives 12. If max is zero or more and the result reaches it, the result becomes max -
	 * 1; a negative max turns the check off.
	 */
	private int parseInt(String textToParse, int start, int end, int max)
	{
		int number = 0;
		
		for (int i = start; i < end; i++)
		{
			int c = textToParse.charAt(i);
			if (c >= '0' && c <= '9')
			{
				c -= '0';
				number = (number * 10) + c;
			}
			else
				EmulatorBridge.printError("When parsing XML in WrappedRichText class, the value for the \"" + attributeName + "\" attribute for the <" + tagName + "> tag contained an invalid character, \"" + (char)c + "\": " + tagStartIndex);
		}

		if (max >= 0 && number >= max)
		{
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, the value for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag is larger than the max allowed (" + number + " >= " + max + "): " + tagStartIndex);
			number = max - 1;
		}
		
		return number;
	}
	
	/**
	 * Reads a decimal number with an optional fraction and a trailing '%'. Fraction digits raise
	 * the divider; a percent multiplies by maxValue and divides by a further 100, with one integer
	 * division at the end. For example "33.5%" with maxValue 200 reads 335 over 10, then 67000
	 * over 1000 gives 67.
	 */
	private int parsePercent(int start, int end, int maxValue)
	{
		int number = 0;
		
		int divider = 1;
		boolean float_ = false;
		int floatDotCount = 0;
		
		boolean isPercent = false;

		for (int i = start; i < end; i++)
		{
			int c = text.charAt(i);
			if (c >= '0' && c <= '9')
			{
				c -= '0';
				
				number = (number * 10) + c;
				
				if (float_)
					divider *= 10;
			}
			else if (c == '%')
			{
				isPercent = true;

				// A '%' before the last character is reported and stops reading, so later digits
				// are ignored.
				if (i < end - 1)
				{
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, a \"%\" was found in the \"" + attributeName + "\" attribute for the <" + tagName + "> tag before the end of the value\": " + tagStartIndex);
					break;
				}
			}
			else if (c == '.')
			{
				float_ = true;
				
				floatDotCount++;
				if (floatDotCount > 1)
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag contained multiple \".\" characters: " + tagStartIndex);
			}
			else
				EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute for the <" + tagName + "> tag contained an invalid character, \"" + (char)c + "\": " + tagStartIndex);
		}
		
		if (isPercent)
		{
			number *= maxValue;
			divider *= 100;
		}
		
		if (divider > 1)
			number /= divider;
		
		return number;
	}
	
	/**
	 * Reads a hex color after an expected '#'. Six digits get an opaque alpha byte added, eight
	 * keep their own, so "#00FF00" gives 0xff00ff00 while "#8000FF00" keeps alpha 0x80.
	 */
	private int parseColor(int start, int end)
	{
		int number = 0;
		
		int digitCount = end - start;
		
		if (text.charAt(start) == '#')
			digitCount--;
		else
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, a hex value is expected for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag, but the value did not start with \"#\": " + tagStartIndex);
		
		if (digitCount < 6)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag was a color but only had " + digitCount + " digits instead of 6. The value is expected in the format RRGGBB: " + tagStartIndex);
		else if (digitCount > 6 && digitCount < 8)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag was a color with alpha but only had " + digitCount + " digits instead of 8. The value is expected in the format AARRGGBB: " + tagStartIndex);
		else if (digitCount > 8)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute in the <" + tagName + "> tag was too large (" + digitCount + " digit hex), and thus not a valid color. The value is expected in the format RRGGBB or AARRGGBB: " + tagStartIndex);
		
		for (int i = start; i < end; i++)
		{
			int c = text.charAt(i);
			
			// The '#' is shifted too, but number is still zero then, so it adds nothing.
			number <<= 4;
			
			if (c >= '0' && c <= '9')
			{
				c -= '0';
				number += c;
			}
			else
			{
				if (c >= 'a' && c <= 'f')
				{
					c -= 'a';
					number += c + 10;
				}
				else if (c >= 'A' && c <= 'F')
				{
					c -= 'A';
					number += c + 10;
				}
				else if (i != start || text.charAt(start) != '#')
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, a value for the \"" + attributeName + "\" attribute for the <" + tagName + "> tag contained an invalid character, \"" + (char)c + "\": " + tagStartIndex);
			}
		}
		
		// Values with fewer than six digits also get the opaque alpha byte.
		if (digitCount <= 6)
			number |= 0xff000000;
		
		return number;
	}
	
	/**
	 * Acts on a tag once its attributes are read, emitting statements for page breaks, tables,
	 * rows, cells, fonts, typematic blocks and triggers. Paintable tags emit nothing here;
	 * writeLineControlTags draws them as part of a line.
	 */
	private void finalizeTagProcessing()
	{
		if (tagName == "xml")
		{
			// A background clip left open by the last table is closed before the text ends.
			if (isClosingTag && tableBackgroundOpen)
			{
				addControlStatement((short)9);
				tableBackgroundOpen = false;
			}
			
			if (isSingleTag)
				EmulatorBridge.printError("When parsing XML in WrappedRichText class, tag \"" + tagName + "\" was marked as a single tag (\"<" + tagName + "/>\"), but this is not valid for this tag: " + tagStartIndex);
		}
		else if (tagName == "pagebr" && !inTable)
		{
			// Outside tables a page break adds a page start statement.
			addControlStatement((short)0);
			
			if (!isSingleTag)
				EmulatorBridge.printError("When parsing XML in WrappedRichText class, tag \"" + tagName + "\" was not marked as a single tag (\"<" + tagName + "/>\"), but this is required for this tag: " + tagStartIndex);
		}
		else if (tagName == "table")
			finalizeTagTable();
		else if (tagName == "tr" && inTable)
			finalizeTagRow();
		else if (tagName == "td" && inTable && inRow)
		{
			// A self-closing cell lays out no lines but still counts as a column, since its
			// opening step raised cellIndex.
			if (isSingleTag)
				inCell = false;
			else
				finalizeTagCell();
		}
		else if (tagName == "font")
		{
			// A valid id switches the cell font inside a cell or the current font outside tables;
			// in a table but outside a cell it has no effect.
			if (!isClosingTag)
			{
				if (paintableId >= 0)
				{
					if (paintableId < fonts.length)
					{
						if (inTable)
						{
							if (inCell)
								setCellFont(paintableId);
						}
						else
							currentFontId = paintableId;
					}
					else
						EmulatorBridge.printError("When parsing XML in WrappedRichText class, value specified for \"" + attributeName + "\" is too large (" + paintableId + " > " + (fonts.length + 1) + "): " + tagStartIndex);
				}
				else
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, no valid \"id\" attribute specified for <" + tagName + "> tag: " + tagStartIndex);
			}
			
			// A closing or self-closing font tag returns a cell to the font set outside the table
			// and, outside tables, returns to the default font.
			if (isClosingTag || isSingleTag)
			{
				if (inTable)
				{
					if (inCell && cellFontId != currentFontId)
						setCellFont(currentFontId);
				}
				else
					currentFontId = -1;
			}
		}
		else if (tagName == "paintable" && (!inTable || inCell))
		{
			// Paintables are written with the line data
		}
		else if (tagName == "typematic")
		{
			if (!isClosingTag && typematicMillis >= 0)
			{
				if (inTypematic)
					EmulatorBridge.printError("When parsing XML in WrappedRichText class, starting <typematic> tag found while already inside a typematic block.  This may produce unexpected results.");
				
				if (typematicMillis >= 0)
					typematicStep = typematicMillis;
				
				inTypematic = true;
				
				// A typematic start statement carries the running counter as a high and a low
				// 16-bit half, then the step in milliseconds.
				controlStatementArgs[0] = (short)(typematicCounter >> 16);
				controlStatementArgs[1] = (short)(typematicCounter & 0xFFFF);
				controlStatementArgs[2] = (short)typematicMillis;
				addControlStatement((short)6);
			}
		
			// A self-closing typematic tag advances the counter by one step and is closed right
			// away by the check below.
			if (isSingleTag)
				typematicCounter += typematicStep;

			// A closing tag, a missing millis value or a self-closing tag emits the typematic end
			// statement.
			if (isClosingTag || typematicMillis < 0 || isSingleTag)
			{
				addControlStatement((short)7);
				inTypematic = false;
			}
		}
		else if (tagName == "trigger" && !isClosingTag)
		{
			// Trigger statements carry the id and two zero arguments.
			controlStatementArgs[0] = (short)paintableId;
			controlStatementArgs[1] = 0;
			controlStatementArgs[2] = 0;
			addControlStatement((short)10);
		}
	}
	
	/**
	 * Records the cell font and emits a font statement only when it differs from the last one
	 * written; lastFontId is set back to -1 at each page start, so any non-default font is written
	 * again on a new page.
	 */
	private void setCellFont(int fontId)
	{
		cellFontId = fontId;
		
		if (lastFontId != cellFontId)
		{
			controlStatementArgs[0] = (short)cellFontId;
			addControlStatement((short)4);
			lastFontId = cellFontId;
		}
	}
	
	/**
	 * On an opening table tag, sizes the whole table by walking its rows without drawing, starts a
	 * new page if the table would overflow, adds the table to the page size and emits its
	 * background. The rows are drawn later, as the main loop meets each row tag.
	 */
	private void finalizeTagTable()
	{
		if (inTable)
		{
			// The width of the table is the current width value
			tableAlign = align;
			tableWidth = Math.min(currentWidth, this.width);
			
			sizingTable = true;
			
			// The height starts with the spacing above the first row; each row adds its own height
			// plus the spacing below it.
			tableHeight = cellSpacingY;
			
			// The sizing walk moves yOffset, the id scratch field and the clip flag, so they are
			// saved here and put back afterwards.
			int initialY = yOffset;
			int bgImgId = paintableId;
			boolean bgClipOn = tableBackgroundOpen;

			processTableRows();
			
			yOffset = initialY;
			paintableId = bgImgId;
			tableBackgroundOpen = bgClipOn;
			
			sizingTable = false;
			
			// A table that does not fit in the rest of the page starts a new page unless it
			// already begins at the top; the page start statement also sets yOffset back to 0.
			if (height >= 0 && yOffset > 0 && tableHeight + yOffset > height)
				addControlStatement((short)0);
			
			if (maxPageWidth < tableWidth)
				maxPageWidth = tableWidth;

			totalHeight += tableHeight;
			
			// A zero alpha byte with no image means no background; a clip still open from an
			// earlier table is closed.
			if ((tableBackgroundColor & 0xff000000) == 0 && paintableId < 0)
			{
				if (tableBackgroundOpen)
				{
					addControlStatement((short)9);
					tableBackgroundOpen = false;
				}
			}
			else
			{
				// A 160 pixel table on a 240 pixel page starts at 40 when centered and at 80 when
				// right aligned.
				int tableX;
				if (tableAlign == 1)
					tableX = (this.width - tableWidth) >> 1;
				else if (tableAlign == 2)
					tableX = this.width - tableWidth;				
				else
					tableX = 0;
				
				// Set the clipping area to the background image
				if (paintableId >= 0)
				{
					// With a background image, a clip of the table's rectangle is opened and stays
					// open until a later table without an image or the end of the text closes it.
					controlStatementArgs[0] = (short)tableX;
					controlStatementArgs[1] = (short)yOffset;
					controlStatementArgs[2] = (short)tableWidth;
					controlStatementArgs[3] = (short)tableHeight;
					addControlStatement((short)8);
					tableBackgroundOpen = true;
				}
				else if (tableBackgroundOpen)
				{
					addControlStatement((short)9);
					tableBackgroundOpen = false;
				}
				
				// Draw the background color
				if ((tableBackgroundColor & 0xff000000) != 0)
				{
					controlStatementArgs[0] = (short)tableX;
					controlStatementArgs[1] = (short)yOffset;
					controlStatementArgs[2] = (short)tableWidth;
					controlStatementArgs[3] = (short)tableHeight;
					// The 32-bit color is split into its high and low 16-bit halves.
					controlStatementArgs[4] = (short)(tableBackgroundColor >> 16);
					controlStatementArgs[5] = (short)tableBackgroundColor;
					addControlStatement((short)2);
				}
				
				// Draw the background image
				if (paintableId >= 0)
				{
					controlStatementArgs[0] = (short)tableX;
					controlStatementArgs[1] = (short)yOffset;
					controlStatementArgs[2] = (short)tableWidth;
					controlStatementArgs[3] = (short)tableHeight;
					controlStatementArgs[4] = (short)paintableId;
					controlStatementArgs[5] = (short)paintableTransform;
					addControlStatement((short)3);
				}
			}
			
			// yOffset now points at the top of the first row.
			yOffset += cellSpacingY;
		}
	}
	
	/**
	 * For an opening row, fixes the column layout on the table's first row, measures each cell,
	 * and sets the row height to the larger of the tallest cell and the height attribute; outside
	 * the sizing walk it then draws the cells and moves position past the row. A closing row, once
	 * the layout is fixed and no measuring walk runs, moves yOffset down by the row height and
	 * spacing.
	 */
	private void finalizeTagRow()
	{
		if (inRow)
		{
			cellIndex = -1;
			
			if (firstRowPending)
				initializeTableColumnData();

			for (int i = columnCount - 1; i >= 0; i--)
				columnContentHeights[i] = 0;

			measuring = true;
			cellIndex = -1;
			processTableCells();

			cellIndex = -1;
			measuring = false;

			// The height attribute is -1 when absent, so any cell wins over it; height 30 with
			// cells of 24 and 36 gives 36.
			rowHeightMax = currentWidth;
			for (int i = columnCount - 1; i >= 0; i--)
			{
				int colHeight = columnContentHeights[i];
				if (colHeight > rowHeightMax)
					rowHeightMax = colHeight;
			}

			tableHeight += rowHeightMax + cellSpacingY;

			// Keep the row's vertical alignment for its cells
			rowAlign = align;
			
			if (!sizingTable)
			{
				cellIndex = -1;
				// The drawing walk stops after the closing row tag, so taking its end position
				// keeps the main loop from reading that row again.
				position = processTableCells();
				cellIndex = -1;
			}
		}
		else if (!firstRowPending && !measuring)
			yOffset += rowHeightMax + cellSpacingY;
	}
	
	/**
	 * Walks the first row once in first-row mode, where finalizeTagCell only adds up widths, to
	 * count the columns and total the percent and pixel widths. What is left of percentScale is
	 * split among cells without a width: with 188 usable pixels, one cell at 50% and one without a
	 * width each get 5000 units, so both columns end up 94 pixels wide.
	 */
	private void initializeTableColumnData()
	{
		fixedWidthSum = 0;
		percentWidthSum = 0;
		autoWidthCellCount = 0;
		autoCellWidth = 0;
		
		// Inspect the columns in the first row to set up the column sizes
		processTableCells();
		columnCount = cellIndex + 1;
		
		int columnCount2 = columnCount << 1;
		cellIndex = -1;
		
		// The arrays are reused when large enough; only the entries for this table's columns are
		// reset.
		if (columnContentHeights == null || columnContentHeights.length < columnCount)
		{
			columnPositions = new int[columnCount2];
			columnContentHeights = new int[columnCount];
		}
		
		for (int i = columnCount2 - 1; i >= 0; i--)
			columnPositions[i] = -1;
		
		// Two columns in a 200 pixel table with spacing 4 have three gaps, leaving 188 pixels.
		usableWidth = Math.max(tableWidth - (cellSpacingX * (columnCount + 1)), 0);
		if (usableWidth <= 0)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, the table has no usable width available to draw the cells. Either increase the table width or decrease the cell padding: " + tagStartIndex);
		
		int maxPercentScale = percentScale;
		
		// Pixel widths are converted to percent units of the usable width and added to the percent
		// total.
		if (percentWidthSum > 0)
			fixedWidthSum += (percentWidthSum * maxPercentScale) / usableWidth;
		
		int remainingSpace = maxPercentScale - fixedWidthSum;
		
		if (remainingSpace > 0 && autoWidthCellCount <= 0)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, the sum of all cell widths in the first row of table are < 100% (" + (fixedWidthSum * 100 / maxPercentScale) + "%), please increase the value of or remove the width for one or more cells in the first row: " + tagStartIndex);
		else if (remainingSpace > 0 && autoWidthCellCount > 0)
			autoCellWidth = remainingSpace / autoWidthCellCount;
		else if (remainingSpace < 0)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, the sum of all cell widths in the first row of table are > 100%, please decrease the value of one or more cells in the first row: " + tagStartIndex);
		else if (autoWidthCellCount > 0)
			EmulatorBridge.printError("When parsing XML in WrappedRichText class, " + autoWidthCellCount + " cells in the first row of table had an unspecified width, but the sum of all other cell widths in the first row is 100% so there is no remaining space, please decrease the value of one or more cells in the first row: " + tagStartIndex);
		
		int tableX;
		if (columnCount > 0)
		{
			if (tableAlign == 1)
				tableX = (this.width - tableWidth) >> 1;
			else if (tableAlign == 2)
				tableX = this.width - tableWidth;
			else
				tableX = 0;
			
			// Only the first column's x is known now; each later one follows from the previous
			// column when first laid out.
			columnPositions[0] = tableX + cellSpacingX;
		}
		
		firstRowPending = false;
		fixedWidthSum = 0;
	}
	
	/**
	 * In first-row mode only adds the cell's width to the sums. Otherwise it fixes the column's x
	 * and width on the first visit, then breaks the cell text into lines, adding up their heights
	 * when measuring or writing each line when drawing. A closing cell tag ends an open typematic
	 * block.
	 */
	private void finalizeTagCell()
	{
		if (inCell)
		{
			if (!firstRowPending)
			{
				int cellIndex2 = cellIndex << 1;
				
				int cellX = columnPositions[cellIndex2];
				int cellWidth = columnPositions[cellIndex2 + 1];
				
				// This column is new to the current table: its x follows the previous column, and
				// its width is capped by what the earlier columns left of the usable width.
				if (cellWidth < 0)
				{
					if (cellIndex2 != 0)
						cellX = columnPositions[cellIndex2 - 2] + columnPositions[cellIndex2 - 1] + cellSpacingX;
					
					int prevColValueSum = 0;
					for (int j = cellIndex2 - 1; j >= 0; j -= 2)
						prevColValueSum += columnPositions[j];
					
					int targetWidth;
					if (percentWidth)
					{
						// A cell without a width takes the automatic share, and the percent total
						// is capped at percentScale, so with 7000 units used a cell asking for
						// 5000 gets 3000.
						if (currentWidth < 0)
							currentWidth = autoCellWidth;
						
						if (fixedWidthSum + currentWidth > percentScale)
							currentWidth = percentScale - fixedWidthSum;

						fixedWidthSum += currentWidth;

						targetWidth = (currentWidth * usableWidth) / percentScale;
					}
					else
						targetWidth = currentWidth;
					
					cellWidth = Math.min(targetWidth, usableWidth - prevColValueSum);
					
					columnPositions[cellIndex2] = cellX;
					columnPositions[cellIndex2 + 1] = cellWidth;
				}
				
				// The cell's text runs up to the next table, row, cell or xml tag.
				int lineEnd = getNextLineTagIndex(text, position, cellTerminatorTags);
				
				int contentHeight;
				int cellYOffset;
				
				// Padding comes off both sides of the width; the x and y offsets add it only when
				// drawing.
				cellWidth -= cellPaddingX << 1;
				if (!measuring && !sizingTable)
				{
					cellX += cellPaddingX;

					contentHeight = columnContentHeights[cellIndex];
					// Bottom alignment moves the content down by the row height minus the content
					// height, middle by half that, so 24 pixels of content in a 40 pixel row move
					// down 16 or 8.
					cellYOffset = yOffset + cellPaddingY;

					// Align the cell content vertically within the row
					if (rowAlign == 2)
						cellYOffset -= contentHeight - rowHeightMax;
					else if (rowAlign == 1)
						cellYOffset -= (contentHeight - rowHeightMax) >> 1;

					// Emits a font statement if the cell begins in a font other than the last one
					// written.
					setCellFont(currentFontId);
				}
				else
				{
					cellYOffset = 0;
					contentHeight = 0;
				}
				
				while (position < lineEnd)
				{
					int lineStart = position;

					int lineFontId = getLineData(text, lineStart, lineEnd, cellWidth, currentFontId, cellFontId, lineData);
					// While measuring or sizing, a font change inside a line carries over to the
					// next line through cellFontId.
					if (measuring || sizingTable)
						cellFontId = lineFontId;
					
					if (lineStart == lineData[2])
					{
						// Nothing fits on the line before the next tag
						position = text.indexOf(tagName, lineStart) + tagName.length();
						// The tag is read without emitting anything, and the cell's line loop ends
						// here.
						processTag(text, tagName, false);
						break;
					}
					
					if (measuring)
						contentHeight += lineData[4];
					else if (!sizingTable)
					{
						// Right alignment puts the spare width first, so a 60 pixel line in a 100
						// pixel cell starts 40 pixels in, or 20 when centered.
						int lineX;
						
						// The options of alignment is left, center, or right
						if (align == 2)
							lineX = cellX + (cellWidth - lineData[3]);
						else if (align == 1)
							lineX = cellX + ((cellWidth - lineData[3]) >> 1);
						else
							lineX = cellX;
						
						// Output starts at the line's first character and stops after its text
						// length; the next line then begins at lineData[2], past any line break
						// characters.
						position = lineData[0];
						// The y passed on is the baseline: the line top plus its ascent.
						writeLineControlTags(position + lineData[1], lineX, cellYOffset + lineData[5]);
						cellYOffset += lineData[4];
					}

					position = lineData[2];
				}

				if (measuring)
					columnContentHeights[cellIndex] = contentHeight + (cellPaddingY << 1);
			}
			else if (percentWidth)
			{
				// First-row mode only totals widths; percentWidth false means the width was given
				// in pixels.
				if (currentWidth < 0)
					autoWidthCellCount++;
				else
					fixedWidthSum += currentWidth;
			}
			else
				percentWidthSum += currentWidth;
		}
		else if (inTypematic)
		{
			addControlStatement((short)7);
			inTypematic = false;
		}
	}
	
	/**
	 * Emits the statements for one line from position to lineEnd: each run of text between
	 * interrupting tags becomes a text statement, a paintable tag becomes a paintable statement,
	 * and other interrupting tags are processed in full. cellX is the running x, moved right after
	 * each run or paintable, and cellYOffset is the baseline y.
	 */
	private void writeLineControlTags(int lineEnd, int cellX, int cellYOffset)
	{
		int imgTagIndex = getNextLineTagIndex(text, position, lineTerminatorTags);
		if (imgTagIndex > lineEnd || imgTagIndex < 0)
			imgTagIndex = lineEnd;
		
		while (position < lineEnd)
		{
			if (position == imgTagIndex)
			{
				position = text.indexOf(tagName, imgTagIndex) + tagName.length();
				processTag(text, tagName, true);
				
				if (tagName == "paintable")
				{
					// Write the paintables as it goes along the line
					Paintable imgInfo = paintables[paintableId];
					
					// Get the transformed image info data
					int minOffset = imgInfo.getOffsetX(paintableTransform);
					int maxOffset = imgInfo.getWidth(paintableTransform);
					
					// A negative x offset moves the paintable right by that amount; x then
					// advances by the width plus a positive offset, or by the larger of the
					// negative offset and the width.
					if (minOffset < 0)
						controlStatementArgs[0] = (short)(cellX - minOffset);
					else
						controlStatementArgs[0] = (short)cellX;

					controlStatementArgs[1] = (short)cellYOffset;
					controlStatementArgs[2] = (short)paintableId;
					controlStatementArgs[3] = (short)paintableTransform;
					addControlStatement((short)1);

					// Increment the pixel offset for the next image
					if (minOffset >= 0)
						cellX += maxOffset + minOffset;
					else if (-minOffset > maxOffset)
						cellX += -minOffset;
					else
						cellX += maxOffset;

					// Each paintable counts as one typematic step.
					if (inTypematic && typematicCounter >= 0)
						typematicCounter += typematicStep;
				}
				else
				{
					// A page break ends this line's output.
					if (tagName == "pagebr")
						break;
				}

				imgTagIndex = getNextLineTagIndex(text, position, lineTerminatorTags);
				if (imgTagIndex > lineEnd || imgTagIndex < 0)
					imgTagIndex = lineEnd;
			}
			else
			{
				// Write the DrawTextLine tag as it goes along the line
				RichFont font;
				if (cellFontId < 0)
					font = defaultFont;
				else
					font = fonts[cellFontId];

				// The anchor follows the cell alignment and x is moved to match, so each run still
				// starts at cellX: a 30 pixel run at x 10 is written with x 40 when right aligned
				// and 25 when centered.
				int anchor = (align == 2) ? Graphics.RIGHT : ((align == 1) ? Graphics.HCENTER : Graphics.LEFT);
				
				int length = imgTagIndex - position;
				int maxOffset = font.getWidth(text, position, length);
				
				int xc = (align == 2) ? cellX + maxOffset : (align == 1 ? cellX + (maxOffset >> 1) : cellX);
				
				controlStatementArgs[0] = (short)xc;
				controlStatementArgs[1] = (short)cellYOffset;
				controlStatementArgs[2] = (short)position;
				controlStatementArgs[3] = (short)length;
				controlStatementArgs[4] = (short)(anchor | Graphics.BASELINE);
				addControlStatement((short)5);

				cellX += maxOffset;
				position = imgTagIndex;
				
				// Each character of the run adds one typematic step.
				if (inTypematic && typematicCounter >= 0)
					typematicCounter += typematicStep * length;
			}
		}
	}
	
	/**
	 * In the counting pass adds the statement's size to controlDataLength; in the writing pass
	 * writes the id, then its arguments from controlStatementArgs. A page start, in both passes,
	 * raises pageCount and resets yOffset, the typematic state and lastFontId; when writing it
	 * also stores the previous page's size and records its own index in the page table.
	 */
	private void addControlStatement(short statementId)
	{
		short size = controlStatementSizes[statementId];
		
		if (controlData == null)
		{
			controlDataLength += size;

			if (statementId == 0)
			{
				pageCount++;

				yOffset = 0;

				inTypematic = false;
				typematicCounter = 0;
				lastFontId = -1;
			}
		}
		else
		{
			int startingIndex = controlDataLength;
			controlData[controlDataLength++] = statementId;
			// The id takes one of the counted shorts, so size minus one arguments are copied; for
			// a page start these two are overwritten by updatePageSizes once the page is complete.
			size--;
			for (int i = 0; i < size; i++)
				controlData[controlDataLength++] = controlStatementArgs[i];

			if (statementId == 0)
			{
				if (pageCount >= 0)
				{
					// pageCount still names the page being closed, so its width and height go into
					// its own start statement before the totals reset.
					updatePageSizes(pageCount);

					maxPageWidth = totalHeight = 0;
				}

				pageCount++;
				yOffset = 0;

				inTypematic = false;
				typematicCounter = 0;
				lastFontId = -1;
				
				// The start index of page n is kept at controlData[n + 3], after the three header
				// values.
				controlData[pageCount + 3] = (short)startingIndex;
			}
		}
	}
	
	/**
	 * Writes the widest table and the summed table heights into the start statement of pageId, in
	 * the two slots after the id.
	 */
	private void updatePageSizes(int pageId)
	{
		int pageOffset = controlData[pageId + 3];
		controlData[pageOffset + 1] = (short)maxPageWidth;
		controlData[pageOffset + 2] = (short)totalHeight;
	}
	
	/**
	 * Walks the table tags from the current position to the closing table tag, running row and
	 * cell processing in sizing mode to total the height. It then restores the cursor and table
	 * attributes and reopens the table state, so the main loop reads the same rows again to draw
	 * them.
	 */
	private void processTableRows()
	{
		int initialPosition = position;
		int initialWidth = currentWidth;
		int initialPadX = cellPaddingX;
		int initialPadY = cellPaddingY;
		int initialSpacingX = cellSpacingX;
		int initialSpacingY = cellSpacingY;
		int initialAlign = align;
		
		cellIndex = -1;
		
		while (true)
		{
			loadNextTag();
			
			// Other tags inside the table are passed over here without reading their attributes.
			if (tagName == "td" || tagName == "tr" || tagName == "table")
			{
				processTag(text, tagName, true);
				
				if (!inTable)
				{
					position = initialPosition;
					currentWidth = initialWidth;
					cellPaddingX = initialPadX;
					cellPaddingY = initialPadY;
					cellSpacingX = initialSpacingX;
					cellSpacingY = initialSpacingY;
					align = initialAlign;
		
					inTable = true;
					inRow = false;
					inCell = false;
					return;
				}
			}
		}
	}
	
	/**
	 * Walks the cell tags of the current row until the row ends, running each cell in whatever
	 * mode is set: first-row summing, measuring, sizing or drawing. It returns the position after
	 * the tag that ended the row and restores the cursor, attributes and first-row flag so the row
	 * can be walked again; cellIndex is left at the last cell, which initializeTableColumnData
	 * uses as the column count.
	 */
	private int processTableCells()
	{
		int initialPosition = position;
		boolean initialFirstRowPending = firstRowPending;
		int initialWidth = currentWidth;
		int initialPadX = cellPaddingX;
		int initialPadY = cellPaddingY;
		int initialSpacingX = cellSpacingX;
		int initialSpacingY = cellSpacingY;
		int initialAlign = align;
		
		cellIndex = -1;
		
		while (true)
		{
			loadNextTag();
			
			if (tagName == null || tagName == "td" || tagName == "tr" || tagName == "table")
			{
				// Running out of tags also ends the row.
				if (tagName == null)
					inRow = false;
				else
					processTag(text, tagName, true);

				if (!inRow)
				{
					int returnPosition = position;
		
					position = initialPosition;
					firstRowPending = initialFirstRowPending;
					currentWidth = initialWidth;
					cellPaddingX = initialPadX;
					cellPaddingY = initialPadY;
					cellSpacingX = initialSpacingX;
					cellSpacingY = initialSpacingY;
					align = initialAlign;
		
					inTable = true;
					inRow = true;
					inCell = false;
					return returnPosition;
				}
			}
		}
	}
	
	/**
	 * Returns the index of the next '<' that opens one of tagNames, passing over other known tags,
	 * or -1 if none is left. tagName then holds the found tag's name, which callers use to jump
	 * past it.
	 */
	private int getNextLineTagIndex(String textToSearch, int start, String[] tagNames)
	{
		int index = start;
		int numTags = tagNames.length;
		boolean indexFound = false;
		
		do
		{
			index = loadNextTag(textToSearch, index, true);
			for (int i = 0; i < numTags; i++)
			{
				if (tagName == tagNames[i])
					indexFound = true;
			}

			// A tag not in tagNames is passed over by moving to the end of its name.
			if (index >= 0 && !indexFound)
				index = textToSearch.indexOf(tagName, index) + tagName.length();
		} while (index >= 0 && !indexFound);
		
		return index;
	}
	
	/**
	 * A negative id stands for the default font.
	 */
	private RichFont getFont(int id)
	{
		return id < 0 ? defaultFont : fonts[id];
	}
	
	/**
	 * Measures one line from startIndex toward endIndex within pageWidth pixels, following font
	 * and paintable tags on the way; a negative pageWidth never wraps. It fills data and returns
	 * the font in effect at the line's end. With 6 pixel characters and a width of 50, "hello
	 * world" stops at 'r', wraps after the space, and gives length 6, next start 6 and width 30
	 * once the trailing blank is dropped.
	 */
	private int getLineData(String textToSearch, int startIndex, int endIndex, int pageWidth, int initialFontId, int currentFontId, int[] data)
	{
		RichFont font = getFont(currentFontId);
		
		int lineWidth = 0;
		
		int imgTagIndex = getNextLineTagIndex(textToSearch, startIndex, lineTerminatorTags);

		// Ascent and descent start from the current font, so a line without text still has the
		// font's height.
		int lineHeightMax = font.getBaselinePosition();
		int lineHeight = font.getHeight() - lineHeightMax;

		int i = startIndex;
		
		// Index of the last character placed on the line
		int best = startIndex;
		
		// Set when the line ended because of the width or the end of the text
		boolean wrapped;
		int lineDelta;
		
		while (true)
		{
			if ((lineWidth > pageWidth && pageWidth >= 0) || i >= endIndex)
			{
				wrapped = true;
				lineDelta = 0;
				break;
			}
			
			if (i == imgTagIndex)
			{
				position = textToSearch.indexOf(tagName, i) + tagName.length();
				if (tagName == "font")
				{
					// An opening font tag switches the measuring font to its id; a closing or
					// self-closing one switches back to initialFontId.
					processTag(textToSearch, tagName, false);
					if (isClosingTag || isSingleTag)
						currentFontId = initialFontId;
					else
						currentFontId = paintableId;

					font = getFont(currentFontId);
				}
				else if (tagName == "paintable")
				{
					processTag(textToSearch, tagName, false);
					
					// Check to make sure the paintable won't cause a line wrap
					Paintable paintableData = paintables[paintableId];
					
					int imgWidth = paintableData.getWidth(paintableTransform);

					// A paintable that would push a non-empty line past the width ends the line
					// before it.
					if (lineWidth > 0 && pageWidth > 0 && lineWidth + imgWidth > pageWidth)
					{
						wrapped = false;
						lineDelta = 0;
						break;
					}
					
					// Advance line width by the width of the transformed image
					lineWidth += imgWidth;

					// Advance line height by the height of the image
					lineHeightMax = Math.max(lineHeightMax, -paintableData.getOffsetY(paintableTransform));
					// A 16 pixel image with y offset -12 needs 12 pixels above the baseline and 4
					// below; each side keeps the larger of this and the text's need.
					imgWidth = paintableData.getHeight(paintableTransform);
					lineHeight = Math.max(lineHeight, imgWidth + paintableData.getOffsetY(paintableTransform));
				}
				else if (tagName == "pagebr")
				{
					// The line ends at the tag without passing it, so when a break comes first on
					// a line, callers see no progress and handle the tag themselves.
					wrapped = false;
					lineDelta = 0;
					break;
				}
				else
					processTag(textToSearch, tagName, false);
				
				i = position;
				
				imgTagIndex = getNextLineTagIndex(textToSearch, i, lineTerminatorTags);
				
				continue;
			}
			
			char c = textToSearch.charAt(i);
			if (c == '\n' || c == '\r')
			{
				// A CR LF pair counts as one break; lineDelta makes the next line start after both
				// characters.
				lineDelta = (c == '\r' && i + 1 < endIndex && textToSearch.charAt(i + 1) == '\n') ? 2 : 1;
				
				best = i;
				wrapped = false;
				
				break;
			}
			
			int width = font.getWidth(c);
			// Spaces never cause a wrap here, so blanks may run past the width and are dropped
			// below; the first character of an empty line is placed even if it does not fit.
			if (c != ' ' && lineWidth > 0 && pageWidth > 0 && lineWidth + width > pageWidth)
			{
				wrapped = true;
				lineDelta = 0;
				best = i;
				break;
			}
			
			lineWidth += width;
			
			int ascent = font.getBaselinePosition();
			
			lineHeightMax = Math.max(lineHeightMax, ascent);

			lineHeight = Math.max(lineHeight, font.getHeight() - ascent);
			
			best = i;
			i++;
		}
		
		int lineEndIndex;
		
		if (wrapped && i < endIndex)
		{
			// Look for the end of a tag or a break character to wrap the text
			int breakIndex = textToSearch.lastIndexOf('>', i - 1);

			int j = 0;
			// The search stops early once a break character sits right before the stopping point,
			// since nothing later can be found.
			for (; j < lineBreakChars.length && breakIndex < i - 1; j++)
			{
				int index = textToSearch.lastIndexOf(lineBreakChars[j], i - 1);
				breakIndex = Math.max(index, breakIndex);
			}
			
			// With no break point inside this line the text is cut at the character that did not
			// fit.
			if (breakIndex >= startIndex)
			{
				best = breakIndex;
				lineEndIndex = breakIndex + 1;
				lineWidth -= font.getWidth(textToSearch, lineEndIndex, i - lineEndIndex);
			}
			else
				lineEndIndex = i;
		}
		else
			lineEndIndex = i;
		
		// Trailing blanks don't count toward the line width
		if (best >= startIndex && textToSearch.charAt(best) == ' ')
		{
			int blankCharCount = 0;
			
			do
			{
				blankCharCount++;
				best--;
			} while (best > startIndex && textToSearch.charAt(best) == ' ');

			// Only the width shrinks; the blanks stay in the line's text length.
			lineWidth -= font.getWidth(' ') * blankCharCount;
		}
		
		int endBestLineIndex = lineEndIndex - startIndex;
		data[0] = startIndex;
		data[1] = endBestLineIndex;
		data[2] = endBestLineIndex + startIndex + lineDelta;
		data[3] = lineWidth;
		data[4] = lineHeightMax + lineHeight;
		data[5] = lineHeightMax;

		return currentFontId;
	}
	
	/**
	 * Splits textToDraw into pages of at most height pixels of lines, each up to width pixels
	 * wide, and returns two shorts per page: the text position where it starts and the font id in
	 * effect there, with -1 for the first page. The first pass counts pages and sizes the array,
	 * the second fills it in. The fonts, paintables and text fields are swapped for the arguments
	 * and put back at the end; a negative height gives a one-element array holding 0.
	 */
	public short[] getTextPageOffsetsAndFonts(String textToDraw, int width, int height, RichFont[] textFonts, int defaultFontId, Paintable[] images)
	{
		RichFont[] previousFonts = fonts;
		Paintable[] previousImages = paintables;
		String previousText = text;
		
		fonts = textFonts;
		paintables = images;
		text = textToDraw;
		
		short[] newPageOffsets = null;
		
		if (height < 0)
		{
			newPageOffsets = new short[1];
			newPageOffsets[0] = 0;
		}
		else
		{
			int textLength = textToDraw.length();
			int fontId = defaultFontId;

			int[] textPosData = new int[6];
			
			// The first pass counts the pages, the second one fills in the offsets
			for (int pass = 0; pass < 2; pass++)
			{
				int textPosition = 0;
				int pageNum = 0;
				fontId = defaultFontId;
				
				int prevFontCode = -1;
				
				int prevTextPosition = 0;
				int currentPageHeight = 0;

				while (textPosition < textLength)
				{
					int nextFontCode = getLineData(textToDraw, textPosition, textLength, width, defaultFontId, fontId, textPosData);
					
					int lineHeight;
					int nextPageHeight;
					
					if (textPosition == textPosData[2])
					{
						// The line starts with a tag that ends it
						position = textToDraw.indexOf(tagName, textPosition) + tagName.length();
						// The tag is read without emitting anything, and the next line starts
						// after it.
						processTag(textToDraw, tagName, false);
						
						lineHeight = 0;
						textPosData[2] = position;
						
						// Fill the page so that the next line starts a new one
						nextPageHeight = height;
					}
					else
					{
						lineHeight = textPosData[4];
						nextPageHeight = currentPageHeight + lineHeight;
					}
					
					// A new page starts when the line would overflow, but not while the page is
					// still empty: with height 20, a first line of 30 stays on the first page,
					// since 30 is not more than its own height.
					if (nextPageHeight > height && nextPageHeight > lineHeight)
					{
						// Only the second pass has an array to write into.
						if (newPageOffsets != null)
						{
							newPageOffsets[pageNum << 1] = (short)prevTextPosition;
							newPageOffsets[(pageNum << 1) + 1] = (short)prevFontCode;
						}
						
						pageNum++;
						
						// This line starts the next page
						currentPageHeight = lineHeight;
						prevFontCode = fontId;
						prevTextPosition = textPosition;
					}
					else
						currentPageHeight = nextPageHeight;
					
					textPosition = textPosData[2];
					fontId = nextFontCode;
				}
				
				// The last page is recorded only if it holds any line height, so empty text gives
				// an empty array.
				if (currentPageHeight > 0)
				{
					if (newPageOffsets != null)
					{
						newPageOffsets[pageNum << 1] = (short)prevTextPosition;
						newPageOffsets[(pageNum << 1) + 1] = (short)prevFontCode;
					}
					
					pageNum++;
				}

				// After the first pass the array is sized at two shorts per page.
				if (newPageOffsets == null)
					newPageOffsets = new short[pageNum << 1];
			}
		}
		
		fonts = previousFonts;
		paintables = previousImages;
		text = previousText;
		
		return newPageOffsets;
	}
	
	/**
	 * Restores the default wrap characters; the constructor calls this, so getLineData has a set
	 * to search from the start.
	 */
	public void reset()
	{
		lineBreakChars = wrapChars;
	}
}
