package tbs.graphics;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import jg.io.Resources;

/**
 * Contains the actual data for the animations. Returns light object, that
 * just reference this objects content.
 */
public class AnimSet {
    /**
     * Shared by load and the read helpers, so only one load may run at a time.
     */
    private static DataInputStream input;

    /**
     * Scratch bounds for getAnim and getFrame, reused across calls.
     */
    private static int[] boundsBuffer = new int[4];

    byte[]   boxTypeFlags;
    char[]   frameDurations;
    private Frame[]     frames;
    private Anim[]      anims;
  
    // Media data.
    int     resourceId;
    // Anim data.
    char[]  animFirstFrame;
    byte[]  animLoops;
    char[]  animFrameCount;
    private int[] animDurations;
    // Frame data.
    byte[]  frameTimeIndex;
    char[]  frameIndices;
    short[] keyX;
    short[] keyY;
    byte[]  interpFlags;
    // Frame collision boxes data.
    byte[]   collisionCounts;
    char[]   collisionStart;
    // Frame part data.
    byte[]  partCounts;
    char[]  partStart;

    char[]  partGobIndex;
    short[] partX;
    short[] partY;
    // Per-part flip.
    byte[]  partFlags;
    // Collision box data.
    short[] boxX;
    short[] boxY;
    short[] boxWidth;
    short[] boxHeight;
    
    GobSet gobSet;
    
    AnimSet() {}
    
    /**
     * Stretch coordinate transformations with a certain fraction, so that the 
     * animations are scaled when painted. 
     *
     * WARNING: The content is transformed and _cannot_ be undone, not even if
     * you know the scaling factor used.
     * 
     * @param scale Fraction to stretch coordinate transformations.
     */
    public void stretch(float scale) {
        // Transform the coordinates for the animation.
        stretch(keyX, scale);
        stretch(keyY, scale);
        
        // Transform the coordinates for the gobs.  
        stretch(partX, scale);
        stretch(partY, scale);       
        
        // Transform the collision boxes for the animations.
        stretch(boxX, scale);
        stretch(boxY, scale);
        stretch(boxWidth, scale);
        stretch(boxHeight, scale);       
        
    }
    
    private void stretch(short[] data, float scale) {
        if(data != null) {
            for(int i = 0; i< data.length; i++) {
                // The cast truncates toward zero: 7 or -7 at 0.5 become 3 or -3, and scaling back
                // by 2 gives 6 or -6.
                data[i] = (short) (data[i] * scale);
            }
        }
    }
    
    /** Return an object that contains what it takes to paint the anim. */
    public Anim getAnim (int animIndex) {
        // Anim objects are built on demand and cached per index.
        if (anims == null) {
            anims = new Anim[getAnimationNumber()];
        }
        Anim anim = anims[animIndex];
        if (anim == null) {
            // Bounds are computed unflipped; Anim applies flips itself.
            getAnimationBounds(animIndex, 0, boundsBuffer);
            anim = new Anim(this, animIndex, boundsBuffer);
            anims[animIndex] = anim;
        }
        return anim;
    }
    
