/*
 * Tracks one shared camera position, clamps it to level bounds and publishes the visible screen
 * area in the static viewRect that entities test against. Callers set the bounds, then a target.
 * With soft panning off, the camera jumps straight to the target. With it on, setCameraTargetXY
 * records the offset and a countdown, and panCamera, called each frame, moves the current position
 * toward the target. Every position change goes through setCurrentPos, which rebuilds viewRect as
 * a stage-sized rectangle centred on the current point, and isVisible culls animation players
 * against it, including rotated ones.
 */
package dante.camera;

import dante.animation.AnimPlayerWrapper;
import dante.player.Player;

import tbs.graphics.Frame;
import tbs.graphics.Rect;
import tbs.scene.Stage;
import tbs.scene.math.FastMath;
import tbs.scene.math.TMath;

/**
 *
 * Camera du jeu
 */
public class Camera {
    
    public static final Camera   instance        = new Camera();                                  // instance singleton
    public static Rect           viewRect        = new Rect();                                     // rectangle de vision
    /**
     * Shared scratch arrays for the four rotated corners in isVisible, so no arrays are allocated
     * per call.
     */
    private static int[]         cornersX        = new int[4];                                      // buffer de travail pour les coins apres rotation
    private static int[]         cornersY        = new int[4];
    public int                   currentX;
    public int                   currentY;    
    public int                   targetX;
    public int                   targetY;
    public int                   panDeltaX;
    public int                   panDeltaY;
    public int                   minX;
    public int                   minY;
    public int                   maxX;
    public int                   maxY;
    public boolean               softPanning;
    public int                   softPanningSpeed;
    /**
     * Countdown of the pan in progress, in the same units as timeElapsed; zero means no pan is
     * running.
     */
    public int                    panTimeRemaining;
    
    public void setSoftPanning(boolean softPanning) {
        this.softPanning = softPanning;
    }

    public void setSoftPanningSpeed(int softPanningSpeed) {
        this.softPanningSpeed = softPanningSpeed;
        // Shortening the speed also shortens a pan in progress, so the remaining time never
        // exceeds softPanningSpeed and the interpolation ratio in panCamera stays at most one.
        if (panTimeRemaining > softPanningSpeed) {
            panTimeRemaining = softPanningSpeed;
        }
    }

