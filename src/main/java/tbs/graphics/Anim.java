/*
 * Holds one animation's precomputed bounding box (left, top, width, height) and answers offset and
 * size queries under a flip mask, in which bit 4 swaps the axes and bits 2 and 1 mirror. Painting
 * draws nothing, so instances only provide geometry.
 */
package tbs.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Static container of anim data.
 */
public class Anim extends Paintable {
    private final AnimSet animSet;
    private final short   index;
    public final short     boundLeft;
    public final short     boundTop;
    public final short     boundWidth;
    public final short     boundHeight;
    
    /**
     * Bounds must hold at least four entries, in the order left, top, width, height, and each is
     * truncated to a short.
     */
    Anim(AnimSet animSet, int index, int[] bounds) {
        this.animSet = animSet;
        this.index = (short) index;
        this.boundLeft = (short) (bounds[0]);
        this.boundTop = (short) (bounds[1]);
        this.boundWidth = (short) (bounds[2]);
        this.boundHeight = (short) (bounds[3]);
    }
    
    // Paintable.
    
    /**
     * Return the x-offset of the entity under the given flip.
     */
    @Override
    public int getOffsetX(int flip) {
        // With bit 4 set the axes swap, so the x offset comes from the vertical bound and bit 1
        // mirrors it. Without bit 4, bit 2 mirrors the box about x = 0: left 3 and width 10 give
        // -(3 + 10) = -13.
        if ((flip & 4) != 0) {
            if((flip & 1) == 0)
                return (int) boundTop;
            else
                return -(boundTop + boundHeight);
        } else { 
            if((flip & 2) == 0)
                return (int) boundLeft;
            else
                return -(boundLeft + boundWidth);
        }
    }
    
    /**
     * Return the y-offset of the entity under the given flip.
     */
    @Override
    public int getOffsetY(int flip) {
        // Mirror image of getOffsetX: with bit 4 the y offset comes from the horizontal bound and
        // bit 2 mirrors it, otherwise bit 1 mirrors the vertical bound.
        if ((flip & 4) != 0) {
            if((flip & 2) == 0)
                return (int) boundLeft;
            else
                return -(boundLeft + boundWidth);
        } else { 
            if((flip & 1) == 0)
                return (int) boundTop;
            else
                return -(boundTop + boundHeight);
        }
    }
    
    @Override
    public int getWidth(int flip) {
        // With bit 4 set, width and height trade places.
        if ((flip & 4) == 0)
            return boundWidth;
        else
            return boundHeight;
    }
    
    @Override
    public int getHeight(int flip) {
        if ((flip & 4) == 0)
            return boundHeight;
        else
            return boundWidth;    
    }
    
    @Override
    public void paint(Graphics g, int x, int y, int flags) {
       // Intentionally empty.
    }

    @Override
    public int getType() {
        return 5;
    }
}
