package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import belralor.FTMIDlet;

/**
 * Starts the MIDlet in MicroEmulator with no window, once per test JVM. Tests hold the game's lock
 * and step it as its loop does, so the loop waits meanwhile.
 */
class Harness
{
  static Game game;
  static int firstTutorialStep;
  private static Graphics g;

  static Game start() throws Exception {
    if (game == null) {
      Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "belralor.FTMIDlet" });
      for (int i = 0; i < 100 && !Game.running; i++) {
        Thread.sleep(50);
      }
      game = FTMIDlet.gameCanvas;
      firstTutorialStep = Game.tutorialStep;
      g = Image.createImage(240, 320).getGraphics();
    }
    return game;
  }

  /** n updates, each with its paint. */
  static void step(int n) {
    for (int i = 0; i < n; i++) {
      game.tick();
      game.paint(g);
    }
  }

  /** A tap of the key, seen by the next update. */
  static void tap(int keyCode) {
    game.keyPressed(keyCode);
    game.keyReleased(keyCode);
  }

  static void tapAction(int gameAction) {
    tap(game.getKeyCode(gameAction));
  }

  /** Stage 1 after the tutorial, the player alone in play at (120, 280) facing up. */
  static void quietField() {
    Game.tutorialStep = -1;
    Game.messageMode = 0;
    Game.limitedMode = true;
    Game.stage = 1;
    Game.loadStage();
    for (int i = 0; i < Game.enemies.length; i++) {
      Game.enemies[i].phase = -1;
    }
    for (int i = 0; i < Game.projectiles.length; i++) {
      Game.projectiles[i].phase = -1;
    }
    for (int i = 0; i < Game.powerUps.length; i++) {
      Game.powerUps[i].phase = -1;
    }
    for (int i = 0; i < Game.effects.length; i++) {
      Game.effects[i].phase = -1;
    }
    Game.magicActive = false;
    PlayerActor.weaponIndex = 0;
    step(12);
  }

  static int countShots(int kind, int state) {
    int n = 0;
    for (int i = 0; i < Game.projectiles.length; i++) {
      if (Game.projectiles[i].isActive() && Game.projectiles[i].kind == kind && Game.projectiles[i].state == state) {
        n++;
      }
    }
    return n;
  }

  static SpriteEffect findEffect(int kind) {
    for (int i = 0; i < Game.effects.length; i++) {
      if (Game.effects[i].isActive() && Game.effects[i].kind == kind) {
        return Game.effects[i];
      }
    }
    return null;
  }
}
