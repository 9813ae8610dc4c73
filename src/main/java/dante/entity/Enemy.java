/*
 * Runs one enemy formation: a center child that idles, patrols, chases the player or returns, plus
 * orbit children placed on rings around it. Each update runs the handler for the current state to
 * move the center, advances the orbit rotation and repositions and updates the children, then lets
 * updateState choose chase or return for the next frame. Children copy the parent state in their
 * own update, and the activating (3) and deactivating (4) states wait until no child is still in
 * them. A linked trigger entity calls triggerActivated to switch between inactive and active.
 * loadEntity reads every parameter from the level stream in a fixed order.
 */
package dante.entity;

import constants.EnemyState;

import dante.animation.AnimPlayerWrapper;
import dante.entity.path.PathData;
import dante.entity.trigger.TriggerEntity;
import dante.entity.trigger.TriggerListener;
import dante.entity.trigger.Triggerable;
import dante.level.Level;
import dante.player.Player;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import tbs.scene.math.FastMath;
import tbs.scene.math.TMath;

public class Enemy implements TriggerListener
{
	public static int maxGroupId;

	public static final String [ ] modeNames = { "Default", "Disable" };

	/**
	 * Orbit angle in degrees added to each spoke's offset. It starts at orbitMinAngle and moves by
	 * orbitSpeed per unit of dt.
	 */
	private float rotationAngle = 0;

	Level level;
	Player player;
	final int zeroIndex = 0;
	final int oneIndex = 1;
	final int twoIndex = 2;
	final int threeIndex = 3;

	boolean stateMachineEnabled;

	boolean chaseEnabled;
	/**
	 * Squared so it can go straight to isWithinSquareRadius. Zero or less means updateState starts
	 * a chase at any distance and never ends it.
	 */
	final private int chaseRadiusSquared;

	/**
	 * Minimum time, in dt units, that a chase lasts before updateState may switch to returning.
	 */
	int maxChaseTime;

	public int groupId;

	boolean triggerLinked;
	// trigger reaction modes: 0 activates, 1 deactivates (see modeNames)
	int stateIfTriggerOff;
	int stateIfTriggerOn;
	int triggerId;

	private PathData patrolPath;
	/**
	 * Four ints: entries 0 and 1 take the center position when a chase starts, and entries 2 and 3
	 * take it when a return starts; reset also uses entries 0 and 1.
	 */
	PathData returnPath;

	int chaseTime;

	/**
	 * The level value divided by 1000, so that updateChase can multiply it by dt.
	 */
	double chaseSpeed;

	private int orbitRadius;
	private boolean orbitReversed;
	private int orbitMinAngle;
	private int orbitMaxAngle;
	private double orbitSpeed;
	private int angularCount;
	private int radialCount;
	/**
	 * Degrees between spokes: 360 / angularCount, so 4 spokes gives 90. It stays 0 when
	 * angularCount is 0.
	 */
	private int angleStep;
	/**
	 * Distance between rings: orbitRadius / radialCount, so 60 / 3 gives 20 and rings at radii 60,
	 * 40 and 20.
	 */
	private int radiusStep;
	public boolean anyChildOnScreen;
	public boolean hasCenterChild;
	public EnemyChild centerChild;
	/**
	 * Stored spoke by spoke, with each spoke's rings from outermost inward; updateDotChildren
	 * walks it in the same order.
	 */
	private EnemyChild[] orbitChildren;

	int previousState;
	// 0 idle, 1 patrolling, 2 chasing, 3 activating, 4 deactivating, 5 inactive, 6 returning
	public int state;
	/**
	 * State to enter once activation finishes; setState fills it when entering 3.
	 */
	public int pendingState;

