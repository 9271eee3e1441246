package unnamed;

/**
 * Per pick-up type: the hit points of a solid pick-up, which blocks tanks and the player and takes
 * hits, or -1 for one that neither blocks nor is hit.
 */
final class Sounds
{
  static int[] hitPoints = { -1, -1, -1, -1, -1, -1, -1, -1, -1, 30, 30 };
}
