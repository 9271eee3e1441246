/*
 * Runs one frame's collision pass over the static arrays shared through Game. applyPowerUps first
 * gives the player the effects of touched items, then calls the bullet-versus-enemy,
 * bullet-versus-player, player rollback, enemy rollback, bullet-versus-item and
 * bullet-versus-bullet checks in that fixed order. Each test goes through intersects on bounds
 * arrays whose first four entries are x, y, width and height. The rollback steps copy prevX/prevY
 * back into x/depth on overlap, and otherwise save the current position as the new previous one,
 * so they rely on movement having already happened this frame. A RuntimeException thrown by any
 * step is printed and skips the remaining checks for that frame.
 */
package unnamed;

final class CollisionHandler{

	/**
	 * Hold the player bullet and the enemy bullet being compared in collideBullets; they persist
	 * between calls but are set again before each use.
	 */
	private static int shooterIndex = -1;
	private static int targetIndex  = -1;
	/**
	 * Replaced on every applyPowerUps call; used only to reach the instance counters comboCount
	 * and homingShots.
	 */
	private static Game gameState;


	static void applyPowerUps( Game gs ) {
		gameState = gs;

		// 道具逻辑
		try {
			int i;
			// 道具被玩家吃到
			for(i = 0; i < Game.powerUps.length; i++){
				if(Game.powerUps[i].isActive()){
					int A[] = Game.powerUps[i].getBounds(); /* 道具 */
					// Phase -2 is set once an item has been picked up (see the end of this
					// branch), so the same item cannot be collected twice.
					if(!Game.powerUps[i].isActive() || Game.powerUps[i].phase == -2)
						continue;
					int B[] = Game.player.getBounds(); /* 主角 */
					// 道具与主角碰撞
					if(intersects(A, B) && Math.abs(A[4] - B[4]) <= 10){
						switch(Game.powerUps[i].kind){
							case 0:
								// Shields stop growing at 5; picking up more at 5 has no further
								// effect.
								if(Game.shieldCount < 5){
									Game.shieldCount++;
								}
								break;
							case 1:
								// Weapons cycle through 0 to 3, so weapon 3 wraps back to 0.
								Game.player.setWeapon((Game.player.getWeapon() + 1) % 4);
								break;
							case 2:
                                Game.rapidFire = true;
                                // Each timed power-up sets its timer to 300 and resets its own
                                // counter, so picking it up again restarts the timer instead of
                                // adding to it.
                                Game.rapidFireTimer = 300;
                                gameState.comboCount = 0;
								break;
							case 3:
								Game.doubleShot = true;
                                Game.doubleShotTimer = 300;
                                Game.doubleShotCount = 0;
								break;
							case 4:
								Game.homing = true;
                                Game.homingTimer = 300;
                                Game.player.speed = 8;
                                gameState.homingShots = 0;
								break;
							case 5:
							case 6:
							case 7:
								// 增加对应类型子弹数量，上限 99
								int ammoType = Game.powerUps[i].kind - 5;
								// The single Game.ammo total gets 30 more, capped at 99 (80
								// becomes 110, then 99), and that total is written into the picked
								// type's slot.
								Game.ammo += 30;
								if (Game.ammo > 99) Game.ammo = 99;
								Game.weaponAmmo[ammoType + 1] = Game.ammo;
								System.out.println("增加"+ammoType+"类子弹数量为 = "+Game.ammo);
								break;
							case 8:
								Game.lives++;
								break;
							case 9:
								// The bonus grows with the level: at level 2 it is 200 * 3 = 600
								// points.
								Game.player.setScore(Game.player.getScore() + (200 * (Game.level + 1)) );
								break;
							case 10:
								Game.invincible=true;
								break;
							default:
								break;
						}
						// Effects
						int idx;
						// The pickup effect is skipped when no effect slot is free, but the sound
						// and the removal below still happen.
						if((idx = Game.findFreeSlot(Game.effects)) != -1)
							Game.effects[idx].restart(idx, Game.powerUps[i].kind, Game.player.x, Game.player.depth-20);
						SoundManager.playSoundEffect(3);
                        Game.powerUps[i].setPhase(-2);
					}
				}
			}
			// Bullet checks run before the rollback steps, and bullet-versus-bullet runs last, so
			// bullets destroyed earlier in this frame are still passed to the later checks.
			hitEnemies(); // 子弹打敌人
			hitPlayer(); // 子弹打玩家
            resolvePlayerOverlap();
            resolveEnemyOverlaps();
			collideTargets(); // 子弹打道具
			collideBullets(); // 子弹打子弹
		}catch(RuntimeException ex){
			ex.printStackTrace();
		}
	}

