package constants;

/**
 *<code>Direction</code> is a constants interface containing variables used in direction
 *calculations.
 */
public interface Direction
{

    /**
     * The direction of each key group, in the primary order: up, down, left, right.
     */
    final static int[] KEY_DIRECTIONS={0, 1, 2, 3};

    /**
     * The direction that Hud.get4WayKeyPressDirection gives for each key group.
     */
    final static int[] TOUCH_DIRECTIONS=KEY_DIRECTIONS;

    /**
     * Index 4 aims at the player rather than along a direction.
     */
    final static String[] fireNames={"Fire Up", "Fire Down", "Fire Left", "Fire Right", "Fire at Player"};

    /**
     * The sign of movement along each direction's axis.
     */
    final static short[] DELTAS={
        -1, 1, -1, 1, 
    };

    /**
     * 1 for the vertical directions, 0 for the horizontal ones.
     */
    final static short[] AXES={
        1 , 1, 0, 0
    };

    /**
     * Angles in degrees, in the same order as the direction arrays.
     */
    final static float[] ROTATION_ANGLES={
        270, 90, 180, 0
    };

    /**
     * Names follow the up, down, left, right order.
     */
    final static String[] directionNames={"Up", "Down", "Left", "Right"};

    /**
     * Swaps each pair: up with down, and left with right.
     */
    final static int[] OPPOSITES={
        1, 0, 3, 2
    };
}
