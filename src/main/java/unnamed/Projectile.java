package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shot of Game.projectiles. state 0 is the player's, 1 an enemy's. Kinds: 0-3 weapon 2, 4-7
 * weapon 1, 8 follow-up, 9-12 weapon 0, 13-16 weapon 3 (each plus the facing), 17 magic. y is the
 * depth, height the height above ground.
 */
public final class Projectile extends EffectBase
{
  private static int[] damageTable = { 6, 6, 6, 6, 12, 12, 12, 12, 10, 8, 8, 8, 8, 15, 15, 15, 15, 10 };
  int state;
  int direction;
  private int speed;

  public Projectile()
  {
    this.phase = -1;
  }

  /** Speed 0 makes a standing blast that burns for eight updates. */
  public final void launch(int slot, int kind, int unused, int x, int height, int y, int direction, int owner, int speed) {
    this.kind = kind;
    this.x = x;
    this.height = height;
    this.y = y;
    this.direction = direction;
    this.state = owner;
    this.speed = speed;
    this.width = (kind == 8 || kind == 17) ? 16 : 8;
    this.timer = 0;
    this.phase = 0;
  }

  final void update() {
    if (this.phase == -1) {
      return;
    }
    this.x += this.direction == 0 ? -this.speed : (this.direction == 1 ? this.speed : 0);
    this.y += this.direction == 2 ? -this.speed : (this.direction == 3 ? this.speed : 0);
    if (this.x < 0 || this.x > 240 || this.y < 0 || this.y > 320 || (this.speed == 0 && ++this.timer > 8)) {
      this.phase = -1;
    }
  }

  final void explode() {
    this.phase = -1;
  }

  final boolean isActive() {
    return this.phase != -1;
  }

  final int getDamage() {
    return damageTable[this.kind];
  }

  final int[] getBounds() {
    if (this.phase == -1) {
      return null;
    }
    return new int[] { this.x - this.width / 2, this.y - this.width / 2, this.width, this.width, this.height };
  }

  /** Cell kind of /sprite/0.png, 16 px a cell. */
  final void paint(Graphics g) {
    if (this.phase != -1 && Sprites.images[0] != null) {
      RandomUtil.drawRegion(g, this.kind << 4, 0, this.width, this.width, this.x - this.width / 2, this.y - this.width / 2 - Game.cameraY, 0, Sprites.images[0]);
    }
  }
}
