/*
 * Runs one game level on top of ParticleSystem. tick advances the active enemy, the tile triggers,
 * the health pickup and the camera each frame. handleKeys turns held keys into movement and sword
 * or gun animation, keyPressed starts attacks and swaps weapons, draw renders the scene objects,
 * and reset restores the starting state. Every method reads Neetu's position from transform, the
 * matrix shared with her and the enemies. Walls come from tileMap, whose cells are 8 world units
 * wide. Enemies come one at a time as enemiesLeft counts down from 5, and hitPoints with enemySlot
 * keeps each enemy's health between switch visits.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;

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
	private ModelNode neetu; // the heroine, moved by the keys
	private ModelNode aimMarker; // the aim marker node
	private ModelNode healthPickup; // the health pickup node
	private ModelNode enemyBlood; // the blood splash on a hit enemy
	private ModelNode neetuBlood; // Neetu's blood, shown while the health is zero
	private ModelNode healEffect; // effect shown on Neetu when she takes the health pickup
	private Gunner handGunner; // the HandGunner, called by the west and east switches
	private ChaserEnemy bigAlien; // the Big Alien behind the middle barrier
	private Bullet airBlaster; // the AirBlaster, called by the south-west and south-east switches

	// Camera and aim
	private int cameraSide = 0; // free camera side picked by chooseCameraSide
	/**
	 * Set by whichever enemy branch tick runs. The sword hit test in handleKeys needs it below 25,
	 * which is within 5 units.
	 */
	private float targetDistanceSq; // the squared distance to the current enemy

	// Scene graph and animation
	private Group weaponGroup;
	private int weaponTime; // animation time of the weapon group while the gun fires
	private int actionTime; // time since the sword swing or gun shot began

	// Game state flags
	private boolean attacking; // whether a sword swing or gun shot is under way
	private int tileSteps; // progress of the current tile-triggered animation
	private int gunnersLeft; // decremented when a HandGunner is shot dead
	private int othersLeft; // decremented when the AirBlaster or the Big Alien is shot dead
	private int enemiesLeft; // enemies still to kill: two HandGunners, the AirBlaster twice, the Big Alien
	private int deathFrames; // frames since Neetu's health ran out
	private boolean handGunnerInAim; // whether the HandGunner is in the aim
	private boolean airBlasterInAim; // whether the AirBlaster is in the aim
	private boolean bigAlienInAim; // whether the Big Alien is in the aim
	private boolean attackLocked; // whether a sword swing keeps the weapon from changing
	private boolean canMove = true; // whether the player can move
	private boolean bloodActive; // whether the blood effect is active
	/**
	 * keyPressed sets 20 for the sword, which lets aimAt accept a miss of about 4.47 units, and 2
	 * for the gun, which allows about 1.41.
	 */
	private int aimToleranceSq = 2; // squared aiming tolerance
	private int attackStart; // first frame of the sword swing animation
	private int attackEnd; // last frame of the sword swing animation
	private int attackDuration = 1400; // duration of the sword swing
	private int hitStart; // first frame in which a swing hits
	private int hitEnd; // last frame in which a swing hits
	private boolean attackChosen; // whether the swing of this attack was rolled
	private boolean exitReached; // whether the player reached the exit
	private boolean pickupEffectActive; // whether the pickup effect is playing

	/**
	 * Four x, y, z points, three floats each, passed to setPath.
	 */
	private float[] airBlasterLeftPath = {-45f, 3f, 71f, -53f, 3f, 61f, -53f, 3f, 71f, -45f, 3f, 61f}; // patrol path in the south-west room

	private float[] airBlasterRightPath = {45f, 3f, 71f, 53f, 3f, 61f, 53f, 3f, 71f, 45f, 3f, 61f}; // patrol path in the south-east room

	/**
	 * Four x, y, z points handed to the Big Alien as its path.
	 */
	private float[] bigAlienPath = {-10f, 3f, -55f, -10f, 3f, -45f, 10f, 3f, 55f, 10f, 3f, -45f}; // patrol path of the Big Alien

	/**
	 * Slots 0 and 1 are the west and east HandGunners, 2 and 3 the south-west and south-east
	 * AirBlaster, and 4 the Big Alien. Damage is written here, so an enemy brought back by a
	 * switch keeps its earlier health.
	 */
	private byte[] hitPoints = {100, 100, 100, 100, 100}; // health points for each enemy
	/**
	 * Chosen by the tile switches in tick. Sword and gun damage in handleKeys and keyPressed is
	 * stored in this slot.
	 */
	private int enemySlot; // index of the current enemy in hitPoints
	/**
	 * Tile code under Neetu on the last in-bounds, unblocked frame. The AirBlaster switches use it
	 * so they fire only when she steps onto them from a plain tile.
	 */
	private int lastTile;

	/**
	 * neetuMatrix becomes transform, so transform[3], [7] and [11] give Neetu's x, y and z
	 * throughout the class. The three enemies are built on the same matrix.
	 */
	public GameScene(float[] neetuMatrix, ModelNode neetu) 
	{
		// initialize particles
		for (int i = 0; i < capacity; i++) {
			// Each of the capacity particles gets its own orb node, drawn at height 6.
			particles[i] = new ModelNode(ModelLoader.load("/orb.m3g")); // create new particle node
			particles[i].matrix[7] = 6f; // set y-coordinate of particle
		}

		// initialize other variables
		this.neetu = neetu; // set Neetu
		transform = neetuMatrix; // set Neetu's matrix

		// The grid is indexed [row][col], with both indices derived as (coordinate + 92) * 0.125.
		tileMap = ModelRegistry.loader.loadMap("/B2E.nak"); // load tile map

		// Animated with weaponTime at the end of handleKeys, but only while the gun is drawn.
		weaponGroup = (Group) ModelRegistry.neetu.find(3); // the weapon group

		// Counts the two HandGunner visits, the two AirBlaster visits and the Big Alien. tick
		// picks the active enemy from this count.
		enemiesLeft = 5; // all five enemies to kill
		this.neetu.resetTransform(); // reset Neetu
		swordDrawn = false; // no sword drawn
		gunDrawn = false; // no gun drawn

		// add models to registry and initialize the Big Alien
		ModelRegistry.addModel(7, 8);
		bigAlien = new ChaserEnemy(neetuMatrix, ModelRegistry.getModel(8));
		bigAlien.setTranslation(4f, 4f, -50f);
		bigAlien.setPathPoints(bigAlienPath);

		neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
		ModelRegistry.addModel(10, 11);
		handGunner = new Gunner(neetuMatrix, ModelRegistry.getModel(11));
		handGunner.setTranslation(0.0f, 4.0f, 10.0f);
		handGunner.fireDelay = 2500;

		ModelRegistry.addModel(3, 4);
		airBlaster = new Bullet(neetuMatrix, ModelRegistry.getModel(4));
		airBlaster.setTranslation(0.0f, 4.0f, 10.0f);
		// Starts on the south-west path. The tile 4 switch in tick swaps in the right-hand path.
		airBlaster.setPath(airBlasterLeftPath);

		// The point tick pulls the AirBlaster toward when it leaves the ±90 bounds or steps on
		// tile 1 or 8.
		airBlaster.targetX = -50;
		airBlaster.targetZ = 60;
		aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
		aimMarker.setScale(2.0f, 2.0f, 2.0f);
		healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
		healthPickup.setTranslation(0.0f, 4.0f, 16.0f);
		healthPickup.setScale(2.0f, 2.0f, 2.0f);
		enemyBlood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
		healEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
	}
	
	/**
	 * Runs one frame. While the health bar is non-zero or the game is already over, it updates the
	 * active enemy, checks Neetu's tile, handles the pickup, moves the camera and sets
	 * shotRangeSquared. Otherwise it plays the death animation until gameOver is raised.
	 */
	public final void tick() 
	{
		if (GameScreen2.healthBarWidth != 0 || GameScreen2.gameOver) 
		{
			// With 5 or 4 enemies left, the one HandGunner object is active. It serves both the
			// west and east gunners, so on death it is reset rather than dropped.
			if (this.enemiesLeft > 3) // the HandGunner comes first, twice
			{
				if (bloodActive) 
				{
					// Blood advances at half the frame time, so it reaches 200 after 400 ms of
					// frames, for example 20 frames of 20 ms. It then parks off-screen.
					this.enemyBlood.animTime += Screen.frameDeltaMs * 0.5f;

					if (this.enemyBlood.animTime >= 200) 
					{
						this.bloodActive = false;
						this.enemyBlood.animTime = 0;
						this.enemyBlood.setTranslation(-500f, 100f, 0f);
					} else
						this.enemyBlood.setTranslation(this.handGunner.getX(), 4f, this.handGunner.getZ());
					this.enemyBlood.node.animate(this.enemyBlood.animTime);
				}

				handGunner.update(Screen.frameDeltaMs);

				// A squared distance in x and z only; height is ignored.
				targetDistanceSq = (transform[3] - handGunner.getX()) * (transform[3] - handGunner.getX())
						+ (transform[11] - handGunner.getZ()) * (transform[11] - handGunner.getZ());

				// 1200 is about 34.6 units. Beyond it nothing is aimed and the marker drops below
				// the floor.
				if (targetDistanceSq < 1200.0f) 
				{
					handGunnerInAim = aimAt(handGunner.getX(), handGunner.getY(), handGunner.getZ());
				} 
				else 
				{
					handGunnerInAim = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				// Closer than about 5.9 units, Neetu is pushed back 2 units.
				if (targetDistanceSq < 35.0f) this.neetu.moveBackward(2f);

				// On death the count drops and the gunner moves to y = -1000. Its dead flag,
				// animation, state and health return to their start values so a switch can bring
				// it back for the other slot.
				if (handGunner.dead) 
				{
					this.enemiesLeft--;
					handGunnerInAim = false;
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					handGunner.setTranslation(0.0f, -1000.0f, 0.0f);
					handGunner.dead = false;
					handGunner.animTime = 0;
					handGunner.node.animate(handGunner.animTime);
					bloodActive = false;
					this.enemyBlood.animTime = 0;
					this.enemyBlood.setTranslation(-500f, 100f, 0f);
					handGunner.state = 0;
					handGunner.health = 100;
				}

			} 
			else if (this.enemiesLeft > 1 && transform[11] > 31f && airBlaster.getZ() > 31f) // then the AirBlaster, twice
			{

				// Reached with 3 or 2 enemies left, and only while both Neetu and the AirBlaster
				// are beyond z = 31. Otherwise the final branch runs, since it tests only
				// enemiesLeft > 0.
				if (bloodActive) 
				{
					this.enemyBlood.animTime += Screen.frameDeltaMs * 0.5f;
					if (this.enemyBlood.animTime >= 200) 
					{
						this.bloodActive = false;
						this.enemyBlood.animTime = 0;
						this.enemyBlood.setTranslation(-500f, 100f, 0f);
					} else
						this.enemyBlood.setTranslation(this.airBlaster.getX(), 4f, this.airBlaster.getZ());
					this.enemyBlood.node.animate(this.enemyBlood.animTime);
				}

				airBlaster.update(Screen.frameDeltaMs);

				// Same tile conversion as for Neetu. For example, x = -50 gives 42 * 0.125 = 5.25,
				// which is column 5.
				int airBlasterCol = (int) ((airBlaster.getX() + 92f) * 0.125f);
				int airBlasterRow = (int) ((airBlaster.getZ() + 92f) * 0.125f);

				// Outside ±90 it is pulled 30% of the way back toward its target. For example, x =
				// -95 with targetX -50 moves by 13.5 to -81.5.
				if (airBlaster.getX() <= -90f || airBlaster.getX() >= 90f || airBlaster.getZ() <= -90f
						|| airBlaster.getZ() >= 90f) 
				{
					airBlaster.onWalkableGround = false;
					airBlaster.translate(0.3f * (this.airBlaster.targetX - airBlaster.getX()), 0f,
							0.3f * (this.airBlaster.targetZ - airBlaster.getZ()));
				} 
				else 
					airBlaster.onWalkableGround = true;

				// onWalkableGround is only true inside the bounds, so the map is read only with
				// in-range indices. Tiles 1 and 8 repel the AirBlaster the same way the border
				// does.
				if (airBlaster.onWalkableGround && (this.tileMap[airBlasterRow][airBlasterCol] == 1 || this.tileMap[airBlasterRow][airBlasterCol] == 8)) 
				{
					airBlaster.onWalkableGround = false;
					airBlaster.translate(0.3f * (this.airBlaster.targetX - airBlaster.getX()), 0f,
							0.3f * (this.airBlaster.targetZ - airBlaster.getZ()));
				}

				targetDistanceSq = (this.transform[3] - airBlaster.getX()) * (this.transform[3] - airBlaster.getX())
						+ (this.transform[11] - airBlaster.getZ()) * (this.transform[11] - airBlaster.getZ());

				// 800 is about 28.3 units.
				if (targetDistanceSq < 800.0f) 
				{
					airBlasterInAim = aimAt(airBlaster.getX(), airBlaster.getY(), airBlaster.getZ());
				} 
				else 
				{
					airBlasterInAim = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				// Within about 3.16 units, Neetu's last move is undone.
				if (targetDistanceSq < 10f) this.restorePosition();
				
				// Reset for reuse, so the next south switch can bring the AirBlaster back for its
				// other slot.
				if (airBlaster.dead) {
					this.enemiesLeft--;
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					airBlasterInAim = false;
					airBlaster.setTranslation(0.0f, -100.0f, 0.0f);
					airBlaster.dead = false;
					airBlaster.animTime = 0;
					airBlaster.node.animate(airBlaster.animTime);
					bloodActive = false;
					this.enemyBlood.animTime = 0;
					this.enemyBlood.setTranslation(-500f, 100f, 0f);
					airBlaster.state = 0;
					airBlaster.health = 100;
				}

			} 
			else if (this.enemiesLeft > 0) // the Big Alien is the last enemy
			{

				this.airBlaster.hideShots();

				if (bloodActive) {
					this.enemyBlood.animTime += Screen.frameDeltaMs * 0.5f;
					if (this.enemyBlood.animTime >= 200) {
						this.bloodActive = false;
						this.enemyBlood.animTime = 0;
						this.enemyBlood.setTranslation(-500f, 100f, 0f);
					} else
						this.enemyBlood.setTranslation(this.bigAlien.getX(), 4f, this.bigAlien.getZ());
					this.enemyBlood.node.animate(this.enemyBlood.animTime);
				}

				targetDistanceSq = (transform[3] - bigAlien.getX()) * (transform[3] - bigAlien.getX())
						+ (transform[11] - bigAlien.getZ()) * (transform[11] - bigAlien.getZ());

				// The Big Alien is updated only while Neetu is within about 28.3 units, so it does
				// not move before she comes near.
				if (targetDistanceSq < 800.0f) 
				{
					this.bigAlienInAim = aimAt(bigAlien.getX(), bigAlien.getY(), bigAlien.getZ());
					bigAlien.update(Screen.frameDeltaMs);
				} 
				else 
				{
					bigAlienInAim = false;
					aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
				}

				// No health or state reset here; enemiesLeft reaches 0 and this branch stops
				// running.
				if (this.bigAlien.dead) 
				{
					this.enemiesLeft--;
					aimMarker.setTranslation(-200.0f, 0.0f, 0.0f);
					this.bigAlienInAim = false;
					bigAlien.setTranslation(-200.0f, -1000.0f, 0.0f);
					bigAlien.dead = false;
					this.bloodActive = false;
					this.enemyBlood.animTime = 0;
					this.enemyBlood.setTranslation(-500f, 100f, 0f);
				} 
				
				// 50 is about 7.07 units.
				if (targetDistanceSq < 50f) this.restorePosition();
			}

			// For example, x = 0 gives 92 * 0.125 = 11.5, which is column 11, inside the row 11
			// barrier cells 10 to 12.
			int col = (int) ((transform[3] + 92f) * 0.125f);
			int row = (int) ((transform[11] + 92f) * 0.125f);

			boolean blocked = false;

			// The bounds are tested first so row and col stay inside the map. Leaving the bounds
			// counts as hitting a wall.
			if (transform[3] <= -90f || transform[3] >= 90f || transform[11] <= -90f || transform[11] >= 90f) 
				blocked = true;
			else
			{
				// Tile 1 is a wall. Any other tile is checked below against each switch code on
				// every frame Neetu stands on it.
				if (this.tileMap[row][col] == 1) 
					blocked = true;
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
							ModelRegistry.getChild(10, 3).translate(0.0f, 1.0f, 0.0f);
						}
					}

					// sink child model 1 over 26 steps, then clear the row 11 blocking tiles
					if (this.tileMap[row][col] == 2 && this.enemiesLeft == 1 && this.tileMap[11][10] != 0)
					{
						// Slot 4 is the Big Alien's, so its hits land in hitPoints[4]. This switch
						// works only with just the Big Alien left and while the barrier cell is
						// still closed.
						this.enemySlot = 4;
						// With enabled false, this method skips the camera follow while the
						// animation runs. tileSteps counts the frames.
						this.enabled = false; 
						this.showEnemyHealth = false; 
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
							ModelRegistry.getChild(10, 1).translate(0.0f, -1f, 0f);
					}

					if (this.tileMap[row][col] == 8 && this.enemiesLeft == 0) // exit
					{
						this.enabled = false;
						this.tileSteps++;
						// After 26 frames the progress is saved. exitReached is set on the first
						// such frame, and on the next frame the level is flagged complete with
						// level 4. Before that, child 0 of model 10 sinks one unit per frame.
						if (this.tileSteps >= 26) 
						{
							ModelRegistry.saveStore.save(); 
							if (this.exitReached) 
							{
								GameScreen2.levelComplete = true;
								GameScreen2.level = 4;
							}
							this.exitReached = true;
						} 
						else 
							ModelRegistry.getChild(10, 0).translate(0.0f, -1f, 0f);
					}

					// South-west gate. It opens once fewer than 4 enemies remain: child 2 sinks
					// for 26 frames, then cells (15,2) and (15,3) become 9, which is not a wall
					// here. The != 9 test keeps it from running again.
					if (this.tileMap[row][col] == 3 && this.tileMap[15][2] != 9 && this.enemiesLeft < 4)
					{
						this.enabled = false; 
						this.tileSteps++;
						this.showEnemyHealth = false;

						if (this.tileSteps >= 26) {
							this.tileSteps = 0;
							this.enabled = true;
							this.tileMap[15][2] = 9;
							this.tileMap[15][3] = 9;
						} 
						else 
							ModelRegistry.getChild(10, 2).translate(0.0f, -1f, 0f);
					}

					// South-east counterpart: child 3 sinks and cells (15,20) and (15,19) become
					// 9.
					if (this.tileMap[row][col] == 4 && this.tileMap[15][20] != 9 && this.enemiesLeft < 4)
					{
						this.enabled = false; 
						this.tileSteps++;
						this.showEnemyHealth = false;

						if (this.tileSteps >= 26) {
							this.tileSteps = 0;
							this.enabled = true;
							this.tileMap[15][20] = 9;
							this.tileMap[15][19] = 9;
						} else 
							ModelRegistry.getChild(10, 3).translate(0.0f, -1f, 0f);
					}

					// West switch, active while HandGunners remain. A slot at 0 health stays out
					// of play with state 1. Otherwise the gunner is placed at (-70, 5, -50) with
					// its saved health. This runs on every frame Neetu stands here.
					if (this.tileMap[row][col] == 5 && this.enemiesLeft > 3) 
					{
						this.enemySlot = 0; 
						this.handGunner.dead = false; 
						if (this.hitPoints[0] == 0) 
							this.handGunner.state = 1; 
						else 
						{
							this.enemyHealth = this.hitPoints[0];
							this.handGunner.state = 0;
							this.handGunner.health = this.enemyHealth;
							this.handGunner.setTranslation(-70f, 5f, -50f);
						}
					}

					// East counterpart of tile 5, placing the gunner at (70, 5, -50).
					if (this.tileMap[row][col] == 6 && this.enemiesLeft > 3) 
					{
						this.enemySlot = 1; // the HandGunner called by the east switch
						this.handGunner.dead = false;
						if (this.hitPoints[1] == 0) 
							this.handGunner.state = 1; // out of play
						else 
						{
							this.handGunner.state = 0; // in play
							this.enemyHealth = this.hitPoints[1]; // its health as it was left
							this.handGunner.health = this.enemyHealth;
							this.handGunner.setTranslation(70f, 5f, -50f); 
						}
					}

					// lastTile == 0 makes this run only on the frame Neetu steps onto the switch
					// from a plain tile. Without it, the AirBlaster would snap back to its start
					// on every frame she stays there. It shares tile 3 with the gate above.
					if (this.tileMap[row][col] == 3 && this.lastTile == 0 && this.enemiesLeft < 4) 
					{
						this.enemySlot = 2; 
						this.airBlaster.dead = false; 					
						if (this.hitPoints[2] == 0) 
							this.airBlaster.state = 1;
						else 
						{
							this.airBlaster.state = 0;
							this.airBlaster.animTime = 0; 
							this.enemyHealth = this.hitPoints[2]; 
							this.airBlaster.health = this.hitPoints[2]; 
							this.airBlaster.setTranslation(-60f, 5f, 50f);
							this.airBlaster.targetX = -50; 
							this.airBlaster.targetZ = 60; 
							this.airBlaster.setPath(airBlasterLeftPath);
						}
					}
					
					// East counterpart: the AirBlaster is placed at (60, 5, 50) on the right-hand
					// path, with target (50, 60).
					if (this.tileMap[row][col] == 4 && this.lastTile == 0 && this.enemiesLeft < 4)
					{
						this.enemySlot = 3; 
						this.airBlaster.dead = false; 
						if (this.hitPoints[3] == 0) 
							this.airBlaster.state = 1; 
						else 
						{
							this.airBlaster.state = 0; 
							this.airBlaster.animTime = 0; 
							this.enemyHealth = this.hitPoints[3]; 
							this.airBlaster.health = this.hitPoints[3];
							this.airBlaster.setTranslation(60f, 5f, 50f);
							this.airBlaster.targetX = 50; 
							this.airBlaster.targetZ = 60; 
							this.airBlaster.setPath(airBlasterRightPath);
						}
					}
					
					// Updated only on unblocked in-bounds frames; a blocked frame leaves the
					// previous value.
					this.lastTile = this.tileMap[row][col];
				}
			}

			// Undoes the move that put Neetu into a wall or out of bounds.
			if (blocked) this.restorePosition();
			
			float pickupDistSq = (transform[3] - healthPickup.getX()) * (transform[3] - healthPickup.getX()) + (transform[11] - healthPickup.getZ()) * (transform[11] - healthPickup.getZ());

			// Within about 1.41 units. The pickup moves to x = 1000, so it cannot be taken again
			// until reset puts it back.
			if (pickupDistSq < 2f) 
			{
				this.pickupEffectActive = true; 
				// The bar is full at 80, so one pickup always refills it.
				GameScreen2.healthBarWidth += 80; 
				if (GameScreen2.healthBarWidth > 80) 
					GameScreen2.healthBarWidth = 80; 
				healthPickup.setTranslation(1000f, 0f, 0f); 
			}

			healthPickup.animTime += Screen.frameDeltaMs; 
			healthPickup.node.animate(healthPickup.animTime); 

			if (this.pickupEffectActive) 
			{
				// The effect plays for 2000 ms at Neetu's position and then hides. Its animTime is
				// zeroed only in reset.
				if (this.healEffect.animTime > 2000) 
				{
					this.pickupEffectActive = false;
					this.healEffect.setTranslation(-200f, -500f, 200f);
					this.healEffect.setVisible(false); 
				}
				this.healEffect.animTime += Screen.frameDeltaMs;
				this.healEffect.setTranslation(transform[3], transform[7], transform[11]);
				this.healEffect.node.animate(this.healEffect.animTime);
			} 
			
			if (this.enabled) 
			{
				// Each case passes the same axis that chooseCameraSide tested for that side: 0
				// uses the third column, 1 its negation, 2 the first column and 3 its negation.
				// The eye height is 6 above Neetu.
				switch (this.cameraSide) 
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

			// Squared distance to the aimed enemy, checked in the order HandGunner, AirBlaster,
			// Big Alien. It is 1000 when no enemy is aimed.
			if (this.handGunnerInAim) 
				this.shotRangeSquared = (handGunner.matrix[3] - transform[3]) * (handGunner.matrix[3] - transform[3])
						+ (handGunner.matrix[11] - transform[11]) * (handGunner.matrix[11] - transform[11]);
			else
			{
				if (this.airBlasterInAim) 
					this.shotRangeSquared = (airBlaster.matrix[3] - transform[3]) * (airBlaster.matrix[3] - transform[3])
							+ (airBlaster.matrix[11] - transform[11]) * (airBlaster.matrix[11] - transform[11]);
				else 
				{
					if (this.bigAlienInAim) 
						this.shotRangeSquared = (bigAlien.matrix[3] - transform[3])
								* (bigAlien.matrix[3] - transform[3])
								+ (bigAlien.matrix[11] - transform[11]) * (bigAlien.matrix[11] - transform[11]);
					else
						this.shotRangeSquared = 1000f;
				}
			}
		} 
		else 
		{
			// Death branch, reached while the health bar is 0 and gameOver is not yet set.
			this.deathFrames++;
			this.neetu.animTime += Screen.frameDeltaMs;

			// The blood clip loops from 0 to 300 at half the frame time.
			if (this.neetuBlood.animTime > 300) this.neetuBlood.animTime = 0;

			this.neetuBlood.setTranslation(this.transform[3], this.transform[7], this.transform[11]);
			this.neetuBlood.animTime = (int) (this.neetuBlood.animTime + (Screen.frameDeltaMs * 0.5f));

			// On the first death frame (deathFrames 1), if Neetu's clip is outside 6701 to 8400 it
			// jumps to 6701. After that it runs on. Once it passes 8400, gameOver is set, and the
			// next tick takes the first branch again.
			if ((this.neetu.animTime >= 6701 && this.neetu.animTime <= 8400) || deathFrames != 1) 
			{
				if (this.neetu.animTime > 8400 && deathFrames > 1) 
				{
					GameScreen2.gameOver = true;
					this.enabled = true;
				}
			} 
			else 
				this.neetu.animTime = 6701;

			this.neetuBlood.node.animate(this.neetuBlood.animTime);
			this.neetu.node.animate(this.neetu.animTime);
			
			enabled = false;
		}
	}

	/**
	 * Projects a point from Neetu along the negated third column of her matrix, as far out as the
	 * target is. For example, a target 10 units away gives a point 10 units out. The target counts
	 * as aimed when that point lies within sqrt(aimToleranceSq) of it. A sword or gun must be
	 * drawn. The method sets showEnemyHealth and, with the gun, places the marker 2 units above
	 * the target.
	 */
	private boolean aimAt(float targetX, float targetY, float targetZ) 
	{
		float distSq = (transform[3] - targetX) * (transform[3] - targetX)
				+ (transform[11] - targetZ) * (transform[11] - targetZ); // squared distance to object
		float aimX = transform[3] - transform[2] * (float) Math.sqrt(distSq); // x of the point along the view direction
		float aimZ = transform[11] - transform[10] * (float) Math.sqrt(distSq); // z of the point along the view direction
		float aimMissSq = (aimX - targetX) * (aimX - targetX) + (aimZ - targetZ) * (aimZ - targetZ); // squared
																									// distance between
																									// that point and object
		// check if object is within range
		if (aimMissSq < aimToleranceSq && (swordDrawn || gunDrawn)) {
			showEnemyHealth = true;
			if (gunDrawn) {
				aimMarker.setTranslation(targetX, targetY + 2.0f, targetZ); // set marker position
				// set marker orientation
				aimMarker.setElement(0, transform[0] * 2.0f);
				aimMarker.setElement(2, transform[2] * 2.0f);
				aimMarker.setElement(8, transform[8] * 2.0f);
				aimMarker.setElement(10, transform[10] * 2.0f);
			}
			return true;
		}
		showEnemyHealth = false;
		aimMarker.setTranslation(0.0f, -40.0f, 0.0f);
		return false;
	}
	
	/**
	 * Returns Neetu to originX, originY and originZ, which handleKeys stores before each move.
	 * tick uses it both for walls and for getting too close to an enemy.
	 */
	private void restorePosition() 
	{
		neetu.setTranslation(originX, originY, originZ);
	}
	
	/**
	 * Takes elapsed milliseconds and a bit set of held keys: 1 forward, 2 back, 64 and 128 strafe,
	 * 4 and 8 turn. At most one of the four moves runs per call, in that order of priority, while
	 * a turn can combine with any of them. Each move stores the origin first and loops its own
	 * animation range.
	 */
	public final void handleKeys(int delta, int keyBits) 
	{
		
		if ((keyBits & 1) != 0 && this.canMove)
		{
			originX = transform[3]; 
			originY = transform[7];
			originZ = transform[11];
			// For example, delta 50 moves 1 unit forward. The same delta moves 0.25 units backward
			// or about 0.17 units when strafing.
			neetu.moveForward(delta * 0.02f);
			neetu.animTime += delta; 
			// The forward clip loops between 3001 and 3700.
			if (neetu.animTime < 3001 || neetu.animTime > 3700) 
				neetu.animTime = 3001; 
			// Puts weaponTime at the start of the gun's firing range, so the next shot starts
			// there.
			weaponTime = 5600;
			chooseCameraSide(); 
		} 
		else 
		{
			if ((keyBits & 2) != 0 && this.canMove)
			{
				originX = transform[3];
				originY = transform[7]; 
				originZ = transform[11]; 
				neetu.moveBackward(delta * 0.005f); 
				neetu.animTime += delta;
				// The backward clip loops from 1 to 1000.
				if (neetu.animTime > 1000) 
					neetu.animTime = 1;
				chooseCameraSide(); 
			} 
			else 
			{
				
				if ((keyBits & 64) != 0 && this.canMove)
				{
					originX = transform[3];
					originY = transform[7];
					originZ = transform[11];
					neetu.strafeLeft(delta / 300.0f);
					neetu.animTime += delta;
					if (neetu.animTime > 1500)
						neetu.animTime = 0;
					chooseCameraSide();
				} else if ((keyBits & 128) != 0 && !attacking) {
					originX = transform[3];
					originY = transform[7];
					originZ = transform[11];
					neetu.strafeRight(delta / 300.0f);
					neetu.animTime += delta;
					if (neetu.animTime > 1500)
						neetu.animTime = 0;
					chooseCameraSide();
				}
			}
		}

		if ((keyBits & 4) != 0 && this.canMove)
		{
			// For example, delta 50 turns by 2.5.
			neetu.turnLeft(delta / 20.0f);
			chooseCameraSide();
		} else {
			if ((keyBits & 8) != 0 && this.canMove)
			{
				neetu.turnRight(delta / 20.0f);
				chooseCameraSide();
			}
		}

		if (this.attacking && swordDrawn) // sword swing
		{
			this.attackLocked = true;
			// A hit needs Neetu's clip inside the swing's hit window and the target within 5
			// units. It lands on every pass through here, so a 200 ms window at 50 ms steps can
			// hit about four times at 20 each. Only one enemy is hit per call, checked in the
			// order Big Alien, HandGunner, AirBlaster.
			if (this.bigAlienInAim && neetu.animTime > this.hitStart && neetu.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
			{
				this.bloodActive = true;
				if (this.bigAlien.health > 0)
					this.bigAlien.health -= 20; // subtract from health
				if (this.bigAlien.health < 0)
					bigAlien.health = 0;
				// Storing the value in hitPoints lets the enemy return with it after a switch;
				// enemyHealth mirrors it.
				this.enemyHealth = this.hitPoints[this.enemySlot] = this.bigAlien.health; // set health
			} 
			else
			{
				if (this.handGunnerInAim && neetu.animTime > this.hitStart && neetu.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
				{
					this.bloodActive = true; 
					if (this.handGunner.health > 0) 
						this.handGunner.health -= 20; 
					if (this.handGunner.health < 0) 
						this.handGunner.health = 0; 
					this.enemyHealth = this.hitPoints[this.enemySlot] = this.handGunner.health; 
				} 
				else 
				{
					if (this.airBlasterInAim && neetu.animTime > this.hitStart && neetu.animTime < this.hitEnd && this.targetDistanceSq < 25f) // hit
					{
						this.bloodActive = true; 
						if (this.airBlaster.health > 0) 
							this.airBlaster.health -= 20; 
						if (this.airBlaster.health < 0) 
							this.airBlaster.health = 0; 
						this.enemyHealth = this.hitPoints[this.enemySlot] = this.airBlaster.health; 
					}
				}
			}

			// Keeps the clip inside the rolled swing's frame range.
			if (neetu.animTime < this.attackStart || neetu.animTime > this.attackEnd) 
				neetu.animTime = this.attackStart; 
			neetu.animTime += delta; 
			this.actionTime += delta; 
			
			// When the swing's duration runs out, weapon changes and movement are allowed again,
			// and the next press rolls a new swing.
			if (this.actionTime > this.attackDuration) 
			{
				this.actionTime = 0;
				this.attacking = false;
				this.attackLocked = false;
				this.canMove = true;
				attackChosen = false;
			}
		} 
		else 
		{
			if (this.attacking && gunDrawn) // gun shot
			{
				// The gun animation loops over this range until 1400 ms of shot time pass. The
				// damage itself is applied in keyPressed.
				if (this.weaponTime < 5600 || this.weaponTime > 6700) // the gun's firing frames
					this.weaponTime = 5600; 

				this.weaponTime += delta; 
				this.actionTime += delta;
				
				if (this.actionTime > 1400) 
				{
					this.actionTime = 0;
					this.attacking = false;
				}
			}
		}

		// idle when no keys are pressed
		if (keyBits == 0 && !this.attacking) 
		{
			// Idle clip, looping from 11001 to 13000, while no key is held and no attack runs.
			neetu.animTime += delta;
			
			if (neetu.animTime < 11001 || neetu.animTime > 13000) 
				neetu.animTime = 11001;
			
			chooseCameraSide(); 
		}

		// The camera side is recomputed on every call, whatever the keys.
		chooseCameraSide(); 
		neetu.node.animate(neetu.animTime);

		if (gunDrawn) 
			this.weaponGroup.animate(this.weaponTime);
	}
	
	/**
	 * Handles single presses: -5 or 5 starts an attack, # draws the sword, * draws the gun, and 3
	 * does nothing.
	 */
	public final void keyPressed(int keyCode) 
	{
		
		switch (keyCode) 
		{
			case -5: case Canvas.KEY_NUM5: 
				if (swordDrawn) 
				{
					// The sword gets the wider tolerance of 20, about 4.47 units. Movement stays
					// locked until handleKeys ends the swing.
					aimToleranceSq = 20; 
					this.canMove = false; 

					// The swing is rolled once per attack; further presses during a swing keep the
					// same one.
					if (!this.attackChosen)
					{
						// pick one of three swings

						Random rand = new Random();

						// Each type sets a clip range, a duration and a hit window. For example,
						// type 1 plays 10001 to 11000 over 1000 ms and hits between 10600 and
						// 10800.
						int attackType = rand.nextInt(3); // three types

						switch (attackType) 
						{
							case 0: // close
								this.attackStart = 8601;
								this.attackEnd = 10000;
								this.attackDuration = 1400;
								this.hitStart = 8800;
								this.hitEnd = 9000;
								break;
								
							case 1: // medium
								this.attackStart = 10001;
								this.attackEnd = 11000;
								this.attackDuration = 1000;
								this.hitStart = 10600;
								this.hitEnd = 10800;
								break;
								
							case 2: // far
								this.attackStart = 14501;
								this.attackEnd = 15300;
								this.attackDuration = 800;
								this.hitStart = 14700;
								this.hitEnd = 14900;
								break;
						}
						attackChosen = true;
					}
				} 
				else 
				{
					
					if (gunDrawn) 
					{
						this.canMove = true;
						aimToleranceSq = 2;
					}
				}
				this.attacking = true; 

				if (gunDrawn) 
				{
					// Gun damage is applied at the press: 5 to a HandGunner, 10 to the AirBlaster
					// and 5 to the Big Alien, stored in the current slot. For example, the
					// AirBlaster dies from 100 after 10 shots. Reaching 0 counts a kill in
					// enemiesKilled[2] to [4].
					if (handGunnerInAim && this.handGunner.health > 0) // HandGunner
					{
						this.bloodActive = true; 
						this.enemyHealth -= 5; 
						this.hitPoints[this.enemySlot] -= 5; 
						this.enemyHealth = this.handGunner.health = this.hitPoints[this.enemySlot]; 
						if (this.enemyHealth < 0) 
							this.enemyHealth = 0; 
						if (this.enemyHealth == 0) 
						{
							gunnersLeft--;
							enemiesKilled[2]++;
						}
					}
					
					if (this.airBlasterInAim && this.airBlaster.health > 0) // AirBlaster
					{
						this.bloodActive = true; 
						this.enemyHealth -= 10; 
						this.hitPoints[this.enemySlot] -= 10; 
						this.enemyHealth = this.airBlaster.health = this.hitPoints[this.enemySlot];
						if (this.enemyHealth < 0) 
							this.enemyHealth = 0; 
						if (this.enemyHealth == 0) 
						{
							othersLeft--;
							enemiesKilled[3]++;
						}
					}
					
					// Unlike the two blocks above, this one starts no blood splash.
					if (this.bigAlienInAim && this.bigAlien.health > 0) // Big Alien
					{
						this.enemyHealth -= 5; 
						this.hitPoints[this.enemySlot] -= 5; 
						this.enemyHealth = this.bigAlien.health = this.hitPoints[this.enemySlot];
						if (this.enemyHealth < 0) 
							this.enemyHealth = 0; 
						if (this.enemyHealth == 0) 
						{
							othersLeft--;
							enemiesKilled[4]++;
						}
					}
				}
				break;

			case Canvas.KEY_POUND: // draw the sword
				// Swapping weapons is blocked while a sword swing holds attackLocked.
				if (!attackLocked) 
				{
					if (gunDrawn) 
						ParticleSystem.gunMesh.setRenderingEnable(false);
					
					if (!swordDrawn) 
						ParticleSystem.swordMesh.setRenderingEnable(true);

					swordDrawn = true; 
					gunDrawn = false; 
				}
				break;

			case Canvas.KEY_STAR: // draw the gun
				if (!attackLocked) 
				{
					if (swordDrawn) 
						ParticleSystem.swordMesh.setRenderingEnable(false); 
					
					if (!gunDrawn) 
						ParticleSystem.gunMesh.setRenderingEnable(true); 
					
					swordDrawn = false;
					gunDrawn = true; 
				}
				break;

			case Canvas.KEY_NUM3:
				return;
		}
	}
	
	/**
	 * Starts at side 0 and tests points 4 to 9 units from Neetu along that side's axis. A wall
	 * tile or leaving ±90 stops the line short, and the search moves on in the order 0, 2, 1, 3
	 * and back to 0. The first side whose line stays clear, so that steps reaches 10, is kept.
	 * After nine failed tries, the side picked by the ninth stands.
	 */
	private void chooseCameraSide() 
	{
		int steps = 4;
		int iterations = 0;
		int searching = 1;
		cameraSide = 0;
		
		// try the directions in turn until one is clear for 10 steps
		while (searching != 0) 
		{
			
			iterations++;
			
			switch (cameraSide) 
			{
				case 0: 
					
					for (steps = 4; steps < 10; steps++) 
					{
						float x = transform[3] + transform[2] * steps;
						float z = transform[11] + transform[10] * steps;
						
						// The bounds are tested before the map is indexed, so an edge counts as
						// blocked.
						if (x <= -90f || x >= 90f || z <= -90f || z >= 90f) break;
						
						int tileX = (int) ((x + 92f) * 0.125f);
						int tileZ = (int) ((z + 92f) * 0.125f);

						if (this.tileMap[tileZ][tileX] == 1) break;
					}
					// For example, a wall 6 units ahead breaks the loop at steps 6, so steps < 10
					// and side 2 is tried next.
					if (steps < 10)
						cameraSide = 2; 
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
						cameraSide = 3; 
					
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
						cameraSide = 1; 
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
						cameraSide = 0; 
					break;
			}

			// The search continues while the tested side is blocked, for up to nine tries.
			if (steps < 10 && iterations <= 8) continue;
			searching = 0;
		}
	}

	/**
	 * The aim marker is drawn only while an enemy is aimed, and Neetu's blood only while the
	 * health bar is 0.
	 */
	public final void draw() 
	{
		handGunner.render(); 
		bigAlien.render(); 
		airBlaster.render(); 
		healthPickup.render(); 
		
		if (this.showEnemyHealth) 
			aimMarker.render(); 
		
		enemyBlood.render(); 
		
		if (GameScreen2.healthBarWidth == 0)
			neetuBlood.render();
		
		healEffect.render();
		
		for (int i = 0; i < capacity; i++) 
		{
			particles[i].render(); 
		}
	}
	
	/**
	 * Restores the level's starting state: particles, kill tallies, gates, enemy places and
	 * health, the pickup, effects and flags. It saves the progress and leaves the gun drawn.
	 */
	public final void reset() {
		
		for (int i = 0; i < capacity; i++) 
		{
			// Parks every particle far from the play area.
			particles[i].matrix[3] = 1000.0f;
			particles[i].matrix[7] = -100.0f;
			particles[i].matrix[11] = 1000.0f;
		}
		
		gunMesh.setRenderingEnable(true);

		// Slots 2 to 4 get the counts 2, 2 and 1 that keyPressed tallies against in
		// enemiesKilled[2] to [4].
		enemiesInLevel[0] = -1;
		enemiesInLevel[1] = -1;
		enemiesInLevel[2] = 2;
		enemiesInLevel[3] = 2;
		enemiesInLevel[4] = 1;

		enemiesKilled[0] = -1;
		enemiesKilled[1] = -1;
		enemiesKilled[2] = 0;
		enemiesKilled[3] = 0;
		enemiesKilled[4] = 0;

		swordMesh.setRenderingEnable(false);

		attackLocked = false;
		canMove = true;

		bloodActive = false;

		gunnersLeft = 2;
		othersLeft = 2;
		enemiesLeft = 5; // all five enemies to kill
		neetu.animTime = 0;
		neetu.setTranslation(0f, 4f, 48f);
		handGunner.fireDelay = 2500;
		// Closes the south gates and the middle barrier again with wall tiles that tick opens.
		tileMap[15][2] = 1;
		tileMap[15][3] = 1;
		tileMap[15][20] = 1;
		tileMap[15][19] = 1;
		tileMap[11][10] = 1;
		tileMap[11][11] = 1;
		tileMap[11][12] = 1;

		handGunner.setTranslation(-70f, 5f, -60f);
		bigAlien.setTranslation(4f, 4f, -50f);
		airBlaster.setTranslation(-60f, 5f, 50f);

		// Full health for all five enemy slots.
		hitPoints[0] = hitPoints[1] = hitPoints[2] = hitPoints[3] = hitPoints[4] = 100; // default health

		// Returns the four children of model 10 to their origin, undoing the sinking done in tick.
		ModelRegistry.getChild(10, 0).setTranslation(0f, 0f, 0f);
		ModelRegistry.getChild(10, 1).setTranslation(0f, 0f, 0f);
		ModelRegistry.getChild(10, 2).setTranslation(0f, 0f, 0f);
		ModelRegistry.getChild(10, 3).setTranslation(0f, 0f, 0f);

		othersLeft = 0;
		tileSteps = 0;
		enemiesLeft = 5;
		bloodActive = false;
		attackLocked = false;
		bigAlienInAim = false;
		airBlasterInAim = false;
		handGunnerInAim = false;
		swordDrawn = false;
		gunDrawn = false;
		canMove = true;

		ModelRegistry.saveStore.save();
		healthPickup.setTranslation(0f, 4f, 16f);
		deathFrames = 0;
		enemyBlood.setTranslation(-300f, 0f, 0f);

		GameScreen2.gameOver = false;
		exitReached = false;
		pickupEffectActive = false;

		healEffect.animTime = 0;
		healEffect.setTranslation(-200f, -500f, 200f);
		healEffect.setVisible(true);

		// Ends with the gun drawn, matching gunMesh enabled and swordMesh disabled above.
		gunDrawn = true;
	}
}
