import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class GameLevel extends ParticleSystem {

	private byte tiles[][];
	private ModelNode camera;
	private ModelNode pointer;
	private ModelNode health;
	private ModelNode blood;
	private ModelNode background;
	private ModelNode effect;
	private Boss flyer;
	private Bullet walker;
	private int direction = 0;
	private float flyerDistSq;
	private float walkerDistSq;
	private Group group;
	private int groupTime;
	private int timer;
	private boolean attacking;
	private boolean healthPicked;
	private boolean alreadyOnPhase2;
	private boolean phaseTwo;
	private int counter;
	private int kills;
	private int stage;
	private float scale = 1.0F;
	private boolean flyerNear;
	private boolean walkerNear;
	private boolean bloodShown;
	private boolean levelFinished;
	private float[] waypoints = new float[] { -10F, 3F, 25F, -10F, 3F, 5F, 10F,
			3F, 25F, 10F, 3F, 5F };
	private boolean ready;
	private boolean busy;
	private int range = 2;
	private int minSpawn;
	private int maxSpawn;
	private int spawnDelay = 1400;
	private int zoneStart;
	private int zoneEnd;
	private int ticks;
	private boolean spawnRolled;

	public GameLevel(float amatrix[], ModelNode cam) {
		int i;
		for (i = 0; i < capacity; i++) {
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
			particles[i].matrix[7] = 6.0F;
		}

		tiles = ModelRegistry.loader.loadMap("/B1.nak");
		camera = cam;
		transform = amatrix;
		group = (Group) ModelRegistry.root.find(3);
		camera.resetTransform();
		background = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		ModelRegistry.addModel(3, 4);
		walker = new Bullet(transform, ModelRegistry.getModel(4));
		walker.setPosition(0.0F, 4F, 50F);
		walker.setPath(waypoints);
		walker.targetX = 1;
		walker.targetZ = 1;
		ModelRegistry.addModel(4, 5);
		flyer = new Boss(transform, ModelRegistry.getModel(5));
		flyer.setPosition(-70.0F, 4F, -50F);
		pointer = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		pointer.setScale(2.0F, 2.0F, 2.0F);
		health = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		health.setPosition(84F, 8F, -4F);
		health.setScale(2.0F, 2.0F, 2.0F);
		blood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		effect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
		enabled = true;
	}

	public final void init() {

		if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
			// player death sequence
			ticks++;
			camera.animTime += Screen.frameDeltaMs;
			if (background.animTime > 300)
				background.animTime = 0;
			background.setPosition(transform[3], transform[7], transform[11]);
			background.animTime += Screen.frameDeltaMs * 0.5F;
			if ((camera.animTime < 6701 || camera.animTime > 8400) && ticks == 1)
				camera.animTime = 6701;
			if (camera.animTime > 8400 && ticks > 1) {
				GameScreen2.gameOver = true;
				enabled = true;
			}
			( (Object3D) background.node).animate(background.animTime);
			( (Object3D) camera.node).animate(camera.animTime);
			enabled = false;
			return;
		}
		flyerDistSq = (transform[3] - flyer.getX())
				* (transform[3] - flyer.getX()) + (transform[11] - flyer.getZ())
				* (transform[11] - flyer.getZ());
		walkerDistSq = (transform[3] - walker.getX())
				* (transform[3] - walker.getX()) + (transform[11] - walker.getZ())
				* (transform[11] - walker.getZ());
		if (walkerDistSq > flyerDistSq && flyerDistSq < 800F) {
			limit = flyer.health;
			if (flyer.health > 0 && (visible || dirty))
				flyerNear = isAimedAt(flyer.getX(), flyer.getY(), flyer.getZ());
			else {
				active = false;
				pointer.setPosition(0.0F, -40F, 0.0F);
			}
		} else if (walkerDistSq < 800F) {
			limit = walker.health;
			if (walker.health > 0 && (visible || dirty))
				walkerNear = isAimedAt(walker.getX(), walker.getY(), walker.getZ());
			else {
				pointer.setPosition(0.0F, -40F, 0.0F);
				active = false;
			}
		} else {
			pointer.setPosition(0.0F, -40F, 0.0F);
			active = false;
		}
		if (!alreadyOnPhase2) {
			float posX = transform[3];
			float posZ = transform[11];
			int i = (int) ((posX + 100F) * 0.125F);
			int j = (int) ((posZ + 60F) * 0.125F);
			boolean portalHit = false;
			if (posX < -99F || posX >= 99F || posZ < -59F
					|| posZ >= 59F)
				portalHit = true;
			else {
				if (tiles[j][i] == 0)
					transform[7] = 3F;
				else if (tiles[j][i] == 3)
					transform[7] = 9F;
				else if ((tiles[j][i] == 2) || (tiles[j][i] == 1))
					portalHit = true;
				else if (tiles[j][i] == 5)
					transform[7] = 5F;
				else if (tiles[j][i] == 4) {
					if (transform[7] > 4F)
						transform[7] = 7F;
					else
						portalHit = true;
				} else if (tiles[j][i] == 9) {
					if (walker.lives == 2) {
						enabled = false;
						counter++;
						if (counter < 16)
							ModelRegistry.getChild2(2, 4).translate(0.0F, -1F, 0.0F);
						else {
							enabled = true;
							counter = 0;
							walker.lives = 1;
						}
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					}
					if (transform[7] > 4F)
						transform[7] = 9F;
					else
						portalHit = true;
				}
				if (tiles[j][i] == 16) {
					if (flyer.hitsLeft == 7) {
						enabled = false;
						counter++;
						if (counter < 16)
							ModelRegistry.getChild2(2, 5).translate(0.0F, -1F, 0.0F);
						else {
							enabled = true;
							counter = 15;
						}
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					}
					if (transform[7] > 4F)
						transform[7] = 9F;
					else
						portalHit = true;
				}
				if (tiles[j][i] == 6)
					// lift the player up
					if (transform[7] < 24F) {
						enabled = false;
						ModelRegistry.getChild2(2, 2).translate(0.0F, 1.0F, 0.0F);
						transform[7] += 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					} else if (flyer.hitsLeft == 10) {
						enabled = true;
						tiles[j][i] = 11;
						alreadyOnPhase2 = true;
						flyer.setPosition(-80F, 24F, -25F);
						flyer.animTime = 0;
						flyer.state = 0;
						flyer.health = 100;
					}
				if (tiles[j][i] == 8) {
					if (transform[7] < 24F) {
						enabled = false;
						ModelRegistry.getChild2(2, 1).translate(0.0F, 1.0F, 0.0F);
						transform[7] += 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					} else if (flyer.hitsLeft == 5) {
						enabled = true;
						tiles[j][i] = 12;
						alreadyOnPhase2 = true;
						flyer.setPosition(80F, 24F, -25F);
						flyer.animTime = 0;
						flyer.state = 0;
						flyer.health = 100;
					}
				}
				if (tiles[j][i] == 13) {
					// shrink the exit, then finish the level
					enabled = false;
					if (!levelFinished)
						ModelRegistry.getChild2(2, 0).scale(scale, scale, 1.0F);
					if (scale < 0.1F) {
						ModelRegistry.camera.save();
						if (levelFinished) {
							GameScreen2.showingPause = true;
							GameScreen2.level = 2;
						}
						levelFinished = true;
					}
					scale -= 0.05F;
				}
				if (tiles[j][i] == 14)
					if (flyer.hitsLeft == 12) {
						flyer.setPosition(-80F, 9F, -5F);
						flyer.hitsLeft = 11;
						flyer.state = 0;
						flyer.health = 100;
						flyer.animTime = 0;
					} else if (walker.lives == 3)
						portalHit = true;
				if (tiles[j][i] == 15)
					if (flyer.hitsLeft == 7) {
						flyer.setPosition(80F, 9F, -5F);
						flyer.hitsLeft = 4;
						flyer.state = 0;
						flyer.health = 100;
						flyer.animTime = 0;
						flyer.hitsLeft = 6;
					} else if (flyer.hitsLeft > 7)
						portalHit = true;
			}
			if (portalHit)
				restorePosition();
			float healthDistSq;
			// player picks up the health item
			if ((healthDistSq = (transform[3] - health.getX())
					* (transform[3] - health.getX()) + (transform[11] - health
					.getZ())
					* (transform[11] - health.getZ())) < 2.0F) {
				healthPicked = true;
				if ((GameScreen2.healthBarWidth += 80) > 80)
					GameScreen2.healthBarWidth = 80;
				health.setPosition(1000F, 0.0F, 0.0F);
			}
			health.animTime += Screen.frameDeltaMs;
			( (Object3D) health.node).animate(health.animTime);
		} else if (alreadyOnPhase2) {
			float posX = transform[3];
			float posZ = transform[11];
			int k = (int) ((posX + 100F) * 0.125F);
			int l = (int) ((posZ + 60F) * 0.125F);
			boolean blocked = false;
			if (posX <= -99F || posX >= 99F || posZ <= -59F
					|| posZ >= 59F)
				blocked = true;
			else if (tiles[l][k] == 1 || tiles[l][k] == 9)
				blocked = true;
			else {
				if (tiles[l][k] == 3) {
					transform[7] = 24F;
					if (flyer.hitsLeft == 10 || flyer.hitsLeft == 4)
						phaseTwo = true;
				}
				if (tiles[l][k] == 6)
					// lower the player back down
					if (transform[7] > 3F) {
						enabled = false;
						ModelRegistry.getChild2(2, 2).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3],
								transform[7] + 15F, transform[11] + 1.0F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					} else {
						enabled = true;
						phaseTwo = true;
						alreadyOnPhase2 = false;
					}
				if (tiles[l][k] == 11 && phaseTwo && flyer.hitsLeft != 10)
					if (transform[7] > 9F) {
						enabled = false;
						ModelRegistry.getChild2(2, 2).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3], 30F,
								transform[11] + 5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					} else if (flyer.hitsLeft == 9) {
						enabled = true;
						phaseTwo = false;
						alreadyOnPhase2 = false;
						flyer.setPosition(-80F, 24F, -25F);
						flyer.animTime = 0;
						flyer.state = 0;
						flyer.health = 100;
						flyer.hitsLeft = 8;
					}
				if (tiles[l][k] == 12 && phaseTwo)
					if (transform[7] > 9F) {
						enabled = false;
						ModelRegistry.getChild2(2, 1).translate(0.0F, -1F, 0.0F);
						transform[7] -= 1.0F;
						Screen.camera.setPosition(transform[3], 30F, transform[11]+5F);
						Screen.camera.lookAtFlat(transform[3], transform[7],
								transform[11]);
						camera.animTime = 1001;
						( (Object3D) camera.node).animate(camera.animTime);
					} else if (flyer.hitsLeft == 4) {
						enabled = true;
						phaseTwo = false;
						alreadyOnPhase2 = false;
						flyer.setPosition(80F, 24F, -25F);
						flyer.animTime = 0;
						flyer.state = 0;
						flyer.health = 100;
						flyer.hitsLeft = 3;
					}
			}
			if (blocked)
				restorePosition();
		}
		if (walker.state == 0) {
			if (bloodShown) {
				blood.animTime += Screen.frameDeltaMs * 0.5F;
				if (blood.animTime >= 300)
				{
					bloodShown = false;
					blood.animTime = 0;
					blood.setPosition(-500F, 100F, 0.0F);
				} else
					blood.setPosition(walker.getX(), 4F, walker.getZ());
				( (Object3D) blood.node).animate(blood.animTime);
			}
			walker.update(Screen.frameDeltaMs);
			float walkerX = walker.getX();
			float walkerZ = walker.getZ();
			int col = (int) ((walkerX + 100F) * 0.125F);
			int row = (int) ((walkerZ + 60F) * 0.125F);
			if (walkerX <= -99F || walkerX >= 99F || walkerZ <= -59F
					|| walkerZ >= 59F)
				walker.active = false;
			else
				walker.active = true;
			if (walker.active && (tiles[row][col] == 1 || tiles[row][col] == 5
					|| tiles[row][col] == 4 || tiles[row][col] == 2
					|| tiles[row][col] == 9 || tiles[row][col] == 16)) {
				walker.active = false;
				walker.targetX = 2;
				walker.targetZ = 2;
			}
			flyerDistSq = (transform[3] - walker.getX())
					* (transform[3] - walker.getX()) + (transform[11] - walker.getZ())
					* (transform[11] - walker.getZ());
			if (flyerDistSq < 10F)
				restorePosition();
			if (walker.dead) {
				walker.dead = false;
				kills++;
				stage++;
				bloodShown = false;
				blood.animTime = 0;
				blood.setPosition(-500F, 100F, 0.0F);
			}
			if (stage == 8) {
				tiles[4][11] = 0;
				tiles[4][12] = 0;
				ModelRegistry.getChild2(2, 3).setRenderingEnable(false);
			}
		} else {
		walker.setPosition(-200F, -1000F, 0.0F);
		}
		if (flyer.state == 0) {
			if (bloodShown) {
				blood.animTime += Screen.frameDeltaMs * 0.5F;
				if (blood.animTime >= 300) {
					bloodShown = false;
					blood.animTime = 0;
					blood.setPosition(-500F, 100F, 0.0F);
				} else
					blood.setPosition(flyer.getX(), flyer.getY(), flyer.getZ());
				( (Object3D) blood.node).animate(blood.animTime);
			}
			flyer.tick(Screen.frameDeltaMs);
			float flyerX = flyer.getX();
			float flyerZ = flyer.getZ();
			int col = (int) ((flyerX + 100F) * 0.125F);
			int row = (int) ((flyerZ + 60F) * 0.125F);
			if (tiles[row][col] == 3)
				if (alreadyOnPhase2) {
					flyer.floorLevel = 21;
					flyer.matrix[7] = 25F;
				} else {
					flyer.floorLevel = 6;
					flyer.matrix[7] = 10F;
				}
			if (tiles[row][col] == 5) {
				flyer.floorLevel = 2;
				flyer.matrix[7] = 6F;
			}
			if (tiles[row][col] == 4) {
				flyer.floorLevel = 4;
				flyer.matrix[7] = 8F;
			}
			if (tiles[row][col] == 9) {
				flyer.floorLevel = 6;
				flyer.matrix[7] = 10F;
			}
			if (tiles[row][col] == 0) {
				flyer.floorLevel = 0;
				flyer.matrix[7] = 4F;
			}
			if ((flyerDistSq = (transform[3] - flyer.getX())
					* (transform[3] - flyer.getX()) + (transform[11] - flyer
					.getZ())
					* (transform[11] - flyer.getZ())) < 15F) {
				camera.moveBackward(2.0F);
			}
			if (flyer.dead) {
				flyer.dead = false;
				bloodShown = false;
				blood.animTime = 0;
				blood.setPosition(-500F, 100F, 0.0F);
				kills++;
				stage++;
				flyerNear = false;
				if(stage == 7)
				{
					// respawn the walker
					walker.setPosition(-10F, 3F, 10F);
					walker.state = 0;
					walker.animTime = 0;
					walker.health = 100;
					flyer.hitsLeft--;
				}
			}
		} else {
		flyer.setPosition(-200F, -1000F, 0.0F);
		}
		if (healthPicked) {
			if (effect.animTime > 2000) {
				healthPicked = false;
				effect.setPosition(-200F, -500F, 200F);
				effect.setVisible(false);
			}
			effect.animTime += Screen.frameDeltaMs;
			effect.setPosition(transform[3], transform[7], transform[11]);
			( (Object3D) effect.node).animate(effect.animTime);
		}
		if (enabled)
		{
			switch (direction) {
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
		if (flyerNear)
			hitRadiusSquared = (flyer.matrix[3] - transform[3])
					* (flyer.matrix[3] - transform[3])
					+ (flyer.matrix[11] - transform[11])
					* (flyer.matrix[11] - transform[11]);
		else if (walkerNear)
			hitRadiusSquared = (walker.matrix[3] - transform[3])
					* (walker.matrix[3] - transform[3])
					+ (walker.matrix[11] - transform[11])
					* (walker.matrix[11] - transform[11]);
		else
			hitRadiusSquared = 1000F;
	}

	private boolean isAimedAt(float x, float y, float z) {
		float distSq = (transform[3] - x) * (transform[3] - x)
				+ (transform[11] - z) * (transform[11] - z);
		float aimX = transform[3] - transform[2] * (float) Math.sqrt(distSq);
		float aimZ = transform[11] - transform[10] * (float) Math.sqrt(distSq);
		// the target lies close to the point straight ahead at its distance
		if ((distSq = (aimX - x) * (aimX - x) + (aimZ - z) * (aimZ - z)) < range && (visible || dirty)) {
			active = true;
			if (dirty) {
				pointer.setPosition(x, y + 2.0F, z);
				pointer.setElement(0, transform[0] * 2.0F);
				pointer.setElement(2, transform[2] * 2.0F);
				pointer.setElement(8, transform[8] * 2.0F);
				pointer.setElement(10, transform[10] * 2.0F);
			}
			return true;
		} else {
			active = false;
			pointer.setPosition(0.0F, -40F, 0.0F);
			return false;
		}
	}

	private void restorePosition() {
		camera.setPosition(originX, originY, originZ);
	}

	public final void setSize(int deltaMs, int keyState) {
		// movement keys
		if ((keyState & 1) != 0 && ready) 
		{
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			camera.moveForward(deltaMs * 0.02F);
			camera.animTime += deltaMs;
			if (camera.animTime < 3001 || camera.animTime > 3700) {
				camera.animTime = 3001;
			}
			groupTime = 5600;
			searchFreeTile();
		} else if ((keyState & 2) != 0 && ready) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			camera.moveBackward(deltaMs * 0.005F);
			camera.animTime += deltaMs;
			if (camera.animTime < 3001 || camera.animTime > 3700) {
				camera.animTime = 3001;
			}
			searchFreeTile();
		} else if ((keyState & 64) != 0 && ready) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			camera.strafeLeft(deltaMs / 300F);
			camera.animTime += deltaMs;
			if (camera.animTime > 3000 || camera.animTime < 2000) {
				camera.animTime = 2000;
			}
			searchFreeTile();
		} else if ((keyState & 128) != 0 && ready) {
			originX = transform[3];
			originY = transform[7];
			originZ = transform[11];
			camera.strafeRight(deltaMs / 300F);
			camera.animTime += deltaMs;
			if (camera.animTime > 2000 || camera.animTime < 1001) {
				camera.animTime = 1001;
			}
			searchFreeTile();
		}
		// turning keys
		if ((keyState & 4) != 0 && ready) {
			camera.turnLeft(deltaMs / 20F);
			searchFreeTile();
		} else if ((keyState & 8) != 0 && ready) {
			camera.turnRight(deltaMs / 20F);
			searchFreeTile();
		}
		// attack in progress
		if (attacking && visible) {
			busy = true;
			// hit the walker
			if (walkerNear && camera.animTime > zoneStart && camera.animTime < zoneEnd
					&& walkerDistSq < 25F) {
				bloodShown = true;
				if (walker.health > 0) {
					walker.health -= 20;
					if (walker.health <= 0) {
						walker.health = 0;
						kills++;
						counters[3]++;
					}
				}
			} else
			// hit the flyer
			if (flyerNear && camera.animTime > zoneStart
					&& camera.animTime < zoneEnd && flyerDistSq < 60F) {
				bloodShown = true;
				if (flyer.health > 0) {
					flyer.health -= 20;
					if (flyer.health <= 0) {
						flyer.health = 0;
						kills++;
						counters[0]++;
					}
				}
				flyer.advance(2.0F);
			}
			if (camera.animTime < minSpawn)
				camera.animTime = minSpawn;
			if (camera.animTime > maxSpawn)
				camera.animTime = minSpawn;
			camera.animTime += deltaMs;
			timer += deltaMs;
			if (timer > spawnDelay) {
				timer = 0;
				busy = false;
				attacking = false;
				ready = true;
				spawnRolled = false;
			}
		} else if (attacking && dirty) {
			groupTime += deltaMs;
			if (groupTime < 5600 || groupTime > 6700)
				groupTime = 5600;
			timer += deltaMs;
			if (timer > 1400) {
				timer = 0;
				attacking = false;
			}
		}
		if (keyState == 0 && !attacking) {
			camera.animTime += deltaMs;
			if (camera.animTime < 11001 || camera.animTime > 13000)
				camera.animTime = 11001;
			searchFreeTile();
		}
		( (Object3D) camera.node).animate(camera.animTime);
		if (dirty)
			( (Object3D) group).animate(groupTime);
	}

	public final void setLevel(int i) {
		switch (i) {
		case -5:
		case 53:
			if (visible) {
				range = 20;
				ready = false;
				if (!spawnRolled) 
				{
					// pick one of three attack animations at random
					int choice = new Random().nextInt(3);
					switch (choice) {
					case 0:
						minSpawn = 8601;
						maxSpawn = 10000;
						spawnDelay = 1400;
						zoneStart = 8800;
						zoneEnd = 9000;
						break;

					case 1:
						minSpawn = 10001;
						maxSpawn = 11000;
						spawnDelay = 1000;
						zoneStart = 10600;
						zoneEnd = 10800;
						break;

					case 2:
						minSpawn = 14501;
						maxSpawn = 15300;
						spawnDelay = 800;
						zoneStart = 14700;
						zoneEnd = 14900;
						break;
					}
					spawnRolled = true;
				}
			} else if (dirty)
			{
				ready = true;
				range = 2;
			}
			attacking = true;
			if (flyerNear && !visible && flyer.health > 0 && GameScreen2.healthBarWidth > 0) {
				bloodShown = true;
				if (flyer.health > 0) {
					flyer.health -= 5;
					if (flyer.health <= 0) {
						flyer.health = 0;
						kills++;
						counters[0]++;
					}
				}
			}
			if (walkerNear && !visible && walker.health > 0 && GameScreen2.healthBarWidth > 0) {
				bloodShown = true;
				if (walker.health > 0) {
					walker.health -= 5;
					if (walker.health <= 0) {
						walker.health = 0;
						kills++;
						counters[3]++;
					}
				}
			}
			break;
		case 35:
			if (!busy) {
				if (dirty)
					((Node) ParticleSystem.shadowMesh).setRenderingEnable(false);
				if (!visible)
					((Node) ParticleSystem.bodyMesh).setRenderingEnable(true);
				visible = true;
				dirty = false;
			}
			break;
		case 42:
			if (!busy) {
				if (visible)
					((Node) ParticleSystem.bodyMesh).setRenderingEnable(false);
				if (!dirty)
					((Node) ParticleSystem.shadowMesh).setRenderingEnable(true);
				visible = false;
				dirty = true;
			}
			break;
		case 51:
			break;
		}
	}

	// Rotates the camera view until the line of sight in front of it is free.
	private void searchFreeTile() {
		int length = 4;
		int attempts = 0;
		boolean searching = true;
		direction = 0;
		while (searching) {
			attempts++;
			switch (direction) {
			case 0:
				for (length = 4; length < 10; length++) {
					float x = transform[3] + transform[2] * length;
					float z = transform[11] + transform[10] * length;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (length < 10)
					direction = 2;
				break;

			case 1:
				for (length = 4; length < 10; length++) {
					float x = transform[3] - transform[2] * length;
					float z = transform[11] - transform[10] * length;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (length < 10)
					direction = 3;
				break;

			case 2:
				for (length = 4; length < 10; length++) {
					float x = transform[3] + transform[0] * length;
					float z = transform[11] + transform[8] * length;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (length < 10)
					direction = 1;
				break;

			case 3:
				for (length = 4; length < 10; length++) {
					float x = transform[3] - transform[0] * length;
					float z = transform[11] - transform[8] * length;
					if (x < -99F || x >= 99F || z < -59F
							|| z >= 59F)
						break;
					if (tiles[(int) ((z + 60F) * 0.125F)][(int) ((x + 100F) * 0.125F)] == 1)
						break;
				}
				if (length < 10)
					direction = 0;
				break;
			}
			if (length >= 10 || attempts > 8)
				searching = false;
		}
	}

	public final void update() {
		flyer.draw();
		walker.render();
		health.render();
		// aiming pointer
		if (active && dirty)
			pointer.render();
		blood.render();

		if (GameScreen2.healthBarWidth == 0)
			background.render();
		effect.render();
		for (int i = 0; i < capacity; i++)
			particles[i].render();
	}

	public final void render() {
		for (int i = 0; i < capacity; i++) {
			particles[i].matrix[3] = 1000F;
			particles[i].matrix[7] = -100F;
			particles[i].matrix[11] = 1000F;
		}

		((Node) ParticleSystem.shadowMesh).setRenderingEnable(true);
		lifetimes[0] = 6;
		lifetimes[1] = -1;
		lifetimes[2] = -1;
		lifetimes[3] = 2;
		lifetimes[4] = -1;
		counters[0] = 0;
		counters[1] = -1;
		counters[2] = -1;
		counters[3] = 0;
		counters[4] = -1;
		((Node) ParticleSystem.bodyMesh).setRenderingEnable(false);
		health.setPosition(-84F, 10F, -41F);
		enabled = true;
		camera.animTime = 0;
		busy = false;
		active = false;
		flyerNear = false;
		walkerNear = false;
		bloodShown = false;
		camera.setPosition(80F, 3F, 50F);
		camera.setOrientation(90F, 0.0F, 1.0F, 0.0F);
		scale = 1.0F;
		alreadyOnPhase2 = false;
		phaseTwo = false;
		ready = true;
		enabled = true;
		stage = 0;
		kills = 0;
		tiles[4][11] = 2;
		tiles[4][12] = 2;
		tiles[10][0] = 6;
		tiles[10][24] = 8;
		flyer.hitsLeft = 12;
		flyer.health = 100;
		flyer.setPosition(-80F, 9F, -50F);
		walker.state = 0;
		walker.health = 100;
		flyer.state = 0;
		health.setPosition(-84F, 8F, -4F);
		ModelRegistry.getChild2(2, 3).setRenderingEnable(true);
		ModelRegistry.getChild2(2, 1).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild2(2, 2).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild2(2, 4).setTranslation(0.0F, 0.0F, 0.0F);
		ModelRegistry.getChild2(2, 5).setTranslation(0.0F, 0.0F, 0.0F);
		bloodShown = false;
		counter = 0;
		spawnRolled = false;
		ticks = 0;
		GameScreen2.gameOver = false;
		ModelRegistry.camera.save();
		blood.setPosition(-300F, 0.0F, 0.0F);
		direction = 0;
		levelFinished = false;
		healthPicked = false;
		effect.animTime = 0;
		effect.setPosition(-200F, -500F, 200F);
		effect.setVisible(true);
		dirty = true;
	}
}
