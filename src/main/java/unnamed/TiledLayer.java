/*
 * Draws a scrolling layer made of a cell grid, whose tiles are cut from one image, plus
 * free-placed painter entries drawn on top. paint either draws the visible part straight to the
 * target or keeps an off-screen buffer of the view size as a wrap-around store. In that buffer a
 * world point (wx, wy) lives at (wx % width, wy % height), so a scroll repaints only the newly
 * exposed strips before the buffer is copied out in up to four pieces. Entries are found through
 * keys sorted by leading x, or y when reversed, so only a window of them is tested. setGrid must
 * come before setCell, reset before addEntry, and setViewPosition before paint.
 */
package unnamed;

public final class TiledLayer {
    /**
     * Source top-left in tileImage of each tile, indexed by cell value minus 1.
     */
    private char[] tileX;
    private char[] tileY;
    private int cellWidth;
    private int cellHeight;
    /**
     * Flags indexed like altTiles (by ~cell). A set flag makes the next buffered paint repaint
     * every visible cell that refers to it.
     */
    private boolean[] dirtyCells;
    private int entryCount;
    /**
     * Entry arrays run in parallel, indexed in insertion order up to entryCount. entryX and entryY
     * hold the world top-left of each transformed box, and entryOffsetX and entryOffsetY hold that
     * box's offset from the placement point.
     */
    private TilePainter[] entries;
    private short[] entryOffsetX;
    private short[] entryOffsetY;
    private short[] entryWidth;
    private short[] entryHeight;
    private short[] entryX;
    private short[] entryY;
    private byte[] entryTransform;
    /**
     * Each key packs the leading coordinate into the high 16 bits and the entry index into the low
     * 16. Sorting therefore orders entries by position while keeping the index, which limits
     * coordinates to the signed 16-bit range and the index to 65535.
     */
    private int[] sortKeys;
    /**
     * Largest entry size along the sort axis. drawRegion starts its search this far before the
     * view, so wide entries that begin before it are not missed.
     */
    private int maxExtent;
    private boolean sortDirty;
    /**
     * When true, entries are keyed and searched by y instead of x.
     */
    private boolean reversed;
    /**
     * Scratch list of visible entry indices, sized to the entry capacity.
     */
    private int[] visibleIndices;
    private ImageSprite background;
    private boolean showBackgroundImage;
    private int viewX;
    private int viewY;
    /**
     * View position the buffer already holds. A mismatch with viewX and viewY tells scrollViewport
     * which strips to repaint.
     */
    private int lastViewX;
    private int lastViewY;
    /**
     * Forces a full buffer repaint on the next buffered paint.
     */
    private boolean viewChanged;
    private int columns;
    private int rows;
    /**
     * One value per cell, row-major. 0 is empty, a positive value holds the tile number plus 1 in
     * its low 12 bits, and a negative value v takes its value from altTiles[~v].
     */
    private short[] cellIndices;
    private char[] altTiles;
    private GameImage tileImage;
    private boolean useAlphaBuffer;
    private boolean buffered;
    private int width;
    private int height;
    private GameImage buffer;
    private CanvasGraphics bufferGraphics;

    public TiledLayer(int width, int height, boolean buffered, boolean alpha) {
        // Alpha is only used together with a buffer, and an unbuffered layer creates no image at
        // all.
        useAlphaBuffer = buffered && alpha;
        this.buffered = buffered;
        this.width = width;
        this.height = height;
        if (buffered) {
            buffer = GameImage.createImage(width, height, alpha, 0);
            bufferGraphics = buffer.getGraphics();
        }
    }

