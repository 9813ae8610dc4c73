/*
 * Maps game progress and settings onto numbered keys of one Properties store, saved and loaded
 * under id 1. Low keys hold global values; key 2 is the current level and key 4 the level whose
 * in-level state is stored. Keys 1000+i hold item flags, 2000+i switch flags, 2500+i level
 * unlocks, 3000 + 3*level per-level stats and 4000+i achievements. init must run before any other
 * method. Setters change only memory unless the method calls saveGame.
 */
package dante.save;

import dante.DanteCanvas;
import dante.entity.Item;
import dante.entity.Switch;
import dante.io.GameStat;
import dante.io.UserStat;
import dante.level.Level;
import dante.scenes.GameScene;

import tbs.properties.Properties;

public class InfernoPersistence
{

	static Properties properties;


    public static UserStat userStats = new UserStat();
	public static GameStat gameStats = new GameStat();
	public static int maxScore = 5000;
	
	public static void init()
	{
		properties = new Properties();
	}

	public static void saveGame()
	{
		properties.save( 1 );
	}

	// saving game and level stats/state

	public static void loadData()
	{
		// A failed load restores defaults. A version-0 store gets key 4 set to -1, so its stored
		// level state matches no level.
		if ( !properties.load( 1 ) )
		{
			resetGameData();
		}
		else if ( properties.getVersionNumber() == 0 )
		{
			properties.setIntProperty( 4 , -1 );
		}
	}

	public static void setTutorialViewed( boolean isViewed )
	{
		properties.setBoolProperty( 3 , isViewed );
	}

	public static int getCurrentLevel()
	{
		return properties.getIntProperty( 2 );
	}

	public static boolean isLevelInProgress()
	{
		// True when the stored in-level state belongs to the current level.
		return properties.getIntProperty( 2 ) == properties.getIntProperty( 4 );
	}

	public static boolean isMusicEnabled()
	{
		return properties.getBoolProperty( 8 );
	}

	public static boolean isSfxEnabled()
	{
		return properties.getBoolProperty( 9 );
	}

	public static boolean isHighQualityEnabled()
	{
		return properties.getBoolProperty( 18 );
	}

	public static void setHighQualityEnabled (boolean isHighQuality )
	{
		properties.setBoolProperty( 18 , isHighQuality );
		// Mirrors the value into Level.highQualityEnabled so the running game sees it at once.
		Level.highQualityEnabled = isHighQuality;
	}

	public static void setMusicEnabled( boolean enabled )
	{
		properties.setBoolProperty( 8 , enabled );
	}

	public static void setSfxEnabled( boolean enabled )
	{
		properties.setBoolProperty( 9 , enabled );
	}

	public static void setDialogDisplayed( boolean b )
	{
		properties.setBoolProperty( 15 , b );
	}

	public static boolean getDialogDisplayed()
	{
		return properties.getBoolProperty( 15 );
	}

	public static void setLevelUnlocked( int index , boolean unlocked )
	{
		// For example, level 3 uses key 2503.
		properties.setBoolProperty( index + 2500 , unlocked );
	}

	public static boolean isLevelUnlocked( int index )
	{
		return properties.getBoolProperty( index + 2500 );
	}

	public static void saveCurrentGameState( GameScene gameScene )
	{
		// Stores the running death total including the current level's deaths.
		properties.setIntProperty( 0 , gameScene.player.deathCount + gameScene.player.levelDeathCount );
		properties.setIntProperty( 2 , gameScene.levelIndex );
		// The pickup total is stored and restored only while achievement 4 is not unlocked.
		if ( !getAchievementUnlocked( 4 ) )
		{
			properties.setIntProperty( 14 , gameScene.player.pickupTotal + gameScene.level.collectedPickupCount );
		}
		properties.setBoolProperty( 16 , gameScene.player.shieldEquipped );
		saveGame();
	}

	public static void loadCurrentGameState( GameScene gameScene )
	{
		gameScene.player.deathCount = properties.getIntProperty( 0 );
		// The remaining time is rebuilt from completed-level best times rather than read from a
		// key.
		gameScene.hud.remainingTime = getRemainingTimeToSaveBeatrice();
		gameScene.levelIndex = properties.getIntProperty( 2 );
		if ( !getAchievementUnlocked( 4 ) )
		{
			gameScene.player.pickupTotal = properties.getIntProperty( 14 );
		}
		gameScene.player.equipShieldOfFaith( properties.getBoolProperty( 16 ) );
	}

	public static int getImmortalProgress()
	{
		return properties.getIntProperty( 13 );
	}

	public static void setImmortalProgress( int value )
	{
		properties.setIntProperty( 13 , value );
	}

	public static void setMarketRatingSubmitted( boolean submitted )
	{
		properties.setBoolProperty( 19 , submitted );
	}

	// resetting game data

	public static void resetGameData()
	{
		// Key 17 marks that first-run defaults were applied, so sound, music, quality and control
		// choices survive later resets.
		if ( !properties.getBoolProperty( 17 ) )
		{
			properties.setBoolProperty( 9 , true );
			setHighQualityEnabled(DanteCanvas.highQualityDefault);
			properties.setBoolProperty( 8 , true );
			properties.setIntProperty( 11 , 2 );
			properties.setBoolProperty( 17 , true );
		}
		if ( !isLevelUnlocked( 0 ) )
		{
			setLevelUnlocked( 0 , true );
		}
		properties.setIntProperty( 0 , 0 );
		// Starting time budget, the same value getRemainingTimeToSaveBeatrice starts from.
		properties.setIntProperty( 1 , 14400000 );
		properties.setIntProperty( 2 , 0 );
		properties.setIntProperty( 13 , 0 );
		properties.setIntProperty( 14 , 0 );
		properties.setBoolProperty( 3 , false );
		setMarketRatingSubmitted( false );
		setDialogDisplayed( false );
		saveGame();
	}

