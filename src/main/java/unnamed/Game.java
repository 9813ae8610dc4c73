/*
 * Hosts the running game: construction clears the resource cache, and setup picks text ids by the
 * host's active flag, publishes this instance as activeInstance and requests a maximum of 60.
 * Other classes reach the game through the static activeInstance and map, and each GameHost
 * callback here is passed unchanged to map.
 */
package unnamed;

public class Game extends GameHost
{
	public static GameMap map;
	public static String statusText;
	public static GameActivity activeInstance;
	public static boolean loaded;	
	public static int frameCount;
	public static int textIdPrimary = -1;
	public static int textIdSecondary = -1;
	public static int textIdTertiary = -1;
	public static String marketUrl = "market://details?id=com.example.app";	
	
	public Game(GameApp app)
	{
		super(app);
		ResourceCache.clear();
	}	

	/**
	 * Attaches the tile set's pieces to the sprite the cache returns for spriteId before handing
	 * it back.
	 */
	public static SpriteData createSprite(int spriteId, int tileSet)
	{
		SpriteData sprite = ResourceCache.getSprite(spriteId);
		sprite.setPieces(ResourceCache.getTileArray(tileSet));		
		return sprite;		
	}
	
	public static void openStore()
	{
		// Relies on setup having stored activeInstance; before that the call fails with a
		// NullPointerException.
		activeInstance.openUrl(marketUrl);				
	}

	@Override
	public void randomizeFlag(int pivotX, int pivotY)
	{
		map.randomizeFlag(pivotX,  pivotY);		
	}

	@Override
	public void setCell(int state, int x, int y)
	{
		map.setCell(state, x, y);		
	}

	@Override
	public void initGrid(int type, int dir, int row, int col, int height, int id, int damage)
	{
		map.initGrid(type, dir, row, col, height, id, damage);	
		
	}

	@Override
	public void setSize(int w, int h)
	{
		map.setSize(w, h);			
	}

	@Override
	public void createElement(int active, int id, int animId)
	{
		map.createElement(active, id, animId);		
	}

	@Override
	public void allocateElements(int node, int disabled)
	{
		map.allocateElements(node, disabled);		
	}

	@Override
	public void createHud(int index)
	{
		map.createHud(index);
	}

	@Override
	protected void setup()
	{
		super.setup();
		this.selectIds();		
		// Stored only after super.setup and selectIds, so code they run cannot rely on
		// activeInstance being this game yet.
		activeInstance = this;
		setRequestedMax(60);
	}

	public void selectIds()
	{
		boolean isB = StateManager.getHost().isActive();
		// Only textIdPrimary and textIdSecondary depend on the host flag; textIdTertiary is the
		// same either way.
		textIdPrimary = isB ? 1167 : 1166;
		textIdSecondary = isB ? 1169 : 1168;
		textIdTertiary = 1173;		
	}

	@Override
	public GameState createInitialState()
	{
		return new StartupScene();
	}	
}
