/*
 * Holds one kind of enemy: its animation templates, spray templates, damage and draw layer. Each
 * EnemyChild builds its own copies from these. initializeCollisionBoxAndCenter must run before
 * children test for hits. The Enemy constructor calls it for both of its types, and
 * EnemyChild.containsPlayer reads the collision radius and center offsets it fills.
 */
package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.AnimationData;
import dante.animation.effects.SprayEffect;

import jg.io.ResourceCache;

import tbs.graphics.Frame;

public class EnemyType
{
	/**
	 * Shared scratch space sized for one five-int collision box.
	 */
	static int[] collisionBuffer = new int[5];

	public boolean skipOwnDraw;
	int centerOffsetX;
	int centerOffsetY;
	private boolean collisionInitialized;

	/**
	 * Three ints per box, the first three of the five the frame gives.
	 */
	int[] collisionBoxes;
	String name;
	boolean foreground;

	AnimPlayerWrapper idleAnim;
	AnimPlayerWrapper walkAnim;
	AnimPlayerWrapper chaseAnim;
	AnimPlayerWrapper activateAnim;
	AnimPlayerWrapper deactivateAnim;
	AnimPlayerWrapper deadAnim;

	SprayEffect trailSpray;
	SprayEffect shockSpray;

	int hitDamage;

	private final AnimationData centerAnimData;
	private final AnimationData boundsAnimData;

	public EnemyType(
		final AnimationData animData,
		final AnimationData centerAnimData,
		final AnimPlayerWrapper sleepAnim, final AnimPlayerWrapper flyAnim, final AnimPlayerWrapper chasingAnim,
		final AnimPlayerWrapper activateAnim, final AnimPlayerWrapper deactivateAnim, final AnimPlayerWrapper deadAnim,
		final SprayEffect trailSpray, final SprayEffect shockSpray,
		final int hitDamage, final boolean isForeground, final boolean rotationEnabled, final String name)
	{
		this.name = name;
		this.foreground = isForeground;

		this.idleAnim = sleepAnim;
		this.idleAnim.setRotationEnabled(rotationEnabled);

		this.walkAnim = flyAnim;
		this.walkAnim.setRotationEnabled(rotationEnabled);

		this.chaseAnim = chasingAnim;
		this.chaseAnim.setRotationEnabled(rotationEnabled);

		if (activateAnim != null)
		{
			this.activateAnim = activateAnim;
			this.activateAnim.setRotationEnabled(rotationEnabled);
		}

		if (deactivateAnim != null)
		{
			this.deactivateAnim = deactivateAnim;
			this.deactivateAnim.setRotationEnabled(rotationEnabled);
		}

		if (deadAnim != null)
		{
			this.deadAnim = deadAnim;
			this.deadAnim.setRotationEnabled(rotationEnabled);
		}

		this.trailSpray = trailSpray;
		this.shockSpray = shockSpray;
		this.hitDamage = hitDamage;
		this.centerAnimData = centerAnimData;
		this.boundsAnimData = centerAnimData;
	}

	/**
	 * The flag makes the load happen once per type even though each Enemy calls this. The resource
	 * cache level is raised to 10 for the load and restored afterwards.
	 */
	public void initializeCollisionBoxAndCenter()
	{
		if (!collisionInitialized)
		{
			collisionInitialized = true;

			int oldCache = ResourceCache.getCacheLevel();
			ResourceCache.setCacheLevel(10);

			Frame frame = ResourceCache.getGobAndAnimSet(boundsAnimData.gobId).getAnimSet().getFrame(boundsAnimData.frameIndex);
			int collisionNumber = frame.getCollisionNumber();

			// Example: a frame with 2 boxes gives 10 raw ints and 6 kept ints.
			int[] cboxes = new int[collisionNumber * 5];

			collisionBoxes = new int[collisionNumber * 3];

			frame.getCollisionBoxes(0, cboxes);

			for (int i = 0; i < collisionNumber; i++)
			{
				collisionBoxes[i * 3 + 0] = cboxes[i * 5 + 0];
				collisionBoxes[i * 3 + 1] = cboxes[i * 5 + 1];
				collisionBoxes[i * 3 + 2] = cboxes[i * 5 + 2];
			}

			if (centerAnimData != null)
			{
				// The center offset is the first two values of the center frame's first collision
				// box.
				ResourceCache.getGobAndAnimSet(centerAnimData.gobId).getAnimSet().getFrame(centerAnimData.frameIndex).getCollisionBoxes(0, collisionBuffer);

				centerOffsetX = collisionBuffer[0];
				centerOffsetY = collisionBuffer[1];
			}

			ResourceCache.setCacheLevel(oldCache);
		}
	}
}
