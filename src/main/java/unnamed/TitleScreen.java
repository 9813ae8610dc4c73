/*
 * Main title menu: draws a background, an animated sprite, a list of menu buttons and two image
 * buttons, and sends menu choices to other screens. LoadScreen fills in its assets and buttons
 * from outside and finally calls buildButtons. load must also have run before onResume, paint or
 * update. Selections are queued in pendingItem: the click sound plays at once, but the screen
 * change happens in the next update.
 */
package unnamed;

public class TitleScreen extends GameState implements Observer, SelectionListener2 {
   /**
    * Set by load and cleared by onExit; MainMenu reads it to decide whether this screen must be
    * rebuilt.
    */
   boolean initialized;
   private ListContainer menuList;
   MainMenu mainMenu;
   ResultScreen resultScreen;
   ToggleButton continueGame;
   ToggleButton newGame;
   ToggleButton options;
   ToggleButton extras;
   ToggleButton exit;
   ToggleButton backToMenu;
   ToggleButton back;
   ImageButton storeButton;
   GameImage backgroundImage;
   AnimatedSprite animation;
   public TileSet tileSet;
   MenuItem pendingItem;
   private ImageButton sideButton;

   private void showQuitConfirm() {
      // Both confirm dialogs are pushed over this screen, centred horizontally at y 65.
      StateManager.pushState(new ConfirmQuitButton(this, Game.activeInstance.getString(16).toUpperCase(), StateManager.getWidth() >> 1, 65, 1032));
   }

   private void showBackConfirm() {
      StateManager.pushState(new BackToMenuButton(this, Game.activeInstance.getString(14).toUpperCase(), StateManager.getWidth() >> 1, 65, 1032));
   }

   public void load() {
      int previousLevel = TextureLibrary.getLevel();
      TextureLibrary.setLevel(6);
      this.storeButton = new ImageButton(1124, 1055, 0, 0, 0, 0, InputRegion.create((byte)-29, 0, 0, 0, 0), true);
      this.storeButton.load();
      this.storeButton.setListener(this);
      this.storeButton.setLocation(0, StateManager.getHeight());
      this.mainMenu = new MainMenu();
      this.resultScreen = new ResultScreen();
      TextureLibrary.setLevel(previousLevel);
      this.initialized = true;
      Platform.stopSound(1032);
      this.sideButton = new ImageButton(1153, 1083, 0, 1, 2, 3, InputRegion.create((byte)-23, 0, 0, 1, 1), true);
      this.sideButton.load();
      this.sideButton.setLocation(StateManager.getWidth(), 0);
      this.sideButton.setListener(this);
   }

   /**
    * Resources are released only once per load, but the sound stop runs on every call. menuList
    * must already exist from buildButtons.
    */
   public void onExit() {
      if(this.initialized) {
         super.onExit();
         this.backgroundImage = null;
         this.animation = null;
         this.tileSet = null;
         this.menuList.unload();
         this.storeButton.unload();
         this.releaseTextures(6);
         this.initialized = false;
         this.sideButton.unload();
         this.sideButton = null;
      }

      Platform.stopAll();
   }

   public void onNotify(Notifier source) {
      if(source == this.storeButton) {
         Platform.playDefault();
         Game.openStore();
      }

      // The side button behaves as if backToMenu were chosen and goes through the same queued
      // path.
      if(source == this.sideButton) {
         this.onSelect(this.backToMenu);
      }

   }

   /**
    * Only the first choice before the next update is kept; later ones are dropped until update
    * clears pendingItem.
    */
   public void onSelect(MenuItem target) {
      if(this.pendingItem == null) {
         this.pendingItem = target;
         Platform.playDefault();
      }

   }

   public void prepareMenu() {
   }

   public void onResume() {
      Game.activeInstance.ticker.input.setEnabled(true, true);
      this.storeButton.resume();
      this.prepareMenu();
      this.menuList.setEnabled(true);
      this.menuList.applyLayout();
      this.menuList.init(0);
      if(Platform.getEngine().getCurrentTrack() != 1032) {
         Platform.stopSound(1032);
      }

      this.sideButton.resume();
   }

   public void onPause() {
      this.storeButton.pause();
      this.menuList.releaseRes();
      this.sideButton.pause();
   }

   public void handleClick(MenuItem target) {
      // New game asks for confirmation when a save exists; otherwise it resets progress and starts
      // the tutorial. Continue enters the saved level in campaign mode.
      if(target == this.newGame) {
         if(GameData.getCurrentLevel() != 0) {
            this.showQuitConfirm();
         } else {
            GameData.resetProgress();
            StateManager.pushState(new TutorialScreen(false));
         }
      } else if(target == this.continueGame) {
         Stage.enterLevel(GameData.getCurrentLevel(), 0, false);
      } else if(target == this.extras) {
         StateManager.pushState(new MenuScene());
      } else if(target == this.back) {
         StateManager.pushState(this.mainMenu);
      } else if(target == this.options) {
         StateManager.pushState(new OptionsScreen(1032));
      } else if(target == this.exit) {
         StateManager.pushState(new TutorialScreen(true));
      } else if(target == this.backToMenu) {
         this.showBackConfirm();
      }

   }

   public void buildButtons() {
      boolean hasSave = GameData.getCurrentLevel() != 0;
      // With a save, continue and back replace new game: current level 4 gives five items, level 0
      // gives four.
      MenuItem[] items = hasSave?new MenuItem[]{this.continueGame, this.back, this.extras, this.options, this.exit}:new MenuItem[]{this.newGame, this.extras, this.options, this.exit};
      this.newGame.setVisible(!hasSave);
      this.continueGame.setVisible(hasSave);
      this.back.setVisible(hasSave);
      TextureLibrary.clearSlot(6);
      int[] bounds = new int[]{-100, -60, 200, 260};
      // The first two values are shifted by half the screen size, so on a 480 by 320 screen they
      // become 140 and 100.
      bounds[0] += StateManager.getWidth() >> 1;
      bounds[1] += StateManager.getHeight() >> 1;
      this.menuList = new ListContainer(items);
      this.menuList.setStyle(this);
      this.menuList.bounds(bounds);
      this.menuList.setLayout(new GridLayout(4, 10, 2));
      this.menuList.load();
   }

   public void paint(CanvasGraphics canvas) {
      int centerX = StateManager.getWidth() >> 1;
      int centerY = StateManager.getHeight() >> 1;
      canvas.drawImage(this.backgroundImage, centerX, centerY, 3);
      this.animation.drawTile(canvas, StateManager.isSmallScreen?-20:0, centerY, 0);
      this.tileSet.getTiles()[0].drawTile(canvas, centerX, 0, 0);
      this.menuList.paint(canvas);
      this.storeButton.paint(canvas);
      this.sideButton.paint(canvas);
   }

   public void update(int elapsed) {
      this.storeButton.update(elapsed);
      // Handling the queued item here and then clearing it keeps screen changes out of the
      // selection callback.
      if(this.pendingItem != null) {
         this.handleClick(this.pendingItem);
         this.pendingItem = null;
      }

      this.animation.advance(elapsed);
      this.menuList.update(elapsed);
      // Key 15 asks for confirmation before returning to the menu, just as the side button's
      // backToMenu choice does.
      if(StateManager.getHost().isKeyPressed((byte)15)) {
         this.showBackConfirm();
      }

      this.sideButton.update(elapsed);
   }
}
