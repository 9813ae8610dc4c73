/*
 * Plays one animation of an AnimSet. setAnimIndex copies the animation's first frame, frame count
 * and loop count out of the set. update then spends elapsed time on frame durations and moves x
 * and y by the change in key position, interpolated between keys when a frame asks for it and
 * turned by the flip flags. paint draws the frame held in frameSlot, which update picks by layer
 * priority among the frames it passed. Geometry queries go to a cached Anim and collision queries
 * go to the set for the frame on screen. After setAnimSet, call setAnimIndex so the frame fields
 * refer to the new set.
 */
package tbs.graphics;

import javax.microedition.lcdui.Graphics;

import jg.util.ArrayList;

public class AnimPlayer extends Paintable {
    
    private static final CollisionBox scratchBox = new CollisionBox();
    
    private static int poolSize = 32;
    private static ArrayList pool = new ArrayList();
    
    private AnimSet  animSet;
    private Anim     anim;
    /**
     * Offset of this animation's first frame in the set's per-frame arrays.
     */
    private char     animStart;
    private char     frameCount;
    /**
     * Time already spent in the current frame, in the same units as the frame durations.
     */
    private char     timeInFrame;
    /**
     * frameIndex is the frame the timer has reached. frameSlot is the one painted, and it can stay
     * behind when update passes frames of lower layer.
     */
    private short    frameIndex;
    private short    frameSlot;
    /**
     * Key position already applied to x and y, so each update moves only by the difference.
     */
    private short    accumX;
    private short    accumY;
    private short    animIndex = -1;
    /**
     * Counts down as loops end: 0 means finished and a negative value loops forever, since update
     * decrements only positive counts.
     */
    private byte     loopsLeft;
    /**
     * Highest layer, from bits 6 and 7 of frameTimeIndex, among frames reached since the last
     * paint; paint resets it to 0.
     */
    private byte     layer;
    public  byte     selectedAnim = -1;
    public  boolean  visible = true;
    public  byte     flags;
    public  short    prevX, prevY;
    public  short    x,y;
    private boolean  playing;
    
    public AnimPlayer() {
    }
    
    public AnimPlayer(AnimSet animSet) {
        this.animSet = animSet;
    }
    
    /**
     * animSet must be non-null here unless anim is -1, because setAnimIndex reads the set's
     * arrays.
     */
    public AnimPlayer(AnimSet animSet, int anim) {
        this.animSet = animSet;
        int animIndex = anim;
        setAnimIndex(animIndex);
    }

    /** Get gobs, if any, from animSet. */
    public Gob[] getGobs() {
        return animSet == null ? null : animSet.getGobs();
    }
    
    public AnimSet getAnimSet () {
        return animSet;
    }
    
    public void setAnimSet (AnimSet animSet) {
        this.animSet = animSet;
        // The cached Anim belonged to the old set.
        anim = null;
    }
    
    /**
     * Restart playing the current animation.
     */
    public void restart() {
        // Re-reading the animation also resets the loop count; with animIndex -1 this only stops
        // playback.
        setAnimIndex(animIndex);
    }
    
    // Paintable.
    
    @Override
    public int getCollisionBoxesByType(int flip, int[] dest, int type) {
        // An animation without frames reports no boxes and never touches the set's arrays.
        return frameCount <= 0 ? 0 : animSet.getFrameCollisionBoxesByType(
             getAbsoluteFrameIndex(), flip, dest, type);
    }
    
    @Override
    public int getCollisionBoxesByType(int flip, CollisionBox[] dest, int type) {
        return frameCount <= 0 ? 0 : animSet.getFrameCollisionBoxesByType(
                getAbsoluteFrameIndex(), flip, dest, type);
    }
    
    @Override
    public int getCollisionNumber () {
        return frameCount <= 0 ? 0 : animSet.getFrameCollisionNumber(
                getAbsoluteFrameIndex());
    }
    
    public int getCollisionBoxesByType(int[] dest, int type) {
        // Uses the player's own flags as the flip.
        return getCollisionBoxesByType(flags, dest, type); 
    }
    
    public int getDuration() {
        // For animIndex -1 the set's range check yields 0.
        return animSet != null ? animSet.getAnimationDuration(animIndex) : 0;
    }

