/*
 * Animates short visual effects and the magic sweep. start sets up table-driven animations and the
 * kind 5 sweep, and restart sets up kind 7 rising labels. render draws the current frame and
 * advances it. For table kinds each frame is a list of image parts from partDraws and frameRects,
 * ordered by sequenceTable. update moves the kind 5 sweep and launches projectile rows as it
 * passes them. Setting phase to −1 marks the effect finished, which is what isActive reports. The
 * static image arrays are shared by all instances and filled by loadImages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteEffect extends EffectBase
{
  private static Image[] effectImages = new Image[7];
  private static Image[] streffectImages = new Image[11];
  private int variant = 0;
  private int frameSpacing = 48;
  private int[] bounceOffsets = {2, 1, 0, 1, 2};
  /**
   * Screen row of the kind 5 sweep. It starts at 330 and falls 10 per update.
   */
  private int posY = 330;
  /**
   * Image band index for each frame of a kind 7 label, so the label lasts seven frames.
   */
  private int[] stepOffsets = {2, 2, 2, 1, 1, 0, 0};
  private short[] sequence;
  /**
   * Gap between projectile rows for kind 5, indexed by magic level.
   */
  private int[] rowSpacing = {40, 30, 30, 20, 20, 20, 10, 10, 10, 10, 10 };
  /**
   * Four-value source rectangles for each effect kind. partDraws refers to them by 1-based index.
   */
  private static short[][][] frameRects = { { { 0, 0, 14, 15 }, { 14, 0, 16, 15 }, { 30, 0, 12, 13 }, { 30, 13, 10, 10 }, { 0, 15, 15, 14 }, { 15, 15, 15, 14 }, { 30, 23, 5, 5 } }, { { 0, 0, 31, 28 }, { 31, 0, 16, 32 }, { 47, 0, 16, 32 }, { 63, 0, 26, 32 }, { 89, 0, 23, 32 }, { 0, 28, 30, 31 }, { 30, 32, 28, 26 }, { 58, 32, 22, 25 }, { 80, 32, 16, 15 } }, { { 0, 0, 55, 28 }, { 55, 0, 60, 33 }, { 0, 28, 55, 26 }, { 55, 33, 58, 31 }, { 0, 54, 55, 31 }, { 55, 64, 56, 28 }, { 0, 85, 32, 10 }, { 32, 85, 20, 24 }, { 52, 92, 20, 21 }, { 72, 92, 42, 12 }, { 0, 95, 32, 18 }, { 72, 104, 18, 8 }, { 90, 104, 18, 7 } }, { { 0, 0, 46, 19 }, { 46, 0, 49, 19 }, { 95, 0, 22, 17 }, { 0, 19, 45, 27 }, { 45, 19, 42, 27 }, { 87, 19, 30, 16 }, { 87, 35, 25, 18 }, { 112, 35, 5, 19 }, { 0, 46, 33, 18 }, { 33, 46, 32, 16 }, { 65, 46, 20, 19 }, { 85, 53, 17, 13 }, { 39, 62, 17, 10 }, { 0, 64, 22, 7 }, { 22, 64, 17, 6 } }, { { 0, 0, 28, 13 }, { 28, 0, 28, 13 }, { 56, 0, 34, 13 }, { 0, 13, 38, 16 }, { 38, 13, 38, 16 }, { 76, 13, 14, 17 }, { 0, 29, 36, 17 }, { 36, 29, 22, 14 }, { 58, 30, 29, 9 }, { 58, 39, 10, 15 }, { 68, 39, 18, 24 }, { 36, 43, 21, 8 }, { 0, 46, 36, 14 }, { 39, 51, 18, 17 }, { 57, 54, 9, 15 }, { 0, 60, 39, 13 }, { 39, 68, 17, 4 } }, new short[0][], { { 0, 0, 20, 18 }, { 20, 0, 20, 18 }, { 40, 0, 22, 16 }, { 62, 0, 28, 16 }, { 90, 0, 22, 16 }, { 44, 16, 31, 16 }, { 75, 16, 28, 13 }, { 0, 18, 20, 15 }, { 20, 18, 24, 14 }, { 20, 32, 24, 23 }, { 44, 32, 39, 13 }, { 0, 33, 20, 24 }, { 44, 45, 32, 11 } }, new short[0][] };
  /**
   * Per kind and frame, groups of four: signed image index, signed 1-based rectangle index, x
   * offset and y offset. For example {1, −2, 0, −32} draws rectangle frameRects[kind][1] from
   * image 1 with transform 1, 32 px above y.
   */
  private static short[][][] partDraws = { { { 0, 7, -2, -5 }, { 0, 4, -5, -7 }, { 0, 3, -6, -9 }, { 0, 5, -7, -10 }, { 0, 6, -7, -10 }, { 0, 1, -7, -11 }, { 0, 2, -8, -11 } }, { { 1, 2, -16, -32, 1, -2, 0, -32 }, { 1, 3, -16, -32, 1, -3, 0, -32 }, { 1, 7, -14, -26 }, { 1, 1, -16, -28 }, { 1, 6, -15, -31 }, { 1, 4, -13, -31 }, { 1, 5, -12, -31 }, { 1, 8, -12, -29 }, { 1, 9, -9, -17 } }, { { 2, 4, -28, -31 }, { 2, 5, -28, -31, 2, 12, 30, -8 }, { 2, 1, -25, -28, 2, 13, 36, -7 }, { 2, 2, -29, -33 }, { 2, 7, -13, -38, 2, 6, -23, -28 }, { 2, 3, -22, -26, 2, 11, -17, -44 }, { 2, 10, -6, -12, 2, 8, -44, -49, 2, 9, -15, -55 } }, { { 3, 1, -27, -33, 3, 13, -8, -43, 3, 2, -25, -14, 3, 14, -10, 5 }, { 3, 4, -25, -17, 3, 5, -23, -44, 3, 15, -4, 10 }, { 3, 11, -15, -51, 3, 3, -18, -32, 3, 9, -18, -15 }, { 3, 6, -16, -13, 3, 7, -12, -31 }, { 3, 10, -17, -13, 3, 8, 8, -32, 3, 12, -13, -26 } }, { { 4, 11, -17, -24, 4, -11, 0, -24 }, { 4, 8, -11, -22, 4, 12, -10, -8 }, { 4, 1, -15, -24, 4, 2, -15, -11 }, { 4, 3, -19, -11, 4, 13, -19, -25 }, { 4, 7, -20, -12, 4, 4, -20, -28 }, { 4, 5, -20, -30, 4, 6, 4, -14, 4, 14, -20, -14, 4, 17, -7, 3 }, { 4, 16, -20, -15, 4, 15, -18, -30, 4, 10, 9, -30, 4, 9, -17, -2 } }, new short[0][], { { 6, 9, -13, -12 }, { 6, 7, -9, -24, 6, 8, -13, -11 }, { 6, 3, -12, -30, 6, 5, -12, -14 }, { 6, 13, -11, -27, 6, 4, -17, -16 }, { 6, 11, -19, -28, 6, 6, -19, -15 }, { 6, 12, -20, -25, 6, 10, -12, -28 }, { 6, 10, -13, -21 }, { 6, 2, -11, -18 } }, new short[0][] };
  /**
   * Frame order per kind, one row per phase; kind 6 plays its eight frames twice, and kinds 5 and
   * 7 have empty entries.
   */
  private static short[][][] sequenceTable = { { { 0, 1, 2, 3, 4, 5, 6 } }, { { 0, 1, 2, 3, 4, 5, 6, 7, 8 } }, { { 0, 1, 2, 3, 4, 5, 6 } }, { { 0, 1, 2, 3, 4 } }, { { 0, 1, 2, 3, 4, 5, 6 } }, new short[0][], { { 0, 1, 2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5, 6, 7 } }, new short[0][] };

  public SpriteEffect()
  {
    // A new effect starts inactive.
    this.phase = -1;
  }

  /**
   * Callers pass their slot index as the first argument, which is kept in type. startX and y place
   * the effect.
   */
  public final void start(int type, int kind, int unusedX, int unusedY, int startX, int y) {
    this.type = type;
    this.kind = kind;
    x = startX;
    this.y = y;
    step = 0;
    frame = 0;
    this.phase = 0;

    if (this.phase != -1) {
      // Kind 5 has an empty sequence entry, so it takes kind 0's row.
      if (this.kind == 5)
        this.sequence = sequenceTable[0][this.phase];
      else {
        this.sequence = sequenceTable[this.kind][this.phase];
      }
    }
    // Resetting posY restarts the sweep from the bottom on each kind 5 start.
    if (this.kind == 5)
      this.posY = 330;
  }

  /**
   * Sets up a kind 7 label whose variant selects the streffect image.
   */
  public final void restart(int slot, int variant, int x, int y)
  {
    this.kind = 7;
    this.phase = 0;
    this.x = x;
    this.y = y;
    this.frame = 0;
    this.variant = variant;
  }

  public final void render(Graphics g) { int i;
    int x;
    int y;
    int transform;
    switch (this.kind) {
    case 5:
      // Five copies 48 px apart span 240 px. bounceOffsets drop the outer copies by two image
      // heights and the next ones by one, forming a V.
      for (i = 0; i < 5; i++) {
        x = this.frameSpacing * i;
        // posY is in world rows, so subtracting cameraY turns it into a screen row.
        y = this.bounceOffsets[i] * effectImages[5].getHeight() + this.posY - Game.cameraY;
        g.drawImage(effectImages[5], x, y, Graphics.TOP | Graphics.LEFT);
      }
      return;
    case 6:
    default:
      try {
        if (this.frame >= 0) {
          int frameIndex = this.sequence[this.frame];
          short[] parts = partDraws[this.kind][frameIndex];
          // Each group of four values in parts draws one image part.
          for (i = 0; i < parts.length / 4; i++) {
            short rectIndex = parts[4 * i + 1];

            // the signs of the image and frame entries select the mirror transform
            if ((rectIndex > 0) && (parts[(i << 2)] > 0)) {
              transform = 0;
            } else if ((rectIndex > 0) && (parts[(i << 2)] < 0)) {
              transform = 2;
            } else if ((rectIndex < 0) && (parts[(i << 2)] > 0)) {
              transform = 1;
            } else if ((rectIndex < 0) && (parts[(i << 2)] < 0)) {
              transform = 3;
            }
            else
              transform = 0;
            int imageIndex = Math.abs(parts[4 * i]);
            rectIndex = (short) Math.abs(parts[4 * i + 1]);
            Image image = null;
            if ((image = effectImages[imageIndex]) != null) {
              // Part offsets are relative to the effect position, and cameraY is subtracted from
              // y.
              RandomUtil.drawFrame(g, frameRects[this.kind][(rectIndex - 1)], this.x + parts[(4 * i + 2)], this.y + parts[(4 * i + 3)] - Game.cameraY, transform, image);
            }
            else
            {
              System.out.println(new StringBuffer().append("PIC NOT EXIST ERROR = ").append(parts[(i << 2)]).toString());
            }
          }
          // The frame advances on each render, so the animation speed follows the paint rate.
          // After the last frame, phase −1 ends the effect.
          this.frame += 1;
          if (this.frame >= this.sequence.length) {
            this.frame = 0;
            this.phase = -1;
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return;

    case 7:
      // The label rises 4 px per frame and shows one third of its image. For example, frame 3 uses
      // band stepOffsets[3] = 1 and is drawn 12 px above y.
      int variant = this.variant;
      if (variant == 9) {
        // Variant 9 draws the value 200 × (level + 1), e.g. 600 at level 2, using digits one
        // tenth of the image width wide.
        RandomUtil.drawNumber(g, streffectImages[variant], this.x + 25, this.y - (this.frame << 2), streffectImages[variant].getWidth() / 10, streffectImages[variant].getHeight() / 3, 200 * (Game.level + 1), 0, streffectImages[variant].getHeight() / 3 * this.stepOffsets[this.frame]);
      }
      else {
        RandomUtil.drawRegion(g, 0, streffectImages[variant].getHeight() / 3 * this.stepOffsets[this.frame], streffectImages[variant].getWidth(), streffectImages[variant].getHeight() / 3, this.x, this.y - (this.frame << 2), 0, streffectImages[variant]);
      }
      this.frame += 1;
      if (this.frame >= this.stepOffsets.length) {
        this.frame = 0;
        this.phase = -1;
      }
      break;
    }
  }

  public final void update()
  {
    switch (this.kind) {
    case 5:
      // Levels add two rows each: level 0 gives 6 rows 40 px apart, at 20 to 220, and level 1
      // gives 8 rows 30 px apart.
      int rows = 6 + (Game.levelOf(Game.magicStat) << 1);
      for (int j = 0; j < rows; j++) {
        // spawn a row of projectiles each time the sweep reaches it
        if (this.posY == 20 + j * this.rowSpacing[Game.levelOf(Game.magicStat)])
        {
          // Each row fires one projectile with a random x and a depth placed randomly just past
          // the row.
          int shotX = 15 + RandomUtil.nextInt(225);
          int shotY = 20 + j * this.rowSpacing[Game.levelOf(Game.magicStat)] + RandomUtil.nextInt(20);
          int slot;
          if ((slot = Game.findFreeSlot(Game.projectiles)) >= 0) {
            Game.projectiles[slot].launch(slot, 17, 0, shotX, 0, shotY, this.step, 0, 0);
          }

          // Row rows − 1 has the largest posY match, so the descending sweep reaches it first and
          // queues the event then.
          if ((j == rows - 1) && (!Game.eventsSuppressed)) {
            Game.queueEvent(2, 6);
          }
        }
      }

      // From 330, falling 10 per update, posY first drops below −150 at −160 after 49 updates. The
      // effect then ends and another cast becomes possible.
      this.posY -= 10;
      if (this.posY < -150) {
        this.phase = -1;
        Game.magicActive = false;
      }

    case 1:
    case 6:
    }
  }

  /**
   * true until render or update sets phase to −1.
   */
  final boolean isActive() {
    if (this.phase != -1) {
      return true;
    }
    return false;
  }

  /**
   * Only empty entries are loaded, so repeated calls do not reload. effectImages entries 2 and 3
   * are skipped, so parts that name them take the print branch in render instead of drawing.
   */
  public static void loadImages() {
    for (int i = 0; i < effectImages.length; i++) {
      if ((effectImages[i] == null) && (i != 2) && (i != 3)) {
        effectImages[i] = RandomUtil.loadImage(new StringBuffer().append("/effect/").append(i).append(".png").toString());
      }
    }

    for (int i = 0; i < streffectImages.length; i++)
      if (streffectImages[i] == null)
        streffectImages[i] = RandomUtil.loadImage(new StringBuffer().append("/streffect/").append(i).append(".png").toString());
  }

  /**
   * Emptying both arrays makes the next loadImages load every image again.
   */
  static void releaseImages() {
    for (int i = 0; i < effectImages.length; i++) {
      effectImages[i] = null;
    }
    for (int i = 0; i < streffectImages.length; i++) {
      streffectImages[i] = null;
    }
  }
}
