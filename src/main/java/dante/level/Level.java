/*
 * Builds and runs one playable level as the callback target of LevelLoader. loadLevel hands a
 * resource stream to super.load. The loader then calls tilesetHeader, tilesetEntity,
 * tileGridHeader, tileGridCell, localHeader, localEntity and globalEntity, which fill the tile
 * CellLayer, the collision grid and the typed entity arrays. init must run next: it sorts enemies
 * and decorations by layer and bakes static decorations and some enemy children into the cell
 * layer. Each frame, update advances every entity and rebuilds the active-enemy list, and paint
 * draws everything back to front relative to the view window. The static currentLevel links the
 * loading stream to tilesetEntity, and unloadLevel drops the per-level references.
 */
package dante.level;

import constants.EnemyState;
import constants.LevelData;
import constants.WaterConstants;

import dante.camera.Camera;
import dante.entity.Decoration;
import dante.entity.DropTile;
import dante.entity.Enemy;
import dante.entity.EnemyChild;
import dante.entity.Exit;
import dante.entity.Item;
import dante.entity.MovingPlatform;
import dante.entity.Portal;
import dante.entity.Projectile;
import dante.entity.SafeZone;
import dante.entity.ScrollTileAnimation;
import dante.entity.ScrollTileAnimationEntity;
import dante.entity.Switch;
import dante.entity.Turret;
import dante.entity.trigger.TriggerEntity;
import dante.player.Player;
import dante.save.InfernoPersistence;
import dante.scenes.GameScene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jg.io.ResourceCache;
import jg.io.Resources;

import tbs.graphics.AnimSet;
import tbs.graphics.CellLayer;
import tbs.graphics.Gob;
import tbs.graphics.level.LevelLoader;
import tbs.scene.Stage;
import tbs.scene.math.TMath;

/**
 * Holds every per-level array together with the tile grid and pickup counters, and is passed as
 * the owning level to the entity loadEntity factories.
 */
public class Level extends LevelLoader {
    public GameScene scene;
    private Player player;

    // level data
    AnimSet animSet;
    public CellLayer cellLayer;
    /**
     * Indexed [column][row]; true means solid. Filled from tileSolidFlags during loading and
     * changed later by setLevelCollisionMap.
     */
    public boolean[][] tileCollision;
    /**
     * enemies is re-sorted by groupId in init. activeEnemies has the same length, and only its
     * first activeEnemyCount entries are rebuilt each update.
     */
    public Enemy[] enemies, activeEnemies;
    public int activeEnemyCount;
    public Item[] items;
    public Turret[] turrets;
    public DropTile[] dropTiles;
    public MovingPlatform[] movingPlatforms;
    public Switch[] switches;
    public Portal[] portals;
    public Exit[] exits;
    public SafeZone[] safeZones;
    public Decoration[] decorations, backDecorations ,frontDecorations;
    public ScrollTileAnimationEntity[] scrollTileAnimations;
    public ScrollTileAnimation scrollTileAnimation;
    /**
     * Created fresh in loadLevel and appended to by addProjectile; update and paint walk it by
     * index.
     */
    public Vector projectiles;

    /**
     * Computed in loadLevel only after super.load has set the tile size and grid size.
     */
    public int levelPixelWidth, levelPixelHeight;
    public int tileWidth, tileHeight,halfTileWidth,halfTileHeight, gridColumns, gridRows;
    private Image tilesetImage;
    /**
     * Indexed by tileset tile index and sized tileCount + 1; index 0 starts as solid and the
     * others are read from the stream.
     */
    boolean[] tileSolidFlags;

    /**
     * Incremented once for each loaded item whose itemKind is 0; exits are activated when
     * collectedPickupCount equals it.
     */
    public int requiredPickupCount;
    public int collectedPickupCount;
    /**
     * Checkpoint copy of collectedPickupCount, taken by saveCurrentPickupsState and restored by
     * loadSavedPickupsState.
     */
    public int savedCollectedPickupCount;

    public int currentSafeZoneId;

    /**
     * Both flags are cleared at the start of every update.
     */
    public boolean itemCollected;
    public boolean playerKilled;

    /**
     * Fill positions for the entity arrays during localEntity; all of them are reset to zero in
     * tilesetHeader.
     */
    int enemyCount, turretCount, dropTileCount, movingPlatformCount, switchCount, portalCount, itemCount,
            exitCount, safeZoneCount, decorationCount, frontDecorationCount,backDecorationCount, scrollTileAnimationEntityCount;

    /**
     * Read from persistence when a Level is constructed; it gates painting of back and front
     * decorations and scroll tile animations.
     */
    public static boolean highQualityEnabled;

    /**
     * Set in loadLevel before super.load, because tilesetEntity reads its stream values through
     * this reference.
     */
    public static LevelLoader currentLevel;

    /**
     * Inverse of column 0 of LevelData.circleData, rebuilt by both static circle lookups before
     * they use it.
     */
    public static int[] circleLevelOrder = new int[5];

