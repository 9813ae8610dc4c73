/*
 * Tracks one camera position inside a clamped rectangle and keeps the static viewport rectangle,
 * sized to the screen and centred on the shared instance, in step with it. Callers set limits with
 * setBounds, then either jumpTo a point or setTarget one. In smooth mode setTarget only records
 * the offset and starts a countdown, and step, called each frame, moves the position linearly
 * toward the target. Every position change goes through applyPosition, which rebuilds the viewport
 * only when a coordinate actually changes. isOnScreen tests an Effect against that viewport, using
 * a rotated bounding box for active effects.
 */
package unnamed;

public class Camera {
    /**
     * Shared camera; updateViewport always reads this object's position, whichever Camera it runs
     * on.
     */
    public static final Camera instance = new Camera();
    public boolean smooth;
    public int remainingTime;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Length of a smooth move, in the same units as step's frameTime; deltaX and deltaY hold the
     * whole offset from the start position to the target.
     */
    public int transitTime;
    public int deltaX;
    public int deltaY;
    public int targetX;
    public int targetY;
    public int posX;
    public int posY;
    /**
     * Visible area in world coordinates: top-left corner plus screen size. isOnScreen and
     * ParticleEmitter test against it.
     */
    public static Rectangle viewport = new Rectangle();
    /**
     * Corner buffers reused by every isOnScreen call.
     */
    private static int[] scratchX = new int[4];
    private static int[] scratchY = new int[4];

    /**
     * Rebuilding the viewport only on a real change means repeated calls with the same point cost
     * nothing.
     */
    private void applyPosition(int x, int y) {
        boolean changed = false;
        if(this.posX != x) {
            changed = true;
            this.posX = x;
        }

        if(this.posY != y) {
            changed = true;
            this.posY = y;
        }

        if(changed) {
            this.updateViewport();
        }
    }

    /**
     * Returns false for null; x and y are the point where the effect is drawn.
     */
    public static boolean isOnScreen(Effect effect, int x, int y) {
        if(effect == null) {
            return false;
        }

        if(effect.active) {
            // Rotate the frame bounds around the pivot and test their bounding box
            TileSprite frame = effect.getFrame();
            int originX = frame.originX;
            int originY = frame.originY;
            int boundsWidth = frame.boundsWidth;
            int boundsHeight = frame.boundsHeight;
            float angle = Geometry.toRadians(effect.rotation);
            float cos_phi = FastMath.cos(angle);
            float sin_phi = FastMath.sin(angle);
            // Frame corners relative to the pivot; each corner is rotated with x' = x·cos + y·sin
            // and y' = −x·sin + y·cos, then shifted back by the pivot.
            int pivotOriginX = originX - effect.pivotX;
            int pivotOriginY = originY - effect.pivotY;
            int pivotEndX = originX + boundsWidth - effect.pivotX;
            int pivotEndY = originY + boundsHeight - effect.pivotY;
            float cos_dx = pivotOriginX * cos_phi;
            float sin_dx = pivotOriginX * sin_phi;
            float cos_dx_w = pivotEndX * cos_phi;
            float sin_dx_w = pivotEndX * sin_phi;
            float cos_dy = pivotOriginY * cos_phi;
            float sin_dy = pivotOriginY * sin_phi;
            float cos_dy_h = pivotEndY * cos_phi;
            float sin_dy_h = pivotEndY * sin_phi;
            Camera.scratchX[0] = (int)(effect.pivotX + cos_dx + sin_dy);
            Camera.scratchY[0] = (int)(effect.pivotY - sin_dx + cos_dy);
            Camera.scratchX[1] = (int)(sin_dy + (effect.pivotX + cos_dx_w));
            Camera.scratchY[1] = (int)(cos_dy + (effect.pivotY - sin_dx_w));
            Camera.scratchX[2] = (int)(cos_dx + effect.pivotX + sin_dy_h);
            Camera.scratchY[2] = (int)(effect.pivotY - sin_dx + cos_dy_h);
            Camera.scratchX[3] = (int)(sin_dy_h + (effect.pivotX + cos_dx_w));
            Camera.scratchY[3] = (int)(effect.pivotY - sin_dx_w + cos_dy_h);
            // The bounding box starts at corner 0 and grows over the other three corners.
            int right = Camera.scratchX[0];
            int bottom = Camera.scratchY[0];
            int left = right;
            int top = bottom;
            int i = 1;
            while(i < 4) {
                int cornerX = Camera.scratchX[i];
                int cornerY = Camera.scratchY[i];
                if(left >= cornerX) {
                    left = cornerX;
                }

                if(right <= cornerX) {
                    right = cornerX;
                }

                if(top >= cornerY) {
                    top = cornerY;
                }

                if(bottom <= cornerY) {
                    bottom = cornerY;
                }

                ++i;
            }

            // The box is relative to the draw point (x, y), so it is offset by it before the
            // viewport test.
            return Camera.viewport.intersects(x + left, y + top, right - left, bottom - top);
        }

        // Inactive effects are not rotated, so the frame's own bounds are tested.
        return effect.getFrame().intersects(Camera.viewport, x, y);
    }

