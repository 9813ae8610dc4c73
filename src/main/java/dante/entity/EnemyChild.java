/*
 * Holds one drawn member of an Enemy: its own animation instances and spray copies, its position,
 * and a state using the Enemy's numbering. update runs blink timing, then activation timing, then
 * syncs with the parent state. It then checks visibility, turns the sprite along its movement,
 * renders, damages an overlapping player and moves the sprays. setState picks the current
 * animation and turns the sprays on or off. Enemy reads state, onScreen and the position fields,
 * and writes the position.
 */
package dante.entity;

import dante.animation.AnimPlayerWrapper;
import dante.animation.effects.SprayEffect;
import dante.camera.Camera;
import dante.player.Player;

import javax.microedition.lcdui.Graphics;

import tbs.scene.math.TMath;

public class EnemyChild
{
	boolean onScreen;
	/**
	 * True when the position differs from the last recorded one, which is only updated after a
	 * move of more than 5.
	 */
	boolean moved;

	public AnimPlayerWrapper currentAnim;

	Enemy parent;
	public EnemyType type;

	final AnimPlayerWrapper idleAnim;
	final AnimPlayerWrapper walkAnim;
	final AnimPlayerWrapper chaseAnim;
	final AnimPlayerWrapper activateAnim;
	final AnimPlayerWrapper deactivateAnim;
	final AnimPlayerWrapper deadAnim;

	final SprayEffect trailSpray;
	final SprayEffect shockSpray;

	int initialX;
	int initialY;

	public double posX;
	public double posY;

	double lastX;
	double lastY;

	final int blinkOnTime;
	final int blinkOffTime;

	/**
	 * The state init enters; init turns 0 into 5 for blinking children.
	 */
	int initialState;
	// same state values as Enemy.state
	public int state;

	/**
	 * Time spent in the current blink phase. It pauses during states 3 and 4 and is reset on
	 * entering them.
	 */
	int blinkTimer;
	/**
	 * Time since entering state 3 or 4, compared with the current animation's duration.
	 */
	int activationTimer;

	/**
	 * Creates separate animation instances from the type's templates so children animate
	 * independently. The idle, walk and chase templates must be non-null because they are loaded
	 * without a check.
	 */
	public EnemyChild(Enemy parent, final EnemyType type, final int originX, final int originY, final int initialState, final int blinkOnTime, final int blinkOffTime)
	{
		this.parent = parent;
		this.type = type;

		this.idleAnim = type.idleAnim.createAnim();
		idleAnim.load();

		this.walkAnim = type.walkAnim.createAnim();
		walkAnim.load();

		this.chaseAnim = type.chaseAnim.createAnim();
		chaseAnim.load();

		if (type.activateAnim != null)
		{
			this.activateAnim = type.activateAnim.createAnim();
			activateAnim.load();
		}
		else
		{
			this.activateAnim = null;
		}

		if (type.deactivateAnim != null)
		{
			this.deactivateAnim = type.deactivateAnim.createAnim();
			deactivateAnim.load();
		}
		else
		{
			this.deactivateAnim = null;
		}

		if (type.deadAnim != null)
		{
			this.deadAnim = type.deadAnim.createAnim();
			deadAnim.load();
		}
		else
		{
			this.deadAnim = null;
		}

		if (type.trailSpray != null)
		{
			this.trailSpray = type.trailSpray.createCopy();
			trailSpray.load();
			trailSpray.setLocation(originX, originY);
		}
		else
		{
			this.trailSpray = null;
		}

		if (type.shockSpray != null)
		{
			this.shockSpray = type.shockSpray.createCopy();
			shockSpray.load();
			shockSpray.setLocation(originX, originY);
		}
		else
		{
			this.shockSpray = null;
		}

		this.initialX = originX;
		this.initialY = originY;

		this.posX = originX;
		this.posY = originY;

		lastX = originX;
		lastY = originY;

		this.blinkOnTime = blinkOnTime;
		this.blinkOffTime = blinkOffTime;

		this.initialState = initialState;
	}

	public void init()
	{
		// -1 makes the following setState act even when initialState equals the field's default 0.
		state = -1;

		if (initialState == 0)
		{
			if (blinkOnTime > 0 && blinkOffTime > 0)
			{
				initialState = 5;
			}
		}

		setState(initialState);

		blinkTimer = 0;
		activationTimer = 0;
	}

	/**
	 * Uses a circle at the type's center offset whose radius is the third value of the first
	 * collision box. An inactive child never hits.
	 */
	public boolean containsPlayer(final Player player)
	{
		final int x = (int) posX + type.centerOffsetX;
		final int y = (int) posY + type.centerOffsetY;

		return state != 5 && player.isWithinRadius(x, y, type.collisionBoxes[2]);
	}

	public void update(final int delta)
	{
		blinkLogic(delta);
		activationLogic(delta);
		// Runs last so the parent state overrides the blink and activation results. Among idle,
		// patrol, chase and return it only replaces another of those four.
		parentStateSynchro();

		onScreen = Camera.isVisible(currentAnim, (int) posX, (int) posY);
		moved = lastX != posX || lastY != posY;

		if (onScreen)
		{
			if (currentAnim != null)
			{
				if (moved)
				{
					double dx = posX - lastX;
					double dy = posY - lastY;

					// Uses summed axis distance: dx 3 and dy 3 gives 6, which is more than 5, so
					// small jitter does not turn the sprite.
					boolean movedFarEnough = Math.abs(dx) + Math.abs(dy) > 5;

					if (movedFarEnough)
					{
						// The sprite keeps its heading while the parent is idle or inactive.
						if (parent.state != 0 && parent.state != 5)
						{
							final float angle = (float) TMath.computeAngle(dx, dy);

							currentAnim.setRotationAngle(angle);
						}

						// the last position only follows once the child moved far enough
						lastX = posX;
						lastY = posY;
					}
				}

				currentAnim.render(delta);
			}

			// The player is only hit by children that are on screen.
			if (containsPlayer(parent.player))
			{
				parent.player.hitPlayer(false, type.hitDamage);
			}
		}

		if (trailSpray != null)
		{
			trailSpray.render(delta, onScreen);

			if (moved)
			{
				trailSpray.setLocation((int) lastX, (int) lastY);
			}
		}

		if (shockSpray != null)
		{
			if (moved)
			{
				shockSpray.setLocation((int) lastX, (int) lastY);
			}

			// The shock spray emits only while the child is visible, moving and has its spray
			// enabled.
			shockSpray.render(delta, onScreen && moved && shockSpray.sprayEnabled);
		}
	}

