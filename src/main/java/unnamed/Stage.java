/*
 * Runs one level: owns the map, player, camera and level scene, and advances them each update. A
 * loader calls initStep with steps 1 to 4 to create the player, scene, map and pause menu in that
 * order. In campaign mode (0), finishing a level saves progress, may show a rating dialog and
 * moves on until level 120 ends the game; in mode 1 it stores results and pops back. loadLevel
 * resets currentStep to 0 and startRunning sets it to 1; a level only finishes at step 1.
 */
package unnamed;

public class Stage extends GameState {
   public GameMap map;
   public Player player;
   public int levelIndex;
   GameMenuScreen menu;
   Camera camera;
   public LevelScene levelScene;
   private boolean dialogDisplayed;
   int currentStep;
   boolean pendingMove;
   boolean hasBounds;
   int boundX;
   int boundY;
   int boundWidth;
   int boundHeight;
   boolean quickStart;
   int ratingInterval;
   public int mode;
   public DialogPlayer dialog;

   /**
    * Only campaign mode gets a dialog player; the other uses of dialog check the mode or test for
    * null first.
    */
   public Stage(int mode) {
      this.ratingInterval = 10;
      this.mode = mode;
      if(mode == 0) {
         this.dialog = new DialogPlayer(StateManager.getHost(), StateManager.getDialogs());
      }

   }

   /**
    * A campaign level whose remainder in its slot is 0 opens with an intro screen; every other
    * case goes straight to the loading screen.
    */
   public static void enterLevel(int target, int mode, boolean justLeveledUp) {
      if(mode == 0 && GameMap.remainderInSlot(target) == 0) {
         StateManager.replaceState(new LevelIntroScreen(target, mode, justLeveledUp));
      } else {
         StateManager.replaceState(new LoadingScreen(target, mode));
      }

   }

   private void leaveStage() {
      Platform.playDefault();
      this.levelScene.setControlsEnabled(false);
      this.menu.setGame(this);
      StateManager.pushState(this.menu);
   }

   /**
    * Starts the level's dialog once per level, only in campaign mode, and reports whether it is
    * running. Dialog numbers are one-based, so level index 0 plays dialog 1.
    */
   public static boolean advanceDialog() {
      GameState state = StateManager.getCurrentState();
      if(state instanceof Stage) {
         Stage stage = (Stage)state;
         if(stage.mode == 0 && !stage.dialogDisplayed) {
            stage.dialogDisplayed = true;
            stage.dialog.start(stage.levelIndex + 1, false);
            return stage.dialog.isActive();
         }
      }

      return false;
   }

   /**
    * Achievements 6 and 7 are each awarded only the first time. A panel reaches the fade scene
    * only when it was just unlocked, so repeat finishes pass null.
    */
   private void endLevel(boolean timeRemaining) {
      OptionsPanel firstAward = null;
      if(!GameData.isAchievementUnlocked(6)) {
         GameData.setAchievementUnlocked(6, true);
         firstAward = Sprites.sprite2;
      }

      OptionsPanel secondAward = null;
      if(!GameData.isAchievementUnlocked(7)) {
         GameData.setAchievementUnlocked(7, true);
         secondAward = Sprites.sprite4;
      }

      this.incrementProgress();
      GameData.storeLimits(this);
      StateManager.replaceState(new FadeScene(timeRemaining, firstAward, secondAward));
   }

   public void load() {
      int previousLevel = TextureLibrary.getLevel();
      TextureLibrary.setLevel(10);
      this.placePlayer(this.player, this.map.currentIndex, this.quickStart);
      this.levelScene.init(false);
      int slot = GameMap.findSlot(this.levelIndex);
      Platform.stopSound(Platform.effectIds[slot]);
      TextureLibrary.setLevel(previousLevel);
   }

   public void onExit() {
      if(this.map != null) {
         this.map.release();
      }

      this.levelScene.release();
      TouchRegions.remove((byte)-24);
      TouchRegions.remove((byte)-25);
      TouchRegions.remove((byte)-26);
      TouchRegions.remove((byte)-27);
      this.releaseTextures(9);
      this.releaseTextures(10);
   }

   public void setLevelIndex(int index) {
      this.levelIndex = index;
   }