	public Enemy(
		final Level level, final Player player, final EnemyType centerType, final EnemyType dotType, final int originX, final int originY,
		final int moveSpeed, final boolean loop, final int[] formattedWaypoints,
		final int orbitRadius, final boolean orbitReversed, final int orbitAngleMin, final int orbitAngleMax, final int orbitSpeed,
		final int angularCount, final int radialCount, final boolean hasCenter,
		final int blinkOnTime, final int blinkOffTime,
		final boolean stateMachineEnabled,
		final boolean chaseEnabled, final int chaseRadius, final int maxChaseTime, final int chaseSpeed,
		final int groupId,
		final boolean triggerLinked, final int triggerId, final int stateIfTriggerOff, final int stateIfTriggerOn
	)
	{
		this.level = level;
		this.player = player;

		this.stateMachineEnabled = stateMachineEnabled;

		this.chaseEnabled = chaseEnabled;
		this.chaseRadiusSquared = chaseRadius * chaseRadius;

		this.maxChaseTime = maxChaseTime;

		this.groupId = groupId;

		this.triggerLinked = triggerLinked;
		this.stateIfTriggerOff = stateIfTriggerOff;
		this.stateIfTriggerOn = stateIfTriggerOn;
		this.triggerId = triggerId;

		// Patrol speed scaled down by 1000 and shared by the patrol and return paths.
		double dt = (((double) moveSpeed) / 1000);

		this.patrolPath = new PathData(PathData.formatWaypoints(level, originX, originY, formattedWaypoints, loop), dt);
		// Zeroed until setState records the chase and return positions.
		this.returnPath = new PathData(new int[4], dt);

		this.chaseSpeed = ((double) chaseSpeed) / 1000;

		this.orbitRadius = orbitRadius;
		this.orbitReversed = orbitReversed;
		this.orbitMinAngle = orbitAngleMin;
		this.orbitMaxAngle = orbitAngleMax;
		this.orbitSpeed = ((double) orbitSpeed) / 1000;
		this.angularCount = angularCount;
		this.radialCount = radialCount;

		rotationAngle = orbitAngleMin;

		// These guards avoid division by zero; with a count of 0 the step stays 0 and no children
		// are made.
		if (angularCount > 0)
		{
			angleStep = 360 / angularCount;
		}

		if (radialCount > 0)
		{
			radiusStep = orbitRadius / radialCount;
		}

		this.hasCenterChild = hasCenter;

		centerType.initializeCollisionBoxAndCenter();
		dotType.initializeCollisionBoxAndCenter();

		// state is still its default 0 here, so every child gets initial state 0; real states are
		// set in init.
		centerChild = new EnemyChild(this, centerType, originX, originY, state, blinkOnTime, blinkOffTime);

		Vector tempList = new Vector();

		// Example: angularCount 3, radialCount 2, radius 60 gives angleStep 120 and radiusStep 30,
		// so six children at angles 0, 120 and 240 plus rotationAngle, each at radii 60 and 30.
		for (int i = zeroIndex; i < angularCount; i++)
		{
			for (int j = zeroIndex; j < radialCount; j++)
			{
				final int ang = angleStep * i;
				final int rad = orbitRadius - radiusStep * j;
				final float angle = rotationAngle + ang;
				final float rangle = TMath.degreesToRadians(angle);
				final int cx = (int) centerChild.posX + (int) (FastMath.cos(rangle) * rad);
				final int cy = (int) centerChild.posY + (int) (FastMath.sin(rangle) * rad);

				tempList.addElement(new EnemyChild(this, dotType, cx, cy, state, blinkOnTime, blinkOffTime));
			}
		}

		orbitChildren = new EnemyChild[tempList.size()];

		int size = orbitChildren.length;

		for (int i = zeroIndex; i < size; i++)
		{
			orbitChildren[i] = (EnemyChild) tempList.elementAt(i);
		}
	}

	/**
	 * Registers this enemy with its trigger only if the level finds that trigger id, so triggers
	 * must already be loaded. It then sets the enemy state before each child's init.
	 */
	public void init()
	{
		if (triggerLinked)
		{
			TriggerEntity triggerable = level.getTriggerEntityById(triggerId);

			if (triggerable != null)
			{
				triggerable.setTriggerListener(this);
			}
		}

		setState(computeInitialState());

		centerChild.init();

		for (int i = zeroIndex, size = orbitChildren.length; i < size; i++)
		{
			orbitChildren[i].init();
		}
	}

