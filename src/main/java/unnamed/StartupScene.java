/*
 * Loads the game in small steps, one per frame, while drawing a logo and a bar that widens from
 * the centre. update walks through three init steps, one step per sound and eighteen resource
 * steps. It then waits until nextScene, the LoadScreen created in onEnter, reports loaded, and
 * calls enterMenu. init sets up saved data, audio and input, and playStep loads textures, strings,
 * sprites, dialogs and font glyphs.
 */
package unnamed;

public class StartupScene extends GameState {
  private static final int stepCount = Platform.soundCount;
  /**
   * Sound steps plus 27; e.g. 10 sounds give 37, which paint uses as the divisor for the bar
   * width.
   */
  private static final int totalSteps = stepCount + 4 + 18 + 5;
  TileSprite logo;
  TileSprite frameA;
  TileSprite frameB;
  LoadScreen nextScene;
  int frame;
  int stepOffset;

  private void playStep(int i)
  {
    int level = TextureLibrary.getLevel();
    // Resources here go into texture level 7, which this class never releases, unlike level 1 in
    // onExit.
    TextureLibrary.setLevel(7);
    switch (i)
    {
      case 0:
        TextureLibrary.loadSpriteTiles(1129, 1060);
        break;
      case 1:
        TextureLibrary.loadSpriteTiles(1153, 1083);
        break;
      case 2:
        TextureLibrary.loadSpriteTiles(1139, 1070);
        break;
      case 3:
        TextureLibrary.loadSpriteTiles(1175, 1098);
        break;
      case 4:
        TextureLibrary.loadSpriteTiles(1155, 1085);
        break;
      case 5:
        TextureLibrary.loadSpriteTiles(1140, 1071);
        break;
      case 6:
        TextureLibrary.loadSpriteTiles(1130, 1061);
        break;
      case 7:
        TextureLibrary.loadSpriteTiles(1131, 1062);
        break;
      case 8:
        TextureLibrary.loadSpriteTiles(1172, 1096);
        break;
      case 9:
        Game.activeInstance.loadStrings(1399);
        break;
      case 10:
        int length = Sprites.spriteList.length;

        for (int j = 0; j < length; ++j)
        {
          if (Sprites.spriteList[j] != null)
          {
            Sprites.spriteList[j].load();
          }
        }

        break;
      case 11:
        try
        {
          byte[] bytes = ResourceLoader.getBytes(1277);
          // If the dialog resource fails to load, the trace is printed, dialogs stay unset and
          // loading continues with the next step.
          StateManager.setDialogs(Dialogs.load(new String(bytes)));
        } catch (ResourceException e)
        {
          e.printStackTrace();
        }

        break;
      case 12:
        Font font = TextureLibrary.getSheet(Game.textIdSecondary);
        // These pieces come from the sprite set that case 4 also loads; pieces 15, 14 and 16
        // become '<', '>' and '|' in the secondary font.
        TextureRegion[] glyphs = TextureLibrary.loadSpriteTiles(1155, 1085).getPieces();
        font.setGlyph('<', glyphs[15]);
        font.setGlyph('>', glyphs[14]);
        font.setGlyph('|', glyphs[16]);
        break;
      case 13:
        TextureLibrary.getSheet(Game.textIdPrimary);
        break;
      case 14:
        TextureLibrary.loadSpriteTiles(1187, 1110);
        break;
      case 15:
        TextureLibrary.loadSpriteTiles(1125, 1056);
        TextureLibrary.loadSpriteTiles(1138, 1069);
        break;
      case 16:
        TextureLibrary.loadSpriteTiles(1170, 1094);
        TextureLibrary.getSheet(Game.textIdTertiary);
        break;
      case 17:
        TextureLibrary.loadSpriteTiles(1124, 1055);
    }

    TextureLibrary.setLevel(level);
  }

