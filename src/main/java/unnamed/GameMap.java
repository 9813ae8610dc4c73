/*
 * Holds one level's tile grid, its passability table and typed arrays of placed objects, and
 * drives their per-frame update and draw order. setup points Game.delegate at this map before
 * asking Game.activeInstance to load the level, then records the highest item layer and walker
 * kind in shared statics. The grid and element methods have an order: initGrid sets the tile size
 * and image before setSize builds the renderer and the passable grid. For each type,
 * allocateElements sizes the array before createElement fills it through a running counter. After
 * loading, init sorts walkers and items and seeds the renderer, update advances every category,
 * and paint draws them back to front using the renderer's view offset.
 */
package unnamed;

import java.util.Vector;

public class GameMap
{
  /**
   * Copied from GameData in the constructor. paint uses this copy to decide whether to draw
   * effects, back items, top items and the HUD.
   */
  public static boolean highQualityEnabled;
  /**
   * Shared scratch array that slotAt and remainderInSlot rebuild on every call. It maps a position
   * from column 0 of slotTable back to that table's row index.
   */
  public static int[] slotOrder = new int[5];
  public int tileWidth;
  public int tileHeight;
  public LayerObject[] layerObjects;
  public MapSprite[] sprites;
  public Trigger[] triggers;
  public Actor[] actors;
  public MapEntry[] entries;
  public MapTimer[] timers;
  public PathNode[] pathNodes;
  public MapItem[] frontItems;
  public MapItem[] backItems;
  public MapItem[] topItems;
  public MapEffect[] effects;
  public Hud hud;
  public Vector overlays;
  public int currentIndex;
  /**
   * Counts zones created with a menu entry of kind 0. notifyTriggers compares savedIndex against
   * it.
   */
  public int completedCount;
  /**
   * savedIndex and restoredIndex form a snapshot pair: saveIndex copies savedIndex into
   * restoredIndex, and restoreIndex copies it back.
   */
  public int savedIndex;
  public int restoredIndex;
  Sprite backdrop;
  public boolean dirtyFlag;
  public boolean pendingFlag;
  private Image tileImage;
  /**
   * Passability per tile value, sized flagCount + 1 by initGrid. Index 0 starts true, and tile 1
   * is also read through index 0.
   */
  boolean[] flags;
  int walkerCount;
  int layerCount;
  public int halfTileWidth;
  public int halfTileHeight;
  public int columns;
  public int rows;
  public int pixelWidth;
  public int pixelHeight;
  public TiledLayer renderer;
  /**
   * Indexed [column][row]. Its lengths supply the bounds that tileColumn, tileRow and markRegion
   * clamp or check against.
   */
  public boolean[][] passable;
  public Walker[] walkers;
  /**
   * Rebuilt every update with only the walkers whose onScreen is set, and filled up to
   * activeWalkerCount. It has the same capacity as walkers.
   */
  public Walker[] activeWalkers;
  public int activeWalkerCount;
  public Zone[] zones;
  /**
   * Write cursors for createElement. initGrid zeroes them before a level's elements are created.
   */
  int spriteCount;
  int triggerCount;
  int actorCount;
  int entryCount;
  int zoneCount;
  int timerCount;
  int pathCount;
  int frontCount;
  int topCount;
  int backCount;
  int effectCount;
  public GameScreen host;
  private Player player;

  /**
   * Stores the host and player, snapshots the quality setting, and sets the enabled flag on six
   * shared Definitions entries, so each new map starts with all six enabled whatever an earlier
   * map left.
   */
  public GameMap(GameScreen host, Player player)
  {
    this.host = host;
    this.player = player;
    highQualityEnabled = GameData.isHighQuality();

    Definitions.craterA.enabled = true;
    Definitions.craterB.enabled = true;
    Definitions.craterC.enabled = true;
    Definitions.geyserA.enabled = true;
    Definitions.geyserB.enabled = true;
    Definitions.geyserC.enabled = true;
  }

