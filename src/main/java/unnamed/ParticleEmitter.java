/*
 * Pool of Effects spawned around a point and retired when their animation runs out or they leave
 * the camera viewport. update ages live particles and, when allowed, adds new ones through an
 * accumulator counted in thousandths. draw shows only the particles marked on screen by the last
 * update. The pool size is fixed at construction, and reload binds the shared sprite data to every
 * particle.
 */
package unnamed;

public class ParticleEmitter {
  Effect[] particles;
  /**
   * alive marks slots in use; onScreen is recomputed on each update and is what draw reads.
   */
  final boolean[] alive;
  final boolean[] onScreen;
  final int frameSetIndex;
  final int animIndex;
  final int[] colors;
  final int[] weights;
  int x, y, spawnAccum;
  public boolean emitting;
  int radius;
  int cursor;
  private final boolean alwaysUpdate;
  int spawnRate;

  /**
   * The pool never grows: a largest weight of 800 with spawnRate 5 gives 4 particles, and spawning
   * stops while all 4 are alive.
   */
  public ParticleEmitter(int frameSetIndex, int animIndex, int[] colors, int[] weights, int radius, int spawnRate, boolean alwaysUpdate) {
    super();
    this.alwaysUpdate = alwaysUpdate;
    this.frameSetIndex = frameSetIndex;
    this.animIndex = animIndex;
    this.colors = colors;
    this.weights = weights;
    // weights is assigned above because particleCount reads it through totalWeight.
    int count = this.particleCount(spawnRate);
    this.particles = new Effect[count];
    this.alive = new boolean[count];
    this.onScreen = new boolean[count];
    for(int i = 0; i < count; ++i) {
      Effect particle = new Effect();
      this.particles[i] = particle;
    }
    this.cursor = 0;
    // Also zeroes spawnAccum.
    this.setEmitting(true);
    this.radius = radius;
    this.spawnRate = spawnRate;
  }

  /**
   * spawnAccum counts thousandths of a particle. Outside high quality the amount is quartered,
   * rounding up. For example, rate 50 over 33 ms gives 1650, then 413.
   */
  private void spawn(int elapsed) {
    if(this.emitting) {
      int amount = this.spawnRate * elapsed;
      if(!GameMap.highQualityEnabled) {
        amount = (amount + 3) >> 2;
      }
      this.spawnAccum += amount;
      while(true) {
        // Each full 1000 spawns one particle in the lowest free slot.
        if(this.spawnAccum >= 1000) {
          this.spawnAccum -= 1000;
          int slot = this.findFreeSlot();
          if(slot == -1) {
            // With the pool full, only the fraction below one particle is kept.
            this.spawnAccum %= 1000;
            return;
          }
          else {
            this.initParticle(slot);
            if(!GameMap.highQualityEnabled) {
              // Outside high quality only one particle is spawned per call; the rest is dropped
              while(true) {
                if(this.spawnAccum < 1000) {
                  return;
                }
                this.spawnAccum -= 1000;
              }
            }
            else continue;
          }
        }
        return;
      }
    }
  }

  private void initParticle(int index) {
    // Mark slot as in-use
    alive[index] = true;
    Effect particle = particles[index];
    // Pick a random frame from the list
    particle.setFrame(colors[Geometry.nextRandom(colors.length)]);
    particle.rewind();
    // Spawn location: x + rand(2*r) - r, likewise for y
    int diameter = radius << 1;
    particle.setX(x + Geometry.nextRandom(diameter) - radius);
    particle.setY(y + Geometry.nextRandom(diameter) - radius);
  }

  /**
   * Returns the largest weight, or 0 for an empty array.
   */
  private int totalWeight() {
    int max = 0;
    for (int i = 0, n = weights.length; i < n; i++) max = Math.max(max, weights[i]);
    return max;
  }


  private void updateParticles(int elapsed) {
    int n = this.particles.length;
    int i;
    for(i = 0; i < n; ++i) {
      if(this.alive[i]) {
        Effect particle = this.particles[i];
        // A particle ends when no repeats remain or when its frame no longer meets the viewport;
        // only visible ones advance, through advance2.
        if(particle.getRepeatsLeft() == 0) {
          this.alive[i] = false;
          this.onScreen[i] = false;
        }
        else {
          this.onScreen[i] = particle.getFrame().intersects(Camera.viewport, particle.posX, particle.posY);
          if(this.onScreen[i]) {
            particle.advance2(elapsed);
          }
          else {
            this.alive[i] = false;
          }
        }
      }
      else if(this.onScreen[i]) {
        this.onScreen[i] = false;
      }
    }
  }

  public void setEmitting(boolean value) {
    emitting = value;
    spawnAccum = 0;
  }

  public void reload() {
    SpriteData data = ResourceCache.getSprite(animIndex);
    data.setPieces(ResourceCache.getTileArray(this.frameSetIndex));
    int n = particles.length;
    for (int i = 0; i < n; ++i) {
      particles[i].setData(data);
    }
  }

  public int particleCount(int spawnRate) {
    int totalWeight = totalWeight();
    // Largest weight 800 and spawnRate 5 give 800·5/1000 = 4.0, rounded up to 4 slots; 801 would
    // give 5.
    return Geometry.roundUp(totalWeight * spawnRate / 1000.0d);
  }

  public void draw(Painter g, int offX, int offY) {
    if(this.alwaysUpdate || GameMap.highQualityEnabled) {
      int n = particles.length;
      for (int i = 0; i < n; ++i) {
        if(onScreen[i]) {
          // Offsets are negated, so offX and offY act as a scroll subtracted from particle
          // positions.
          particles[i].draw(g, -offX, -offY);
        }
      }
    }
  }

  public void killAll() {
    int totalCount = particles.length;
    for(int i = 0; i < totalCount; ++i) {
      // onScreen is left set; the next update clears it for every dead slot.
      this.alive[i] = false;
    }
  }

  public int findFreeSlot() {
    int result = -1;
    int n = this.particles.length;
    for(int i = 0; i < n; ++i) {
      if(!this.alive[i]) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Shares the colors and weights arrays but builds a new, empty pool.
   */
  public ParticleEmitter copy() {
    return new ParticleEmitter(this.frameSetIndex, this.animIndex, this.colors, this.weights, this.radius, this.spawnRate, this.alwaysUpdate);
  }

  /**
   * Live particles age on every call. New ones spawn only when allowed and in high quality or
   * alwaysUpdate.
   */
  public void update(int elapsed, boolean spawnNew) {
    this.updateParticles(elapsed);
    if(spawnNew && (this.alwaysUpdate || GameMap.highQualityEnabled)) {
      this.spawn(elapsed);
    }
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
