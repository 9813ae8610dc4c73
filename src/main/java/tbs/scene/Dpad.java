/*
 * Converts between pointer positions and directional key presses. A direction index from 0 to 8
 * selects a row of key codes in directionKeys. pressDirKeys and releaseDirKeys send that row to
 * the canvas as key presses or releases, and direction 0 sends nothing. Pointer releases its old
 * direction before pressing a new one, so keys are never left down when the pointer moves to
 * another direction.
 */
package tbs.scene;

import tbs.graphics.CollisionBox;

/** Handles DPAD. */
public class Dpad
{
    /** Keys pressed for each direction; index 0 means no direction. */
    public static final byte[][] directionKeys =
    {
        {      },
        {2     },
        {3     },
        {4     },
        {1     },
        {1, 2  },
        {1, 3  },
        {4, 2  },
        {4, 3  }
    };

    /** Get dir key from pointer coordinates. */
    public static byte getDirection(int pointerX, int pointerY)
    {
        return getSingleDirectionFromDpad(pointerX, pointerY);
    }
    public static boolean isEnabled() {
        return false;
    }

    private static byte getSingleDirectionFromDpad(int pointerX, int pointerY)
    {
        // dpad area (not set up)
        CollisionBox collisionBox = null;
        int relativePointerX = pointerX - collisionBox.x - (collisionBox.width >> 1);
        int relativePointerY = pointerY - collisionBox.y - (collisionBox.height >> 1);
        // The box's diagonals split it into four wedges around its center. With a box at 0,0 of
        // size 100x100, the point 10,50 gives relative -40,0, which lies in the left wedge and
        // returns 1. Points outside the box return 0.
        return collisionBox.contains(pointerX, pointerY) ?
                (relativePointerY > relativePointerX ?
                        (relativePointerY < -relativePointerX ? (byte) 1
                                : (byte) 3)
                        : (relativePointerY < -relativePointerX ? (byte) 4
                                : (byte) 2))
                        : (byte) 0;
    }

    public static void pressDirKeys(byte dir)
    {
        // Row 0 is empty, and skipping it also avoids a lookup for no direction.
        if (dir != 0)
        {
            SceneCanvas canvas = Stage.getCanvas();
            byte[] keysToPress = directionKeys[dir];
            for (int i = 0; i < keysToPress.length; i++) {
                canvas.keyPressed(keysToPress[i]);
            }
        }
    }
    public static void releaseDirKeys(byte dir)
    {
        if (dir != 0)
        {
            SceneCanvas canvas = Stage.getCanvas();
            byte[] keysToRelease = directionKeys[dir];
            for (int i = 0; i < keysToRelease.length; i++) {
                canvas.keyReleased(keysToRelease[i]);
            }
        }
    }
}
