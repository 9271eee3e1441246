/*
 * Checks that the # key shuts everything down. It expects the loop to stop, the cleanup flag to
 * end off, actor and shot images and both music players to be released, music to be marked stopped
 * and the stage blocks to be emptied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import belralor.FTMIDlet;

public class ExitTest
{
  @Test
  public void exitKeyReleasesEverythingAndEndsTheMidlet() throws Exception {
    Game game = Harness.start();
    Field cache = Resources.class.getDeclaredField("images");
    cache.setAccessible(true);
    Field music = SoundManager.class.getDeclaredField("musicPlayers");
    music.setAccessible(true);
    // Preconditions: music and the player image are loaded, so the later nulls show a real
    // release.
    assertNotNull(((Object[]) music.get(null))[0]);
    assertNotNull(Game.player.image);
    game.keyPressed(Canvas.KEY_POUND);
    // 100 polls of 50 ms give the loop's cleanup up to five seconds.
    for (int i = 0; i < 100 && FTMIDlet.instance != null; i++) {
      Thread.sleep(50);
    }
    assertFalse(Game.running);
    assertNull(FTMIDlet.instance);
    assertFalse(CleanupTask.cleaning);
    assertNull(((Object[]) cache.get(null))[2]);
    assertNull(((Object[]) cache.get(null))[3]);
    assertNull(Game.player.image);
    assertNull(Game.enemies[0].image);
    assertNull(Sprites.images[0]);
    assertNull(Sprites.images[1]);
    assertNull(((Object[]) music.get(null))[0]);
    assertNull(((Object[]) music.get(null))[1]);
    assertFalse(SoundManager.musicPlaying[0]);
    assertEquals(0, Game.blocks.length);
  }
}
