/*
 * Draws a resizable box from a 3x3 grid of image pieces stored row by row. split cuts one image
 * into the nine pieces given a corner size, and the constructor takes each column's width and each
 * row's height from the pieces present and uses their sums as the natural size. paint turns
 * position and anchor into a box and drawGrid lays the grid over it: the middle row and column
 * fill the space left by the edges by tiling their piece through drawPatch, and when the box is
 * smaller than the edges the middle is skipped and the edges are cropped.
 */
package unnamed;

public class NinePatch extends BaseSprite2 {
    public ImageSprite[] patches;
    public final int[] columnWidths;
    public final int[] rowHeights;
    private final ImageSprite lastPatch;
    public final int totalWidth;
    public final int totalHeight;

    public NinePatch(ImageSprite[] patchArr) {
        this.positionRelative = false;
        this.patches = patchArr;
        this.columnWidths = new int[3];
        this.rowHeights = new int[3];
        ImageSprite imageSprite = null;
        int i = 0;
        while (i < 3) {
            int i2 = 0;
            while (i2 < 3) {
                // Pieces are indexed row times 3 plus column; a later non-null piece in the same
                // column or row overwrites the recorded width or height, and a row or column with
                // no pieces keeps size 0.
                ImageSprite imageSprite2 = patchArr[(i * 3) + i2];
                if (imageSprite2 != null) {
                    this.columnWidths[i2] = imageSprite2.boundsWidth;
                    this.rowHeights[i] = imageSprite2.boundsHeight;
                    imageSprite = imageSprite2;
                }
                i2++;
            }
            i++;
        }
        this.lastPatch = imageSprite;
        int tw = 0;
        int th = 0;
        int i3 = 0;
        while (i3 < 3) {
            tw += this.columnWidths[i3];
            th += this.rowHeights[i3];
            i3++;
        }
        this.totalWidth = tw;
        this.totalHeight = th;
        this.width.set(this.totalWidth);
        this.height.set(this.totalHeight);
    }

    // Tiles one patch over the given area, clipped to it.
    private void drawPatch(CanvasGraphics g, int dx, int dy, int dw, int dh, int ox, int oy, ImageSprite patch) {
        int clipL = g.getClipLeft();
        int clipT = g.getClipTop();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The caller's clip is saved above and put back at the end; in between, drawing is clipped
        // to this cell.
        g.clipRect(dx, dy, dw, dh);
        short pox = patch.originX;
        short poy = patch.originY;
        // The piece's origin is cleared during tiling and restored afterwards, leaving the piece
        // as it was.
        patch.originX = 0;
        patch.originY = 0;
        int endx = dx + dw;
        int endy = dy + dh;
        int pw = patch.boundsWidth;
        int ph = patch.boundsHeight;
        // Tiling starts ox and oy before the cell, which crops the leading part of the piece; a
        // cell 25 wide with a piece 10 wide takes tiles at 0, 10 and 20, the last cut to 5 by the
        // clip.
        int startX = dx - ox;
        for (int ty = dy - oy; ty < endy; ty += ph) {
            for (int tx = startX; tx < endx; tx += pw) {
                patch.drawTile(g, tx, ty, 0);
            }
        }
        patch.originX = pox;
        patch.originY = poy;
        g.clipRectRegion(clipL, clipT, clipW, clipH);
    }

    public static ImageSprite[] split(ImageSprite src, int patchWidth, int patchHeight) {
        ImageSprite[] arr = new ImageSprite[9];
        int i = 0;
        while (i < 3) {
            // Edge rows and columns are the patch size and the middle takes what remains, e.g. a
            // 30-high image with patchHeight 10 gives rows at 0, 10 and 20, each 10 high.
            int h = i == 1 ? src.boundsHeight - (patchHeight * 2) : patchHeight;
            int y2 = i == 0 ? 0 : i == 1 ? patchHeight : src.boundsHeight - patchHeight;
            int j = 0;
            while (j < 3) {
                int w = j == 1 ? src.boundsWidth - (patchWidth * 2) : patchWidth;
                int x2 = j == 0 ? 0 : j == 1 ? patchWidth : src.boundsWidth - patchWidth;
                // A piece with no area, such as the middle of a 20-high image with patchHeight 10,
                // is left null.
                if (w > 0 && h > 0) {
                    ImageSprite p2 = new ImageSprite();
                    p2.copyFrom(src, x2, y2, w, h);
                    arr[(i * 3) + j] = p2;
                }
                j++;
            }
            i++;
        }
        return arr;
    }