    /**
     * Applies each player bullet (state 0) to every live enemy it overlaps. The bounds B are read
     * once per bullet, so a bullet that explodes on its first enemy can still hit further
     * overlapping enemies in the same pass.
     */
    private static void hitEnemies(){
        int i, index;
        for(i = 0; i < Game.projectiles.length; i++){
            int B[];
            if((B = Game.projectiles[i].getBounds()) == null){
                continue;
            }else if(Game.projectiles[i].state != 0){ // 只处理玩家子弹
                continue;
            }
            
            for(index = 0; index < Game.enemies.length; index++){
                if(!Game.enemies[index].isAlive() || !intersects(Game.enemies[index].getBounds(), B)){
                    continue;
                }
                
                // Bullet kinds 4 to 7 also put the enemy into the hurt state for 20 ticks of
                // hurtTimer.
                if(Game.projectiles[i].kind==4 || Game.projectiles[i].kind==5 || Game.projectiles[i].kind==6 || Game.projectiles[i].kind==7 ){
                    Game.enemies[index].hurt = true;
                    Game.enemies[index].hurtTimer = 20;
                }
                
                // 子弹击中敌人（减血）
                Game.enemies[index].takeDamage(Game.projectiles[i].getDamage());
                Game.enemies[index].markHit(true); // 标记敌人被击中

                // Effects
                int idx;
                if(Game.effects != null && (idx=Game.findFreeSlot(Game.effects)) != -1)
                    Game.effects[idx].start(idx, 0, 0, 0, Game.projectiles[i].x, Game.projectiles[i].y);

                // 13~16 类子弹命中后再生成一发子弹
                if(Game.projectiles[i].kind==13 || Game.projectiles[i].kind==14 || Game.projectiles[i].kind==15 || Game.projectiles[i].kind==16){
                    // Kinds 13 to 16 launch a follow-up projectile (second argument 8) in a free
                    // slot at the bullet's x and y + 10 with its direction; nothing is launched
                    // when the pool is full.
                    if((idx = Game.findFreeSlot(Game.projectiles)) >= 0){
                        Game.projectiles[idx].launch(idx, 8, 0, Game.projectiles[i].x, Game.projectiles[i].height, Game.projectiles[i].y + 10, Game.projectiles[i].direction, 0, 0);
                    }
                }
                // Kinds 17, 8 and 0 to 3 are not exploded on hit, so they keep flying through
                // further targets.
                if(Game.projectiles[i].kind != 17
                    && Game.projectiles[i].kind != 8
                    && Game.projectiles[i].kind != 0 
                    && Game.projectiles[i].kind != 1
                    && Game.projectiles[i].kind != 2
                    && Game.projectiles[i].kind != 3
                ) Game.projectiles[i].explode();
            }
        }
    }

