/*
 * One reusable shot flying in a straight line, with state 0 idle, 1 flying and 2 playing the end
 * effect. start sets the origin and direction; update moves the shot each frame, tests it against
 * the player and drags the particle emitter along; paintLayer draws the emitter on layer 0 and the
 * effect on layer 1. Position is recomputed from the start point and elapsed time rather than
 * added up step by step, so rounding never builds up.
 */
package unnamed;

public class Projectile {

   GameMap map;
   int state;
   Effect mainEffect;
   Effect altEffect;
   Effect current;
   ParticleEmitter emitter;
   Player player;

   int startX;
   int startY;
   int posX;
   int posY;

   private boolean visible;
   double angle;
   float radians;
   double stepLength;

   ProjectileTemplate template;
   int range;
   int maxSteps;
   boolean stopsOnBlock;
   int elapsed;
   float dirX;
   float dirY;
   boolean justStarted;

   public Projectile(GameMap map, Player player, ProjectileTemplate template, int range, double speed, boolean stopsOnBlock) {
      this.map = map;
      this.player = player;
      // maxSteps is the elapsed time that covers range: range 300 at speed 150 gives 2000, and
      // stepLength 0.15 then puts the shot 300 away at elapsed 2000.
      this.maxSteps = (int)(range * 1000.0D / speed);
      this.range = range;
      this.stopsOnBlock = stopsOnBlock;
      template.load();
      this.template = template;
      this.stepLength = speed / 1000.0D;
      this.state = 0;
      this.mainEffect = template.mainEffect.copy();
      this.mainEffect.prepare();
      this.mainEffect.setActive(template.rotates);
      if(template.altEffect != null) {
         this.altEffect = template.altEffect.copy();
         this.altEffect.prepare();
         this.altEffect.setActive(template.rotates);
      }

      this.current = this.mainEffect;
      if(template.particles != null) {
         this.emitter = template.particles.copy();
         this.emitter.prepare();
      }
   }

   private void advance(int delta) {
      // Clamping to maxSteps keeps the shot from passing its range even on a long delta.
      this.elapsed = Math.min(this.maxSteps, this.elapsed + delta);
      this.posX = Geometry.round((double)this.startX + this.stepLength * (double)this.elapsed * (double)this.dirX);
      this.posY = Geometry.round((double)this.startY + this.stepLength * (double)this.elapsed * (double)this.dirY);
      int column = this.map.tileColumn(this.posX);
      int row = this.map.tileRow(this.posY);
      // && binds first, so the shot ends either when it stops on blocks and the tile's passable
      // entry is true, or when its range is used up.
      if(this.stopsOnBlock && this.map.passable[column][row] || this.elapsed >= this.maxSteps) {
         this.setState(2);
      }

   }

   public void start(int x, int y, float angle) {
      this.setState(1);
      // Makes the first update run with delta 0, so the shot is shown at the spawn point before it
      // moves.
      this.justStarted = true;
      this.startX = x;
      this.startY = y;
      this.posX = x;
      this.posY = y;
      this.angle = (double)angle;
      this.radians = Geometry.toRadians(angle);
      this.dirX = FastMath.cos(this.radians);
      this.dirY = FastMath.sin(this.radians);
      if(this.template.rotates) {
         this.mainEffect.setRotation(angle);
         if(this.altEffect != null) {
            this.altEffect.setRotation(angle);
         }
      }

      if(this.emitter != null) {
         // Clears particles left from this slot's previous flight before the emitter moves to the
         // new origin.
         this.emitter.killAll();
         this.emitter.setLocation(this.posX, this.posY);
      }

   }

   public void paintLayer(CanvasGraphics g, int cameraX, int cameraY, int layer) {
      if(this.state == 1 || this.state == 2) {
         int screenX = this.posX - cameraX;
         int screenY = this.posY - cameraY;
         switch(layer) {
         case 0:
            if(this.emitter != null) {
               // The emitter takes the camera offsets itself, while the effect is drawn at screen
               // coordinates.
               this.emitter.draw(g, cameraX, cameraY);
            }
            break;
         case 1:
            if(this.visible) {
               this.current.draw(g, screenX, screenY);
            }
         }
      }

   }

   public boolean hitsTarget(Player target) {
      // Uses the third value of the template's first bounds record as the hit distance.
      return target.isNear(this.posX, this.posY, this.template.frameBounds[2]);
   }

   public void setState(int newState) {
      this.state = newState;
      switch(newState) {
      case 1:
         this.current = this.mainEffect;
         this.current.rewind();
         this.elapsed = 0;
         if(this.emitter != null) {
            this.emitter.setEmitting(true);
         }
         break;
      case 2:
         if(this.altEffect != null) {
            this.current = this.altEffect;
            this.current.rewind();
         } else {
            // With no end effect the shot goes straight to idle; the recursive call overwrites
            // state, and the emitter below is still stopped.
            this.setState(0);
         }

         if(this.emitter != null) {
            this.emitter.setEmitting(false);
            this.emitter.killAll();
         }
      }

   }

   public void update(int delta) {
      if(this.justStarted) {
         this.justStarted = false;
         delta = 0;
      }

      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         this.visible = Camera.isOnScreen(this.current, this.posX, this.posY);
         // At full range a visible shot plays its end effect, while an off-screen one just goes
         // idle.
         if(this.elapsed >= this.maxSteps) {
            if(this.visible) {
               this.setState(2);
            } else {
               this.setState(0);
            }
            break;
         }

         this.advance(delta);
         if(this.visible) {
            if(this.hitsTarget(this.player)) {
               this.player.requestAction(false, this.template.soundId);
            }

            this.current.advance2(delta);
         }

         if(this.emitter != null) {
            this.emitter.update(delta, this.visible);
            if(this.visible) {
               this.emitter.setLocation(this.posX, this.posY);
            }
         }
         break;
      case 2:
         this.visible = Camera.isOnScreen(this.current, this.posX, this.posY);
         // The end effect runs until its repeats run out or it leaves the screen.
         if(this.visible && this.current.getRepeatsLeft() != 0) {
            this.current.advance2(delta);
         } else {
            this.setState(0);
         }
      }

   }
}