	/**
	 * Positions are rebuilt from the center's integer position each frame. A child without a
	 * current animation is not moved but is still updated.
	 */
	private void updateDotChildren(final int dt)
	{
		int pointCounter = zeroIndex;
		final int centerX = (int) centerChild.posX;
		final int centerY = (int) centerChild.posY;

		int angleOffset = zeroIndex;

		for (int i = zeroIndex; i < angularCount; i++)
		{
			int radiusOffset = zeroIndex;

			for (int j = zeroIndex; j < radialCount; j++)
			{
				EnemyChild orbitChild = orbitChildren[pointCounter++];

				if (orbitChild.currentAnim != null)
				{
					final float angle = angleOffset + rotationAngle;
					final float rangle = TMath.degreesToRadians(angle);
					final int rad = orbitRadius - radiusOffset;

					orbitChild.posX = centerX + ((int) (FastMath.cos(rangle) * rad));
					orbitChild.posY = centerY + ((int) (FastMath.sin(rangle) * rad));

					AnimPlayerWrapper anim = orbitChild.currentAnim;

					if (anim.rotationEnabled)
					{
						// Adding 90 (or -90 when reversed) turns the sprite to face along the
						// orbit rather than outward.
						anim.setRotationAngle(angle + (orbitReversed ? -90 : 90));
					}
				}

				// Advanced for skipped children too, so later children keep their ring radius.
				radiusOffset += radiusStep;
				orbitChild.update(dt);
			}

			angleOffset += angleStep;
		}
	}

	public void update(final int dt)
	{
		switch (state)
		{
			case 1:
			{
				updatePathing(dt, patrolPath, true);
				break;
			}
			case 2:
			{
				updateChase(dt);
				break;
			}
			case 3:
			{
				updateActivation();
				break;
			}
			case 4:
			{
				updateDeactivation();
				break;
			}
			case 6:
			{
				updateReturn(dt);
				break;
			}
		}

		// Runs after the state handler so children follow the center's new position this frame.
		updateAnimationAndRotation(dt);
		// A state change here takes effect on the next update.
		updateState();

		final int size = orbitChildren.length;

		// With no orbit children, visibility comes only from a shown center child. Otherwise a
		// shown center child counts too, and the loop stops at the first visible child.
		if (size == zeroIndex)
		{
			anyChildOnScreen = hasCenterChild && centerChild != null && centerChild.onScreen;
		}
		else
		{
			anyChildOnScreen = hasCenterChild && centerChild != null && centerChild.onScreen;

			for (int i = zeroIndex; !anyChildOnScreen && i < size; i++)
			{
				anyChildOnScreen |= orbitChildren[i].onScreen;
			}
		}
	}

	private void updateDeactivation()
	{
		// Deactivation ends only when no child is still in state 4; then the enemy becomes
		// inactive (5).
		if (!compareStateWithChildren(4))
		{
			setState(5);
		}
	}

	private void updateActivation()
	{
		// Activation ends when no child is still in state 3, moving to the state chosen on entry
		// to 3.
		if (!compareStateWithChildren(3))
		{
			setState(pendingState);
		}
	}

	/**
	 * The center counts only when hasCenterChild is set; the loop stops at the first child in the
	 * given state.
	 */
	private boolean compareStateWithChildren(final int state)
	{
		boolean b = hasCenterChild && centerChild.state == state;

		for (int i = zeroIndex, size = orbitChildren.length; !b && i < size; i++)
		{
			b = orbitChildren[i].state == state;
		}

		return b;
	}

