/*
 * Runs one arena level in which the player model fights two respawning gunners on a tile map read
 * from /B2.nak. tick advances the world each frame: the death sequence, push-back on collision,
 * targeting, respawns, the exit and pit tiles, the health pickup, effects and the follow camera.
 * handleKeys moves and animates the player, and keyPressed fires or switches weapons; draw then
 * renders what those calls positioned. handleKeys saves the pre-move position that restorePosition
 * falls back to, and keyPressed's damage reads the gunner1InAim and gunner2InAim flags last set by
 * tick. reset puts counters, models and the ParticleSystem enemy tallies back to the level start.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * Fills the inherited particles array with orb models and reads and writes the inherited player
 * transform, weapon flags and enemy tallies.
 */
public final class Arena extends ParticleSystem {
	/**
	 * Tile codes indexed [row][column], where row is (z + 60) / 8 and column is (x + 60) / 8 of
	 * the player.
	 */
	private byte[][] map;
	private ModelNode neetu;
	private ModelNode aimMarker;
	private ModelNode healthPickup;
	private ModelNode enemyBlood;
	private ModelNode greenGlow;
	private ModelNode neetuBlood;
	private ModelNode healEffect;
	private Gunner gunner1;
	private Gunner gunner2;
	/**
	 * Camera side: 0 and 1 lie along plus and minus (transform[2], transform[10]), and 2 and 3
	 * along plus and minus (transform[0], transform[8]). chooseCameraSide picks it.
	 */
	private int cameraSide = 0;
	/**
	 * Squared x–z distances to each gunner, refreshed every tick. handleKeys also reuses
	 * gunner1DistSq for gunner2's sword range.
	 */
	private float gunner1DistSq;
	private float gunner2DistSq;
	private Group weaponGroup;
	/**
	 * Animation time for the weapon group, looped through 5600–6700 while the gun fires.
	 */
	private int weaponTime;
	/**
	 * Milliseconds elapsed in the current attack, compared with attackDuration for the sword and
	 * with 1400 for the gun.
	 */
	private int actionTime;
	/**
	 * Ticks spent in the death sequence; a value of 1 marks its first tick.
	 */
	private int deathFrames;
	private boolean attacking;
	private boolean canMove = true;
	private boolean bloodAnimGunner2;
	/**
	 * Ticks spent standing on the open exit tile.
	 */
	private int exitProgress;
	/**
	 * Index of the current x entry in the matching spawn array. It steps 0, 2, … 18, giving ten
	 * positions per gunner.
	 */
	private int gunner1SpawnIndex;
	private int gunner2SpawnIndex;
	/**
	 * Gunner deaths this level; the exit opens at 20, ten from each gunner.
	 */
	private int kills;
	private int hitCount;
	private int shotCount;
	private boolean gunner1InAim;
	private boolean gunner2InAim;
	/**
	 * True during a sword swing; it blocks weapon switching in keyPressed.
	 */
	private boolean attackLocked = false;
	/**
	 * Allowed squared miss distance in canHit: 2 for the gun, 20 for the sword.
	 */
	private int aimRadiusSquared = 2;
	/**
	 * Clip range, duration and damage window of the sword swing picked in keyPressed.
	 */
	private int attackStart;
	private int attackEnd;
	private int attackDuration = 1400;
	private int hitStart;
	private int hitEnd;
	/**
	 * Keeps one swing pattern until the swing ends.
	 */
	private boolean attackChosen;
	private boolean bloodAnimGunner1;
	/**
	 * Set on the first exit tick with exitProgress at 20, so levelComplete fires on the tick after
	 * it.
	 */
	private boolean exitReached;
	private boolean healEffectPlaying;
	/**
	 * Texture of the green glow mesh, scrolled each tick.
	 */
	private Texture2D glowTexture;
	// spawn points as x, z pairs
	private int[] gunner1Spawns = new int[]{-55, 15, -50, -47, 25, -30, 16, 8, 30, 35, -21, -32, -52, 17, 50, 10, 49, -23, -51, 49};
	private int[] gunner2Spawns = new int[]{49, -23, -51, 49, -11, 1, -16, 12, 13, 21, 20, 45, -7, 40, 16, 8, 30, 35, 13, 21};

