/*
 * Emits short-lived particle animations at random points around a movable centre, reusing a fixed
 * pool sized from the longest particle duration and the spawn rate. The owner calls load once to
 * attach the anim set to every pooled player. Each frame it calls render(time, visible), which
 * first advances live particles and frees those that finished or left Camera.viewRect, then spawns
 * new ones from an accumulated counter. draw paints only particles flagged visible. Spawning and
 * drawing both require alwaysSpray or Level.highQualityEnabled, and in low quality the rate is
 * quartered with at most one spawn per frame.
 */
package dante.animation.effects;

import dante.animation.AnimPlayerWrapper;
import dante.camera.Camera;
import dante.level.Level;

import javax.microedition.lcdui.Graphics;

import jg.io.ResourceCache;

import tbs.graphics.AnimSet;
import tbs.scene.math.TMath;

/**
 *
 * Gere un effet de pulverisation de particules
 */
public class SprayEffect {
    
    public boolean               sprayEnabled;
    int                            sprayCounter;
    int                                       x;
    int                                       y;
    private final boolean       alwaysSpray;
    final int                     animSetId;
    final int[]                   animIndices;
    final int[]           particleDurations;
    AnimPlayerWrapper[]           particles;
    final boolean[]           particleActive;
    final boolean[]          particleVisible;
    int                              cursor;
    int                              radius;
    int                            sprayRate;

    public SprayEffect(int animSetId, int[] animIndices, int[] durations, int sprayRadius, int sprayRate, boolean alwaysSpray) {
        
        this.alwaysSpray = alwaysSpray;
        this.animSetId = animSetId;
        this.animIndices = animIndices;
        this.particleDurations = durations;
        // particleDurations must already be assigned here, since the pool size is computed from
        // it; the sprayRate field is still unset, so the parameter is passed in instead.
        int numParticles = getMaxNumberOfEntitiesDisplayable(sprayRate);
        this.particles = new AnimPlayerWrapper[numParticles];
        this.particleActive = new boolean[numParticles];
        this.particleVisible = new boolean[numParticles];
        for (int index = 0; index < numParticles; index++) {
            AnimPlayerWrapper particle = new AnimPlayerWrapper();
            particles[index] = particle;
        }

        this.cursor = 0;
        setSprayEnabled(true);

        this.radius = sprayRadius;
        this.sprayRate = sprayRate;
    }

    /**
     * Pool size is how many particles can be alive at once: the longest duration times the rate
     * per 1000 time units, rounded up. For example, durations {400, 750} with rate 3 give 750 × 3
     * / 1000 = 2.25, so 3 slots.
     */
    public int getMaxNumberOfEntitiesDisplayable(int spray) {
        return TMath.roundUp(getDurationOfLongestParticule() * spray / 1000.0);
    }

    private int getDurationOfLongestParticule() {
        int count = particleDurations.length;
        int returnValue = 0;
        for (int index = 0; index < count; index++) {
            returnValue = Math.max(returnValue, particleDurations[index]);
        }
        return returnValue;
    }

    /**
     * 
     * @return l'index de la prochaine particule libre, ou -1
     */
    public int getFreeEntityIndex() {
        // Linear scan for the lowest inactive slot; -1 means the whole pool is busy, and spray
        // then drops its surplus.
        int numParticles = particles.length;

        for (int i = 0; i < numParticles; i++) {
            if (!particleActive[i]) {
                return i;
            }
        }

        return -1;
    }

    public void setSprayEnabled(boolean enabled) {
        sprayEnabled = enabled;
        sprayCounter = 0;
    }

    public void load() {
        AnimSet animSet = ResourceCache.getGobAndAnimSet(animSetId).getAnimSet();
        int particuleCount = particles.length;

        for (int index = 0; index < particuleCount; index++) {
            particles[index].setAnimSet(animSet);
        }
    }

    /**
     * Existing particles are advanced and culled before new ones spawn, so a particle started this
     * frame is first moved and flagged visible on the next call.
     */
    public void render(int timeElapsed, boolean visible) {
        render(timeElapsed);
        if (visible && (alwaysSpray || Level.highQualityEnabled)) {
            spray(timeElapsed);
        }
    }

