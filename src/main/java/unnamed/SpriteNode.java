/*
 * One sprite of an OrbitGroup, holding its own copies of its definition's animations and emitters
 * so nodes animate independently. Each update runs a timer that kills or revives the node, then
 * finishes entry and exit animations and follows the owner's state. It then checks visibility,
 * turns the animation toward its movement and tests collision with the owner's player. setState
 * picks the animation and emitter state: 0 idle, 1 and 6 walk, 2 attack, 3 enter, 4 exit, 5 dead.
 */
package unnamed;

public class SpriteNode {
   boolean onScreen;
   public Effect anim;
   boolean moved;
   OrbitGroup owner;
   public SpriteDef def;
   final Effect idleAnim;
   final Effect walkAnim;
   final Effect attackAnim;
   final Effect enterAnim;
   final Effect exitAnim;
   final Effect deadAnim;
   final ParticleEmitter badge;
   final ParticleEmitter halo;
   public int state;
   /**
    * State applied by init; overwritten with 5 when init finds both a timeout and a revive delay.
    */
   int initState;
   /**
    * Time in the current live or dead state, compared with timeout and reviveDelay; it does not
    * grow while entering or exiting.
    */
   int stateTime;
   int animTime;
   int startX;
   int startY;
   public double posX;
   public double posY;
   /**
    * Position recorded at the last large move; moved stays true until it is updated.
    */
   double lastX;
   double lastY;
   final int timeout;
   final int reviveDelay;

   public SpriteNode(OrbitGroup owner, SpriteDef def, int startX, int startY, int initState, int timeout, int reviveDelay) {
      this.owner = owner;
      this.def = def;
      this.idleAnim = def.idleAnim.copy();
      this.idleAnim.prepare();
      this.walkAnim = def.walkAnim.copy();
      this.walkAnim.prepare();
      this.attackAnim = def.attackAnim.copy();
      this.attackAnim.prepare();
      if (def.enterAnim != null) {
         this.enterAnim = def.enterAnim.copy();
         this.enterAnim.prepare();
      } else {
         this.enterAnim = null;
      }

      if (def.exitAnim != null) {
         this.exitAnim = def.exitAnim.copy();
         this.exitAnim.prepare();
      } else {
         this.exitAnim = null;
      }

      if (def.deadAnim != null) {
         this.deadAnim = def.deadAnim.copy();
         this.deadAnim.prepare();
      } else {
         this.deadAnim = null;
      }

      if (def.badge != null) {
         this.badge = def.badge.copy();
         this.badge.prepare();
         this.badge.setLocation(startX, startY);
      } else {
         this.badge = null;
      }

      if (def.halo != null) {
         this.halo = def.halo.copy();
         this.halo.prepare();
         this.halo.setLocation(startX, startY);
      } else {
         this.halo = null;
      }

      this.startX = startX;
      this.startY = startY;
      this.posX = (double)startX;
      this.posY = (double)startY;
      this.lastX = (double)startX;
      this.lastY = (double)startY;
      this.timeout = timeout;
      this.reviveDelay = reviveDelay;
      this.initState = initState;
   }

   /**
    * Owner states 0, 1, 2 and 6 are copied only while the node is itself in one of them, so
    * entering, exiting or dead nodes are not pulled along. Owner state 4 starts an exit, and owner
    * state 5 also starts one (4), reaching 5 through the exit animation; owner state 3 leaves the
    * node alone.
    */
   private void syncState() {
      if (this.state != this.owner.state) {
         switch (this.owner.state) {
            case 0:
            case 1:
            case 2:
            case 6:
               switch (this.state) {
                  case 0:
                  case 1:
                  case 2:
                  case 6:
                     this.setState(this.owner.state);
                     break;
                  default:
                     break;
               }
               break;
            case 4:
               this.setState(this.owner.state);
               break;
            case 5:
               this.setState(4);
               break;
            default:
               break;
         }
      }

   }