	/**
	 * Passes the player's transform to both gunners and takes the player node whose animation
	 * handleKeys and tick drive.
	 */
	public Arena(float[] transform, ModelNode neetu) {
		for(int i = 0; i < capacity; ++i) {
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
			// Index 7 is the y translation, as it is in the player's transform.
			particles[i].matrix[7] = 6.0F;
		}

		this.neetu = neetu;
		this.transform = transform;
		this.map = ModelRegistry.loader.loadMap("/B2.nak");
		this.neetu.resetTransform();
		// Weapon sub-group with id 3, animated on weaponTime while the gun is drawn.
		this.weaponGroup = (Group)ModelRegistry.neetu.find(3);
		ModelRegistry.addModel(3, 4);
		this.neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		this.aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		this.aimMarker.setScale(2.0F, 2.0F, 2.0F);
		ModelRegistry.addModel(10, 11);
		this.gunner1 = new Gunner(this.transform, ModelRegistry.getModel(11));
		ModelNode handGunnerModel = new ModelNode(ModelLoader.load("/7s_HandGunner.m3g"));
		this.gunner2 = new Gunner(this.transform, handGunnerModel.node);
		// Both gunners start at the first x, z pair of their spawn list.
		this.gunner1.setPosition(this.gunner1Spawns[0], 4.0F, this.gunner1Spawns[1]);
		this.gunner2.setPosition(this.gunner2Spawns[0], 4.0F, this.gunner2Spawns[1]);
		this.healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		this.healthPickup.setPosition(-10.0F, 4.0F, -4.0F);
		this.healthPickup.setScale(2.0F, 2.0F, 2.0F);
		this.enemyBlood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		this.healEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
		this.gunner2.fireDelay = 2000;
		this.gunner1.fireDelay = 2000;
		this.greenGlow = new ModelNode(ModelLoader.load("/7s_Green.m3g"));
		this.glowTexture = ((Mesh)this.greenGlow.node).getAppearance(0).getTexture(0);
	}

