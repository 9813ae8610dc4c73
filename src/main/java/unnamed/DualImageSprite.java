/*
 * Pairs two effects, imageA and imageB, with the image reference handed to PointSource.
 */
package unnamed;

public class DualImageSprite extends PointSource
{
	public Effect imageA;
	public Effect imageB;

	public DualImageSprite(ImageRef ref, Effect imageA, Effect imageB)
	{
		super(ref);

		this.imageA = imageA;
		this.imageB = imageB;
	}
}