    public Level(GameScene scene, Player player) {
        this.scene = scene;
        this.player = player;

        // The quality setting is read once here, so later changes reach painting only through
        // updateCellLayerQuality or a new Level.
        highQualityEnabled = InfernoPersistence.isHighQualityEnabled();

        // these enemy states are painted into the cell layer as static entities
        EnemyState.craterA.skipOwnDraw = true;
        EnemyState.craterB.skipOwnDraw = true;
        EnemyState.craterC.skipOwnDraw = true;
        EnemyState.geyserA.skipOwnDraw = true;
        EnemyState.geyserB.skipOwnDraw = true;
        EnemyState.geyserC.skipOwnDraw = true;
    }

    // <editor-fold defaultstate="collapsed" desc="Level & Tileset Loading">
    public void loadLevel(int levelNumber) {
        currentSafeZoneId = 0;
        projectiles = new Vector();
        // The cache level is raised only around this fetch and then put back, so other loads keep
        // the caller's cache level.
        int oldCacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(10);
        animSet = ResourceCache.getGobAndAnimSet(1146).getAnimSet();
        ResourceCache.setCacheLevel(oldCacheLevel);
        // Must be set before load, since tilesetEntity calls currentLevel.readBoolean while the
        // stream is being parsed.
        Level.currentLevel = this;
        // Drives all the loader callbacks below; the stream index is levelNumber plus a fixed
        // offset.
        super.load(Resources.getStream(levelNumber + 1292));

        // The maxima can only be known after every entity is loaded; init's bucket sorts loop from
        // 0 up to these values.
        Decoration.maxPaintLayer = getMaxDecorationPaintLayer();
        Enemy.maxGroupId = getMaxEnemyPaintLayer();

        if (portals != null) {
            for (int i = 0, n = portals.length; i < n; i++) {
                // Portals are initialised here, right after loading, instead of in init like the
                // other entities.
                portals[i].init();
            }
        }

        // For example, 16-pixel tiles and 40 columns give a level 640 pixels wide.
        levelPixelWidth = tileWidth * gridColumns;
        levelPixelHeight = tileHeight * gridRows;

        // The last persistent safe zone in array order wins; if none is persistent, the id stays
        // at the 0 set above.
        for (int i = 0, n = safeZones.length; i < n; i++) {
            currentSafeZoneId = safeZones[i].persistent ? safeZones[i].id : currentSafeZoneId;
        }
    }

    /**
     * Second stage of setup, run after loadLevel; it sorts the draw order and fills the cell
     * layer's static entities.
     */
    public void init() {
        if (enemies != null) {
            int len = enemies.length;
            for (int i = 0; i < len; ++i) {
                enemies[i].init();
            }
            // Stable bucket sort on groupId: each pass k copies, in their original order, the
            // enemies of group k. For example, groups [2,0,2,1] become [0,1,2,2], with the two
            // group-2 enemies still in their first order.
            Enemy[] sorted = new Enemy[len];
            int sortedCount = 0;
            for (int k = 0; k <= Enemy.maxGroupId; k++) {
                for (int i = 0; i < len; ++i) {
                    Enemy enemy = enemies[i];
                    if (enemy.groupId == k) {
                        sorted[sortedCount++] = enemy;
                    }
                }
            }
            // update builds activeEnemies from this order, so enemies are painted group by group.
            enemies = sorted;
        }

        if (dropTiles != null) {
            for (int i = 0, len = dropTiles.length; i < len; i++) {
                dropTiles[i].init();
            }
        }

        if (movingPlatforms != null) {
            for (int i = 0, len = movingPlatforms.length; i < len; i++) {
                movingPlatforms[i].init();
            }
        }

        if(scrollTileAnimation!=null) {
            scrollTileAnimation.init(this);
        }
        
        //front decorations
        if (frontDecorations != null) {
            int len = frontDecorations.length;
            Decoration[] sorted = new Decoration[len];
            int sortedCount = 0;
            // Same stable bucket sort as the enemies, keyed on paintLayer up to
            // Decoration.maxPaintLayer.
            for (int k = 0; k <= Decoration.maxPaintLayer; k++) {
                for (int i = 0; i < len; ++i) {
                    Decoration decoration = frontDecorations[i];
                    if (decoration.paintLayer == k) {
                        sorted[sortedCount++] = decoration;
                    }
                }
            }
            frontDecorations = sorted;
        }
        
        //Back decorations
        if (backDecorations != null) {
            int len = backDecorations.length;
            Decoration[] sorted = new Decoration[len];
            int sortedCount = 0;
            for (int k = 0; k <= Decoration.maxPaintLayer; k++) {
                for (int i = 0; i < len; ++i) {
                    Decoration decoration = backDecorations[i];
                    if (decoration.paintLayer == k) {
                        sorted[sortedCount++] = decoration;
                    }
                }
            }
            backDecorations = sorted;
        }

        // Sets each exit's initial state; a level with no required pickups passes true, since 0 ==
        // 0.
        exitActivationLogic(false);

        // Counts exactly the static entities added below: every decoration plus each enemy center
        // child whose type skips its own draw.
        int capacity = 0;
        if (decorations != null) {
            capacity = decorations.length;
        }
        if (enemies != null) {
            for (int i = 0, n = enemies.length; i < n; ++i) {
                Enemy enemy = enemies[i];
                if (enemy.hasCenterChild && enemy.centerChild.type.skipOwnDraw) {
                    capacity++;
                }
            }
        }

        // Full grid size in pixels; the capacity call also receives whether the level is taller
        // than it is wide.
        int layerWidth = cellLayer.tilesGetColumns() * cellLayer.tilesGetCellWidth();
        int layerHeight = cellLayer.tilesGetRows() * cellLayer.tilesGetCellHeight();

        cellLayer.staticEntitiesSetCapacity(capacity, layerHeight > layerWidth);

        if (decorations != null) {
            // Decorations are added in ascending paintLayer order, so lower layers go into the
            // cell layer first.
            for (int k = 0; k <= Decoration.maxPaintLayer; k++) {
                for (int i = 0, len = decorations.length; i < len; ++i) {
                    Decoration decoration = decorations[i];
                    if (decoration.paintLayer == k) {
                        cellLayer.staticEntitiesAdd(decoration.getPaintable(), decoration.positionX, decoration.positionY, 0);
                    }
                }
            }
        }

        if (enemies != null) {
            for (int i = 0, n = enemies.length; i < n; ++i) {
                Enemy enemy = enemies[i];
                if (enemy.hasCenterChild) {
                    EnemyChild centerChild = enemy.centerChild;
                    if (centerChild.type.skipOwnDraw) {
                        // Runs with zero elapsed time so the child's animation and position are
                        // set before its frame is captured.
                        enemy.update(0); // force update child anim
                        // The frame is stored once at the child's truncated position; such
                        // children are not drawn by the enemy again because skipOwnDraw is set.
                        cellLayer.staticEntitiesAdd(centerChild.currentAnim.getAbsoluteFrame(),
                                ((int) centerChild.posX), ((int) centerChild.posY), 0);
                    }
                }
            }
        }
    }
    // </editor-fold>

