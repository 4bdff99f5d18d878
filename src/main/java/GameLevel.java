/*
 * Runs one level of the game: the player, two enemies, a health pickup and the scripted lifts,
 * gates and exit, all on a tile grid loaded from a map file. Each frame, handleKeys moves and
 * animates the player and saves the pre-move position in originX/originY/originZ. tick then uses
 * that position to undo moves onto blocked tiles, picks the nearer enemy as the aim target, runs
 * the tile events, updates both enemies and places the camera. keyPressed starts attacks and
 * switches weapons. draw renders the level objects, and reset restores every flag, tile and moved
 * model so the level can be replayed.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;

public final class GameLevel extends ParticleSystem {

	/**
	 * Map codes indexed [row][col]; a world point maps to col (x + 100) / 8 and row (z + 60) / 8,
	 * so the walkable box of about -99..99 by -59..59 covers columns 0 to 24 and rows 0 to 14.
	 */
	private byte tiles[][];
	private ModelNode neetu;
	private ModelNode aimMarker;
	private ModelNode healthPickup;
	private ModelNode enemyBlood;
	private ModelNode neetuBlood;
	private ModelNode healEffect;
	private Boss alien;
	private Bullet airBlaster;
	private int cameraSide = 0;
	/**
	 * Squared ground-plane distances from the player, used for target choice and sword reach.
	 */
	private float alienDistSq;
	private float airBlasterDistSq;
	private Group weaponGroup;
	private int weaponAnimTime;
	private int attackTimer;
	private boolean attacking;
	private boolean healthPicked;
	private boolean upstairs;
	/**
	 * Set when the player stands on an upper floor tile of code 3 or has come down the tile 6
	 * lift; the tile 11 and 12 descents require it.
	 */
	private boolean mayDescend;
	/**
	 * Counts frames while a gate model is lowered one unit per frame.
	 */
	private int gateFrames;
	private int kills;
	private int enemyDeaths;
	/**
	 * Per-frame scale factor for the exit model; it drops by 0.05 each frame the player stands on
	 * the exit tile.
	 */
	private float exitScale = 1.0F;
	private boolean alienInAim;
	private boolean airBlasterInAim;
	private boolean bloodShown;
	private boolean levelFinished;
	/**
	 * Four x, y, z points handed to the AirBlaster as its patrol path.
	 */
	private float[] waypoints = new float[] { -10F, 3F, 25F, -10F, 3F, 5F, 10F,
			3F, 25F, 10F, 3F, 5F };
	private boolean canMove;
	private boolean swinging;
	/**
	 * Compared against a squared miss distance: 2 means within about 1.41 units with the gun, 20
	 * means within about 4.47 units with the sword.
	 */
	private int aimTolerance = 2;
	private int swingAnimStart;
	private int swingAnimEnd;
	private int swingDuration = 1400;
	/**
	 * Player animation-time bounds within which a sword swing can deal damage; set together with
	 * the other swing fields by keyPressed.
	 */
	private int hitWindowStart;
	private int hitWindowEnd;
	private int deathFrames;
	/**
	 * Keeps one random swing choice per attack until the swing's duration has run out.
	 */
	private boolean swingChosen;

	public GameLevel(float neetuMatrix[], ModelNode neetuNode) {
		int i;
		// Orb particles start at height 6; reset later moves them far from the play area.
		for (i = 0; i < capacity; i++) {
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
			particles[i].matrix[7] = 6.0F;
		}

		tiles = ModelRegistry.loader.loadMap("/B1.nak");
		neetu = neetuNode;
		transform = neetuMatrix;
		weaponGroup = (Group) ModelRegistry.neetu.find(3);
		// transform holds the player matrix passed in; indices 3, 7 and 11 are its x, y and z
		// position everywhere below.
		neetu.resetTransform();
		neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		ModelRegistry.addModel(3, 4);
		airBlaster = new Bullet(transform, ModelRegistry.getModel(4));
		airBlaster.setPosition(0.0F, 4F, 50F);
		airBlaster.setPath(waypoints);
		// The targets start at 1 and are set to 2 when the AirBlaster strays off walkable ground.
		airBlaster.targetX = 1;
		airBlaster.targetZ = 1;
		ModelRegistry.addModel(4, 5);
		alien = new Boss(transform, ModelRegistry.getModel(5));
		alien.setPosition(-70.0F, 4F, -50F);
		aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		aimMarker.setScale(2.0F, 2.0F, 2.0F);
		healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		healthPickup.setPosition(84F, 8F, -4F);
		healthPickup.setScale(2.0F, 2.0F, 2.0F);
		enemyBlood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		healEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
		enabled = true;
	}

	public final void tick() {

		// While the player has no health left and the game is not yet over, only the death
		// animation runs and the rest of the frame is skipped.
		if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
			// player death sequence
			deathFrames++;
			neetu.animTime += Screen.frameDeltaMs;
			if (neetuBlood.animTime > 300)
				neetuBlood.animTime = 0;
			neetuBlood.setPosition(transform[3], transform[7], transform[11]);
			neetuBlood.animTime += Screen.frameDeltaMs * 0.5F;
			// On the first death frame the animation is forced into the 6701..8400 death range;
			// once it passes 8400, gameOver ends this branch on later frames.
			if ((neetu.animTime < 6701 || neetu.animTime > 8400) && deathFrames == 1)
				neetu.animTime = 6701;
			if (neetu.animTime > 8400 && deathFrames > 1) {
				GameScreen2.gameOver = true;
				enabled = true;
			}
			neetuBlood.node.animate(neetuBlood.animTime);
			neetu.node.animate(neetu.animTime);
			// enabled stays false for the rest of the death sequence.
			enabled = false;
			return;
		}
		// Squared distances only on x and z, since height does not matter for targeting.
		alienDistSq = (transform[3] - alien.getX())
				* (transform[3] - alien.getX()) + (transform[11] - alien.getZ())
				* (transform[11] - alien.getZ());
		airBlasterDistSq = (transform[3] - airBlaster.getX())
				* (transform[3] - airBlaster.getX()) + (transform[11] - airBlaster.getZ())
				* (transform[11] - airBlaster.getZ());
		// The nearer enemy wins, but only within squared distance 800, about 28.3 units; if
		// neither is that close, the aim marker is parked below the floor.
		if (airBlasterDistSq > alienDistSq && alienDistSq < 800F) {
			enemyHealth = alien.health;
			if (alien.health > 0 && (swordDrawn || gunDrawn))
				alienInAim = isAimedAt(alien.getX(), alien.getY(), alien.getZ());
			else {
				showEnemyHealth = false;
				aimMarker.setPosition(0.0F, -40F, 0.0F);
			}
		} else if (airBlasterDistSq < 800F) {
			enemyHealth = airBlaster.health;
			if (airBlaster.health > 0 && (swordDrawn || gunDrawn))
				airBlasterInAim = isAimedAt(airBlaster.getX(), airBlaster.getY(), airBlaster.getZ());
			else {
				aimMarker.setPosition(0.0F, -40F, 0.0F);
				showEnemyHealth = false;
			}
		} else {
			aimMarker.setPosition(0.0F, -40F, 0.0F);
			showEnemyHealth = false;
		}
		// Ground floor: the tile under the player decides height, blocking and scripted events.
		// For example, x 84 and z -4 give col 184 / 8 = 23 and row 56 / 8 = 7.
		if (!upstairs) {
			float posX = transform[3];
			float posZ = transform[11];
			int col = (int) ((posX + 100F) * 0.125F);
			int row = (int) ((posZ + 60F) * 0.125F);
			boolean blocked = false;
			// Positions outside the grid are blocked before any indexing, which keeps row and col
			// inside the array.
			if (posX < -99F || posX >= 99F || posZ < -59F
					|| posZ >= 59F)
				blocked = true;
			else {
				if (tiles[row][col] == 0)
					transform[7] = 3F;
				else if (tiles[row][col] == 3)
					transform[7] = 9F;
				else if ((tiles[row][col] == 2) || (tiles[row][col] == 1))
					blocked = true;
				else if (tiles[row][col] == 5)
					transform[7] = 5F;
				else if (tiles[row][col] == 4) {
					// Tile 4 can be entered only from higher ground (y above 4); from the floor it
					// acts as a wall.
					if (transform[7] > 4F)
						transform[7] = 7F;
					else
						blocked = true;
				} else if (tiles[row][col] == 9) {
					// When the AirBlaster's lives reach 2, the gate is lowered 1 unit per frame
					// for 15 frames while the player is frozen in a fixed pose. Lives are then set
					// to 1, so the gate opens only once.
					if (airBlaster.lives == 2) {
						enabled = false;
						gateFrames++;
						if (gateFrames < 16)
							ModelRegistry.getChild(2, 4).translate(0.0F, -1F, 0.0F);
						else {
							enabled = true;
							gateFrames = 0;
							airBlaster.lives = 1;
						}
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					}
					if (transform[7] > 4F)
						transform[7] = 9F;
					else
						blocked = true;
				}
				// Same gate pattern for the alien's gate. Here gateFrames stays at 15 when done,
				// so each later frame goes straight to the finished branch without moving the gate
				// again.
				if (tiles[row][col] == 16) {
					if (alien.appearancesLeft == 7) {
						enabled = false;
						gateFrames++;
						if (gateFrames < 16)
							ModelRegistry.getChild(2, 5).translate(0.0F, -1F, 0.0F);
						else {
							enabled = true;
							gateFrames = 15;
						}
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					}
					if (transform[7] > 4F)
						transform[7] = 9F;
					else
						blocked = true;
				}
				// Lift: the player and lift model rise 1 unit per frame from y 3 to 24, taking 21
				// frames, under a fixed overhead camera. At the top, and only if appearancesLeft
				// is 10, the tile becomes 11 so this lift does not restart, and the alien is
				// placed upstairs.
				if (tiles[row][col] == 6)
					// lift the player up
					if (transform[7] < 24F) {
						enabled = false;
						ModelRegistry.getChild(2, 2).translate(0.0F, 1.0F, 0.0F);
						transform[7] += 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					} else if (alien.appearancesLeft == 10) {
						enabled = true;
						tiles[row][col] = 11;
						upstairs = true;
						alien.setPosition(-80F, 24F, -25F);
						alien.animTime = 0;
						alien.state = 0;
						alien.health = 100;
					}
				// Second lift, same sequence with lift model 1, requiring appearancesLeft 5 and
				// marking the tile 12.
				if (tiles[row][col] == 8) {
					if (transform[7] < 24F) {
						enabled = false;
						ModelRegistry.getChild(2, 1).translate(0.0F, 1.0F, 0.0F);
						transform[7] += 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					} else if (alien.appearancesLeft == 5) {
						enabled = true;
						tiles[row][col] = 12;
						upstairs = true;
						alien.setPosition(80F, 24F, -25F);
						alien.animTime = 0;
						alien.state = 0;
						alien.health = 100;
					}
				}
				if (tiles[row][col] == 13) {
					// shrink the exit, then finish the level
					enabled = false;
					// The model's scale is multiplied by exitScale each frame, so it shrinks
					// faster as exitScale falls.
					if (!levelFinished)
						ModelRegistry.getChild(2, 0).scale(exitScale, exitScale, 1.0F);
					// exitScale drops below 0.1 after about 19 frames. On that frame the game is
					// saved and levelFinished is set; on the next frame it saves again and flags
					// level completion, moving on to level 2.
					if (exitScale < 0.1F) {
						ModelRegistry.saveStore.save();
						if (levelFinished) {
							GameScreen2.levelComplete = true;
							GameScreen2.level = 2;
						}
						levelFinished = true;
					}
					exitScale -= 0.05F;
				}
				// The first time the player steps here (appearancesLeft 12), the alien spawns at
				// the left and the count moves to 11; later the tile blocks while the AirBlaster
				// has 3 lives.
				if (tiles[row][col] == 14)
					if (alien.appearancesLeft == 12) {
						alien.setPosition(-80F, 9F, -5F);
						alien.appearancesLeft = 11;
						alien.state = 0;
						alien.health = 100;
						alien.animTime = 0;
					} else if (airBlaster.lives == 3)
						blocked = true;
				// Spawns the alien on the right when appearancesLeft is 7 and leaves the count at
				// 6; while the count is above 7, the tile blocks instead.
				if (tiles[row][col] == 15)
					if (alien.appearancesLeft == 7) {
						alien.setPosition(80F, 9F, -5F);
						alien.appearancesLeft = 4;
						alien.state = 0;
						alien.health = 100;
						alien.animTime = 0;
						alien.appearancesLeft = 6;
					} else if (alien.appearancesLeft > 7)
						blocked = true;
			}
			// Puts the player back at the position saved by handleKeys before this frame's move.
			if (blocked)
				restorePosition();
			// player picks up the health item
			if (((transform[3] - healthPickup.getX())
					* (transform[3] - healthPickup.getX()) + (transform[11] - healthPickup
					.getZ())
					* (transform[11] - healthPickup.getZ())) < 2.0F) {
				healthPicked = true;
				// Adds 80 to the health bar, capped at 80, then moves the pickup far away so it
				// cannot be collected twice.
				if ((GameScreen2.healthBarWidth += 80) > 80)
					GameScreen2.healthBarWidth = 80;
				healthPickup.setPosition(1000F, 0.0F, 0.0F);
			}
			healthPickup.animTime += Screen.frameDeltaMs;
			healthPickup.node.animate(healthPickup.animTime);
		} else if (upstairs) {
			float posX = transform[3];
			float posZ = transform[11];
			int col = (int) ((posX + 100F) * 0.125F);
			int row = (int) ((posZ + 60F) * 0.125F);
			boolean blocked = false;
			if (posX <= -99F || posX >= 99F || posZ <= -59F
					|| posZ >= 59F)
				blocked = true;
			else if (tiles[row][col] == 1 || tiles[row][col] == 9)
				blocked = true;
			else {
				if (tiles[row][col] == 3) {
					transform[7] = 24F;
					// Standing on upper floor at alien stage 10 or 4 allows going down again.
					if (alien.appearancesLeft == 10 || alien.appearancesLeft == 4)
						mayDescend = true;
				}
				// Descent on the first lift, 1 unit per frame down to y 3, with the camera 15
				// above the player.
				if (tiles[row][col] == 6)
					// lower the player back down
					if (transform[7] > 3F) {
						enabled = false;
						ModelRegistry.getChild(2, 2).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3],
								transform[7] + 15F, transform[11] + 1.0F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					} else {
						enabled = true;
						mayDescend = true;
						upstairs = false;
					}
				// Descent through the left lift tile, down to y 9; only when appearancesLeft is 9
				// does the player return to the ground floor, with the alien placed upstairs again
				// and the count moved to 8.
				if (tiles[row][col] == 11 && mayDescend && alien.appearancesLeft != 10)
					if (transform[7] > 9F) {
						enabled = false;
						ModelRegistry.getChild(2, 2).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					} else if (alien.appearancesLeft == 9) {
						enabled = true;
						mayDescend = false;
						upstairs = false;
						alien.setPosition(-80F, 24F, -25F);
						alien.animTime = 0;
						alien.state = 0;
						alien.health = 100;
						alien.appearancesLeft = 8;
					}
				// Right lift descent; finishes only at appearancesLeft 4, which moves the count to
				// 3.
				if (tiles[row][col] == 12 && mayDescend)
					if (transform[7] > 9F) {
						enabled = false;
						ModelRegistry.getChild(2, 1).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3], 30F, transform[11]+5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						neetu.animTime = 1001;
						neetu.node.animate(neetu.animTime);
					} else if (alien.appearancesLeft == 4) {
						enabled = true;
						mayDescend = false;
						upstairs = false;
						alien.setPosition(80F, 24F, -25F);
						alien.animTime = 0;
						alien.state = 0;
						alien.health = 100;
						alien.appearancesLeft = 3;
					}
			}
			if (blocked)
				restorePosition();
		}
		// The AirBlaster is simulated only in state 0; any other state parks it far below the map.
		if (airBlaster.state == 0) {
			if (bloodShown) {
				// The hit blood plays at half speed and is hidden after 300 animation units, which
				// takes 600 ms.
				enemyBlood.animTime += Screen.frameDeltaMs * 0.5F;
				if (enemyBlood.animTime >= 300)
				{
					bloodShown = false;
					enemyBlood.animTime = 0;
					enemyBlood.setPosition(-500F, 100F, 0.0F);
				} else
					enemyBlood.setPosition(airBlaster.getX(), 4F, airBlaster.getZ());
				enemyBlood.node.animate(enemyBlood.animTime);
			}
			airBlaster.update(Screen.frameDeltaMs);
			float airBlasterX = airBlaster.getX();
			float airBlasterZ = airBlaster.getZ();
			int col = (int) ((airBlasterX + 100F) * 0.125F);
			int row = (int) ((airBlasterZ + 60F) * 0.125F);
			if (airBlasterX <= -99F || airBlasterX >= 99F || airBlasterZ <= -59F
					|| airBlasterZ >= 59F)
				airBlaster.onWalkableGround = false;
			else
				airBlaster.onWalkableGround = true;
			// Off-grid positions and wall, raised or gate tiles count as not walkable; they switch
			// the AirBlaster's targets to 2.
			if (airBlaster.onWalkableGround && (tiles[row][col] == 1 || tiles[row][col] == 5
					|| tiles[row][col] == 4 || tiles[row][col] == 2
					|| tiles[row][col] == 9 || tiles[row][col] == 16)) {
				airBlaster.onWalkableGround = false;
				airBlaster.targetX = 2;
				airBlaster.targetZ = 2;
			}
			// alienDistSq is reused here for the AirBlaster distance; getting within squared 10,
			// about 3.2 units, undoes the player's move.
			alienDistSq = (transform[3] - airBlaster.getX())
					* (transform[3] - airBlaster.getX()) + (transform[11] - airBlaster.getZ())
					* (transform[11] - airBlaster.getZ());
			if (alienDistSq < 10F)
				restorePosition();
			if (airBlaster.dead) {
				airBlaster.dead = false;
				kills++;
				enemyDeaths++;
				bloodShown = false;
				enemyBlood.animTime = 0;
				enemyBlood.setPosition(-500F, 100F, 0.0F);
			}
			// Runs every frame once 8 enemy deaths are counted: it clears the two blocking tiles
			// of row 4 and hides their barrier model.
			if (enemyDeaths == 8) {
				tiles[4][11] = 0;
				tiles[4][12] = 0;
				ModelRegistry.getChild(2, 3).setRenderingEnable(false);
			}
		} else {
		airBlaster.setPosition(-200F, -1000F, 0.0F);
		}
		if (alien.state == 0) {
			if (bloodShown) {
				enemyBlood.animTime += Screen.frameDeltaMs * 0.5F;
				if (enemyBlood.animTime >= 300) {
					bloodShown = false;
					enemyBlood.animTime = 0;
					enemyBlood.setPosition(-500F, 100F, 0.0F);
				} else
					enemyBlood.setPosition(alien.getX(), alien.getY(), alien.getZ());
				enemyBlood.node.animate(enemyBlood.animTime);
			}
			alien.update(Screen.frameDeltaMs);
			float alienX = alien.getX();
			float alienZ = alien.getZ();
			int col = (int) ((alienX + 100F) * 0.125F);
			int row = (int) ((alienZ + 60F) * 0.125F);
			// The alien's height follows the tile under it, the same way the player's does; tile 3
			// differs between floors.
			if (tiles[row][col] == 3)
				if (upstairs) {
					alien.floorLevel = 21;
					alien.matrix[7] = 25F;
				} else {
					alien.floorLevel = 6;
					alien.matrix[7] = 10F;
				}
			if (tiles[row][col] == 5) {
				alien.floorLevel = 2;
				alien.matrix[7] = 6F;
			}
			if (tiles[row][col] == 4) {
				alien.floorLevel = 4;
				alien.matrix[7] = 8F;
			}
			if (tiles[row][col] == 9) {
				alien.floorLevel = 6;
				alien.matrix[7] = 10F;
			}
			if (tiles[row][col] == 0) {
				alien.floorLevel = 0;
				alien.matrix[7] = 4F;
			}
			// An alien within squared 15, about 3.9 units, pushes the player back 2 units each
			// frame.
			if ((alienDistSq = (transform[3] - alien.getX())
					* (transform[3] - alien.getX()) + (transform[11] - alien
					.getZ())
					* (transform[11] - alien.getZ())) < 15F) {
				neetu.moveBackward(2.0F);
			}
			if (alien.dead) {
				alien.dead = false;
				bloodShown = false;
				enemyBlood.animTime = 0;
				enemyBlood.setPosition(-500F, 100F, 0.0F);
				kills++;
				enemyDeaths++;
				alienInAim = false;
				// The seventh death brings the AirBlaster back at a fixed spot with full health
				// and advances the alien's stage.
				if(enemyDeaths == 7)
				{
					// respawn the AirBlaster
					airBlaster.setPosition(-10F, 3F, 10F);
					airBlaster.state = 0;
					airBlaster.animTime = 0;
					airBlaster.health = 100;
					alien.appearancesLeft--;
				}
			}
		} else {
		alien.setPosition(-200F, -1000F, 0.0F);
		}
		if (healthPicked) {
			// The heal effect follows the player for about 2000 ms, then is hidden and moved away.
			if (healEffect.animTime > 2000) {
				healthPicked = false;
				healEffect.setPosition(-200F, -500F, 200F);
				healEffect.setVisible(false);
			}
			healEffect.animTime += Screen.frameDeltaMs;
			healEffect.setPosition(transform[3], transform[7], transform[11]);
			healEffect.node.animate(healEffect.animTime);
		}
		if (enabled)
		{
			// The camera sits 9 units from the player, 6 above, along the player's local axis
			// picked by chooseCameraSide: 0 and 1 are the two z-axis directions, 2 and 3 the two
			// x-axis directions.
			switch (cameraSide) {
			case 0:
				Screen.camera.followTarget(transform[3], transform[7] + 6F,
						transform[11], transform[2], transform[10], 9F);
				break;
			case 1:
				Screen.camera.followTarget(transform[3], transform[7] + 6F,
						transform[11], -transform[2], -transform[10], 9F);
				break;
			case 2:
				Screen.camera.followTarget(transform[3], transform[7] + 6F,
						transform[11], transform[0], transform[8], 9F);
				break;
			case 3:
				Screen.camera.followTarget(transform[3], transform[7] + 6F,
						transform[11], -transform[0], -transform[8], 9F);
				break;
			}
			Screen.camera.lookAtFlat(transform[3], transform[7], transform[11]);
		}
		updateAll();
		// Range to the aimed enemy, squared; 1000 when nothing is aimed at.
		if (alienInAim)
			shotRangeSquared = (alien.matrix[3] - transform[3])
					* (alien.matrix[3] - transform[3])
					+ (alien.matrix[11] - transform[11])
					* (alien.matrix[11] - transform[11]);
		else if (airBlasterInAim)
			shotRangeSquared = (airBlaster.matrix[3] - transform[3])
					* (airBlaster.matrix[3] - transform[3])
					+ (airBlaster.matrix[11] - transform[11])
					* (airBlaster.matrix[11] - transform[11]);
		else
			shotRangeSquared = 1000F;
	}

	private boolean isAimedAt(float x, float y, float z) {
		float distSq = (transform[3] - x) * (transform[3] - x)
				+ (transform[11] - z) * (transform[11] - z);
		// Projects the player's facing (negative z column of the matrix) forward by the target's
		// distance; the target counts as aimed when it lies within aimTolerance, squared, of that
		// point.
		float aimX = transform[3] - transform[2] * (float) Math.sqrt(distSq);
		float aimZ = transform[11] - transform[10] * (float) Math.sqrt(distSq);
		// the target lies close to the point straight ahead at its distance
		if ((aimX - x) * (aimX - x) + (aimZ - z) * (aimZ - z) < aimTolerance && (swordDrawn || gunDrawn)) {
			showEnemyHealth = true;
			if (gunDrawn) {
				aimMarker.setPosition(x, y + 2.0F, z);
				// Orients the marker by the player's rotation at double size, so it faces the same
				// way as the player.
				aimMarker.setElement(0, transform[0] * 2.0F);
				aimMarker.setElement(2, transform[2] * 2.0F);
				aimMarker.setElement(8, transform[8] * 2.0F);
				aimMarker.setElement(10, transform[10] * 2.0F);
			}
			return true;
		} else {
			showEnemyHealth = false;
			aimMarker.setPosition(0.0F, -40F, 0.0F);
			return false;
		}
	}

	/**
	 * Undoes a move by restoring the position saved before it, so it relies on handleKeys having
	 * stored it.
	 */
	private void restorePosition() {
		neetu.setPosition(originX, originY, originZ);
	}

	public final void handleKeys(int delta, int keyBits) {
		// movement keys
		if ((keyBits & 1) != 0 && canMove) 
		{
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			neetu.moveForward(delta * 0.02F);
			neetu.animTime += delta;
			// Walking loops the 3001..3700 animation range; strafing left and right use 2000..3000
			// and 1001..2000.
			if (neetu.animTime < 3001 || neetu.animTime > 3700) {
				neetu.animTime = 3001;
			}
			weaponAnimTime = 5600;
			chooseCameraSide();
		} else if ((keyBits & 2) != 0 && canMove) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			neetu.moveBackward(delta * 0.005F);
			neetu.animTime += delta;
			if (neetu.animTime < 3001 || neetu.animTime > 3700) {
				neetu.animTime = 3001;
			}
			chooseCameraSide();
		} else if ((keyBits & 64) != 0 && canMove) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			neetu.strafeLeft(delta / 300F);
			neetu.animTime += delta;
			if (neetu.animTime > 3000 || neetu.animTime < 2000) {
				neetu.animTime = 2000;
			}
			chooseCameraSide();
		} else if ((keyBits & 128) != 0 && canMove) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			neetu.strafeRight(delta / 300F);
			neetu.animTime += delta;
			if (neetu.animTime > 2000 || neetu.animTime < 1001) {
				neetu.animTime = 1001;
			}
			chooseCameraSide();
		}
		// turning keys
		if ((keyBits & 4) != 0 && canMove) {
			neetu.turnLeft(delta / 20F);
			chooseCameraSide();
		} else if ((keyBits & 8) != 0 && canMove) {
			neetu.turnRight(delta / 20F);
			chooseCameraSide();
		}
		// attack in progress
		if (attacking && swordDrawn) {
			swinging = true;
			// hit the AirBlaster
			if (airBlasterInAim && neetu.animTime > hitWindowStart && neetu.animTime < hitWindowEnd
					&& airBlasterDistSq < 25F) {
				bloodShown = true;
				if (airBlaster.health > 0) {
					airBlaster.health -= 20;
					if (airBlaster.health <= 0) {
						airBlaster.health = 0;
						kills++;
						enemiesKilled[3]++;
					}
				}
			} else
			// hit the Alien
			if (alienInAim && neetu.animTime > hitWindowStart
					&& neetu.animTime < hitWindowEnd && alienDistSq < 60F) {
				bloodShown = true;
				if (alien.health > 0) {
					alien.health -= 20;
					if (alien.health <= 0) {
						alien.health = 0;
						kills++;
						enemiesKilled[0]++;
					}
				}
				// The hit alien is also moved by 2 units.
				alien.advance(2.0F);
			}
			// Keeps the player animation inside the chosen swing range, wrapping back to its
			// start.
			if (neetu.animTime < swingAnimStart)
				neetu.animTime = swingAnimStart;
			if (neetu.animTime > swingAnimEnd)
				neetu.animTime = swingAnimStart;
			neetu.animTime += delta;
			attackTimer += delta;
			// The attack ends after swingDuration ms, which frees movement and lets the next press
			// pick a new swing.
			if (attackTimer > swingDuration) {
				attackTimer = 0;
				swinging = false;
				attacking = false;
				canMove = true;
				swingChosen = false;
			}
		} else if (attacking && gunDrawn) {
			// Gun attack only loops the weapon animation over 5600..6700 for 1400 ms; its damage
			// is dealt in keyPressed.
			weaponAnimTime += delta;
			if (weaponAnimTime < 5600 || weaponAnimTime > 6700)
				weaponAnimTime = 5600;
			attackTimer += delta;
			if (attackTimer > 1400) {
				attackTimer = 0;
				attacking = false;
			}
		}
		// Idle loops the 11001..13000 animation range when no key is held.
		if (keyBits == 0 && !attacking) {
			neetu.animTime += delta;
			if (neetu.animTime < 11001 || neetu.animTime > 13000)
				neetu.animTime = 11001;
			chooseCameraSide();
		}
		neetu.node.animate(neetu.animTime);
		if (gunDrawn)
			weaponGroup.animate(weaponAnimTime);
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		// Fire: with the sword, movement is locked and the wider tolerance is used; with the gun,
		// the player can keep moving with the narrow tolerance.
		case -5:
		case Canvas.KEY_NUM5:
			if (swordDrawn) {
				aimTolerance = 20;
				canMove = false;
				if (!swingChosen) 
				{
					// pick one of three attack animations at random
					int choice = new Random().nextInt(3);
					// Swing animation ranges of 1400, 1000 and 800 units, each with a 200-unit hit
					// window shortly after its start.
					switch (choice) {
					case 0:
						swingAnimStart = 8601;
						swingAnimEnd = 10000;
						swingDuration = 1400;
						hitWindowStart = 8800;
						hitWindowEnd = 9000;
						break;

					case 1:
						swingAnimStart = 10001;
						swingAnimEnd = 11000;
						swingDuration = 1000;
						hitWindowStart = 10600;
						hitWindowEnd = 10800;
						break;

					case 2:
						swingAnimStart = 14501;
						swingAnimEnd = 15300;
						swingDuration = 800;
						hitWindowStart = 14700;
						hitWindowEnd = 14900;
						break;
					}
					swingChosen = true;
				}
			} else if (gunDrawn)
			{
				canMove = true;
				aimTolerance = 2;
			}
			attacking = true;
			// Gun shots hit at once, 5 damage per press to each aimed enemy, and only while the
			// player is alive.
			if (alienInAim && !swordDrawn && alien.health > 0 && GameScreen2.healthBarWidth > 0) {
				bloodShown = true;
				if (alien.health > 0) {
					alien.health -= 5;
					if (alien.health <= 0) {
						alien.health = 0;
						kills++;
						enemiesKilled[0]++;
					}
				}
			}
			if (airBlasterInAim && !swordDrawn && airBlaster.health > 0 && GameScreen2.healthBarWidth > 0) {
				bloodShown = true;
				if (airBlaster.health > 0) {
					airBlaster.health -= 5;
					if (airBlaster.health <= 0) {
						airBlaster.health = 0;
						kills++;
						enemiesKilled[3]++;
					}
				}
			}
			break;
		case Canvas.KEY_POUND:
			// Weapons cannot be switched during a sword swing; # draws the sword and hides the
			// gun, * does the reverse.
			if (!swinging) {
				if (gunDrawn)
					ParticleSystem.gunMesh.setRenderingEnable(false);
				if (!swordDrawn)
					ParticleSystem.swordMesh.setRenderingEnable(true);
				swordDrawn = true;
				gunDrawn = false;
			}
			break;
		case Canvas.KEY_STAR:
			if (!swinging) {
				if (swordDrawn)
					ParticleSystem.swordMesh.setRenderingEnable(false);
				if (!gunDrawn)
					ParticleSystem.gunMesh.setRenderingEnable(true);
				swordDrawn = false;
				gunDrawn = true;
			}
			break;
		case Canvas.KEY_NUM3:
			break;
		}
	}

	// Rotates the camera view until the line of sight in front of it is free.
	private void chooseCameraSide() {
		// Tries sides in the order 0, 2, 1, 3 and back to 0. A side is accepted when all probe
		// points 4 to 9 units along its direction stay inside the grid and off tile 1. After 9
		// attempts, the last side tried is used.
		int distance = 4;
		int attempts = 0;
		boolean searching = true;
		cameraSide = 0;
		while (searching) {
			attempts++;
			switch (cameraSide) {
			case 0:
				for (distance = 4; distance < 10; distance++) {
					float x = transform[3] + transform[2] * distance;
					float z = transform[11] + transform[10] * distance;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				// A break left distance below 10, so this direction is obstructed and the next
				// side is tried.
				if (distance < 10)
					cameraSide = 2;
				break;

			case 1:
				for (distance = 4; distance < 10; distance++) {
					float x = transform[3] - transform[2] * distance;
					float z = transform[11] - transform[10] * distance;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (distance < 10)
					cameraSide = 3;
				break;

			case 2:
				for (distance = 4; distance < 10; distance++) {
					float x = transform[3] + transform[0] * distance;
					float z = transform[11] + transform[8] * distance;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (distance < 10)
					cameraSide = 1;
				break;

			case 3:
				for (distance = 4; distance < 10; distance++) {
					float x = transform[3] - transform[0] * distance;
					float z = transform[11] - transform[8] * distance;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (distance < 10)
					cameraSide = 0;
				break;
			}
			if (distance >= 10 || attempts > 8)
				searching = false;
		}
	}

	/**
	 * Enemies, pickup and effects are drawn; the aim marker only while an enemy is aimed at with
	 * the gun, and the player's blood only once health is zero.
	 */
	public final void draw() {
		alien.render();
		airBlaster.render();
		healthPickup.render();
		// aim marker
		if (showEnemyHealth && gunDrawn)
			aimMarker.render();
		enemyBlood.render();

		if (GameScreen2.healthBarWidth == 0)
			neetuBlood.render();
		healEffect.render();
		for (int i = 0; i < capacity; i++)
			particles[i].render();
	}

	public final void reset() {
		for (int i = 0; i < capacity; i++) {
			// Parks all particles far outside the map.
			particles[i].matrix[3] = 1000F;
			particles[i].matrix[7] = -100F;
			particles[i].matrix[11] = 1000F;
		}

		ParticleSystem.gunMesh.setRenderingEnable(true);
		// Slots 0 and 3 hold this level's counts, and -1 marks the other slots.
		enemiesInLevel[0] = 6;
		enemiesInLevel[1] = -1;
		enemiesInLevel[2] = -1;
		enemiesInLevel[3] = 2;
		enemiesInLevel[4] = -1;
		enemiesKilled[0] = 0;
		enemiesKilled[1] = -1;
		enemiesKilled[2] = -1;
		enemiesKilled[3] = 0;
		enemiesKilled[4] = -1;
		ParticleSystem.swordMesh.setRenderingEnable(false);
		healthPickup.setPosition(-84F, 10F, -41F);
		enabled = true;
		neetu.animTime = 0;
		swinging = false;
		showEnemyHealth = false;
		alienInAim = false;
		airBlasterInAim = false;
		bloodShown = false;
		// Player starts at the far corner of the ground floor, turned 90 about y.
		neetu.setPosition(80F, 3F, 50F);
		neetu.setOrientation(90F, 0.0F, 1.0F, 0.0F);
		exitScale = 1.0F;
		upstairs = false;
		mayDescend = false;
		canMove = true;
		enabled = true;
		enemyDeaths = 0;
		kills = 0;
		// Re-closes the barrier opened after 8 deaths and restores lift tiles 6 and 8, which
		// ascending rewrote to 11 and 12.
		tiles[4][11] = 2;
		tiles[4][12] = 2;
		tiles[10][0] = 6;
		tiles[10][24] = 8;
		// The alien stage counter starts at 12; tiles 14 and 15, the lifts and alien deaths step
		// it down.
		alien.appearancesLeft = 12;
		alien.health = 100;
		alien.setPosition(-80F, 9F, -50F);
		airBlaster.state = 0;
		airBlaster.health = 100;
		alien.state = 0;
		healthPickup.setPosition(-84F, 8F, -4F);
		ModelRegistry.getChild(2, 3).setRenderingEnable(true);
		// Returns the lifts and gates to their starting positions after their per-frame
		// translations.
		ModelRegistry.getChild(2, 1).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild(2, 2).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild(2, 4).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild(2, 5).setTranslation(0.0F, 0.0F, 0.0F);
		bloodShown = false;
		gateFrames = 0;
		swingChosen = false;
		deathFrames = 0;
		GameScreen2.gameOver = false;
		// Saves the reset state right away.
		ModelRegistry.saveStore.save();
		enemyBlood.setPosition(-300F, 0.0F, 0.0F);
		cameraSide = 0;
		levelFinished = false;
		healthPicked = false;
		healEffect.animTime = 0;
		healEffect.setPosition(-200F, -500F, 200F);
		healEffect.setVisible(true);
		gunDrawn = true;
	}
}
