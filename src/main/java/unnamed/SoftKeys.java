/*
 * Loads the sprites and fonts for an on-screen control set and places items and hit bounds
 * relative to a corner of the host canvas. create stores the host in a static field that getX and
 * getY read, so it must run before any bounds or item method. release clears the resource slot and
 * the host. When the settings mark a hero, the left edge and one set of frames are used, otherwise
 * the right edge and another set.
 */
package unnamed;

public class SoftKeys
{

    private static GameCanvas host;

    private static int[] scratch = new int[ 5 ];

    private final ActorModel settings;

    private final SpriteData primary;

    private final SpriteData secondary;

    private final Font bodyFont;

    private final Font headingFont;

    public SoftKeys(ActorModel settings)
    {
        super();
        this.settings = settings;
        // The current cache level is saved, switched to 9 for loading and restored afterwards, so
        // these resources live in slot 9, which release clears.
        int slot = ResourceCache.getLevel();
        ResourceCache.setLevel(9);
        primary = ResourceCache.loadSprite(settings.imageId, settings.dataId);
        secondary = ResourceCache.loadSprite(1132, 1063);
        bodyFont = Font.fromGlyphs(ResourceCache.getTileArray(Game.textIdPrimary));
        headingFont = Font.fromGlyphs(ResourceCache.getTileArray(Game.textIdSecondary));
        ResourceCache.setLevel(slot);
        return;
    }

    public static SoftKeys create(ActorModel support, GameCanvas context)
    {
        SoftKeys.host = context;
        return new SoftKeys(support);
    }

    private int[] computeBounds(SpriteData data, int frame, int column)
    {
        TileSprite sprite = data.getFrame(frame);
        int base_x = getX();
        int base_y = getY();
        sprite.pick(0, scratch, column);
        scratch[ 0 ] += base_x;
        scratch[ 1 ] += base_y;
        // Returns the static scratch array itself, so the next bounds call overwrites earlier
        // results; callers that keep bounds must copy them first.
        return scratch;
    }

    private AnimatedSprite createItem(SpriteData data, int frame)
    {
        AnimatedSprite sprite = new AnimatedSprite(data);
        sprite.setFrame(frame);
        sprite.setX(getX());
        sprite.setY(getY());
        sprite.advance(0);
        return sprite;
    }

    public static void release()
    {
        ResourceCache.clearSlot(9);
        host = null;
        return;
    }

    private int getX()
    {
        // Anchor x is 0 for a hero and the host's cached width otherwise, while y is always the
        // cached height.
        return settings.hero ? 0 : host.getCachedWidth();
    }

    private int getY()
    {
        return host.getCachedHeight();
    }

    public int[] getPrimaryBounds()
    {
        return computeBounds(primary, 0, settings.columns);
    }

    public int[] getPrimaryAltBounds()
    {
        return computeBounds(primary, 0, settings.rows);
    }

    public ActorModel getSettings()
    {
        return settings;
    }

    public AnimatedSprite createSecondaryFirst()
    {
        // Hero layouts use secondary frames 4, 5 and 3 for the three items; the others use 1, 2
        // and 0.
        return createItem(secondary, settings.hero ? 4 : 1);
    }

    public AnimatedSprite createSecondarySecond()
    {
        return createItem(secondary, settings.hero ? 5 : 2);
    }

    public AnimatedSprite createSecondaryThird()
    {
        return createItem(secondary, settings.hero ? 3 : 0);
    }

    public AnimatedSprite createPrimaryFirst()
    {
        return createItem(primary, 1);
    }

    public AnimatedSprite createPrimarySecond()
    {
        return createItem(primary, 2);
    }

    public AnimatedSprite createPrimaryThird()
    {
        return createItem(primary, 0);
    }

    public int[] getSecondaryBounds()
    {
        int frame = settings.hero ? 1 : 0;
        return computeBounds(secondary, frame, 0);
    }

    public Font getTextBodyFont()
    {
        return bodyFont;
    }

    public Font getTextHeadingFont()
    {
        return headingFont;
    }
}