  // Walks the cumulative slot weights and returns the slot the roll falls into.
  public static  int slotAt(int roll)
  {
    // Inverts column 0 of slotTable, so slotOrder[p] is the row whose position is p. The table
    // needs at least five rows, with positions 0..4.
    int i = slotOrder.length;
    for (int j = 0; j < i; j++)
      slotOrder[Tables.slotTable[j][0]] = j;
    // k is the running weight total in position order. Example with position weights 20, 10, …,
    // roll 25: 25 >= 20, so k becomes 30. At m = 1, 25 < 30, so the result is the row at position
    // 1. Rolls past the total fall into the last position, so -1 is not returned.
    int k = Tables.slotTable[slotOrder[0]][1]; int n = -1;
    for (int m = 0; (n == -1) && (m < i); m++) {
      if ((roll >= k) && (m < i - 1))
        k += Tables.slotTable[slotOrder[(m + 1)]][1];
      else
        n = slotOrder[m];
    }
    return n;
  }

  // Subtracts the slot weights in table order and returns what is left of the roll.
  public static  int remainderInSlot(int roll)
  {
    int i = slotOrder.length;
    for (int j = 0; j < i; j++)
      slotOrder[Tables.slotTable[j][0]] = j;
    // Only the first four rows are subtracted, so any excess past their total stays in the result.
    // Example with weights 20, 10: a roll of 25 becomes 5, then stops because 5 < 10.
    for (int k = 0; k < i - 1; k++) {
      if (roll < Tables.slotTable[k][1])
        break;
      roll -= Tables.slotTable[k][1];
    }
    return roll;
  }

  /**
   * Multiplies before dividing in double arithmetic. For example, (3.0, 2, 4) gives 1.5. A zero
   * denominator yields infinity or NaN, not an exception.
   */
  public static  double scaleRatio(double value, int numerator, int denominator)
  {
    return numerator * value / denominator;
  }

  /**
   * Integer division, then clamping to 0..rows-1. For example, with 16-pixel tiles, y = 40 gives
   * row 2 and y = -5 gives 0. setSize must have run first.
   */
  public int tileRow(int y)
  {
    return Math.max(0, Math.min(this.passable[0].length - 1, y / this.tileHeight));
  }

  public int tileToPixelX(int column)
  {
    return this.tileWidth * column;
  }

  public int tileToPixelY(int row)
  {
    return this.tileHeight * row;
  }

  /**
   * Searches the path nodes, not the entries, and returns the first node with a matching id. It
   * returns null if there is no match or no path nodes.
   */
  public PathNode findEntryById(int id)
  {
    PathNode node = null;
    if (this.pathNodes != null) {
      int i = this.pathNodes.length;
      for (int j = 0; (node == null) && (j < i); j++)
        if (this.pathNodes[j].id == id)
          node = this.pathNodes[j];
    }
    return node;
  }

  public void selectEntry(int level)
  {
    setup(level);
    // setup resets currentIndex to 0 and loads the level. The loop then keeps the id of the last
    // selected path node, so with none selected the index stays 0. The load must have allocated
    // pathNodes, because the length is read without a null check.
    int i = this.pathNodes.length;
    for (int j = 0; j < i; j++)
      this.currentIndex = (this.pathNodes[j].selected ? this.pathNodes[j].id : this.currentIndex);
  }

  public MapEntry findEntryAt(int id)
  {
    MapEntry entry = null;
    if (this.entries != null) {
      int i = this.entries.length;
      for (int j = 0; (entry == null) && (j < i); j++)
        if (this.entries[j].id == id)
          entry = this.entries[j];
    }
    return entry;
  }

  /**
   * Snapshots zones and actors after storing the index. It persists entities through GameData only
   * while the host's state is 0.
   */
  public void setCurrentIndex(int index)
  {
    this.currentIndex = index;
    saveIndex();

    refreshActors();

    if (this.host.state == 0) {
      GameData.saveEntities(this.host);
    }
  }

  /**
   * Searches actors, not sprites, by getId. It returns the first match as a MapObject, or null.
   */
  public MapObject findSpriteById(int id)
  {
    Actor actor = null;
    if (this.actors != null) {
      int i = this.actors.length;
      for (int j = 0; (actor == null) && (j < i); j++)
        if (this.actors[j].getId() == id)
          actor = this.actors[j];
    }
    return actor;
  }

  public void release()
  {
    // Drops every reference the map holds. Afterwards, any method that reaches these fields throws
    // a NullPointerException.
    this.host = null;
    this.player = null;
    this.renderer = null;
    this.passable = null;
    this.walkers = (this.activeWalkers = null);
    this.zones = null;

    this.layerObjects = null;
    this.sprites = null;
    this.actors = null;
    this.triggers = null;
    this.entries = null;
    this.timers = null;
    this.pathNodes = null;
    this.frontItems = (this.backItems = this.topItems = null);
    this.effects = null;

    this.hud = null;

    this.overlays = null;

    this.backdrop = null;

    this.tileImage = null;
  }