    /**
     * Applies each active enemy bullet (state 1) that overlaps the player. Unlike player bullets,
     * every overlapping enemy bullet explodes whatever its kind.
     */
    private static void hitPlayer(){
        for(int i = 0; i < Game.projectiles.length; i++){
            // 找到敌方子弹
            if(!Game.projectiles[i].isActive() || Game.projectiles[i].state != 1){
                continue;
            }
            int bounds[];
            
            if((bounds = Game.projectiles[i].getBounds()) == null){
                continue;
            }else if(intersects(bounds, Game.player.getBounds())){
                // The damage is stored in hitData[4] for the player's own hit handling rather than
                // subtracted here.
                Game.player.hitData[4] = Game.projectiles[i].getDamage();
                Game.player.markHit(true);
                if(Game.projectiles[i].kind == 4 || Game.projectiles[i].kind == 5 || Game.projectiles[i].kind == 6 || Game.projectiles[i].kind == 7){
                    // Kinds 4 to 7 set onGround and a jumpCount of 20 and show effect 6 at the
                    // player's position instead of at the bullet.
                    Game.player.onGround = true;
                    Game.player.jumpCount = 20;
                    // Effects
                    int idx;
                    if(Game.effects != null && (idx=Game.findFreeSlot(Game.effects)) != -1)
                        Game.effects[idx].start(idx, 6, 0, 0, Game.player.x, Game.player.depth);
                }else{
                    int idx;
                    if(Game.projectiles[i].kind == 13 || Game.projectiles[i].kind == 14 || Game.projectiles[i].kind == 15 || Game.projectiles[i].kind == 16){
                        if((idx = Game.findFreeSlot(Game.projectiles)) >= 0){
                            Game.projectiles[idx].launch(idx, 8, 0, Game.projectiles[i].x, Game.projectiles[i].height, Game.projectiles[i].y + 10, Game.projectiles[i].direction, 0, 0);
                        }
                    }else if(Game.effects != null && (idx=Game.findFreeSlot(Game.effects)) != -1)
                        Game.effects[idx].start(idx, 0, 0, 0, Game.projectiles[i].x, Game.projectiles[i].y);
                }
                // 破坏对方的子弹
                Game.projectiles[i].explode();
            }
        }
    }