    /**
     * Return an object that contains a lightweight reference to the frame data.
     * Intended to be small and cheap to handle.
     */
    public Frame getFrame (int frameIndex) { 
        if (frames == null) {
            frames = new Frame[getFrameNumber()];
        }
        Frame frame = frames[frameIndex];
        if (frame == null) {
            getFrameBounds(frameIndex, 0, boundsBuffer);            
            frame = new Frame(this, frameIndex, boundsBuffer);
            frames[frameIndex] = frame;
        }
        return frame;
    }
    /**
     * Return completed bounds,  for the whole animation with offset compared to
     * the key x and y values.  
     * 
     * @param bounds array to store bounds, at least with length of 4.
     */
    public void getAnimationBounds(int animationIndex, int flags, int[] bounds) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int absoluteFrameIndex, keyX, keyY, frameMinX, frameMinY;
        int animFrameNumber = getFrameNumber(animationIndex);
        char animStart = animFirstFrame[animationIndex];
        int offX = 0;
        int offY = 0;
        Frame frame;
        for (int frameIndex = 0; frameIndex < animFrameNumber; frameIndex++) {
            absoluteFrameIndex = animStart + frameIndex;
            absoluteFrameIndex = frameIndices[absoluteFrameIndex];
            keyX = this.keyX[animStart + frameIndex];  
            keyY = this.keyY[animStart + frameIndex];
            
            // Get x and y size, and then do two transformations: First,
            // get the top left corner of the rotated entity. Secondly, add
            // the offset from the old anim position to the new top-left 
            // position to the frame offset in the non-rotated coordinate system.
            frame = getFrame(absoluteFrameIndex);
            offX = frame.getOffsetX(flags);
            offY = frame.getOffsetY(flags);
            if (flags != 0) {
                // Only the key point is transformed here, with zero size; the frame offset comes
                // from Frame under the same flags.
                frameMinX = getTransformedX(keyX, keyY, 0, 0, flags)
                        + offX;
                frameMinY = getTransformedY(keyX, keyY, 0, 0, flags)
                        + offY;
            } else {
                frameMinX = keyX + offX;
                frameMinY = keyY + offY;
            }
            minX = Math.min(minX, frameMinX);
            minY = Math.min(minY, frameMinY);
            maxX = Math.max(maxX, frameMinX + frame.getWidth(flags));
            maxY = Math.max(maxY, frameMinY + frame.getHeight(flags));
        }
        // Written only after the loop: getFrame inside it may fill boundsBuffer, the same array
        // getAnim passes in.
        bounds[0] = minX;
        bounds[1] = minY;
        // With no frames, width and height are 0 while left and top keep Integer.MAX_VALUE.
        bounds[2] = ((minX == Integer.MAX_VALUE) && (maxX == Integer.MIN_VALUE)) ? 0
                : (maxX - minX);
        bounds[3] = ((minY == Integer.MAX_VALUE) && (maxY == Integer.MIN_VALUE)) ? 0
                : (maxY - minY);
    }
    
    /**
     * Compute bounds of frame.
     * 
     * @param frameIndex Global index of frame.
     * @param flags Flip flags to apply.
     * @param bounds Array to store bounds in.
     */
    void getFrameBounds (int frameIndex, int flags, int[] bounds) {
        int i = partStart[frameIndex];
        // Counts are kept in bytes, so & 0xff reads them as 0 to 255.
        int n = i + (partCounts[frameIndex] & 0xff);
        Gob[] gobs = getGobs();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int x,y,w,h,rx,ry;
        for (; i < n; i++) {
            // Needs a GobSet; getGobs returns null without one.
            Gob gob = gobs[partGobIndex[i]];
            // Be sure to transform all the coordinates, including dimensions.
            // flags are the compounded flags of the anim.
            int gobFlags = partFlags[i] ^ flags;
            x = gob.x + partX[i];
            y = gob.y + partY[i];
            rx = getTransformedX(x, y, gob.width, gob.height, gobFlags); 
            ry = getTransformedY(x, y, gob.width, gob.height, gobFlags);
            w = (gobFlags & 4) == 0 ? gob.width : gob.height; 
            h = (gobFlags & 4) == 0 ? gob.height : gob.width;
            minX = Math.min(minX, rx); 
            minY = Math.min(minY, ry); 
            maxX = Math.max(maxX, rx + w); 
            maxY = Math.max(maxY, ry + h);
        }
        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = ((minX == Integer.MAX_VALUE) && (maxX == Integer.MIN_VALUE)) ? 0
                : (maxX - minX);
        bounds[3] = ((minY == Integer.MAX_VALUE) && (maxY == Integer.MIN_VALUE)) ? 0
                : (maxY - minY);
    }
    
    /**
     * Compute collision boxes of frame, and add 5 values per box to 
     * the array "out".
     *
     * @param frameIndex Index of the frame.
     * @param flip Flip transformations to apply to the entity.
     * @param out Dest array to store boxes in (x, y, width, height, type)
     * @return Number of boxes written.
     */
    public int getFrameCollisionBoxes (int frameIndex, int flip, int[] out) {
        return getFrameCollisionBoxesByType(frameIndex, flip, out, -1);
    }
    
    /**
     * Compute collision boxes of a certain type of frame, and add 5 values per 
     * box to the specified array "out".
     * 
     * @param frameIndex Index of the frame.
     * @param flip Flip transformations to apply to the entity.
     * @param out Dest array to store boxes in (x, y, width, height, type)
     * @param type Box type to include, or a negative value for all types.
     * @return Number of boxes written.
     */
    public int getFrameCollisionBoxesByType(int frameIndex, int flip, int[] out, int type) {
        // Copy all box values.
        int i = collisionStart[frameIndex];
        int n = i + (collisionCounts[frameIndex] & 0xff);
        int k = 0;
        // k + 4 < length leaves room for all five values of a box; once out is full, the remaining
        // boxes are dropped.
        for (; i < n && k + 4 < out.length; i++) {
            // The low five bits hold the box type.
            int t = (int) boxTypeFlags[i] & 0x1f;
            if (type >= 0 && t != type)
                continue;
            int x = boxX[i];
            int y = boxY[i];
            int w = boxWidth[i];
            int h = boxHeight[i];
            if ((flip & 4) != 0) {
                // With an axis swap, width and height trade places too.
                out[k++] = (short) getTransformedX(x, y, w, h, flip);
                out[k++] = (short) getTransformedY(x, y, w, h, flip);
                out[k++] = (short) h;
                out[k++] = (short) w;
            } else {
                if ((flip & 1) != 0)
                    y = -(y + h);
                if ((flip & 2) != 0)
                    x = -(x + w);
                out[k++] = (short) x;
                out[k++] = (short) y;
                out[k++] = (short) w;
                out[k++] = (short) h;
            }
            out[k++] = (short) t;
        }
        return k / 5;
    }
    
    public int getFrameCollisionBoxesByType(int frameIndex, int flip,
            CollisionBox[] out, int type) {
        // Copy all box values.
        int i = collisionStart[frameIndex];
        int n = i + (collisionCounts[frameIndex] & 0xff);
        CollisionBox dstBox;
        int k = 0;
        // Entries of out are filled in place, not allocated, so they must all be non-null.
        for (; i < n && k < out.length; i++) {
            int t = (int) boxTypeFlags[i] & 0x1f;
            if (type >= 0 && t != type)
                continue;
            dstBox = out[k];
            // Transform collision box coordinates to image coordinates.
            int x = boxX[i];
            int y = boxY[i];
            short w = boxWidth[i];
            short h = boxHeight[i];
            if (flip != 0) {
                if ((flip & 4) != 0) {
                    dstBox.x = getTransformedX(x, y, w, h, flip);
                    dstBox.y = getTransformedY(x, y, w, h, flip);
                    dstBox.width = h;
                    dstBox.height = w;
                } else {
                    if ((flip & 2) != 0)
                        x = -(x + w);
                    if ((flip & 1) != 0)
                        y = -(y + h);
                    dstBox.x = x;
                    dstBox.y = y;
                    dstBox.width = w;
                    dstBox.height = h;
                }
            } else {
                dstBox.x = x;
                dstBox.y = y;
                dstBox.width = w;
                dstBox.height = h;
            }
            dstBox.collisionGroup = t;
            // Bit 0x20 picks one of two shape types.
            int shapeType =
                    (boxTypeFlags[i] & 0x20) != 0 ? 4 : 3;
            dstBox.shapeType = shapeType;
            k++;
        }
        return k;
    }
    
    /**
     * Get number of collision boxes for a certain frame.
     */
    public int getFrameCollisionNumber (int frameIndex) {
        return collisionCounts[frameIndex] & 0xff;
    }
    
    /**
     * Return number of anims.
     */
    public int getAnimationNumber() { return animLoops.length; }

    /**
     * Return number of frames.
     */
    public int getFrameNumber() { return partStart.length; }
    
    /**
     * Return number of frames for a given animation.
     */
    public int getFrameNumber(int animNumber) {
        return animFrameCount[animNumber]; 
    }
    
    public void paintFrame(Graphics g, int frameIndex, int x, int y, 
            int flags) {
        int i = partStart[frameIndex];
        int offX, offY, j;
        int n = i + (partCounts[frameIndex] & 0xff);
        Gob gob;
        Gob[] gobs = getGobs();
        for (; i < n; i++) {
            // Paint gob with relative offset to entity draw offset.
            j = partGobIndex[i];
            offX = partX[i];
            offY = partY[i];
            gob = gobs[j];
            // Part flips are XORed onto the entity flips; loaded part flips hold only bits 1 and
            // 2, so any axis swap comes from flags.
            int gobFlags = partFlags[i] ^ flags;
            // The shared Gob is shifted for this part and shifted back after, because many parts
            // reuse one Gob.
            gob.x += offX;
            gob.y += offY;
            gob.paint(g, x, y, gobFlags);
            gob.x -= offX;
            gob.y -= offY;
        }
    }
    
    public Gob[] getGobs() { 
        return gobSet == null ? null : gobSet.gobs; 
    }
    
    public void setGobSet(GobSet gobSet_) { gobSet = gobSet_; }
    
    public static AnimSet load(int resource) {
        // The stream goes through the static input field, cleared once loading ends.
        input = Resources.getStream(resource);
        AnimSet o = new AnimSet();
        o.resourceId = resource;
        o.loadFromStream();
        input = null;
        return o;
    }
    
    private void loadFromStream() {
        // Any read error ends loading silently; arrays not yet read stay null.
        try {
            int length = 0;
            // Skip the leading byte.
            input.read();
            length = input.readChar();
            animFirstFrame = new char[length];
            animFrameCount = new char[length];
            int bulkSize = 0;
            int animLength;
            for (int i = 0; i < length; i++) {
                animLength = readNextUnsigned(); 
                animFrameCount[i] = (char) animLength;
                // First slots are running sums: frame counts 3, 2, 4 give starts 0, 3, 5 and 9
                // slots in all.
                animFirstFrame[i] = (char) bulkSize;
                bulkSize += animLength;
            }
            animLoops = new byte[length];
            for (int i = 0; i < length; i++) {
                animLoops[i] = (byte) readNextSigned();
            }
            animDurations = new int[length];
            frameTimeIndex = new byte[bulkSize];
            frameIndices = new char[bulkSize];
            keyX = new short[bulkSize];
            keyY = new short[bulkSize];
            interpFlags = new byte[bulkSize];
            for (int i = 0; i < bulkSize; i++) {
                int a = readNextUnsigned(); 
                // Low byte: six-bit duration index plus two layer bits; the next byte holds the
                // interpolation flags.
                frameTimeIndex[i] = (byte) a;
                interpFlags[i] = (byte) (a >> 8);
            }
            for (int i = 0; i < bulkSize; i++) {
                frameIndices[i] = (char) readNextUnsigned();
            }
            for (int i = 0; i < bulkSize; i++) {
                keyX[i] = (short) readNextSigned();
            }
            for (int i = 0; i < bulkSize; i++) {
                keyY[i] = (short) readNextSigned();
            }
            // Read sprite parts.
            // First read the amount of part list to read.
            length = input.readChar();
            // Then read the occurrence of each part.
            partCounts = new byte[length];
            partStart = new char[length];
            bulkSize = 0;
            int partLength;
            for (int i = 0; i < length; i++) {
                partLength = readNextUnsigned();
                partCounts[i] = (byte) partLength;
                partStart[i] = (char) bulkSize;
                bulkSize += partLength;
            }
            // Read the sprite components.
            partGobIndex = new char[bulkSize];
            partY = new short[bulkSize];
            partX = new short[bulkSize];
            partFlags = new byte[bulkSize];
            // Flips are packed four 2-bit values per read value.
            int bits = 0;
            // Each read gives four 2-bit flips, high bits first: 0x93 yields 2, 1, 0, 3.
            for (int i = 0, l = 0; i < bulkSize; i++) {
                if (l == 0) {
                    bits = readNextUnsigned();
                    l = 8;
                }
                l -= 2;
                partFlags[i] = (byte) (bits >> l & 0x03);
            }
            for (int i = 0; i < bulkSize; i++) {
                partGobIndex[i] = (char) readNextUnsigned();
            }
            for (int i = 0; i < bulkSize; i++) {
                partX[i] = (short) readNextSigned();
            }
            for (int i = 0; i < bulkSize; i++) {
                partY[i] = (short) readNextSigned();
            }
            int collLength = 0, i;
            // length still holds the part-list count: each frame has one collision list, in the
            // same order.
            collisionCounts = new byte[length];
            collisionStart = new char[length];
            bulkSize = 0;
            for (i = 0; i < length; i++) {
                collLength = readNextUnsigned();
                collisionCounts[i] = (byte) collLength;
                collisionStart[i] = (char) bulkSize;
                bulkSize = bulkSize + collLength;
            }
            boxX = new short[bulkSize];
            boxY = new short[bulkSize];
            boxWidth = new short[bulkSize];
            boxHeight = new short[bulkSize];
            boxTypeFlags = new byte[bulkSize];
            for (i = 0; i < bulkSize; i++) {
                boxX[i] = (short) readNextSigned();
            }
            for (i = 0; i < bulkSize; i++) {
                boxY[i] = (short) readNextSigned();
            }
            for (i = 0; i < bulkSize; i++) {
                // Sizes are read unsigned, offsets signed.
                boxWidth[i] = (short) readNextUnsigned();
            }
            for (i = 0; i < bulkSize; i++) {
                boxHeight[i] = (short) readNextUnsigned();
            }
            for (i = 0; i < bulkSize; i++) {
                boxTypeFlags[i] = (byte) readNextUnsigned();
            }
            // Then read the per-frame durations.
            i = 0;
            // Read last; frameTimeIndex entries index this table through their low six bits.
            length = input.readChar();
            frameDurations = new char[length];
            while (i < length) {
                frameDurations[i++] = (char) readNextUnsigned();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * A byte of 255 escapes to a 16-bit unsigned value, so 300 is stored as 255 followed by 300 as
     * a char.
     */
    private static int readNextUnsigned() throws IOException {
       int a = input.read();
       if(a == 255) {
           a = input.readChar();
       }
       return a;
    }
    
    /**
     * -128 escapes to a following 16-bit signed value.
     */
    private static int readNextSigned() throws IOException {
       short a = input.readByte();
       if(a == -128) {
           a = input.readShort();
       }
       return a;
    }
    
    // Static functions for transformations.
    
    public static int getTransformedX (int x, int y, int width, int height, int flip) {        
        // The result reuses y. With bit 4 it is the y input, mirrored by bit 1; otherwise it is x,
        // mirrored by bit 2. x 5 with width 10 mirrored gives -15, so the span 5..15 becomes
        // -15..-5.
        if ((flip & 4) != 0) {
            if ((flip & 1) != 0)
                y = -(y + height);
        } else {
            if ((flip & 2) !=0)
                y = -(x + width); 
            else
                y = x;
        }
        return y;        
    }

    public static int getTransformedY (int x, int y, int width, int height, int flip) {
        // Counterpart of getTransformedX, with the roles of x and y and of bits 1 and 2 exchanged;
        // the result reuses x.
        if ((flip & 4) != 0) {
            if ((flip & 2) != 0)
                x = -(x + width);
        } else {
            if ((flip & 1) !=0)
                x = -(y + height); 
            else
                x = y;
        }
        return x;
    }

    // Compute duration.
    public int getAnimationDuration (int index) {
        // Totals are cached, with 0 meaning not yet computed, so a zero-length anim is summed on
        // every call. An out-of-range index such as -1 gives 0.
        int duration = 0;
        if (index >= 0 && index < getAnimationNumber()) {
            duration = animDurations[index];
            if (duration == 0) {
                int i = animFirstFrame[index];
                int n = getFrameNumber(index);
                while (--n >= 0) {
                    duration += frameDurations[frameTimeIndex[i + n] & 0x3f];
                }
                animDurations[index] = duration;
            }
        }
        return duration;
    }
}