    /**
     * Verrouille la camera a une zone de la scene
     */
    public void setCameraBound(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * Deplacer la camera a un point de la scene
     */
    public void setCameraTargetXY(int xPos, int yPos) {
        this.targetX = xPos;
        this.targetY = yPos;
        // The target is clamped before the pan delta is taken, so a soft pan never heads outside
        // the bounds.
        limitTargetXY();
        if (softPanning) {
            this.panDeltaX = this.targetX - this.currentX;
            this.panDeltaY = this.targetY - this.currentY;
            if (this.panDeltaX != 0 || this.panDeltaY != 0) {
                // A zero delta leaves the countdown untouched, so asking again for the current
                // position does not start a new pan.
                panTimeRemaining = softPanningSpeed;
            }
        } else {
            setCurrentPos(this.targetX, this.targetY);
        }
    }

    private void setCurrentPos(int xPos, int yPos) {
        boolean update = false;
        if (currentX != xPos) {
            currentX = xPos;
            update = true;
        }

        if (currentY != yPos) {
            currentY = yPos;
            update = true;
        }

        // viewRect is rebuilt only when a coordinate actually changed.
        if (update) {
            updateViewRect();
        }
    }

    public void setCameraCurrentXY(int xPos, int yPos) {
        setCurrentPos(xPos, yPos);
        // The position is applied first and clamped after, so an out-of-bounds request can rebuild
        // viewRect twice in one call.
        limitCurrentXY();
    }

    /**
     * Mettre a jour la position courante de la scene a chaque frame.
     * @return vrai si la camera a atteint sa cible
     */
    public boolean panCamera(Player player, int timeElapsed) {
        // Movement happens only while the countdown is positive. If the fixed-step mode has not
        // reached the target when the countdown hits zero, the camera stays where it is, and the
        // final comparison returns false until a new target restarts the countdown.
        if (this.panTimeRemaining > 0) {
            this.panTimeRemaining -= timeElapsed;
            if (this.panTimeRemaining < 0) {
                this.panTimeRemaining = 0;
            }

            if (this.softPanning) {
                int _currentX = this.currentX;
                int _currentY = this.currentY;
                if (_currentX != targetX) {
                    if (player.state == 0) {
                        // Time-based interpolation: with a delta of 100, speed 500 and 250
                        // remaining, the camera sits 250 × 100 / 500 = 50 short of the target, and
                        // at zero remaining it lands exactly on it. Through the setters a positive
                        // countdown never exceeds softPanningSpeed, so the divisor is nonzero
                        // here.
                        _currentX = this.targetX - this.panTimeRemaining * this.panDeltaX / this.softPanningSpeed;
                    } else {
                        // Fixed step of ceil(elapsed / 4), capped by the remaining distance to the
                        // target. For example, elapsed 40 moves 10 units per frame.
                        int speed = (timeElapsed + 3) / 4;
                        int remainingX = this.targetX - this.currentX;
                        // The step is capped at the remaining distance so the camera never
                        // overshoots, and its sign follows the direction to the target.
                        int deltaX = remainingX < 0 ? - Math.min(speed, -remainingX): Math.min(speed, remainingX);
                        _currentX = this.currentX + deltaX;
                    }
                }
                if (_currentY != targetY) {
                    if (player.state == 0) {
                        _currentY = this.targetY - this.panTimeRemaining * this.panDeltaY / this.softPanningSpeed;
                    } else {
                        int speed = (timeElapsed + 3) / 4;
                        int remainingY = this.targetY - this.currentY;
                        int deltaY = remainingY < 0 ? -Math.min(speed, -remainingY) : Math.min(speed, remainingY);
                        _currentY = this.currentY + deltaY;
                    }
                }
                this.setCurrentPos(_currentX, _currentY);
            }
        }

        return this.currentX == targetX && this.currentY == targetY;
    }

    /* Ramener les positions de la camera dans des limites acceptables */
    private void limitTargetXY() {
        if (this.targetX > this.maxX) {
            this.targetX = this.maxX;
        }

        if (this.targetX < this.minX) {
            this.targetX = this.minX;
        }

        if (this.targetY > this.maxY) {
            this.targetY = this.maxY;
        }

        if (this.targetY < this.minY) {
            this.targetY = this.minY;
        }
    }

    private void limitCurrentXY() {
        int _currentX = currentX;
        int _currentY = currentY;

        if (_currentX > maxX) {
            _currentX = maxX;
        }

        if (_currentX < minX) {
            _currentX = minX;
        }

        if (_currentY > maxY) {
            _currentY = maxY;
        }

        if (_currentY < minY) {
            _currentY = minY;
        }

        setCurrentPos(_currentX, _currentY);
    }

    private void updateViewRect() {
        int stageWidth = Stage.getWidth();
        int stageHeight = Stage.getHeight();
        // viewRect is centred on the singleton's position. With a 240 × 320 stage and a position
        // of (500, 400), it covers x 380 to 620 and y 240 to 560.
        Camera.viewRect.x = Camera.instance.currentX - (stageWidth >> 1);
        Camera.viewRect.y = Camera.instance.currentY - (stageHeight >> 1);
        Camera.viewRect.width = stageWidth;
        Camera.viewRect.height = stageHeight;
    }

    /**
     * Determine si un animplayer est visible en fonction de la position de la scene
     */
    public static boolean isVisible(AnimPlayerWrapper animPlayer, int xPos, int yPos) {
        if (animPlayer == null) {
            return false;
        } else {
            // Rotated players get their own bounding box built from the rotated frame corners;
            // unrotated ones fall through to the frame's own test below.
            if (animPlayer.rotationEnabled) {
                Frame frame = animPlayer.getAbsoluteFrame();

                int offsetX = frame.offsetX;
                int offsetY = frame.offsetY;
                int width = frame.frameWidth;
                int height = frame.frameHeight;
                float rotation = TMath.degreesToRadians(animPlayer.rotationAngle);
                
                float rotationCos = FastMath.cos(rotation);
                float rotationSin = FastMath.sin(rotation);
                // Corner coordinates are taken relative to the pivot so the rotation turns the
                // frame about that point.
                int x1 = offsetX - animPlayer.pivotX;
                int y1 = offsetY - animPlayer.pivotY;
                int x2 = offsetX + width - animPlayer.pivotX;
                int y2 = offsetY + height - animPlayer.pivotY;

                float cos1 = x1 * rotationCos;
                float sin1 = x1 * rotationSin;
                float cos2 = x2 * rotationCos;
                float sin2 = x2 * rotationSin;
                float cos3 = y1 * rotationCos;
                float sin3 = y1 * rotationSin;
                float sin4 = y2 * rotationSin;
                float cos4 = y2 * rotationCos;

                // Each corner (cx, cy) maps to (pivotX + cx·cos + cy·sin, pivotY − cx·sin +
                // cy·cos). At 90 degrees, a corner (10, 0) ends at (pivotX, pivotY − 10).
                cornersX[0] = (int) (animPlayer.pivotX + cos1 + sin3);
                cornersY[0] = (int) (animPlayer.pivotY - sin1 + cos3);
                cornersX[1] = (int) (animPlayer.pivotX + cos2 + sin3);
                cornersY[1] = (int) (animPlayer.pivotY - sin2 + cos3);
                cornersX[2] = (int) (animPlayer.pivotX + cos1 + sin4);
                cornersY[2] = (int) (animPlayer.pivotY - sin1 + cos4);
                cornersX[3] = (int) (animPlayer.pivotX + cos2 + sin4);
                cornersY[3] = (int) (animPlayer.pivotY - sin2 + cos4);

                int minX = cornersX[0];
                int minY = cornersY[0];
                int maxX = minX;
                int maxY = minY;

                for (int index = 1; index < 4; index++) {
                    int cornerX = cornersX[index];
                    int cornerY = cornersY[index];

                    // The minimum and maximum of the four rotated corners give the smallest
                    // axis-aligned box holding the rotated frame.
                    if (minX >= cornerX) {
                        minX = cornerX;
                    }

                    if (maxX <= cornerX) {
                        maxX = cornerX;
                    }

                    if (minY >= cornerY) {
                        minY = cornerY;
                    }

                    if (maxY <= cornerY) {
                        maxY = cornerY;
                    }
                }

                // The box is in frame space, so it is moved by the given world position before the
                // intersection test.
                return viewRect.intersects(xPos + minX, yPos + minY, maxX - minX, maxY - minY);
            }

            return animPlayer.getAbsoluteFrame().isVisible(viewRect, xPos, yPos);
        }
    }

    public void setCameraTargetXYWithLookAhead(int xPos, int yPos, int lookDirection) {
        // Shifts the target 64 units ahead before clamping: 0 is −y, 1 is +y, 2 is −x and 3 is +x,
        // and any other value leaves the point unchanged.
        switch (lookDirection) {
            case 0:
                yPos -= 64;
                break;

            case 1:
                yPos += 64;
                break;

            case 2:
                xPos -= 64;
                break;

            case 3:
                xPos += 64;
        }

        setCameraTargetXY(xPos, yPos);
    }
}