    // Draws the 3x3 grid; the middle row/column stretches, edges shrink when there is no room.
    private void drawGrid(CanvasGraphics g, int left, int top, int boundsWidth, int boundsHeight) {
        int y = 0;
        int row = 0;
        while (row < 3) {
            int h = this.rowHeights[row];
            int oy = 0;
            switch (row) {
                case 1:
                    // A negative middle height means the edges alone exceed the box, so the middle
                    // row is skipped without moving y.
                    h = boundsHeight - (this.rowHeights[0] + this.rowHeights[2]);
                    if (h >= 0) {
                        oy = 0;
                        break;
                    } else {
                        row++;
                        continue;
                    }
                default:
                    // The edges' overflow is split between top and bottom, bottom taking the odd
                    // pixel: edges 10 and 10 in height 15 overflow by 5, giving 2 and 3, so the
                    // top draws 8 rows and the bottom 7, shifted up 3 to show its lower part.
                    int o = ((row >> 1) + ((this.rowHeights[0] + this.rowHeights[2]) - boundsHeight)) >> 1;
                    if (o > 0) {
                        h -= o;
                        if (row == 2) {
                            oy = o;
                            break;
                        } else {
                            oy = 0;
                            break;
                        }
                    } else {
                        oy = 0;
                        break;
                    }
            }
            int x = 0;
            int col = 0;
            while (col < 3) {
                int w = this.columnWidths[col];
                int ox = 0;
                switch (col) {
                    case 1:
                        w = boundsWidth - (this.columnWidths[0] + this.columnWidths[2]);
                        if (w >= 0) {
                            ox = 0;
                            break;
                        } else {
                            col++;
                            continue;
                        }
                    default:
                        // Columns use the same split, with the right column shifted so its right
                        // part stays visible.
                        int o2 = ((col >> 1) + ((this.columnWidths[0] + this.columnWidths[2]) - boundsWidth)) >> 1;
                        if (o2 > 0) {
                            w -= o2;
                            if (col == 2) {
                                ox = o2;
                                break;
                            } else {
                                ox = 0;
                                break;
                            }
                        } else {
                            ox = 0;
                            break;
                        }
                }
                // Row times three plus column, matching the constructor's indexing.
                int pi = (row << 1) + row + col;
                ImageSprite p = this.patches[pi];
                if (p != null) {
                    drawPatch(g, left + x, top + y, w, h, ox, oy, p);
                }
                // x advances even when the piece is null, so a missing piece leaves a gap of its
                // width.
                x += w;
                col++;
            }
            y += h;
            row++;
        }
    }

    @Override
    protected void paint(CanvasGraphics canvasGraphics) {
        float sx = this.anchorX.get();
        float sy = this.anchorY.get();
        // Anchor is a fraction of size that moves the box up and left, e.g. anchorX 0.5 with width
        // 40 gives -20.
        int ox = sx == 0.0f ? 0 : (int) ((-(((float) this.width.get()) * sx)));
        int oy = sy == 0.0f ? 0 : (int) ((-(((float) this.height.get()) * sy)));
        int w = this.width.getInt();
        int h = this.height.getInt();
        int oldAlpha = canvasGraphics.getAlpha();
        int a = this.alpha.get();
        if (oldAlpha != a) {
            canvasGraphics.setAlpha(a);
        }
        // Positions are truncated to whole units before the anchor offset is added.
        drawGrid(canvasGraphics, this.x.getWholeInt() + ox, this.y.getWholeInt() + oy, w, h);
        if (oldAlpha != a) {
            canvasGraphics.setAlpha(oldAlpha);
        }
    }

    @Override
    public boolean contains(int testX, int testY) {
        // Hit test in box-local coordinates, shifted by the same anchor offset as paint.
        int tx = (testX - this.x.getInt()) + ((int) (this.anchorX.get() * this.width.get()));
        int ty = (testY - this.y.getInt()) + ((int) (this.anchorY.get() * this.height.get()));
        if (tx >= 0 && tx < this.width.getInt() && ty >= 0 && ty < this.height.getInt()) {
            return true;
        }
        return false;
    }
}