    public void exitActivationLogic(boolean forceOpen) {
        if (exits != null) {
            for (int i = 0, n = exits.length; i < n; i++) {
                exits[i].activateExit(collectedPickupCount == requiredPickupCount, forceOpen);
            }
        }
    }

    /**
     * Centres the view window on the camera, clamped to 0 at the left and top. For example, camera
     * x 100 with a screen 240 wide gives 100 - 120 = -20, which becomes 0.
     */
    public void positionTilesetWindowView(Camera camera) {
        int x = Math.max(0, camera.currentX - (Stage.getWidth() >> 1));
        int y = Math.max(0, camera.currentY - (Stage.getHeight() >> 1));

        cellLayer.viewWindowSetPosition(x, y);
    }

    /**
     * Integer division followed by a clamp to [0, columns - 1]. With 16-pixel tiles, 50 gives 3,
     * -5 gives 0, and a coordinate past the level gives the last column.
     */
    public int getAsTileX(int coord) {
        return Math.max(0, Math.min(tileCollision.length - 1, coord / tileWidth));
    }

    /**
     * Clamps against the row count, taken from the length of the first column array.
     */
    public int getAsTileY(int coord) {
        return Math.max(0, Math.min(tileCollision[0].length - 1, coord / tileHeight));
    }

    /**
     * Returns the tile's left or top edge with no clamping.
     */
    public int getAsMapCoordX(int tileCoord) {
        return tileCoord * tileWidth;
    }

    public int getAsMapCoordY(int tileCoord) {
        return tileCoord * tileHeight;
    }

