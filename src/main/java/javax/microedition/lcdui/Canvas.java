package javax.microedition.lcdui;

/**
 * Size is two-phase. setSize stores pending values, and getWidth and getHeight report only
 * committed ones.
 */
public abstract class Widget extends Displayable
{

    private static boolean debugFlag = false;

    protected boolean shown;

    private int pendingHeight;

    private int pendingWidth;

    private int width;

    private int height;

    protected Widget()
    {
        super();
        return;
    }

    protected void onIndexChanged(int index)
    {
        return;
    }

    protected void onItemChanged(int index)
    {
        return;
    }

    protected void onShow()
    {
        return;
    }

    protected void onHide()
    {
        return;
    }

    void commitSize()
    {
        width = pendingWidth;
        height = pendingHeight;
        return;
    }

    @Override
    public int getHeight()
    {
        return height;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    /**
     * Visibility depends on pending size, so a resized but uncommitted widget can already count as
     * shown.
     */
    @Override
    public boolean isShown()
    {
        return shown && pendingWidth > 0 && pendingHeight > 0;
    }

    protected void onPointerDown(int x, int y)
    {
        return;
    }

    protected void onPointerUp(int x, int y)
    {
        return;
    }

    protected void onPointerMove(int x, int y)
    {
        return;
    }

    void setSize(int width, int height)
    {

        if (pendingWidth != width || pendingHeight != height)
        {
            pendingWidth = width;
            pendingHeight = height;

            // The first size is committed immediately so the widget never reports zero after
            // sizing. Later changes wait for commitSize.
            if (this.width == 0 || this.height == 0)
            {
                commitSize();

            }

        }
        return;
    }

    public void onVisibilityChanged(boolean visible)
    {
        return;
    }
}