	/**
	 * Mode 0 draws the shock spray, mode 1 the sprite at its position minus the camera offset, and
	 * mode 2 the trail.
	 */
	public void paint(final Graphics g, final int tx, final int ty, final int paintMode)
	{
		switch (paintMode)
		{
			case 0:
			{
				if (shockSpray != null)
				{
					shockSpray.draw(g, tx, ty);
				}
				break;
			}
			case 1:
			{
				if (!type.skipOwnDraw)
				{
					AnimPlayerWrapper anim = currentAnim;

					if (anim != null)
					{
						final int screenX = ((int) posX) - tx;
						final int screenY = ((int) posY) - ty;

						anim.draw(g, screenX, screenY);
					}
				}
				break;
			}
			case 2:
			{
				if (trailSpray != null)
				{
					trailSpray.draw(g, tx, ty);
				}
				break;
			}
		}
	}

	public void setState(final int state)
	{
		if (this.state != state)
		{
			switch (state)
			{
				case 6:
				case 1:
				{
					currentAnim = walkAnim;

					if (currentAnim != null)
					{
						currentAnim.restart();
					}

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(true);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(true);
					}
					break;
				}
				case 5:
				{
					currentAnim = deadAnim;

					if (currentAnim != null)
					{
						currentAnim.restart();
					}

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(false);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(false);
					}
					break;
				}
				case 0:
				{
					currentAnim = idleAnim;

					if (currentAnim != null)
					{
						currentAnim.restart();
					}

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(true);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(true);
					}
					break;
				}
				case 3:
				{
					blinkTimer = 0;
					activationTimer = 0;

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(true);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(true);
					}

					if (activateAnim != null)
					{
						currentAnim = activateAnim;

						if (currentAnim != null)
						{
							currentAnim.restart();
						}
					}
					else
					{
						// With no activation animation the child goes straight to idle. Returning
						// keeps this.state from being overwritten with 3.
						setState(0);
						return;
					}
					break;
				}
				case 4:
				{
					blinkTimer = 0;
					activationTimer = 0;

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(false);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(false);
					}

					if (deactivateAnim != null)
					{
						currentAnim = deactivateAnim;

						if (currentAnim != null)
						{
							currentAnim.restart();
						}
					}
					else
					{
						// With no deactivation animation the child goes straight to inactive,
						// returning for the same reason.
						setState(5);
						return;
					}
					break;
				}
				case 2:
				{
					currentAnim = chaseAnim;

					if (currentAnim != null)
					{
						currentAnim.restart();
					}

					if (trailSpray != null)
					{
						trailSpray.setSprayEnabled(true);
					}

					if (shockSpray != null)
					{
						shockSpray.setSprayEnabled(true);
					}
					break;
				}
			}

			this.state = state;
		}
	}

	/**
	 * Runs only when both blink times are positive. Example: on 2000 and off 1000 gives 2000
	 * active, the deactivation animation, 1000 inactive, then the activation animation.
	 */
	private void blinkLogic(int delta)
	{
		if (blinkOnTime > 0 && blinkOffTime > 0)
		{
			switch (state)
			{
				case 0:
				case 1:
				case 2:
				case 6:
				{
					if (blinkTimer >= blinkOnTime)
					{
						setState(4);
					}
					break;
				}
				case 5:
				{
					// An inactive parent keeps the child from blinking back on.
					if (!(parent.state == 5) && blinkTimer >= blinkOffTime)
					{
						setState(3);
					}
					break;
				}
			}

			if (state != 3 && state != 4)
			{
				blinkTimer += delta;
			}
		}
	}

	/**
	 * A parent that is deactivating or inactive sends the child into deactivation, which
	 * activationLogic then finishes as 5. A parent that is activating leaves the child as it is.
	 */
	private void parentStateSynchro()
	{
		if (state != parent.state)
		{
			switch (parent.state)
			{
				case 2:
				case 0:
				case 1:
				case 6:
				{
					switch (state)
					{
						case 2:
						case 0:
						case 1:
						case 6:
						{
							setState(parent.state);
						}
					}

					break;
				}
				case 4:
				{
					setState(parent.state);
					break;
				}
				case 5:
				{
					setState(4);
					break;
				}
			}
		}
	}

	/**
	 * A missing animation finishes at once. Otherwise the child finishes once activationTimer
	 * reaches the animation's duration, activating to idle or deactivating to inactive.
	 */
	private void activationLogic(int delta)
	{
		switch (state)
		{
			case 3:
			case 4:
			{
				if (currentAnim == null || activationTimer >= currentAnim.duration)
				{
					switch (state)
					{
						case 3:
						{
							setState(0);
							break;
						}
						case 4:
						{
							setState(5);
							break;
						}
					}
				}

				activationTimer += delta;
				break;
			}
		}
	}
}