    // <editor-fold defaultstate="collapsed" desc="Update">
    public void update(int pElapsedGameTime) {
        itemCollected = false;
        playerKilled = false;
        int deltaTime = pElapsedGameTime;
        if (player.slowWarpActive) {
            // Slow warp halves the elapsed time for every entity in the frame, for example 33 ms
            // becomes 16.
            deltaTime >>= 1;
        }

        if (scrollTileAnimations != null) {
            for (int i = 0, n = scrollTileAnimations.length; i < n; ++i) {
                scrollTileAnimations[i].update(deltaTime);
            }
        }

        boolean isHit = false;

        if(decorations != null) {
            // Stops at the first decoration whose collision box meets the player; the result
            // changes slowMotion only while the player is at rest.
            for (int i = 0, n = decorations.length; !isHit && i < n; ++i) {
                isHit = player.intersectsCollisionBox(decorations[i].collisionBox, 1);
            }
        }
        //Back decoration update
        if(backDecorations != null) {
            for (int i = 0, n = backDecorations.length; i < n; ++i) {
                backDecorations[i].update(deltaTime);
            }
        }
        //Front decoration update
        if(frontDecorations!= null) {
            for (int i = 0, n = frontDecorations.length; i < n; ++i) {
                frontDecorations[i].update(deltaTime);
            }
        }
        if (player.atRest) {
            player.slowMotion = isHit;
        }

        if (portals != null) {
            for (int i = 0, n = portals.length; i < n; ++i) {
                portals[i].update(deltaTime);
            }
        }

        if (turrets != null) {
            for (int i = 0, n = turrets.length; i < n; ++i) {
                turrets[i].update(deltaTime);
            }
        }

        // Size is read once, so projectiles added during this loop are first updated in the next
        // frame.
        int size = projectiles.size();
        for (int i = 0; i < size; i++) {
            ((Projectile) projectiles.elementAt(i)).update(deltaTime);
        }

        if (items != null) {
            for (int i = 0, n = items.length; i < n; ++i) {
                items[i].update(deltaTime);
            }
        }

        // Cleared before the safe zones update, so it ends the frame true only if it is set again
        // during that update.
        player.inSafeZone = false;
        if (safeZones != null) {
            for (int i = 0, n = safeZones.length; i < n; ++i) {
                safeZones[i].update(deltaTime);
            }
        }
        if (enemies != null) {
            // Rebuilt from scratch each frame; only enemies with a child on screen are painted.
            activeEnemyCount = 0;
            for (int i = 0, n = enemies.length; i < n; ++i) {
                Enemy enemy = enemies[i];
                enemy.update(deltaTime);
                if (enemy.anyChildOnScreen) {
                    activeEnemies[activeEnemyCount++] = enemy;
                }
            }
        }

        if (exits != null) {
            for (int i = 0, n = exits.length; i < n; ++i) {
                exits[i].update(deltaTime);
            }
        }

        if (dropTiles != null) {
            for (int i = 0, n = dropTiles.length; i < n; ++i) {
                dropTiles[i].update(deltaTime);
            }
        }

        if (switches != null) {
            for (int i = 0, n = switches.length; i < n; ++i) {
                switches[i].update(deltaTime);
            }
        }

        if (movingPlatforms != null) {
            for (int i = 0, n = movingPlatforms.length; i < n; ++i) {
                movingPlatforms[i].update(deltaTime);
            }
        }

        if(scrollTileAnimation!=null) {
            scrollTileAnimation.update(deltaTime);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Paint">
    public void paint(Graphics g) {
        int originX = cellLayer.viewWindowGetX();
        int originY = cellLayer.viewWindowGetY();

        // Scroll tile animations are drawn before the tile layer, and only in high quality.
        if (scrollTileAnimations != null && highQualityEnabled) {
            for (int i = 0, n = scrollTileAnimations.length; i < n; ++i) {
                scrollTileAnimations[i].paint(g, originX, originY);
            }
        }
        // This also draws the decorations and enemy children baked in by init.
        cellLayer.viewWindowPaint(g);

        if (switches != null) {
            for (int i = 0, n = switches.length; i < n; ++i) {
                switches[i].paint(g, originX, originY);
            }
        }

        if (dropTiles != null) {
            for (int i = 0, n = dropTiles.length; i < n; ++i) {
                dropTiles[i].paint(g, originX, originY);
            }
        }

        if (backDecorations != null && highQualityEnabled) {
            for (int i = 0, n = backDecorations.length; i < n; ++i) {
                backDecorations[i].paint(g, originX, originY);
            }

        }

        if (safeZones != null) {
            for (int i = 0, n = safeZones.length; i < n; ++i) {
                safeZones[i].paint(g, originX, originY);
            }
        }

        if (portals != null) {
            for (int i = 0, n = portals.length; i < n; ++i) {
                portals[i].paint(g, originX, originY);
            }
        }

        if (exits != null) {
            for (int i = 0, n = exits.length; i < n; ++i) {
                exits[i].paint(g, originX, originY);
            }
        }
        if (projectiles != null) {
            // The first projectile pass uses layer 0 and is drawn under enemies, the player and
            // turrets.
            int size = projectiles.size();
            for (int i = 0; i < size; i++) {
                ((Projectile) projectiles.elementAt(i)).paint(g, originX, originY, 0);
            }
        }

        if (activeEnemies != null) {
            // Two passes over all active enemies with the false flag; the pass index is forwarded
            // to Enemy.paint.
            for (int j = 0; j < 2; ++j) {
                for (int i = 0; i < activeEnemyCount; ++i) {
                    activeEnemies[i].paint(g, originX, originY, false, j);
                }
            }
        }

        if (movingPlatforms != null) {
            for (int i = 0, n = movingPlatforms.length; i < n; ++i) {
                movingPlatforms[i].paint(g, originX, originY);
            }
        }

        if (items != null) {
            for (int i = 0, n = items.length; i < n; ++i) {
                items[i].paint(g, originX, originY);
            }
        }

        player.paint(g, originX, originY);

        if (turrets != null) {
            for (int i = 0, n = turrets.length; i < n; ++i) {
                turrets[i].paint(g, originX, originY);
            }
        }

        // Second projectile pass with layer 1, drawn above the player and turrets.
        if (projectiles != null) {
            int size = projectiles.size();
            for (int i = 0; i < size; i++) {
                ((Projectile) projectiles.elementAt(i)).paint(g, originX, originY, 1);
            }
        }

        if (activeEnemies != null) {
            // Passes 0 and 1 paint each enemy with the true flag only; pass 2 paints each enemy
            // first with false and then with true.
            for (int jj = 0; jj < 3; ++jj) {
                for (int ii = 0; ii < activeEnemyCount; ++ii) {
                    Enemy enemy = activeEnemies[ii];
                    if (jj == 2) {
                        enemy.paint(g, originX, originY, false, jj);
                    }
                    enemy.paint(g, originX, originY, true, jj);
                }
            }
        }

        // Drawn after every enemy pass, so it sits above them.
        if (player.goldExplosionActive) {
            player.paintGoldExplosion(g, originX, originY);
        }

        if (highQualityEnabled) {
            if (frontDecorations != null) {
                for (int i = 0, n = frontDecorations.length; i < n; ++i) {
                    frontDecorations[i].paint(g, originX, originY);
                }
            }

            // global scroll tile animation over the whole screen
            if(scrollTileAnimation!=null){
                // Drawn from screen origin 0,0 rather than the view origin, so it covers the
                // screen and does not scroll with the level.
                scrollTileAnimation.paint(g,0,0);
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="LevelLoader Callbacks">
    @Override
    public void globalEntity(int pType) {
        switch (pType) {
            case 8:
                this.scrollTileAnimation = ScrollTileAnimationEntity.loadGlobalEntity(this, WaterConstants.scrollTileAnimationData, Stage.getWidth(), Stage.getHeight());
                break;
        }
    }

    /**
     * true frees the cell layer's buffer and false reallocates it; nothing happens before a cell
     * layer exists.
     */
    public void freeCellLayerBufer(boolean free) {
        if(cellLayer != null) {
            if(free) {
                cellLayer.freeBuffer();
            }else {
                cellLayer.reallocateBuffer();
            }
        }
    }

    /**
     * First loader callback; it must come before tileGridHeader, which uses the tile size and
     * tilesetImage set here.
     */
    @Override
    public void tilesetHeader(int pOffsetX, int pTileCount, int pResourceIndex, int pTileWidth, int pTileHeight,
            int pTilesPerRow, int pTileIndexOffset) {
        tileSolidFlags = new boolean[pTileCount + 1];
        // Index 0 is always solid because tilesetEntity only sets the flags of the indices it is
        // given.
        tileSolidFlags[0] = true;

        int oldCacheLevel = ResourceCache.getCacheLevel();
        ResourceCache.setCacheLevel(10);
        tilesetImage = ResourceCache.getImage(pResourceIndex);
        ResourceCache.setCacheLevel(oldCacheLevel);

        // Resetting the counters and the pickup total lets the same Level object load another
        // level from scratch.
        enemyCount = turretCount = dropTileCount = movingPlatformCount = switchCount = portalCount = itemCount = exitCount = safeZoneCount = decorationCount = frontDecorationCount= backDecorationCount= scrollTileAnimationEntityCount = 0;
        requiredPickupCount = 0;
        tileWidth = pTileWidth;
        halfTileWidth = tileWidth >>1;
        tileHeight = pTileHeight;
        halfTileHeight = tileHeight >>1;
    }

    @Override
    public void tilesetEntity(int pType, int pTileIndex) {
        // Reads the solid flag for this tile from the stream being loaded, through the static
        // currentLevel.
        tileSolidFlags[pTileIndex] = currentLevel.readBoolean();
    }

    @Override
    public void tileGridHeader(int pColumns, int pRows) {
        // tileCollision's first index is the column.
        gridColumns = pColumns;
        gridRows = pRows;
        // The view window is the smaller of the screen and the level. For example, a 240-pixel
        // screen and 10 columns of 16 pixels give a width of 160.
        int height = Math.min(Stage.getHeight(), tileHeight * pRows);
        int width = Math.min(Stage.getWidth(), tileWidth * pColumns);
        cellLayer = new CellLayer(width, height, true, true);
        cellLayer.tilesNewGrid(pColumns, pRows, tilesetImage, tileWidth, tileHeight);
        tileCollision = new boolean[pColumns][];
        for (int i = 0; i < pColumns; ++i) {
            tileCollision[i] = new boolean[pRows];
        }
    }

    @Override
    public void tileGridCell(int pColumn, int pRow, int pTileIndex) {
        // Tile index 1 is drawn and collided as index 0, so it takes index 0's solid flag, which
        // is always true.
        if (pTileIndex == 1) {
            pTileIndex = 0;
        }
        cellLayer.tilesSetCell(pColumn, pRow, pTileIndex);
        tileCollision[pColumn][pRow] = tileSolidFlags[pTileIndex];
    }

    @Override
    public void localHeader(int type, int numEntities) {
        // Allocates each typed array before localEntity fills it in stream order.
        switch (type) {
            case 3:
                this.dropTiles = new DropTile[numEntities];
                break;
            case 2:
            case 6:
            case 7:
            case 9:
            case 11:
                // Types 2, 6, 7, 9 and 11 share one array, grown by copying. A header of 3
                // followed by one of 2 gives length 5, and decorationCount carries on from 3.
                if (decorations != null) {
                    int oldLength = decorations.length;
                    Decoration[] grownDecorations = new Decoration[oldLength + numEntities];
                    for (int i = 0; i < oldLength; i++) {
                        grownDecorations[i] = decorations[i];
                    }
                    this.decorations = grownDecorations;
                } else {
                    decorations = new Decoration[numEntities];
                }
                break;
            case 4:
                enemies = new Enemy[numEntities];
                // Sized like enemies because at most every enemy can be active in a frame.
                activeEnemies = new Enemy[numEntities];
                break;
            case 5:
                exits = new Exit[numEntities];
                break;
            case 14:
                portals = new Portal[numEntities];
                break;
            case 18:
                turrets = new Turret[numEntities];
                break;
            case 16:
                switches = new Switch[numEntities];
                break;
            case 12:
                movingPlatforms = new MovingPlatform[numEntities];
                break;
            case 10:
                items = new Item[numEntities];
                break;
            case 15:
                safeZones = new SafeZone[numEntities];
                break;
            case 0:
                backDecorations = new Decoration[numEntities];
                break;
            case 13:
                frontDecorations= new Decoration[numEntities];
                break;
            case 19:
                scrollTileAnimations = new ScrollTileAnimationEntity[numEntities];
                break;
        }
    }

    @Override
    public void localEntity(int pType, int pX, int pY) {
        // Each entity is stored at its type's counter, which only grows during the load.
        switch (pType) {
            case 4:
                enemies[enemyCount++] = Enemy.loadEntity(this, player, pX, pY);
                break;
            case 10:
                items[itemCount++] = Item.loadEntity(scene, pX, pY);
                // Only items of kind 0 add to the pickup count needed to open the exits.
                if (items[itemCount - 1].type.itemKind == 0) {
                    requiredPickupCount++;
                }
                break;
            case 3:
                dropTiles[dropTileCount++] = DropTile.loadEntity(this, player, pX, pY);
                break;
            case 12:
                movingPlatforms[movingPlatformCount++] = MovingPlatform.loadEntity(this, player, pX, pY);
                break;
            case 2:
            case 6:
            case 7:
            case 9:
            case 11:
                decorations[decorationCount++] = Decoration.loadEntity(this, player, pX, pY, pType);
                break;
            case 0:
                backDecorations[backDecorationCount++] = Decoration.loadEntity(this, player, pX, pY, pType);
                break;
            case 16:
                switches[switchCount++] = Switch.loadEntity(this, player, pX, pY);
                break;
            case 14:
                portals[portalCount++] = Portal.loadEntity(this, player, pX, pY);
                break;
            case 5:
                exits[exitCount++] = Exit.loadEntity(scene, this, player, pX, pY);
                break;
            case 15:
                // The array index is evaluated before the call, so the last argument is already
                // incremented: the first zone receives 1.
                safeZones[safeZoneCount++] = SafeZone.loadEntity(scene, pX, pY, safeZoneCount);
                break;
            case 18:
                turrets[turretCount++] = Turret.loadEntity(this, player, pX, pY);
                break;
            case 13:
                frontDecorations[frontDecorationCount++] = Decoration.loadEntity(this, player, pX, pY, pType);
                break;
            case 19:
                scrollTileAnimations[scrollTileAnimationEntityCount++] =
                        ScrollTileAnimationEntity.loadEntity(this, pX, pY);
                // Runs when the first entity is loaded, because updateCellLayerQuality takes its
                // fill image from entity 0.
                if(scrollTileAnimationEntityCount == 1) {
                    updateCellLayerQuality();
                }
                break;
            case 1:
                // Camera-bound markers are not kept in any array here; only their position is
                // passed to the scene.
                scene.loadCameraBoundEntity(pX, pY);
                break;
        }
    }// </editor-fold>

    /**
     * Returns the first safe zone with the given id, or null when none matches or there are no
     * zones.
     */
    public SafeZone getSafeZone(int safeZoneId) {
        SafeZone returnZone = null;
        if (safeZones != null) {
            for (int i = 0, n = safeZones.length; returnZone == null && i < n; ++i) {
                if (safeZones[i].id == safeZoneId) {
                    returnZone = safeZones[i];
                }
            }
        }

        return returnZone;
    }

    /**
     * Drops every per-level reference; update, paint and init need a new loadLevel before they can
     * run again.
     */
    public void unloadLevel() {
        scene = null;
        player = null;

        cellLayer = null;
        tileCollision = null;
        enemies = null;
        activeEnemies = null;
        items = null;
        turrets = null;
        dropTiles = null;
        movingPlatforms = null;
        switches = null;
        portals = null;
        exits = null;
        safeZones = null;
        decorations = null;
        backDecorations = frontDecorations = null;

        scrollTileAnimations = null;
        scrollTileAnimation = null;

        projectiles = null;
        animSet = null;
        tilesetImage = null;
    }

    /**
     * Takes a checkpoint of the pickup count and of every item's state; loadSavedPickupsState
     * restores it.
     */
    public void saveCurrentPickupsState() {
        savedCollectedPickupCount = collectedPickupCount;
        if (items != null) {
            for (int i = 0, n = items.length; i < n; ++i) {
                items[i].saveState();
            }
        }
    }

    public void saveCurrentSwitchState() {
        if (switches != null) {
            for (int i = 0, n = switches.length; i < n; ++i) {
                switches[i].saveState();
            }
        }
    }

    public void loadSavedPickupsState() {
        if (items != null) {
            // The count is restored only when the level has items, and exits are re-evaluated in
            // either case because the count may have dropped.
            collectedPickupCount = savedCollectedPickupCount;
            for (int i = 0, n = items.length; i < n; ++i) {
                items[i].loadState();
            }
        }
        exitActivationLogic(false);
    }

    public void loadSavedSwitchState() {
        if (switches != null) {
            for (int i = 0, n = switches.length; i < n; ++i) {
                switches[i].loadState();
            }
        }
    }

    public void addProjectile(Projectile projectile) {
        projectiles.addElement(projectile);
    }

    public double computeRealSpeed(double speed)
    {
        // Scales by tileWidth / 22. For example, a speed of 11 with 16-pixel tiles gives 8.
        return computeRealPixels(speed,this.tileWidth,22);
    }

    public void resetEnemies()
    {
        if(enemies!=null)
        {
            for (int i = 0,n=enemies.length; i < n; i++)
            {
		enemies[i].reset();
            }
        }
    }

    /**
     * Returns the first moving platform the player can land on from (x, y) according to the
     * player's check, or null.
     */
    public MovingPlatform getDestinationMovingPlatform(int x, int y)
    {
        MovingPlatform destinationPlatform = null;
         if (movingPlatforms != null) {
            for (int j = 0, jn = movingPlatforms.length; destinationPlatform == null && j < jn; ++j) {
                if (player.canPlayerLandWithinDistanceOfCollisionBox(movingPlatforms[j].collisionBox, x, y, 0)) {
                    destinationPlatform = movingPlatforms[j];
                }
            }
        }

         return destinationPlatform;
    }

    /**
     * region is read as records of five ints: x, y, width, height and a fifth value. Only records
     * whose fifth value is 0 and whose width and height are positive change cells, and extra ints
     * after the last full record are ignored.
     */
    public void setLevelCollisionMap(int[] region, boolean solid) {
        for(int i = 0, n = region.length / 5; i < n; ++i) {
            int k = i * 5;
            if(region[k + 4] == 0) {
                if((region[k + 2] > 0) && (region[k + 3] > 0)) {
                    // Covers partly covered tiles. With 16-pixel tiles, x 40, y 0, width 20,
                    // height 16 marks cells (2,0) and (3,0), since 20 / 16 rounds up to 2.
                    int wt = TMath.roundUp((double) region[(k + 2)] / (double) tileWidth);
                    int ht = TMath.roundUp((double) region[k + 3] / (double) tileHeight);
                    for(int w = 0; w < wt; ++w) {
                        for(int  h = 0; h < ht; ++h) {
                            int x = getAsTileX(region[k]) + w;
                            int y = getAsTileY(region[k + 1]) + h;
                            // The start is already clamped by getAsTileX and getAsTileY; this test
                            // drops cells past the right or bottom edge.
                            if(x >= 0 && y >= 0 && x < tileCollision.length && y < tileCollision[x].length) {
                                tileCollision[x][y] = solid;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first portal whose id matches, or null.
     */
    public Portal getPortal(int destinationId) {
        Portal destination = null;
        if (portals != null) {
            for (int i = 0, n = portals.length; destination == null && i < n; ++i) {
                if (portals[i].id == destinationId) {
                    destination = portals[i];
                }
            }
        }

        return destination;
    }

    /**
     * Records the safe zone and takes checkpoints of pickups and switches; the state is written to
     * persistence only when scene.mode is 0.
     */
    public void saveLevelState(int pSafeZoneId) {
        this.currentSafeZoneId = pSafeZoneId;
        saveCurrentPickupsState();
        saveCurrentSwitchState();
        if(scene.mode == 0) {
            InfernoPersistence.saveCurrentLevelState(scene);
        }
    }

    /**
     * Returns at least 0, even with no enemies, so init's sort loop always runs pass 0.
     */
    public int getMaxEnemyPaintLayer() {
        int maxLayer = 0;
        if(enemies != null) {
            for(int i = 0, n = enemies.length; i < n; ++i) {
                maxLayer = Math.max(maxLayer, enemies[i].groupId);
            }
        }
        return maxLayer;
    }

    /**
     * Covers all three decoration arrays because one Decoration.maxPaintLayer drives every
     * decoration sort.
     */
    public int getMaxDecorationPaintLayer() {
        int maxLayer = 0;
        if(decorations != null) {
            for(int i = 0, n = decorations.length; i < n; ++i) {
                maxLayer = Math.max(maxLayer, decorations[i].paintLayer);
            }
        }
        //Back layer
        if(backDecorations != null) {
            for(int i = 0, n = backDecorations.length; i < n; ++i) {
                maxLayer = Math.max(maxLayer, backDecorations[i].paintLayer);
            }
        }
        //front layer
        if(frontDecorations != null) {
            for(int i = 0, n = frontDecorations.length; i < n; ++i) {
                maxLayer = Math.max(maxLayer, frontDecorations[i].paintLayer);
            }
        }
        return maxLayer;
    }

    /**
     * Only switches are searched; the result is null when no switch has the id.
     */
    public TriggerEntity getTriggerEntityById(int pTriggerId) {
        Switch mSwitch = null;

        if (switches != null) {
            for (int i = 0, n = switches.length; mSwitch == null && i < n; ++i) {
                if (switches[i].getId() == pTriggerId) {
                    mSwitch = switches[i];
                }
            }
        }

        return mSwitch;
    }

    public static double computeRealPixels(double pixels, int pixelsMinimumPerTile, int assumedTileWidth) {
        return (pixelsMinimumPerTile * pixels) / (double) assumedTileWidth;
    }

    /**
     * After circleLevelOrder[p] = k for each row k with circleData[k][0] = p, it walks positions
     * adding each row's count from column 1. With counts 3 then 4, index 2 maps to the row at
     * position 0 and index 5 maps to position 1. The last position catches indices beyond the
     * total.
     */
    public static int getCircleBasedOnLevelIndex(int mIndex) {
        int len = circleLevelOrder.length;
        for (int k = 0; k < len; k++) {
            circleLevelOrder[LevelData.circleData[k][0]] = k;
        }

        int offset = LevelData.circleData[circleLevelOrder[0]][1];
        int circle = -1;
        for (int k = 0; circle == -1 && k < len; k++) {
            if (mIndex < offset || k >= len - 1) {
                circle = circleLevelOrder[k];
            } else {
                offset += LevelData.circleData[circleLevelOrder[k + 1]][1];
            }
        }
        return circle;
    }

    /**
     * Also rebuilds circleLevelOrder, then subtracts column-1 counts in row order while the index
     * reaches them, never past the last row. With counts 3 then 4, index 5 gives 2.
     */
    public static int getLevelIndexWithinCircleFromAbsoluteLevelIndex(int mIndex) {
        int k = 0;
        int circle = 0;
        int len = circleLevelOrder.length;
        for (k = 0; k < len; k++) {
            circleLevelOrder[LevelData.circleData[k][0]] = k;
        }
        len--;
        for (; circle < len && mIndex >= LevelData.circleData[circle][1]; circle++) {
            mIndex -= LevelData.circleData[circle][1];
        }
        return mIndex;
    }

    /**
     * Acts only when the cell layer is buffered. In low quality the back buffer is filled with the
     * first image of the first scroll tile animation; in high quality it stays transparent with no
     * fill. The reallocation applies the change.
     */
    public void updateCellLayerQuality() {
        if (cellLayer != null && cellLayer.isBuffered()) {
            Gob backBufferFiller = null;
            boolean highQuality = InfernoPersistence.isHighQualityEnabled();
            if (!highQuality) {
                ScrollTileAnimationEntity[] scrollTileAnimationEntities = scene.level.scrollTileAnimations;
                if (scrollTileAnimationEntities != null && scrollTileAnimationEntities.length > 0) {
                    backBufferFiller = new Gob();
                    Image img = scrollTileAnimationEntities[0].anim.getAnimSet().getGobs()[0].image;
                    backBufferFiller.width = (short)img.getWidth();
                    backBufferFiller.height = (short)img.getHeight();
                    backBufferFiller.image = img;
                }
            }
            cellLayer.setBackBufferTransparent(highQuality);
            cellLayer.setBackBufferFilled(!highQuality);
            cellLayer.setBackBufferFillGob(backBufferFiller);
            cellLayer.reallocateBuffer();
        }
    }
}