    /**
     * Max checks run before min checks, so if minX > maxX the result is minX.
     */
    private void clampTarget() {
        if(this.targetX > this.maxX) {
            this.targetX = this.maxX;
        }

        if(this.targetX < this.minX) {
            this.targetX = this.minX;
        }

        if(this.targetY > this.maxY) {
            this.targetY = this.maxY;
        }

        if(this.targetY < this.minY) {
            this.targetY = this.minY;
        }
    }

    private void clampPosition() {
        int x = this.posX;
        int y = this.posY;
        if(x > this.maxX) {
            x = this.maxX;
        }

        if(x < this.minX) {
            x = this.minX;
        }

        if(y > this.maxY) {
            y = this.maxY;
        }

        if(y < this.minY) {
            y = this.minY;
        }

        this.applyPosition(x, y);
    }

    /**
     * With a 240×320 screen and position (500, 400), the viewport becomes (380, 240, 240, 320).
     */
    private void updateViewport() {
        int width = StateManager.getWidth();
        int height = StateManager.getHeight();
        Camera.viewport.x = Camera.instance.posX - (width >> 1);
        Camera.viewport.y = Camera.instance.posY - (height >> 1);
        Camera.viewport.width = width;
        Camera.viewport.height = height;
    }

    public void setSmooth(boolean v) {
        this.smooth = v;
    }

    /**
     * The target is clamped first, so both the smooth offset and an immediate jump use the clamped
     * point.
     */
    public void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        this.clampTarget();
        if(this.smooth) {
            this.deltaX = this.targetX - this.posX;
            this.deltaY = this.targetY - this.posY;
            if(this.deltaX != 0 || this.deltaY != 0) {
                // A countdown starts only when there is something to move; with a zero offset any
                // running countdown keeps its remainingTime.
                this.remainingTime = this.transitTime;
            }
        }
        else {
            this.applyPosition(this.targetX, this.targetY);
        }
    }

    /**
     * The raw point is applied before clamping, so the viewport can be rebuilt twice; the target
     * and any running countdown are left alone.
     */
    public void jumpTo(int x, int y) {
        this.applyPosition(x, y);
        this.clampPosition();
    }

    public void setTransitTime(int value) {
        this.transitTime = value;
        // Keeps remainingTime at or below transitTime, so whenever step divides by transitTime it
        // is positive.
        if(this.remainingTime > this.transitTime) {
            this.remainingTime = this.transitTime;
        }
    }

    /**
     * Counts remainingTime down, never below 0, and moves each axis that is not yet at its target;
     * it returns true once the position equals the target, which also holds right after a
     * non-smooth setTarget.
     */
    public boolean step(int frameTime) {
        if(this.remainingTime > 0) {
            this.remainingTime -= frameTime;
            if(this.remainingTime < 0) {
                this.remainingTime = 0;
            }

            if(this.smooth) {
                int newPosX = this.posX;
                int newPosY = this.posY;
                if(newPosX != this.targetX) {
                    // With deltaX 100, transitTime 500 and 200 remaining, x is targetX − 40; at 0
                    // remaining it is the target.
                    newPosX = this.targetX - this.remainingTime * this.deltaX / this.transitTime;
                }

                if(newPosY != this.targetY) {
                    newPosY = this.targetY - this.remainingTime * this.deltaY / this.transitTime;
                }

                this.applyPosition(newPosX, newPosY);
            }
        }

        return this.posX == this.targetX && this.posY == this.targetY;
    }

    /**
     * Only stores the limits; the current position and target are not re-clamped until the next
     * setTarget or jumpTo.
     */
    public void setBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
