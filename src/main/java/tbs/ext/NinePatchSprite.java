/*
 * Draws a 3x3 grid of Gob patches stretched to any width and height. The corner cells keep their
 * natural size, and the middle row and column take the difference. Each cell is filled by tiling
 * its patch inside a clip, not by scaling it. fromSplittingGobIn3x3 cuts the nine patches from one
 * image using border sizes, and the constructor takes the natural column widths and row heights
 * from the patches present. When the sprite is smaller than its borders, the border cells are
 * trimmed and the middle cell is skipped.
 */
package tbs.ext;

import javax.microedition.lcdui.Graphics;

import jg.Gob;

import tbs.ext.sprite.Sprite;

public class NinePatchSprite extends Sprite {

    public Gob[] patches;
    public final int[] columnWidths;
    public final int[] rowHeights;
    private final Gob lastPatch;
    public final int totalWidth, totalHeight;

    /**
     * Patches are stored row by row at y*3+x, and a cell with zero or negative size stays null.
     * For example, a 30x20 gob with borders 8 and 5 gives columns 8, 14, 8 starting at x 0, 8, 22,
     * and rows 5, 10, 5.
     */
    public static Gob[] fromSplittingGobIn3x3(Gob gob, int borderWidth, int borderHeight) {
        Gob[] patches = new Gob[9];
        for (int y = 0; y < 3; y++) {
            int height = y == 1 ? gob.height - borderHeight * 2 : borderHeight;
            int sourceY = y == 0 ? 0 : (y == 1 ? borderHeight : gob.height - borderHeight);
            for (int x = 0; x < 3; x++) {
                int width = x == 1 ? gob.width - borderWidth * 2 : borderWidth;
                int sourceX = x == 0 ? 0 : (x == 1 ? borderWidth : gob.width - borderWidth);
                if (width > 0 && height > 0) {
                    Gob newGob = new Gob();
                    newGob.setSubGobRegion(gob, sourceX, sourceY, width, height);
                    patches[y * 3 + x] = newGob;
                }
            }
        }
        return patches;
    }

    public NinePatchSprite(Gob[] gobs) {
        // drawSprite adds posX and posY itself, so position translation on draw is turned off.
        translateOnDraw = false;
        patches = gobs;
        columnWidths = new int[3];
        rowHeights = new int[3];
        Gob lastGob = null;
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                // A null patch leaves its column and row sizes untouched. A later row overwrites a
                // column's width, and a fully empty column or row stays 0.
                Gob gob = gobs[y * 3 + x];
                if (gob != null) {
                    columnWidths[x] = gob.width;
                    rowHeights[y] = gob.height;
                    lastGob = gob;
                }
            }
        }
        lastPatch = lastGob;
        int totalHeight = 0, totalWidth = 0;
        for (int i = 0; i < 3; i++) {
            totalWidth += columnWidths[i];
            totalHeight += rowHeights[i];
        }
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        width.set(totalWidth);
        height.set(totalHeight);
    }

    public boolean contains(int x, int y) {
        // The hit box is the full width by height, measured from the anchored top-left corner.
        int cx = x - posX.getAsInt();
        cx += (int) (anchorX.get() * width.get());
        int cy = y - posY.getAsInt();
        cy += (int) (anchorY.get() * height.get());
        return (cx >= 0) && (cx < width.getAsInt()) && (cy >= 0) && (cy < height.getAsInt());
    }

    protected void drawSprite(Graphics graphics) {
        float ax = anchorX.get();
        float ay = anchorY.get();
        // The anchor moves the drawing origin up and left by that fraction of the current size.
        int x = ax == 0 ? 0 : (int) (ax * -width.get());
        int y = ay == 0 ? 0 : (int) (ay * -height.get());
        int w = width.getAsInt();
        int h = height.getAsInt();
        int currentAlpha = graphics.getAlpha();
        int spriteAlpha = alpha.get();
        // Alpha is changed, and later restored, only when it differs from the current value.
        if (currentAlpha != spriteAlpha) graphics.setAlpha(spriteAlpha);
        paintNinePatch(graphics, x + posX.intValue(), y + posY.intValue(), w, h);
        if (currentAlpha != spriteAlpha) graphics.setAlpha(currentAlpha);
    }

    private void paintNinePatch(Graphics g, int dx, int dy, int w, int h) {
        int y2 = 0;
        for (int y = 0; y < 3; y++) {
            int height;
            int sy = 0;
            switch (y) {
                case 1:
                    // The middle row gets whatever height the borders leave. If that is negative,
                    // the row is skipped without advancing y2.
                    height = h - rowHeights[0] - rowHeights[2];
                    if (height < 0) continue;
                    break;
                default:
                    height = rowHeights[y];
                    // diff is half of the amount by which the two borders exceed h, and (y>>1)
                    // rounds an odd excess up for the bottom row. For example, borders 5+5 with h
                    // 7 give top diff 1 (height 4) and bottom diff 2 (height 3, sy 2), for a total
                    // of 7.
                    int diff = (rowHeights[0] + rowHeights[2] - h + (y >> 1)) >> 1;
                    if (diff > 0) {
                        height -= diff;
                        // sy moves the bottom patch up so that its outer edge, not its inner edge,
                        // stays visible.
                        if (y == 2) sy = diff;
                    }
            }
            int x2 = 0;
            for (int x = 0; x < 3; ++x) {
                int width;
                int sx = 0;
                switch (x) {
                    case 1:
                        width = w - columnWidths[0] - columnWidths[2];
                        if (width < 0) continue;
                        break;
                    default:
                        width = columnWidths[x];
                        int diff = (columnWidths[0] + columnWidths[2] - w + (x >> 1)) >> 1;
                        if (diff > 0) {
                            width -= diff;
                            if (x == 2) sx = diff;
                        }
                }
                // (y<<1)+y equals y*3, the same row-major index used when the patches were built.
                Gob patch = patches[(y << 1) + y + x];
                if (patch != null) {
                    fillGridRegion(g, dx + x2, dy + y2, width, height, sx, sy, patch);
                }
                // x2 advances even for a null patch, so the later cells keep their place.
                x2 += width;
            }
            y2 += height;
        }
    }

    /**
     * clipRect intersects the current clip with the cell, so tiles cannot spill into neighbouring
     * cells. The original clip is restored at the end.
     */
    private void fillGridRegion(Graphics g, int dx, int dy, int dw, int dh, int sx, int sy, Gob pattern) {
        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();
        g.clipRect(dx, dy, dw, dh);
        short qx = pattern.offsetX;
        short qy = pattern.offsetY;
        // The patch's own offsets are zeroed for the duration so that each tile starts exactly on
        // the grid point, and they are restored afterwards.
        pattern.offsetX = 0;
        pattern.offsetY = 0;
        int cx = dx + dw;
        int cy = dy + dh;
        int sw = pattern.width;
        int sh = pattern.height;
        // Starting sx and sy pixels before the cell crops the trimmed part of the patch away under
        // the clip.
        dx -= sx;
        dy -= sy;
        // Cells wider or taller than their patch are filled by repeating the patch until the
        // cell's far edge.
        while (dy < cy) {
            int ddx = dx;
            while (ddx < cx) {
                pattern.paint(g, ddx, dy, 0);
                ddx += sw;
            }
            dy += sh;
        }
        pattern.offsetX = qx;
        pattern.offsetY = qy;
        g.setClip(ox, oy, ow, oh);
    }
}
