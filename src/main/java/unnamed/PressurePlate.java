/*
 * Plate that reacts when the player stands on it. Each tick it tests the player against its
 * points, and on the first contact after a finished step it plays a sound and music and makes its
 * id the engine's current index. Its shape and drawn child come from a FixedPointSource picked by
 * one bit.
 */
package unnamed;

public class PressurePlate extends BaseSprite {

   public FixedPointSource pointSource;
   Actor actor;
   public boolean activated;
   public int id;
   public int mode;
   public boolean sticky;

   public PressurePlate(Actor actor, FixedPointSource pointSource, int x, int y, int id, int mode, boolean sticky) {
      super(actor.map, actor.player, x, y, pointSource.getPoints());
      this.pointSource = pointSource;
      this.actor = actor;
      this.child = pointSource.frame.copy();
      this.child.prepare();
      this.id = id;
      this.mode = mode;
      this.sticky = sticky;
   }

   public static PressurePlate read(Actor actor, int x, int y, int id) {
      int sourceIndex = Game.activeInstance.readBits(1);
      int mode = Game.activeInstance.readBits(2);
      boolean sticky = Game.activeInstance.readFlag();
      return new PressurePlate(actor, LayoutConstants.transitions[sourceIndex], x, y, id, mode, sticky);
   }

   @Override
   public void tick(int delta) {
      if(this.player.overlapsAny(this.points, 0)) {
         this.player.hidden = true;
         if(this.sharedActive && this.player.stepDone) {
            if(!this.activated) {
               this.actor.sound.play(ItemTable.slotFourPanels);
               Platform.playMusic(1035);
               this.engine.setCurrentIndex(this.id);
               this.activated = true;
            }

            this.sharedActive = false;
         }
      } else if(this.player.stepDone) {
         this.activated = false;
      }

   }
}
