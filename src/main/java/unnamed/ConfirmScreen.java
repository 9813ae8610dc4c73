/*
 * Abstract yes/no dialog: a nine-patch panel holding a wrapped message, a NO button and a YES
 * button, placed at the given x and y. Subclasses supply onYes and onNo, which the buttons reach
 * through the click handler objects. In update, key 15 also answers NO.
 */
package unnamed;

public abstract class ConfirmScreen extends PauseScene
{
    int selected=-1;
    /**
     * The button labels are read in onEnter, so changes to noText and yesText only show if they
     * are made before it.
     */
    public String noText="NO";
    public String yesText="YES";

    private ButtonBase yesButton;
    private ButtonBase noButton;

    private String message;

    private int x;
    private int y;

    public ConfirmScreen(String message, int x, int y)
    {
        this.message=message;
        this.x=x;
        this.y=y;
    }

    public ConfirmScreen(String message, int x, int y, int selected)
    {
        this(message, x, y);
        this.selected=selected;
    }

    @Override
    public void onEnter()
    {
        // Gesture state is reset and touch events are switched on before super.onEnter, so the
        // dialog starts with touch handling active.
        Game.activeInstance.ticker.gestures.resetState(false, true);
        TouchEventQueue.setEnabled(true);
        TouchEventQueue.setActive(true);
        super.onEnter();

        int previousLevel=ResourceCache.getLevel();
        ResourceCache.setLevel(6);

        Sprite ninePatch=new Sprite(Game.createImage(1083, 1153).getFrame(0));
        SpriteContainer container=new SpriteContainer();

        container.addChild(ninePatch);
        noButton=ButtonBase.createSecondary(noText);
        noButton.setAnchor(0, 1);
        noButton.setLocation(5, ninePatch.height.get()-50);
        noButton.setOnClick(new NoClickHandler(this));

        yesButton=ButtonBase.createSecondary(yesText);
        yesButton.setAnchor(1, 1);
        yesButton.setLocation(-5, ninePatch.height.get()-50);
        yesButton.setOnClick(new YesClickHandler(this));

        // The message box leaves 100 px of the panel width and 100 px plus the button height of
        // its height. Example: a 300x200 panel with 40 px buttons gives a 200x60 wrap area.
        int w=ninePatch.width.get()-100;
        int h=ninePatch.height.get()-100-yesButton.height.get();
        WrappedLabel wrapped=new WrappedLabel(ResourceCache.getTileArray(Game.textIdPrimary), message, 0, 0, w, h);
        wrapped.setLocation(0, 25);
        wrapped.setAnchor(0.5f, 0);
        container.addChild(wrapped);
        container.addChild(noButton);
        container.addChild(yesButton);
        // Yes starts visible and is drawn above the other children.
        yesButton.visible.set(true);
        container.bringToFront(yesButton);
        container.setLocation(x, y);
        setRootLayer(container);
        ResourceCache.setLevel(previousLevel);
    }

    @Override
    public void onExit()
    {
        super.onExit();
        clearSlot(6);
    }

    protected abstract void onYes();

    protected abstract void onNo();

    @Override
    public void update(int delta)
    {
        // Key 15 counts as a NO answer and returns early, so the scene and its buttons are not
        // updated on that frame.
        if(StateManager.getHost().handleKey((byte) 15))
        {
            onNo();
            return ;
        }

        super.update(delta);
    }
}
