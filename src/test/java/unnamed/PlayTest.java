/*
 * Plays the live game in the headless emulator through Harness. Each test takes the canvas lock,
 * so the game's own loop waits, then sets up a field with quietField or loadStage. It then steps
 * tick and paint by hand and checks state after known numbers of updates. Together the tests cover
 * moving, firing, magic, tanks, pick-ups, shot collisions, dying, saving, the tutorial, volume and
 * hiding or showing the canvas. The game and its save store are shared by all tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import belralor.FTMIDlet;

public class PlayTest
{
  static Game game;

  /**
   * One game per test JVM, shared with ExitTest.
   */
  @BeforeClass
  public static void start() throws Exception {
    game = Harness.start();
  }

  @Test
  public void startShowsTheGameAndItsLoopRuns() throws Exception {
    assertSame(game, Display.getDisplay(FTMIDlet.instance).getCurrent());
    assertTrue(Game.running);
    int[] before = new int[12];
    synchronized (game) {
      // Stage 2 (column 2) has 2 + 2/2 = 3 tanks, whose positions are noted.
      Game.stage = 2;
      Game.loadStage();
      for (int i = 0; i < 3; i++) {
        before[i] = Game.enemies[i].x;
        before[i + 3] = Game.enemies[i].depth;
      }
    }
    // The lock is released, so the real loop runs about 30 updates.
    Thread.sleep(1500);
    boolean moved = false;
    synchronized (game) {
      for (int i = 0; i < 3; i++) {
        moved |= before[i] != Game.enemies[i].x || before[i + 3] != Game.enemies[i].depth;
      }
    }
    assertTrue("tanks move while the loop runs", moved);
    // A pause and start cycle must leave the same canvas current and unpaused; see the isShown
    // check in hideNotify.
    FTMIDlet.instance.pauseApp();
    FTMIDlet.instance.startApp();
    Thread.sleep(300);
    assertSame(game, FTMIDlet.gameCanvas);
    assertSame(game, Display.getDisplay(FTMIDlet.instance).getCurrent());
    assertFalse(Game.paused);
  }

  @Test
  public void directionKeysMoveAndTurnAndBlocksStop() {
    synchronized (game) {
      Harness.quietField();
      PlayerActor p = Game.player;
      // One tap moves 4 px and turns the player: facing 1 is right and 3 is down.
      Harness.tapAction(Canvas.RIGHT);
      Harness.step(1);
      assertEquals(124, p.x);
      assertEquals(1, p.step);
      Harness.tapAction(Canvas.DOWN);
      Harness.step(1);
      assertEquals(284, p.depth);
      assertEquals(3, p.step);
      // under the block {96, 110, 48, 16} of stage 1: up is a blocked turn
      p.x = 120;
      p.depth = 150;
      p.prevX = 120;
      p.prevY = 150;
      Harness.tapAction(Canvas.UP);
      // tick alone, without paint; state 6 is a turn without a step, and depth stays the same.
      game.tick();
      assertEquals(6, p.state);
      assertEquals(2, p.step);
      assertEquals(150, p.depth);
      // 6 px under it at speed 8 the step goes in and is pushed back in depth
      p.depth = 156;
      p.prevY = 156;
      p.speed = 8;
      Harness.step(1);
      Harness.tapAction(Canvas.UP);
      Harness.step(1);
      // Speed goes back to 4 so later steps move 4 px again.
      p.speed = 4;
      assertEquals(156, p.depth);
      // the field's edge
      p.x = 12;
      // 12 is the lowest x canMoveX allows, so a step left is refused.
      p.prevX = 12;
      Harness.step(1);
      Harness.tapAction(Canvas.LEFT);
      Harness.step(1);
      assertEquals(12, p.x);
    }
  }

  @Test
  public void fireLaunchesTheWeaponsShotAndSpendsAmmo() {
    synchronized (game) {
      Harness.quietField();
      Harness.tapAction(Canvas.FIRE);
      Harness.step(1);
      // Weapon 0 facing up (2) fires kind 9 + 2.
      assertEquals(1, Harness.countShots(9 + 2, 0));
      Projectile shot = Game.projectiles[0];
      // The shot starts 8 px above the player's depth of 280 and rises 8 px per update. Within 40
      // more updates it passes y 0 and frees itself.
      assertEquals(272, shot.y);
      Harness.step(1);
      assertEquals(264, shot.y);
      assertEquals(120, shot.x);
      Harness.step(40);
      assertFalse("a shot ends off the field", shot.isActive());

      Game.player.setWeapon(1);
      // A single round: firing spends it. The next fire falls back to weapon 0 and fires its shot
      // instead.
      Game.weaponAmmo[1] = 1;
      Harness.tapAction(Canvas.FIRE);
      Harness.step(1);
      assertEquals(0, Game.weaponAmmo[1]);
      assertEquals(1, Harness.countShots(4 + 2, 0));
      Harness.step(12);
      Harness.tapAction(Canvas.FIRE);
      Harness.step(1);
      assertEquals("empty: back to weapon 0", 0, PlayerActor.weaponIndex);
      assertEquals(1, Harness.countShots(9 + 2, 0));
    }
  }

  @Test
  public void magicSweepsRainsShotsAndCanBeCastAgain() {
    synchronized (game) {
      Harness.quietField();
      Game.magicCount = 1;
      // Key 0 sets bit 512; in limitedMode a cast costs one charge and starts sweep effect 5.
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(1);
      assertEquals(0, Game.magicCount);
      assertTrue(Game.magicActive);
      assertNotNull(Harness.findEffect(5));
      int rain = 0;
      // The sweep rains kind 17 shots and must end within 50 updates.
      for (int i = 0; i < 50; i++) {
        Harness.step(1);
        rain = Math.max(rain, Harness.countShots(17, 0));
      }
      assertTrue(rain > 0);
      assertFalse(Game.magicActive);
      assertNull(Harness.findEffect(5));
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(1);
      assertFalse("no charge left", Game.magicActive);

      // A second cast two updates in is refused while the sweep runs, so only one charge is spent.
      Game.magicCount = 2;
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(2);
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(1);
      assertEquals("refused while the sweep runs", 1, Game.magicCount);
      Harness.step(50);
      // With limitedMode off a cast costs nothing.
      Game.limitedMode = false;
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(1);
      assertTrue(Game.magicActive);
      assertEquals("free outside limitedMode", 1, Game.magicCount);
    }
  }

  @Test
  public void tanksFightDieOnceScoreAndClearTheStage() throws Exception {
    synchronized (game) {
      Harness.quietField();
      // Stage 11 is column 1, so 2 tanks, and stageIndex[11] is group 2.
      Game.stage = 11;
      Game.loadStage();
      assertEquals(2, Game.enemyCount);
      assertEquals(Level.blockGroups[2], Game.blocks);
      boolean fired = false;
      boolean turned = false;
      // A weighted sum of both tanks' positions; a move changes it unless the moves happen to
      // cancel out.
      int at = Game.enemies[0].x + Game.enemies[0].depth * 1000 + Game.enemies[1].x * 7 + Game.enemies[1].depth * 7000;
      for (int i = 0; i < 100; i++) {
        Harness.step(1);
        for (int k = 0; k < 18; k++) {
          fired |= Harness.countShots(k, 1) > 0;
        }
        turned |= Game.enemies[0].direction + Game.enemies[1].direction != 0;
      }
      assertTrue("tanks fire", fired);
      assertTrue("tanks turn", turned);
      assertTrue("tanks move", at != Game.enemies[0].x + Game.enemies[0].depth * 1000 + Game.enemies[1].x * 7 + Game.enemies[1].depth * 7000);

      Game.player.setScore(0);
      Tank t = Game.enemies[0];
      int hp = t.getHp();
      // A standing kind 9 blast placed on the tank does damageTable[9] = 8.
      Game.projectiles[0].launch(0, 9, 0, t.x, 0, t.depth - 5, 0, 0, 0);
      Harness.step(1);
      assertEquals(hp - 8, t.getHp());
      t.setHp(1);
      Game.projectiles[0].launch(0, 9, 0, t.x, 0, t.depth - 5, 0, 0, 0);
      Harness.step(2);
      assertFalse(t.isAlive());
      assertEquals(1, Game.enemyCount);
      assertEquals(Tank.levelScores[t.kind] * 2, Game.player.getScore());
      // The dead tank must not be counted again in later updates.
      Harness.step(20);
      assertEquals("a death counts once", 1, Game.enemyCount);

      // The last tank at 0 hp clears the stage in the next update. Stage 12 is column 2, so 3
      // tanks, and group stageIndex[12] = 0.
      Game.enemies[1].setHp(0);
      Harness.step(1);
      assertEquals(12, Game.stage);
      assertEquals(3, Game.enemyCount);
      assertTrue(Game.enemies[0].isAlive());
      assertEquals(Level.blockGroups[0], Game.blocks);
      assertEquals(1, Game.stageData[11]);
      // stage is zeroed so that reading back 12 proves the clear saved the game.
      Game.stage = 0;
      assertTrue("saved when cleared", SaveManager.loadGame());
      assertEquals(12, Game.stage);
      // The fifth spawn argument is the depth.
      Game.enemies[0].spawn(0, 1, 0, 60, 120, 0, 10, 0);
      assertEquals("spawns at its depth", 120, Game.enemies[0].depth);
    }
  }

  @Test
  public void pickUpsApplyTheirKindWithLabelAndSound() throws Exception {
    synchronized (game) {
      Harness.quietField();
      Field variant = SpriteEffect.class.getDeclaredField("variant");
      variant.setAccessible(true);
      PowerUp item = Game.powerUps[0];
      Game.shieldCount = 4;
      // Spawned on the player at (120, 280), so the next update takes it. Phase -2 marks it taken,
      // and label effect 7 carries the kind as its variant.
      item.spawn(0, 0, 120, 0, 280);
      Harness.step(1);
      assertEquals(5, Game.shieldCount);
      assertEquals(-2, item.phase);
      SpriteEffect label = Harness.findEffect(7);
      assertEquals(0, variant.getInt(label));
      Harness.step(1);
      assertEquals("taken once", 5, Game.shieldCount);
      item.spawn(0, 0, 120, 0, 280);
      Harness.step(1);
      assertEquals("shields stop at 5", 5, Game.shieldCount);

      int score = Game.player.getScore();
      // The score gain depends on Game.level, pinned here at 2.
      Game.level = 2;
      item.spawn(0, 9, 120, 0, 280);
      Harness.step(1);
      assertEquals(score + 600, Game.player.getScore());

      Game.ammo = 80;
      // Kind 5 tops up weapon 1 and caps it at 99.
      item.spawn(0, 5, 120, 0, 280);
      Harness.step(1);
      assertEquals(99, Game.weaponAmmo[1]);

      int lives = Game.lives;
      item.spawn(0, 8, 120, 0, 280);
      Harness.step(1);
      assertEquals(lives + 1, Game.lives);

      item.spawn(0, 1, 120, 0, 280);
      Harness.step(1);
      assertEquals(1, PlayerActor.weaponIndex);

      item.spawn(0, 2, 120, 0, 280);
      Harness.step(1);
      assertTrue(Game.rapidFire);
      // 300 updates outlast the rapid-fire timer.
      Harness.step(300);
      assertFalse("timers run out", Game.rapidFire);
    }
  }

  @Test
  public void shotsMeetShotsAndPickUps() {
    synchronized (game) {
      Harness.quietField();
      // The player's kind 13 shot and an enemy's kind 9 shot stand on the same spot; both end, and
      // 13 leaves a kind 8 follow-up.
      Game.projectiles[0].launch(0, 13, 0, 60, 0, 100, 2, 0, 0);
      Game.projectiles[1].launch(1, 9, 0, 60, 0, 100, 3, 1, 0);
      Harness.step(1);
      assertEquals(0, Harness.countShots(13, 0) + Harness.countShots(9, 1));
      assertEquals("13 leaves a follow-up", 1, Harness.countShots(8, 0));

      Harness.quietField();
      PowerUp crate = Game.powerUps[0];
      crate.spawn(0, 9, 60, 0, 100);
      // Depth 95 lies inside the crate's box from 84 to 100.
      Game.projectiles[0].launch(0, 9, 0, 60, 0, 95, 2, 0, 0);
      Harness.step(1);
      assertEquals("kind 9 shoots back", 1, Harness.countShots(8, 0));

      Harness.quietField();
      crate.spawn(0, 10, 60, 0, 100);
      PowerUp other = Game.powerUps[1];
      other.spawn(1, 9, 180, 0, 100);
      // Magic blasts do 10 a hit: they wear down the 30 hit points of kind 9, but kind 10 is not
      // hurt by them.
      Game.projectiles[0].launch(0, 17, 0, 60, 0, 95, 0, 0, 0);
      Game.projectiles[1].launch(1, 17, 0, 180, 0, 95, 0, 0, 0);
      Harness.step(10);
      assertTrue("17 does not hurt 10", crate.isActive());
      assertFalse(other.isActive());
    }
  }

  @Test
  public void enemyShotsHurtOnceAndKill() {
    synchronized (game) {
      Harness.quietField();
      PlayerActor p = Game.player;
      // An enemy kind 9 blast on the player takes 100 to 92.
      Game.projectiles[0].launch(0, 9, 0, 120, 0, 270, 3, 1, 0);
      Harness.step(2);
      assertEquals(92, p.getHp());
      Game.limitedMode = false;
      Game.projectiles[0].launch(0, 9, 0, 120, 0, 270, 3, 1, 0);
      Harness.step(2);
      assertEquals("no harm outside limitedMode", 92, p.getHp());
      Game.limitedMode = true;

      Game.lives = 2;
      // 5 hp dies to the next hit and costs a life. switchScreen then brings the player back after
      // 40 updates with full hp on the same stage.
      p.setHp(5);
      Game.projectiles[0].launch(0, 9, 0, 120, 0, 270, 3, 1, 0);
      Harness.step(2);
      assertEquals(1, Game.lives);
      assertFalse(p.isAlive());
      Harness.step(40);
      assertTrue("back in play", p.isAlive());
      assertEquals(100, p.getHp());
      assertEquals(1, Game.stage);

      p.setHp(5);
      Game.projectiles[0].launch(0, 9, 0, 120, 0, 270, 3, 1, 0);
      // The last life: 2 updates for the hit and 40 for the screen end in startOver.
      Harness.step(42);
      assertEquals("no lives left: starts over", 0, Game.stage);
      assertEquals(3, Game.lives);
      assertTrue(p.isAlive());
    }
  }

  @Test
  public void saveAndLoadKeepEverySavedField() throws Exception {
    synchronized (game) {
      // The constructor found no save, so it began the tutorial.
      assertEquals("no store at start: a new game", 0, Harness.firstTutorialStep);
      try {
        // With store "FT" deleted, loadGame reports no save.
        RecordStore.deleteRecordStore("FT");
      } catch (Exception e) {
        // none yet
      }
      assertFalse(SaveManager.loadGame());
      Game.stage = 7;
      Game.stageData[6] = 1;
      Game.magicCount = 4;
      Game.lives = 2;
      Game.itemCounts[3] = 5;
      Game.weaponAmmo[2] = 33;
      Game.player.setLevel(3);
      Game.limitedMode = true;
      assertTrue(SaveManager.saveGame());
      Game.stage = 0;
      Game.stageData[6] = 0;
      Game.magicCount = 0;
      Game.lives = 0;
      Game.itemCounts[3] = 0;
      Game.weaponAmmo[2] = 0;
      Game.player.setLevel(0);
      Game.limitedMode = false;
      assertTrue(SaveManager.loadGame());
      assertEquals(7, Game.stage);
      assertEquals(1, Game.stageData[6]);
      assertEquals(4, Game.magicCount);
      assertEquals(2, Game.lives);
      assertEquals(5, Game.itemCounts[3]);
      assertEquals(33, Game.weaponAmmo[2]);
      assertEquals(3, Game.player.getLevel());
      assertTrue(Game.limitedMode);
    }
  }

  @Test
  public void tutorialStepsInOrderToTheEnd() {
    synchronized (game) {
      Harness.quietField();
      Game.limitedMode = false;
      Game.tutorialStep = 0;
      // Steps must follow right, left, down; a wrong key at step 0 changes nothing.
      Harness.tapAction(Canvas.LEFT);
      Harness.step(1);
      assertEquals("in order only", 0, Game.tutorialStep);
      int[] keys = { Canvas.RIGHT, Canvas.LEFT, Canvas.DOWN };
      for (int i = 0; i < keys.length; i++) {
        Harness.tapAction(keys[i]);
        Harness.step(1);
        assertEquals(i + 1, Game.tutorialStep);
      }
      // Up at step 3 opens message 14, which freezes updates until a key closes it and moves to
      // step 4.
      Harness.tapAction(Canvas.UP);
      Harness.step(1);
      assertEquals(14, Game.messageId);
      assertEquals(1, Game.messageMode);
      Harness.step(3);
      assertEquals("a message waits for a key", 3, Game.tutorialStep);
      Harness.tapAction(Canvas.RIGHT);
      Harness.step(1);
      assertEquals(4, Game.tutorialStep);
      Harness.tapAction(Canvas.FIRE);
      Harness.step(1);
      assertEquals(1, Game.messageMode);
      Harness.tapAction(Canvas.FIRE);
      // Closing the fire message gives step 5, and tick moves it on to 6 once the player state is
      // 0.
      Harness.step(2);
      assertEquals(6, Game.tutorialStep);
      // Magic at step 6 ends the tutorial and shows message 40; closing it switches limitedMode
      // on.
      Harness.tap(Canvas.KEY_NUM0);
      Harness.step(1);
      assertEquals(-1, Game.tutorialStep);
      assertEquals(40, Game.messageId);
      Harness.tapAction(Canvas.FIRE);
      Harness.step(1);
      assertEquals(0, Game.messageMode);
      assertTrue("play goes on in limitedMode", Game.limitedMode);
    }
  }

  @Test
  public void volumeKeysAndHideShowKeepTheMusic() throws Exception {
    Field players = SoundManager.class.getDeclaredField("musicPlayers");
    players.setAccessible(true);
    Player[] music = (Player[]) players.get(null);
    synchronized (game) {
      Harness.quietField();
      SoundManager.setVolume(50);
      assertTrue(SoundManager.musicPlaying[0]);
      assertFalse(SoundManager.musicPlaying[1]);
      SoundManager.setVolume(80);
      assertEquals(50, SoundManager.getVolume());
      // Volume keys act inside keyPressed, so no update is needed.
      Harness.tap(Canvas.KEY_NUM3);
      assertEquals(60, SoundManager.getVolume());
      Harness.tap(Canvas.KEY_NUM1);
      Harness.tap(Canvas.KEY_NUM1);
      assertEquals(40, SoundManager.getVolume());
      // Volume 0 turns sound off, and values below 0 clamp to 0.
      SoundManager.setVolume(0);
      assertFalse(SoundManager.isSoundEnabled());
      SoundManager.setVolume(-10);
      assertEquals(0, SoundManager.getVolume());
      SoundManager.setVolume(50);
    }
    // Outside the lock: another screen hides the canvas, which pauses play and stops the music
    // player but keeps the track marked. Returning starts track 0 again and leaves track 1
    // unstarted.
    FTMIDlet.instance.pauseApp();
    Display.getDisplay(FTMIDlet.instance).setCurrent(new javax.microedition.lcdui.Form("away"));
    Thread.sleep(300);
    assertTrue(Game.paused);
    assertTrue("still marked playing", SoundManager.musicPlaying[0]);
    assertEquals(Player.PREFETCHED, music[0].getState());
    FTMIDlet.instance.startApp();
    Thread.sleep(300);
    assertFalse(Game.paused);
    assertEquals(Player.STARTED, music[0].getState());
    assertTrue(music[1].getState() != Player.STARTED);
  }
}
