package tbs.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.util.Sorting;

/**
 * A two-dimensional layout of tiles (imagery patches) with a movable view window, which
 * can also contain objects.
 * 
 * All the object's fields containing positions and sizes are defined in pixel units.
 */
public final class CellLayer {

	/**
	 * Top-left corner of the view window in layer pixels.
	 */
	private int viewWindowX, viewWindowY;
	
	private int tilesColumns, tilesRows;
	// Row-major ordering.
	private short[] tilesGrid;
	// The image's tiles' top left corner X coordinates.
	private char[] tileClipX;
	// The image's tiles' top left corner Y coordinates.
	private char[] tileClipY;
	// Maps animated tile indices (negative grid values, complemented) to tile numbers.
	private char[] tileIndexTable; 
	
	// Tiles image.
	private Image tilesImage;
	// Tiles image characteristics.
	private int tileWidth, tileHeight;
	/**
	 * One flag per animated tile index, the complement of a negative grid value; cleared after
	 * each buffered repaint.
	 */
	private boolean[] animatedTilesChanged;
	
	private Paintable[] staticEntities;
	private short[] staticEntityOffsetX, staticEntityOffsetY;
	private short[] staticEntityWidths, staticEntityHeights;
	/**
	 * Stored positions already include the Paintable's offset for the entity's flags.
	 */
	private short[] staticEntityX, staticEntityY;
	private byte[] staticEntityFlags;

	private int staticEntityCount;

	/**
	 * Sort keys: coordinate << 16 | entity index.
	 */
	private int[] staticEntitySortKeys;
	private int staticEntityMaxExtent;
	private boolean staticEntitiesNeedSort;
	private boolean staticEntitySortVertical;
	
	/**
	 * Entities found during one paint, reused so painting allocates nothing.
	 */
	private int[] visibleStaticEntityIndices;
	private int visibleStaticEntityCount;		
	
	private Rect staticEntitiesBounds = new Rect();
	
	private Gob backBufferFillGob;
	private boolean backBufferFilled;
	private boolean backBufferClearsTransparent;
	// Selects background-dynamic (double-buffered) mode.
	private boolean buffered;
	private int viewWindowWidth, viewWindowHeight;
	// The coordinates of the top-left corner of the view window currently represented in the back buffer.
	private int backBufferX, backBufferY;
	// An Image object for background buffering.
	private Image backBuffer;
	// The buffer's graphics--the graphics that are used for buffered drawing.
	private Graphics backBufferGraphics;
	// State variable discriminating whether the whole back buffer has to be repainted.
	private boolean backBufferDirty;

	/**
	 * The constructor.  
	 * 
	 * @param _buffered a logical indicator about whether the "buffered"
	 *        (double buffered) mode will be used, that is, whether
	 *        the background layer is painted to an Image (which is allocated
	 *        in the constructor) on the back buffer.
	 */
	public CellLayer(int _viewWindowWidth, int _viewWindowHeight, boolean _buffered, boolean _backBufferClearsTransparent) {
		
		if (_viewWindowWidth <= 0)
	        throw new IllegalArgumentException("viewWindowWidth must be positive");
		
		if (_viewWindowHeight <= 0)
			throw new IllegalArgumentException("viewWindowHeight must be positive");
		
		// In buffered mode, we may clear the buffer to transparent, building an all-transparent buffer. 
		backBufferClearsTransparent = _buffered && _backBufferClearsTransparent;
		buffered = _buffered;
		viewWindowWidth = _viewWindowWidth;
		viewWindowHeight = _viewWindowHeight;		
		if (_buffered) {
			backBuffer = Image.createImage(_viewWindowWidth, _viewWindowHeight, _backBufferClearsTransparent, (byte)0);
			backBufferGraphics = backBuffer.getGraphics();
		}
	} // constructor

	public boolean isBuffered() {
		return buffered;
	}
	
	public void setBackBufferTransparent(boolean value) {
		// No effect on an unbuffered layer; the existing buffer image is not recreated.
		backBufferClearsTransparent = buffered && value;
	}
	
	public void setBackBufferFilled(boolean value) {
		backBufferFilled = value;
	}
	
	public void setBackBufferFillGob(Gob value) {
		backBufferFillGob = value;
	}
	