  /**
   * Rolls the snapshot forward and saves each zone's state. Without zones, only the index pair is
   * updated.
   */
  public void saveIndex()
  {
    this.restoredIndex = this.savedIndex;
    if (this.zones != null) {
      int i = this.zones.length;
      for (int j = 0; j < i; j++)
        this.zones[j].saveState();
    }
  }

  public void refreshActors()
  {
    if (this.actors == null) return;
    int i = this.actors.length;
    for (int j = 0; j < i; j++)
      this.actors[j].saveState();
  }

  /**
   * Restores the index and zone states only when zones exist.
   */
  public void restoreIndex()
  {
    if (this.zones != null) {
      this.savedIndex = this.restoredIndex;
      int i = this.zones.length;
      for (int j = 0; j < i; j++)
        this.zones[j].restoreState();
    }
    // Runs even without zones, so timers are refreshed against the current savedIndex either way.
    notifyTriggers(false);
  }

  public void addOverlay(int type, int index)
  {
    // The type argument is not used. The flag value read from the active game goes to
    // flags[index], which must be within 0..flagCount.
    this.flags[index] = Game.activeInstance.readFlag();
  }

  // Tile 1 is drawn and checked as tile 0.
  public void randomizeFlag(int column, int row, int tile)
  {
    if (tile == 1) tile = 0;
    this.renderer.setCell(column, row, tile);
    // tile must be below flags.length. The renderer cell and the passable grid are written
    // together, so drawing and collision agree.
    this.passable[column][row] = this.flags[tile];
  }

  public void initGrid(int levelId, int flagCount, int imageId, int tileWidth, int tileHeight, int offsetX, int offsetY)
  {
    // The extra slot lets tile values 0..flagCount index the table directly.
    this.flags = new boolean[flagCount + 1];
    this.flags[0] = true;
    int i = ResourceCache.getLevel();
    // Loads the tile image at resource level 10, then restores the caller's level, so the loading
    // context is left unchanged.
    ResourceCache.setLevel(10);
    this.tileImage = ResourceCache.getImage(imageId);
    ResourceCache.setLevel(i);

    this.walkerCount = 0;
    this.layerCount = 0;
    this.actorCount = (this.spriteCount = this.triggerCount = this.zoneCount = this.entryCount = this.timerCount = this.pathCount = this.frontCount = this.topCount = this.backCount = this.effectCount = 0);
    this.completedCount = 0;
    this.tileWidth = tileWidth;
    // Shifting halves and truncates, so a tile 23 pixels wide gives 11.
    this.halfTileWidth = (this.tileWidth >> 1);
    this.tileHeight = tileHeight;
    this.halfTileHeight = (this.tileHeight >> 1);
  }

  public void addOverlay(Projectile projectile)
  {
    // overlays is created in setup, so this must not run before setup.
    this.overlays.addElement(projectile);
  }

  public void centerOn(Camera camera)
  {
    // Centres the view on the camera, with a lower bound of 0 only. For example, with a 240-wide
    // screen and posX 100, 100 - 120 = -20, which clamps to 0.
    int i = Math.max(0, camera.posX - (StateManager.getWidth() >> 1));
    int j = Math.max(0, camera.posY - (StateManager.getHeight() >> 1));
    this.renderer.setViewPosition(i, j);
  }

  // Each region is five ints: x, y, width, height, kind; only kind 0 is applied.
  public void markRegion(int[] regions, boolean value)
  {
    // Any trailing ints beyond a multiple of five are ignored.
    int i = regions.length / 5;
    for (int j = 0; j < i; j++) {
      int k = j * 5;
      if ((regions[(k + 4)] != 0) || (regions[(k + 2)] <= 0) || (regions[(k + 3)] <= 0)) continue;
      // Tile counts are rounded up from the region size. For example, with 16-pixel tiles, x = 20
      // and width = 30, the start is column 1 and ceil(1.875) = 2, so columns 1 and 2 are written.
      int m = Geometry.roundUp((double)regions[(k + 2)] / this.tileWidth);
      int n = Geometry.roundUp((double)regions[(k + 3)] / this.tileHeight);
      for (int i1 = 0; i1 < m; i1++)
        for (int i2 = 0; i2 < n; i2++) {
          int i3 = tileColumn(regions[(k + 0)]) + i1;
          int i4 = tileRow(regions[(k + 1)]) + i2;
          // The start tile is clamped, but the tiles added after it can run past the grid, so
          // those are skipped here.
          if ((i3 < 0) || (i4 < 0) || (i3 >= this.passable.length) || (i4 >= this.passable[i3].length)) continue;
          this.passable[i3][i4] = value;
        }
    }
  }

