package unnamed;

/**
 * A sprite which moves along a path built from a set of offsets.
 */
public class GridWalker extends TriggerSprite
{

    /** State to return to once the effect of state 2 or 3 is done. */
    int					returnState;

    /** X move caused by the last advance along the path. */
    public double				offsetX2;
    /** Y move caused by the last advance along the path. */
    public double				offsetY2;

    /** Current state of the sprite. */
    public int			state;

    /** Template the sprite was created from. */
    ObjectTemplate	template;

    /** Bounds computed by computePosition(). */
    public int[]		cellPosition;

    /** Number of columns the sprite occupies. */
    public int			numColumns;
    /** Number of rows the sprite occupies. */
    public int			numRows;

    /** Effects copied from the template, used by states 0 to 4. */
    Effect		imageA;
    Effect		imageB;
    Effect		imageC;
    Effect		imageD;
    Effect		imageE;

    /** Path the sprite follows. */
    private Polyline	pathX;
    /** Scratch copy of the path, used by computePosition(). */
    private Polyline	pathY;

    // constructors
    public GridWalker(GameMap map, Player player, ObjectTemplate template, int offsetX, int offsetY, int speedMs, boolean pathIsClosed, int[] coords, boolean triggered, int id, int x, int y)
    {
        // TileSprite
        super(map, player, offsetX, offsetY, template.getPoints(), triggered, id, x, y);

        // read attributes
        this.template = template;

        // Layout is x, y, width, height. Width and height come fixed from the template;
        // computePosition rewrites x and y.
        cellPosition = new int[4];
        cellPosition[2] = template.getPoints()[2];
        cellPosition[3] = template.getPoints()[3];

        // precalculate dims wrt map cell size
        numColumns = Geometry.roundUp((double) points[2] / map.tileWidth);
        numRows = Geometry.roundUp((double) points[3] / map.tileHeight);

        // prepare sequences
        imageA = template.imageA.copy();
        imageA.prepare();

        imageB = template.imageB.copy();
        imageB.prepare();

        if (template.imageC != null)
        {
            imageC = template.imageC.copy();
            imageC.prepare();
        }

        if (template.imageD != null)
        {
            imageD = template.imageD.copy();
            imageD.prepare();
        }

        if (template.imageE != null)
        {
            imageE = template.imageE.copy();
            imageE.prepare();
        }

        // create trajectory
        double speed = speedMs / 1000.;

        // speed is speedMs / 1000, so 120 becomes 0.12, the value both polylines get.
        coords = Polyline.buildCoords(map, offsetX, offsetY, coords, pathIsClosed);

        // Both paths start from the same coords. pathX moves the sprite; pathY is overwritten from
        // pathX before each look-ahead.
        pathX = new Polyline(coords, speed);
        pathY = new Polyline(coords, speed);
    }

    /**
     * Returns from state 2 or 3 to the saved state once the effect is done.
     */
    private void returnIfIdle()
    {
        // if there is no sequence, or the sequence has no repeats left,
        // or it has no positive duration, return to the saved state
        if ((child == null) || (child.getRepeatsLeft() == 0) || (child.getDuration() <= 0))
        {
            switch (state)
            {
            case 2:
            case 3:
                setState(returnState);
                break;
            }
        }
    }

    @Override
    public void tick(int millisPassed)
    {
        // The return check runs before moving, so a finished state 2 or 3 effect is left on the
        // tick it ends.
        returnIfIdle();

        points[0] = offsetX;
        points[1] = offsetY;

        // advance path
        moveAlong(millisPassed, pathX, points);

        offsetX = points[0];
        offsetY = points[1];
    }

    private void moveAlong(int millisPassed, Polyline path, int[] points)
    {
        // advance path
        path.advance(millisPassed, true);

        // set offset2 offsets
        offsetX2 = path.getX() - points[0];
        // The delta from the old position to the path position. Compound assignment truncates the
        // double into the int array: from 10 with the path at 13.7, offsetX2 is 3.7 and points[0]
        // becomes 13.
        offsetY2 = path.getY() - points[1];

        points[0] += offsetX2;
        points[1] += offsetY2;
    }

    @Override
    public void init()
    {
        if (triggerEnabled)
        {
            ObservableSprite trigger = engine.findSpriteById(triggerId);
            if (trigger != null)
            {
                trigger.addObserver(this);
            }
        }

        // set to default state
        state = -1; // force

        // -1 forces setState to run even when the start state equals the old one.
        setState(currentDirection());
    }

    public boolean isAvailable()
    {
        return (state != 4) && (state != 3);
    }

