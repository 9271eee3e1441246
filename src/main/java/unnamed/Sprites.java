package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images of the shots (0) and the pick-ups (1), loaded by Game at start.
 */
final class Sprites
{
  static Image[] images = new Image[2];

  static void release() {
    for (int i = 0; i < images.length; i++) {
      images[i] = null;
    }
  }
}
