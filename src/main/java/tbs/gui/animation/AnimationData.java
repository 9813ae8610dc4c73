/*
 * Plain holder of a gob id, anim-set id and index that name an animation in the resource cache.
 */
package tbs.gui.animation;

public class AnimationData
{
	public int	gobId;
	public int	animSetId;
	public int	frameIndex;
	
	public AnimationData( int gobId, int animSetId, int frameIndex )
	{
		this.gobId = gobId;
		this.animSetId = animSetId;
		this.frameIndex = frameIndex;
	}
}
