/*
 * Base game state for full-screen text pages that show a background, a title bar sprite and a menu
 * button that leaves the page. onEnter loads resources into cache level 6, measures the title
 * sprite and derives the text rows from it. onExit drops the references and clears slot 6, so
 * onEnter must run before paint or update. The menu button or key 15 pops back to the previous
 * state; with an empty state stack the button instead replaces this state with a LoadScreen.
 */
package unnamed;

public abstract class BaseTextScreen extends GameState implements Observer
{
    protected ImageButton menuButton;
    protected Font font;
    protected CooldownGauge gauge;

    protected TileSprite sprite;
    protected TileSprite background;

    protected int titleY;
    protected int bottomY;
    protected int splitY;
    protected int contentTop;
    
    protected int[] bounds2;
    private static int[] bounds=new int[5];
    protected String text;

    protected int bottomMargin;

    protected boolean bottomAligned;
    public BaseTextScreen(int key, boolean bottomAligned, int bottomMargin)
    {
        text=Game.activeInstance.getString(key);
        this.bottomMargin=bottomMargin;
        this.bottomAligned=bottomAligned;
    }

    public BaseTextScreen(String text, boolean bottomAligned, int bottomMargin)
    {
        this.text=text;
        this.bottomMargin=bottomMargin;
        this.bottomAligned=bottomAligned;
    }

    @Override
    public void onEnter()
    {
        // The current cache level is saved and restored at the end, so the loads below go into
        // level 6 without changing the caller's level.
        int previousLevel=ResourceCache.getLevel();
        
        ResourceCache.setLevel(6);
        background=ResourceCache.loadSprite(1119, 1050).getFrame(0);
        font=ResourceCache.getTileSheet(1188);
        gauge=new CooldownGauge(1153, 31, 32, 33, 35, 34, 36, 37, 38);
        menuButton=new ImageButton(1153, 1083, 0, 1, 2, 3, InputRegion.create((byte) -23, 0, 0, 1, 1), true);
        menuButton.onEnter();
        menuButton.setListener(this);
        menuButton.setLocation(StateManager.getWidth(), 0);
        ImageSprite[] tiles=ResourceCache.getTileArray(1153);
        SpriteData spriteData=ResourceCache.getSprite(1083);
        spriteData.setPieces(tiles);
        sprite=spriteData.getFrame(2);
        // bounds is a static scratch array shared by every instance; only index 3 is read, and it
        // becomes the vertical offset from the title row down to the content.
        sprite.pickBounds(0, bounds);
        int textYOffset=bounds[3];
        titleY=59;

        contentTop=titleY+textYOffset;
        bottomY=StateManager.getHeight()-(textYOffset+bottomMargin);

        // splitY is the content height. With bottomAligned it stops at the bottom bar; otherwise
        // it runs to the screen bottom. Example: height 320, offset 20, margin 10 and titleY 59
        // give contentTop 79 and bottomY 290, so splitY is 211 when bottom aligned and 241
        // otherwise.
        splitY=bottomAligned?bottomY-contentTop:StateManager.getHeight()-contentTop;
        
        bounds2=new int[]{0, contentTop, StateManager.getWidth(), splitY};
        
        ResourceCache.setLevel(previousLevel);
    }

    @Override
    public void onExit()
    {
        font=null;
        sprite=null;
        background=null;
        menuButton.onExit();
        // Slot 6 pairs with the level 6 loads in onEnter.
        clearSlot(6);
    }

    @Override
    public void onNotify(Sender aSource)
    {
        if(aSource==menuButton)
        {
            // When a state lies underneath, it is revealed; otherwise a LoadScreen takes this
            // state's place, so the stack still has a state to show.
            if(StateManager.hasStates())
            {
                Platform.playDefault();
                StateManager.popState();
            }
            else
            {
                Platform.playDefault();
                StateManager.replaceState(new LoadScreen(null));
            }
        }
    }

    public boolean isMenuIdle()
    {
        return menuButton.state==0;
    }

    @Override
    public void onResume()
    {
        menuButton.onShow();
    }

    @Override
    public void onPause()
    {
        menuButton.onHide();
    }

    @Override
    public void paint(CanvasGraphics canvas)
    {
        final int x=StateManager.getWidth()>>1;
        final int y=StateManager.getHeight()>>1;
        background.drawTile(canvas, x, y, 0);
        font.drawString(canvas, text, 12, 50, 68);
        menuButton.paint(canvas);
        sprite.drawTile(canvas, x, titleY, 0);
        if(bottomAligned)
        {
            sprite.drawTile(canvas, x, bottomY, 0);
        }
    }

    @Override
    public void update(int delta)
    {
        menuButton.update(delta);
        // Key 15 only pops when another state is below; unlike the menu button, it does nothing on
        // an empty stack.
        if(StateManager.getHost().handleKey((byte) 15)&&StateManager.hasStates())
        {
            Platform.playDefault();
            StateManager.popState();
        }
    }
}