    /**
     * Binary search over keys[0..high]. It returns the position of an equal key, or else the first
     * position holding a larger one. Example: {10, 20, 30} with key 25 gives 2, key 5 gives 0, and
     * a key above all gives high + 1.
     */
    private static int findIndex(int[] keys, int high, int key) {
        int low = 0;
        int mid;
        while (low <= high) {
            // Parses as (low + high) >> 1.
            mid = low + high >> 1;
            int midVal = keys[mid];
            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        mid = high + 1;
        return mid;
    }

    /**
     * Paints the entries overlapping the world rectangle (x, y, clipW, clipH), mapped so that its
     * top-left lands at (clipX, clipY) of g.
     */
    private void drawRegion(int x, int y, int clipX, int clipY, int clipW, int clipH, CanvasGraphics g) {
        // Keys are sorted lazily here, once after any number of addEntry calls.
        if (sortDirty) {
            GameCanvas.combSort(sortKeys, entryCount);
            sortDirty = false;
        }

        int right = clipW + x;
        int bottom = clipH + y;
        int limit = reversed ? bottom : right;
        // Parses as (start - maxExtent) << 16, the smallest key whose entry could still reach the
        // view. Example: x 100 and maxExtent 32 start the search at coordinate 68, index 0.
        int searchKey = (reversed ? y : x) - maxExtent << 16;
        int start = findIndex(sortKeys, entryCount - 1, searchKey);

        int count = 0;
        for (; start < entryCount; start++) {
            int key = sortKeys[start];
            // Keys are in coordinate order, so once one starts at or past the far edge, no later
            // one can overlap.
            if (key >> 16 >= limit) {
                break;
            }

            int index = key & 0xFFFF;
            short ex = entryX[index];
            short ey = entryY[index];
            // A full box test on both axes is needed, since the key covers only one.
            if (ex < right && ey < bottom
                    && x < ex + entryWidth[index]
                    && y < entryHeight[index] + ey) {
                visibleIndices[count++] = index;
            }
        }

        // Sorting by bare index restores insertion order, so later entries paint over earlier
        // ones.
        GameCanvas.combSort(visibleIndices, count);

        // Converts world to target coordinates. Example: an entry placed at world x 50, with view
        // x 40 and clipX 0, draws at 10.
        int offsetX = x - clipX;
        int offsetY = y - clipY;
        for (int j = 0; j < count; j++) {
            int idx = visibleIndices[j];
            entries[idx].drawTile(g,
                    entryX[idx] - entryOffsetX[idx] - offsetX,
                    entryY[idx] - entryOffsetY[idx] - offsetY,
                    entryTransform[idx]);
        }
    }

    /**
     * Repaints one rectangle: world top-left (x, y) is drawn at (clipX, clipY) of g, with the clip
     * applied to that target rectangle first so partial tiles stay inside. Order matters: backdrop
     * or clear first, then grid tiles, then entries on top.
     */
    private void paintAt(CanvasGraphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        g.clipRectRegion(clipX, clipY, clipW, clipH);
        if (buffered) {
            if (showBackgroundImage) {
                if (background != null) {
                    int clipLeft = g.getClipLeft();
                    int clipTop = g.getClipTop();
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();
                    g.clipRectRegion(clipX, clipY, clipW, clipH);
                    // The background is filled from -x, -y so it scrolls with the layer. The clip
                    // is read before and set back after.
                    background.fillTilesAt(g, -x, -y);
                    g.clipRectRegion(clipLeft, clipTop, clipWidth, clipHeight);
                }
            } else if (useAlphaBuffer) {
                // In an alpha buffer, the rectangle's old pixels are wiped first, since tiles and
                // entries alone would not cover transparent parts.
                fillRegion(g, clipX, clipY, clipW, clipH);
            }
        }

        if (cellIndices != null) {
            drawTiles(g, x, y, clipX, clipY, clipW, clipH);
        }

        if (entryCount > 0) {
            drawRegion(x, y, clipX, clipY, clipW, clipH, g);
        }
    }

    private void fillRegion(CanvasGraphics g, int x, int y, int w, int h) {
        // Saves the composite mode and paint color, does the fill, then restores both so the
        // caller's graphics state is unchanged.
        int compositeMode = g.getCompositeMode();
        int paintColor = g.getPaintColor();
        g.setCompositeMode(1);
        g.setColorValue(0);
        g.fillRect(x, y, w, h);
        g.setColorValue(paintColor);
        g.setCompositeMode(compositeMode);
    }

    /**
     * Draws the grid cells under the world rectangle (x, y, clipW, clipH) at (clipX, clipY),
     * walking from the bottom-right cell back to the top-left.
     */
    private void drawTiles(CanvasGraphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
        // colSpan and rowSpan are the number of touched cells minus 1. index starts at the
        // bottom-right touched cell.
        int lastCol = (x + clipW - 1) / cellWidth;
        int colSpan = lastCol - x / cellWidth;
        int lastRow = (y + clipH - 1) / cellHeight;
        int index = lastCol + columns * lastRow;
        int rowSpan = lastRow - y / cellHeight;
        int offX = x % cellWidth;
        int offY = y % cellHeight;
        // offX is cut from the left of the leftmost column, and firstColTrim from the right of the
        // rightmost one, which the loop visits first. Example: cellWidth 16, x 20 and clipW 30
        // give offX 4, and -(34) % 16 = -2 gives 14, so the columns show 12, 16 and 2 pixels, 30
        // in all.
        int rawTrimX = -(offX + clipW) % cellWidth;
        int firstColTrim = rawTrimX < 0 ? rawTrimX + cellWidth : rawTrimX;
        int rawTrimY = -(offY + clipH) % cellHeight;
        int firstRowTrim = rawTrimY < 0 ? rawTrimY + cellHeight : rawTrimY;
        // Target x of the rightmost touched cell's unclipped left edge; each step left subtracts
        // cellWidth.
        int destX = clipX - offX + cellWidth * colSpan;
        int destY = clipY - offY + cellHeight * rowSpan;

        for (int row = rowSpan; row >= 0; row--) {
            int col = colSpan;
            while (col >= 0) {
                short[] cellIndices = this.cellIndices;
                int nextIndex = index - 1;
                int cell = cellIndices[index];
                // Negative cell values refer to entries in altTiles
                if (cell < 0) {
                    // For a negative cell, altTiles holds the real value.
                    cell = altTiles[~cell];
                }

                // Tile numbers are stored plus 1 in the low 12 bits, so 0 is an empty cell that
                // draws nothing.
                int tileIdx = cell & 4095;
                if (tileIdx > 0) {
                    tileIdx--;
                    int srcOffsetX;
                    if (col == 0) {
                        srcOffsetX = offX;
                    } else {
                        srcOffsetX = 0;
                    }

                    int trimRight = col == colSpan ? firstColTrim : 0;
                    int srcOffsetY;
                    if (row == 0) {
                        srcOffsetY = offY;
                    } else {
                        srcOffsetY = 0;
                    }

                    int trimBottom = row == rowSpan ? firstRowTrim : 0;
                    // The source is shifted and shortened by the trims, and the target is shifted
                    // by the same amount, so a partial cell lands exactly on the clip edge.
                    g.drawImageRegion(tileImage,
                            tileX[tileIdx] + srcOffsetX,
                            tileY[tileIdx] + srcOffsetY,
                            cellWidth - srcOffsetX - trimRight,
                            cellHeight - srcOffsetY - trimBottom,
                            0,
                            srcOffsetX + destX,
                            srcOffsetY + destY,
                            20);
                }

                destX -= cellWidth;
                col--;
                index = nextIndex;
            }

            // The inner loop stepped index back colSpan + 1 cells, and this moves it to the
            // rightmost touched cell of the row above. Example: with columns 10 and a start at
            // index 25, the row leaves it at 22, and this gives 15, the same column one row up.
            index += colSpan + 1 - columns;
            // Puts destX back at the rightmost touched cell.
            destX = cellWidth * (colSpan + 1) + destX;
            destY -= cellHeight;
        }
    }

    /**
     * Repaints into the buffer only the visible cells whose altTiles entry is flagged dirty, each
     * clipped to the view, then clears all flags. Nothing happens when no flag is set.
     */
    private void paintDirtyCells() {
        boolean dirty = false;
        for (int i = 0; dirtyCells != null && i < dirtyCells.length; i++) {
            dirty |= dirtyCells[i];
        }

        if (dirty) {
            int viewRight = viewX + width;
            int viewBottom = viewY + height;
            int firstCol = viewX / cellWidth;
            int row = viewY / cellHeight;
            int lastCol = (viewRight - 1) / cellWidth;
            int lastRow = (viewBottom - 1) / cellHeight;
            int index = columns * row + firstCol;

            while (row <= lastRow) {
                int col = firstCol;
                int cellIdx = index;
                while (col <= lastCol) {
                    short cell = cellIndices[cellIdx];
                    if (cell < 0 && dirtyCells[~cell]) {
                        int cellX = cellWidth * col;
                        int cellY = cellHeight * row;
                        // Uses the intersection of the cell with the view, so a cell that is half
                        // off-screen repaints only its visible part.
                        int minX = Math.min(viewRight, cellWidth + cellX);
                        int minY = Math.min(viewBottom, cellHeight + cellY);
                        int maxX = Math.max(viewX, cellX);
                        int maxY = Math.max(viewY, cellY);
                        invalidateRect(maxX, maxY, minX - maxX, minY - maxY);
                    }

                    col++;
                    cellIdx++;
                }

                row++;
                index += columns;
            }

            clearDirty();
        }
    }

    private void clearDirty() {
        for (int i = 0; dirtyCells != null && i < dirtyCells.length; i++) {
            dirtyCells[i] = false;
        }
    }

    /**
     * Works out which world strips the buffer lacks after the view moved, and repaints them.
     */
    private void scrollViewport() {
        if (viewChanged) {
            viewChanged = false;
            // Treating the last view as a full width and height away makes the next step repaint
            // everything. Dirty flags are cleared because that repaint covers them.
            lastViewX = viewX - width;
            lastViewY = viewY - height;
            clearDirty();
        }

        if (lastViewX != viewX || lastViewY != viewY) {
            int dirtyX = viewX;
            // Moving right or down exposes a strip at the far edge; moving left or up exposes one
            // at the near edge. Example: width 100 and a view move from 0 to 10 give dirtyW 10 at
            // x 100, covering 100 to 110.
            int dirtyW = Math.min(width, Math.abs(lastViewX - viewX));
            if (lastViewX < viewX) {
                dirtyX += width - dirtyW;
            }

            lastViewX = viewX;
            int dirtyY = viewY;
            int dirtyH = Math.min(height, Math.abs(lastViewY - viewY));
            if (lastViewY < viewY) {
                dirtyY += height - dirtyH;
            }

            lastViewY = viewY;
            // A jump of a full view on both axes repaints once. Otherwise the column and row
            // strips are painted separately and may share a corner.
            if (dirtyW == width && dirtyH == height) {
                invalidateRect(viewX, viewY, dirtyW, dirtyH);
            } else {
                if (dirtyW > 0) {
                    invalidateRect(dirtyX, viewY, dirtyW, height);
                }

                if (dirtyH > 0) {
                    invalidateRect(viewX, dirtyY, width, dirtyH);
                }
            }
        }
    }

    private void renderBuffered(CanvasGraphics g) {
        // Order matters: scrolling may clear dirty flags after a full repaint, dirty cells are
        // repainted next, and only then is the buffer copied out.
        scrollViewport();
        paintDirtyCells();
        blitBuffer(g);
    }

    private void blitBuffer(CanvasGraphics g) {
        // The view's top-left sits at (offX, offY) in the wrap-around buffer. The part right of
        // and below it goes to the target's top-left, and the wrapped rest follows. Example: width
        // 100 and viewX 130 give offX 30, so buffer columns 30 to 100 go to 0 to 70 and columns 0
        // to 30 go to 70 to 100.
        int offX = viewX % width;
        int offY = viewY % height;
        if (offX == 0) {
            if (offY == 0) {
                g.drawImageRegion(buffer, 0, 0, width, height, 0, 0, 0, 20);
            } else {
                int restH = height - offY;
                g.drawImageRegion(buffer, 0, offY, width, restH, 0, 0, 0, 20);
                g.drawImageRegion(buffer, 0, 0, width, offY, 0, 0, restH, 20);
            }
        } else if (offY == 0) {
            int restW = width - offX;
            g.drawImageRegion(buffer, offX, 0, restW, height, 0, 0, 0, 20);
            g.drawImageRegion(buffer, 0, 0, offX, height, 0, restW, 0, 20);
        } else {
            int restH = height - offY;
            int restW = width - offX;
            g.drawImageRegion(buffer, offX, offY, restW, restH, 0, 0, 0, 20);
            g.drawImageRegion(buffer, 0, offY, offX, restH, 0, restW, 0, 20);
            g.drawImageRegion(buffer, offX, 0, restW, offY, 0, 0, restH, 20);
            g.drawImageRegion(buffer, 0, 0, offX, offY, 0, restW, restH, 20);
        }
    }

    /**
     * Repaints the world rectangle into the buffer at its wrapped position, split at the buffer's
     * right and bottom edges into up to four pieces. Each piece passes its world position and
     * buffer position to paintAt. The callers here keep w and h within the buffer size.
     */
    private void invalidateRect(int x, int y, int w, int h) {
        int offX = x % width;
        int offY = y % height;
        // Positive when the rectangle runs past the buffer edge. Example: width 100, x 250 and w
        // 70 give offX 50 and overX 20, so 50 columns go to 50 to 100 and 20 wrap to 0 to 20.
        int overX = offX + w - width;
        int overY = offY + h - height;
        if (overX <= 0) {
            if (overY <= 0) {
                paintAt(bufferGraphics, x, y, offX, offY, w, h);
            } else {
                int firstH = h - overY;
                paintAt(bufferGraphics, x, y, offX, offY, w, firstH);
                paintAt(bufferGraphics, x, y + firstH, offX, 0, w, overY);
            }
        } else {
            int firstW = w - overX;
            if (overY <= 0) {
                paintAt(bufferGraphics, x, y, offX, offY, firstW, h);
                paintAt(bufferGraphics, x + firstW, y, 0, offY, overX, h);
            } else {
                int firstH = h - overY;
                paintAt(bufferGraphics, x, y, offX, offY, firstW, firstH);
                int lowerY = y + firstH;
                paintAt(bufferGraphics, x, lowerY, offX, 0, firstW, overY);
                int rightX = x + firstW;
                paintAt(bufferGraphics, rightX, lowerY, 0, 0, overX, overY);
                // Top-right piece: back at world y with the first height, drawn at buffer x 0.
                paintAt(bufferGraphics, rightX, lowerY - firstH, 0, offY, overX, firstH);
            }
        }
    }

    /**
     * Without a buffer, the view is drawn straight at the target's origin. It is first cut to the
     * target's current clip, so only visible world pixels are painted. Example: clip left 10, clip
     * width 50 and view width 100 give offsetX 10, drawX viewX + 10 and drawW 50.
     */
    private void paintDirect(CanvasGraphics g) {
        int drawX = viewX;
        int drawY = viewY;
        int drawW = width;
        int drawH = height;
        int clipLeft = g.getClipLeft();
        int offsetX;
        if (clipLeft > 0) {
            offsetX = clipLeft;
            drawX += clipLeft;
            drawW -= clipLeft;
        } else {
            offsetX = 0;
        }

        int overX = offsetX + drawW - (clipLeft + g.getClipWidth());
        if (overX > 0) {
            drawW -= overX;
        }

        int clipTop = g.getClipTop();
        int offsetY;
        if (clipTop > 0) {
            offsetY = clipTop;
            drawY += clipTop;
            drawH -= clipTop;
        } else {
            offsetY = 0;
        }

        int overY = offsetY + drawH - (clipTop + g.getClipHeight());
        if (overY > 0) {
            drawH -= overY;
        }

        if (drawW > 0 && drawH > 0) {
            // paintAt changes the clip, so it is saved here and restored for the caller.
            int savedLeft = g.getClipLeft();
            int savedTop = g.getClipTop();
            int savedWidth = g.getClipWidth();
            int savedHeight = g.getClipHeight();
            paintAt(g, drawX, drawY, offsetX, offsetY, drawW, drawH);
            g.clipRectRegion(savedLeft, savedTop, savedWidth, savedHeight);
        }
    }

    /**
     * Cuts tileImage into whole cells numbered row-major and starts a new columns-by-rows grid
     * with every cell empty. Example: a 64 by 32 image with 16 by 16 cells gives 8 tiles, and tile
     * 5 (cell value 6) comes from (16, 16).
     */
    public void setGrid(int columns, int rows, GameImage tileImage, int cellWidth, int cellHeight) {
        int imageWidth = tileImage.getWidth();
        int imageHeight = tileImage.getHeight();
        // The old grid arrays are dropped first.
        releaseArrays();
        this.columns = columns;
        this.rows = rows;
        cellIndices = new short[columns * rows];
        altTiles = new char[0];
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Partial cells at the right and bottom of the image are left out.
        int tileCount = imageWidth / this.cellWidth * (imageHeight / this.cellHeight);
        int maxX = imageWidth - this.cellWidth;
        int maxY = imageHeight - this.cellHeight;
        this.tileImage = tileImage;
        tileX = new char[tileCount];
        tileY = new char[tileCount];
        int index = 0;
        for (int y = 0; y <= maxY; y += this.cellHeight) {
            for (int x = 0; x <= maxX; x += this.cellWidth) {
                tileX[index] = (char) (x + 0);
                tileY[index] = (char) (y + 0);
                index++;
            }
        }

        dirtyCells = new boolean[0];
    }

    public void setBackground(ImageSprite background) {
        this.background = background;
    }

    /**
     * Appends a painter placed at world (x, y) and marks the keys for sorting on the next draw. It
     * needs a prior reset with a capacity above the current count. The box is stored from the
     * painter's offsets and size under the full transform, while only the low two bits of
     * transform are stored for drawTile.
     */
    public void addEntry(TilePainter painter, int x, int y, int transform) {
        int offsetX = painter.getTileX(transform);
        int offsetY = painter.getTileY(transform);
        int tileWidth = painter.getTileWidth(transform);
        int tileHeight = painter.getTileHeight(transform);
        int left = x + offsetX;
        int top = y + offsetY;

        entries[entryCount] = painter;
        entryOffsetX[entryCount] = (short) offsetX;
        entryOffsetY[entryCount] = (short) offsetY;
        entryWidth[entryCount] = (short) tileWidth;
        entryHeight[entryCount] = (short) tileHeight;
        entryX[entryCount] = (short) left;
        entryY[entryCount] = (short) top;
        entryTransform[entryCount] = (byte) (transform & 3);
        // Sort key: leading coordinate in the high half, entry index in the low half
        sortKeys[entryCount] = (reversed ? top : left) << 16 | entryCount;

        // Example for the key above: left 40 and index 3 give 40 << 16 | 3 = 2621443.
        maxExtent = Math.max(maxExtent, reversed ? tileHeight : tileWidth);
        entryCount++;
        sortDirty = true;
    }

    public boolean isBuffered() {
        return buffered;
    }

    /**
     * Drops the buffer and its graphics, then calls GameCanvas.collectGarbage. A buffered paint
     * needs recreateBuffer before it can draw again.
     */
    public void releaseBuffer() {
        if (buffer != null) {
            buffer = null;
            bufferGraphics = null;
            GameCanvas.collectGarbage();
        }
    }

    public void recreateBuffer() {
        if (buffered) {
            releaseBuffer();
            // The new buffer has alpha only when an alpha buffer is wanted and no background image
            // is shown. viewChanged makes the next paint fill it completely.
            buffer = GameImage.createImage(width, height, useAlphaBuffer && !showBackgroundImage, 0);
            bufferGraphics = buffer.getGraphics();
            viewChanged = true;
        }
    }

    public int getViewX() {
        return viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public void releaseArrays() {
        cellIndices = null;
        tileImage = null;
        tileX = null;
        tileY = null;
        altTiles = null;
        dirtyCells = null;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public void paint(CanvasGraphics g) {
        if (buffered) {
            renderBuffered(g);
        } else {
            paintDirect(g);
        }
    }

    /**
     * Clears all entries and, for a positive capacity, allocates parallel arrays of that size and
     * sets the sort axis. A capacity of 0 or less leaves them null, so addEntry cannot be used
     * until a later reset. viewChanged makes the next buffered paint repaint everything.
     */
    public void reset(int entryCapacity, boolean reversed) {
        entryCount = 0;
        entries = null;
        entryOffsetX = null;
        entryOffsetY = null;
        entryWidth = null;
        entryHeight = null;
        entryX = null;
        entryY = null;
        entryTransform = null;
        sortKeys = null;
        maxExtent = 0;
        sortDirty = true;
        visibleIndices = null;
        viewChanged = true;
        if (entryCapacity > 0) {
            this.reversed = reversed;
            entries = new TilePainter[entryCapacity];
            entryOffsetX = new short[entryCapacity];
            entryOffsetY = new short[entryCapacity];
            entryWidth = new short[entryCapacity];
            entryHeight = new short[entryCapacity];
            entryX = new short[entryCapacity];
            entryY = new short[entryCapacity];
            entryTransform = new byte[entryCapacity];
            sortKeys = new int[entryCapacity];
            visibleIndices = new int[entryCapacity];
        }
    }

    /**
     * tile follows the cell encoding of cellIndices. Any change triggers a full buffer repaint,
     * not one for this cell alone.
     */
    public void setCell(int x, int y, int tile) {
        cellIndices[columns * y + x] = (short) tile;
        viewChanged = true;
    }

    /**
     * Leaves viewChanged alone, so a buffered paint repaints only the strips exposed by the move.
     */
    public void setViewPosition(int viewX, int viewY) {
        this.viewX = viewX;
        this.viewY = viewY;
    }

    /**
     * Only affects the clearing in paintAt; the buffer's own alpha is chosen when it is created.
     */
    public void setAlphaEnabled(boolean enabled) {
        useAlphaBuffer = buffered && enabled;
    }

    /**
     * Read on each paintAt. For the buffer's alpha to follow, recreateBuffer must run again.
     */
    public void setBackgroundVisible(boolean showBackgroundImage) {
        this.showBackgroundImage = showBackgroundImage;
    }
}