  private void enterMenu()
  {
    String property = System.getProperty("com.evsazo.decaf.hal.iPhone.h");
    // When this system property is exactly "1", a new QuitScreen replaces the state instead of
    // nextScene.
    if (property != null && property.equals("1"))
    {
      System.out.println("Setting the new scene");
      StateManager.replaceState(new QuitScreen());
    } else
    {
      Game.ready = false;
      Game.pendingCount = 5;
      StateManager.replaceState(nextScene);
    }

    // The full-screen soft-key region with code -22 is registered in both branches.
    SoftKeyManager.addSoftKey(
      InputRegion.create((byte) -22,
        0, 0, StateManager.getWidth(), StateManager.getHeight()));
  }

  private void init(int i)
  {
    switch (i)
    {
      case 0:
        GameData.init();
        // GameData.init must come before loadOrReset, and case 1 reads flags that this load provides.
        GameData.loadOrReset();
        EntryActivity activity = Game.activeInstance;
        Game.statusText = activity.context.getProperty("MIDlet-Version");
        break;
      case 1:
        if (!GameData.isSfxOn())
        {
          Platform.getEngine().setSoundEnabled(false);
        }

        if (GameData.isMusicOn())
        {
          PlatformFeatures.hasFeature(3);
        } else
        {
          Platform.getEngine().setMusicEnabled(false);
          PlatformFeatures.hasFeature(2);
        }

        return;
      case 2:
        SoftKeyManager.setActive(true);
        InputHandler ticker = Game.activeInstance.ticker;
        ticker.initSequence(KeyCodes.allCodes, 4);
        ticker.setSequenceEnabled(true);
        ticker.createGestures();
        ticker.resetGestures(true, true);
        break;
    }
  }

  @Override
  public void onEnter()
  {
    int level = TextureLibrary.getLevel();
    TextureLibrary.setLevel(1);
    logo = TextureLibrary.loadSprite(1160, 1089).getFrame(0);
    SpriteData frameData = TextureLibrary.loadSprite(1161, 1090);
    frameA = frameData.getFrame(0);
    frameB = frameData.getFrame(1);
    TextureLibrary.setLevel(level);
    nextScene = new LoadScreen(this);
    frame = 0;
  }

  @Override
  public void onExit()
  {
    releaseLevel(1);
  }

  @Override
  public void paint(CanvasGraphics graphics)
  {
    int width = StateManager.getWidth();
    int height = StateManager.getHeight();
    int halfWidth = width >> 1;
    int halfHeight = height >> 1;
    graphics.setColor(0x0C0C0C);
    graphics.fillRect(0, 0, width, height);
    logo.draw(graphics, halfWidth, halfHeight, 0);
    // Half-width of the revealed strip: at frame 20 of 37 it is 20 × 160 / 37 = 86, so 172 px of
    // frameB show around the centre.
    int progress = frame * 160 / totalSteps;
    frameA.draw(graphics, halfWidth, halfHeight, 0);
    graphics.setClip(halfWidth - progress, 0, progress * 2, height);
    frameB.draw(graphics, halfWidth, halfHeight, 0);
    graphics.setClip(0, 0, width, height);
    StateManager.getHost().paintOverlay(graphics);
  }

  @Override
  public void update(int delta)
  {
    // One loading step per frame: init steps, then sounds, then resources.
    if (frame == 0)
    {
      // stepOffset turns frame into a zero-based index for each phase: frame 1 gives init(0), and
      // on each phase's last frame stepOffset becomes the next frame number.
      stepOffset = 1;
    } else if (frame <= 3)
    {
      init(frame - stepOffset);
      if (frame == 3)
      {
        stepOffset = frame + 1;
      }
    } else if (frame <= stepCount + 3)
    {
      // With 10 sounds, frames 4 to 13 play indices 0 to 9 and frames 14 to 31 run playStep 0 to
      // 17; with no sounds this branch is skipped and playStep starts at frame 4.
      Platform.playSoundIndex(frame - stepOffset);
      if (frame == stepCount + 3)
      {
        stepOffset = frame + 1;
      }
    } else if (frame <= stepCount + 3 + 18)
    {
      playStep(frame - stepOffset);
      if (frame == stepCount + 3 + 18)
      {
        stepOffset = frame + 1;
      }
    } else if (nextScene.isLoaded())
    {
      enterMenu();
    }

    frame++;
  }
}