    public void setAnimIndex(int animIndex) {
        this.animIndex = (short) animIndex;
        anim = null;
        // Stopping keeps every other field as it was.
        if (animIndex == -1)
            playing = false;
        else {
            animStart = animSet.animFirstFrame[animIndex];
            frameCount = animSet.animFrameCount[animIndex];
            loopsLeft = animSet.animLoops[animIndex];
            setFrameIndex(0);
            // Zeroing after setFrameIndex, which set them to frame 0's key, makes the first update
            // move x and y by the full key of the frame reached: key 5 moves x by 5.
            accumX = 0;
            accumY = 0;
            playing = true;
        }
    }

    public int getAnimIndex() {
        return animIndex;
    }

    /**
     * frameIndex is relative to the animation. Setting the accumulators to that frame's key means
     * a jump causes no movement on the next update.
     */
    public void setFrameIndex(int frameIndex) {
        int index = animStart + frameIndex;
        int keyXStart = animSet.keyX[index];
        int keyYStart = animSet.keyY[index];
        timeInFrame = 0;
        accumX = (short) keyXStart;
        accumY = (short) keyYStart;
        this.frameIndex = (short) frameIndex;
        this.frameSlot = (short) frameIndex;
        layer = (byte) ((animSet.frameTimeIndex[animStart + frameSlot] >> 6) & 0x03);
    }

    public int getLoopsRemaining() {
        // Any negative count is reported as -1.
        return loopsLeft < 0 ? -1 : loopsLeft;
    }    

    /**
     * Advance the animation by the elapsed time.
     * Use the prevX and prevY fields to figure out where 
     * the player came from.
     * 
     * @param elapsedTime The time that has elapsed since the
     *                     last call to this.
     * 
     * @return true if the animation still has loops left to play,
     *         false otherwise.
     */
    public boolean update(int elapsedTime) {
        
        boolean ret = false;
        
        if (playing) {
            // A finished animation only records its previous position and no longer moves.
            if (loopsLeft == 0) {
                // Backing up last position.
                prevX = x;
                prevY = y;
            } else if (frameCount != 0) {
                int t = elapsedTime + timeInFrame;
                int frameIndexCpy = frameIndex;
                char ff;
                // Each pass spends one frame's duration, found through the low six bits of
                // frameTimeIndex. With durations of 100, timeInFrame 30 and elapsed 150, t is 180,
                // frame 0 is passed leaving 80, and the loop stops in frame 1.
                while (true) {
                    ff = animSet.frameDurations[animSet.frameTimeIndex[animStart + frameIndex]
                                                & 0x3f];
                    if (t < ff) {
                        break;
                    }
                    t = t - ff;
                    if (++frameIndex == frameCount) {
                        // On the last loop the player stays on the final frame with t equal to its
                        // whole duration, holding the end pose.
                        if (loopsLeft > 0 && --loopsLeft == 0) {
                            frameIndex--;
                            t = ff;
                            break;
                        }
                        frameIndex = 0;
                        // Subtracting the last key keeps motion going across loops instead of
                        // snapping back: with a last key of 40, accum 40 becomes 0 and frame 0's
                        // key is measured from there.
                        accumX -= animSet.keyX[animStart + frameCount - 1];
                        accumY -= animSet.keyY[animStart + frameCount - 1];
                    }
                    // Check layer.
                    int nextLayer = (animSet.frameTimeIndex[animStart + frameIndex] >> 6) & 0x03;
                    // A passed frame whose layer is at least the current one becomes the frame to
                    // paint. Layer 3 stops the advance at once so that frame is not skipped before
                    // it is drawn, and the unspent time stays in t.
                    if (layer <= nextLayer) {
                        layer = (byte) nextLayer;
                        frameIndexCpy = frameIndex;
                        if (nextLayer == 3) {
                            break;
                        }
                    }
                }
                
                int index = animStart + frameIndex;
                int keyXEnd = animSet.keyX[index];
                int keyYEnd = animSet.keyY[index];

                // Interpolate only if the frame has the interpolation flag set,
                // the loop number is not completed (0), and the frame is not the 
                // last one (will be run one time more if there are more loops left).
                if ((animSet.interpFlags[index] & 0x03) > 0
                        && loopsLeft != 0
                        && !(frameIndex + 1 == frameCount && loopsLeft == 1)) {

                    // Interpolation.
                    int nextKeyYIncr, nextKeyXIncr, nextFrameIndex;

                    // Have we wrapped around to the first frame?
                    if (frameIndex + 1 == frameCount) {
                        nextKeyYIncr = keyYEnd;
                        nextKeyXIncr = keyXEnd;
                        nextFrameIndex = 0;
                    } else {
                        nextKeyYIncr = nextKeyXIncr = 0;
                        nextFrameIndex = frameIndex + 1;
                    }

                    int i = nextFrameIndex + animStart;
                    // k is the elapsed fraction of the frame in 12-bit fixed point. With t 50 and
                    // ff 100, k is 2048, so key 20 heading for 40 becomes 20 + (20 * 2048 >> 12) =
                    // 30.
                    int k = (t << 12) / ff;

                    keyXEnd += ((nextKeyXIncr + animSet.keyX[i]) - keyXEnd) * k >> 12;
                    keyYEnd += ((nextKeyYIncr + animSet.keyY[i]) - keyYEnd) * k >> 12;
                }
                int dx = keyXEnd - accumX;
                int dy = keyYEnd - accumY;
                timeInFrame = (char) t;
                accumX = (short) keyXEnd;
                accumY = (short) keyYEnd;
                frameSlot = (short) frameIndexCpy;


                // Backing up last position.
                prevX = x;
                prevY = y;

                // Apply transformation and moving to the current
                if (flags == 0)
                {
                    x += dx;
                    y += dy;
                }
                else if ((flags & 4) == 0) {
                    // Without bit 4, bit 2 mirrors horizontal movement and bit 1 mirrors vertical
                    // movement.
                    int x1 = (flags & 2) == 0 ? dx : -dx;
                    int y1 = (flags & 1) == 0 ? dy : -dy;            
                    x += x1;
                    y += y1;
                }
                else {
                    // Mirror through line x == y.
                    int x1 = (flags & 1) != 0 ? -dy : dy;
                    int y1 = (flags & 2) != 0 ? -dx : dx;
                    
                    x += x1;
                    y += y1;
                }
                
                // Becomes false in the step in which the last loop ends.
                ret = (loopsLeft != 0);
            }
        }
        return ret;
    }
    
