package unnamed;

/**
 * Stage blocks. stageIndex points each of the 60 stages at a group of blockGroups, or -1 for none;
 * a block is {x, y, w, h, heightAboveGround} on the field.
 */
final class Level
{
  static int[] stageIndex = {
    0, 1, -1, 2, 0, 1, 2, -1, 1, -1,
    1, 2, 0, -1, 2, 0, 1, 2, -1, -1,
    2, 0, 1, -1, 0, 1, 2, 0, 1, -1,
    0, 1, 2, 0, -1, 2, 0, 1, 2, -1,
    1, 2, 0, 1, 2, -1, 1, 2, 0, -1,
    2, 0, 1, 2, 0, 1, -1, 0, 2, -1 };
  static int[][][] blockGroups = {
    { { 40, 150, 48, 16, 0 }, { 152, 150, 48, 16, 0 } },
    { { 96, 110, 48, 16, 0 }, { 16, 200, 48, 16, 0 }, { 176, 200, 48, 16, 0 } },
    { { 56, 90, 16, 80, 0 }, { 168, 90, 16, 80, 0 }, { 104, 210, 32, 16, 0 } } };

  /** Block j of the current stage's group. */
  static int[] getBlockBounds(int j) {
    return blockGroups[stageIndex[Game.stage]][j];
  }

  /** Drops the stage's blocks. */
  static void reset() {
    Game.blocks = new int[0][];
  }
}