   /**
    * Runs only when both timeout and reviveDelay are positive. A live node exits after timeout; a
    * dead node revives after reviveDelay unless the owner is in state 5. E.g. with timeout 3000
    * and dt 20, stateTime reaches 3000 after 150 updates and the exit starts on the next one.
    */
   private void tickTimer(int dt) {
      if (this.timeout > 0 && this.reviveDelay > 0) {
         switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 6:
               if (this.stateTime >= this.timeout) {
                  this.setState(4);
               }
               break;
            case 5:
               if (this.owner.state != 5 && this.stateTime >= this.reviveDelay) {
                  this.setState(3);
               }
         }

         if (this.state != 3 && this.state != 4) {
            this.stateTime += dt;
         }
      }

   }

   /**
    * Entry and exit end when the animation's duration has passed, or at once without an animation:
    * 3 goes to 0 and 4 goes to 5. animTime is checked before it grows, so the switch comes one
    * update after the duration is reached.
    */
   private void tickAnim(int dt) {
      switch (this.state) {
         case 3:
         case 4:
            if (this.anim == null || this.animTime >= this.anim.duration) {
               switch (this.state) {
                  case 3:
                     this.setState(0);
                     break;
                  case 4:
                     this.setState(5);
               }
            }

            this.animTime += dt;
            break;
      }

   }

   /**
    * layer selects one pass: 0 draws the halo, 1 the animation at its screen position unless
    * noShadow is set, 2 the badge.
    */
   public void draw(Renderer g, int camGx, int camGy, int layer) {
      switch (layer) {
         case 0:
            if (this.halo != null) {
               this.halo.draw(g, camGx, camGy);
            }
            break;
         case 1:
            if (!this.def.noShadow && this.anim != null) {
               int screenX = (int)this.posX - camGx;
               int screenY = (int)this.posY - camGy;
               this.anim.draw(g, screenX, screenY);
            }
            break;
         case 2:
            if (this.badge != null) {
               this.badge.draw(g, camGx, camGy);
            }
      }

   }

   /**
    * The test point is the position plus the definition's offset, and frameData[2], the third
    * value of the first frame point, is passed as the distance; dead nodes never collide.
    */
   public boolean collides(Player player) {
      int x = (int)this.posX + this.def.offsetX;
      int y = (int)this.posY + this.def.offsetY;
      return this.state == 5 ? false : player.isNear(x, y, this.def.frameData[2]);
   }

   public void init() {
      // -1 makes setState run its side effects even when initState equals the previous state.
      this.state = -1;
      if (this.initState == 0 && this.timeout > 0 && this.reviveDelay > 0) {
         this.initState = 5;
      }

      this.setState(this.initState);
      this.stateTime = 0;
      this.animTime = 0;
   }

   /**
    * Entering 3 or 4 without an entry or exit animation goes straight to 0 or 5 through a nested
    * call, then returns so the outer call does not overwrite that state. Emitters run in live and
    * entering states and stop in exiting and dead ones.
    */
   public void setState(int next) {
      if (this.state != next) {
         switch (next) {
            case 0:
               this.anim = this.idleAnim;
               if (this.anim != null) {
                  this.anim.rewind();
               }

               if (this.badge != null) {
                  this.badge.setEmitting(true);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(true);
               }
               break;
            case 1:
            case 6:
               this.anim = this.walkAnim;
               if (this.anim != null) {
                  this.anim.rewind();
               }

               if (this.badge != null) {
                  this.badge.setEmitting(true);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(true);
               }
               break;
            case 2:
               this.anim = this.attackAnim;
               if (this.anim != null) {
                  this.anim.rewind();
               }

               if (this.badge != null) {
                  this.badge.setEmitting(true);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(true);
               }
               break;
            case 3:
               this.stateTime = 0;
               this.animTime = 0;
               if (this.badge != null) {
                  this.badge.setEmitting(true);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(true);
               }

               if (this.enterAnim != null) {
                  this.anim = this.enterAnim;
                  if (this.anim != null) {
                     this.anim.rewind();
                  }
               } else {
                  this.setState(0);
                  return;
               }
               break;
            case 4:
               this.stateTime = 0;
               this.animTime = 0;
               if (this.badge != null) {
                  this.badge.setEmitting(false);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(false);
               }

               if (this.exitAnim != null) {
                  this.anim = this.exitAnim;
                  if (this.anim != null) {
                     this.anim.rewind();
                  }
               } else {
                  this.setState(5);
                  return;
               }
               break;
            case 5:
               this.anim = this.deadAnim;
               if (this.anim != null) {
                  this.anim.rewind();
               }

               if (this.badge != null) {
                  this.badge.setEmitting(false);
               }

               if (this.halo != null) {
                  this.halo.setEmitting(false);
               }
         }

         this.state = next;
      }
   }

   public void update(int dt) {
      this.tickTimer(dt);
      this.tickAnim(dt);
      this.syncState();
      this.onScreen = Camera.isOnScreen(this.anim, (int)this.posX, (int)this.posY);
      this.moved = this.lastX != this.posX || this.lastY != this.posY;
      if (this.onScreen) {
         if (this.anim != null) {
            if (this.moved) {
               double dx = this.posX - this.lastX;
               double dy = this.posY - this.lastY;
               // Rotation and lastX/lastY change only after a move of more than 5 units (|dx| +
               // |dy|) from lastX/lastY, so small steps add up: at 2 units per update the third
               // update turns the node. Rotation is skipped while the owner is in state 0 or 5.
               boolean large = Math.abs(dx) + Math.abs(dy) > 5.0D;
               if (large) {
                  if (this.owner.state != 0 && this.owner.state != 5) {
                     float angle = (float)Geometry.angleOf(dx, dy);
                     this.anim.setRotation(angle);
                  }

                  this.lastX = this.posX;
                  this.lastY = this.posY;
               }
            }

            this.anim.advance2(dt);
         }

         // Collision is tested only while on screen; a hit passes the definition's soundId to the
         // player.
         if (this.collides(this.owner.player)) {
            this.owner.player.requestAction(false, this.def.soundId);
         }
      }

      if (this.badge != null) {
         this.badge.update(dt, this.onScreen);
         // Emitters follow lastX/lastY, the last recorded large-move position, not posX/posY.
         if (this.moved) {
            this.badge.setLocation((int)this.lastX, (int)this.lastY);
         }
      }

      if (this.halo != null) {
         if (this.moved) {
            this.halo.setLocation((int)this.lastX, (int)this.lastY);
         }

         // The halo emits only while the node is visible, moving, and has emitting turned on by
         // setState.
         this.halo.update(dt, this.onScreen && this.moved && this.halo.emitting);
      }

   }
}
