package dante.animation;

import dante.DanteCanvas;
import dante.scenes.base.DanteStage;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.AnimPlayer;
import tbs.graphics.AnimSet;

/**
 * AnimPlayer that advances only when the canvas state flips, and can draw rotated about a pivot.
 */
public class AnimPlayerWrapper extends AnimPlayer {
	
	private int elapsedTime;
	public int loops;
	public int duration;
	public boolean rotationEnabled;
	
	/**
	 * Point of rotation (taken from collision box 0 of a frame when given)
	 */
	public int pivotX;
	public int pivotY;
	public float rotationAngle;
	
	/**
	 * Scratch buffer shared by all instances; only the first two entries are read, as the pivot.
	 */
	static int[] collisionBoxes = new int[5];
	
	AnimationData animationData;
	
	private boolean lastCanvasState = true;
	
	public AnimPlayerWrapper() {
		super();

	}

	/**
	 * Only stores the data; the anim set is resolved later by load().
	 */
	public AnimPlayerWrapper(int gobId, int frameIndex, int duration, int loops) {
		this();
		
		this.animationData = new AnimationData(gobId, frameIndex);
		
		this.duration = duration;
		this.loops = loops;
	}
	
	/**
	 * @param animData animation data to play
	 * @param animFrameAndCollisionBoxIndex frame whose first collision box gives the point of rotation, may be null
	 */
	public AnimPlayerWrapper(AnimationData animData, AnimationData animFrameAndCollisionBoxIndex) {
		this();
		
		setAnimationData(animData);
		
		// The pivot stays at 0,0 when no frame is given.
		if (animFrameAndCollisionBoxIndex != null) {
			// Snapshot animation frame
			ResourceCache.getGobAndAnimSet(
					animFrameAndCollisionBoxIndex.gobId).getAnimSet().getFrame(
							animFrameAndCollisionBoxIndex.frameIndex).getCollisionBoxes(0,
									collisionBoxes);
			
			// Pick first collision box
			pivotX = collisionBoxes[0];
			pivotY = collisionBoxes[1];
		}
	}
	
	public AnimPlayerWrapper(AnimationData animData) {
		this(animData, null);
	}
	
	/**
	 * Sets the duration and loops of the given player and returns that same player.
	 */
	public static AnimPlayerWrapper configure(AnimPlayerWrapper anim, int duration, int loops) {
		anim.duration = duration;
		anim.loops = loops;
		return anim;
	}

	public AnimPlayerWrapper(AnimSet animSet, int animIndex) {
		this();
		
		setAnimSet(animSet);
		setAnimIndex(animIndex);
	}
	

	/**
	 * Advances only when DanteStage.notificationToggle differs from the last value seen. The t of
	 * renders without a change is dropped, so elapsedTime counts only the renders that advanced.
	 */
	public void render(int t) {
		if (DanteStage.notificationToggle != lastCanvasState) {
			//update only if the canvas state changed since last render
			
			lastCanvasState = DanteStage.notificationToggle;
			this.elapsedTime += t;
			super.update(t);
		}
    }
    
    /**
     * The pivot is in sprite-local coordinates, so the draw position is added to it. The transform
     * must be reset after painting, or it applies to later draws.
     */
    public void draw(Graphics graphics, int x, int y) {
		if (rotationEnabled) {
		
			// Adjust point of rotation (otherwise, rotation is applied on the
			// edge of the first animation frame of the sprite when passing view.x
			// and view.y)
			
			DanteCanvas.instance.graphicsSetRotationAndScaling(
					graphics, pivotX+x, pivotY+y, rotationAngle, 1, 1);
			
			super.paint(graphics, x, y, 0);
			
			DanteCanvas.instance.graphicsResetRotationAndScaling(graphics);
		} else {
			super.paint(graphics, x, y, 0);
		}
    }
    
    public void setRotationAngle(float radians) {
    	this.rotationAngle = radians;
    }

	public void setPointOfRotation(int pivotX, int pivotY) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	/**
	 * Resets time and position and reselects the current animation, then updates with 0 so state
	 * refreshes without advancing.
	 */
	public void restart() {
		elapsedTime = 0;
		super.setX(0);
		super.setY(0);
		super.setAnimIndex(super.getAnimIndex());
		super.update(0);
	};
	
	/**
	 * Copies settings into a new player; the anim set and AnimationData are shared references.
	 * elapsedTime and the last canvas state are not carried over.
	 */
	public AnimPlayerWrapper createAnim() {
		AnimPlayerWrapper anim = new AnimPlayerWrapper();

		anim.duration = this.duration;
		anim.loops = this.loops;

		if (this.getAnimSet() != null) {
			anim.setAnimSet(this.getAnimSet());
			anim.setAnimIndex(this.getAnimIndex());
		}
		
		if (this.animationData != null) {
			anim.setAnimationData(this.animationData);
		}
		
		anim.setRotationAngle(this.rotationAngle);
		anim.setPointOfRotation(this.pivotX, this.pivotY);
		anim.setRotationEnabled(this.rotationEnabled);
		
		return anim;
	}
	
	public void setRotationEnabled(boolean b) {
		this.rotationEnabled = b;
	}

	public void setAnimationData(AnimationData animData) {
		this.animationData = animData;
	}
	
	/**
	 * Requires animationData to be non-null; frameIndex is used as the anim index.
	 */
	public void load() {
		super.setX(0);
		super.setY(0);
	
		setAnimSet(ResourceCache.getGobAndAnimSet(animationData.gobId).getAnimSet());
		setAnimIndex(animationData.frameIndex);
		
		super.update(0);	
	}
}
