/*
 * Persists game progress through one static TagCompound. Setters only change memory, and markDirty
 * writes the whole compound to record 1 of Game.activeInstance, which loadOrReset reads back.
 * saveGame and restoreGame mirror the run state in keys 0, 1, 2, 14 and 16. saveEntities and
 * loadEntities do the same for a level checkpoint in keys 4 to 7, plus per-zone and per-actor
 * flags. storeLimits and the single-key setters leave the write to a later markDirty.
 */
package unnamed;

/**
 * Static save-data facade over one TagCompound keyed by integers: keys 0 to 19 hold single values,
 * 1000+ zones, 2000+ actors, 2500+ level unlocks, 3000+ three keys per level, and 4000+
 * achievement flags. init must run before any other call, since store starts null.
 */
public class GameData {
  static TagCompound store;
  public static int timeoutMs = 5000;

  public static boolean isLevelUnlocked(int index)
  {
    return store.getBool(index + 2500);
  }

  public static void setImmortalProgress(int value)
  {
    store.setInt(13, value);
  }

  public static boolean isLevelCompleted(int index)
  {
    return store.getBool(index * 3 + 3000);
  }

  public static int getBestTime(int index)
  {
    return store.getInt(index * 3 + 3001);
  }

  public static int getLeastDeaths(int index)
  {
    return store.getInt(index * 3 + 3002);
  }

  public static boolean isAchievementUnlocked(int index)
  {
    return store.getBool(index + 4000);
  }

  public static void setControlMode(int mode)
  {
    store.setInt(11, mode);
  }

  public static void saveGame(Actor actor)
  {
    // Key 0 folds the current count into the running total, so the total that restoreGame reads
    // back already includes it.
    store.setInt(0, actor.stats.total + actor.stats.current);
    store.setInt(1, actor.clock.remaining);
    store.setInt(2, actor.levelIndex);

    // Key 14 is written and read only while achievement flag 4 is clear; once that flag is set,
    // reserve is neither saved nor restored.
    if (!isAchievementUnlocked(4))
    {
      store.setInt(14, actor.stats.reserve + actor.level.savedIndex);
    }

    store.setBool(16, actor.stats.marked);
    markDirty();
  }

  public static void markDirty()
  {
    store.writeTo(Game.activeInstance, 1);
  }

  public static void loadOrReset()
  {
    if (!store.readFrom(Game.activeInstance, 1))
    {
      resetProgress();
    }
  }

  public static int getCurrentLevel()
  {
    return store.getInt(2);
  }

  /**
   * True when the checkpoint level in key 4 matches the level that saveGame last stored in key 2.
   */
  public static boolean isLevelInProgress()
  {
    return store.getInt(2) == store.getInt(4);
  }

  public static boolean isMusicOn()
  {
    return store.getBool(8);
  }

  public static boolean isSfxOn()
  {
    return store.getBool(9);
  }

  public static boolean isHighQuality()
  {
    return store.getBool(18);
  }

  public static boolean getDialogDisplayed()
  {
    return store.getBool(15);
  }

  public static int getImmortalProgress()
  {
    return store.getInt(13);
  }

  public static boolean isMarketRatingSubmitted()
  {
    return store.getBool(19);
  }

  public static void resetProgress()
  {
    // Key 17 records that first-run settings were applied, so later resets keep the player's
    // settings and clear only the progress keys below.
    if (!store.getBool(17))
    {
      setSfxOn(true);
      // setMusicOn writes key 18, which isHighQuality reads, and setFlag8 writes key 8, which
      // isMusicOn reads.
      setMusicOn(StateManager.isHighDensity);
      setFlag8(true);
      store.setInt(11, 2);
      store.setBool(17, true);
    }

    if (!isLevelUnlocked(0))
    {
      setLevelUnlocked(0, true);
    }

    // Only keys 0, 1, 2, 13, 14, 3, 19 and 15 are reset here; checkpoint keys 4 to 7, level
    // records, other unlocks and achievement flags are kept.
    store.setInt(0, 0);
    store.setInt(1, 14400000);
    store.setInt(2, 0);
    store.setInt(13, 0);
    store.setInt(14, 0);
    setTutorialViewed(false);
    setMarketRatingSubmitted(false);
    setDialogDisplayed(false);
    markDirty();
  }

  public static int getControlMode()
  {
    return store.getInt(11);
  }

  public static void setLevelUnlocked(int index, boolean value)
  {
    store.setBool(index + 2500, value);
  }

