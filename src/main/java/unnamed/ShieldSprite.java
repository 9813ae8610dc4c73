/*
 * A map sprite with two animations, one shown while engaged and one while not. setEngaged swaps
 * the animation held in child and, with alt, shows a HUD panel and plays music. tick reacts when
 * sharedActive is set, the state overlaps the sprite's points and its step is done.
 */
package unnamed;

public class ShieldSprite extends BaseSprite {
   Actor game;
   Effect engagedAnim;
   Effect disengagedAnim;
   public boolean engaged;
   public DualImageSprite spec;

   public ShieldSprite(Actor game, GameMap world, Player player, DualImageSprite spec, int x, int y) {
      super(world, player, x, y, spec.getBounds());
      this.game = game;
      this.spec = spec;
      this.engagedAnim = spec.imageA.copy();
      this.engagedAnim.prepare();
      this.disengagedAnim = spec.imageB.copy();
      this.disengagedAnim.prepare();
   }

   public static ShieldSprite create(Actor game, GameMap world, Player player, int x, int y) {
      DualImageSprite spec = LayoutConstants.largeTransition;
      ShieldSprite ent = new ShieldSprite(game, world, player, spec, x, y);
      return ent;
   }

   public void setEngaged(boolean engaged, boolean alt) {
      this.engaged = engaged;
      if (this.engaged) {
         this.child = this.engagedAnim;
         if (alt) {
            this.game.hud.show(ItemTable.slotFivePanels);
            Platform.playMusic(1025);
         }
      } else {
         this.child = this.disengagedAnim;
      }
   }

   @Override
   public void tick(int dt) {
      // When engaged this fires game.onShieldUsed once, since sharedActive is then cleared; when
      // not engaged the panel is shown on every tick the condition holds.
      if (this.sharedActive && this.state.overlapsAny(this.points, 0) && this.state.stepDone) {
         if (this.engaged) {
            Platform.playMusic(1036);
            this.game.onShieldUsed();
            this.sharedActive = false;
         } else {
            this.game.hud.show(ItemTable.slotSixPanels);
         }
      }

   }
}