   /**
    * Each case depends on the earlier ones: the scene needs this stage, and loadLevel needs the
    * player. Other steps do nothing, and the return value is always the next step.
    */
   public int initStep(int step) {
      switch(step) {
      case 1:
         this.player = new Player(Game.activeInstance.ticker);
         this.player.loadResources();
         break;
      case 2:
         this.levelScene = new LevelScene(this, 14400000);
         this.levelScene.load();
         break;
      case 3:
         boolean campaign = this.mode == 0;
         if(campaign) {
            // Restores saved campaign state before loadLevel, which also reloads saved entities
            // because campaign is passed as targeted.
            GameData.restoreGame(this);
         }

         this.loadLevel(this.levelIndex, false, campaign, false);
         break;
      case 4:
         this.menu = new GameMenuScreen();
         this.menu.buildMenu();
      }

      return 1 + step;
   }

   /**
    * Charges elapsed clock time against the time left and unlocks the new level. When the level's
    * remainder in its slot is 0 and slot minus one indexes levelSteps, the matching achievement is
    * awarded. The save happens before the prompt, so progress persists however the dialog is
    * answered.
    */
   public void advanceLevel(int levelIndex) {
      this.levelIndex = levelIndex;
      this.levelScene.timeLeft -= this.levelScene.clock.elapsed;
      GameData.setDialogDisplayed(false);
      GameData.setLevelUnlocked(this.levelIndex, true);
      boolean justLeveledUp = false;
      int slot = GameMap.findSlot(levelIndex);
      if(slot - 1 >= 0 && GameMap.remainderInSlot(levelIndex) == 0 && slot - 1 < Sprites.levelSteps.length) {
         int unlockId = Sprites.levelSteps[slot - 1];
         if(!GameData.isAchievementUnlocked(unlockId)) {
            GameData.setAchievementUnlocked(unlockId, true);
            justLeveledUp = true;
         }
      }

      GameData.saveGame(this);
      // Once the dialog is pushed the method returns and RateMarketDialog calls enterLevel later;
      // levels at or above 121 are never checked.
      if(!GameData.isMarketRatingSubmitted()) {
         int step = 2;

         // rating prompt at levels 5, 8, 12, 17, ... with a growing gap
         for(int i = 5; i < 121; i += step) {
            ++step;
            if(i == levelIndex) {
               RateMarketDialog rateDialog = new RateMarketDialog(this, "PLEASE RATE THE GAME ON THE ANDROID MARKETPLACE", StateManager.getWidth() >> 1, 65, -1, justLeveledUp);
               rateDialog.noText = "LATER";
               StateManager.pushState(rateDialog);
               return;
            }
         }
      }

      enterLevel(levelIndex, this.mode, justLeveledUp);
   }

   public void loadLevel(int level, boolean quickStart, boolean targeted, boolean zeroCamera) {
      this.levelIndex = level;
      this.currentStep = 0;
      if(this.map != null) {
         this.map.release();
      }

      this.map = new GameMap(this, this.player);
      this.map.selectEntry(level);
      this.map.init();
      this.player.setMap(this.map);
      if(targeted) {
         GameData.loadEntities(this);
      }

      this.dialogDisplayed = GameData.getDialogDisplayed();
      int screenH = StateManager.getHeight(), screenW = StateManager.getWidth();
      // Keeps the view inside the map, or inside the area from setBounds. The lower limit adds
      // half the screen and the upper subtracts half rounded up, so a 481-wide screen on a
      // 2000-pixel map gives x from 240 to 1759.
      camera.setBounds((hasBounds?boundX:0) + (screenW >> 1), (hasBounds?boundY:0) + (screenH >> 1), (hasBounds?boundX+boundWidth:map.pixelWidth) - (screenW + (screenW & 1) >> 1), (hasBounds?boundY+boundHeight:map.pixelHeight) - (screenH + (screenH & 1) >> 1));
      this.quickStart = quickStart;
      if(zeroCamera) {
         this.placePlayer(this.player, this.map.currentIndex, quickStart);
      }

   }

