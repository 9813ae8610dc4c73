package unnamed;

/**
 * Template used to spawn sprites with {@link Zone}.
 */
public class MenuEntry extends PointSource
{

    // data fields
    String	name;
    /**
     * Picks the branch in Zone.onAction; kinds 0 to 8 have actions.
     */
    public int			kind;
    Effect	imageA;
    Effect	imageB;

    // constructors
    public MenuEntry(ImageRef ref, Effect imageA, Effect imageB, int kind, String name)
    {
        super(ref);

        this.name = name;
        this.kind = kind;

        this.imageA = imageA;
        this.imageB = imageB;
    }
}
