/*
 * Runs one enemy tank built on Resources. spawn fills in size, health, speed and damage by kind.
 * paint draws it with a health bar and, while it is on screen and active, rolls its AI to walk,
 * start a special attack or fire. update applies the chosen motion, launches a projectile at the
 * end of the fire animation and resolves death with an effect, score and a possible item drop. The
 * tank shares Game's static effect, projectile and power-up pools, its enemy count and the
 * player's score.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tank extends Resources {
	/**
	 * Gates the AI in paint; set back to true by spawn, by state 0 and by each special attack
	 * choice.
	 */
	private boolean active = true;
	/**
	 * Kill score per kind, indexed by kind 0 to 7 and multiplied by stage row + 1 in update.
	 */
	static int[] levelScores = {0, 500, 750, 1000, 1750, 1500, 1750, 2250};
	// bonus item drops per stage row and column; -1 means no drop
	private int[][][] dropTable = {{{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}, {{4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}, {4, 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1, -1}}};
	/**
	 * Pixel length of the filled part of the health bar, recomputed on every paint.
	 */
	private int barLength = 0;
	private int attackIndex = 0;
	/**
	 * Lowers the attack threshold in paint: at the starting 5 a roll of 90 or more attacks; a
	 * blocked move sets 50, dropping it to 45, and an attack resets it to 0.
	 */
	int aggression = 5;
	/**
	 * Updates left until the next shot: decremented in update, and paint fires when it reaches 0
	 * and reloads it per AI type.
	 */
	private int cooldown = 0;
	boolean hurt = false;
	/**
	 * Paint calls left with the AI suspended; it must be positive when hurt is set, since hurt
	 * clears only when the countdown hits exactly 0.
	 */
	int hurtTimer = 0;

	/**
	 * Starts in state 4 with phase -1, the same values death leaves, until spawn resets them.
	 */
	public Tank() {
		state = 4;
		phase = -1;
	}

	/**
	 * Resets the tank for reuse. Size comes from the paired sizes entries, e.g. kind 3 reads
	 * sizes[6] and sizes[7]; damage sets both range and damage, and setState(0) runs last to pick
	 * the standing frames.
	 */
	public final void spawn(int ownerType, int kind, int entry, int x, int depth, int z, int damage, int index) {
		phase = 0;
		this.type = ownerType;
		this.kind = kind;
		frame = 0;
		loadSprite(3, true);
		this.x = x;
		y = 0;
		this.depth = depth;
		width = sizes[this.kind << 1];
		height = sizes[(this.kind << 1) + 1];
		setRange(damage);
		setDamage(damage);
		setHp(getDefaultHealth());
		setSpeed(getDefaultSpeed());
		active = true;
		setCollidable(true);
		setState(0);
	}

	/**
	 * Every change restarts the animation at frame 0; states 0 to 2 take frames for the facing
	 * direction from row 0 of attackTable, other states take the chosen attack's frames for this
	 * kind.
	 */
	private void setState(int state) {
		done = false;
		frame = 0;
		this.state = state;
		if (state == 0 || state == 2 || state == 1) {
			setFrames(animations[kind], attackTable[0][direction]);
		} else {
			setFrames(animations[kind], attackTable[kind][attackIndex]);
		}
		switch (state) {
			case 0:
				active = true;
				move(0, 0, 0);
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				return;
			// Death: a hit effect and queued event, then the tank leaves collisions and the enemy
			// count before a possible drop.
			case 4:
				if (Game.effects != null) {
					int slot;
					if ((slot = Game.findFreeSlot(Game.effects)) != -1) {
						Game.effects[slot].start(slot, 1, 0, 0, x, depth);
					}
					if (!Game.eventsSuppressed) {
						Game.queueEvent(2, 2);
					}
				}
				setCollidable(false);
				phase = -1;
				Game.enemyCount--;
				int slot;
				if (Game.powerUps != null && (slot = Game.findFreeSlot(Game.powerUps)) != -1) {
					// A drop slot is found and an item picked before the chance roll; the bound
					// passed to nextInt is the row length minus one, 13.
					int bonusIndex = dropTable[Game.stageRow][Game.stageCol][RandomUtil.nextInt(dropTable[Game.stageRow][Game.stageCol].length - 1)];
					// 40% drop chance
					if (RandomUtil.nextInt(100) > 60 && bonusIndex != -1) {
						Game.powerUps[slot].spawn(slot, bonusIndex, x, y, depth);
						return;
					}
				}
				return;
			case 6:
				clearPendingAction(0);
				return;
			default:
				// State 5 or any other unlisted code only prints.
				System.out.println(new StringBuffer().append("No such Action!!   :").append(state).toString());
				return;
		}
	}

	public final void update() {
		if (isAlive()) {
			setSequence(sequenceTable[4]);
			// While hurt stays set, each update spawns another hit effect and replays sound 4.
			if (hurt) {
				int slot;
				if (Game.effects != null && (slot = Game.findFreeSlot(Game.effects)) != -1) {
					Game.effects[slot].start(slot, 6, 0, 0, x, depth);
				}
				SoundManager.playSoundEffect(4);
			}
			if (getHp() <= 0) {
				// Switches to state 4 first, so the switch below already calls handleDeath in this
				// same update.
				setState(4);
				// The bonus scales with the stage row: on row index 2 it is three times
				// levelScores[kind].
				Game.player.setScore(Game.player.getScore() + levelScores[kind] * (Game.stageRow + 1));
				SoundManager.playSoundEffect(0);
			}
			setFlashing(false);
		}
		if (cooldown > 0) {
			cooldown--;
		}
		switch (state) {
			case 0:
				return;
			case 1:
				// Vertical motion is applied unchecked; blocked x or depth motion is dropped and
				// raises aggression to 50 so paint attacks sooner.
				y += dy;
				if (Game.canMoveX(x, dx)) {
					x += dx;
				} else {
					aggression = 50;
				}
				if (Game.canMoveDepth(depth + dz)) {
					depth += dz;
					return;
				} else {
					aggression = 50;
					return;
				}
			case 2:
				// The shot fires once the fire animation reaches its last frame; with no free
				// projectile slot the shot is skipped but the tank still returns to state 0.
				if (frame >= currentFrames.length - 1) {
					int slot;
					if ((slot = Game.findFreeSlot(Game.projectiles)) >= 0) {
						// Projectile type is a per-kind base plus direction, e.g. kind 7 facing 1
						// launches type 14.
						if (kind == 2 || kind == 4 || kind == 6) {
							Game.projectiles[slot].launch(slot, 4 + direction, 0, x, y, depth, direction, 1, 5);
						} else if (kind == 7) {
							Game.projectiles[slot].launch(slot, 13 + direction, 0, x, y, depth, direction, 1, 5);
						} else {
							Game.projectiles[slot].launch(slot, 9 + direction, 0, x, y, depth, direction, 1, 5);
						}
					}
					setState(0);
					return;
				}
				return;
			case 3:
				return;
			case 4:
				handleDeath();
				return;
			default:
				return;
		}
	}

	public final void paint(Graphics g) {
		// Clip reset to the whole 240 by 320 screen before drawing.
		g.setClip(0, 0, 240, 320);
		if (isVisible()) {
			drawSprite(g, 1);
		}
		updateHitFlash();
		g.setColor(16773120);
		if (Game.running) {
			updateScreenPosition();
		}
		// Each on-screen paint first resets the state to the pending one or 0, which also restarts
		// the animation, and the AI below may then pick 1, 2 or 6 again.
		if (isOnScreen() && active) {
			if (pendingState != 0) {
				setState(pendingState);
				clearPendingAction(0);
			} else {
				setState(0);
			}
			if (state != 6 && !Game.paused && Game.running) {
				if (!hurt) {
					int choice;
					int roll;
					// Each AI type rolls against 100: at or above its threshold it starts a
					// special attack, above 5 it walks by direction (0 toward -x, 1 +x, 2 -depth,
					// 3 +depth), otherwise it stands; a zero cooldown then overrides with state 2.
					switch (aiTypes[kind]) {
						case 0:
							// With aggression 5 the threshold is 90, so a roll of 90 or more
							// attacks, 6 to 89 walks and 5 or less stands.
							if ((roll = RandomUtil.nextInt(100)) >= 95 - aggression) {
								choice = RandomUtil.nextInt(4);
								attackIndex = chooseAttack(choice, direction);
								prepareAttack(choice);
								setState(6);
								active = true;
								aggression = 0;
							} else if (roll > 5) {
								switch (direction) {
									case 0:
										move(-3, 0, 0);
										break;
									case 1:
										move(3, 0, 0);
										break;
									case 2:
										move(0, 0, -3);
										break;
									case 3:
										move(0, 0, 3);
										break;
								}
								setState(1);
							}
							// The fire check runs even after an attack or walk was chosen, so a
							// zero cooldown ends this paint in state 2.
							if (cooldown == 0) {
								cooldown = 20;
								setState(2);
							}
							break;
						case 1:
							if ((roll = RandomUtil.nextInt(100)) >= 95 - aggression) {
								choice = RandomUtil.nextInt(4);
								attackIndex = chooseAttack(choice, direction);
								prepareAttack(choice);
								setState(6);
								active = true;
								aggression = 0;
							} else if (roll > 5) {
								switch (direction) {
									case 0:
										// Below half health this type walks at 5 instead of 3;
										// with max 30 that starts at 14 or less, as integer
										// division gives 15.
										if (getHp() < getMaxHp() / 2) {
											move(-5, 0, 0);
											break;
										}
										move(-3, 0, 0);
										break;
									case 1:
										if (getHp() < getMaxHp() / 2) {
											move(5, 0, 0);
											break;
										}
										move(3, 0, 0);
										break;
									case 2:
										if (getHp() < getMaxHp() / 2) {
											move(0, 0, -5);
											break;
										}
										move(0, 0, -3);
										break;
									case 3:
										if (getHp() < getMaxHp() / 2) {
											move(0, 0, 5);
											break;
										}
										move(0, 0, 3);
										break;
								}
								setState(1);
							}
							if (cooldown == 0) {
								// Below a third of max health it reloads to 5 instead of 15; with
								// max 30 that is at 9 or less.
								if (getHp() < getMaxHp() / 3) {
									cooldown = 5;
								} else {
									cooldown = 15;
								}
								setState(2);
							}
							break;
						case 2:
							// This type attacks from a roll of 80 at aggression 5, moves at 4, or
							// 6 below half health, and reloads to 25.
							if ((roll = RandomUtil.nextInt(100)) >= 85 - aggression) {
								choice = RandomUtil.nextInt(4);
								attackIndex = chooseAttack(choice, direction);
								prepareAttack(choice);
								setState(6);
								active = true;
								aggression = 0;
							} else if (roll > 5) {
								switch (direction) {
									case 0:
										if (getHp() < getMaxHp() / 2) {
											move(-6, 0, 0);
											break;
										}
										move(-4, 0, 0);
										break;
									case 1:
										if (getHp() < getMaxHp() / 2) {
											move(6, 0, 0);
											break;
										}
										move(4, 0, 0);
										break;
									case 2:
										if (getHp() < getMaxHp() / 2) {
											move(0, 0, -6);
											break;
										}
										move(0, 0, -4);
										break;
									case 3:
										if (getHp() < getMaxHp() / 2) {
											move(0, 0, 6);
											break;
										}
										move(0, 0, 4);
										break;
								}
								setState(1);
							}
							if (cooldown == 0) {
								cooldown = 25;
								setState(2);
							}
							break;
						case 3:
							// Slowest type: walks at 2 and reloads to 10.
							if ((roll = RandomUtil.nextInt(100)) >= 95 - aggression) {
								choice = RandomUtil.nextInt(4);
								attackIndex = chooseAttack(choice, direction);
								prepareAttack(choice);
								setState(6);
								active = true;
								aggression = 0;
							} else if (roll > 5) {
								switch (direction) {
									case 0:
										move(-2, 0, 0);
										break;
									case 1:
										move(2, 0, 0);
										break;
									case 2:
										move(0, 0, -2);
										break;
									case 3:
										move(0, 0, 2);
										break;
								}
								setState(1);
							}
							if (cooldown == 0) {
								cooldown = 10;
								setState(2);
							}
							break;
						default:
							break;
					}
				} else {
					// While hurt the AI is skipped and this countdown runs once per paint instead.
					hurtTimer--;
					if (hurtTimer == 0) {
						hurt = false;
					}
				}
			}
		}
		// health bar above the tank
		g.setColor(0);
		// Black backing line across the full tank width, 3 pixels above its top at depth - height.
		g.drawLine(x - width / 2, depth - height - 3, x + width / 2, depth - height - 3);
		g.setColor(16515849);
		// Health 15 of 30 on a 24-pixel-wide tank gives a 12-pixel bar. getMaxHp must not be
		// 0.
		barLength = getHp() * width / getMaxHp();
		g.drawLine(x - width / 2, depth - height - 3, x - width / 2 + barLength, depth - height - 3);
	}

	/**
	 * Once the death animation passes frame 10, calls Game.showMessage with fixed arguments on
	 * each later update; failures are only printed.
	 */
	private void handleDeath() {
		if (frame > 10) {
			try {
				Game.showMessage(83, 0, 295);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