    /**
     * Calculates the bounds of the sprite after advancing a copy of the path
     * and stores the result in cellPosition.
     */
    public int[] computePosition(int millisPassed)
    {
        cellPosition[0] = offsetX;
        cellPosition[1] = offsetY;

        // The look-ahead moves a copy, so pathX and the offsets stay put, but offsetX2 and
        // offsetY2 are left holding the predicted move.
        pathY.copyFrom(pathX);

        moveAlong(millisPassed, pathY, cellPosition);

        return cellPosition;
    }

    public int currentDirection()
    {
        // A path with more than two coordinate entries starts in state 1, otherwise in state 0.
        int result = (pathX.coords.length > 2) ? 1 : 0;

        if (triggerEnabled)
        {
            ObservableSprite trigger = engine.findSpriteById(triggerId);

            // Trigger state 0 selects originX and state 1 selects originY; any other state gives
            // -1. A result of 1 means state 4.
            int mirror = trigger == null ? -1 : (trigger.state == 0 ? originX : (trigger.state == 1 ? originY : -1));

            switch (mirror)
            {
            case 1:
                result = 4;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the cell column corresponding to the specified absolute x
     * position.
     *
     * @param coords
     *            Position of the sprite.
     * @param atX
     *            Absolute X pixel position.
     * @return The column calculated.
     */
    public int columnAt(int[] coords, int atX)
    {
        // Clamped to 0 through numColumns - 1, so x positions outside the sprite still give an
        // edge column. With tileWidth 16, coords[0] 100 and atX 140, the column is 2.
        return Math.min(numColumns - 1, Math.max((atX - coords[0]) / engine.tileWidth, 0));
    }

    public int xAt(int[] coords, int column)
    {
        return coords[0] + (engine.tileWidth * column);
    }

    public int yAt(int[] coords, int row)
    {
        return coords[1] + (engine.tileHeight * row);
    }

    /**
     * Returns the cell row corresponding to the specified absolute y position.
     *
     * @param coords
     *            Position of the sprite.
     * @param atY
     *            Absolute Y pixel position.
     * @return The row calculated.
     */
    public int rowAt(int[] coords, int atY)
    {
        // Same clamping as columnAt, applied to rows and tileHeight.
        return Math.min(numRows - 1, Math.max((atY - coords[1]) / engine.tileHeight, 0));
    }

    /**
     * Sets the sprite to the specified state number. Ensures the effect is
     * rewound when switching to a new state and executes state-dependent
     * code.
     */
    public void setState(int tgtState)
    {
        if (this.state != tgtState)
        {
            switch (tgtState)
            {
            case 0:
                child = imageA;
                break;

            case 1:
                child = imageB;
                break;

            case 2:
                // State 2 works out its return target on entry; state 3 always returns to 4.
                returnState = currentDirection();
                child = imageC;
                break;

            case 3:
                returnState = 4;
                child = imageD;
                break;

            case 4:
                child = imageE;
                break;
            }

            // if we are switching to a non-null child, rewind the sequence
            if (child != null)
            {
                child.rewind();
            }

            // Target states other than 0 to 4 keep the current child but are still stored.
            this.state = tgtState;
        }
    }

    public static GridWalker read(GameMap map, Player player, int offsetX, int offsetY)
    {
        // Field order in the level stream: 4-bit template index, 16-bit speed scaled by the map,
        // closed flag, 16-bit count, that many signed 16-bit values, trigger flag, 8-bit id, then
        // two 1-bit values. It must match the writer.
        int nn = Game.activeInstance.readBits(4);

        int speedMs = (int) map.scaleX(Game.activeInstance.readBits(16));
        boolean closed = Game.activeInstance.readFlag();

        int[] coords = new int[Game.activeInstance.readBits(16)];
        for (int pp = 0, len = coords.length; pp < len; pp++)
        {
            coords[pp] = Game.activeInstance.readSignedBits(16);
        }

        boolean triggered = Game.activeInstance.readFlag();
        int id = Game.activeInstance.readBits(8);
        int x = Game.activeInstance.readBits(1);
        int y = Game.activeInstance.readBits(1);

        return new GridWalker(map, player, LevelCatalog.allOptions[nn], offsetX, offsetY, speedMs, closed, coords, triggered, id, x, y);
    }

    @Override
    public void onNotify(Notification event)
    {
        if (triggerEnabled)
        {
            // The event is cast to ObservableSprite, so a notification of any other type throws
            // ClassCastException.
            ObservableSprite trigger = (ObservableSprite) event;
            switch (trigger.state == 0 ? originX
                : (trigger.state == 1 ? originY : -1))
            {
                // leave state 4 through state 2
                case 0:
                if (state == 4)
                {
                    // State 4 is left only when the trigger no longer selects state 4.
                    if (currentDirection() != 4)
                    {
                        returnState = currentDirection();
                        setState(2);
                    }
                }
                break;

                // enter state 3 unless already in state 3 or 4
                case 1:
                if (state != 4 && state != 3)
                {
                    setState(3);
                }
                break;
            }
        }
    }
}