    // Paintable.

    @Override
    public void paint(Graphics g) {
        if (playing && animSet != null && frameCount != 0) {
            int frameIndex = animSet.frameIndices[animStart + frameSlot];
            animSet.paintFrame(g, frameIndex, x, y, flags);
            // Resetting the layer lets the frames passed in the next update compete afresh for
            // frameSlot.
            layer = 0;
        }
    }
    
    // Paintable.
    @Override
    public void paint(Graphics g, int x, int y, int flags) {
        if (playing) {
            // The caller's offset is added and its flip XOR-composed with the player's own. Both
            // are undone after painting, so the player's state is unchanged.
            this.x += x;
            this.y += y;
            this.flags ^= flags;
            paint(g);
            this.x -= x;
            this.y -= y;
            this.flags ^= flags;
        }
    }

    public Anim getAnim () {
        // Needs animIndex >= 0 on the first call; the result is kept until the animation changes.
        if (anim == null) {
            anim = animSet.getAnim(animIndex);
        }
        return anim;
    }
    
    @Override
    public int getOffsetX(int flip) {
        // Goes through getAnim, so animIndex must be valid.
        return getAnim().getOffsetX(flip);
    }
    
    @Override
    public int getOffsetY(int flip) {
        return getAnim().getOffsetY(flip);
    }
    
    @Override
    public int getWidth(int flip) {
        return getAnim().getWidth(flip);
    }
    
    /** Return height in pixels. */
    @Override
    public int getHeight(int flip) {
        return getAnim().getHeight(flip);
    }

    @Override
    public int getType() {
        return 2;
    }
    
    /** Return the index of the frame currently drawn. */
    public int getAbsoluteFrameIndex () {
        // Maps the relative frame slot to the set's global frame index.
        return animSet.frameIndices[animStart + frameSlot];
    }
    
    public Frame getAbsoluteFrame () {
        return animSet.getFrame(getAbsoluteFrameIndex());
    }

    public int getX() { return x; }
    /**
     * The value is truncated to a short.
     */
    public void setX(int x) { this.x = (short) x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = (short) y; }
 

}