	/**
	 * 	Release the buffer allocated in the constructor.
	 */
	public void freeBuffer() {
		// Until reallocateBuffer runs, buffered painting has no buffer to draw into.
		if (backBuffer != null) {
			backBuffer = null;
			backBufferGraphics = null;
		}
	}

	/**
	 * Reallocate the buffer allocated in the constructor.
	 */
	public void reallocateBuffer() {
		if (buffered) {
			freeBuffer();
			
			// The buffer is created transparent only when it clears to transparent and is not
			// filled.
			backBuffer = Image.createImage(viewWindowWidth, viewWindowHeight, backBufferClearsTransparent && !backBufferFilled, (byte)0);
			backBufferGraphics = backBuffer.getGraphics();
			backBufferDirty = true;		// Repaint the new buffer entirely
		}
	}
	
	/**
	 * Start using a different view window position; avoid scrolling outside the background.
	 *
	 * @param newX the new X coordinate required.
	 * @param newY the new Y coordinate required.
	 */
	public void viewWindowSetPosition(int newX, int newY) {

		// Coerce the coordinates to valid values without automatically
		// painting them.
		if (tilesGrid != null) {
			// Keeps the window inside the grid's pixel area: for 20 columns of 16-pixel tiles and
			// a 176-wide window, X stays within 0..144. Without a grid the position is stored as
			// given.
			int maxX = tilesColumns * tileWidth - viewWindowWidth;
			int maxY = tilesRows * tileHeight - viewWindowHeight;
			newX = Math.min(Math.max(0, newX), maxX);
			newY = Math.min(Math.max(0, newY), maxY);
		}
		viewWindowX = newX;
		viewWindowY = newY;
	}

	public int viewWindowGetX() {
		return viewWindowX;
	}
	
	public int viewWindowGetY() {
		return viewWindowY;
	}

	/**
	 * Paint the background layer (in one of the 2 layer modes).
	 * 
	 * @param g the Graphics object to be used for painting; it has to have clip defined.
	 */
	public void viewWindowPaint(Graphics g) {
		if (buffered)
			viewWindowPaintBuffered(g);
		else
			viewWindowPaintUnbuffered(g);
	}

	/**
	 * Refreshes scrolled strips first, then changed animated cells, and only then copies the
	 * buffer to the display.
	 */
	private void viewWindowPaintBuffered(Graphics g) {
		if (tilesGrid == null)
			throw new IllegalStateException("In buffered mode, the tiles grid must be defined in order to paint");
		
		updateBackBuffer();
		updateAnimatedTilesChanged();
		copyBackBufferToDisplay(g);
	}
	
