/*
 * Memoises loaded tile sets, sprites, images, fonts and recoloured tiles in 16 integer-keyed
 * tables, one of which is chosen as the current level. Lookups try the current table first and
 * then every table. Stores go only into the current table, and only when cacheMask allows that
 * level. Each getter loads through ResourceLoader on a miss and stores the result. clear and
 * clearSlot empty tables but keep them allocated.
 */
package unnamed;

public class ResourceCache {

    /**
     * This is the slot that put writes to and that get searches first. It indexes levelCaches
     * unchecked, so setLevel must keep it in 0..15.
     */
    private static int currentLevel;
    private static IntHashtable[] levelCaches;
    /**
     * Bit n allows caching into slot n; the static block's -1 enables all 16 slots.
     */
    private static int cacheMask;

    private ResourceCache() {
    }

    /**
     * Example: id 5 with flags 1 gives 0x01040005. Bit 18 keeps these keys apart from ids below
     * 0x40000, and the flags byte separates differently mapped copies of one id.
     */
    public static int makeKey(int resourceId, byte flags) {
        return (flags << 24) | 0x40000 | resourceId;
    }

    public static ImageSprite[] getPaletteTiles(int resourceId, PaletteMapper mapper, byte flags) {
        int key = makeKey(resourceId, flags);
        // On a miss the tiles are loaded and recoloured through mapper; on a hit the cached tiles
        // are returned and mapper is ignored.
        SpriteSequence holder = (SpriteSequence) get(key);
        if (holder == null) {
            holder = ResourceLoader.loadTiles(resourceId, mapper);
            put(key, holder);
        }
        return holder.getTiles();
    }

    public static Font getTileSheet(int frameIndex) {
        // The offset keeps font keys apart from the bare ids used by getTileSet, getSprite and
        // getImage.
        int fontKey = frameIndex + 0x100000;
        Font cached = (Font) get(fontKey);
        if (cached == null) {
            cached = Font.fromGlyphs(getTileSet(frameIndex).getTiles());
            put(fontKey, cached);
        }
        return cached;
    }

    public static Font getSheet(int frameIndex) {
        return getTileSheet(frameIndex);
    }

    public static SpriteSequence getTileSet(int frameIndex) {
        // Tile sets, sprites and images all key by the bare id. An id cached as one kind therefore
        // fails the cast when fetched as another.
        SpriteSequence holder = (SpriteSequence) get(frameIndex);
        if (holder == null) {
            holder = ResourceLoader.loadTileSet(frameIndex);
            put(frameIndex, holder);
        }
        return holder;
    }

    public static ImageSprite[] getTileArray(int frameIndex) {
        return getTileSet(frameIndex).getTiles();
    }

    public static SpriteData getSprite(int frameIndex) {
        SpriteData sprite = (SpriteData) get(frameIndex);
        if (sprite == null) {
            sprite = ResourceLoader.loadSprite(frameIndex);
            put(frameIndex, sprite);
        }
        return sprite;
    }

    public static void setLevel(int level) {
        currentLevel = level;
    }

    public static void clearSlot(int slot) {
        if (levelCaches[slot] != null) {
            levelCaches[slot].clear();
        }
    }

    public static void clear() {
        for (int i = 0; i < 16; i++) {
            if (levelCaches[i] != null) {
                levelCaches[i].clear();
            }
        }
    }

    public static int getLevel() {
        return currentLevel;
    }

    /**
     * On a miss in the current slot, the loop searches all 16 slots in order, including the
     * current slot again. An object cached in any slot is found whatever the current level is.
     */
    private static Object get(int key) {
        Object obj = null;
        if (levelCaches[currentLevel] != null) {
            obj = levelCaches[currentLevel].get(key);
        }
        for (int i = 0; i < 16 && obj == null; i++) {
            if (levelCaches[i] != null) {
                obj = levelCaches[i].get(key);
            }
        }
        return obj;
    }

    public static GameImage getImage(int resourceId) {
        GameImage img = (GameImage) get(resourceId);
        if (img == null) {
            img = ResourceLoader.getImage(resourceId);
            put(resourceId, img);
        }
        return img;
    }

    private static void put(int key, Object value) {
        // With the slot's bit clear, the value still reaches the caller but is not kept, so the
        // next get reloads it.
        if ((cacheMask & 1 << currentLevel) != 0) {
            if (levelCaches[currentLevel] == null) {
                levelCaches[currentLevel] = new IntHashtable(8);
            }
            levelCaches[currentLevel].put(key, value);
        }
    }

    /**
     * The link is made on the cached sprite, so every later caller that gets this sprite sees
     * these tiles.
     */
    public static SpriteData loadSprite(int tileIndex, int spriteIndex) {
        SpriteData sprite = getSprite(spriteIndex);
        SpriteSequence frames = getTileSet(tileIndex);
        sprite.setPieces(frames.getTiles());
        return sprite;
    }

    public static SpriteSequence loadSpriteTiles(int tileIndex, int spriteIndex) {
        SpriteSequence frames = getTileSet(tileIndex);
        SpriteData sprite = getSprite(spriteIndex);
        frames.setTileSet(sprite);
        return frames;
    }

    static {
        levelCaches = new IntHashtable[16];
        cacheMask = -1;
    }
}