  public void refreshSprites()
  {
    if (this.actors == null) return;
    int i = this.actors.length;
    for (int j = 0; j < i; j++)
      this.actors[j].restoreState();
  }

  public void resetWalkers()
  {
    if (this.walkers == null) return;
    int i = this.walkers.length;
    for (int j = 0; j < i; j++)
      this.walkers[j].reset();
  }

  /**
   * Highest walker kind, with 0 as the floor. setup stores it in Walker.instanceCount, which
   * bounds init's sort by kind.
   */
  public int maxWalkerStep()
  {
    int i = 0;
    if (this.walkers == null) return i;
    int j = this.walkers.length;
    for (int k = 0; k < j; k++)
      i = Math.max(i, this.walkers[k].kind);
    return i;
  }

  /**
   * Highest layer across front, back and top items, with 0 as the floor. setup stores it in
   * MapItem.spawnCount for init's layer sorting and renderer seeding.
   */
  public int maxLayer()
  {
    int i = 0;
    if (this.frontItems != null) {
      int j = this.frontItems.length;
      for (int k = 0; k < j; k++)
        i = Math.max(i, this.frontItems[k].layer);
    }
    int k;
    if (this.backItems != null) {
      k = this.backItems.length;
      for (int m = 0; m < k; m++)
        i = Math.max(i, this.backItems[m].layer);
    }
    if (this.topItems != null) {
      k = this.topItems.length;
      for (int m = 0; m < k; m++)
        i = Math.max(i, this.topItems[m].layer);
    }
    return i;
  }

  public void updateCamera()
  {
    // Returns with no effect until a buffered renderer exists.
    if ((this.renderer == null) || (!this.renderer.isBuffered())) return;
    TextureRegion background = null;
    boolean alphaMode = GameData.isHighQuality();
    // The first effect's first piece becomes the background only outside high quality. Without
    // effects the background is set to null.
    if (!alphaMode) {
      // Reads the host's current map rather than this. When called from createElement, that array
      // has just received its first effect.
      MapEffect[] hostEffects = this.host.map.effects;
      if ((hostEffects != null) && (hostEffects.length > 0)) {
        background = new TextureRegion();
        Image image = hostEffects[0].animation.getSheet().getPieces()[0].image;
        // The image size is narrowed to short for the region bounds.
        background.boundsWidth = (short)image.getWidth();
        background.boundsHeight = (short)image.getHeight();
        background.image = image;
      }
    }
    this.renderer.setAlphaEnabled(alphaMode);
    this.renderer.setBackgroundVisible(!alphaMode);
    this.renderer.setBackground(background);
    this.renderer.recreateBuffer();
  }

  public double scaleX(double value)
  {
    // Scales value by tileWidth / 22. For example, with 44-pixel tiles, 10 becomes 20.
    return this.tileWidth * value / 22.0D;
  }

  public void setSize(int columns, int rows)
  {
    this.columns = columns;
    this.rows = rows;
    // The renderer's viewport is the map size capped at the screen. For example, 100 columns of 16
    // pixels gives 1600, so a 240-wide screen gives 240. pixelWidth and pixelHeight in setup keep
    // the full map size.
    int i = Math.min(StateManager.getHeight(), this.tileHeight * rows);
    int j = Math.min(StateManager.getWidth(), this.tileWidth * columns);
    this.renderer = new TiledLayer(j, i, true, true);
    this.renderer.setGrid(columns, rows, this.tileImage, this.tileWidth, this.tileHeight);
    // Every cell starts false until randomizeFlag or markRegion writes it.
    this.passable = new boolean[columns][];
    for (int k = 0; k < columns; k++)
      this.passable[k] = new boolean[rows];
  }