	/**
	 * chaseTime grows even when chaseEnabled is false.
	 */
	private void updateChase(final int dt)
	{
		chaseTime += dt;

		if (chaseEnabled)
		{
			// Example: player offset x 3, z 4 with chaseSpeed 0.1 and dt 50 gives sCur 5, length
			// 5, vx 3 and vz 4.
			double sCur = (chaseSpeed * dt);

			float x = (float) (player.mapX - centerChild.posX);
			float z = (float) (player.mapY - centerChild.posY);

			double xMultiplier = 1;
			double zMultiplier = 0;

			if (z == 0 && x != 0)
			{
				xMultiplier = 1;
				zMultiplier = 0;
			}
			else if (z != 0 && x == 0)
			{
				xMultiplier = 0;
				zMultiplier = 1;
			}
			else if (z == 0 && x == 0)
			{
				xMultiplier = 0;
				// With the player exactly on the center, length would be 0, so the step is zeroed
				// instead of dividing by it.
				sCur = 0;
			}
			else
			{
				double length = Math.sqrt(x * x + z * z);

				xMultiplier = Math.abs(x) / length;
				zMultiplier = Math.abs(z) / length;
			}

			double vx = Math.abs(sCur * xMultiplier);
			double vz = Math.abs(sCur * zMultiplier);

			// Step sizes are kept positive; the sign comes from the direction to the player on
			// each axis.
			centerChild.posX += x >= 0 ? vx : -vx;
			centerChild.posY += z >= 0 ? vz : -vz;
		}
	}

	private void updateReturn(final int dt)
	{
		if (chaseEnabled)
		{
			// When the frame's dt reaches the path's completion time, patrol resumes and the
			// leftover time is spent on the patrol path in the same frame.
			if (dt >= returnPath.getTimeToCompletePath())
			{
				setState(1);
				updatePathing((int) (dt - returnPath.getTimeToCompletePath()), patrolPath, true);
			}
			else
			{
				// The return path is not looped.
				updatePathing(dt, returnPath, false);
			}
		}
	}

	private void updatePathing(double dt, final PathData path, final boolean loop)
	{
		path.update(dt, loop);

		centerChild.posX = path.x;
		centerChild.posY = path.y;
	}

	private void updateAnimationAndRotation(final int dt)
	{
		if (hasCenterChild)
		{
			centerChild.update(dt);
		}

		// Orbit rotation and child placement run only when orbitRadius is positive.
		if (orbitRadius > 0)
		{
			rotationAngle += (orbitReversed ? -1 : 1) * ((dt * orbitSpeed));

			// Equal limits mean a full circle, wrapped back into 0 to 360.
			if (orbitMinAngle == orbitMaxAngle)
			{
				if (rotationAngle > 360)
				{
					rotationAngle -= 360;
				}
				else if (rotationAngle < 0)
				{
					rotationAngle += 360;
				}
			}
			else
			{
				// Otherwise the angle swings: orbitSpeed flips sign when the angle reaches
				// orbitMaxAngle or drops below orbitMinAngle. Example: limits 0 and 90, angle 91
				// flips to moving back down.
				if ((orbitMinAngle < rotationAngle) && (rotationAngle >= orbitMaxAngle))
				{
					orbitSpeed *= -1;
				}
				else if ((orbitMinAngle > rotationAngle) && (rotationAngle <= orbitMaxAngle))
				{
					orbitSpeed *= -1;
				}
			}

			updateDotChildren(dt);
		}
	}

	/**
	 * Draws only on-screen children whose type layer matches isForeground, so the caller calls
	 * this once per layer. paintMode is passed to EnemyChild.paint, which picks the shock spray,
	 * the sprite or the trail.
	 */
	public void paint(final Graphics g, final int tx, final int ty, final boolean isForeground, final int paintMode)
	{
		if (hasCenterChild)
		{
			if (centerChild.onScreen)
			{
				if (centerChild.type.foreground == isForeground)
				{
					centerChild.paint(g, tx, ty, paintMode);
				}
			}
		}

		if (orbitRadius > 0)
		{
			for (int i = zeroIndex, size = orbitChildren.length; i < size; i++)
			{
				EnemyChild orbitChild = orbitChildren[i];

				if (orbitChild.onScreen)
				{
					if (orbitChild.type.foreground == isForeground)
					{
						orbitChild.paint(g, tx, ty, paintMode);
					}
				}
			}
		}
	}

