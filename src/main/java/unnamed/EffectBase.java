/*
 * Plain fields holding position, size, motion, timing and animation state for effects.
 */
package unnamed;

public class EffectBase
{
  int phase;
  int frame;
  int type;
  int kind;
  int x;
  int y;
  int depth;
  int width;
  int height;
  int dx;
  int dy;
  int timer;
  int step;
  boolean done;
  int centerX;
  int centerY;
}
