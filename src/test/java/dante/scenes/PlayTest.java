package dante.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.evsazo.android.J2meTestRunner;

import constants.AchievementConstants;
import constants.ItemState;
import constants.ProjectileState;
import constants.TurretState;

import dante.DanteCanvas;
import dante.entity.Item;
import dante.entity.Turret;
import dante.hud.Hud;
import dante.save.InfernoPersistence;
import dante.save.SaveAccess;

import jg.input.PointerKeyRegion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tbs.scene.Stage;

/**
 * The play jobs, from the activity through the game's own scenes, on the packed levels: the player
 * is driven by d-pad keys and touches as a person would.
 */
@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PlayTest {

	private final Play play = new Play();

	@After
	public void tearDown() throws Exception {
		play.stop();
	}

	/** A field of the HUD that the HUD keeps to its package. */
	private static Object hud(Hud hud, String name) throws Exception {
		java.lang.reflect.Field f = Hud.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(hud);
	}

	private void newGameAt(final int level) throws Exception {
		play.run(new Runnable() {
			public void run() {
				InfernoPersistence.resetGameData();
				SaveAccess.setCurrentLevel(level);
				// the story dialog of the level is taken as seen
				InfernoPersistence.setDialogDisplayed(true);
			}
		});
	}

	private void takeSouls(GameScene s) throws Exception {
		for (Item item : s.level.items) {
			if (item.type == ItemState.ITEM_TYPES[0] && item.state == 0) {
				play.walkTo(s, s.level.getAsTileX(item.positionX), s.level.getAsTileY(item.positionY));
			}
		}
	}

	private void walkToExit(GameScene s) throws Exception {
		play.walkTo(s, s.level.getAsTileX(s.level.exits[0].positionX), s.level.getAsTileY(s.level.exits[0].positionY));
	}

	private static Play.Condition sceneIs(final Class<?> type) {
		return new Play.Condition() {
			public boolean met() {
				return type.isInstance(Stage.getScene());
			}
		};
	}

	@Test
	public void newGameGoesThroughMapAndTauntAndKeysCompleteTheLevel() throws Exception {
		play.start();
		newGameAt(0);
		play.run(new Runnable() {
			public void run() {
				// two souls short of the pickup achievement, one level short of the deathless one
				SaveAccess.setPickupTotal(98);
				InfernoPersistence.setImmortalProgress(9);
				// as the tutorial ends a new game
				GameScene.transitionToTauntScene(InfernoPersistence.getCurrentLevel(), 0, false);
			}
		});
		Play.waitFor(sceneIs(MapScene.class));
		for (int i = 0; i < 30 && !(Stage.getScene() instanceof TauntScene); i++) {
			play.touch(240, 160);
		}
		GameScene s = leaveTaunt();
		assertEquals(0, s.levelIndex);
		assertEquals(1, Play.tile(s)[0]);
		assertEquals(1, Play.tile(s)[1]);

		// the wall above the safe zone stops the player
		play.key(Play.DPAD[0], 40);
		Play.idle(400);
		assertEquals(1, Play.tile(s)[1]);

		// the exit opens with the last soul, not before
		assertEquals(2, s.level.requiredPickupCount);
		play.walkTo(s, 3, 4);
		assertEquals(1, s.level.collectedPickupCount);
		assertFalse(s.level.exits[0].activated);
		play.walkTo(s, 7, 2);
		assertEquals(2, s.level.collectedPickupCount);
		assertTrue(s.level.exits[0].activated);
		assertTrue(InfernoPersistence.getAchievementUnlocked(4));
		assertTrue(AchievementConstants.achievement4.isActive());

		walkToExit(s);
		Play.waitFor(sceneIs(TauntScene.class));
		assertTrue(InfernoPersistence.getLevelCompleted(0));
		assertTrue(InfernoPersistence.getLevelStatBestTime(0) > 0);
		assertEquals(0, InfernoPersistence.getLevelStatLeastDeaths(0));
		assertEquals(1, InfernoPersistence.getCurrentLevel());
		assertTrue(InfernoPersistence.isLevelUnlocked(1));
		assertTrue(InfernoPersistence.getAchievementUnlocked(5));
	}

	@Test
	public void touchMovesThePlayerInEachControlMode() throws Exception {
		play.start();
		for (int mode : new int[] {1, 2, 0}) {
			final int controls = mode;
			play.run(new Runnable() {
				public void run() {
					InfernoPersistence.setCurrentControls(controls);
					// level 1's story dialog would hold the player
					InfernoPersistence.setDialogDisplayed(true);
				}
			});
			GameScene s = play.level(0, 1);
			assertEquals(mode, s.hud.controlMode);
			int x = Play.tile(s)[0];
			// right: button D in mode 1, the right part of the direction pad in modes 0 and 2
			PointerKeyRegion r = mode == 1 ? (PointerKeyRegion) hud(null, "buttonD") : Hud.directionPad;
			int tx = mode == 1 ? r.x + 10 : r.x + r.width - 2;
			play.touch(tx, r.y + r.height / 2);
			Play.idle(700);
			assertEquals("mode " + mode, x + 1, Play.tile(s)[0]);
		}
	}

	@Test
	public void hazardsKillCountTheDeathAndRespawnAtTheSafeZone() throws Exception {
		play.start();
		newGameAt(2);
		final GameScene s = play.level(2, 0, true);
		assertTrue(s.level.dropTiles != null);
		int dx = s.level.getAsTileX(s.level.dropTiles[0].positionX);
		int dy = s.level.getAsTileY(s.level.dropTiles[0].positionY);
		play.walkTo(s, 3, 4);
		assertEquals(1, s.level.collectedPickupCount);
		// the drop tile shakes under the player, then falls and takes the player with it
		play.walkTo(s, dx, dy);
		Play.waitFor(new Play.Condition() {
			public boolean met() {
				return s.player.state == 3;
			}
		});
		assertEquals(1, s.player.levelDeathCount);
		Play.waitFor(new Play.Condition() {
			public boolean met() {
				return s.player.state == 0;
			}
		});
		assertEquals(1, Play.tile(s)[0]);
		assertEquals(1, Play.tile(s)[1]);
		assertEquals("1", hud(s.hud, "scoreText"));

		// a new start continues the level with its deaths and its time
		int savedTime = SaveAccess.getLevelTime();
		assertTrue(savedTime > 0);
		GameScene again = play.level(2, 0, true);
		assertEquals(1, again.player.levelDeathCount);
		assertTrue(again.hud.timer.value >= savedTime);
	}

	@Test
	public void lettingGoEarlyInARunStepStepsBackAndStops() throws Exception {
		play.start();
		newGameAt(0);
		final GameScene s = play.level(0, 0, true);
		final int right = Play.DPAD[3];
		play.inScene(new Runnable() {
			public void run() {
				// 20 ms frames: right is held until a run step is 40 ms in, then let go
				DanteCanvas.instance.keyPressed(right);
				for (int i = 0; i < 100 && !(s.player.state == 2 && s.player.moveTime == 40); i++) {
					frame(s);
				}
				DanteCanvas.instance.keyReleased(right);
				for (int i = 0; i < 10; i++) {
					frame(s);
				}
			}
		});
		assertEquals(0, s.player.state);
	}

	private static void frame(GameScene s) {
		DanteCanvas.instance.keyUpdateStates();
		s.player.update(20);
	}

	@Test
	public void itemsTakeEffectWithTheirNotification() throws Exception {
		play.start();
		newGameAt(7);
		GameScene s = play.level(7, 0, true);
		Item shield = s.level.items[0];
		assertSame(ItemState.ITEM_TYPES[1], shield.type);
		play.walkTo(s, s.level.getAsTileX(shield.positionX), s.level.getAsTileY(shield.positionY));
		assertTrue(s.player.shieldEquipped);
		assertSame(ItemState.SHIELD_OF_FAITH_NOTIFICATION, hud(s.hud, "activeButtons"));
		// a hit takes the shield instead of the life
		final GameScene shielded = s;
		play.inScene(new Runnable() {
			public void run() {
				shielded.player.hitPlayer(true, 0);
			}
		});
		assertFalse(s.player.shieldEquipped);
		assertEquals(0, s.player.levelDeathCount);

		newGameAt(10);
		s = play.level(10, 0, true);
		Item relic = s.level.items[0];
		assertSame(ItemState.ITEM_TYPES[4], relic.type);
		assertFalse(InfernoPersistence.getAchievementUnlocked(10));
		play.walkTo(s, s.level.getAsTileX(relic.positionX), s.level.getAsTileY(relic.positionY));
		assertTrue(InfernoPersistence.getAchievementUnlocked(10));
		// the pop-up is the one that the achievements list shows for flag 10
		assertTrue(AchievementConstants.allAchievements[10].isActive());
	}

	@Test
	public void aTurretShowsItsIdleAnimWhileThePlayerIsOutOfSight() throws Exception {
		play.start();
		newGameAt(6);
		final GameScene s = play.level(6, 0);
		final Turret[] turret = new Turret[1];
		play.inScene(new Runnable() {
			public void run() {
				// the packed turrets see the whole room; this one sees 8 pixels, the player is 48 away
				turret[0] = new Turret(s.level, s.player, TurretState.turretTypes[2], ProjectileState.projectileTypes[0],
						s.player.mapX + 48, s.player.mapY, new int[] { 1000 }, 8, 100, 100, true, true, false, 0, 0, 0);
				turret[0].update(20);
			}
		});
		assertNotNull(GameRun.field(turret[0], "currentAnim"));
	}

	@Test
	public void aNewCircleShowsTheMapAndItsAchievementStaysAfterARestart() throws Exception {
		play.start();
		newGameAt(22);
		GameScene s = play.level(22, 0, true);
		takeSouls(s);
		walkToExit(s);
		Play.waitFor(sceneIs(MapScene.class));
		assertEquals(23, InfernoPersistence.getCurrentLevel());
		assertTrue(InfernoPersistence.getAchievementUnlocked(0));
		assertSame(AchievementConstants.achievement0, ((MapScene) Stage.getScene()).achievement);
		// read back from the stored save, as a restart does
		play.inScene(new Runnable() {
			public void run() {
				InfernoPersistence.init();
				InfernoPersistence.loadData();
			}
		});
		assertTrue(InfernoPersistence.getAchievementUnlocked(0));
		assertEquals(23, InfernoPersistence.getCurrentLevel());
	}

	/** Replays level 0 from level select, with the given best time saved, and walks to the exit. */
	private void replayLevelZero(int bestTime) throws Exception {
		play.start();
		newGameAt(0);
		SaveAccess.setLevelStats(0, bestTime, 5);
		play.run(new Runnable() {
			public void run() {
				Stage.setScene(new MainMenuScene());
				Stage.pushScene(new LevelSelectScene());
				// as a level picked on the wheel
				Stage.pushScene(new TauntScene(0, 1));
			}
		});
		Play.waitFor(sceneIs(TauntScene.class));
		GameScene s = leaveTaunt();
		assertEquals(1, s.mode);
		takeSouls(s);
		walkToExit(s);
	}

	@Test
	public void aFasterReplayShowsTheInfoDialogAndGoesBackToLevelSelect() throws Exception {
		replayLevelZero(3600000);
		Play.waitFor(sceneIs(InfoDialog.class));
		for (int i = 0; i < 10 && !(Stage.getScene() instanceof LevelSelectScene); i++) {
			play.key(8, 60);
			Play.idle(300);
		}
		assertTrue(Stage.getScene() instanceof LevelSelectScene);
		int best = InfernoPersistence.getLevelStatBestTime(0);
		assertTrue(best > 0 && best < 3600000);
		assertEquals(0, InfernoPersistence.getLevelStatLeastDeaths(0));
	}

	@Test
	public void aSlowerReplayGoesBackToLevelSelectAndKeepsTheBest() throws Exception {
		replayLevelZero(1000);
		Play.waitFor(sceneIs(LevelSelectScene.class));
		assertEquals(1000, InfernoPersistence.getLevelStatBestTime(0));
		assertEquals(0, InfernoPersistence.getLevelStatLeastDeaths(0));
	}

	@Test
	public void theLastLevelLeadsToTheEndingThenTheMapThenTheMainMenu() throws Exception {
		play.start();
		newGameAt(120);
		GameScene s = play.level(120, 0, true);
		takeSouls(s);
		walkToExit(s);
		Play.waitFor(sceneIs(EndingScene.class));
		assertTrue(InfernoPersistence.getAchievementUnlocked(6));
		assertTrue(InfernoPersistence.getAchievementUnlocked(7));
		for (int i = 0; i < 900 && !(Stage.getScene() instanceof MapScene); i++) {
			Play.idle(100);
		}
		assertTrue(Stage.getScene() instanceof MapScene);
		for (int i = 0; i < 30 && !(Stage.getScene() instanceof MainMenuScene); i++) {
			play.touch(240, 160);
		}
		assertTrue(Stage.getScene() instanceof MainMenuScene);
	}

	/** Waits for the taunt to be shown, leaves it by its button and waits for the level to start. */
	private GameScene leaveTaunt() throws Exception {
		final TauntScene taunt = (TauntScene) Stage.getScene();
		Play.waitFor(new Play.Condition() {
			public boolean met() {
				return taunt.phase == 5;
			}
		});
		play.pointer(-22);
		Play.waitFor(new Play.Condition() {
			public boolean met() {
				return Stage.getScene() instanceof GameScene && ((GameScene) Stage.getScene()).player.state == 0;
			}
		});
		return (GameScene) Stage.getScene();
	}
}
