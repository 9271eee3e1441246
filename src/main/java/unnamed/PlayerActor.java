/*
 * Runs the player character. init loads the sprite and stats, and handleInput turns key checks in
 * the idle state into state changes. changeState sets the animation frames and does each state's
 * one-time work: velocity, projectile launch, death or the magic sweep. update applies hits,
 * cooldown and movement each tick. paint draws the sprite and health bar, and when an animation
 * ends it moves to the pending or idle state. Much of the shared state lives in static Game
 * fields, including the tutorial step, ammo, lives and the magic flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerActor extends Resources
{
  public static int weaponIndex = 0;
  /**
   * Base projectile kind for each weapon slot, with the facing step added at launch: weapon slot 1
   * at step 2 launches kind 4 + 2 = 6.
   */
  private static int[] weaponIds = { 9, 4, 0, 13 };
  boolean onGround = false;
  int jumpCount = 0;
  private boolean facingRight = true;
  private int velX = 0;
  /**
   * turnDir holds the animation index from turnIndex, which states other than 0, 1, 2 and 5 use
   * for their frames.
   */
  private int lastDir = 0;
  private int moveDepth = 0;
  private boolean blocked = false;
  private int turnDir = 0;
  private int cooldown = 0;
  int speed = 4;
  private int barLength = 0;

  /**
   * kind is always 0 here. The hp argument sets max and current hp, while width and height come
   * from the sprite.
   */
  public final void init(int kind, int x, int y, int depth, int width, int hp) {
    this.kind = 0;
    this.x = x;
    this.y = y;
    this.depth = depth;

    loadSprite(2, true);
    this.width = this.spriteSize[0];
    this.height = this.spriteSize[1];
    setMaxHp(hp);
    setHp(hp);
    setPower(getPower());
    setLevel(getLevel());

    this.phase = 0;
    this.step = 2;
    setAnimation(this.animations[0][this.animationIndex[0][this.step]]);
    this.facingRight = true;
    this.speed = 4;
  }

  /**
   * Keys are read only in the idle state. Each held direction overwrites velX, moveDepth and
   * turnDir and calls changeState again, so when several are held the last matching check wins. A
   * fire or magic press in the same call replaces the move state as well.
   */
  public final void handleInput() {
    switch (this.state) {
    case 0:
      
        if (Game.isKeyHeld(1)) {
          this.velX = 0;
          this.moveDepth = (-this.speed);
          this.turnDir = turnIndex(2, this.step);
          // A blocked direction enters state 6 instead of moving, and that state plays the turn
          // animation picked by turnDir.
          this.blocked = isBlocked(2);
          if (this.blocked)
            changeState(6);
          else {
            changeState(1);
            // Across these checks the tutorial advances from 0 to 1 on a key 8 move, from 1 to 2
            // on key 4 and from 2 to 3 on key 2; at step 3 a key 1 move shows message 14.
            if (Game.tutorialStep == 3) {
              Game.messageMode = 1;
              Game.messageId = 14;
            }
          }
        }
        if (Game.isKeyHeld(2)) {
          this.velX = 0;
          this.moveDepth = this.speed;
          this.turnDir = turnIndex(3, this.step);
          this.blocked = isBlocked(3);
          if (this.blocked)
            changeState(6);
          else {
            changeState(1);
            if (Game.tutorialStep == 2)
            {
              Game.tutorialStep = 3;
            }
          }
        }
        
        if (Game.isKeyHeld(4)) {
          this.velX = (-this.speed);
          this.moveDepth = 0;
          this.turnDir = turnIndex(0, this.step);
          this.blocked = isBlocked(0);
          if (this.blocked)
            changeState(6);
          else {
            changeState(1);
            if (Game.tutorialStep == 1)
              Game.tutorialStep = 2;
          }
        }
        if (Game.isKeyHeld(8)) {
          this.velX = this.speed;
          this.moveDepth = 0;
          this.turnDir = turnIndex(1, this.step);
          this.blocked = isBlocked(1);
          if (this.blocked)
            changeState(6);
          else {
            changeState(1);
            if (Game.tutorialStep == 0) {
              Game.tutorialStep = 1;
            }
          }
        }
        // Attacking needs cooldown at zero. Weapon slot 0 uses no ammo, while other slots spend
        // one unit or call handleAmmoDepleted when the count is zero.
        if ((Game.isKeyPressed(16)) && (this.cooldown == 0)) {
          if (weaponIndex != 0) {
            if (Game.weaponAmmo[weaponIndex] == 0) Game.handleAmmoDepleted();
            else {
              Game.weaponAmmo[weaponIndex] -= 1;
            }
          }
          changeState(2);
          SoundManager.playSoundEffect(2);
          if (Game.tutorialStep == 4) {
            Game.messageMode = 1;
            Game.messageId = 14;
          }
        }
        // Magic needs a charge and no sweep running, and a charge is spent only in limitedMode.
        // magicActive is set in changeState(5) and cleared by SpriteEffect when its sweep ends,
        // which blocks another cast in between.
        if ((Game.isKeyPressed(512)) && (Game.magicCount > 0) && (!Game.magicActive)) {
          if (Game.limitedMode) {
            Game.magicCount -= 1;
          }
          changeState(5);

          SoundManager.playSoundEffect(1);
          if (Game.tutorialStep == 6) {
            Game.tutorialStep = -1;
            Game.messageMode = 1;
            Game.messageId = 40;
          }
        }

        break;
      }
  }

  /**
   * Restarts the animation at frame 0. States 0, 1, 2 and 5 use the frame row for the current
   * step, and the others use the row for turnDir.
   */
  private void changeState(int newState) {
    this.done = false;
    this.frame = 0;
    this.state = newState;
    
    if ((newState == 0) || (newState == 2) || (newState == 1) || (newState == 5))
      setFrames(this.animations[this.kind], this.animationIndex[0][this.step]);
    else {
      System.out.println(new StringBuffer().append("trunIndex = ").append(this.turnDir).toString());
      setFrames(this.animations[this.kind], this.animationIndex[0][this.turnDir]);
    }

    switch (newState) {
    case 1:
      setVelocity(this.velX, 0, this.moveDepth);
      break;
    case 0:
      this.velX = 0;
      this.moveDepth = 0;
      this.facingRight = true;
      setVelocity(0, 0, 0);
      break;
    case 2:
      // Integer division makes the cooldown drop by one every two levels: level 0 gives 12, level
      // 1 gives 11 and level 3 gives 12 − 2 = 10 updates.
      this.cooldown = (12 - (Game.levelOf(Game.attackSpeedStat) + 1) / 2);

      // When no projectile slot is free, nothing is launched but the cooldown still applies.
      int slot = Game.findFreeSlot(Game.projectiles);
      if (slot >= 0) {
        Game.projectiles[slot].launch(slot, weaponIds[weaponIndex] + this.step, 0, this.x, this.y, this.depth, this.step, 0, 8);
      }break;
    case 3:
      break;
    case 4:
      // Death hides the sprite and sets phase −1. Lives are decremented only while above zero.
      setVisible(false);
      this.phase = -1;
      if (Game.lives > 0) {
        Game.lives -= 1;
      }
      // The death effect (kind 1) and the queued event both depend on the effects array existing.
      if (Game.effects != null) {
        slot = Game.findFreeSlot(Game.effects);
        if (slot != -1) {
          Game.effects[slot].start(slot, 1, 0, 0, this.x, this.depth);
        }
        if (!Game.eventsSuppressed)
          Game.queueEvent(2, 2);
      }
      break;
    case 5:
      Game.magicActive = true;
      if ((Game.effects != null) && (
        (slot = Game.findFreeSlot(Game.effects)) != -1)) {
        // Effect kind 5 is the SpriteEffect sweep that spawns rows of projectiles and clears
        // magicActive when it ends.
        Game.effects[slot].start(slot, 5, 0, 0, this.x, this.depth);
      }

      break;
    case 6:
      // Clearing pendingState makes paint return to idle once the turn animation finishes.
      this.pendingState = 0;
      break;
    default:
      System.out.println(new StringBuffer().append("No such Action!!   :").append(newState).toString());
    }
  }

  public final void update() {
    // Damage is applied only outside boss stages and in limitedMode, but the death check runs on
    // every hit. markHit(false) makes each hit count once.
    if (isHit())
    {
      if ((!Game.bossStage) && (Game.limitedMode)) {
        takeDamage(this.hitData[4]);
        
        if (!Game.eventsSuppressed)
          Game.queueEvent(2, 2);
      }
      if (this.hp <= 0) {
        this.changeState(4);
        SoundManager.playSoundEffect(0);
      }
      this.markHit(false);
    }
    if (this.cooldown > 0) {
      this.cooldown -= 1;
    }
    switch (this.state) {
    case 1:
      this.y += this.dy;

      // x and depth are checked separately, so a blocked axis does not stop movement along the
      // other.
      if (Game.canMoveX(this.x, this.dx))
      {
        this.x += this.dx;
      }
      if (Game.canMoveDepth(this.depth + this.timer)) {
        this.depth += this.timer;
      }
      break;
    case 2:
      break;
    case 3:
      break;
    // While dead, each update requests the screen switch, and the exception is printed if it
    // fails.
    case 4:
      resetScreen();
    case 0:
    }
  }

  private static void resetScreen() {
	  try
	      {
	        Game.switchScreen(80, 0, 320);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
  }
  public final void paint(Graphics g) {
    g.setClip(0, 0, 240, 320);
    drawSprite(g, 0);
    updateScreenPosition();
    g.setColor(0);
    
    // State changes after an animation happen here in paint rather than in update, so they depend
    // on paint being called.
    if ((isAnimationDone()) && (this.facingRight)) {
      if (this.pendingState != 0) {
        changeState(this.pendingState);
        this.pendingState = 0;
      }
      else
      {
        changeState(0);
      }
    }

    // health bar above the sprite
    g.setColor(0);
    // The health bar sits 3 px above the sprite top: a black line across the full width, then a
    // colored line over it.
    g.drawLine(this.centerX - this.width / 2, this.centerY - this.height - 3, this.centerX + this.width / 2, this.centerY - this.height - 3);

    g.setColor(16515849);
    // Multiplying before dividing keeps the precision, and max hp must be nonzero: hp 30, width 20
    // and max 60 give 30 × 20 / 60 = 10 px.
    this.barLength = getHp() * this.width / getMaxHp();
    g.drawLine(this.centerX - this.width / 2, this.centerY - this.height - 3, this.centerX - this.width / 2 + this.barLength, this.centerY - this.height - 3);
  }
}