	/**
	 * Patrols (1) when the patrol waypoint array has more than two entries, otherwise idles (0).
	 * If the linked trigger's current state maps to mode 1, the enemy starts inactive (5). A
	 * missing trigger or a trigger state other than 0 or 1 gives -1 and changes nothing.
	 */
	public int computeInitialState()
	{
		int initialState = patrolPath.waypoints.length > 2 ? 1 : 0;

		if (triggerLinked)
		{
			TriggerEntity tEntity = level.getTriggerEntityById(triggerId);
			int triggerState = tEntity == null ? -1 : tEntity.state == 0 ? stateIfTriggerOff : tEntity.state == 1 ? stateIfTriggerOn : -1;

			switch (triggerState)
			{
				case 1:
				{
					initialState = 5;
					break;
				}
			}
		}

		return initialState;
	}

	/**
	 * Setting the current state again does nothing. The side effects depend on the new state and
	 * on the state being left.
	 */
	public void setState(int state)
	{
		if (this.state != state)
		{
			switch (state)
			{
				case 3:
				{
					pendingState = computeInitialState();
					break;
				}
				case 4:
				{
					if (this.state == 3)
					{
						// Switching from activating to deactivating makes the deactivation the
						// pending result.
						pendingState = 4;
					}
					break;
				}
				case 2:
				{
					// A chase can start only from idle or patrol. It resets chaseTime and records
					// the start position that reset and the return path use.
					if (this.state == 1 || this.state == 0)
					{
						chaseTime = 0;
						previousState = this.state;

						returnPath.waypoints[zeroIndex] = (int) centerChild.posX;
						returnPath.waypoints[oneIndex] = (int) centerChild.posY;
					}
					else
					{
						// Replacing the argument with the current state makes the assignment below
						// change nothing.
						state = this.state;
					}
					break;
				}
				case 6:
				{
					returnPath.waypoints[twoIndex] = (int) centerChild.posX;
					returnPath.waypoints[threeIndex] = (int) centerChild.posY;
					break;
				}
			}

			this.state = state;
		}
	}

