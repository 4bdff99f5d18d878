import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;

/**
 * The {@code GameScene} class is a subclass of the {@code ParticleSystem} class.
 * It represents a scene where a game is played.
 * It contains various objects and methods for game-related functionality.
 */
public final class GameScene extends ParticleSystem 
{

	// Tilemap data
	private byte[][] tileMap; // the tile map array

	// Game objects
	private ModelNode camera; // the camera node
	private ModelNode aimMarker; // the aim marker node
	private ModelNode healthPickup; // the health pickup node
	private ModelNode bloodSplash; // the blood splash node
	private ModelNode introSprite; // blood effect shown while the health is zero
	private ModelNode effectSprite; // the effect sprite node
	private Gunner playerTank; // the player tank
	private ChaserEnemy enemyTank; // the enemy tank
	private Bullet guardTank; // the guard tank

	// Projectile and AI state
	private int direction = 0; // free camera direction picked by findFreeDirection
	private float targetDistanceSq; // the squared distance to the target

	// Scene graph and animation
	private Group mainGroup;
	private int flashTime; // time for the flash animation
	private int elapsedTicks; // elapsed time

	// Game state flags
	private boolean firing; // whether the game is firing
	private int tileSteps; // progress of the current tile-triggered animation
	private int bonusA; // decremented when the player tank is killed
	private int bonusB; // decremented when the guard or enemy tank is killed
	private int stage; // current game stage
	private int frames; // number of frames
	private boolean playerInRange; // whether the player tank is within range
	private boolean enemyInRange; // whether the guard tank is within range
	private boolean guardInRange; // whether the enemy tank is within range
	private boolean locked; // whether the game is locked
	private boolean canMove = true; // whether the player can move
	private boolean bloodActive; // whether the blood effect is active
	private int dampFactor = 2; // squared aiming tolerance
	private int windowStart; // first frame of the firing animation
	private int windowEnd; // last frame of the firing animation
	private int windowLength = 1400; // duration of the firing animation
	private int hitStart; // first frame in which a shot hits
	private int hitEnd; // last frame in which a shot hits
	private boolean rangeRolled; // whether the range was rolled
	private boolean exitReached; // whether the player reached the exit
	private boolean healthPickupActive; // whether the health pickup is active

	private float[] leftTrackPath = {-45f, 3f, 71f, -53f, 3f, 61f, -53f, 3f, 71f, -45f, 3f, 61f}; // path for the left track

	private float[] rightTrackPath = {45f, 3f, 71f, 53f, 3f, 61f, 53f, 3f, 71f, 45f, 3f, 61f}; // path for the right track

	private float[] enemyPath = {-10f, 3f, -55f, -10f, 3f, -45f, 10f, 3f, 55f, 10f, 3f, -45f}; // path for the enemy tank

	private byte[] hitPoints = {100, 100, 100, 100, 100}; // health points for each enemy
	private int weaponSlot; // index of the current enemy in hitPoints
	private int lastTile;

	public GameScene(float[] cameraTransform, ModelNode camera) 
	{
		// initialize particles
		for (int i = 0; i < capacity; i++) {
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g")); // create new particle node
			particles[i].matrix[7] = 6f; // set y-coordinate of particle
		}

		// initialize other variables
		this.camera = camera; // set camera
		transform = cameraTransform; // set camera transform

		tileMap = ModelRegistry.loader.loadMap("/B2E.nak"); // load tile map

		mainGroup = (Group) ((Object3D) ModelRegistry.root).find(3); // set group

		stage = 5; // set starting stage
		this.camera.resetTransform(); // reset camera
		visible = false; // set mode one to false
		dirty = false; // set mode two to false

		// add models to registry and initialize enemy tank
		ModelRegistry.addModel(7, 8);
		enemyTank = new ChaserEnemy(cameraTransform, ModelRegistry.getModel(8));
		enemyTank.setTranslation(4f, 4f, -50f);
		enemyTank.setPathPoints(enemyPath);

		introSprite = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		ModelRegistry.addModel(10, 11);
		playerTank = new Gunner(cameraTransform, ModelRegistry.getModel(11));
		playerTank.setTranslation(0.0f, 4.0f, 10.0f);
		playerTank.fireDelay = 2500;

		ModelRegistry.addModel(3, 4);
		guardTank = new Bullet(cameraTransform, ModelRegistry.getModel(4));
		guardTank.setTranslation(0.0f, 4.0f, 10.0f);
		guardTank.setPath(leftTrackPath);

		guardTank.targetX = -50;
		guardTank.targetZ = 60;
		aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		aimMarker.setScale(2.0f, 2.0f, 2.0f);
		healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		healthPickup.setTranslation(0.0f, 4.0f, 16.0f);
		healthPickup.setScale(2.0f, 2.0f, 2.0f);
		bloodSplash = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		effectSprite = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
	}
	
