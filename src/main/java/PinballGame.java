/*
 * Runs one level in which the player model walks over tile grids, fights a single reused chaser
 * enemy with a sword or a gun, rides lifts between a ground grid and a raised deck grid, and can
 * pick up health. handleKeys moves the player each frame and first saves the old position in
 * originX/Y/Z. tick then tests the new cell and calls restoreCheckpoint to undo the step when it
 * lands on a wall or outside the map. tick also computes alienInAim, which handleKeys and
 * keyPressed read to decide whether a swing or shot lands, and copies health between the chaser,
 * enemyHealth and the per-slot alienHealth array. keyPressed starts attacks and switches weapons,
 * draw renders the level's extra models, and reset restores the starting state.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;

public final class PinballGame
extends ParticleSystem {
    /**
     * Eight values handed to the chaser's setPathPoints when it spawns on the left; rightPatrol is
     * the same set with the first value of each pair negated.
     */
    private float[] leftPatrol;
    private float[] rightPatrol;
    /**
     * Squared x–z distance from player to chaser, compared with 110 on the left half and 50 on the
     * right half to detect contact.
     */
    private float contactDistSq;
    /**
     * Squared x–z distance to the chaser; the aiming test in tick runs only while it is under 800,
     * about 28.3 units.
     */
    private float alienDistSq;
    /**
     * A single chaser stands in for every alien slot: triggers in tick reposition it, give it a
     * patrol and load its health from alienHealth[alienIndex].
     */
    private ChaserEnemy bigAlien;
    /**
     * Remaining health per alien slot; damage is written back here, so a slot that is left and
     * entered again keeps its health.
     */
    private byte[] alienHealth = new byte[]{100, 100, 100, 100, 100};
    private ModelNode neetu;
    private ModelNode aimMarker;
    private ModelNode testBox;
    private ModelNode enemyBlood;
    private ModelNode powerEffect;
    private ModelNode healthPickup;
    private ModelNode neetuBlood;
    private ModelNode healEffect;
    /**
     * Cell codes read in tick: 1 blocks movement and other values trigger spawns, lifts or falls;
     * tileMap points at whichever of the two grids is active.
     */
    private byte[][] groundMap;
    private byte[][] deckMap;
    private byte[][] tileMap;
    /**
     * The grid spans x from -124 to 124 and z from -52 to 52; with 31 columns and 13 rows each
     * cell is 248/31 = 8 by 104/13 = 8 units.
     */
    private int mapHalfWidth = 124;
    private int mapHalfDepth = 52;
    private float mapColumns = 31.0f;
    private float mapRows = 13.0f;
    private float tileWidth;
    private float tileDepth;
    /**
     * Which transform vector the camera trails along: 0 and 1 use indices 2 and 10 with opposite
     * signs, 2 and 3 use indices 0 and 8 likewise; chosen by chooseDirection.
     */
    private int cameraSide = 0;
    /**
     * Set by keyPressed when an attack key goes down and cleared by handleKeys once attackTime
     * passes the attack's length.
     */
    private boolean attacking;
    private boolean healEffectOn;
    private boolean alienBleeding;
    /**
     * Cleared for the length of a sword swing so movement and turn keys are ignored; it starts
     * false and is first set true by reset.
     */
    private boolean canMove;
    private boolean swinging;
    /**
     * Keeps the swing picked on the first press, so repeated presses during one swing don't change
     * its ranges.
     */
    private boolean swingChosen;
    private boolean onGroundMap;
    /**
     * Set in tick when the player faces the chaser closely enough; gates damage in handleKeys and
     * keyPressed.
     */
    private boolean alienInAim;
    private Group weaponGroup;
    private int weaponAnimTime;
    private int attackTime;
    private int liftSteps;
    /**
     * Cell code under the player on the last unblocked frame, so ground spawn triggers fire only
     * when stepping onto them from a code-0 cell.
     */
    private int lastTile;
    private int alienIndex;
    /**
     * Kill counts: 4 opens the ground lift and 6 the deck exit, while leftKills and rightKills
     * choose which slot the next ground trigger spawns.
     */
    private int aliensKilled;
    private int leftKills;
    private int rightKills;
    /**
     * Height the chaser spawns at, 4 on the ground and 24 on the deck; once it is 24 the ground
     * lift can't run again.
     */
    private int alienSpawnY;
    /**
     * Frames since health reached zero; the death pose is snapped to its first frame only on the
     * first of them.
     */
    private int deathFrames;
    /**
     * How far, squared, the aim point may miss the chaser: 2 (about 1.41 units) for the gun, 20
     * (about 4.47) for the sword.
     */
    private int aimToleranceSq = 2;
    /**
     * Animation range of the chosen sword swing, its length in ms of input delta, and the window
     * in which a hit counts; filled by keyPressed.
     */
    private int swingStart;
    private int swingEnd;
    private int swingDuration = 1400;
    private int hitStart;
    private int hitEnd;

    /**
     * Loads every model and both grids, starting on the ground grid, and creates the chaser on the
     * left patrol at (-70, 4, 0); each pooled particle is an orb lifted to y 6.
     */
    public PinballGame(float[] neetuMatrix, ModelNode neetu) {
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
            this.particles[i].matrix[7] = 6.0f;
        }
        this.leftPatrol = new float[]{-90.0f, 10.0f, -88.0f, -5.0f, -88.0f, 10.0f, -90.0f, -5.0f};
        this.rightPatrol = new float[]{90.0f, 10.0f, 88.0f, -5.0f, 88.0f, 10.0f, 90.0f, -5.0f};
        this.neetu = neetu;
        // The same array is given to the chaser below, so both read the player's position from one
        // matrix; indices 3, 7 and 11 serve as x, y and z throughout.
        this.transform = neetuMatrix;
        this.weaponGroup = (Group)ModelRegistry.neetu.find(3);
        this.tileWidth = (2 * this.mapHalfWidth) / this.mapColumns;
        this.tileDepth = (2 * this.mapHalfDepth) / this.mapRows;
        this.neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
        this.groundMap = ModelRegistry.loader.loadMap("/B3G.nak");
        this.deckMap = ModelRegistry.loader.loadMap("/B3T.nak");
        this.tileMap = this.groundMap;
        this.onGroundMap = true;
        this.neetu.resetTransform();
        this.alienSpawnY = 4;
        ModelRegistry.addModel(7, 8);
        this.bigAlien = new ChaserEnemy(neetuMatrix, ModelRegistry.getModel(8));
        this.bigAlien.setPosition(-70.0f, 4.0f, 0.0f);
        this.bigAlien.setPathPoints(this.leftPatrol);
        this.powerEffect = new ModelNode(ModelLoader.load("/7s_Power.m3g"));
        this.enemyBlood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
        this.aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
        this.aimMarker.setScale(2.0f, 2.0f, 2.0f);
        this.testBox = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));
        this.testBox.setPosition(0.0f, 9.0f, 0.0f);
        this.healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
        this.healthPickup.setPosition(32.0f, 4.0f, 44.0f);
        this.healthPickup.setScale(2.0f, 2.0f, 2.0f);
        this.healEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
    }

    @Override
    public final void tick() {
        int blocked;
        // Death sequence: while the health bar is empty the player plays frames 6701 to 8400
        // beside a looping blood effect, and once past 8400 after the first frame gameOver is set;
        // the rest of tick is skipped.
        if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
            ++this.deathFrames;
            this.neetu.animTime += Screen.frameDeltaMs;
            if (this.neetuBlood.animTime > 300) {
                this.neetuBlood.animTime = 0;
            }
            this.neetuBlood.setPosition(this.transform[3], this.transform[7], this.transform[11]);
            // Blood advances at half speed, so its 300 cap is reached after 600 ms of frame time
            // before it wraps to 0.
            this.neetuBlood.animTime = (int)(this.neetuBlood.animTime + 0.5f * Screen.frameDeltaMs);
            if (this.neetu.animTime < 6701 || this.neetu.animTime > 8400) {
                if (this.deathFrames == 1) {
                    this.neetu.animTime = 6701;
                }
            }
            if (this.neetu.animTime > 8400 && this.deathFrames > 1) {
                GameScreen2.gameOver = true;
                this.enabled = true;
            }
            this.neetuBlood.node.animate(this.neetuBlood.animTime);
            this.neetu.node.animate(this.neetu.animTime);
            this.enabled = false;
            return;
        }

        // Only x and z count, so the height difference between ground and deck is ignored.
        this.alienDistSq = (this.transform[3] - this.bigAlien.getX()) *
                (this.transform[3] - this.bigAlien.getX()) +
                (this.transform[11] - this.bigAlien.getZ()) *
                        (this.transform[11] - this.bigAlien.getZ());

        if (this.alienDistSq < 800.0f) {
            float alienX = this.bigAlien.getX();
            float alienY = this.bigAlien.getY();
            float alienZ = this.bigAlien.getZ();
            // Point at the Big Alien's distance straight ahead of the player
            float aimX = this.transform[3] - this.transform[2] * (float) Math.sqrt((this.transform[3] - alienX) * (this.transform[3] - alienX) + (this.transform[11] - alienZ) * (this.transform[11] - alienZ));
            float aimZ = this.transform[11] - this.transform[10] * (float) Math.sqrt((this.transform[3] - alienX) * (this.transform[3] - alienX) + (this.transform[11] - alienZ) * (this.transform[11] - alienZ));
            // The player faces the chaser when the chaser sits near the point at its own distance
            // straight ahead. Example: chaser 10 units ahead and 1 to the side gives an offset of
            // about 1, squared about 1, which passes both the gun's 2 and the sword's 20.
            float aimOffsetSq = (aimX - alienX) * (aimX - alienX) + (aimZ - alienZ) * (aimZ - alienZ);
            if (aimOffsetSq < this.aimToleranceSq && (this.swordDrawn || this.gunDrawn)) {
                this.showEnemyHealth = true;
                if (this.gunDrawn) {
                    // The marker sits 2 above the chaser and takes the player's horizontal
                    // rotation entries times 2, matching the scale of 2 set in the constructor.
                    this.aimMarker.setPosition(alienX, alienY + 2.0f, alienZ);
                    this.aimMarker.setElement(0, this.transform[0] * 2.0f);
                    this.aimMarker.setElement(2, this.transform[2] * 2.0f);
                    this.aimMarker.setElement(8, this.transform[8] * 2.0f);
                    this.aimMarker.setElement(10, this.transform[10] * 2.0f);
                }
                alienInAim = true;
            } else {
                this.showEnemyHealth = false;
                // Out of aim the marker drops to y -40; out of range entirely it goes to y -80.
                this.aimMarker.setPosition(0.0f, -40.0f, 0.0f);
                alienInAim = false;
            }
            // Mirrors the chaser's health on each frame the chaser is within range.
            this.enemyHealth = this.bigAlien.health;
        } else {
            this.alienInAim = false;
            this.showEnemyHealth = false;
            this.aimMarker.setPosition(0.0f, -80.0f, 0.0f);
        }
        // The chaser is updated only while the player is left of x -10 or right of x 10; in the
        // strip between it isn't updated.
        if (this.transform[3] < -10.0f) {
            // Only the left half handles struckPlayer, pushing the player back 1 unit and clearing
            // the flag.
            if (this.bigAlien.struckPlayer) {
                this.bigAlien.struckPlayer = false;
                this.neetu.moveBackward(1.0f);
            }
            this.bigAlien.update(Screen.frameDeltaMs);
            // State 0 is the state every spawn trigger sets; in any other state the chaser is
            // moved far below the level.
            if (this.bigAlien.state == 0) {
                this.contactDistSq = (this.transform[3] - this.bigAlien.getX()) *
                        (this.transform[3] - this.bigAlien.getX()) +
                        (this.transform[11] - this.bigAlien.getZ()) *
                                (this.transform[11] - this.bigAlien.getZ());
                // Closer than about 10.5 units, the last step is undone and the player is pushed
                // back 2.
                if (this.contactDistSq < 110.0f) {
                    this.restoreCheckpoint();
                    this.neetu.moveBackward(2.0f);
                }
            } else {
                this.bigAlien.setPosition(-200.0f, -1000.0f, 0.0f);
            }
        } else if (this.transform[3] > 10.0f) {
            this.bigAlien.update(Screen.frameDeltaMs);
            if (this.bigAlien.state == 0) {
                this.contactDistSq = (this.transform[3] - this.bigAlien.getX()) *
                        (this.transform[3] - this.bigAlien.getX()) +
                        (this.transform[11] - this.bigAlien.getZ()) *
                                (this.transform[11] - this.bigAlien.getZ());
                // The right side uses a smaller contact radius, about 7.07 units.
                if (this.contactDistSq < 50.0f) {
                    this.restoreCheckpoint();
                    this.neetu.moveBackward(2.0f);
                }
            } else {
                this.bigAlien.setPosition(-200.0f, -1000.0f, 0.0f);
            }
        }
        if (this.onGroundMap) {
            // Example: x -50, z 40 gives col (-50+124)/8 = 9 and row (40+52)/8 = 11.
            int col = (int)((this.transform[3] + this.mapHalfWidth) / this.tileWidth);
            int row = (int)((this.transform[11] + this.mapHalfDepth) / this.tileDepth);
            blocked = 0;
            // These bounds keep indices inside the 31 by 13 grid: x just under 122 gives col 30
            // and z just under 51 gives row 12, and the cell is read only after this check passes.
            if (this.transform[3] <= -122.0f || this.transform[3] >= 122.0f ||
                    this.transform[11] <= -51.0f || this.transform[11] >= 51.0f) {
                blocked = 1;
            } else if (this.tileMap[row][col] == 1) {
                blocked = 1;
            } else {
                // Spawn triggers fire once per entry because lastTile must be 0; leftKills selects
                // slot 0 or 1, and both tests can't pass in one frame since leftKills doesn't
                // change between them.
                if (this.tileMap[row][col] == 2 && this.lastTile == 0) {
                    // Respawning returns the chaser to state 0 at x -70, clears bleeding, parks
                    // the blood effect and loads the slot's stored health, so a wounded slot comes
                    // back wounded.
                    if (this.alienHealth[0] > 0 && this.leftKills == 0) {
                        this.alienIndex = 0;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.bigAlien.state = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.setPosition(-70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.leftPatrol);
                        this.enemyHealth = this.alienHealth[0];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                    if (this.alienHealth[1] > 0 && this.leftKills == 1) {
                        this.alienIndex = 1;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.bigAlien.state = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.setPosition(-70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.leftPatrol);
                        this.enemyHealth = this.alienHealth[1];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                }
                // Code 3 does the same for slots 2 and 3 on the right, spawning at x 70 and
                // counted by rightKills.
                if (this.tileMap[row][col] == 3 && this.lastTile == 0) {
                    if (this.alienHealth[2] > 0 && this.rightKills == 0) {
                        this.alienIndex = 2;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.state = 0;
                        this.bigAlien.setPosition(70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.rightPatrol);
                        this.enemyHealth = this.alienHealth[2];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                    if (this.alienHealth[3] > 0 && this.rightKills == 1) {
                        this.alienIndex = 3;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.state = 0;
                        this.bigAlien.setPosition(70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.rightPatrol);
                        this.enemyHealth = this.alienHealth[3];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                }
                // Ground lift: after 4 kills, stepping on code 6 clears enabled and raises child 2
                // of model 12 and the player by 1 per frame, with the camera watching from y 30.
                if (this.tileMap[row][col] == 6 &&
                        this.transform[7] < 24.0f &&
                        this.alienSpawnY != 24 &&
                        this.aliensKilled == 4) {
                    this.enabled = false;
                    ++this.liftSteps;
                    // liftSteps 1 to 19 move the lift, so a player starting at y 4 reaches 23;
                    // step 20 snaps everything to its final values.
                    if (this.liftSteps < 20) {
                        ModelRegistry.getChild(12, 2).translate(0.0f, 1.0f, 0.0f);
                        this.transform[7] = this.transform[7] + 1.0f;
                        Screen.camera.setPosition(this.transform[3], 30.0f, this.transform[11] + 5.0f);
                        Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
                        this.neetu.animTime = 1001;
                        this.neetu.node.animate(this.neetu.animTime);
                    } else {
                        // Switches to the deck grid, puts the player at y 24 and the lift at 20,
                        // raises spawns to 24, refills slots 0 to 3 and resets liftSteps so the
                        // deck exit counts from 0.
                        this.onGroundMap = false;
                        ModelRegistry.getChild(12, 2).setTranslation(0.0f, 20.0f, 0.0f);
                        this.tileMap = this.deckMap;
                        this.alienSpawnY = 24;
                        this.liftSteps = 0;
                        this.bigAlien.height = 20.0f;
                        this.alienHealth[0] = 100;
                        this.alienHealth[1] = 100;
                        this.alienHealth[2] = 100;
                        this.alienHealth[3] = 100;
                        this.enabled = true;
                        this.transform[7] = 24.0f;
                    }
                }
                // Not updated on blocked frames, so a rejected step doesn't count as leaving a
                // trigger cell.
                this.lastTile = this.tileMap[row][col];
            }
            // Undo the step handleKeys made by returning to the position it saved.
            if (blocked != 0) {
                this.restoreCheckpoint();
            }
        } else {
            // Deck grid: same cell arithmetic and bounds as the ground branch.
            int col = (int)((this.transform[3] + this.mapHalfWidth) / this.tileWidth);
            int row = (int)((this.transform[11] + this.mapHalfDepth) / this.tileDepth);
            blocked = 0;
            tileCheck: {
                if (this.transform[3] <= -122.0f || this.transform[3] >= 122.0f ||
                        this.transform[11] <= -51.0f || this.transform[11] >= 51.0f) {
                    blocked = 1;
                } else if (this.tileMap[row][col] == 1) {
                    blocked = 1;
                } else {
                    // Code 5 is a drop: the player sinks 1 per frame and, once below 5, is held at
                    // 4 and plays the death frames until passing 8400 sets gameOver; leaving the
                    // block skips the later triggers and the lastTile update.
                    if (this.tileMap[row][col] == 5) {
                        this.enabled = false;
                        this.transform[7] = this.transform[7] - 1.0f;
                        if (this.transform[7] < 5.0f) {
                            this.transform[7] = 4.0f;
                            this.neetu.animTime += Screen.frameDeltaMs;
                            if (this.neetu.animTime < 6701) {
                                this.neetu.animTime = 6701;
                            }
                            if (this.neetu.animTime > 8400) {
                                GameScreen2.gameOver = true;
                            }
                            this.neetu.node.animate(this.neetu.animTime);
                            this.enabled = false;
                            blocked = 0;
                            break tileCheck;
                        }
                    }
                    // These deck triggers have no lastTile test, so they run again on each frame
                    // the player stays on the cell.
                    if (this.tileMap[row][col] == 9 && this.alienHealth[0] > 0) {
                        this.alienIndex = 0;
                        this.alienSpawnY = 24;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.bigAlien.state = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.setPosition(-70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.leftPatrol);
                        this.enemyHealth = this.alienHealth[0];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                    // Code 8 uses slot 1 but spawns it on the right patrol at x 70.
                    if (this.tileMap[row][col] == 8 && this.alienHealth[1] > 0) {
                        this.alienIndex = 1;
                        this.bigAlien.state = 0;
                        this.alienBleeding = false;
                        this.enemyBlood.animTime = 0;
                        this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
                        this.bigAlien.setPosition(70.0f, this.alienSpawnY, 0.0f);
                        this.bigAlien.setPathPoints(this.rightPatrol);
                        this.enemyHealth = this.alienHealth[1];
                        this.bigAlien.health = this.enemyHealth;
                        this.showEnemyHealth = false;
                    }
                    // Deck exit: after 6 kills, code 10 raises child 0 of model 12 for 19 frames,
                    // then sets levelComplete and level 5.
                    if (this.tileMap[row][col] == 10 && this.aliensKilled == 6) {
                        this.enabled = false;
                        ++this.liftSteps;
                        if (this.liftSteps < 20) {
                            ModelRegistry.getChild(12, 0).translate(0.0f, 1.0f, 0.0f);
                        } else {
                            this.enabled = true;
                            GameScreen2.levelComplete = true;
                            GameScreen2.level = 5;
                        }
                    }
                    this.lastTile = this.tileMap[row][col];
                }
            }
            if (blocked != 0) {
                this.restoreCheckpoint();
            }
        }
        // The hit effect follows the chaser for 300 animation ms, about 600 ms of frames at half
        // speed, then is parked at x -500.
        if (this.alienBleeding) {
            this.enemyBlood.animTime = (int)(this.enemyBlood.animTime + 0.5f * Screen.frameDeltaMs);
            if (this.enemyBlood.animTime >= 300) {
                this.alienBleeding = false;
                this.enemyBlood.animTime = 0;
                this.enemyBlood.setPosition(-500.0f, 100.0f, 0.0f);
            } else {
                this.enemyBlood.setPosition(this.bigAlien.getX(), this.bigAlien.getY(), this.bigAlien.getZ());
            }
            this.enemyBlood.node.animate(this.enemyBlood.animTime);
        }
        float pickupDistSq = (this.transform[3] - this.healthPickup.getX()) *
                (this.transform[3] - this.healthPickup.getX()) +
                (this.transform[11] - this.healthPickup.getZ()) *
                        (this.transform[11] - this.healthPickup.getZ());
        // Within about 1.41 units the pickup sets the health bar width to 80 and moves to x 1000,
        // where it stays until reset.
        if (pickupDistSq < 2.0f) {
            this.healEffectOn = true;
            GameScreen2.healthBarWidth = 80;
            this.healthPickup.setPosition(1000.0f, 0.0f, 0.0f);
        }
        this.healthPickup.animTime += Screen.frameDeltaMs;
        this.healthPickup.node.animate(this.healthPickup.animTime);
        // The heal effect follows the player for 2000 animation ms, then is hidden; reset makes it
        // visible again.
        if (this.healEffectOn) {
            if (this.healEffect.animTime > 2000) {
                this.healEffectOn = false;
                this.healEffect.setPosition(-200.0f, -500.0f, 200.0f);
                this.healEffect.setVisible(false);
            }
            this.healEffect.animTime += Screen.frameDeltaMs;
            this.healEffect.setPosition(this.transform[3], this.transform[7], this.transform[11]);
            this.healEffect.node.animate(this.healEffect.animTime);
        }
        // The camera trails 9 units along the vector for cameraSide, 6 above the player.
        switch (this.cameraSide) {
            case 0: {
                Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0f, this.transform[11], this.transform[2], this.transform[10], 9.0f);
                break;
            }
            case 1: {
                Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0f, this.transform[11], - this.transform[2], - this.transform[10], 9.0f);
                break;
            }
            case 2: {
                Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0f, this.transform[11], this.transform[0], this.transform[8], 9.0f);
                break;
            }
            case 3: {
                Screen.camera.followTarget(this.transform[3], this.transform[7] + 6.0f, this.transform[11], - this.transform[0], - this.transform[8], 9.0f);
            }
            default: {
            }
        }
        Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
        this.updateAll();
        // Squared x–z distance to the chaser while aimed, otherwise 1000.
        if (this.alienInAim) {
            this.shotRangeSquared = (this.bigAlien.matrix[3] - this.transform[3]) *
                    (this.bigAlien.matrix[3] - this.transform[3]) +
                    (this.bigAlien.matrix[11] - this.transform[11]) *
                            (this.bigAlien.matrix[11] - this.transform[11]);
        } else {
            this.shotRangeSquared = 1000.0f;
        }
    }

    /**
     * Returns the player to the position handleKeys saved just before its last move or strafe;
     * turns save nothing.
     */
    private void restoreCheckpoint() {
        this.neetu.setPosition(this.originX, this.originY, this.originZ);
    }

    /**
     * Per-frame input, with delta as elapsed ms and keyBits the held keys. Only one of forward,
     * back, strafe left or strafe right applies per call, in that priority, and turning is handled
     * on its own. Each move saves the old position first so tick can undo it.
     */
    @Override
    public final void handleKeys(int delta, int keyBits) {
        if ((keyBits & 0x1) != 0 && this.canMove) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            // Example with delta 50: forward moves 1.0 unit, back 0.25, a strafe about 0.167, and
            // a turn is passed 2.5.
            this.neetu.moveForward(delta * 0.02f);
            this.neetu.animTime += delta;
            // Walking frames loop within 3001 to 3700; strafing loops 0 to 1500.
            if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                this.neetu.animTime = 3001;
            }
            // Forward movement also rewinds the gun animation to 5600.
            this.weaponAnimTime = 5600;
            // Each movement picks a camera side from the walls around the new position.
            this.chooseDirection();
        } else if ((keyBits & 0x2) != 0 && this.canMove) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.neetu.moveBackward(delta * 0.005f);
            this.neetu.animTime += delta;
            if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                this.neetu.animTime = 3001;
            }
            this.chooseDirection();
        } else if ((keyBits & 0x40) != 0 && this.canMove) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.neetu.strafeLeft(delta / 300.0f);
            this.neetu.animTime += delta;
            if (this.neetu.animTime > 1500) {
                this.neetu.animTime = 0;
            }
            this.chooseDirection();
        } else if ((keyBits & 0x80) != 0 && this.canMove) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.neetu.strafeRight(delta / 300.0f);
            this.neetu.animTime += delta;
            if (this.neetu.animTime > 1500) {
                this.neetu.animTime = 0;
            }
            this.chooseDirection();
        }
        if ((keyBits & 0x4) != 0 && this.canMove) {
            this.neetu.turnLeft(delta / 20.0f);
            this.chooseDirection();
        } else if ((keyBits & 0x8) != 0 && this.canMove) {
            this.neetu.turnRight(delta / 20.0f);
            this.chooseDirection();
        }
        // Sword swing: damage needs aim, squared distance under 160 (about 12.6 units) and the
        // animation inside the hit window, and it is tested on every frame of that window.
        // Example, swing 0 with 50 ms frames: 8801, 8851, 8901 and 8951 fall inside (8800, 9000),
        // so up to 40 damage.
        if (this.attacking && this.swordDrawn) {
            this.swinging = true;
            float swingDistSq = (this.transform[3] - this.bigAlien.getX()) *
                    (this.transform[3] - this.bigAlien.getX()) +
                    (this.transform[11] - this.bigAlien.getZ()) *
                            (this.transform[11] - this.bigAlien.getZ());
            if (this.alienInAim &&
                    this.neetu.animTime > this.hitStart &&
                    this.neetu.animTime < this.hitEnd &&
                    swingDistSq < 160.0f) {
                this.alienBleeding = true;
                this.bigAlien.health -= 10;
                this.enemyHealth -= 10;
                this.alienHealth[this.alienIndex] = this.enemyHealth;
                if (this.alienHealth[this.alienIndex] <= 0) {
                    this.alienHealth[this.alienIndex] = 0;
                    this.bigAlien.health = 0;
                    this.enemyHealth = 0;
                    // The kill is credited by the player's side of x 0; at exactly 0 neither side
                    // count changes.
                    if (this.transform[3] < 0.0f) {
                        ++this.leftKills;
                    } else if (this.transform[3] > 0.0f) {
                        ++this.rightKills;
                    }
                    ++this.aliensKilled;
                    ++this.enemiesKilled[4];
                }
            }
            // Keeps the pose inside the chosen swing; the first frame snaps to swingStart.
            if (this.neetu.animTime < this.swingStart || this.neetu.animTime > this.swingEnd) {
                this.neetu.animTime = this.swingStart;
            }
            this.neetu.animTime += delta;
            this.attackTime += delta;
            // After swingDuration ms of delta the swing ends, movement returns and the next press
            // may pick a new swing.
            if (this.attackTime > this.swingDuration) {
                this.attackTime = 0;
                this.attacking = false;
                this.canMove = true;
                this.swinging = false;
                this.swingChosen = false;
            }
        } else if (this.attacking && this.gunDrawn) {
            if (this.weaponAnimTime < 5600 || this.weaponAnimTime > 6700) {
                this.weaponAnimTime = 5600;
            }
            this.weaponAnimTime += delta;
            this.attackTime += delta;
            if (this.attackTime > 1400) {
                this.attackTime = 0;
                this.attacking = false;
                this.canMove = true;
            }
        }
        // Idle frames 11001 to 13000 play when no key is held and no attack runs.
        if (keyBits == 0 && !this.attacking) {
            this.neetu.animTime += delta;
            if (this.neetu.animTime < 11001 || this.neetu.animTime > 13000) {
                this.neetu.animTime = 11001;
            }
            this.chooseDirection();
        }
        this.neetu.node.animate(this.neetu.animTime);
        if (this.gunDrawn) {
            this.weaponGroup.animate(this.weaponAnimTime);
        }
    }

    /**
     * One-shot key handling: the fire keys start an attack, pound draws the sword and star draws
     * the gun, and both weapon switches are refused mid-swing.
     */
    @Override
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5: {
                if (this.swordDrawn) {
                    // Sword: a wider aim tolerance, movement locked until the swing ends, and a
                    // random swing picked once per attack.
                    this.aimToleranceSq = 20;
                    this.canMove = false;
                    if (!this.swingChosen) {
                        // nextInt(3) returns 0 to 2, so the default case is never taken.
                        int swing = new Random().nextInt(3);
                        switch (swing) {
                            case 0: {
                                this.swingStart = 8601;
                                this.swingEnd = 10000;
                                this.swingDuration = 1400;
                                this.hitStart = 8800;
                                this.hitEnd = 9000;
                                break;
                            }
                            case 1: {
                                this.swingStart = 10001;
                                this.swingEnd = 11000;
                                this.swingDuration = 1000;
                                this.hitStart = 10600;
                                this.hitEnd = 10800;
                                break;
                            }
                            case 2: {
                                this.swingStart = 14501;
                                this.swingEnd = 15300;
                                this.swingDuration = 800;
                                this.hitStart = 14700;
                                this.hitEnd = 14900;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        this.swingChosen = true;
                    }
                } else if (this.gunDrawn) {
                    this.canMove = true;
                    this.aimToleranceSq = 2;
                }
                this.attacking = true;
                // A gun shot deals 2 per press, so a full 100-health slot takes 50 hits; it needs
                // the player alive and the chaser aimed at and alive.
                if (this.alienInAim && this.bigAlien.health > 0 && this.gunDrawn && GameScreen2.healthBarWidth > 0) {
                    this.alienBleeding = true;
                    this.bigAlien.health -= 2;
                    this.enemyHealth -= 2;
                    this.alienHealth[this.alienIndex] = this.enemyHealth;
                    // Kills are credited before the health fields are clamped to 0, by the same
                    // side rule as the sword.
                    if (this.alienHealth[this.alienIndex] <= 0) {
                        if (this.transform[3] < 0.0f) {
                            ++this.leftKills;
                        } else if (this.transform[3] > 0.0f) {
                            ++this.rightKills;
                        }
                        ++this.aliensKilled;
                        ++this.enemiesKilled[4];
                        this.bigAlien.health = 0;
                        this.enemyHealth = 0;
                        this.alienHealth[this.alienIndex] = 0;
                    }
                }
                break;
            }
            case Canvas.KEY_POUND: {
                // Meshes switch only when the weapon changes, so pressing the key of the weapon
                // already out changes nothing visible.
                if (!this.swinging) {
                    if (this.gunDrawn) {
                        ParticleSystem.gunMesh.setRenderingEnable(false);
                    }
                    if (!this.swordDrawn) {
                        ParticleSystem.swordMesh.setRenderingEnable(true);
                    }
                    this.swordDrawn = true;
                    this.gunDrawn = false;
                    return;
                }
                break;
            }
            case Canvas.KEY_STAR: {
                if (!this.swinging) {
                    if (this.swordDrawn) {
                        ParticleSystem.swordMesh.setRenderingEnable(false);
                    }
                    if (!this.gunDrawn) {
                        ParticleSystem.gunMesh.setRenderingEnable(true);
                    }
                    this.swordDrawn = false;
                    this.gunDrawn = true;
                    return;
                }
                break;
            }
            case Canvas.KEY_NUM3: {
                return;
            }
            default: {
                break;
            }
        }
    }

    // Probes ahead along the current direction and turns to the next one while a wall is close.
    private void chooseDirection() {
        // Each call restarts at side 0 and visits sides 0, 2, 1, 3 in turn. A side is rejected
        // when any probe 4 to 9 units along its vector is out of bounds or on a code-1 cell, and
        // the first clear side is kept.
        int tries = 0;
        int step = 4;
        boolean searching = true;
        this.cameraSide = 0;
        // The loop stops after at most 9 tries; if every side is blocked, the ninth try rejects
        // side 0 and leaves cameraSide at 2.
        while (searching) {
            ++tries;
            switch (this.cameraSide) {
                case 0: {
                    for (step = 4; step < 10; ++step) {
                        // Side 0 probes along indices 2 and 10, the same vector tick passes to
                        // followTarget with distance 9 for this side.
                        float probeX = this.transform[3] + this.transform[2] * step;
                        float probeZ = this.transform[11] + this.transform[10] * step;
                        int col = (int)((probeX + this.mapHalfWidth) / this.tileWidth);
                        int row = (int)((probeZ + this.mapHalfDepth) / this.tileDepth);
                        if (probeX <= -122.0f || probeX >= 122.0f || probeZ <= -51.0f || probeZ >= 51.0f) break;
                        if (this.tileMap[row][col] == 1) break;
                    }
                    // step reaches 10 only when every probe is clear.
                    if (step < 10) {
                        this.cameraSide = 2;
                    }
                    break;
                }
                case 1: {
                    for (step = 4; step < 10; ++step) {
                        float probeX = this.transform[3] - this.transform[2] * step;
                        float probeZ = this.transform[11] - this.transform[10] * step;
                        int col = (int)((probeX + this.mapHalfWidth) / this.tileWidth);
                        int row = (int)((probeZ + this.mapHalfDepth) / this.tileDepth);
                        if (probeX <= -122.0f || probeX >= 122.0f || probeZ <= -51.0f || probeZ >= 51.0f) break;
                        if (this.tileMap[row][col] == 1) break;
                    }
                    if (step < 10) {
                        this.cameraSide = 3;
                    }
                    break;
                }
                case 2: {
                    for (step = 4; step < 10; ++step) {
                        float probeX = this.transform[3] + this.transform[0] * step;
                        float probeZ = this.transform[11] + this.transform[8] * step;
                        int col = (int)((probeX + this.mapHalfWidth) / this.tileWidth);
                        int row = (int)((probeZ + this.mapHalfDepth) / this.tileDepth);
                        if (probeX <= -122.0f || probeX >= 122.0f || probeZ <= -51.0f || probeZ >= 51.0f) break;
                        if (this.tileMap[row][col] == 1) break;
                    }
                    if (step < 10) {
                        this.cameraSide = 1;
                    }
                    break;
                }
                case 3: {
                    for (step = 4; step < 10; ++step) {
                        float probeX = this.transform[3] - this.transform[0] * step;
                        float probeZ = this.transform[11] - this.transform[8] * step;
                        int col = (int)((probeX + this.mapHalfWidth) / this.tileWidth);
                        int row = (int)((probeZ + this.mapHalfDepth) / this.tileDepth);
                        if (probeX <= -122.0f || probeX >= 122.0f || probeZ <= -51.0f || probeZ >= 51.0f) break;
                        if (this.tileMap[row][col] == 1) break;
                    }
                    if (step < 10) {
                        this.cameraSide = 0;
                    }
                }
            }
            if (step < 10 && tries <= 8) continue;
            searching = false;
        }
    }

    /**
     * Draws the chaser, effects and particles, and the aim marker only while the health display is
     * on and the chaser is alive.
     */
    @Override
    public final void draw() {
        this.bigAlien.render();
        this.powerEffect.render();
        this.healthPickup.render();
        this.enemyBlood.render();
        if (this.showEnemyHealth && this.enemyHealth > 0) {
            this.aimMarker.render();
        }
        this.neetuBlood.render();
        this.healEffect.render();
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i].render();
        }
    }

    /**
     * Restores the level start: particles parked far away, player at (-50, 4, 40) with the gun
     * out, lifts lowered, every slot and the chaser at 100, the pickup back in place and gameOver
     * cleared.
     */
    @Override
    public final void reset() {
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i].matrix[3] = 1000.0f;
            this.particles[i].matrix[7] = -100.0f;
            this.particles[i].matrix[11] = 1000.0f;
        }
        // Slots 0 to 3 of the counters are marked -1 and slot 4 expects 6 kills, the same count
        // the deck exit tests.
        this.enemiesInLevel[0] = -1;
        this.enemiesInLevel[1] = -1;
        this.enemiesInLevel[2] = -1;
        this.enemiesInLevel[3] = -1;
        this.enemiesInLevel[4] = 6;
        this.enemiesKilled[0] = -1;
        this.enemiesKilled[1] = -1;
        this.enemiesKilled[2] = -1;
        this.enemiesKilled[3] = -1;
        this.enemiesKilled[4] = 0;
        this.neetu.animTime = 0;
        this.neetu.setPosition(-50.0f, 4.0f, 40.0f);
        this.alienSpawnY = 4;
        this.alienBleeding = false;
        this.canMove = true;
        this.enabled = true;
        this.swordDrawn = false;
        this.gunDrawn = true;
        this.onGroundMap = true;
        this.alienIndex = 0;
        this.liftSteps = 0;
        ParticleSystem.gunMesh.setRenderingEnable(true);
        ParticleSystem.swordMesh.setRenderingEnable(false);
        // Children 2 and 0 of model 12 return to their starting translation, undoing both lift
        // rides.
        ModelRegistry.getChild(12, 2).setTranslation(0.0f, 0.0f, 0.0f);
        ModelRegistry.getChild(12, 0).setTranslation(0.0f, 0.0f, 0.0f);
        ModelRegistry.saveStore.save();
        this.healthPickup.setPosition(32.0f, 4.0f, 44.0f);
        this.bigAlien.health = 100;
        this.bigAlien.setPosition(-80.0f, 4.0f, 0.0f);
        this.alienHealth[0] = 100;
        this.alienHealth[1] = 100;
        this.alienHealth[2] = 100;
        this.alienHealth[3] = 100;
        this.alienHealth[4] = 100;
        this.deathFrames = 0;
        GameScreen2.gameOver = false;
        this.enemyBlood.setPosition(-300.0f, 0.0f, 0.0f);
        this.healEffectOn = false;
        this.healEffect.animTime = 0;
        this.healEffect.setPosition(-200.0f, -500.0f, 200.0f);
        // tick hides the heal effect when it finishes, so it is made visible again here.
        this.healEffect.setVisible(true);
    }
}