	/**
	 * Runs only when stateMachineEnabled is set. Idle or patrol turns to chase when the player is
	 * outside a safe zone and in range. A chase turns to return once maxChaseTime has passed and
	 * the player is out of range.
	 */
	public void updateState()
	{
		if (stateMachineEnabled)
		{
			switch (state)
			{
				case 0:
				case 1:
				{
					// Rounded so the range check uses integer coordinates.
					final int checkX = TMath.roundToNearestInt(centerChild.posX);
					final int checkY = TMath.roundToNearestInt(centerChild.posY);

					if (!player.inSafeZone)
					{
						if (chaseRadiusSquared <= zeroIndex || player.isWithinSquareRadius(checkX, checkY, chaseRadiusSquared))
						{
							setState(2);
						}
					}
					break;
				}
				case 2:
				{
					final int checkX = TMath.roundToNearestInt(centerChild.posX);
					final int checkY = TMath.roundToNearestInt(centerChild.posY);

					if (chaseRadiusSquared > zeroIndex)
					{
						if (chaseTime >= maxChaseTime && !player.isWithinSquareRadius(checkX, checkY, chaseRadiusSquared))
						{
							setState(6);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * A chasing or returning enemy snaps back to where its chase began before its state is
	 * recomputed.
	 */
	public void reset()
	{
		if (state == 2 || state == 6)
		{
			centerChild.posX = returnPath.waypoints[zeroIndex];
			centerChild.posY = returnPath.waypoints[oneIndex];
		}

		setState(computeInitialState());
	}

	/**
	 * sourceEntity is cast to TriggerEntity. Mode 0 reactivates only an inactive enemy whose
	 * computed initial state is not itself inactive. Mode 1 deactivates unless the enemy is
	 * already activating, deactivating or inactive.
	 */
	@Override
	public void triggerActivated(Triggerable sourceEntity)
	{
		if (triggerLinked)
		{
			TriggerEntity tEntity = (TriggerEntity) sourceEntity;

			int triggerState = tEntity.state == 0
				? stateIfTriggerOff
				: tEntity.state == 1 ? stateIfTriggerOn : -1;

			switch (triggerState)
			{
				case 0:
				{
					if (state == 5 && computeInitialState() != 5)
					{
						pendingState = computeInitialState();
						// Entering 3 recomputes pendingState in setState.
						setState(3);
					}
					break;
				}
				case 1:
				{
					if (state != 5 && state != 4 && state != 3)
					{
						setState(4);
					}
					break;
				}
			}
		}
	}

	/**
	 * Reads the enemy fields from Level.currentLevel in a fixed order with fixed bit widths, so
	 * the order must match the level data. The two 5-bit type ids index EnemyState.enemyTypes.
	 */
	public static Enemy loadEntity(final Level level, final Player player, final int originX, final int originY)
	{
		final int centerTypeId = Level.currentLevel.readUInt(5);
		final int dotTypeId = Level.currentLevel.readUInt(5);
		final int moveSpeed = (int) level.computeRealSpeed(Level.currentLevel.readUInt(16));
		final boolean loop = Level.currentLevel.readBoolean();
		// A signed 16-bit count of waypoint values, each then read as signed 16 bits.
		int[] formattedWaypoints = new int[Level.currentLevel.readSInt(16)];

		for (int i = 0, size = formattedWaypoints.length; i < size; i++)
		{
			formattedWaypoints[i] = Level.currentLevel.readSInt(16);
		}

		final int orbitRadius = (int) Level.computeRealPixels(Level.currentLevel.readUInt(16), level.tileWidth, 22);
		final boolean orbitReversed = Level.currentLevel.readBoolean();
		final int orbitAngleMin = Level.currentLevel.readSInt(16);
		final int orbitAngleMax = Level.currentLevel.readSInt(16);
		final int orbitSpeed = Level.currentLevel.readSInt(16);

		final int angularCount = Level.currentLevel.readUInt(16);
		final int radialCount = Level.currentLevel.readUInt(16);

		final int blinkOnTime = Level.currentLevel.readUInt(16);
		final int blinkOffTime = Level.currentLevel.readUInt(16);
		final boolean hasCenter = Level.currentLevel.readBoolean();

		final boolean stateMachineEnabled = Level.currentLevel.readBoolean();

		final boolean chaseEnabled = Level.currentLevel.readBoolean();
		final int chaseRadius = Level.currentLevel.readUInt(16);
		final int maxChaseTime = Level.currentLevel.readUInt(16);
		final int chaseSpeed = Level.currentLevel.readUInt(16);

		final int groupId = Level.currentLevel.readUInt(8);

		final boolean triggerLinked = Level.currentLevel.readBoolean();
		final int triggerId = Level.currentLevel.readUInt(8);
		// One bit per trigger state, matching the two modes 0 (activate) and 1 (deactivate).
		final int stateIfTriggerOff = Level.currentLevel.readUInt(1);
		final int stateIfTriggerOn = Level.currentLevel.readUInt(1);

		final EnemyType centerType = EnemyState.enemyTypes[centerTypeId];
		final EnemyType dotType = EnemyState.enemyTypes[dotTypeId];

		// The origin is shifted by half a tile on each axis, placing the enemy at the tile's
		// center.
		return new Enemy(
			level, player, centerType, dotType, level.halfTileWidth + originX, level.halfTileHeight + originY,
			moveSpeed, loop, formattedWaypoints,
			orbitRadius, orbitReversed, orbitAngleMin, orbitAngleMax, orbitSpeed,
			angularCount, radialCount, hasCenter,
			blinkOnTime, blinkOffTime,
			stateMachineEnabled,
			chaseEnabled, chaseRadius, maxChaseTime, chaseSpeed,
			groupId,
			triggerLinked, triggerId, stateIfTriggerOff, stateIfTriggerOn
		);
	}
}
