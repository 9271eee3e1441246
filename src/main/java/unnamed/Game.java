/*
 * Runs the game on a full-screen 240x320 canvas. The constructor loads messages, images and
 * sounds, fills fixed pools of tanks, shots, pick-ups and effects, then restores a save or starts
 * the tutorial. Last, it starts a thread that calls tick, repaint and serviceRepaints about every
 * 50 ms. Key callbacks only set bit masks, which tick latches once per update for the actors to
 * read through isKeyHeld and isKeyPressed. tick and paint are synchronized on the canvas, so an
 * update and a drawing never run at the same time. All game state is static and shared with the
 * actors through these fields.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import belralor.FTMIDlet;

/**
 * The full-screen canvas and its loop: input, updates, CollisionHandler.applyPowerUps, paint.
 * Key bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 512 magic (key 0).
 */
public final class Game extends Canvas implements Runnable
{
  static PlayerActor player;
  /**
   * Fixed pool; only the first tanksInStage entries are updated and painted, and loadStage uses at
   * most all six.
   */
  static Tank[] enemies = new Tank[6];
  /**
   * Slots are reused: a shot with phase -1 is free, and findFreeSlot hands out the first such
   * slot.
   */
  static Projectile[] projectiles = new Projectile[32];
  static PowerUp[] powerUps = new PowerUp[8];
  static SpriteEffect[] effects = new SpriteEffect[16];
  // stage = stageRow * 10 + stageCol; level is the row
  static int stage;
  static int stageRow;
  static int stageCol;
  static int level;
  // 1 for each cleared stage
  static int[] stageData = new int[60];
  // 0: the stage blocks of that level block
  static int[] levelFlags = new int[6];
  static boolean bossStage;
  /**
   * Starts empty so the block loops in paint and Resources.isBlocked run zero times before any
   * stage loads.
   */
  static int[][] blocks = new int[0][];
  /**
   * Resized to match blocks on every loadStage.
   */
  static int[] blockHits = new int[0];
  static int lives;
  static int magicCount;
  static boolean magicActive;
  static int[] itemCounts = new int[11];
  static int[] weaponAmmo = new int[4];
  static int ammo;
  // off during the tutorial: magic is free and shots do not hurt the player
  static boolean limitedMode;
  /**
   * -1 means no tutorial is running; the constructor sets 0 when there is no save.
   */
  static int tutorialStep = -1;
  /**
   * 1 shows messageId in a box and freezes tick until any key is pressed.
   */
  static int messageMode;
  static int messageId;
  static boolean eventsSuppressed;
  static int cameraY;
  static boolean running;
  static boolean paused;
  static int attackSpeedStat;
  static int magicStat;
  static int enemyCount;
  static int shieldCount;
  static boolean rapidFire;
  static int rapidFireTimer;
  static boolean doubleShot;
  static int doubleShotTimer;
  static int doubleShotCount;
  static boolean homing;
  static int homingTimer;
  static boolean invincible;
  int comboCount;
  int homingShots;

  private static int tanksInStage;
  /**
   * Bits of the keys down right now; cleared on release.
   */
  private static int keysHeld;
  /**
   * Bits pressed since the last tick, kept even if the key is already released.
   */
  private static int keysDown;
  /**
   * tick's latched copy of keysDown, read by the actors for one whole update.
   */
  private static int keysPressed;
  private static boolean anyKeyDown;
  private static String[] messages = new String[100];
  private static int eventKind;
  private static int eventTimer;
  private static int statusId;
  private static int statusX;
  private static int statusY;
  private static int statusTimer;
  /**
   * -1 means no screen box is shown.
   */
  private static int screenId = -1;
  private static int screenX;
  private static int screenY;
  private static int screenTimer;