  public static void restoreGame(Actor actor)
  {
    actor.stats.total = store.getInt(0);
    actor.clock.remaining = store.getInt(1);
    actor.levelIndex = store.getInt(2);

    if (!isAchievementUnlocked(4))
    {
      actor.stats.reserve = store.getInt(14);
    }

    actor.stats.setMarked(store.getBool(16));
  }

  public static void setAchievementUnlocked(int index, boolean value)
  {
    store.setBool(index + 4000, value);
    // Only unlocking is written out at once; clearing a flag stays in memory until the next
    // markDirty.
    if (value)
    {
      markDirty();
    }
  }

  public static void storeLimits(Actor actor)
  {
    // Each level keeps three slots from key 3000: completed flag and two lowest values.
    int base = actor.levelIndex * 3;
    if (!isLevelCompleted(actor.levelIndex))
    {
      store.setBool(base + 3000, true);
    }
    int bound1 = getBestTime(actor.levelIndex);
    // A negative stored value counts as no record; e.g. with 5000 stored, an elapsed time of 4200
    // overwrites key base + 3001 and 6000 leaves it.
    if (bound1 < 0 || actor.clock.levelTimer.elapsed < bound1)
    {
      store.setInt(base + 3001, actor.clock.levelTimer.elapsed);
    }
    int bound2 = getLeastDeaths(actor.levelIndex);
    if (bound2 < 0 || actor.stats.current < bound2)
    {
      store.setInt(base + 3002, actor.stats.current);
    }
  }

  public static void saveEntities(Actor actor)
  {
    store.setInt(4, actor.levelIndex);
    store.setInt(5, actor.stats.current);
    store.setInt(6, actor.clock.levelTimer.elapsed);
    store.setInt(7, actor.level.currentIndex);
    int length;
    if (actor.level.zones != null)
    {
      length = actor.level.zones.length;

      for (int i = 0; i < length; ++i)
      {
        // Zone flags are true for any nonzero state, whereas the actor flags below are true only
        // for state 0.
        store.setBool(i + 1000, actor.level.zones[i].state != 0);
      }
    }

    if (actor.level.actors != null)
    {
      length = actor.level.actors.length;

      for (int i = 0; i < length; ++i)
      {
        store.setBool(i + 2000, actor.level.actors[i].state == 0);
      }
    }

    markDirty();
  }

  public static void loadEntities(Actor actor)
  {
    // A checkpoint saved for another level is ignored, and the actor is left untouched.
    if (store.getInt(4) == actor.levelIndex)
    {
      actor.stats.current = store.getInt(5);
      actor.clock.levelTimer.setElapsed(store.getInt(6));
      actor.level.currentIndex = store.getInt(7);
      int length;
      Zone cont;
      if (actor.level.zones != null)
      {
        length = actor.level.zones.length;

        for (int i = 0; i < length; ++i)
        {
          cont = actor.level.zones[i];
          // Zones are only switched on, never off, so a zone that is already active stays active
          // whatever was saved.
          if (cont.state == 0 && store.getBool(i + 1000))
          {
            cont.onAction(true);
          }
        }

        actor.level.saveIndex();
      }

      if (actor.level.actors != null)
      {
        length = actor.level.actors.length;

        for (int i = 0; i < length; ++i)
        {
          boolean savedValue = store.getBool(i + 2000);
          ToggleObject toggle = actor.level.actors[i];
          // Actors are toggled both ways to match the saved flag: true restores state 0 and false
          // restores state 1.
          if (toggle.state == 1 && savedValue)
          {
            toggle.setState(0);
          } else if (toggle.state == 0 && !savedValue)
          {
            toggle.setState(1);
          }
        }

        actor.level.refreshActors();
      }
    }
  }

  public static void init()
  {
    store = new TagCompound();
  }

  public static void setTutorialViewed(boolean value) {
    store.setBool(3, value);
  }

  public static void setMusicOn(boolean musicOn) {
    store.setBool(18, musicOn);
    // Besides the stored flag, this also switches GameMap.highQualityEnabled.
    GameMap.highQualityEnabled = musicOn;
  }

  public static void setFlag8(boolean value) {
    store.setBool(8, value);
  }

  public static void setSfxOn(boolean value) {
    store.setBool(9, value);
  }

  public static void setDialogDisplayed(boolean value) {
    store.setBool(15, value);
  }

  public static void setMarketRatingSubmitted(boolean value) {
    store.setBool(19, value);
  }
}
