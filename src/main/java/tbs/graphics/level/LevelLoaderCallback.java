package tbs.graphics.level;

/**
 * A simple callback used to receive notifications from the level loader when any of the
 * level data gets parsed. Local entities are grouped by types. For each type, the local
 * entities of the type are added, and for each entity, its offset from the previous
 * entity is stored. The first entity is relative to origin. When expanding the entities
 * again the offsets are summed up to retrieve the location of the next entity. This has
 * to be done for each group of local entities, so summing may not be carried over the
 * boundaries from one group to another.
 */
public interface LevelLoaderCallback
{
    /**
     * Notifies the callback that a global entity was found in the level file.
     * 
     * @param globalTypeId
     *            the global entity type identifier
     */
    public void globalEntity(int globalTypeId);

    /**
     * Notifies the callback that the information for a tileset is available. After this
     * call has been made, the tileset entities and then the tile grid header information
     * are provided using the callback.
     * 
     * @param tilesetIndex
     *            the tileset index to use
     * @param tsWidth
     *            the tile map width to use
     * @param imgOffsetCol
     *            the x offset to apply to the tiles
     * @param imgOffsetRow
     *            the y offset to apply to the tiles
     * @param imgCropBottom
     *            the number of rows to strip of from the bottom
     * @param groundLayerId
     *            the ground layer associated with the tile map
     * @param numTiles
     *            the total number of tiles associated with the tileset
     */
    void tilesetHeader(int tilesetIndex, int tsWidth, int imgOffsetCol, int imgOffsetRow, int imgCropBottom, int groundLayerId, int numTiles);

    /**
     * Notifies the callback about tile entities to associate with the tileset. After
     * calling this method for all tile entities, tile grids may be added to the
     * specified tileset.
     * 
     * @param entityType
     *            the entity type (for filtering, etc)
     * @param tileId
     *            the tile identifier
     */
    void tilesetEntity(int entityType, int tileId);

    /**
     * Notifies the callback about the grid width and height used for the tile grid. The
     * grid will be associated with the last specified tileset.
     * 
     * @param gridWidth
     *            the grid width to use
     * @param gridHeight
     *            the grid height to use
     */
    void tileGridHeader(int gridWidth, int gridHeight);

    /**
     * Notifies the callback about the individual tiles to apply to the grid.
     * 
     * @param colId
     *            the column index in the grid
     * @param rowId
     *            the row index in the grid
     * @param tileTypeId
     *            the type of the tile to apply to this grid cell
     */
    void tileGridCell(int colId, int rowId, int tileTypeId);

    /**
     * Notifies the callback about the entities of the specified type.
     * 
     * @param entityTypeId
     *            the entity type identifier
     * @param numEntitiesOfThisType
     *            the number of entities of the specified type
     */
    void localHeader(int entityTypeId, int numEntitiesOfThisType);

    /**
     * Notifies the callback about a single entity of a given type.
     * 
     * @param entityTypeId
     *            the entity type identifier
     * @param colId
     *            the column of the entity
     * @param rowId
     *            the row of the entity
     */
    void localEntity(int entityTypeId, int colId, int rowId);

}