  public void createElement(int type, int x, int y)
  {
    // allocateElements must already have sized the matching array with enough room, or the
    // post-increment index overflows it. Unknown types, and any type without a case, are ignored.
    switch (type) {
    case 2:
    case 6:
    case 7:
    case 9:
    case 11:
      // Types 2, 6, 7, 9 and 11 share frontItems and one counter, so their allocations are added
      // together.
      this.frontItems[(this.frontCount++)] = MapItem.create(this, this.player, x, y, type);
      break;
    case 3:
      this.sprites[(this.spriteCount++)] = MapSprite.readFrom(this, this.player, x, y);
      break;
    case 4:
      this.walkers[(this.walkerCount++)] = Walker.read(this, this.player, x, y);
      break;
    case 16:
      this.actors[(this.actorCount++)] = Actor.read(this, this.player, x, y);
      break;
    case 15:
      // The node gets the count after the increment.
      this.pathNodes[(this.pathCount++)] = PathNode.read(this.host, x, y, this.pathCount);
      break;
    case 14:
      this.entries[(this.entryCount++)] = MapEntry.read(this, this.player, x, y);
      break;
    case 1:
      this.host.placePlayer(x, y);
      break;
    case 5:
      this.timers[(this.timerCount++)] = MapTimer.create(this.host, this, this.player, x, y);
      break;
    case 0:
      this.backItems[(this.backCount++)] = MapItem.create(this, this.player, x, y, type);
      break;
    case 13:
      this.topItems[(this.topCount++)] = MapItem.create(this, this.player, x, y, type);
      break;
    case 10:
      this.zones[(this.zoneCount++)] = Zone.create(this.host, x, y);
      // Checks the zone just stored, at zoneCount - 1, because the counter has already moved on.
      if (this.zones[(this.zoneCount - 1)].menuEntry.kind == 0) this.completedCount += 1;
      break;
    case 12:
      this.triggers[(this.triggerCount++)] = Trigger.read(this, this.player, x, y);
      break;
    case 18:
      this.layerObjects[(this.layerCount++)] = LayerObject.read(this, this.player, x, y);
      break;
    case 19:
      this.effects[(this.effectCount++)] = MapEffect.read(this, x, y);
      // Only the first effect reconfigures the renderer's background.
      if (this.effectCount != 1) break;
      updateCamera();
    }
  }

  public void allocateElements(int type, int count)
  {
    // Every array type except the front items replaces its array, dropping earlier contents.
    switch (type) {
    case 2:
    case 6:
    case 7:
    case 9:
    case 11:
      // The front types grow the shared array, copying existing items, so each front type can
      // allocate in turn without losing earlier ones.
      if (this.frontItems != null) {
        int i = this.frontItems.length;
        MapItem[] grown = new MapItem[i + count];
        for (int k = 0; k < i; k++)
          grown[k] = this.frontItems[k];
        this.frontItems = grown;
      } else {
        this.frontItems = new MapItem[count];
      }
      break;
    case 3:
      this.sprites = new MapSprite[count];
      break;
    case 4:
      this.walkers = new Walker[count];
      // activeWalkers gets the same capacity, because update may copy every walker into it.
      this.activeWalkers = new Walker[count];
      break;
    case 16:
      this.actors = new Actor[count];
      break;
    case 15:
      this.pathNodes = new PathNode[count];
      break;
    case 14:
      this.entries = new MapEntry[count];
      break;
    case 5:
      this.timers = new MapTimer[count];
      break;
    case 0:
      this.backItems = new MapItem[count];
      break;
    case 13:
      this.topItems = new MapItem[count];
      break;
    case 10:
      this.zones = new Zone[count];
      break;
    case 12:
      this.triggers = new Trigger[count];
      break;
    case 18:
      this.layerObjects = new LayerObject[count];
      break;
    case 19:
      this.effects = new MapEffect[count];
    }
  }

  /**
   * Returns the first trigger whose points contain (x, y) according to player.inRect, or null.
   */
  public Trigger findTriggerAt(int x, int y)
  {
    Trigger trigger = null;
    if (this.triggers != null) {
      int i = this.triggers.length;
      for (int j = 0; (trigger == null) && (j < i); j++)
        if (this.player.inRect(this.triggers[j].points, x, y, 0))
          trigger = this.triggers[j];
        else
          trigger = null;
    }
    else {
      trigger = null;
    }
    return trigger;
  }

