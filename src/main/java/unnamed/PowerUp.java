package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pick-up of Game.powerUps, kinds 0 to 10 (see CollisionHandler). Phase -2 marks one that was
 * taken, -1 a free slot. y is the depth, height the height above ground.
 */
public final class PowerUp extends EffectBase
{
  int direction;
  private int hp;
  private boolean hit;

  public PowerUp()
  {
    this.phase = -1;
  }

  public final void spawn(int slot, int kind, int x, int height, int y) {
    this.kind = kind;
    this.x = x;
    this.height = height;
    this.y = y;
    this.hp = Sounds.hitPoints[kind];
    this.phase = 0;
  }

  final boolean isActive() {
    return this.phase >= 0;
  }

  final void setPhase(int phase) {
    this.phase = phase;
  }

  final int getType() {
    return this.kind;
  }

  final int[] getBounds() {
    if (!isActive()) {
      return null;
    }
    return new int[] { this.x - 8, this.y - 16, 16, 16, this.height };
  }

  /** A solid pick-up breaks when its hit points run out. */
  final void takeDamage(int d) {
    this.hp -= d;
    if (this.hp <= 0) {
      this.phase = -1;
    }
  }

  final void markHit(boolean hit) {
    this.hit = hit;
  }

  /** Cell kind of /sprite/1.png, 16 px a cell; a hit shows a white frame once. */
  final void paint(Graphics g) {
    if (isActive() && Sprites.images[1] != null) {
      RandomUtil.drawRegion(g, this.kind << 4, 0, 16, 16, this.x - 8, this.y - 16 - Game.cameraY, 0, Sprites.images[1]);
      if (this.hit) {
        this.hit = false;
        g.setColor(16777215);
        g.drawRect(this.x - 8, this.y - 16 - Game.cameraY, 15, 15);
      }
    }
  }
}
