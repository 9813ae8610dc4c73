/*
 * Between-level dialog asking the player to rate the game. Either answer enters the stored level
 * with the stored flag; only yes opens the store page first.
 */
package unnamed;

class RateMarketDialog extends ConfirmScreen {
   final Stage stage;
   private final boolean bonusFlag;

   RateMarketDialog(Stage stage, String message, int x, int y, int target, boolean bonusFlag) {
      super(message, x, y, target);
      this.stage = stage;
      this.bonusFlag = bonusFlag;
   }

   protected void onYes() {
      // Records the submission so advanceLevel stops prompting. It then opens the store page and
      // waits one second before entering the level.
      GameData.setMarketRatingSubmitted(true);
      GameData.markDirty();
      Game.activeInstance.openUrl("market://details?id=com.example.app");

      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         ;
      }

      Stage.enterLevel(this.stage.levelIndex, this.stage.mode, this.bonusFlag);
   }

   protected void onNo() {
      Platform.playDefault();
      Stage.enterLevel(this.stage.levelIndex, this.stage.mode, this.bonusFlag);
   }

   public void paint(CanvasGraphics canvas) {
      StateManager.getInstance().paintBackground(canvas);
      super.paint(canvas);
   }
}