  public void notifyTriggers(boolean force)
  {
    if (this.timers == null) return;
    int i = this.timers.length;
    for (int j = 0; j < i; j++)
      this.timers[j].refresh(this.savedIndex == this.completedCount, force);
  }

  public void createHud(int type)
  {
    // Only type 8 builds a full-screen HUD. Other types leave hud as it was.
    switch (type) {
    case 8:
      this.hud = MapEffect.createHud(this, Assets.fog, StateManager.getWidth(), StateManager.getHeight());
    }
  }

  /**
   * Frees the renderer buffer while paused and rebuilds it on resume. It does nothing before
   * setSize.
   */
  public void setPaused(boolean paused) {
    if (this.renderer != null)
      if (paused)
        this.renderer.releaseBuffer();
      else
        this.renderer.recreateBuffer();
  }

  public void init() {
    if (this.walkers != null) {
      int i = this.walkers.length;
      for (int j = 0; j < i; j++)
        this.walkers[j].init();
      // Sort walkers by kind.
      Walker[] sortedWalkers = new Walker[i];
      int j = 0;
      // A stable bucket sort over kinds 0..instanceCount. For example, kinds [2, 0, 1, 0] give
      // [w1, w3, w2, w0]. Kinds must be non-negative and at most instanceCount for every walker to
      // be placed.
      for (int k = 0; k <= Walker.instanceCount; k++)
        for (int m = 0; m < i; m++) {
          Walker walker = this.walkers[m];
          if (walker.kind != k) continue; sortedWalkers[(j++)] = walker;
        }

      this.walkers = sortedWalkers;
    }
    if (this.sprites != null) {
      int i = this.sprites.length;
      for (int j = 0; j < i; j++)
        this.sprites[j].init();
    }
    if (this.triggers != null) {
      int i = this.triggers.length;
      for (int j = 0; j < i; j++)
        this.triggers[j].init();
    }
    if (this.hud != null) {
      this.hud.attach(this);
    }
    // Sort item lists by layer.
    MapItem[] sortedItems;
    if (this.topItems != null) {
      int i = this.topItems.length;
      sortedItems = new MapItem[i];
      int j = 0;
      // The same stable bucket sort, applied to top items by layer 0..spawnCount.
      for (int k = 0; k <= MapItem.spawnCount; k++)
        for (int m = 0; m < i; m++) {
          MapItem item = this.topItems[m];
          if (item.layer != k) continue; sortedItems[(j++)] = item;
        }

      this.topItems = sortedItems;
    }
    if (this.backItems != null) {
      int i = this.backItems.length;
      sortedItems = new MapItem[i];
      int j = 0;
      for (int k = 0; k <= MapItem.spawnCount; k++)
        for (int m = 0; m < i; m++) {
          MapItem item = this.backItems[m];
          if (item.layer != k) continue; sortedItems[(j++)] = item;
        }

      this.backItems = sortedItems;
    }

    notifyTriggers(false);

    // Counts renderer entries: every front item plus each walker whose head definition is enabled.
    int i = this.frontItems != null ? this.frontItems.length : 0;
    if (this.walkers != null) {
      for (int j = 0; j < this.walkers.length; j++) {
        Walker walker = this.walkers[j];
        if ((!walker.hasHead) || (!walker.head.def.enabled)) continue; i++;
      }
    }
    int j = this.renderer.getColumns() * this.renderer.getCellWidth();
    int k = this.renderer.getRows() * this.renderer.getCellHeight();
    // Passes that capacity, and whether the map is taller than wide, so the entries below fit.
    this.renderer.reset(i, k > j);
    if (this.frontItems != null) {
      // Front items are not reordered, but they are added to the renderer in layer order.
      for (int l = 0; l <= MapItem.spawnCount; l++) {
        int n = this.frontItems.length;
        for (int m = 0; m < n; m++) {
          MapItem item = this.frontItems[m];
          if (item.layer != l) continue; this.renderer.addEntry(item.getChild(), item.offsetX, item.offsetY, 0);
        }
      }
    }
    if (this.walkers != null) {
      for (int l = 0; l < this.walkers.length; l++) {
        Walker walker = this.walkers[l];
        if (!walker.hasHead) continue; WalkerHead head = walker.head;
        // update(0) positions the head without advancing time, before its frame and truncated
        // position are added.
        if (!head.def.enabled) continue; walker.update(0);
        this.renderer.addEntry(head.anim.currentFrame(), (int)head.posX, (int)head.posY, 0);
      }
    }
  }

