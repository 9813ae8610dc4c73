/*
 * Builds a map sprite from a tier table entry plus values read from the game's bit stream. The
 * constructors mark the sprite's region on the map and take a reset copy of the flag's effect, and
 * the longer one advances it and sets delay; update shows the sprite only inside the camera
 * viewport.
 */
package unnamed;

public class SpawnSprite extends BaseSprite
{
	public static int spawnTier;
	/**
	 * Keyed by tier index; an index absent from the table makes create fail on the null entry.
	 */
	private static final IntHashtable tierTable;
	int timer, delay;
	public SimpleSprite sprite;	
	public int tileIndex;

	static
	{
		tierTable = new IntHashtable(15);
		tierTable.put(11, new ImageRef(1157, 1086, 14));
		tierTable.put(9, new ImageRef(1150, 1080, 15));
		tierTable.put(6, new ImageRef(1143, 1073, 16));
		tierTable.put(7, new ImageRef(1146, 1076, 15));
		tierTable.put(2, new ImageRef(1126, 1057, 15));
		tierTable.put(13, new ImageRef(1174, 1097, 12));
		tierTable.put(0, new ImageRef(1118, 1049, 42));			
	}

	public SpawnSprite(GameMap map, Player player, SimpleSprite spawnFlag,
			int x, int y, int tileIndex)
	{
		super(map, player, x, y, spawnFlag.getPoints());
		sprite = spawnFlag;
		child = spawnFlag.effect.copy();
		child.reset();
		map.markRegion(points, true);
		this.tileIndex = tileIndex;
	}	
	
	public SpawnSprite(GameMap map, Player player, SimpleSprite spawnFlag,
	int x, int y, int pivotX, int pivotY, int tileIndex)
	{
		this(map, player, spawnFlag, x, y, tileIndex);		
		child.advance(pivotX);
		delay = pivotY;
	}		
	
	public static SpawnSprite create(GameMap map, Player player, int x, int y, int index)
	{
		boolean isFire = index == 0;
		ImageRef tier = (ImageRef) tierTable.get(index);
		// The bit width is sequenceIndex minus 8, and 32 less for tier 0; a tier 0 entry with
		// sequenceIndex 42 reads 2 bits.
		int animIndex = Game.activeInstance.readBits(tier.sequenceIndex - 8 - (isFire ? 32 : 0));
		int endFrame = isFire ? Game.activeInstance.readSignedBits(16) : 0;
		int timeout = isFire ? Game.activeInstance.readBits(16) : 0;		

		int tileIndex = Game.activeInstance.readBits(8);	
		
		ImageRef spawnFlag = new ImageRef(tier.setIndex, tier.animIndex, animIndex);
		SimpleSprite sprite = new SimpleSprite(spawnFlag);
		return new SpawnSprite(map, player, sprite, x, y, 
			endFrame, timeout, tileIndex);			
	}

	@Override
	public void tick(int elapsed)
	{
	}

	@Override
	public void update(int parentTimer)
	{
		if(child != null)
		{
			this.visible = child.getFrame().isVisibleAt(Camera.viewport, offsetX, offsetY);

			if(this.visible)
			if(child.getRepeatsLeft() == 0)
			{
				// Once repeats run out, a timer at or below zero is cleared and the effect set
				// back to its frame id; a positive timer grows by the elapsed time instead.
				if(timer <= 0)
				{
					timer = 0;
					child.setFrame(child.getFrameId());
				}
				else timer += parentTimer;
			}
			else child.advance(parentTimer);			
		}
		else visible = false;
	}	
}
