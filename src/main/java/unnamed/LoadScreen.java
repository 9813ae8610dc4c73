/*
 * Builds the title screen's assets one piece per update tick, then hands control to it. Each
 * update calls runPhase. It loads a background, a tile set, an animated sprite and a set of toggle
 * buttons into the shared TitleScreen instance, then asks that screen to build its menu. While
 * this happens, the optional startup scene keeps painting. On the final phase input is turned back
 * on, and the game either resumes a saved level through the title screen's continue action or
 * replaces this state with the title screen.
 */
package unnamed;

public class LoadScreen extends GameState {
   int phase;
   int[] points;
   ButtonSprite itemSprite;
   TextItem textItem;
   StartupScene startup;
   int startFrame;
   TitleScreen titleScreen;

   /**
    * Passing null, as MainMenu does, means paint draws nothing and phase 5 always replaces this
    * state with the title screen.
    */
   public LoadScreen() {
      this((StartupScene)null);
   }

   public LoadScreen(StartupScene sceneRef) {
      this.startup = sceneRef;
      if(this.startup == null) {
         this.startFrame = 0;
      } else {
         this.startFrame = this.startup.frame;
      }

      this.titleScreen = new TitleScreen();
   }

   /**
    * Frees the level-6 textures that runPhase tagged while loading.
    */
   public void onExit() {
      this.releaseTextures(6);
   }

   /**
    * Performs one loading phase per call and returns true only on the call that finishes phase 4.
    * Textures load under level 6, and the caller's level is restored afterwards. Phase 5 never
    * advances, so every later call repeats the hand-off.
    */
   public boolean runPhase() {
      int previousLevel = TextureLibrary.getLevel();
      TextureLibrary.setLevel(6);
      boolean done = false;
      // Only a startup scene with saved progress skips straight to continuing; for example,
      // current level 3 resumes level 3 through Stage.enterLevel.
      if(this.phase == 5) {
         Game.activeInstance.ticker.input.setEnabled(true, true);
         if(this.startup != null && (GameData.getCurrentLevel() > 0 || GameData.isLevelInProgress())) {
            this.titleScreen.handleClick(this.titleScreen.continueGame);
         } else {
            StateManager.replaceState(this.titleScreen);
         }
      } else {
         switch(this.phase) {
         case 0:
            this.titleScreen.backgroundImage = ResourceLoader.getImage(1247);
            break;
         case 1:
            this.titleScreen.tileSet = ResourceLoader.loadTileSet(1171);
            break;
         case 2:
            TileSet tiles = ResourceLoader.loadSpriteTiles(1165, 1093);
            this.titleScreen.animation = new AnimatedSprite(tiles.getTileSet());
            this.titleScreen.animation.setFrame(0);
            break;
         case 3:
            this.textItem = new TextItem(Game.textIdPrimary, 65, 120, 350);
            this.textItem.load();
            SpriteLayer spriteLayer = new SpriteLayer(new ImageRef(1170, 1094, 0));
            // Keeps the first five points of the layer, so the layer must supply at least five or
            // the copy fails.
            this.points = new int[5];
            int[] layerPoints = spriteLayer.getPoints();
            int length = this.points.length;

            for(int i = 0; i < length; ++i) {
               this.points[i] = layerPoints[i];
            }

            this.itemSprite = new ImageSprite2(1170, 1094, 0, 80, 300);
            this.itemSprite.load();
            String newGameText = Game.activeInstance.getString(1);
            // All buttons share one point array and one text item template, but each gets its own
            // region id. Only newGame uses the original sprite; the rest take copies.
            this.titleScreen.newGame = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary, this.itemSprite, this.textItem.withText(newGameText.toUpperCase()), RegionFactory.create((byte)-31, this.points), 65, -1);
            this.titleScreen.continueGame = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(173).toUpperCase()), RegionFactory.create((byte)-12, this.points), 65, -1);
            this.titleScreen.backToMenu = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(13).toUpperCase()), RegionFactory.create((byte)-35, this.points), 65, -1);
            this.titleScreen.backToMenu.setVisible(true);
            this.titleScreen.options = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(2).toUpperCase()), RegionFactory.create((byte)-13, this.points), 65, -1);
            this.titleScreen.extras = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(3).toUpperCase()), RegionFactory.create((byte)-14, this.points), 65, -1);
            this.titleScreen.exit = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(4).toUpperCase()), RegionFactory.create((byte)-15, this.points), 65, -1);
            this.titleScreen.back = new ToggleButton(Game.textIdPrimary, Game.textIdSecondary,
				  this.itemSprite.copy(), this.textItem.withText(Game.activeInstance.getString(5).toUpperCase()), RegionFactory.create((byte)-16, this.points), 65, -1);
            break;
         case 4:
            // This runs after every button exists, because buildButtons lists them and sets their
            // visibility.
            this.titleScreen.buildButtons();
            done = true;
         }

         // Advances only after phases 0 to 4, so the next update runs the following step.
         ++this.phase;
      }

      TextureLibrary.setLevel(previousLevel);
      return done;
   }

   public void paint(CanvasGraphics canvas) {
      if(this.startup != null) {
         this.startup.paint(canvas);
      }

   }

   public void update(int elapsed) {
      this.runPhase();
   }
}