  public void paint(Painter painter)
  {
    // Every layer receives this view offset to convert world positions to screen positions. Later
    // calls draw on top.
    int i = this.renderer.getViewX();
    int j = this.renderer.getViewY();
    int k;
    int m;
    // In high quality the effects are painted here. Otherwise updateCamera has already set the
    // first effect's image as the renderer background.
    if ((this.effects != null) && (highQualityEnabled)) {
      k = this.effects.length;
      for (m = 0; m < k; m++)
        this.effects[m].paint(painter, i, j);
    }
    // The tile layer is drawn over the high-quality effects but under all objects.
    this.renderer.paint(painter);
    if (this.actors != null) {
      k = this.actors.length;
      for (m = 0; m < k; m++)
        this.actors[m].paint(painter, i, j);
    }
    if (this.sprites != null) {
      k = this.sprites.length;
      for (m = 0; m < k; m++)
        this.sprites[m].paint(painter, i, j);
    }
    if ((this.backItems != null) && (highQualityEnabled)) {
      k = this.backItems.length;
      for (m = 0; m < k; m++)
        this.backItems[m].paint(painter, i, j);
    }
    if (this.pathNodes != null) {
      k = this.pathNodes.length;
      for (m = 0; m < k; m++)
        this.pathNodes[m].paint(painter, i, j);
    }
    if (this.entries != null) {
      k = this.entries.length;
      for (m = 0; m < k; m++)
        this.entries[m].paint(painter, i, j);
    }
    if (this.timers != null) {
      k = this.timers.length;
      for (m = 0; m < k; m++)
        this.timers[m].paint(painter, i, j);
    }
    if (this.overlays != null) {
      k = this.overlays.size();
      for (m = 0; m < k; m++)
        ((Projectile)this.overlays.elementAt(m)).paintLayer(painter, i, j, 0);
    }
    // The first walker pass draws parts 0 and 1 unflagged, below triggers, zones and the player.
    if (this.activeWalkers != null)
      for (k = 0; k < 2; k++)
        for (m = 0; m < this.activeWalkerCount; m++)
          this.activeWalkers[m].draw(painter, i, j, false, k);
    if (this.triggers != null) {
      k = this.triggers.length;
      for (m = 0; m < k; m++)
        this.triggers[m].paint(painter, i, j);
    }
    if (this.zones != null) {
      k = this.zones.length;
      for (m = 0; m < k; m++)
        this.zones[m].paint(painter, i, j);
    }
    this.player.paint(painter, i, j);
    if (this.layerObjects != null) {
      k = this.layerObjects.length;
      for (m = 0; m < k; m++)
        this.layerObjects[m].paint(painter, i, j);
    }
    if (this.overlays != null) {
      k = this.overlays.size();
      for (m = 0; m < k; m++)
        ((Projectile)this.overlays.elementAt(m)).paintLayer(painter, i, j, 1);
    }
    // Part 2 is drawn unflagged, then flagged. Parts 0 and 1 get only the flagged draw here, above
    // the player.
    if (this.activeWalkers != null)
      for (k = 0; k < 3; k++)
        for (m = 0; m < this.activeWalkerCount; m++) {
          Walker walker = this.activeWalkers[m];
          if (k == 2) {
            walker.draw(painter, i, j, false, k);
          }

          walker.draw(painter, i, j, true, k);
        }
    if (this.player.effectActive) {
      this.player.drawEffect(painter, i, j);
    }

    // In high quality the top items and the HUD are drawn last. The HUD is drawn at screen origin,
    // so it ignores the view.
    if (highQualityEnabled) {
      if (this.topItems != null) {
        k = this.topItems.length;
        for (m = 0; m < k; m++)
          this.topItems[m].paint(painter, i, j);
      }
      if (this.hud != null)
        this.hud.paint(painter, 0, 0);
    }
  }

