/*
 * Names a template and starts its first four effects as the same frame effect taken from the given
 * layer.
 */
package unnamed;

public class ObjectTemplate extends PointSource
{

    String	name;
    Effect	imageA;
    Effect	imageB;
    Effect	imageC;
    Effect	imageD;
    Effect	imageE;

    public ObjectTemplate(SpriteLayer frame, String name)
    {
        super(frame);
        this.name = name;

        imageA = frame.frame;
        imageB = frame.frame;
        imageC = frame.frame;
        imageD = frame.frame;

        // With imageE null, a GridWalker built from this template has no effect to show in state
        // 4.
        imageE = null;
    }
}
