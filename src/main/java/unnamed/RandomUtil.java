package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Random numbers, image loading and region drawing.
 */
final class RandomUtil
{
  private static Random random = new Random();
  // transform 0 none, 1 mirrored across, 2 flipped upside down, 3 both
  private static int[] transforms = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180 };

  /** 0 to n - 1. */
  static int nextInt(int n) {
    return random.nextInt(n);
  }

  static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      System.out.println(new StringBuffer().append("load image err: ").append(path).append(" ").append(e).toString());
      return null;
    }
  }

  /** Draws the rectangle {x, y, w, h} of img with its top left at (x, y). */
  static void drawFrame(Graphics g, short[] rect, int x, int y, int transform, Image img) {
    drawRegion(g, rect[0], rect[1], rect[2], rect[3], x, y, transform, img);
  }

  static void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int x, int y, int transform, Image img) {
    g.drawRegion(img, srcX, srcY, w, h, transforms[transform], x, y, Graphics.TOP | Graphics.LEFT);
  }

  /** Draws value with the digits 0 to 9 of img, w wide each, from row srcY, gap apart. */
  static void drawNumber(Graphics g, Image img, int x, int y, int w, int h, int value, int gap, int srcY) {
    String digits = String.valueOf(value);
    for (int i = 0; i < digits.length(); i++) {
      drawRegion(g, (digits.charAt(i) - '0') * w, srcY, w, h, x + i * (w + gap), y, 0, img);
    }
  }
}