   /**
    * Converts the entry's offsets to a tile and back to pixels, snapping the spawn to that tile in
    * map coordinates. An unknown entry id leaves everything unchanged.
    */
   public void placePlayer(Player player, int entryId, boolean follow) {
      PressurePlate plate = this.map.findEntryById(entryId);
      if(plate != null) {
         player.spawnPlayerAtCoordinates(this.map.tileToPixelX(this.map.tileColumn(plate.offsetX)) + this.map.originX, this.map.tileToPixelY(this.map.tileRow(plate.offsetY)) + this.map.originY);
         this.pendingMove = false;
         this.map.savedIndex = this.map.restoredIndex;
         this.map.restoreIndex();
         this.map.refreshSprites();
         this.followPlayer(follow);
      }
   }

   /**
    * A finished level with zero player actions counts toward achievement 5. The tenth such level
    * unlocks it and shows its panel instead of storing the count.
    */
   public void incrementProgress() {
      if(!GameData.isAchievementUnlocked(5) && this.player.actionCount == 0) {
         int count = 1 + GameData.getImmortalProgress();
         if(count >= 10) {
            GameData.setAchievementUnlocked(5, true);
            EffectGame.particles.show(Sprites.sprite3);
         } else {
            GameData.setImmortalProgress(count);
         }
      }

   }

   public void startRunning() {
      this.setState(1);
   }

   /**
    * The size is the map's tileWidth and tileHeight times scale(8). loadLevel only honours these
    * bounds if it runs after this call.
    */
   public void setBounds(int x, int y) {
      this.hasBounds = true;
      this.boundX = x;
      this.boundY = y;
      this.boundWidth = this.map.tileWidth * Game.activeInstance.scale(8);
      this.boundHeight = this.map.tileHeight * Game.activeInstance.scale(8);
   }

   public void paint(CanvasGraphics canvas) {
      this.map.paint(canvas);
      this.levelScene.paint(canvas);
      if(this.dialog != null) {
         this.dialog.paint(canvas);
      }

   }

   /**
    * follow alone lets the camera move there over later steps; without animation, jumpTo snaps it
    * at once.
    */
   public void followPlayer(boolean animate) {
      this.camera.follow(this.player.posX, this.player.posY);
      if(!animate) {
         this.camera.jumpTo(this.player.posX, this.player.posY);
      }

   }

   public void setState(int state) {
      switch(state) {
      case 1:
         this.player.beginExit();
      }

      this.currentStep = state;
   }

   public void update(int elapsed) {
      GameCore core = Game.activeInstance;
      // Holding keys -11 and -22 together, or pressing key 7, opens the pause menu. The camera and
      // map are repositioned before the step logic runs.
      if(core.isKeyDown((byte)-11) && core.isKeyDown((byte)-22)) {
         this.leaveStage();
      }

      if(StateManager.getHost().isKeyPressed((byte)7)) {
         this.leaveStage();
      }

      this.camera.follow(this.player.posX, this.player.posY);
      this.camera.step(elapsed);
      this.map.centerOn(this.camera);
      // Steps 0 and 1 fall through into default, so the level scene also updates. A running
      // dialog, a level change or a mode-1 finish breaks out before that.
      switch(this.currentStep) {
      case 0:
      case 1:
         this.map.update(elapsed);
         if(this.dialog != null && this.dialog.isActive()) {
            if(this.dialog.update()) {
               GameData.setDialogDisplayed(true);
            }
            break;
         }

         this.player.update(elapsed);
         // A player in state 3 whose action is done respawns at the map's current entry.
         if(this.player.state == 3 && this.player.actionDone) {
            this.placePlayer(this.player, this.map.currentIndex, true);
         }

         if(this.map.pendingFlag) {
            this.levelScene.refreshScore();
         }

         boolean dirty = this.map.dirtyFlag;
         // Completion needs step 1 and player state 8. In campaign mode, index 120 or above ends
         // the game, reporting whether time was left.
         if(this.currentStep == 1 && this.player.state == 8) {
            if(this.mode == 0) {
               if(this.levelIndex >= 120) {
                  this.endLevel(this.levelScene.timeLeft > 0);
                  break;
               }

               this.incrementProgress();
               GameData.storeLimits(this);
               ++this.levelIndex;
               this.advanceLevel(this.levelIndex);
               break;
            }

            if(this.mode == 1) {
               GameData.storeLimits(this);
               StateManager.popState();
               Platform.stopSound(1032);
               break;
            }
         }
      default:
         this.levelScene.update(elapsed);
      }
   }
}