  public void update(int delta)
  {
    // Cleared at the start of every frame.
    this.dirtyFlag = false;
    this.pendingFlag = false;

    if (this.player.shielded) {
      // A shielded player halves the time step for everything below. For example, 33 becomes 16.
      delta >>= 1;
    }
    int i;
    int j;
    if (this.effects != null) {
      j = this.effects.length;
      for (i = 0; i < j; i++)
        this.effects[i].update(delta);
    }
    boolean overlapping = false;
    if (this.frontItems != null) {
      j = this.frontItems.length;
      // Stops at the first front item that overlaps the player. Front items are tested here, not
      // updated.
      for (i = 0; (!overlapping) && (i < j); i++)
        overlapping = this.player.overlapsAny(this.frontItems[i].points, 1);
    }
    if (this.backItems != null) {
      j = this.backItems.length;
      for (i = 0; i < j; i++)
        this.backItems[i].update(delta);
    }
    if (this.topItems != null) {
      j = this.topItems.length;
      for (i = 0; i < j; i++)
        this.topItems[i].update(delta);
    }
    // slowMotion only changes once the player's step is done.
    if (this.player.stepDone) {
      this.player.slowMotion = overlapping;
    }
    if (this.entries != null) {
      j = this.entries.length;
      for (i = 0; i < j; i++)
        this.entries[i].update(delta);
    }
    if (this.layerObjects != null) {
      j = this.layerObjects.length;
      for (i = 0; i < j; i++)
        this.layerObjects[i].update(delta);
    }
    // No null check: setup must have created overlays.
    j = this.overlays.size();
    for (i = 0; i < j; i++)
      ((Projectile)this.overlays.elementAt(i)).update(delta);
    if (this.zones != null) {
      j = this.zones.length;
      for (i = 0; i < j; i++)
        this.zones[i].update(delta);
    }
    // Cleared before path nodes and the later categories update.
    this.player.hidden = false;
    if (this.pathNodes != null) {
      j = this.pathNodes.length;
      for (i = 0; i < j; i++)
        this.pathNodes[i].update(delta);
    }
    if (this.walkers != null) {
      // Rebuilds the on-screen list that paint draws from, using onScreen as set after each
      // walker's update.
      this.activeWalkerCount = 0;
      j = this.walkers.length;
      for (i = 0; i < j; i++) {
        Walker walker = this.walkers[i];
        walker.update(delta);
        if (!walker.onScreen) continue; this.activeWalkers[(this.activeWalkerCount++)] = walker;
      }
    }

    if (this.timers != null) {
      j = this.timers.length;
      for (i = 0; i < j; i++) {
        this.timers[i].update(delta);
      }
    }
    if (this.sprites != null) {
      j = this.sprites.length;
      for (i = 0; i < j; i++)
        this.sprites[i].update(delta);
    }
    if (this.actors != null) {
      j = this.actors.length;
      for (i = 0; i < j; i++) {
        this.actors[i].update(delta);
      }

    }

    if (this.triggers != null) {
      j = this.triggers.length;
      for (i = 0; i < j; i++)
        this.triggers[i].update(delta);
    }
    if (this.hud != null)
      this.hud.update(delta);
  }

  /**
   * Starts a fresh overlay list, which discards any projectiles from before.
   */
  public void setup(int level)
  {
    this.currentIndex = 0;
    this.overlays = new Vector();
    int i = ResourceCache.getLevel();
    // Loads the backdrop at resource level 10, then restores the previous level.
    ResourceCache.setLevel(10);
    this.backdrop = ResourceCache.getSprite(1070);
    TextureRegion[] pieces = ResourceCache.getTileArray(1139);
    this.backdrop.setPieces(pieces);
    ResourceCache.setLevel(i);
    // Set before loading, so the game's level loader has this map as its delegate.
    Game.delegate = this;
    Game.activeInstance.loadLevel(level + 1278);
    // These statics are shared by every map and must be set before init sorts.
    MapItem.spawnCount = maxLayer();
    Walker.instanceCount = maxWalkerStep();
    if (this.entries != null) {
      int j = this.entries.length;
      for (int k = 0; k < j; k++)
        this.entries[k].init();
    }
    // Full map size in pixels, not capped to the screen as the renderer is.
    int j = this.tileWidth * this.columns;
    int k = this.tileHeight * this.rows;
    this.pixelWidth = j;
    this.pixelHeight = k;
  }

  /**
   * Clamps to 0..columns-1. For example, with 16-pixel tiles, x = -5 gives 0, and x = 5000 across
   * 100 columns gives 99.
   */
  public int tileColumn(int x) {
    return Math.max(0, Math.min(this.passable.length - 1, x / this.tileWidth));
  }
}
