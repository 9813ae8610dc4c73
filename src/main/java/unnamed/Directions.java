package unnamed;

/**
 *<code>Directions</code> is a constants interface containing variables used in direction
 *calculations.
 */
public interface Directions
{

    /**
     * The order of the primary directions: up, down, left, right.
     */
    final static short[] order={0, 1, 2, 3};

    /**
     * The direction reached by turning a quarter clockwise from each direction.
     */
    final static short[] opposite=new short[]
    {3, 2, 0, 1};

    /**
     * Index 4 aims at the player rather than along a direction.
     */
    final static String[] fireNames={"Fire Up", "Fire Down", "Fire Left", "Fire Right", "Fire at Player"};

    /**
     * The sign of movement along each direction's axis.
     */
    final static short[] dx={
        -1, 1, -1, 1, 
    };

    /**
     * 1 for the vertical directions, 0 for the horizontal ones.
     */
    final static short[] dy={
        1 , 1, 0, 0
    };

    /**
     * Angles in degrees, in the same order as the direction arrays.
     */
    final static float[] angles={
        270, 90, 180, 0
    };

    /**
     * Names follow the up, down, left, right order.
     */
    final static String[] directionNames={"Up", "Down", "Left", "Right"};

    /**
     * Swaps each pair: up with down, and left with right.
     */
    final static int[] turnOrder={
        1, 0, 3, 2
    };
}
