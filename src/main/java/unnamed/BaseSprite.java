/*
 * Base for map sprites that keep five-int points shifted by the sprite's offset, plus a child
 * effect drawn at that offset. update() works out visibility against the camera viewport, runs the
 * subclass tick, then advances the child. paint() relies on that visibility, so a sprite draws
 * nothing before its first update.
 */
package unnamed;

public abstract class BaseSprite {
    public static boolean sharedActive;
    
    protected boolean visible;
    
    protected Effect child;
    
    protected GameMap engine;
    
    protected Player player;
    
    public int[] points;
    
    protected int[] originalPoints;
    
    public int offsetX;
    
    public int offsetY;
    
    public BaseSprite(GameMap engine, Player player, int offsetX, int offsetY, int[] initialPoints) {
        this.engine = engine;
        this.player = player;
        points = new int[initialPoints.length];
        originalPoints = new int[initialPoints.length];
        int length = initialPoints.length;
        for (int i = 0; i < length; i++) {
            points[i] = initialPoints[i];
            originalPoints[i] = initialPoints[i];
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Example: a point starting at (10, 20) with offset (3, 4) is stored as (13, 24) in
        // points, while originalPoints keeps (10, 20).
        if (length >= 5) {
            // each point takes five ints; only x and y are shifted by the offset
            for (int i = 0; i < length; i += 5) {
                points[i + 0] = originalPoints[i + 0] + offsetX;
                points[i + 1] = originalPoints[i + 1] + offsetY;
            }
        }
        BaseSprite.sharedActive = true;
    }
    
    public TilePainter getChild() {
        return child;
    }
    
    public abstract void tick(int elapsed);
    public void paint(CanvasGraphics graphics, int cameraX, int cameraY) {
        if (child != null && visible) {
            int drawX = offsetX - cameraX;
            int drawY = offsetY - cameraY;
            child.draw(graphics, drawX, drawY);
        }
    }
    public void update(int elapsed) {
        // A cleared flag is set again here unless the player's step is done; this method never
        // clears it.
        if (!BaseSprite.sharedActive) {
            BaseSprite.sharedActive = !player.stepDone;
        }
        if (child != null) {
            visible = child.getFrame().intersects(Camera.viewport, offsetX, offsetY);
        } else {
            visible = false;
        }
        tick(elapsed);
        if (child != null) {
            child.advance2(elapsed);
        }
    }
}
