/*
 * Builds or reconfigures an AnimPlayerWrapper. The id-based overload wraps gobId and frameIndex
 * with no pivot frame, and the other sets duration and loops on that same instance and returns it.
 */
package dante.animation;

public class EffectAnimation {

	public static AnimPlayerWrapper getSimpleAnimation(int gobId, int frameIndex, int duration, int loops) {
		
		AnimationData animationData = new AnimationData(gobId, frameIndex);
		AnimPlayerWrapper animator = new AnimPlayerWrapper(animationData, null);
		
		return getSimpleAnimation(animator, duration, loops);
	}
	
	public static AnimPlayerWrapper getSimpleAnimation(AnimPlayerWrapper anim, int duration, int loops) {
		
		anim.duration = duration;
		anim.loops = loops;
		
		return anim;
	}
}