	private void copyBackBufferToDisplay(Graphics g) {
	
	    // Copy from the back buffer to the display.

		int sX, sY, w, h;
		
		// The view window's top-left corner sits at buffer position (sX, sY), and the drawRegion
		// calls unwrap the buffer from up to four quadrants. With width 176 and viewWindowX 200,
		// sX is 24: buffer columns 24..175 go to display x 0..151 and columns 0..23 to x 152..175.
		sX = viewWindowX % viewWindowWidth;
		sY = viewWindowY % viewWindowHeight;
		if (sX == 0) {
			if (sY == 0) {
				w = viewWindowWidth;
				h = viewWindowHeight - sY;
				g.drawRegion(backBuffer, 0, sY, w, h, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				w = viewWindowWidth - sX;
				h = viewWindowHeight - sY;
				g.drawRegion(backBuffer, sX, sY, w, h, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(backBuffer, 0, 0, w, sY, 0, 0, h, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (sY == 0) {
				w = viewWindowWidth - sX;
				h = viewWindowHeight - sY;
				g.drawRegion(backBuffer, sX, sY, w, h, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(backBuffer, 0, sY, sX, h, 0, w, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				w = viewWindowWidth - sX;
				h = viewWindowHeight - sY;
				g.drawRegion(backBuffer, sX, sY, w, h, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(backBuffer, 0, sY, sX, h, 0, w, 0, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(backBuffer, sX, 0, w, sY, 0, 0, h, Graphics.TOP | Graphics.LEFT);
				g.drawRegion(backBuffer, 0, 0, sX, sY, 0, w, h, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Repaints into the back buffer the visible cells whose animated tile changed since the last
	 * paint, then clears all change flags.
	 */
	private void updateAnimatedTilesChanged() {

		int tileAnim; 
		boolean animatedTileChanged = false;
		
		// One set flag is enough to scan the window; with none set the scan is skipped.
		for (tileAnim = 0; tileAnim < animatedTilesChanged.length; tileAnim++) {
			animatedTileChanged |= animatedTilesChanged[tileAnim]; 
		}
		if (animatedTileChanged) {
			
			// Make the view window bands of animated tiles dirty.
		
			int xRight = viewWindowX + viewWindowWidth, yAbove = viewWindowY + viewWindowHeight;
			// Cell rows and columns overlapping the window; the -1 keeps the exclusive far edge
			// out. For viewWindowY 30, height 100 and tile height 16, rows 1 to 8 are scanned.
			int r = viewWindowY / tileHeight, ra = (yAbove - 1) / tileHeight, c = viewWindowX / tileWidth, ca = (xRight - 1) / tileWidth;
			int pixelX, pixelY;
			for (int tilePos = tilesColumns * r + c; r <= ra; tilePos += tilesColumns, r++) {
				for (int tilePosColumn = tilePos, columns = c;
						columns <= ca;
						tilePosColumn++, columns++) {
					
					// Make the animated tile's rectangle dirty.
					tileAnim = tilesGrid[tilePosColumn];
					// Negative grid values mark animated cells; ~value turns -1 into index 0, -2
					// into 1, and so on.
					if (tileAnim < 0 && animatedTilesChanged[~tileAnim]) {
						pixelX = tileWidth * columns;
						pixelY = tileHeight * r;
						// The back buffer holds only the window, so the cell rectangle is clipped
						// to the window before repainting.
						int xr = Math.min(xRight, pixelX + tileWidth);
						int yb = Math.min(yAbove, pixelY + tileHeight);
						int wa = xr - Math.max(viewWindowX, pixelX);
						int wh = yb - Math.max(viewWindowY, pixelY); 
						paintBackBufferRegion(Math.max(viewWindowX, pixelX), Math.max(viewWindowY, pixelY), wa, wh);
					}
				} // loop columns
			} // loop rows
			clearAnimatedTilesChanged();
		}
	}
	
	private void clearAnimatedTilesChanged() {
		
		for (int r = 0; r < animatedTilesChanged.length; r++)
			animatedTilesChanged[r] = false;
	}

	/**
	 * Brings the back buffer up to date with the view window by repainting only the strips exposed
	 * since the last update.
	 */
	private void updateBackBuffer() {

		// The back buffer wraps around its edges like a torus, so the view window
		// position determines where each buffer pixel belongs.
		
		// If backBufferDirty is enabled, repaint everything in the back buffer.
		// A full repaint is forced by moving backBufferX, backBufferY (the buffer's
		// top-left corner) a whole view window away from viewWindowX, viewWindowY.
		if (backBufferDirty) {
			backBufferDirty = false;
			// Placing the buffer origin a whole window away makes both band sizes below equal the
			// full window, which takes the whole-buffer branch.
			backBufferX = viewWindowX - viewWindowWidth;
			backBufferY = viewWindowY - viewWindowHeight;
			// A full repaint draws the current animated tiles too, so pending change flags are
			// dropped.
			clearAnimatedTilesChanged();
		}
		if (backBufferX != viewWindowX || backBufferY != viewWindowY) {
			// Paint only the bands of the buffer that require repainting.
			int paintRightW, paintRightH;
			int paintLeftX, paintLeftY, paintLeftW, paintLeftH;			
			paintLeftX = viewWindowX;
			paintLeftY = viewWindowY;
			paintLeftW = viewWindowWidth;
			// Define a range of rows to be painted in the vertical band.  
			int startRow = viewWindowY, endRow = viewWindowY + viewWindowHeight;
			// The width of the newly exposed vertical band.
			paintRightW = Math.min(viewWindowWidth, Math.abs(backBufferX - viewWindowX));
			if (backBufferX < viewWindowX) { // moving rightwards
				// The band is at the right edge of the view window.
				paintLeftX += viewWindowWidth - paintRightW; 
			}
			backBufferX = viewWindowX;
			paintRightH = paintLeftH = Math.min(viewWindowHeight, Math.abs(backBufferY - viewWindowY));

			if (backBufferY < viewWindowY) { // moving downwards
				// The band is at the bottom edge of the view window.
				paintLeftY += viewWindowHeight - paintLeftH;
			}
			backBufferY = viewWindowY;

			// Both bands full means every buffer pixel is stale, so paint once. Otherwise the
			// vertical band spans the full window height and the horizontal band the full width,
			// so their shared corner is painted by both calls.
			if (paintRightW == viewWindowWidth && paintLeftH == viewWindowHeight)	{	// Painting the buffer as a whole
				paintBackBufferRegion(viewWindowX, viewWindowY, paintLeftW, paintLeftH);
			} else {
				if (paintRightW > 0)	// Vertical band
					paintBackBufferRegion(paintLeftX, startRow, paintRightW, endRow - startRow);
				if (paintRightH > 0)	// Horizontal band
					paintBackBufferRegion(viewWindowX, paintLeftY, paintLeftW, paintRightH);
			}
		}
	}

	/**
	 * Repaints a region given in layer coordinates into the back buffer, split into up to four
	 * pieces where it crosses the wrapped edges. width and height must not exceed the window size.
	 */
	private void paintBackBufferRegion(int x, int y, int width, int height) {
		// Calculate the actual clipping from the buffer,
		// which wraps around the edges, and paint its parts
		// onto the back buffer.
		int viewWindowAreaX, viewWindowAreaY, paintRightW, paintRightH;
		
		// The buffer wraps: layer pixel x lives at buffer column x % viewWindowWidth, and
		// paintRightW is how far the region runs past the buffer's right edge, a part that wraps
		// to column 0. For window width 176, x 300 and width 60: column 124, paintRightW 8, so 52
		// pixels go to column 124 and 8 to column 0. x and y must not be negative, since Java's %
		// keeps the sign.
		viewWindowAreaX = x % viewWindowWidth;
		viewWindowAreaY = y % viewWindowHeight;
		paintRightW = viewWindowAreaX + width - viewWindowWidth;
		paintRightH = viewWindowAreaY + height - viewWindowHeight;
		if (paintRightW <= 0) {  // viewWindowAreaX + width <= viewWindowWidth
			if (paintRightH <= 0) {
				paintRegion(backBufferGraphics, x, y, viewWindowAreaX, viewWindowAreaY, width, height);
			} else {
				// viewWindowAreaY + height > viewWindowHeight
				int b;
				b = height - paintRightH;
				paintRegion(backBufferGraphics, x, y, viewWindowAreaX, viewWindowAreaY, width, b);
				paintRegion(backBufferGraphics, x, y + b, viewWindowAreaX, 0, width, paintRightH);
			}
		} else {
			// viewWindowAreaX + width > viewWindowWidth
			int a, b;
			a = width - paintRightW;
			if (paintRightH <= 0) {
				paintRegion(backBufferGraphics, x, y, viewWindowAreaX, viewWindowAreaY, a, height);
				paintRegion(backBufferGraphics, x + a, y, 0, viewWindowAreaY, paintRightW, height);
			} else {
				// viewWindowAreaY + height > viewWindowHeight
				b = height - paintRightH;
				paintRegion(backBufferGraphics, x, y, viewWindowAreaX, viewWindowAreaY, a, b);
				paintRegion(backBufferGraphics, x, y + b, viewWindowAreaX, 0, a, paintRightH);
				paintRegion(backBufferGraphics, x + a, y + b, 0, 0, paintRightW, paintRightH);
				paintRegion(backBufferGraphics, x + a, y, 0, viewWindowAreaY, paintRightW, b);
			}
		}
	}
		
	private void viewWindowPaintUnbuffered(Graphics g) {
		// Restrict the painted region to the current clip.
		
		int destX = 0, destY = 0;
		int sourceX = viewWindowX, sourceY = viewWindowY;
		int width = viewWindowWidth, height = viewWindowHeight;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		// Trims the window to the clip, keeping source and destination in step: with clipX 10 the
		// source starts 10 pixels further right and the width shrinks by 10.
		if (clipX > 0) {
			sourceX += clipX;
			width -= clipX;
			destX = clipX;
		}	
		int clipMaxX = clipX + clipWidth;
		int width_max = destX + width - clipMaxX;
		if (width_max > 0) {
			width -= width_max;
		}
		if (clipY > 0) {
			sourceY += clipY;
			height -= clipY;
			destY = clipY;
		}
		int clipMaxY = clipY + clipHeight;
		int height_max = destY + height - clipMaxY;
		if (height_max > 0) {
			height -= height_max;
		}
		if (width <= 0 || height <= 0)
			return;
		
		paintRegion(g, sourceX, sourceY, destX, destY, width, height);
		// Restore the caller's clip.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private void paintRegion(Graphics g, int sourceX, int sourceY, int destX, int destY, int width, int height) {

		// Tiles and entities drawn below are limited to the destination rectangle; callers restore
		// the clip.
		g.setClip(destX, destY, width, height);
		if (buffered) {
			if (backBufferFilled)
			{
				if (backBufferFillGob != null)
				{
					int savedClipX = g.getClipX();
					int savedClipY = g.getClipY();
					int savedClipWidth = g.getClipWidth();
					int savedClipHeight = g.getClipHeight();
					
					g.setClip(destX, destY, width, height);
					// Negative source coordinates shift the fill so it lines up with layer
					// coordinates rather than the destination.
					backBufferFillGob.fillClipRegion(g, -sourceX, -sourceY);
					g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
				}
			} else if (backBufferClearsTransparent) {
				// Without a fill, the buffer region is cleared to transparent.
				paintClearRegion(g, destX, destY, width, height);
			}
		}
		if (tilesGrid != null)
			paintTilesRegion(g, sourceX, sourceY, destX, destY, width, height);
		if (staticEntityCount > 0)
			paintStaticEntitiesRegion(sourceX, sourceY, destX, destY, width, height, g);
	}
	
	private void paintClearRegion(Graphics g, int x, int y, int width, int height) {
		int blendingMode, alphaColor;
		
		blendingMode = g.getBlendingMode();
		alphaColor = g.getAlphaColor();
		// The fill uses a temporary blending mode and alpha color; both are restored so the
		// caller's graphics state is unchanged.
		g.setBlendingMode(1);
		g.setAlphaColor(0);
		g.fillRect(x, y, width, height);
		g.setAlphaColor(alphaColor);
		g.setBlendingMode(blendingMode);
	} 
	
	/**
	 * Draws the tiles covering a source region of the layer at destX, destY, trimming partly
	 * visible cells at the edges. Cells are visited from the bottom-right backwards.
	 */
	private void paintTilesRegion(Graphics g, int sourceX, int sourceY, int destX, int destY, int width, int height) {

		int uBorderPixel, dBorderPixel, vBorderPixel, wBorderPixel, uOverhang, vOverhang, wOverhang, dOverhang;
		int lastColumn, lastRow, columnSpan, rowSpan, left, top, tilePos, tileN;

		// The region is in pixels of the viewing window.
		lastColumn = (sourceX + width - 1) / tileWidth; 
		// columnSpan and rowSpan count cells beyond the first, so a region inside one cell has
		// span 0.
		columnSpan = lastColumn - sourceX / tileWidth; 
		lastRow = (sourceY + height - 1) / tileHeight;
		tilePos = tilesColumns * lastRow + lastColumn;
		rowSpan = lastRow - sourceY / tileHeight;
		uBorderPixel = sourceX % tileWidth;
		vBorderPixel = sourceY % tileHeight;
		// Pixels of the last cell column lying past the region's right edge. With tile width 16,
		// uBorderPixel 5 and width 20: -25 % 16 is -9, corrected to 7, so the last cell draws 9
		// pixels after the first cell's 11. A region ending on a cell boundary gives 0.
		wBorderPixel = -(uBorderPixel + width) % tileWidth;
		wBorderPixel = 0 <= wBorderPixel ? wBorderPixel : tileWidth + wBorderPixel;
		dBorderPixel = -(vBorderPixel + height) % tileHeight;
		dBorderPixel = 0 <= dBorderPixel ? dBorderPixel : tileHeight + dBorderPixel;
		
		// Painting starts at the bottom-right tile and proceeds backwards.
		left = tileWidth * columnSpan + destX - uBorderPixel;
		top = destY - vBorderPixel + tileHeight * rowSpan;

		for (int r = rowSpan; r >= 0; r--) {
			for (int clm = columnSpan; clm >= 0; clm--) {
				tileN = tilesGrid[tilePos];
				if (tileN < 0)
					tileN = tileIndexTable[~tileN];
				// The low 12 bits hold the tile number.
				tileN &= 0xfff;
				if (tileN > 0) { // Do not draw empty tiles
					// Tile numbers are 1-based because 0 is the empty tile; the decrement indexes
					// tileClipX and tileClipY.
					--tileN;
					uOverhang = clm == 0 ? uBorderPixel : 0;
					wOverhang = clm == columnSpan ? wBorderPixel : 0;
					vOverhang = r == 0 ? vBorderPixel : 0;
					dOverhang = r == rowSpan ? dBorderPixel : 0;
					// Copy the portion of the current tile image, which is in sight.
					g.drawRegion(tilesImage, tileClipX[tileN] + uOverhang, tileClipY[tileN] + vOverhang, tileWidth - uOverhang - wOverhang, tileHeight - vOverhang - dOverhang, 
							0, left + uOverhang, top + vOverhang,  Graphics.TOP | Graphics.LEFT);
				}
				left -= tileWidth;
				tilePos--;
			}
			// The inner loop leaves tilePos one cell left of the row's first column; this returns
			// to the last column one row up.
			tilePos += columnSpan + 1 - tilesColumns;
			left += tileWidth * (columnSpan + 1);
			top -= tileHeight;
		}
	}
	
	/**
	 * Replaces the grid with an all-empty one of columns by rows cells and cuts the tile image
	 * into cellWidth by cellHeight tiles.
	 */
	public void tilesNewGrid(int columns, int rows, Image tiles, int cellWidth, int cellHeight) {
		int tilesImageWidth = tiles.getWidth();
		int tilesImageHeight = tiles.getHeight();
		// The image size is read first, so a null image throws before the current grid is
		// disposed.
		tilesDispose();
		tilesColumns = columns;	tilesRows = rows;
		tilesGrid = new short[columns * rows];
		tileIndexTable = new char[0];
		tileWidth = cellWidth; tileHeight = cellHeight;
		// Only whole tiles count; a partial strip at the image's right or bottom is ignored. A
		// 64x40 image with 16x16 tiles gives 4 * 2 = 8 tiles.
		int tilesImageTiles = (tilesImageWidth/tileWidth) * (tilesImageHeight/tileHeight); 
		int sw = tilesImageWidth - tileWidth;
		int sh = tilesImageHeight - tileHeight;
		int u, v, h;
		
		tilesImage = tiles;
		// Initialization.
		tileClipX = new char[tilesImageTiles];
		tileClipY = new char[tilesImageTiles];
		// Tiles are numbered row by row, left to right: in that image tile index 4 starts at (0,
		// 16).
		for (h = 0, v = 0; v <= sh; v += tileHeight)
			for (u = 0; u <= sw; u += tileWidth, h++) {
				tileClipX[h] = (char)(u + 0);
				tileClipY[h] = (char)(v + 0);
			}
		animatedTilesChanged = new boolean[0];
	}

	public void tilesDispose() {
		tilesGrid = null;
		tilesImage = null;
		tileClipX = tileClipY = null;
		tileIndexTable = null;
		animatedTilesChanged = null;
	}
	
	public void tilesSetCell(int column, int row, int newTile) {
		// Changing one cell marks the whole back buffer for repainting. The value is stored as a
		// short.
		tilesGrid[tilesColumns * row + column] = (short) newTile;
		backBufferDirty = true;
	}
	
	public int tilesGetCellWidth () {
		return tileWidth;
	}
	
	public int tilesGetCellHeight () {
		return tileHeight;
	}
	
	public int tilesGetColumns () {
		return tilesColumns;
	}

	public int tilesGetRows () {
		return tilesRows;
	}
	
	/**
	 * Discards every entity and the sort state and forces a full back buffer repaint. A count of
	 * zero or less leaves the arrays null; with staticEntityCount 0 no entity painting is
	 * attempted.
	 */
	public void staticEntitiesSetCapacity(int count, boolean sortVertical) {

		staticEntityCount = 0;
		staticEntities = null;
		staticEntityOffsetX = null;
		staticEntityOffsetY = null;
		staticEntityWidths = null;
		staticEntityHeights = null;
		staticEntityX = null;
		staticEntityY = null;
		staticEntityFlags = null;
		
		staticEntitySortKeys = null;
		staticEntityMaxExtent = 0;
		staticEntitiesNeedSort = true;
		visibleStaticEntityIndices = null;
		visibleStaticEntityCount = 0;
		staticEntitiesBounds.setSize(0, 0);
		backBufferDirty = true;
		
		if (count > 0) {
			staticEntitySortVertical = sortVertical;
			staticEntities = new Paintable[count];
			staticEntityOffsetX = new short[count];
			staticEntityOffsetY = new short[count];
			
			staticEntityWidths = new short[count];
			staticEntityHeights = new short[count];
			
			staticEntityX = new short[count];
			staticEntityY = new short[count];
			
			staticEntityFlags = new byte[count];
			
			
			staticEntitySortKeys = new int[count];
			visibleStaticEntityIndices = new int[count];
		} 
	}
	
	/** 
	 * Add a new object to the StaticEntities array. The objects are sorted
	 * by their X or Y coordinate before they are drawn.
	 * 
	 * @param p an object derived from Paintable.
	 * @param x a horizontal pixel coordinate in the cell layer.
	 * @param y a vertical pixel coordinate in the cell layer.
	 * @param flags as in Paintable.getOffsetX. 
	 */
	public void staticEntitiesAdd(Paintable p, int x, int y, int flags) {
		int offsetX, offsetY;
		int w, h, xf, yh;
		
		offsetX = p.getOffsetX(flags);
		offsetY = p.getOffsetY(flags);
		
		w = p.getWidth(flags);
		h = p.getHeight(flags);
		
		xf = x + offsetX;
		yh = y + offsetY;
		
		// Once staticEntityCount reaches the capacity given to staticEntitiesSetCapacity, this
		// throws ArrayIndexOutOfBoundsException.
		staticEntities[staticEntityCount] = p;
		
		// Offsets, sizes and positions are cast to short, so they must lie within -32768..32767.
		staticEntityOffsetX[staticEntityCount] = (short)offsetX;
		staticEntityOffsetY[staticEntityCount] = (short)offsetY;
		
		staticEntityWidths[staticEntityCount] = (short)w;
		staticEntityHeights[staticEntityCount] = (short)h;

		staticEntityX[staticEntityCount] = (short)xf;
		staticEntityY[staticEntityCount] = (short)yh;

		// Only the low two bits of flags are kept and handed back to paint.
		staticEntityFlags[staticEntityCount] = (byte)(flags & 3);

		// The key packs the sort coordinate into the high 16 bits and the entity index into the
		// low 16, so one int sort orders by coordinate and breaks ties by insertion order. For y
		// 40 and index 3 the key is 40 << 16 | 3 = 2621443; >> 16 gives back 40 and & 0xffff gives
		// 3, even for a negative coordinate. Indices must stay below 65536.
		staticEntitySortKeys[staticEntityCount] = (staticEntitySortVertical ? yh : xf) << 16 | staticEntityCount;
		// Largest size along the sort axis; it widens the search start in
		// paintStaticEntitiesRegion.
		staticEntityMaxExtent = Math.max(staticEntityMaxExtent, staticEntitySortVertical ? h : w);
		staticEntityCount++;
		staticEntitiesNeedSort = true;
		backBufferDirty = true;
	}
	
	// Paint the set of static objects, which are at least partially visible
	// within the specified range, in the order they were added.
	private void paintStaticEntitiesRegion(int sourceX, int sourceY, int destX, int destY, int width, int height, Graphics g)
	{
		// The keys are sorted on the first paint after staticEntitiesSetCapacity or
		// staticEntitiesAdd sets the flag.
		if (staticEntitiesNeedSort) {
			Sorting.combSort(staticEntitySortKeys, staticEntityCount);
			staticEntitiesNeedSort = false;
		}
		
		int w_start, h_start, w_end, h_end;
		int value, sortLimit, sortedIndex, sortKey, visibleCount, i, entityIndex, x, y;
		
		// The coordinates used for the intersection testing.
		w_start = sourceX;
		h_start = sourceY;
		w_end = width + w_start;
		h_end = height + h_start;
		
		sortLimit = staticEntitySortVertical ? h_end : w_end;
		visibleCount = 0;
		value = staticEntitySortVertical ? h_start : w_start;
		// The search starts staticEntityMaxExtent before the region, so entities that begin
		// earlier but reach into it are still found. With the region starting at 100 and a largest
		// extent of 32, the key is 68 << 16, whose zero index bits sort it before every entity at
		// 68.
		value -= staticEntityMaxExtent;
		sortKey = value << 16;
		
		// 1. Collect the objects intersecting the range, starting from the first one that may reach into it.
		for (sortedIndex = findIndexIntoSorted(staticEntitySortKeys, staticEntityCount - 1, sortKey); sortedIndex < staticEntityCount; sortedIndex++) {
			sortKey = staticEntitySortKeys[sortedIndex];
			// Keys are ascending, so the first entity starting at or past the region's far edge
			// ends the scan.
			if (!((sortKey >> 16) < sortLimit))
				break;
			entityIndex = sortKey & 0xffff;
			x = staticEntityX[entityIndex];
			y = staticEntityY[entityIndex];
			// The sort bounds only one axis; this tests overlap on both, with right and bottom
			// edges exclusive.
			if (x < w_end && y < h_end && w_start < x + staticEntityWidths[entityIndex] && h_start < staticEntityHeights[entityIndex] + y)
				visibleStaticEntityIndices[visibleCount++] = entityIndex;
		}
		
		// 2. Paint the collected objects in the order they were added.
		Sorting.combSort(visibleStaticEntityIndices, visibleCount);
		// From here on, destX and destY map layer coordinates to destination coordinates.
		destX -= sourceX;
		destY -= sourceY;
		for (i = 0; i < visibleCount; i++) {
			entityIndex = visibleStaticEntityIndices[i];
			// staticEntityX and staticEntityY hold the position plus the offset, so subtracting
			// the offset gives back the x and y passed to staticEntitiesAdd; destX and destY then
			// move it into destination space.
			staticEntities[entityIndex].paint(g, staticEntityX[entityIndex] - staticEntityOffsetX[entityIndex] + destX, 
					staticEntityY[entityIndex] - staticEntityOffsetY[entityIndex] + destY, staticEntityFlags[entityIndex]);
		}
	}
	
	// Binary search of sortKey in the ascending array: returns its index if found,
	// otherwise the index at which it would be inserted.
	private static int findIndexIntoSorted(int sorted[], int sorted_max, int sortKey) {
		int sorted_start = 0, middleIndex;
	
		while (sorted_start <= sorted_max) {
			middleIndex = (sorted_start + sorted_max) >> 1;
			if (sorted[middleIndex] < sortKey)
				sorted_start = middleIndex + 1;
			else if (sorted[middleIndex] <= sortKey)
				return middleIndex;
			else
				sorted_max = middleIndex - 1;
		}
		// When the key is absent, sorted_max + 1 is its insertion point, between 0 and the number
		// of keys searched.
		return sorted_max + 1;
	}
	
	public String toString() {
		return "CellLayer viewWindow X,Y:" + viewWindowX + "," + viewWindowY + 
		", WxH:" + viewWindowWidth + "x" + viewWindowHeight + 
		", pixels:" + tilesColumns * tileWidth + "," + tilesRows * tileHeight + 
		", tiles Cols,Rows:" + tilesColumns + "," + tilesRows + 
		", tiles WxH:" + tileWidth + "x" + tileHeight +  
		", tiles Grid:" + (tilesGrid == null ? 0 : tilesGrid.length) + 
		", tiles ClipX/Y.length:" + (tileClipX == null ? 0 : tileClipX.length);
	}

} // CellLayer