	/******************************************************************* tick *****/
	
	public final void init() 
	{
		if (GameScreen2.healthBarWidth != 0 || GameScreen2.gameOver) 
		{
			if (this.stage > 3) // player tank fires as first enemy
			{
				if (bloodActive) 
				{
					this.bloodSplash.animTime += (float) Screen.frameDeltaMs * 0.5f;

					if (this.bloodSplash.animTime >= 200) 
					{
						this.bloodActive = false;
						this.bloodSplash.animTime = 0;
						this.bloodSplash.setTranslation(-500f, 100f, 0f);
					} else
						this.bloodSplash.setTranslation(this.playerTank.getX(), 4f, this.playerTank.getZ());
					((Object3D) this.bloodSplash.node).animate(this.bloodSplash.animTime);
				}

				playerTank.update(Screen.frameDeltaMs);

				targetDistanceSq = (transform[3] - playerTank.getX()) * (transform[3] - playerTank.getX())
						+ (transform[11] - playerTank.getZ()) * (transform[11] - playerTank.getZ());

				if (targetDistanceSq < 1200.0f) 
				{
					playerInRange = aimAt(playerTank.getX(), playerTank.getY(), playerTank.getZ());
				} 
				else 
				{
					playerInRange = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				if (targetDistanceSq < 35.0f) this.camera.moveBackward(2f);

				if (playerTank.dead) 
				{
					this.stage--;
					playerInRange = false; // set triggered state
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					playerTank.setTranslation(0.0f, -1000.0f, 0.0f);
					playerTank.dead = false;
					playerTank.animTime = 0;
					((Object3D) playerTank.node).animate(playerTank.animTime);
					bloodActive = false;
					this.bloodSplash.animTime = 0;
					this.bloodSplash.setTranslation(-500f, 100f, 0f);
					playerTank.state = 0;
					playerTank.health = 100;
				}

			} 
			else if (this.stage > 1 && transform[11] > 31f && guardTank.getZ() > 31f) // guard tank fires as second enemy
			{

				if (bloodActive) 
				{
					this.bloodSplash.animTime += (float) Screen.frameDeltaMs * 0.5f;
					if (this.bloodSplash.animTime >= 200) 
					{
						this.bloodActive = false;
						this.bloodSplash.animTime = 0;
						this.bloodSplash.setTranslation(-500f, 100f, 0f);
					} else
						this.bloodSplash.setTranslation(this.guardTank.getX(), 4f, this.guardTank.getZ());
					((Object3D) this.bloodSplash.node).animate(this.bloodSplash.animTime);
				}

				guardTank.update(Screen.frameDeltaMs);

				int x = (int) ((guardTank.getX() + 92f) * 0.125f);
				int z = (int) ((guardTank.getZ() + 92f) * 0.125f);

				if (guardTank.getX() <= -90f || guardTank.getX() >= 90f || guardTank.getZ() <= -90f
						|| guardTank.getZ() >= 90f) 
				{
					guardTank.active = false;
					guardTank.translate(0.3f * (this.guardTank.targetX - guardTank.getX()), 0f,
							0.3f * (this.guardTank.targetZ - guardTank.getZ()));
				} 
				else 
					guardTank.active = true;

				if (guardTank.active && (this.tileMap[z][x] == 1 || this.tileMap[z][x] == 8)) 
				{
					guardTank.active = false;
					guardTank.translate(0.3f * (this.guardTank.targetX - guardTank.getX()), 0f,
							0.3f * (this.guardTank.targetZ - guardTank.getZ()));
				}

				targetDistanceSq = (this.transform[3] - guardTank.getX()) * (this.transform[3] - guardTank.getX())
						+ (this.transform[11] - guardTank.getZ()) * (this.transform[11] - guardTank.getZ());

				if (targetDistanceSq < 800.0f) 
				{
					enemyInRange = aimAt(guardTank.getX(), guardTank.getY(), guardTank.getZ());
				} 
				else 
				{
					enemyInRange = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				if (targetDistanceSq < 10f) this.restoreCameraPosition();
				
				if (guardTank.dead) {
					this.stage--;
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					enemyInRange = false; // set triggered state
					guardTank.setTranslation(0.0f, -100.0f, 0.0f);
					guardTank.dead = false;
					guardTank.animTime = 0;
					((Object3D) guardTank.node).animate(guardTank.animTime);
					bloodActive = false;
					this.bloodSplash.animTime = 0;
					this.bloodSplash.setTranslation(-500f, 100f, 0f);
					guardTank.state = 0;
					guardTank.health = 100;
				}

			} 
			else if (this.stage > 0) // enemy tank fires as third and last enemy
			{

				this.guardTank.reset();

				if (bloodActive) {
					this.bloodSplash.animTime += (float) Screen.frameDeltaMs * 0.5f;
					if (this.bloodSplash.animTime >= 200) {
						this.bloodActive = false;
						this.bloodSplash.animTime = 0;
						this.bloodSplash.setTranslation(-500f, 100f, 0f);
					} else
						this.bloodSplash.setTranslation(this.enemyTank.getX(), 4f, this.enemyTank.getZ());
					((Object3D) this.bloodSplash.node).animate(this.bloodSplash.animTime);
				}

				targetDistanceSq = (transform[3] - enemyTank.getX()) * (transform[3] - enemyTank.getX())
						+ (transform[11] - enemyTank.getZ()) * (transform[11] - enemyTank.getZ());

				if (targetDistanceSq < 800.0f) 
				{
					this.guardInRange = aimAt(enemyTank.getX(), enemyTank.getY(), enemyTank.getZ());
					enemyTank.update(Screen.frameDeltaMs);
				} 
				else 
				{
					guardInRange = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				if (this.enemyTank.dead) 
				{
					this.stage--;
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					this.guardInRange = false;
					enemyTank.setTranslation(-200.0f, -1000.0f, 0.0f);
					enemyTank.dead = false;
					this.bloodActive = false;
					this.bloodSplash.animTime = 0;
					this.bloodSplash.setTranslation(-500f, 100f, 0f);
				} 
				
				if (targetDistanceSq < 50f) this.restoreCameraPosition();
			}

			int col = (int) ((transform[3] + 92f) * 0.125f);
			int row = (int) ((transform[11] + 92f) * 0.125f);

			boolean touched = false;

			if (transform[3] <= -90f || transform[3] >= 90f || transform[11] <= -90f || transform[11] >= 90f) 
				touched = true;
			else
			{
				if (this.tileMap[row][col] == 1) 
					touched = true;
				else
				{
					if (this.tileMap[row][col] == 1 && this.tileMap[11][10] != 1)
					{
						this.enabled = false;
						this.tileSteps++;

						if (this.tileSteps <= 26) 
						{
							this.tileSteps = 0;
							this.tileMap[11][10] = 1;
							this.tileMap[11][11] = 1;
							this.tileMap[11][12] = 1;
							this.enabled = true;
						} 
						else 
						{
							((Transformable) ModelRegistry.getChild2(10, 3)).translate(0.0f, 1.0f, 0.0f);
						}
					}

					// sink child model 1 over 26 steps, then clear the row 11 blocking tiles
					if (this.tileMap[row][col] == 2 && this.stage == 1 && this.tileMap[11][10] != 0)
					{
						this.weaponSlot = 4;
						this.enabled = false; 
						this.active = false; 
						this.tileSteps++;
						if (this.tileSteps >= 26) 
						{
							this.tileSteps = 0;
							this.enabled = true;
							this.tileMap[11][10] = 0;
							this.tileMap[11][11] = 0;
							this.tileMap[11][12] = 0;
						} 
						else 
							((Transformable) ModelRegistry.getChild2(10, 1)).translate(0.0f, -1f, 0f);
					}

					if (this.tileMap[row][col] == 8 && this.stage == 0) // exit
					{
						this.enabled = false;
						this.tileSteps++;
						if (this.tileSteps >= 26) 
						{
							ModelRegistry.camera.save(); 
							if (this.exitReached) 
							{
								GameScreen2.showingPause = true;
								GameScreen2.level = 4;
							}
							this.exitReached = true;
						} 
						else 
							((Transformable) ModelRegistry.getChild2(10, 0)).translate(0.0f, -1f, 0f);
					}

					if (this.tileMap[row][col] == 3 && this.tileMap[15][2] != 9 && this.stage < 4)
					{
						this.enabled = false; 
						this.tileSteps++;
						this.active = false;

						if (this.tileSteps >= 26) {
							this.tileSteps = 0;
							this.enabled = true;
							this.tileMap[15][2] = 9;
							this.tileMap[15][3] = 9;
						} 
						else 
							((Transformable) ModelRegistry.getChild2(10, 2)).translate(0.0f, -1f, 0f);
					}

					if (this.tileMap[row][col] == 4 && this.tileMap[15][20] != 9 && this.stage < 4)
					{
						this.enabled = false; 
						this.tileSteps++;
						this.active = false;

						if (this.tileSteps >= 26) {
							this.tileSteps = 0;
							this.enabled = true;
							this.tileMap[15][20] = 9;
							this.tileMap[15][19] = 9;
						} else 
							((Transformable) ModelRegistry.getChild2(10, 3)).translate(0.0f, -1f, 0f);
					}

					if (this.tileMap[row][col] == 5 && this.stage > 3) 
					{
						this.weaponSlot = 0; 
						this.playerTank.dead = false; 
						if (this.hitPoints[0] == 0) 
							this.playerTank.state = 1; 
						else 
						{
							this.limit = this.hitPoints[0];
							this.playerTank.state = 0;
							this.playerTank.health = this.limit;
							this.playerTank.setTranslation(-70f, 5f, -50f);
						}
					}

					if (this.tileMap[row][col] == 6 && this.stage > 3) 
					{
						this.weaponSlot = 1; // enemy 1
						this.playerTank.dead = false; // no dead
						if (this.hitPoints[1] == 0) 
							this.playerTank.state = 1; // set state
						else 
						{
							this.playerTank.state = 0; // set state to normal
							this.limit = this.hitPoints[1]; // set health
							this.playerTank.health = this.limit;
							this.playerTank.setTranslation(70f, 5f, -50f); 
						}
					}

					if (this.tileMap[row][col] == 3 && this.lastTile == 0 && this.stage < 4) 
					{
						this.weaponSlot = 2; 
						this.guardTank.dead = false; 					
						if (this.hitPoints[2] == 0) 
							this.guardTank.state = 1;
						else 
						{
							this.guardTank.state = 0;
							this.guardTank.animTime = 0; 
							this.limit = this.hitPoints[2]; 
							this.guardTank.health = this.hitPoints[2]; 
							this.guardTank.setTranslation(-60f, 5f, 50f);
							this.guardTank.targetX = -50; 
							this.guardTank.targetZ = 60; 
							this.guardTank.setPath(leftTrackPath);
						}
					}
					
					if (this.tileMap[row][col] == 4 && this.lastTile == 0 && this.stage < 4)
					{
						this.weaponSlot = 3; 
						this.guardTank.dead = false; 
						if (this.hitPoints[3] == 0) 
							this.guardTank.state = 1; 
						else 
						{
							this.guardTank.state = 0; 
							this.guardTank.animTime = 0; 
							this.limit = this.hitPoints[3]; 
							this.guardTank.health = this.hitPoints[3];
							this.guardTank.setTranslation(60f, 5f, 50f);
							this.guardTank.targetX = 50; 
							this.guardTank.targetZ = 60; 
							this.guardTank.setPath(rightTrackPath);
						}
					}
					
					this.lastTile = this.tileMap[row][col];
				}
			}

			if (touched) this.restoreCameraPosition();
			
			float healthDist = (transform[3] - healthPickup.getX()) * (transform[3] - healthPickup.getX()) + (transform[11] - healthPickup.getZ()) * (transform[11] - healthPickup.getZ());

			if (healthDist < 2f) 
			{
				this.healthPickupActive = true; 
				GameScreen2.healthBarWidth += 80; 
				if (GameScreen2.healthBarWidth > 80) 
					GameScreen2.healthBarWidth = 80; 
				healthPickup.setTranslation(1000f, 0f, 0f); 
			}

			healthPickup.animTime += Screen.frameDeltaMs; 
			((Object3D) healthPickup.node).animate(healthPickup.animTime); 

			if (this.healthPickupActive) 
			{
				if (this.effectSprite.animTime > 2000) 
				{
					this.healthPickupActive = false;
					this.effectSprite.setTranslation(-200f, -500f, 200f);
					this.effectSprite.setVisible(false); 
				}
				this.effectSprite.animTime += Screen.frameDeltaMs;
				this.effectSprite.setTranslation(transform[3], transform[7], transform[11]);
				((Object3D) this.effectSprite.node).animate(this.effectSprite.animTime);
			} 
			
			if (this.enabled) 
			{
				switch (this.direction) 
				{
					case 0: 
						Screen.camera.followTarget(transform[3], transform[7] + 6f, transform[11], transform[2],
								transform[10], 9.0f); 
						break;

					case 1: 
						Screen.camera.followTarget(transform[3], transform[7] + 6f, transform[11], -transform[2],
								-transform[10], 9.0f);
						break;

					case 2: 
						Screen.camera.followTarget(transform[3], transform[7] + 6f, transform[11], transform[0],
								transform[8], 9.0f);
						break;

					case 3:
						Screen.camera.followTarget(transform[3], transform[7] + 6f, transform[11], -transform[0],
								-transform[8], 9.0f);
						break;
				}
				Screen.camera.lookAtFlat(transform[3], transform[7], transform[11]);
			}

			updateAll();

			if (this.playerInRange) 
				this.hitRadiusSquared = (playerTank.matrix[3] - transform[3]) * (playerTank.matrix[3] - transform[3])
						+ (playerTank.matrix[11] - transform[11]) * (playerTank.matrix[11] - transform[11]);
			else
			{
				if (this.enemyInRange) 
					this.hitRadiusSquared = (guardTank.matrix[3] - transform[3]) * (guardTank.matrix[3] - transform[3])
							+ (guardTank.matrix[11] - transform[11]) * (guardTank.matrix[11] - transform[11]);
				else 
				{
					if (this.guardInRange) 
						this.hitRadiusSquared = (enemyTank.matrix[3] - transform[3])
								* (enemyTank.matrix[3] - transform[3])
								+ (enemyTank.matrix[11] - transform[11]) * (enemyTank.matrix[11] - transform[11]);
					else
						this.hitRadiusSquared = 1000f;
				}
			}
		} 
		else 
		{
			this.frames++;
			this.camera.animTime += Screen.frameDeltaMs;

			if (this.introSprite.animTime > 300) this.introSprite.animTime = 0;

			this.introSprite.setTranslation(this.transform[3], this.transform[7], this.transform[11]);
			this.introSprite.animTime = (int) (this.introSprite.animTime + (Screen.frameDeltaMs * 0.5f));

			if ((this.camera.animTime >= 6701 && this.camera.animTime <= 8400) || frames != 1) 
			{
				if (this.camera.animTime > 8400 && frames > 1) 
				{
					GameScreen2.gameOver = true;
					this.enabled = true;
				}
			} 
			else 
				this.camera.animTime = 6701;

			((Object3D) this.introSprite.node).animate(this.introSprite.animTime);
			((Object3D) this.camera.node).animate(this.camera.animTime);
			
			enabled = false;
		}
	}

	/****************************************************** aimAt *****/

	private boolean aimAt(float targetX, float targetY, float targetZ) 
	{
		float distSq = (transform[3] - targetX) * (transform[3] - targetX)
				+ (transform[11] - targetZ) * (transform[11] - targetZ); // squared distance to object
		float camX = transform[3] - transform[2] * (float) Math.sqrt(distSq); // x of the point along the view direction
		float camZ = transform[11] - transform[10] * (float) Math.sqrt(distSq); // z of the point along the view direction
		float camDistSq = (camX - targetX) * (camX - targetX) + (camZ - targetZ) * (camZ - targetZ); // squared
																									// distance between
																									// that point and object
		// check if object is within range
		if (camDistSq < dampFactor && (visible || dirty)) {
			active = true;
			if (dirty) {
				aimMarker.setTranslation(targetX, targetY + 2.0f, targetZ); // set marker position
				// set marker orientation
				aimMarker.setElement(0, transform[0] * 2.0f);
				aimMarker.setElement(2, transform[2] * 2.0f);
				aimMarker.setElement(8, transform[8] * 2.0f);
				aimMarker.setElement(10, transform[10] * 2.0f);
			}
			return true;
		}
		active = false;
		aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
		return false;
	}
	
	/************************** restoreCameraPosition() *****/
	
	private void restoreCameraPosition() 
	{
		camera.setTranslation(originX, originY, originZ);
	}
	
	/******************************************************************** handleInput ****/
	
	public final void setSize(int angularVelocity, int keysDown) 
	{
		
		if ((keysDown & 1) != 0 && this.canMove)
		{
			originX = transform[3]; 
			originY = transform[7];
			originZ = transform[11];
			camera.moveForward(angularVelocity * 0.02f);
			camera.animTime += angularVelocity; 
			if (camera.animTime < 3001 || camera.animTime > 3700) 
				camera.animTime = 3001; 
			flashTime = 5600;
			findFreeDirection(); 
		} 
		else 
		{
			if ((keysDown & 2) != 0 && this.canMove)
			{
				originX = transform[3];
				originY = transform[7]; 
				originZ = transform[11]; 
				camera.moveBackward(angularVelocity * 0.005f); 
				camera.animTime += angularVelocity;
				if (camera.animTime > 1000) 
					camera.animTime = 1;
				findFreeDirection(); 
			} 
			else 
			{
				
				if ((keysDown & 64) != 0 && this.canMove)
				{
					originX = transform[3];
					originY = transform[7];
					originZ = transform[11];
					camera.strafeLeft(angularVelocity / 300.0f);
					camera.animTime += angularVelocity;
					if (camera.animTime > 1500)
						camera.animTime = 0;
					findFreeDirection();
				} else if ((keysDown & 128) != 0 && !firing) {
					originX = transform[3];
					originY = transform[7];
					originZ = transform[11];
					camera.strafeRight(angularVelocity / 300.0f);
					camera.animTime += angularVelocity;
					if (camera.animTime > 1500)
						camera.animTime = 0;
					findFreeDirection();
				}
			}
		}

		if ((keysDown & 4) != 0 && this.canMove)
		{
			camera.turnLeft(angularVelocity / 20.0f);
			findFreeDirection();
		} else {
			if ((keysDown & 8) != 0 && this.canMove)
			{
				camera.turnRight(angularVelocity / 20.0f);
				findFreeDirection();
			}
		}

		if (this.firing && visible) // firing
		{
			this.locked = true;
			if (this.guardInRange && camera.animTime > this.hitStart && camera.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
			{
				this.bloodActive = true;
				if (this.enemyTank.health > 0)
					this.enemyTank.health -= 20; // subtract from health
				if (this.enemyTank.health < 0)
					enemyTank.health = 0;
				this.limit = this.hitPoints[this.weaponSlot] = (byte) this.enemyTank.health; // set health
			} 
			else
			{
				if (this.playerInRange && camera.animTime > this.hitStart && camera.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
				{
					this.bloodActive = true; 
					if (this.playerTank.health > 0) 
						this.playerTank.health -= 20; 
					if (this.playerTank.health < 0) 
						this.playerTank.health = 0; 
					this.limit = this.hitPoints[this.weaponSlot] = (byte) this.playerTank.health; 
				} 
				else 
				{
					if (this.enemyInRange && camera.animTime > this.hitStart && camera.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
					{
						this.bloodActive = true; 
						if (this.guardTank.health > 0) 
							this.guardTank.health -= 20; 
						if (this.guardTank.health < 0) 
							this.guardTank.health = 0; 
						this.limit = this.hitPoints[this.weaponSlot] = (byte) this.guardTank.health; 
					}
				}
			}

			if (camera.animTime < this.windowStart || camera.animTime > this.windowEnd) 
				camera.animTime = this.windowStart; 
			camera.animTime += angularVelocity; 
			this.elapsedTicks += angularVelocity; 
			
			if (this.elapsedTicks > this.windowLength) 
			{
				this.elapsedTicks = 0;
				this.firing = false;
				this.locked = false;
				this.canMove = true;
				rangeRolled = false;
			}
		} 
		else 
		{
			if (this.firing && dirty) // firing
			{
				if (this.flashTime < 5600 || this.flashTime > 6700) // flash
					this.flashTime = 5600; 

				this.flashTime += angularVelocity; 
				this.elapsedTicks += angularVelocity;
				
				if (this.elapsedTicks > 1400) 
				{
					this.elapsedTicks = 0;
					this.firing = false;
				}
			}
		}

		// idle when no keys are pressed
		if (keysDown == 0 && !this.firing) 
		{
			camera.animTime += angularVelocity;
			
			if (camera.animTime < 11001 || camera.animTime > 13000) 
				camera.animTime = 11001;
			
			findFreeDirection(); 
		}

		findFreeDirection(); 
		((Object3D) camera.node).animate(camera.animTime);

		if (dirty) 
			((Object3D) this.mainGroup).animate(this.flashTime);
	}
	
	/************************** keyPressed ******************/
	
	public final void setLevel(int key) 
	{
		
		switch (key) 
		{
			case -5: case '5': 
				if (visible) 
				{
					dampFactor = 20; 
					this.canMove = false; 

					if (!this.rangeRolled)
					{
						// range type

						Random rand = new Random();

						int type = rand.nextInt(3); // three types

						switch (type) 
						{
							case 0: // close
								this.windowStart = 8601;
								this.windowEnd = 10000;
								this.windowLength = 1400;
								this.hitStart = 8800;
								this.hitEnd = 9000;
								break;
								
							case 1: // medium
								this.windowStart = 10001;
								this.windowEnd = 11000;
								this.windowLength = 1000;
								this.hitStart = 10600;
								this.hitEnd = 10800;
								break;
								
							case 2: // far
								this.windowStart = 14501;
								this.windowEnd = 15300;
								this.windowLength = 800;
								this.hitStart = 14700;
								this.hitEnd = 14900;
								break;
						}
						rangeRolled = true;
					}
				} 
				else 
				{
					
					if (dirty) 
					{
						this.canMove = true;
						dampFactor = 2;
					}
				}
				this.firing = true; 

				if (dirty) 
				{
					if (playerInRange && this.playerTank.health > 0) // enemy 1
					{
						this.bloodActive = true; 
						this.limit -= 5; 
						this.hitPoints[this.weaponSlot] -= 5; 
						this.limit = this.playerTank.health = this.hitPoints[this.weaponSlot]; 
						if (this.limit < 0) 
							this.limit = 0; 
						if (this.limit == 0) 
						{
							bonusA--;
							counters[2]++;
						}
					}
					
					if (this.enemyInRange && this.guardTank.health > 0) // enemy 2
					{
						this.bloodActive = true; 
						this.limit -= 10; 
						this.hitPoints[this.weaponSlot] -= 10; 
						this.limit = this.guardTank.health = this.hitPoints[this.weaponSlot];
						if (this.limit < 0) 
							this.limit = 0; 
						if (this.limit == 0) 
						{
							bonusB--;
							counters[3]++;
						}
					}
					
					if (this.guardInRange && this.enemyTank.health > 0) // enemy 3
					{
						this.limit -= 5; 
						this.hitPoints[this.weaponSlot] -= 5; 
						this.limit = this.enemyTank.health = this.hitPoints[this.weaponSlot];
						if (this.limit < 0) 
							this.limit = 0; 
						if (this.limit == 0) 
						{
							bonusB--;
							counters[4]++;
						}
					}
				}
				break;

			case '#': // view mode X
				if (!locked) 
				{
					if (dirty) 
						((Node) ParticleSystem.shadowMesh).setRenderingEnable(false);
					
					if (!visible) 
						((Node) ParticleSystem.bodyMesh).setRenderingEnable(true);

					visible = true; 
					dirty = false; 
				}
				break;

			case '*': // mode 2
				if (!locked) 
				{
					if (visible) 
						((Node) ParticleSystem.bodyMesh).setRenderingEnable(false); 
					
					if (!dirty) 
						((Node) ParticleSystem.shadowMesh).setRenderingEnable(true); 
					
					visible = false;
					dirty = true; 
				}
				break;

			case '3':
				return;
		}
	}
	
	/********************** findFreeDirection() ********************/
	
	private void findFreeDirection() 
	{
		int steps = 4;
		int iterations = 0;
		int free = 1;
		direction = 0;
		
		// try the directions in turn until one is clear for 10 steps
		while (free != 0) 
		{
			
			iterations++;
			
			switch (direction) 
			{
				case 0: 
					
					for (steps = 4; steps < 10; steps++) 
					{
						float x = transform[3] + transform[2] * steps;
						float z = transform[11] + transform[10] * steps;
						
						if (x <= -90f || x >= 90f || z <= -90f || z >= 90f) break;
						
						int tileX = (int) ((x + 92f) * 0.125f);
						int tileZ = (int) ((z + 92f) * 0.125f);

						if (this.tileMap[tileZ][tileX] == 1) break;
					}
					if (steps < 10)
						direction = 2; 
					break;

				case 1: 
					
					for (steps = 4; steps < 10; steps++) 
					{
						float x = transform[3] - transform[2] * steps;
						float z = transform[11] - transform[10] * steps;

						if (x <= -90f || x >= 90f || z <= -90f || z >= 90f) 
							break;

						int tileX = (int) ((x + 92f) * 0.125f);
						int tileZ = (int) ((z + 92f) * 0.125f);

						if (this.tileMap[tileZ][tileX] == 1) 
							break;
					}
					
					if (steps < 10)
						direction = 3; 
					
					break;

				case 2: 
					for (steps = 4; steps < 10; steps++) 
					{
						float x = transform[3] + transform[0] * steps;
						float z = transform[11] + transform[8] * steps;

						if (x <= -90f || x >= 90f || z <= -90f || z >= 90f) 
							break;

						int tileX = (int) ((x + 92f) * 0.125f);
						int tileZ = (int) ((z + 92f) * 0.125f);

						if (this.tileMap[tileZ][tileX] == 1) 
							break;
					}
					if (steps < 10)
						direction = 1; 
					break;

				case 3: 
					for (steps = 4; steps < 10; steps++) 
					{
						float x = transform[3] - transform[0] * steps;
						float z = transform[11] - transform[8] * steps;

						if (x <= -90f || x >= 90f || z <= -90f || z >= 90f) 
							break; 

						int tileX = (int) ((x + 92f) * 0.125f);
						int tileZ = (int) ((z + 92f) * 0.125f);

						if (this.tileMap[tileZ][tileX] == 1) 
							break;
					}
					if (steps < 10)
						direction = 0; 
					break;
			}

			if (steps < 10 && iterations <= 8) continue;
			free = 0;
		}
	}

	/********************** renderScene() ****************************/
	
	public final void update() 
	{
		playerTank.render(); 
		enemyTank.render(); 
		guardTank.render(); 
		healthPickup.render(); 
		
		if (this.active) 
			aimMarker.render(); 
		
		bloodSplash.render(); 
		
		if (GameScreen2.healthBarWidth == 0)
			introSprite.render();
		
		effectSprite.render();
		
		for (int i = 0; i < capacity; i++) 
		{
			particles[i].render(); 
		}
	}
	
	/********************** resetLevel() *****************/
	
	public final void render() {
		
		for (int i = 0; i < capacity; i++) 
		{
			particles[i].matrix[3] = 1000.0f;
			particles[i].matrix[7] = -100.0f;
			particles[i].matrix[11] = 1000.0f;
		}
		
		((Node) shadowMesh).setRenderingEnable(true);

		lifetimes[0] = -1;
		lifetimes[1] = -1;
		lifetimes[2] = 2;
		lifetimes[3] = 2;
		lifetimes[4] = 1;

		counters[0] = -1;
		counters[1] = -1;
		counters[2] = 0;
		counters[3] = 0;
		counters[4] = 0;

		((Node) bodyMesh).setRenderingEnable(false);

		locked = false;
		canMove = true;

		bloodActive = false;

		bonusA = 2;
		bonusB = 2;
		stage = 5; // set stage
		camera.animTime = 0;
		camera.setTranslation(0f, 4f, 48f);
		playerTank.fireDelay = 2500;
		tileMap[15][2] = 1;
		tileMap[15][3] = 1;
		tileMap[15][20] = 1;
		tileMap[15][19] = 1;
		tileMap[11][10] = 1;
		tileMap[11][11] = 1;
		tileMap[11][12] = 1;

		playerTank.setTranslation(-70f, 5f, -60f);
		enemyTank.setTranslation(4f, 4f, -50f);
		guardTank.setTranslation(-60f, 5f, 50f);

		hitPoints[0] = hitPoints[1] = hitPoints[2] = hitPoints[3] = hitPoints[4] = 100; // default health

		((Transformable) ModelRegistry.getChild2(10, 0)).setTranslation(0f, 0f, 0f);
		((Transformable) ModelRegistry.getChild2(10, 1)).setTranslation(0f, 0f, 0f);
		((Transformable) ModelRegistry.getChild2(10, 2)).setTranslation(0f, 0f, 0f);
		((Transformable) ModelRegistry.getChild2(10, 3)).setTranslation(0f, 0f, 0f);

		bonusB = 0;
		tileSteps = 0;
		stage = 5;
		bloodActive = false;
		locked = false;
		guardInRange = false;
		enemyInRange = false;
		playerInRange = false;
		visible = false;
		dirty = false;
		canMove = true;

		ModelRegistry.camera.save();
		healthPickup.setTranslation(0f, 4f, 16f);
		frames = 0;
		bloodSplash.setTranslation(-300f, 0f, 0f);

		GameScreen2.gameOver = false;
		exitReached = false;
		healthPickupActive = false;

		effectSprite.animTime = 0;
		effectSprite.setTranslation(-200f, -500f, 200f);
		effectSprite.setVisible(true);

		dirty = true;
	}
}