	public final void tick() {
		// Scrolls the glow texture diagonally a little each tick to animate it.
		this.glowTexture.translate(0.005F, 0.005F, 0.0F);
		if(GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
			// player is dying: play the death animation, then end the game
			this.deathFrames++;
			this.neetu.animTime += Screen.frameDeltaMs;
			// The blood timeline runs at half speed and wraps at 300, so it repeats about every
			// 600 ms of frame time.
			if(this.neetuBlood.animTime > 300) {
				this.neetuBlood.animTime = 0;
			}
			this.neetuBlood.setPosition(this.transform[3], this.transform[7], this.transform[11]);
			this.neetuBlood.animTime = (int)(this.neetuBlood.animTime + Screen.frameDeltaMs * 0.5F);
			// On the first dying tick, jump to the death clip 6701–8400 unless the animation is
			// already inside it.
			if((this.neetu.animTime < 6701 || this.neetu.animTime > 8400) && this.deathFrames == 1) {
				this.neetu.animTime = 6701;
			}
			if(this.neetu.animTime > 8400 && this.deathFrames > 1) {
				GameScreen2.gameOver = true;
				super.enabled = true;
			}
			this.neetuBlood.node.animate(this.neetuBlood.animTime);
			this.neetu.node.animate(this.neetu.animTime);
			// The return skips every other update while the player is dying.
			super.enabled = false;
			return;
		}

		// Squared distance on the x–z plane. Under 10, about 3.2 units, the player is pushed back
		// to the position handleKeys saved before its last step.
		this.gunner1DistSq = (this.transform[3] - this.gunner1.getX()) * (this.transform[3] - this.gunner1.getX()) + (this.transform[11] - this.gunner1.getZ()) * (this.transform[11] - this.gunner1.getZ());
		if(this.gunner1DistSq < 10.0F) {
			this.restorePosition();
		}

		this.gunner2DistSq = (this.transform[3] - this.gunner2.getX()) * (this.transform[3] - this.gunner2.getX()) + (this.transform[11] - this.gunner2.getZ()) * (this.transform[11] - this.gunner2.getZ());
		if(this.gunner2DistSq < 10.0F) {
			this.restorePosition();
		}

		// Targets the nearer gunner when it is in sight, otherwise gunner2 if it is in sight. At
		// most one InAim flag is true afterwards, which the shared distance variable in
		// handleKeys' sword code depends on.
		if(this.gunner1DistSq < this.gunner2DistSq && this.isInSight(this.gunner1.getX(), this.gunner1.getZ())) {
			this.gunner1InAim = this.canHit(this.gunner1.getX(), this.gunner1.getY(), this.gunner1.getZ());
			this.enemyHealth = this.gunner1.health;
			this.gunner2InAim = false;
		} else if(this.isInSight(this.gunner2.getX(), this.gunner2.getZ())) {
			this.gunner1InAim = false;
			this.gunner2InAim = this.canHit(this.gunner2.getX(), this.gunner2.getY(), this.gunner2.getZ());
			this.enemyHealth = this.gunner2.health;
		} else {
			this.gunner2InAim = false;
			this.gunner1InAim = false;
			this.showEnemyHealth = false;
			this.aimMarker.setPosition(0.0F, -100.0F, 0.0F);
		}

		this.gunner1.update(Screen.frameDeltaMs);
		// A death below index 19 counts a kill and respawns the gunner at the next pair with full
		// health, until the last pair at index 18. Trace: deaths at 0, 2, … 16 respawn, and the
		// tenth death at 18 parks the gunner at x = -2000, making 10 kills for this gunner.
		if(this.gunner1.dead && this.gunner1SpawnIndex < 19) {
			++this.kills;
			this.enemiesKilled[2]++;
			this.gunner1.dead = false;
			this.bloodAnimGunner1 = false;
			this.enemyBlood.animTime = 0;
			// Parks the shared blood effect off-screen.
			this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			this.gunner1.animTime = 0;
			if(this.gunner1SpawnIndex < 18) {
				this.gunner1SpawnIndex += 2;
				this.gunner1.setPosition(this.gunner1Spawns[this.gunner1SpawnIndex], 4.0F, this.gunner1Spawns[this.gunner1SpawnIndex + 1]);
				this.bloodAnimGunner1 = false;
				this.enemyBlood.animTime = 0;
				this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.gunner1.setPosition(-2000.0F, 0.0F, 0.0F);
			}

			this.gunner1.health = 100;
		} else if(this.gunner1SpawnIndex > 18) {
			this.gunner1.setPosition(-2000.0F, 0.0F, 0.0F);
		}

		this.gunner2.update(Screen.frameDeltaMs);
		if(this.gunner2.dead && this.gunner2SpawnIndex < 19) {
			this.gunner2.dead = false;
			this.bloodAnimGunner2 = false;
			this.enemyBlood.animTime = 0;
			this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			++this.kills;
			this.enemiesKilled[2]++;
			this.gunner2.animTime = 0;
			if(this.gunner2SpawnIndex < 18) {
				this.gunner2SpawnIndex += 2;
				this.gunner2.setPosition(this.gunner2Spawns[this.gunner2SpawnIndex], 4.0F, this.gunner2Spawns[this.gunner2SpawnIndex + 1]);
				this.bloodAnimGunner2 = false;
				this.enemyBlood.animTime = 0;
				this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.gunner2.setPosition(-2000.0F, 0.0F, 0.0F);
			}

			this.gunner2.health = 100;
		} else if(this.gunner2SpawnIndex > 18) {
			this.gunner2.setPosition(-2000.0F, 0.0F, 0.0F);
		}

		// map tiles: 5 is the exit (open once all enemies are down), 7 is a pit
		float playerX = this.transform[3];
		float playerZ = this.transform[11];
		// Grid cells are 8 units wide. For example, x = -10 gives 50 × 0.125 = column 6; within
		// ±58 the indices run 0 to 14.
		int column = (int)((playerX + 60.0F) * 0.125F);
		int row = (int)((playerZ + 60.0F) * 0.125F);
		boolean outOfBounds;
		// Outside the ±58 square no tile is read and the player is pushed back.
		if(!(playerX < -58.0F) && !(playerX > 58.0F) && !(playerZ < -58.0F) && !(playerZ > 58.0F)) {
			// Each exit tick lowers registry child (9, 5) by 1 for 19 ticks. From the 20th tick
			// the game is saved and exitReached is set, and on the 21st the level is marked
			// complete with level 3 next. Setting enabled to false keeps the follow camera still.
			if(this.map[row][column] == 5 && this.kills == 20) {
				super.enabled = false;
				this.exitProgress++;
				if(this.exitProgress < 20) {
					ModelRegistry.getChild(9, 5).translate(0.0F, -1.0F, 0.0F);
				} else {
					ModelRegistry.saveStore.save();
					if(this.exitReached) {
						GameScreen2.levelComplete = true;
						GameScreen2.level = 3;
					}

					this.exitReached = true;
				}
				outOfBounds = false;
			} else {
				// Pit: the player sinks 0.7 per tick while the camera drifts toward the world's x,
				// z origin, rises and keeps looking at the player. From y = 3 it takes 12 ticks to
				// fall below -5 and end the game.
				if(this.map[row][column] == 7) {
					super.enabled = false;
					this.transform[7] -= 0.7F;
					Screen.camera.translate((0.0F - Screen.camera.getElement(3)) * 0.07F, 0.8F, (0.0F - Screen.camera.getElement(11)) * 0.07F);
					Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
					if(this.transform[7] < -5.0F) {
						GameScreen2.gameOver = true;
						super.enabled = true;
					}
				}
				outOfBounds = false;
			}
		} else {
			outOfBounds = true;
		}

		if(outOfBounds) {
			this.restorePosition();
		}

		float pickupDistSq = (this.transform[3] - this.healthPickup.getX()) * (this.transform[3] - this.healthPickup.getX()) + (this.transform[11] - this.healthPickup.getZ()) * (this.transform[11] - this.healthPickup.getZ());
		// Within √2 of the pickup: start the heal effect, add 80 to the health bar capped at 80,
		// and move the pickup to x = 1000 so it can't be taken again until reset.
		if(pickupDistSq < 2.0F) {
			this.healEffectPlaying = true;
			if((GameScreen2.healthBarWidth += 80) > 80) {
				GameScreen2.healthBarWidth = 80;
			}

			this.healthPickup.setPosition(1000.0F, 0.0F, 0.0F);
		}

		this.healthPickup.animTime += Screen.frameDeltaMs;
		this.healthPickup.node.animate(this.healthPickup.animTime);
		// Both gunners share one blood node. It plays at half speed up to 300, about 600 ms,
		// following the gunner that was hit, then parks off-screen.
		if(this.bloodAnimGunner2) {
			this.enemyBlood.animTime = (int)(this.enemyBlood.animTime + Screen.frameDeltaMs * 0.5F);
			if(this.enemyBlood.animTime >= 300) {
				this.bloodAnimGunner2 = false;
				this.enemyBlood.animTime = 0;
				this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.enemyBlood.setPosition(this.gunner2.getX(), 4.0F, this.gunner2.getZ());
			}

			this.enemyBlood.node.animate(this.enemyBlood.animTime);
		}

		if(this.bloodAnimGunner1) {
			this.enemyBlood.animTime = (int)(this.enemyBlood.animTime + Screen.frameDeltaMs * 0.5F);
			if(this.enemyBlood.animTime >= 300) {
				this.bloodAnimGunner1 = false;
				this.enemyBlood.animTime = 0;
				this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
			} else {
				this.enemyBlood.setPosition(this.gunner1.getX(), 4.0F, this.gunner1.getZ());
			}

			this.enemyBlood.node.animate(this.enemyBlood.animTime);
		}

		if(this.healEffectPlaying) {
			// After 2000 ms the effect is hidden, parked and its flag cleared.
			if(this.healEffect.animTime > 2000) {
				this.healEffectPlaying = false;
				this.healEffect.setPosition(-200.0F, -500.0F, 200.0F);
				this.healEffect.setVisible(false);
			}

			this.healEffect.animTime += Screen.frameDeltaMs;
			this.healEffect.setPosition(this.transform[3], this.transform[7], this.transform[11]);
			this.healEffect.node.animate(this.healEffect.animTime);
		}

		// The camera follows 9 units from the player along the chosen side's axis and 6 above. It
		// is skipped on ticks that set enabled to false.
		if(super.enabled) {
			switch(this.cameraSide) {
			case 0:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], this.transform[2], this.transform[10], 9.0F);
				break;
			case 1:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], -this.transform[2], -this.transform[10], 9.0F);
				break;
			case 2:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], this.transform[0], this.transform[8], 9.0F);
				break;
			case 3:
				Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0F, this.transform[11], -this.transform[0], -this.transform[8], 9.0F);
				break;
			default:
				break;
			}

			Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
		}

		this.updateAll();
		// shotRangeSquared becomes the squared distance to the targeted gunner, or 1000 when
		// neither is targeted.
		if(this.gunner1InAim) {
			this.shotRangeSquared = (this.gunner1.matrix[3] - this.transform[3]) * (this.gunner1.matrix[3] - this.transform[3]) + (this.gunner1.matrix[11] - this.transform[11]) * (this.gunner1.matrix[11] - this.transform[11]);
			return;
		}
		if(this.gunner2InAim) {
			this.shotRangeSquared = (this.gunner2.matrix[3] - this.transform[3]) * (this.gunner2.matrix[3] - this.transform[3]) + (this.gunner2.matrix[11] - this.transform[11]) * (this.gunner2.matrix[11] - this.transform[11]);
			return;
		}
		this.shotRangeSquared = 1000.0F;
	}

	// Tests whether the point lies inside an ellipse stretching out in front of the player.
	private boolean isInSight(float tx, float tz) {
		// The second focus lies √1000 ≈ 31.6 units along -(transform[2], transform[10]), the same
		// facing canHit uses. A point passes when its two focal distances sum to under 32. For a
		// unit direction that is a thin ellipse about 32 long and about 4.9 wide (semi-minor axis
		// √(16² − 15.81²) ≈ 2.45).
		float aheadX = this.transform[3] - this.transform[2] * (float)Math.sqrt(1000.0D);
		float aheadZ = this.transform[11] - this.transform[10] * (float)Math.sqrt(1000.0D);
		float distToAhead = (float)Math.sqrt((tx - aheadX) * (tx - aheadX) + (tz - aheadZ) * (tz - aheadZ));
		float distToPlayer = (float)Math.sqrt((tx - this.transform[3]) * (tx - this.transform[3]) + (tz - this.transform[11]) * (tz - this.transform[11]));
		float total = distToAhead + distToPlayer;
		return total - 31.0F < 1.0F;
	}

	// Tests whether the target lies on the facing line within the aim radius and places the target marker.
	private boolean canHit(float tx, float ty, float tz) {
		// Projects a point as far ahead along the facing as the target is, and takes the squared
		// gap between that point and the target as the miss. Example: a target 10 units straight
		// ahead gives missSq 0. With the gun a gap under √2 ≈ 1.4 counts; with the sword, a gap
		// under √20 ≈ 4.5.
		float distSq = (this.transform[3] - tx) * (this.transform[3] - tx) + (this.transform[11] - tz) * (this.transform[11] - tz);
		float aimX = this.transform[3] - this.transform[2] * (float)Math.sqrt(distSq);
		float aimZ = this.transform[11] - this.transform[10] * (float)Math.sqrt(distSq);
		float missSq = (aimX - tx) * (aimX - tx) + (aimZ - tz) * (aimZ - tz);
		if(missSq < this.aimRadiusSquared && (this.swordDrawn || this.gunDrawn)) {
			this.showEnemyHealth = true;
			if(this.gunDrawn) {
				this.aimMarker.setPosition(tx, ty + 2.0F, tz);
				// Copies the player's x–z rotation, doubled to keep the marker's 2× scale, so the
				// marker faces the same way as the player.
				this.aimMarker.setElement(0, 2.0F * this.transform[0]);
				this.aimMarker.setElement(2, 2.0F * this.transform[2]);
				this.aimMarker.setElement(8, 2.0F * this.transform[8]);
				this.aimMarker.setElement(10, 2.0F * this.transform[10]);
			}
			return true;
		}
		this.showEnemyHealth = false;
		// With no target, hides the health readout and drops the marker below the floor.
		this.aimMarker.setPosition(0.0F, -40.0F, 0.0F);
		return false;
	}

	/**
	 * Moves the player back to originX, originY, originZ, which handleKeys saves just before each
	 * walk or strafe step; turns do not update it.
	 */
	private void restorePosition() {
		this.neetu.setPosition(this.originX, this.originY, this.originZ);
	}

	/**
	 * delta is the frame time in ms. keyBits uses 1 forward, 2 back, 4 turn left, 8 turn right, 64
	 * strafe left and 128 strafe right. At most one move and one turn apply per call, in that
	 * priority, and none apply while canMove is false.
	 */
	public final void handleKeys(int delta, int keyBits) {
		if((keyBits & 1) != 0 && this.canMove) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			// Speeds per ms are forward 0.02, back 0.005 and strafe 1/300. With delta = 50 that is
			// 1.0, 0.25 and about 0.17 units.
			this.neetu.moveForward(delta * 0.02F);
			this.neetu.animTime += delta;
			// Each move keeps the body animation inside its own clip: walk 3001–3700, back 1–1000,
			// strafe left 2000–3000 and strafe right 1001–2000.
			if(this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
				this.neetu.animTime = 3001;
			}
			this.chooseCameraSide();
		} else if((keyBits & 2) != 0 && this.canMove) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.neetu.moveBackward(delta * 0.005F);
			this.neetu.animTime += delta;
			if(this.neetu.animTime > 1000) {
				this.neetu.animTime = 1;
			}
			this.chooseCameraSide();
		} else if((keyBits & 64) != 0 && this.canMove) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.neetu.strafeLeft(delta / 300.0F);
			this.neetu.animTime += delta;
			if(this.neetu.animTime > 3000 || this.neetu.animTime < 2000) {
				this.neetu.animTime = 2000;
			}
			this.chooseCameraSide();
		} else if((keyBits & 128) != 0 && this.canMove) {
			this.originX = this.transform[3];
			this.originY = this.transform[7];
			this.originZ = this.transform[11];
			this.neetu.strafeRight(delta / 300.0F);
			this.neetu.animTime += delta;
			if(this.neetu.animTime > 2000 || this.neetu.animTime < 1001) {
				this.neetu.animTime = 1001;
			}
			this.chooseCameraSide();
		}

		float turnAngle;
		if((keyBits & 4) != 0 && this.canMove) {
			// Turns by delta / 20, for example 2.5 for a 50 ms frame.
			turnAngle = delta / 20.0F;
			this.neetu.turnLeft(turnAngle);
			this.chooseCameraSide();
		} else if((keyBits & 8) != 0 && this.canMove) {
			turnAngle = delta / 20.0F;
			this.neetu.turnRight(turnAngle);
			this.chooseCameraSide();
		}

		// Sword swing: 25 damage lands on every call whose animation time is strictly inside the
		// hit window while the target is in aim and under 5 units away, so one swing can hit more
		// than once.
		if(this.attacking && this.swordDrawn) {
			this.attackLocked = true;
			this.gunner1DistSq = (this.transform[3] - this.gunner1.getX()) * (this.transform[3] - this.gunner1.getX()) + (this.transform[11] - this.gunner1.getZ()) * (this.transform[11] - this.gunner1.getZ());

			if(this.gunner1InAim && this.neetu.animTime > this.hitStart && this.neetu.animTime < this.hitEnd && this.gunner1DistSq < 25.0F) {
				this.bloodAnimGunner1 = true;
				this.gunner1.health -= 25;
				this.enemyHealth = this.gunner1.health;
				if(this.enemyHealth < 0) {
					this.gunner1.health = 0;
					this.enemyHealth = 0;
				}
			} else {
				// gunner1DistSq is reused here for gunner2's distance, and gunner2's check below
				// reads it.
				this.gunner1DistSq = (this.transform[3] - this.gunner2.getX()) * (this.transform[3] - this.gunner2.getX()) + (this.transform[11] - this.gunner2.getZ()) * (this.transform[11] - this.gunner2.getZ());
			}

			if(this.gunner2InAim && this.neetu.animTime > this.hitStart && this.neetu.animTime < this.hitEnd && this.gunner1DistSq < 25.0F) {
				this.bloodAnimGunner2 = true;
				this.gunner2.health -= 25;
				this.enemyHealth = this.gunner2.health;
				if(this.enemyHealth < 0) {
					this.gunner2.health = 0;
					this.enemyHealth = 0;
				}
			}

			// Keeps the body animation inside the chosen swing clip.
			if(this.neetu.animTime < this.attackStart || this.neetu.animTime > this.attackEnd) {
				this.neetu.animTime = this.attackStart;
			}
			this.neetu.animTime += delta;
			this.actionTime += delta;

			// The swing ends after attackDuration ms, which unlocks weapon switching and movement
			// and allows a new pattern.
			if(this.actionTime > this.attackDuration) {
				this.actionTime = 0;
				this.attacking = false;
				this.attackLocked = false;
				this.canMove = true;
				this.attackChosen = false;
			}
		} else if(this.attacking && this.gunDrawn) {
			// Gun: loops the weapon animation through 5600–6700 for 1400 ms; keyPressed has
			// already applied the damage.
			this.weaponTime += delta;
			if(this.weaponTime < 5600 || this.weaponTime > 6700) {
				this.weaponTime = 5600;
			}
			this.actionTime += delta;
			if(this.actionTime > 1400) {
				this.actionTime = 0;
				this.attacking = false;
			}
		}

		// Plays the idle clip 11001–13000 when no key is held and no attack is running.
		if(keyBits == 0 && !this.attacking) {
			this.neetu.animTime += delta;
			if(this.neetu.animTime < 11001 || this.neetu.animTime > 13000) {
				this.neetu.animTime = 11001;
			}
			this.chooseCameraSide();
		}

		this.neetu.node.animate(this.neetu.animTime);
		if(this.gunDrawn) {
			this.weaponGroup.animate(this.weaponTime);
		}
	}

	/**
	 * The fire key (code -5 or 5) starts an attack with the drawn weapon. # draws the sword and *
	 * draws the gun, unless a sword swing is locked.
	 */
	public final void keyPressed(int keyCode) {
		switch(keyCode) {
		case -5:
		case Canvas.KEY_NUM5:
			if(this.swordDrawn) {
				// Sword: a wider aim radius, frozen movement, and one of three swing patterns
				// picked at random on the first press of a swing.
				this.aimRadiusSquared = 20;
				this.canMove = false;
				if(!this.attackChosen) {
					Random rand = new Random();
					int pattern = rand.nextInt(3);
					// Each pattern's duration matches its clip length: 8601–10000 for 1400,
					// 10001–11000 for 1000, and 14501–15300 for 800. The 200 ms hit window sits
					// inside each clip.
					switch(pattern) {
					case 0:
						this.attackStart = 8601;
						this.attackEnd = 10000;
						this.attackDuration = 1400;
						this.hitStart = 8800;
						this.hitEnd = 9000;
						break;
					case 1:
						this.attackStart = 10001;
						this.attackEnd = 11000;
						this.attackDuration = 1000;
						this.hitStart = 10600;
						this.hitEnd = 10800;
						break;
					case 2:
						this.attackStart = 14501;
						this.attackEnd = 15300;
						this.attackDuration = 800;
						this.hitStart = 14700;
						this.hitEnd = 14900;
						break;
					default:
						break;
					}
					this.attackChosen = true;
				}
			} else if(this.gunDrawn) {
				this.canMove = true;
				this.aimRadiusSquared = 2;
			}

			this.attacking = true;

			// Gun shots land at once: each press takes 20 from a targeted gunner while the player
			// is alive, clamped at 0. For example, five hits take 100 to 0.
			if(this.gunner1InAim && this.gunDrawn && GameScreen2.healthBarWidth > 0) {
				this.bloodAnimGunner1 = true;
				this.gunner1.health -= 20;
				this.enemyHealth = this.gunner1.health;
				if(this.enemyHealth < 0) {
					this.gunner1.health = 0;
					this.enemyHealth = 0;
				}

				if(this.gunner1.health == 0) {
					this.gunner1.health = 0;
					this.enemyHealth = 0;
				}
			}

			if(this.gunner2InAim && this.gunDrawn && GameScreen2.healthBarWidth > 0) {
				this.bloodAnimGunner2 = true;
				this.gunner2.health -= 20;
				this.enemyHealth = this.gunner2.health;
				if(this.enemyHealth < 0) {
					this.gunner2.health = 0;
					this.enemyHealth = 0;
				}

				if(this.gunner2.health == 0) {
					this.gunner2.health = 0;
					this.enemyHealth = 0;
				}
			}
			break;
		// Skipped while attackLocked, so the weapon cannot change mid-swing.
		case Canvas.KEY_POUND:
			if(!this.attackLocked) {
				if(this.gunDrawn) {
					ParticleSystem.gunMesh.setRenderingEnable(false);
				}
				if(!this.swordDrawn) {
					ParticleSystem.swordMesh.setRenderingEnable(true);
				}
				this.swordDrawn = true;
				this.gunDrawn = false;
				return;
			}
			break;
		case Canvas.KEY_STAR:
			if(!this.attackLocked) {
				if(this.swordDrawn) {
					ParticleSystem.swordMesh.setRenderingEnable(false);
				}
				if(!this.gunDrawn) {
					ParticleSystem.gunMesh.setRenderingEnable(true);
				}
				this.swordDrawn = false;
				this.gunDrawn = true;
				return;
			}
			break;
		// Key 3 is consumed with no effect.
		case Canvas.KEY_NUM3:
			return;
		default:
			break;
		}
	}

	// Picks the first camera side whose line of sight stays inside the arena, trying at most nine times.
	private void chooseCameraSide() {
		// Each side probes the points 4 to 9 units from the player along its axis. A probe past
		// ±58 breaks early and leaves step below 10, and the side then moves on in the order 0, 2,
		// 1, 3, 0. A side whose six probes all stay inside leaves step at 10 and is kept.
		int step = 4;
		int attempts = 0;
		boolean searching = true;
		// The search restarts from side 0 on every call.
		this.cameraSide = 0;
		while(searching) {
			++attempts;
			switch(this.cameraSide) {
			case 0:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] + this.transform[2] * step;
					float z = this.transform[11] + this.transform[10] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 2;
				}
				break;
			case 1:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] - this.transform[2] * step;
					float z = this.transform[11] - this.transform[10] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 3;
				}
				break;
			case 2:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] + this.transform[0] * step;
					float z = this.transform[11] + this.transform[8] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 1;
				}
				break;
			case 3:
				for(step = 4; step < 10; ++step) {
					float x = this.transform[3] - this.transform[0] * step;
					float z = this.transform[11] - this.transform[8] * step;
					if(x < -58.0F || x > 58.0F || z < -58.0F || z > 58.0F) {
						break;
					}
				}
				if(step < 10) {
					this.cameraSide = 0;
				}
				break;
			default:
				break;
			}

			// If no side fits, nine attempts try sides 0, 2, 1, 3, 0, 2, 1, 3, 0 and stop with
			// side 2 selected.
			if(step >= 10 || attempts > 8) {
				searching = false;
			}
		}
	}

	/**
	 * Renders after tick has placed everything. The aim marker shows only with the gun and a
	 * target, and the player's blood only while the health bar is empty; parked effects render
	 * off-screen.
	 */
	public final void draw() {
		this.gunner1.render();
		this.gunner2.render();
		if(this.showEnemyHealth && this.gunDrawn) {
			this.aimMarker.render();
		}
		this.enemyBlood.render();
		this.greenGlow.render();
		if(GameScreen2.healthBarWidth == 0) {
			this.neetuBlood.render();
		}
		this.healthPickup.render();
		this.healEffect.render();
		for(int i = 0; i < capacity; ++i) {
			particles[i].render();
		}
	}

	/**
	 * Restores the level start. The enemy tallies use slot 2 for this arena with 20 enemies, and
	 * the other slots are set to -1.
	 */
	public final void reset() {
		for(int i = 0; i < capacity; ++i) {
			// Parks every orb particle far away.
			particles[i].matrix[3] = 1000.0F;
			particles[i].matrix[7] = -100.0F;
			particles[i].matrix[11] = 1000.0F;
		}

		this.enemiesInLevel[0] = -1;
		this.enemiesInLevel[1] = -1;
		this.enemiesInLevel[2] = 20;
		this.enemiesInLevel[3] = -1;
		this.enemiesInLevel[4] = -1;
		this.enemiesKilled[0] = -1;
		this.enemiesKilled[1] = -1;
		this.enemiesKilled[2] = 0;
		this.enemiesKilled[3] = -1;
		this.enemiesKilled[4] = -1;
		this.gunner2.fireDelay = 2000;
		this.gunner1.fireDelay = 2000;
		this.kills = 0;
		ParticleSystem.gunMesh.setRenderingEnable(true);
		ParticleSystem.swordMesh.setRenderingEnable(false);
		this.canMove = true;
		this.neetu.animTime = 0;
		this.neetu.setPosition(-10.0F, 3.0F, 48.0F);
		super.enabled = true;
		this.bloodAnimGunner2 = false;
		this.bloodAnimGunner1 = false;
		this.hitCount = 0;
		this.shotCount = 0;
		this.shotCount = 0;
		this.hitCount = 0;
		this.kills = 0;
		this.gunner2SpawnIndex = 0;
		this.gunner1SpawnIndex = 0;
		// Both gunners return to their first spawn pair.
		this.gunner1.setPosition(this.gunner1Spawns[this.gunner1SpawnIndex], 4.0F, this.gunner1Spawns[this.gunner1SpawnIndex + 1]);
		this.gunner2.setPosition(this.gunner2Spawns[this.gunner2SpawnIndex], 4.0F, this.gunner2Spawns[this.gunner2SpawnIndex + 1]);
		this.exitProgress = 0;
		this.attackLocked = false;
		this.gunner2InAim = false;
		this.gunner1InAim = false;
		// Saves the game, then moves the exit child back to the zero translation it had before the
		// exit ticks lowered it.
		ModelRegistry.saveStore.save();
		ModelRegistry.getChild(9, 5).setTranslation(0.0F, 0.0F, 0.0F);
		this.healthPickup.setPosition(-10.0F, 4.0F, -4.0F);
		this.deathFrames = 0;
		this.enemyBlood.setPosition(-300.0F, 0.0F, 0.0F);
		GameScreen2.gameOver = false;
		this.exitReached = false;
		this.healEffectPlaying = false;
		// Rewinds the heal effect and makes it visible again, since tick hides it after it plays.
		this.healEffect.animTime = 0;
		this.healEffect.setPosition(-200.0F, -500.0F, 200.0F);
		this.healEffect.setVisible(true);
		this.gunDrawn = true;
	}
}