	// additional save functions

	public static void saveLevelStats( GameScene gameScene )
	{
		// Each level owns three keys. Level 5 uses 3015 for completed, 3016 for best time and 3017
		// for least deaths.
		int baseIndex = gameScene.levelIndex * 3;
		if ( !getLevelCompleted( gameScene.levelIndex ) )
		{
			properties.setBoolProperty( 3000 + baseIndex , true );
		}
		int timeOfLevel = getLevelStatBestTime( gameScene.levelIndex );
		// A negative stored value means no record; otherwise only a lower value replaces it.
		// Nothing is written to storage here.
		if ( ( timeOfLevel < 0 ) || ( gameScene.hud.timer.value < timeOfLevel ) )
		{
			properties.setIntProperty( 3001 + baseIndex , gameScene.hud.timer.value );
		}
		int deathsOfLevel = getLevelStatLeastDeaths( gameScene.levelIndex );
		if ( ( deathsOfLevel < 0 ) || ( gameScene.player.levelDeathCount < deathsOfLevel ) )
		{
			properties.setIntProperty( 3002 + baseIndex , gameScene.player.levelDeathCount );
		}
	}

	public static boolean getLevelCompleted( int levelIndex )
	{
		return properties.getBoolProperty( ( levelIndex * 3 ) + 3000 );
	}

	public static int getLevelStatBestTime( int levelIndex )
	{
		return properties.getIntProperty( ( levelIndex * 3 ) + 3001 );
	}

	public static int getLevelStatLeastDeaths( int levelIndex )
	{
		return properties.getIntProperty( ( levelIndex * 3 ) + 3002 );
	}

	public static void setAchievementUnlocked( int achievementIndex , boolean unlocked )
	{
		properties.setBoolProperty( 4000 + achievementIndex , unlocked );
		// Only an unlock is written to storage at once.
		if ( unlocked )
		{
			saveGame();
		}
	}

	public static boolean getAchievementUnlocked( int index )
	{
		return properties.getBoolProperty( 4000 + index );
	}

	public static void saveCurrentLevelState( GameScene gameScene )
	{
		properties.setIntProperty( 4 , gameScene.levelIndex );
		properties.setIntProperty( 5 , gameScene.player.levelDeathCount );
		properties.setIntProperty( 6 , gameScene.hud.timer.value );
		properties.setIntProperty( 7 , gameScene.level.currentSafeZoneId );
		if ( gameScene.level.items != null )
		{
			int n = gameScene.level.items.length;
			for ( int i = 0; i < n; i++ )
			{
				// Flag is true for any item whose state is not 0; switches store true when their
				// state is 0.
				properties.setBoolProperty( 1000 + i , gameScene.level.items[i].state != 0 );
			}
		}
		if ( gameScene.level.switches != null )
		{
			int n = gameScene.level.switches.length;
			for ( int i = 0; i < n; i++ )
			{
				properties.setBoolProperty( 2000 + i , gameScene.level.switches[i].state == 0 );
			}
		}
		saveGame();
	}

	public static void loadCurrentLevelState( GameScene gameScene )
	{
		// Restores only when the stored state was saved for this same level.
		if ( properties.getIntProperty( 4 ) == gameScene.levelIndex )
		{
			gameScene.player.levelDeathCount = properties.getIntProperty( 5 );
			gameScene.hud.timer.setTimerValue( properties.getIntProperty( 6 ) );
			gameScene.level.currentSafeZoneId = properties.getIntProperty( 7 );
			if ( gameScene.level.items != null )
			{
				int n = gameScene.level.items.length;
				for ( int i = 0; i < n; i++ )
				{
					Item item = gameScene.level.items[i];
					// Only items still in state 0 whose flag is set are removed; no other item is
					// changed.
					if ( ( item.state == 0 ) && properties.getBoolProperty( 1000 + i ) )
					{
						item.removalLogic( true );
					}
				}
				gameScene.level.saveCurrentPickupsState();
			}
			if ( gameScene.level.switches != null )
			{
				int n = gameScene.level.switches.length;
				for ( int i = 0; i < n; i++ )
				{
					boolean wasDisabled = properties.getBoolProperty( 2000 + i );
					Switch switcH = gameScene.level.switches[i];
					// Each switch is set to match its stored flag, then the level records its
					// current pickups and switches.
					if ( ( switcH.state == 1 ) && wasDisabled )
					{
						switcH.setState( 0 );
					}
					else if ( ( switcH.state == 0 ) && !wasDisabled )
					{
						switcH.setState( 1 );
					}
				}
				gameScene.level.saveCurrentSwitchState();
			}
		}
	}

	public static int getCurrentControls()
	{
		return properties.getIntProperty( 11 );
	}

	public static void setCurrentControls( int controls )
	{
		properties.setIntProperty( 11 , controls );
	}

	public static int getRemainingTimeToSaveBeatrice()
	{
		int returnValue = 14400000; // 4 hours in msec
		// Subtracts best times of levels 0 to 120 in order, stopping at the first uncompleted
		// level. For example, levels 0 and 1 done in 600000 and 900000 leave 14400000 - 1500000 =
		// 12900000.
		for ( int i = 0 ; i < 121; i++ )
		{
			if ( getLevelCompleted( i ) )
			{
 				returnValue -= getLevelStatBestTime( i );
			}
			else
			{
				break;
			}
		}
		// Never returns less than zero.
		returnValue = Math.max( returnValue , 0 ); 
		return returnValue;
	}
}
