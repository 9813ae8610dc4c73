/*
 * Factory helpers that build an AnimPlayerWrapper from ids and set its duration and loop count;
 * the pivot stays zero because no collision data is passed.
 */
package tbs.gui.animation;

public class EffectAnimation
{
	public static AnimPlayerWrapper getSimpleAnimation(int gobId, int animSetId, int frameIndex, int duration, int loops)
	{
		AnimationData animData = new AnimationData(gobId, animSetId, frameIndex);
		AnimPlayerWrapper anim = getSimpleAnimation(new AnimPlayerWrapper(animData, null), duration, loops);
		return anim;
	}
	
	/**
	 * Changes and returns the same wrapper, not a copy.
	 */
	public static AnimPlayerWrapper getSimpleAnimation(AnimPlayerWrapper anim, int duration, int loops)
	{
		anim.duration = duration;
		anim.loops = loops;
		return anim;
	}
}
