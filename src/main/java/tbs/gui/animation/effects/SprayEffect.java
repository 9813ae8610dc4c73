/*
 * Emits short particle animations around a point at a per-second rate, using a fixed pool sized
 * for the most particles alive at once. load attaches one anim set to every pooled player. Each
 * render call then ages live particles, frees finished or off-screen ones, and may spawn new ones
 * through a thousandths accumulator. draw paints the visible ones. The inUse and visible arrays
 * run parallel to the pool, and spawning and drawing happen only in high detail unless alwaysSpray
 * is set.
 */
package tbs.gui.animation.effects;

import dante.level.Level;

import javax.microedition.lcdui.Graphics;

import jg.AnimSet;
import jg.ResourceCache;

import tbs.ext.math.TMath;
import tbs.gui.animation.AnimPlayerWrapper;
import tbs.gui.camera.Camera;

public class SprayEffect {

	int sprayAccumulator;
	public boolean sprayEnabled;
	int x;
	int y;
	private final boolean alwaysSpray;
	final boolean[] visible;
	final int[] particleDurations;
	AnimPlayerWrapper[] particules;
	final boolean[] inUse;
	int cursor;
	int radius;
	int sprayRate;
	final int gobsId;
	final int animSetId;
	final int[] animIndices;

	public SprayEffect(int gobsId, int animSetId, int[] animIndices, int[] particleDurations, int radius, int sprayRate, boolean alwaysSpray) {
		this.alwaysSpray = alwaysSpray;
		this.gobsId = gobsId;
		this.animSetId = animSetId;
		this.animIndices = animIndices;
		this.particleDurations = particleDurations;
		// particleDurations must already be assigned here, because the pool size is derived from
		// it.
		int numberOfParticules = getMaxNumberOfEntitiesDisplayable(sprayRate);
		particules = new AnimPlayerWrapper[numberOfParticules];
		inUse = new boolean[numberOfParticules];
		visible = new boolean[numberOfParticules];
		for (int i = 0; i < numberOfParticules; i++) {
			AnimPlayerWrapper anim = new AnimPlayerWrapper();
			particules[i] = anim;
		}
		cursor = 0;
		setSprayEnabled(true);
		this.radius = radius;
		this.sprayRate = sprayRate;
	}

	/**
	 * Longest duration times rate over 1000: 1500 ms at 3 per second gives 4.5 before
	 * TMath.roundUp. An empty durations array gives 0.
	 */
	public int getMaxNumberOfEntitiesDisplayable(int sprayRate) {
		return TMath.roundUp((getDurationOfLongestParticule() * sprayRate) / 1000.0);
	}

	private int getDurationOfLongestParticule() {
		int n = particleDurations.length;
		int longest = 0;
		for (int i = 0; i < n; i++) {
			int current = particleDurations[i];
			longest = Math.max(longest, current);
		}
		return longest;
	}

	/**
	 * Linear scan; returns the lowest free slot, or -1 when every slot is in use.
	 */
	public int getFreeEntityIndex() {
		int index = -1;
		int n = particules.length;
		for (int i = 0; i < n; i++) {
			if (inUse[i] == false) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void setSprayEnabled(boolean b) {
		sprayEnabled = b;
		// Clearing the accumulator keeps fractional progress from carrying across a toggle.
		sprayAccumulator = 0;
	}

	public void load() {
		AnimSet sharedAnimSet = ResourceCache.getAnimSet(animSetId);
		sharedAnimSet.setGobs(ResourceCache.getGobs(gobsId));
		int n = particules.length;
		for (int i = 0; i < n; i++) {
			particules[i].setAnimSet(sharedAnimSet);
		}
	}

	public void render(int ms, boolean sprayNow) {
		render(ms);

		if (sprayNow && (alwaysSpray || Level.highDetail)) {
			spray(ms);
		}
	}

	private void spray(int ms) {
		if (sprayEnabled) {
			// Units are thousandths of a particle: rate 20 over 16 ms adds 320, or (320 + 3) >> 2
			// = 80 in reduced detail. That path is reachable only with alwaysSpray.
			int deltaAccumulator = sprayRate * ms;
			// Reduced detail: a quarter of the rate, at most one particle per call
			if (!Level.highDetail) {
				deltaAccumulator += 3;
				deltaAccumulator >>= 2;
			}
			sprayAccumulator += deltaAccumulator;
			// Each full 1000 spawns one particle.
			while (sprayAccumulator >= 1000) {
				sprayAccumulator -= 1000;
				int entityIndex = getFreeEntityIndex();
				if (entityIndex != -1) {
					pickRandomEntity(entityIndex);
					if (!Level.highDetail) {
						while (sprayAccumulator >= 1000) {
							sprayAccumulator -= 1000;
						}
						break;
					}
				} else {
					// With the pool full, any backlog is cut below one particle, so it does not
					// burst out once slots free up.
					sprayAccumulator = sprayAccumulator % 1000;
					break;
				}
			}
		}
	}

	private void render(int ms) {
		int count = particules.length;
		for (int i = 0; i < count; i++) {
			if (inUse[i]) {
				AnimPlayerWrapper part = particules[i];
				// A slot is freed when its loops run out or when it leaves the camera view; free
				// slots lose visibility on the next call.
				if (part.getLoopsRemaining() == 0) {
					inUse[i] = false;
					visible[i] = false;
				} else {
					visible[i] = part.getAnimBounds().isVisible(Camera.viewBounds, part.posX, part.posY);
					if (visible[i]) {
						part.render(ms);
					} else {
						inUse[i] = false;
					}
				}
			} else {
				if (visible[i]) {
					visible[i] = false;
				}
			}
		}
	}

	private void pickRandomEntity(int id) {

		inUse[id] = true;
		AnimPlayerWrapper part = particules[id];
		int soRand = animIndices[TMath.nextRandomInt(animIndices.length)];
		part.setAnimIndex(soRand);
		// restart zeroes the position, so it has to run before the random offsets are applied.
		part.restart();
		// Each axis gets nextRandomInt(2 * radius) - radius, spreading particles over a square
		// centred near (x, y).
		int fatRadius = radius << 1;
		part.setX(x + TMath.nextRandomInt(fatRadius) - radius);
		part.setY(TMath.nextRandomInt(fatRadius) + y - radius);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void draw(Graphics g, int xShift, int yShift) {
		if (alwaysSpray || Level.highDetail) {
			int count = particules.length;
			for (int i = 0; i < count; i++) {
				if (visible[i]) {
					// The shifts are negated before being passed to each particle.
					particules[i].draw(g, -xShift, -yShift);
				}
			}
		}
	}

	public void restart() {
		int n = particules.length;
		for (int i = 0; i < n; i++) {
			// visible flags are left set here; the next render call clears them for free slots.
			inUse[i] = false;
		}
	}

	public SprayEffect createCopy() {
		// The copy has its own pool of the same size but the same animIndices and
		// particleDurations arrays. Its location is zero and spraying is enabled, and it needs its
		// own load().
		return new SprayEffect(gobsId, animSetId, animIndices, particleDurations, radius, sprayRate, alwaysSpray);
	}
}