  /**
   * Order matters: the player and the sounds must exist before loadStage or startOver places the
   * player and plays a track.
   */
  public Game() {
    setFullScreenMode(true);
    loadMessages();
    Sprites.images[0] = RandomUtil.loadImage("/sprite/0.png");
    Sprites.images[1] = RandomUtil.loadImage("/sprite/1.png");
    SpriteEffect.loadImages();
    for (int i = 0; i < enemies.length; i++) {
      enemies[i] = new Tank();
    }
    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i] = new Projectile();
    }
    for (int i = 0; i < powerUps.length; i++) {
      powerUps[i] = new PowerUp();
    }
    for (int i = 0; i < effects.length; i++) {
      effects[i] = new SpriteEffect();
    }
    player = new PlayerActor();
    SoundManager sound = new SoundManager();
    sound.loadMusic(0);
    sound.loadMusic(1);
    SoundManager.loadSoundEffects();
    SoundManager.setVolume(50);
    if (SaveManager.loadGame()) {
      loadStage();
    } else {
      tutorialStep = 0;
      startOver();
    }
    running = true;
    // Started last, so the loop only ever sees filled pools.
    new Thread(this).start();
  }

  public void run() {
    while (running) {
      long start = System.currentTimeMillis();
      // The # key sets phase 4 in keyPressed. The loop then runs the cleanup on its own thread and
      // returns, which ends the loop.
      if (CleanupTask.phase == 4) {
        CleanupTask.cleaning = true;
        new CleanupTask().run();
        return;
      }
      // While paused (see hideNotify) the loop keeps waking but neither updates nor draws.
      if (!paused) {
        tick();
        repaint();
        serviceRepaints();
      }
      // 50 ms budget per frame: 12 ms of work gives a 38 ms sleep, and an overrun still sleeps 1
      // ms.
      long wait = 50 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(wait > 0 ? wait : 1);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** One update of the game; a shown message holds play until a key closes it. */
  final synchronized void tick() {
    keysPressed = keysDown;
    keysDown = 0;
    // A key that closes a message is spent on closing it, because tick returns before handleInput.
    boolean anyKey = anyKeyDown;
    anyKeyDown = false;
    if (messageMode == 1) {
      if (anyKey) {
        closeMessage();
      }
      return;
    }
    player.handleInput();
    player.update();
    for (int i = 0; i < tanksInStage; i++) {
      enemies[i].update();
    }
    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i].update();
    }
    for (int i = 0; i < effects.length; i++) {
      if (effects[i].isActive()) {
        effects[i].update();
      }
    }
    // Runs after every move, so collisions see this update's positions.
    CollisionHandler.applyPowerUps(this);
    // A running timer counts down once per update and clears its flag on reaching 0; a timer
    // already at 0 leaves the flag as it is.
    if (rapidFireTimer > 0 && --rapidFireTimer == 0) {
      rapidFire = false;
    }
    if (doubleShotTimer > 0 && --doubleShotTimer == 0) {
      doubleShot = false;
    }
    if (homingTimer > 0 && --homingTimer == 0) {
      homing = false;
    }
    if (eventTimer > 0) {
      eventTimer--;
    }
    if (statusTimer > 0) {
      statusTimer--;
    }
    // step 5: the shot of step 4 is out, magic is next
    if (tutorialStep == 5 && player.state == 0) {
      tutorialStep = 6;
    }
    // Clearing marks the stage and moves to the next one, wrapping from 59 to 0. The save runs
    // before loadStage, so the saved stage is the next one.
    if (enemyCount <= 0) {
      stageData[stage] = 1;
      stage = (stage + 1) % stageData.length;
      SaveManager.saveGame();
      loadStage();
    }
  }

  private static void closeMessage() {
    messageMode = 0;
    // Message 14 moves the tutorial on from step 3 or 4; message 40 switches limitedMode on.
    if (messageId == 14 && (tutorialStep == 3 || tutorialStep == 4)) {
      tutorialStep++;
    }
    if (messageId == 40) {
      limitedMode = true;
    }
  }

  /** A new game from stage 0. */
  static void startOver() {
    stage = 0;
    lives = 3;
    magicCount = 3;
    ammo = 0;
    shieldCount = 0;
    for (int i = 0; i < weaponAmmo.length; i++) {
      weaponAmmo[i] = 0;
    }
    for (int i = 0; i < itemCounts.length; i++) {
      itemCounts[i] = 0;
    }
    for (int i = 0; i < stageData.length; i++) {
      stageData[i] = 0;
    }
    PlayerActor.weaponIndex = 0;
    player.setScore(0);
    player.setLevel(0);
    loadStage();
  }

  /** Sets up the stage: its blocks, the player at the bottom and its tanks along the top. */
  static void loadStage() {
    // For example, stage 23 gives row 2 and column 3; column 9 is the boss stage.
    stageRow = stage / 10;
    stageCol = stage % 10;
    level = stageRow;
    bossStage = stageCol == 9;
    // -1 gives no blocks. Otherwise blocks refers to the Level group array itself, not a copy.
    blocks = Level.stageIndex[stage] == -1 ? new int[0][] : Level.blockGroups[Level.stageIndex[stage]];
    blockHits = new int[blocks.length];
    placePlayer();
    // Column 0 gives 2 tanks and column 9 gives 6, which fills enemies.
    tanksInStage = 2 + stageCol / 2;
    enemyCount = tanksInStage;
    for (int i = 0; i < tanksInStage; i++) {
      Tank t = enemies[i];
      // Tanks are spread from x 30 to 210 in steps of 36 at depth 16, the top depth canMoveDepth
      // allows; kinds cycle through 1 to 7.
      t.spawn(0, 1 + (stage + i) % 7, 0, 30 + i * 36, 16, 0, 10, i);
      // Clears any previous position left over from the last stage.
      t.prevX = t.x;
      t.prevY = t.depth;
    }
    playTrack(bossStage ? 1 : 0);
  }

  private static void placePlayer() {
    player.state = 0;
    player.setVisible(true);
    // Puts the player at x 120, depth 280, the bottom middle of the field.
    player.init(0, 120, 0, 280, 24, 100);
    player.prevX = player.x;
    player.prevY = player.depth;
  }

  private static void playTrack(int track) {
    try {
      // Tracks are 0 and 1, so 1 - track is the other one, which is stopped first. Errors from the
      // sound layer are printed and play goes on.
      if (SoundManager.musicPlaying[1 - track]) {
        SoundManager.stopMusic(1 - track, true);
      }
      if (!SoundManager.musicPlaying[track]) {
        SoundManager.playMusic(track);
      }
    } catch (RuntimeException e) {
      System.out.println(new StringBuffer().append("music ").append(e).toString());
    }
  }

  static boolean isKeyHeld(int bit) {
    // Includes keysPressed, so a key tapped and released between updates still counts as held for
    // one update.
    return ((keysHeld | keysPressed) & bit) != 0;
  }

  static boolean isKeyPressed(int bit) {
    return (keysPressed & bit) != 0;
  }

  static void handleAmmoDepleted() {
    player.setWeapon(0);
  }

  /** 0 to 10. */
  static int levelOf(int stat) {
    // 57 gives 5; anything from 100 up gives 10.
    return stat < 0 ? 0 : (stat > 100 ? 10 : stat / 10);
  }

  /** First inactive entry of the pool, or -1. */
  static int findFreeSlot(EffectBase[] pool) {
    for (int i = 0; i < pool.length; i++) {
      // Negative covers both -1 (free) and -2 (a taken pick-up).
      if (pool[i].phase < 0) {
        return i;
      }
    }
    return -1;
  }

  /** Kind 2 tints the field for the given updates. */
  static void queueEvent(int kind, int ticks) {
    eventKind = kind;
    eventTimer = ticks;
  }

  static boolean canMoveX(int x, int dx) {
    // Keeps x within 12 to 228 of the 240-wide field.
    return x + dx >= 12 && x + dx <= 228;
  }

  static boolean canMoveDepth(int depth) {
    return depth >= 16 && depth <= 292;
  }

  /** Shows screen id over the area right of x and above y; after 40 calls play goes on or starts over. */
  static void switchScreen(int id, int x, int y) {
    screenId = id;
    screenX = x;
    screenY = y;
    // Counts calls; the box shows only while it is called. The 40th call respawns the player, or
    // starts over when no lives are left.
    if (++screenTimer < 40) {
      return;
    }
    screenTimer = 0;
    screenId = -1;
    if (lives > 0) {
      placePlayer();
    } else {
      startOver();
    }
  }

  /** Shows message id at (x, y) while it is called. */
  static void showMessage(int id, int x, int y) {
    statusId = id;
    statusX = x;
    statusY = y;
    // The message lapses within two updates once the calls stop.
    statusTimer = 2;
  }

  static void cleanup() {
    running = false;
    FTMIDlet.shutdown();
  }

  /** Reads /res/messages.txt: a message a line, its id, a space and its text. */
  private static void loadMessages() {
    try {
      // Each byte becomes one char. A missing resource, an id that does not parse or an id outside
      // 0 to 99 throws; the error is printed and the remaining lines are not loaded.
      InputStream in = Game.class.getResourceAsStream("/res/messages.txt");
      StringBuffer text = new StringBuffer();
      int c;
      while ((c = in.read()) != -1) {
        text.append((char) c);
      }
      in.close();
      String s = text.toString();
      for (int start = 0; start < s.length();) {
        int end = s.indexOf('\n', start);
        if (end < 0) {
          end = s.length();
        }
        int space = s.indexOf(' ', start);
        // indexOf may find a space on a later line, so the space must lie before end. trim drops a
        // trailing carriage return.
        if (space > start && space < end) {
          messages[Integer.parseInt(s.substring(start, space))] = s.substring(space + 1, end).trim();
        }
        start = end + 1;
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("load messages err: ").append(e).toString());
    }
  }

  protected void keyPressed(int keyCode) {
    int bit = keyBit(keyCode);
    keysHeld |= bit;
    keysDown |= bit;
    anyKeyDown = true;
    // Volume changes at once in steps of 10, without waiting for an update.
    if (keyCode == KEY_NUM1) {
      SoundManager.setVolume(SoundManager.getVolume() - 10);
    } else if (keyCode == KEY_NUM3) {
      SoundManager.setVolume(SoundManager.getVolume() + 10);
    } else if (keyCode == KEY_POUND) {
      CleanupTask.phase = 4;
    }
  }

  protected void keyReleased(int keyCode) {
    // Only clears keysHeld; keysDown keeps the tap for the next tick.
    keysHeld &= ~keyBit(keyCode);
  }

  private int keyBit(int keyCode) {
    // Key 0 is checked before the game-action mapping, so it always gives magic.
    if (keyCode == KEY_NUM0) {
      return 512;
    }
    switch (getGameAction(keyCode)) {
    case UP:
      return 1;
    case DOWN:
      return 2;
    case LEFT:
      return 4;
    case RIGHT:
      return 8;
    case FIRE:
      return 16;
    default:
      return 0;
    }
  }

  protected void hideNotify() {
    // the host hides the canvas after showing it again when startApp sets it current twice
    if (isShown()) {
      return;
    }
    // musicPlaying stays set after stopMusic(i, false), so showNotify can restart the same tracks.
    paused = true;
    for (int i = 0; i < SoundManager.musicPlaying.length; i++) {
      if (SoundManager.musicPlaying[i]) {
        SoundManager.stopMusic(i, false);
      }
    }
  }

  protected void showNotify() {
    // Resumes every track still marked as playing.
    paused = false;
    for (int i = 0; i < SoundManager.musicPlaying.length; i++) {
      if (SoundManager.musicPlaying[i]) {
        SoundManager.playMusic(i);
      }
    }
  }

  /**
   * Draws back to front: ground, blocks, pick-ups, tanks, shots, player, effects, status line,
   * status text, screen box and message box.
   */
  protected synchronized void paint(Graphics g) {
    g.setClip(0, 0, 240, 320);
    // During a kind 2 event the background uses the tint colour.
    g.setColor(eventTimer > 0 && eventKind == 2 ? 6303792 : 3166240);
    g.fillRect(0, 0, 240, 320);
    g.setColor(8413248);
    for (int j = 0; j < blocks.length; j++) {
      // Blocks are drawn shifted up by cameraY, like the actors.
      g.fillRect(blocks[j][0], blocks[j][1] - cameraY, blocks[j][2], blocks[j][3]);
    }
    for (int i = 0; i < powerUps.length; i++) {
      powerUps[i].paint(g);
    }
    for (int i = 0; i < tanksInStage; i++) {
      enemies[i].paint(g);
    }
    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i].paint(g);
    }
    if (player.isVisible()) {
      player.paint(g);
    }
    // Restores the full-screen clip before the effects are drawn.
    g.setClip(0, 0, 240, 320);
    for (int i = 0; i < effects.length; i++) {
      if (effects[i].isActive()) {
        effects[i].render(g);
      }
    }
    g.setColor(16777215);
    g.drawString(new StringBuffer().append("SCORE ").append(player.getScore()).append(" LIVES ").append(lives)
        .append(" MAGIC ").append(magicCount).append(" AMMO ").append(weaponAmmo[PlayerActor.weaponIndex]).toString(),
        2, 2, Graphics.TOP | Graphics.LEFT);
    if (statusTimer > 0) {
      g.drawString(messages[statusId], statusX, statusY, Graphics.TOP | Graphics.LEFT);
    }
    if (screenId != -1) {
      // Centred between screenX and the right edge at half of screenY; for example, (40, 200)
      // gives a centre of (140, 100).
      drawBox(g, messages[screenId], (screenX + 240) / 2, screenY / 2);
    }
    if (messageMode == 1) {
      drawBox(g, messages[messageId], 120, 160);
    }
  }

  private static void drawBox(Graphics g, String text, int cx, int cy) {
    g.setColor(0);
    // A 220-wide band from x 10 to 230, 28 tall, centred on cy, with the text top 7 px above cy.
    g.fillRect(10, cy - 14, 220, 28);
    g.setColor(16777215);
    g.drawRect(10, cy - 14, 219, 27);
    g.drawString(text, cx, cy - 7, Graphics.TOP | Graphics.HCENTER);
  }
}
