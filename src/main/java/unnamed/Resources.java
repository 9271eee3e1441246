package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the player and the tanks: sprite frames, hp, facing and bounds. An actor stands with its
 * bottom centre at (x, depth), y above the ground; phase -1 marks it out of play.
 */
public class Resources extends EffectBase
{
  // width and height per tank kind
  static int[] sizes = { 20, 20, 22, 18, 22, 22, 24, 20, 20, 20, 24, 22, 24, 24, 24, 24 };
  // frame set per tank kind and attack; 0 to 3 are the facings
  static int[][] attackTable = { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 2, 3 } };
  // frame order of a frame set
  static short[][] sequenceTable = { { 0 }, { 0 }, { 0 }, { 0 }, { 0 } };
  // AI type per tank kind, see Tank.paint
  static int[] aiTypes = { 0, 0, 1, 3, 1, 2, 2, 1 };
  // images kept by loadSprite, by sprite id
  private static Image[] images = new Image[4];

  int state;
  int pendingState;
  // per kind, frame sets of frame numbers; frame n is cell n of the image, four to a row
  short[][][] animations;
  int[][] animationIndex = { { 0, 1, 2, 3 } };
  int[] spriteSize = new int[2];
  short[] currentFrames;
  private short[] sequence;
  int hp;
  private int maxHp;
  int[] hitData = new int[5];
  int direction;
  int dz;
  int prevX;
  int prevY;
  Image image;
  private boolean visible = true;
  private boolean hit;
  private boolean flashing;
  private boolean collidable = true;
  private int moveSpeed;
  private int power;
  private int level;
  private int range;
  private int damage;
  private int score;

  /** Loads /sprite/id.png; with keep the image stays cached for the next actor. */
  final void loadSprite(int id, boolean keep) {
    this.image = images[id];
    if (this.image == null) {
      this.image = RandomUtil.loadImage(new StringBuffer().append("/sprite/").append(id).append(".png").toString());
      if (keep) {
        images[id] = this.image;
      }
    }
    this.spriteSize[0] = this.image.getWidth() / 4;
    this.spriteSize[1] = this.spriteSize[0];
    int kinds = this.image.getHeight() / this.spriteSize[1];
    this.animations = new short[kinds][4][1];
    for (int k = 0; k < kinds; k++) {
      for (int d = 0; d < 4; d++) {
        this.animations[k][d][0] = (short) ((k << 2) + d);
      }
    }
  }

  final void setAnimation(short[] frames) {
    this.currentFrames = frames;
    this.frame = 0;
    this.done = false;
  }

  public final void setFrames(short[][] sp, int index)
  {
    if (index >= 0)
      this.currentFrames = sp[index];
  }

  final void setSequence(short[] sequence) {
    this.sequence = sequence;
  }

  /** Draws the current frame (transform 1 mirrors it) and counts the frame on, also out of play. */
  final void drawSprite(Graphics g, int transform) {
    if (this.phase != -1 && this.image != null) {
      int f = this.sequence == null ? this.frame : this.sequence[this.frame % this.sequence.length];
      f = this.currentFrames[f % this.currentFrames.length];
      int w = this.spriteSize[0];
      int h = this.spriteSize[1];
      RandomUtil.drawRegion(g, (f & 3) * w, (f >> 2) * h, w, h, this.x - w / 2, this.depth - this.y - h, transform, this.image);
    }
    this.frame += 1;
    this.done = this.frame >= this.currentFrames.length;
  }

  final void updateScreenPosition() {
    this.centerX = this.x;
    this.centerY = this.depth - this.y;
  }

  final boolean isAnimationDone() {
    return this.done;
  }

  final void setVisible(boolean visible) {
    this.visible = visible;
  }

  final boolean isVisible() {
    return this.visible;
  }

  final void setVelocity(int vx, int vy, int vz) {
    this.dx = vx;
    this.dy = vy;
    this.timer = vz;
  }

  final void move(int dx, int dy, int dz) {
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
  }

  /** Turns to face dir and returns the frame set of that facing. */
  final int turnIndex(int dir, int step) {
    this.step = dir;
    return dir;
  }

  final int chooseAttack(int newDir, int dir) {
    return newDir;
  }

  final void prepareAttack(int newDir) {
    this.direction = newDir;
  }

  /** True when a 4 px step towards dir leaves the field or meets a block of the stage. */
  final boolean isBlocked(int dir) {
    int mx = dir == 0 ? -4 : (dir == 1 ? 4 : 0);
    int mz = dir == 2 ? -4 : (dir == 3 ? 4 : 0);
    if (!Game.canMoveX(this.x, mx) || !Game.canMoveDepth(this.depth + mz)) {
      return true;
    }
    int[] b = getBounds();
    b[0] += mx;
    b[1] += mz;
    for (int j = 0; j < Game.blocks.length; j++) {
      if (CollisionHandler.intersects(Game.blocks[j], b)) {
        return true;
      }
    }
    return false;
  }

  /** {left, top, width, height, heightAboveGround}; null out of play or not collidable. */
  final int[] getBounds() {
    if (this.phase == -1 || !this.collidable) {
      return null;
    }
    return new int[] { this.x - this.width / 2, this.depth - this.height, this.width, this.height, this.y };
  }

  final boolean isHit() {
    return this.hit;
  }

  final void markHit(boolean hit) {
    this.hit = hit;
  }

  final void setFlashing(boolean flashing) {
    this.flashing = flashing;
  }

  /** A hit starts the flash; while flashing the sprite shows every other paint. */
  final void updateHitFlash() {
    if (this.hit) {
      this.hit = false;
      this.flashing = true;
    }
    this.visible = !this.flashing || !this.visible;
  }

  final void takeDamage(int d) {
    this.hp -= d;
    if (this.hp < 0) {
      this.hp = 0;
    }
  }

  final int getHp() {
    return this.hp;
  }

  /** Max hp follows the highest hp set. */
  final void setHp(int hp) {
    this.hp = hp;
    if (hp > this.maxHp) {
      this.maxHp = hp;
    }
  }

  final int getMaxHp() {
    return this.maxHp;
  }

  final void setMaxHp(int maxHp) {
    this.maxHp = maxHp;
  }

  final int getDefaultHealth() {
    return 25 + 5 * this.kind;
  }

  final int getDefaultSpeed() {
    return 3;
  }

  final void setSpeed(int speed) {
    this.moveSpeed = speed;
  }

  final int getPower() {
    return this.power;
  }

  final void setPower(int power) {
    this.power = power;
  }

  final int getLevel() {
    return this.level;
  }

  final void setLevel(int level) {
    this.level = level;
  }

  final void setRange(int range) {
    this.range = range;
  }

  final void setDamage(int damage) {
    this.damage = damage;
  }

  final int getDamage() {
    return this.damage;
  }

  final void setCollidable(boolean collidable) {
    this.collidable = collidable;
  }

  final boolean isAlive() {
    return this.phase != -1;
  }

  final boolean isOnScreen() {
    return this.phase != -1 && this.x >= 0 && this.x <= 240 && this.depth >= 0 && this.depth <= 320;
  }

  final int getWeapon() {
    return PlayerActor.weaponIndex;
  }

  final void setWeapon(int weapon) {
    PlayerActor.weaponIndex = weapon;
  }

  final int getScore() {
    return this.score;
  }

  final void setScore(int score) {
    this.score = score;
  }

  public final void clearPendingAction(int index) {
    this.pendingState = 0;
  }

  static void clearCache() {
    for (int i = 0; i < images.length; i++) {
      images[i] = null;
    }
  }

  static void releaseImages() {
    if (Game.player != null) {
      Game.player.image = null;
    }
    for (int i = 0; i < Game.enemies.length; i++) {
      if (Game.enemies[i] != null) {
        Game.enemies[i].image = null;
      }
    }
  }
}
