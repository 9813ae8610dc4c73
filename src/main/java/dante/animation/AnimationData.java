/*
 * Pairs a gobId with a frameIndex; AnimPlayerWrapper.load resolves them into an anim set and anim
 * index.
 */
package dante.animation;

public class AnimationData {

	public int gobId;
	public int frameIndex;
	
	public AnimationData(int gobId, int frameIndex) {
		this.gobId = gobId;
		this.frameIndex = frameIndex;
	}
	
}