	// 主角撞到道具、敌人或方块时退回上一帧坐标
	private static boolean resolvePlayerOverlap() {

        // Shared by all three obstacle loops; any overlap sends the player back to the last saved
        // position.
        boolean isCollide = false;
        for (int i=0;i < Game.powerUps.length ;i++){
            // Items whose type has Sounds.hitPoints equal to -1 are skipped and never block.
            if(Game.powerUps[i].isActive() && Sounds.hitPoints[Game.powerUps[i].getType()] != -1){

                int A[] = Game.powerUps[i].getBounds(); // 道具
                int B[] = Game.player.getBounds(); // 主角

                if(intersects(A, B)){
                    Game.player.x = Game.player.prevX;
                    Game.player.depth = Game.player.prevY;
                    isCollide = true;
                }
            }
        }

        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i].isAlive()){
                int A[] = Game.enemies[i].getBounds(); // 敌人
                int B[] = Game.player.getBounds(); // 主角
                if(intersects(A, B)) {
                    Game.player.x = Game.player.prevX;
                    Game.player.depth = Game.player.prevY;
                    isCollide = true;
                }
            }
        }
        // Blocks only count when the current level's flag is 0 and the current stage has a block
        // group (stageIndex not -1); the count of blocks comes from that group.
        if(Game.levelFlags[Game.level] == 0) {
            if( Level.stageIndex[Game.stage] != -1){
                for(int j=0;j<Level.blockGroups[Level.stageIndex[Game.stage]].length;j++) {
                    // 碰撞检测
                    if(intersects(Level.getBlockBounds(j), Game.player.getBounds())){
                        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!已撞到");
                        Game.player.x = Game.player.prevX;
                        Game.player.depth = Game.player.prevY;
                        isCollide = true;
                    }
                }
            }
        }
        // The position is saved only on a clear frame, so after a rollback the player stays at the
        // last position that touched nothing.
        if(!isCollide){
            Game.player.prevX = Game.player.x;
            Game.player.prevY = Game.player.depth;
        }
        // Always returns true whether or not anything overlapped.
        return true;
    }

	// 敌人碰撞：撞到道具、其他敌人、主角或方块时退回上一帧坐标
	private static boolean resolveEnemyOverlaps() {
		// blockHits has one entry per block and is rebuilt each pass.
		for(int i=0;i<Game.blocks.length;i++)
			Game.blockHits[i] = 0; // 清除所有撞击标记

		for(int i=0;i<Game.enemies.length;i++){
			boolean isCollide = false; // 标记碰撞
            if (Game.enemies[i].isAlive()){
                int A[] = Game.enemies[i].getBounds();
                
                // 与砖块碰撞
                for(int j = 0;j < Game.blocks.length;j++){
                    // A block stays marked 1 if any live enemy in this pass touched it; the
                    // else-if keeps marks set by earlier enemies.
                    if(intersects(Level.getBlockBounds(j), A)){
                        Game.blockHits[j] = 1; // 标记此砖块被敌人碰到
                    }else if(Game.blockHits[j] != 1){
                        Game.blockHits[j] = 0;
                    }
                }

                // 与道具碰撞
                for(int j = 0;j < Game.powerUps.length;j++){
                    if(Game.powerUps[j].isActive() && Sounds.hitPoints[Game.powerUps[j].getType()] != -1){
                        if(intersects(Game.powerUps[j].getBounds(), A)){
                            Game.enemies[i].x = Game.enemies[i].prevX;
                            Game.enemies[i].depth = Game.enemies[i].prevY;
                            isCollide = true;
                        	// Any rollback also sets aggression to 50.
                        	Game.enemies[i].aggression = 50;
                        }
                    }
                }

                // 敌人与敌人
                for(int j=0;j < Game.enemies.length ;j++) {
                    if(j!=i && Game.enemies[j].isAlive()){
                        if(intersects(Game.enemies[j].getBounds(), A)){
                            // An enemy whose saved prevX is 0 is not pushed back by other enemies;
                            // the item, player and block checks have no such guard.
                            if(Game.enemies[i].prevX != 0){
                                Game.enemies[i].x = Game.enemies[i].prevX;
                                Game.enemies[i].depth = Game.enemies[i].prevY;
                                isCollide = true;
                                Game.enemies[i].aggression = 50;
                            }
                        }
                    }
                }
            }
            
            // 与主角碰撞
            if(Game.enemies[i].isAlive()){
                int A[] = Game.enemies[i].getBounds();
                // Checked even when the enemy block above was skipped, guarded by the same isAlive
                // test.
                if(intersects(Game.player.getBounds(), A)){
                    Game.enemies[i].x = Game.enemies[i].prevX;
                    Game.enemies[i].depth = Game.enemies[i].prevY;
                    isCollide = true;
                	Game.enemies[i].aggression = 50;
                }
            }
            // 与关卡方块碰撞
            if(Game.levelFlags[Game.level] == 0){
                if(Level.stageIndex[Game.stage] != -1){
                    for(int j=0;j<Level.blockGroups[Level.stageIndex[Game.stage]].length;j++) {
                    	if(intersects(Level.getBlockBounds(j), Game.enemies[i].getBounds())){
                            Game.enemies[i].x = Game.enemies[i].prevX;
                            Game.enemies[i].depth = Game.enemies[i].prevY;
                            isCollide = true;
                        	Game.enemies[i].aggression = 50;
                        }    
                    }
                }
            }
            // As for the player, the previous position is saved only when this enemy touched
            // nothing this pass.
            if(!isCollide){
                Game.enemies[i].prevX = Game.enemies[i].x;
                Game.enemies[i].prevY = Game.enemies[i].depth;
            }
		}
		return true;
	}

    // 子弹与道具之间的碰撞
	private static void collideTargets(){
		// Runs for every bullet with bounds, player or enemy alike; items whose hitPoints entry is
		// -1 are never hit.
		for(int i=0;i<Game.projectiles.length;i++){
			int A[];
			if((A = Game.projectiles[i].getBounds()) == null)
				continue;
			for(int j = 0; j < Game.powerUps.length; j++){
				if(Game.powerUps[j].isActive() && Sounds.hitPoints[Game.powerUps[j].getType()] != -1){
					if(intersects(A, Game.powerUps[j].getBounds())){
						int idx;
						// Hitting a kind 9 item launches a projectile (second argument 8) from the
						// item's position at height 0, y + 10, in the item's direction.
						if(Game.powerUps[j].kind == 9){
							if((idx = Game.findFreeSlot(Game.projectiles)) >= 0){
								Game.projectiles[idx].launch(idx, 8, 0, Game.powerUps[j].x, 0, Game.powerUps[j].y + 10, Game.powerUps[j].direction, 0, 0);
							}
						}
						// Kind 10 items take no damage or hit mark from kind 17 bullets, though
						// the hit effect and explosion rules below still apply.
						if(!(Game.powerUps[j].kind == 10 && Game.projectiles[i].kind == 17)){
                            // 子弹击中道具（减血）
                            Game.powerUps[j].takeDamage(Game.projectiles[i].getDamage());
                            Game.powerUps[j].markHit(true);
                        }
                        // Effects
                        int idx02;
                        if(Game.effects != null && (idx02=Game.findFreeSlot(Game.effects)) != -1)
                            Game.effects[idx02].start(idx02, 0, 0, 0, Game.projectiles[i].x, Game.projectiles[i].y);
                        if(Game.projectiles[i].kind==13 || Game.projectiles[i].kind==14 || Game.projectiles[i].kind==15 || Game.projectiles[i].kind==16 ){
                            if((idx02 = Game.findFreeSlot(Game.projectiles)) >= 0){
                                Game.projectiles[idx02].launch(idx02, 8, 0, Game.projectiles[i].x, Game.projectiles[i].height, Game.projectiles[i].y + 10, Game.projectiles[i].direction, 0, 0);
                            }
                        }
						// Same rule as for enemies: kinds 17, 8 and 0 to 3 pass through items
						// without exploding.
						if(Game.projectiles[i].kind != 17 && Game.projectiles[i].kind != 8 && Game.projectiles[i].kind != 0 && Game.projectiles[i].kind != 1 && Game.projectiles[i].kind != 2 && Game.projectiles[i].kind != 3)
						Game.projectiles[i].explode();
					}
				}
			}
		}
	}

	// 玩家子弹 vs 敌方子弹
	private static void collideBullets() {
		int B[] = null;
		try {
			// Each active player bullet is compared with every active enemy bullet until the first
			// overlap, so one player bullet cancels at most one enemy bullet per pass.
			for(int i=0;i<Game.projectiles.length;i++){
				if(Game.projectiles[i].isActive()){
					if(Game.projectiles[i].state == 0){ // 玩家子弹
						shooterIndex = i;
						int A[] = Game.projectiles[i].getBounds();
						for(int j=0;j<Game.projectiles.length;j++){
							if(Game.projectiles[j].isActive()){
								// Reset so that bullets that are not enemy bullets yield null
								// bounds and are skipped.
								B = null;
								if(Game.projectiles[j].state == 1){ // 敌方子弹
									targetIndex = j;
									B = Game.projectiles[j].getBounds();
								}
								if(A != null && B != null && intersects(A, B)){
									B = null;
									// 破坏玩家的子弹
									if(Game.projectiles[shooterIndex].kind != 8 && Game.projectiles[shooterIndex].kind != 0 && Game.projectiles[shooterIndex].kind != 1 && Game.projectiles[shooterIndex].kind != 2 && Game.projectiles[shooterIndex].kind != 3)
										Game.projectiles[shooterIndex].explode();
									int idx;
									if (Game.projectiles[shooterIndex].kind == 13 || Game.projectiles[shooterIndex].kind == 14 || Game.projectiles[shooterIndex].kind == 15 || Game.projectiles[shooterIndex].kind == 16 ){
										if ((idx=Game.findFreeSlot(Game.projectiles)) >= 0) {
											// The follow-up projectile here starts from the enemy
											// bullet's position and direction, not the player
											// bullet's.
											Game.projectiles[idx].launch(idx, 8, 0, Game.projectiles[j].x, Game.projectiles[j].height, Game.projectiles[j].y + 10, Game.projectiles[j].direction, 0, 0);
										}
									}
									// 破坏敌方的子弹
									if (Game.projectiles[targetIndex].kind != 17 && Game.projectiles[targetIndex].kind != 8 && Game.projectiles[targetIndex].kind != 0 && Game.projectiles[targetIndex].kind != 1 && Game.projectiles[targetIndex].kind != 2 && Game.projectiles[targetIndex].kind != 3)
										Game.projectiles[targetIndex].explode();
									break;
								}
							}
						}
					}
				}
			}
		}catch(Exception ex){
			// Exceptions are printed here, so a failure ends only this check and applyPowerUps
			// returns normally.
			System.out.println(" hullet collide width bullet ex = "+ex);
		}
	}

    // 矩形相交判定：{x, y, w, h}
    static boolean intersects(int A[], int B[]) {
		// Strict comparisons mean rectangles that only share an edge do not intersect: with A at x
		// 0, width 10, B at x 10 misses and B at x 9 hits. Entries past index 3 are ignored, and
		// null on either side counts as no hit.
		if(A == null || B == null)
			return false;
		else if(A[0] < B[0] + B[2]
		&& A[0] + A[2] > B[0]
		&& A[1] < B[1] + B[3]
		&& A[1] + A[3] > B[1]
		)
			return true;
		else
			return false;
	}
}