    /**
     * Lance de nouvelles particules selon le temps ecoule
     * @param timeElapsed temps ecoule
     */
    private void spray(int timeElapsed) {
        if (!sprayEnabled) {
            return;
        }
        // The counter counts thousandths of a particle: rate 5 with 100 elapsed adds 500, so one
        // particle starts every second frame.
        int sprayIncrement = timeElapsed * sprayRate;
        if (!Level.highQualityEnabled) {
            // (n + 3) >> 2 is n / 4 rounded up for non-negative n; for example, 500 becomes 125.
            sprayIncrement += 3;
            sprayIncrement >>= 2;
        }
        sprayCounter += sprayIncrement;
        // In high quality this loop keeps starting particles while whole thousands remain.
        // Otherwise the while condition is false, the body runs once, and at most one particle
        // starts per call.
        do {
            if (sprayCounter < 1000) {
                break;
            }
            sprayCounter -= 1000;
            int entityIndex = getFreeEntityIndex();
            if (entityIndex == -1) {
                // With no free slot the accumulated whole thousands are discarded rather than
                // saved for later frames.
                sprayCounter %= 1000;
                break;
            }
            pickRandomEntity(entityIndex);
        } while (Level.highQualityEnabled);
        // Any thousands left after the single low-quality pass are dropped, keeping the counter
        // below 1000.
        while (sprayCounter >= 1000) {
            sprayCounter -= 1000;
        }
    }

    private void render(int timeElapsed) {
        int totalEntities = particles.length;

        for (int index = 0; index < totalEntities; index++) {
            if (particleActive[index]) {
                AnimPlayerWrapper particle = particles[index];
                // A particle is freed when its loops run out or when its frame no longer overlaps
                // the camera view, so off-screen particles are not kept alive.
                if (particle.getLoopsRemaining() == 0) {
                    particleActive[index] = false;
                    particleVisible[index] = false;
                } else {
                    particleVisible[index] = particle.getAbsoluteFrame().isVisible(Camera.viewRect, particle.x, particle.y);
                    if (particleVisible[index]) {
                        particle.render(timeElapsed);
                    } else {
                        particleActive[index] = false;
                    }
                }
            } else if (particleVisible[index]) {
                particleVisible[index] = false;
            }
        }
    }

    private void pickRandomEntity(int entityIndex) {
        particleActive[entityIndex] = true;
        AnimPlayerWrapper particle = particles[entityIndex];
        int randomChoiceIndex = TMath.nextRandomInt(animIndices.length);
        particle.setAnimIndex(animIndices[randomChoiceIndex]);
        particle.restart();
        // Both axes take a random offset up to twice the radius and subtract the radius, so
        // particles scatter in a square centred on (x, y).
        int xOffset = radius << 1;
        particle.setX(x + TMath.nextRandomInt(xOffset) - radius);
        particle.setY(y + TMath.nextRandomInt(xOffset) - radius);
    }

    public void setLocation(int xPos, int yPos) {
        x = xPos;
        y = yPos;
    }

    public void draw(Graphics graphics, int xOffset, int yOffset) {
        // Uses the same quality condition as spawning, so a spray that cannot spawn also draws
        // nothing.
        if (alwaysSpray || Level.highQualityEnabled) {
            int particleCount = particles.length;

            for (int index = 0; index < particleCount; index++) {
                if (particleVisible[index]) {
                    particles[index].draw(graphics, -xOffset, -yOffset);
                }
            }
        }
    }

    public void restart() {
        int particleCount = particles.length;
        for (int index = 0; index < particleCount; index++) {
            particleActive[index] = false;
        }
    }

    public SprayEffect createCopy() {
        // The copy shares the same animIndices and durations arrays but gets its own pool. It
        // starts enabled, stays at position zero until setLocation, and needs its own load call.
        return new SprayEffect(animSetId, animIndices, particleDurations, radius, sprayRate, alwaysSpray);
    }
}
