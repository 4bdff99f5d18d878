/*
 * Runs one combat level: the player moves through a bounded arena, fights two respawning enemies
 * with a gun or a sword, and leaves after the spaceship cut-scene has played. The screen loop is
 * expected to call handleKeys and keyPressed for input, tick once per frame for collisions,
 * targeting, enemy updates and the camera, and draw to render; reset restores the starting state.
 * The methods share state through fields. handleKeys saves the position before each move so tick
 * can push the player back there on a collision. tick decides which enemy is aimed at, so the
 * attack code knows whom to damage. The kill count moves the level from fighting, through the
 * cut-scene, to the exit.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.Group;

public final class SpaceLevel extends ParticleSystem {
    /**
     * Player model. Its animTime selects the clip by range: 1001–2000 strafing right, 2000–3000
     * strafing left, 3001–3700 walking, 6701–8400 dying, 11001–13000 idle, plus the attack ranges
     * set in keyPressed.
     */
    private ModelNode neetu;
    /**
     * Marker drawn over the aimed enemy while the gun is out; otherwise it is parked below the
     * floor.
     */
    private ModelNode aimMarker;
    private ModelNode healthPickup;
    private ModelNode enemyBlood;
    private ModelNode neetuBlood;
    private ModelNode healEffect;
    private EnemySprite oneHand;
    private Gunner handGunner;
    /**
     * Which player axis the follow camera sits along: 0 and 1 are plus and minus column 2 of the
     * transform, 2 and 3 are plus and minus column 0. findOpenDirection chooses it.
     */
    private int cameraSide = 0;
    /**
     * Squared horizontal (x, z) distances to each enemy, refreshed each tick; handleKeys also
     * writes oneHandDistSq during a sword swing.
     */
    private float oneHandDistSq;
    private float handGunnerDistSq;
    private Group weaponGroup;
    /**
     * Gun animation time. It loops within 5600–6700 while firing and is set back to 5600 on each
     * forward step.
     */
    private int weaponTime;
    /**
     * Time spent in the current attack, advanced in handleKeys; the attack ends when it passes the
     * attack's duration.
     */
    private int actionTime;
    private boolean attacking;
    private boolean effectTriggered;
    /**
     * Index of each enemy's current spawn point, 0–7. It rises after each death, and once it
     * passes 7 the enemy is parked outside the arena.
     */
    private int oneHandSpawn;
    private int handGunnerSpawn;
    /**
     * tick sets at most one of these two flags at a time; attacks damage only the enemy whose flag
     * is set.
     */
    private boolean oneHandInAim;
    private boolean handGunnerInAim;
    /**
     * Cleared while a sword swing plays, so movement and turning keys are ignored until the swing
     * ends.
     */
    private boolean inputEnabled = true;
    /**
     * True during a sword swing; while set, keyPressed blocks weapon switching.
     */
    private boolean busy = false;
    /**
     * Set when a hit lands; tick then plays the enemy blood at the aimed enemy until its time
     * reaches 300.
     */
    private boolean bloodActive;
    private ModelNode markerQuarter;
    private ModelNode markerHalf;
    private ModelNode markerThreeQuarter;
    private ModelNode spaceshipMesh;
    /**
     * Kills in this level. At 16 (eight per enemy) the cut-scene starts; the cut-scene then sets
     * it to 17, which unlocks the exit.
     */
    private int kills;
    /**
     * Squared gap allowed between the aim point and the enemy in isAimedAt: 2 for the gun, 20 for
     * the sword.
     */
    private int hitRadius = 2;
    /**
     * Together with attackEnd, attackDuration, hitStart and hitEnd, describes the sword attack
     * keyPressed chose: its clip range, its length in actionTime and its damage window.
     */
    private int attackStart;
    private int attackEnd;
    private int attackDuration = 1400;
    private int hitStart;
    private int hitEnd;
    private boolean attackChosen;
    /**
     * Frames spent in the death sequence; the death clip is forced to its start only on the first
     * of these frames.
     */
    private int deathFrames;
    /**
     * Set on the first tick the player stands in the exit zone; the level completes on the next
     * such tick.
     */
    private boolean exitReached;

    public SpaceLevel(float[] transform, ModelNode neetu) {
        // Each slot of the inherited particle pool gets its own orb model, starting at height 6.
        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index] = new ModelNode(ModelLoader.load("/orb.m3g"));
            super.particles[index].matrix[7] = 6.0F;
        }

        this.neetu = neetu;
        super.transform = transform;
        // Child 3 of the shared player model; handleKeys animates it with weaponTime while the gun
        // is drawn.
        this.weaponGroup = (Group) ModelRegistry.neetu.find(3);
        this.neetu.resetTransform();
        // Three copies of the same model, turned 90, 180 and 270 degrees about the y axis; draw
        // renders them every frame.
        this.markerQuarter = new ModelNode(ModelRegistry.getChild(6, 2));
        this.markerQuarter.rotate(90.0F, 0.0F, 1.0F, 0.0F);
        this.markerHalf = new ModelNode(ModelRegistry.getChild(6, 2));
        this.markerHalf.rotate(180.0F, 0.0F, 1.0F, 0.0F);
        this.markerThreeQuarter = new ModelNode(ModelRegistry.getChild(6, 2));
        this.markerThreeQuarter.rotate(270.0F, 0.0F, 1.0F, 0.0F);
        // addModel(10, 11) runs before getModel(11) is read, and addModel(2, 3) before
        // getModel(3); keep that order.
        ModelRegistry.addModel(10, 11);
        this.handGunner = new Gunner(super.transform, ModelRegistry.getModel(11));
        this.handGunner.setPosition(0.0F, 4.0F, 50.0F);
        ModelRegistry.addModel(2, 3);
        this.oneHand = new EnemySprite(super.transform, ModelRegistry.getModel(3));
        // Both spawn indices are still 0 here, so each enemy starts at its first spawn point.
        this.placeOneHand(this.oneHandSpawn);
        this.placeHandGunner(this.handGunnerSpawn);
        this.aimMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
        this.aimMarker.setScale(2.0F, 2.0F, 2.0F);
        this.aimMarker.setPosition(0.0F, -25.0F, 0.0F);
        this.spaceshipMesh = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
        this.spaceshipMesh.setPosition(0.0F, -12.0F, -141.0F);
        this.spaceshipMesh.setScale(0.5F, 0.5F, 0.5F);
        this.healthPickup = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
        this.healthPickup.setPosition(-84.0F, 4.0F, -4.0F);
        this.healthPickup.setScale(2.0F, 2.0F, 2.0F);
        this.enemyBlood = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
        this.neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
        this.healEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
        this.handGunner.fireDelay = 1000;
    }

    /**
     * Moves oneHand to the spawn point for the index, always at height 4. An index outside 0–7
     * leaves x and z at 0; tick then moves the enemy to x -500 once the index passes 7.
     */
    private void placeOneHand(int spawn) {
        float posX = 0.0F;
        float posZ = 0.0F;
        switch(spawn) {
        case 0:
            posX = 40.0F;
            posZ = 60.0F;
            break;
        case 1:
            posX = -40.0F;
            posZ = 65.0F;
            break;
        case 2:
            posX = 30.0F;
            posZ = -60.0F;
            break;
        case 3:
            posX = -50.0F;
            posZ = 70.0F;
            break;
        case 4:
            posX = 0.0F;
            posZ = 48.0F;
            break;
        case 5:
            posX = 50.0F;
            posZ = 50.0F;
            break;
        case 6:
            posX = -40.0F;
            posZ = 55.0F;
            break;
        case 7:
            posX = 20.0F;
            posZ = 60.0F;
        }

        this.oneHand.setPosition(posX, 4.0F, posZ);
    }

    /**
     * Same scheme as placeOneHand, with its own table of eight points for handGunner.
     */
    private void placeHandGunner(int spawn) {
        float posX = 0.0F;
        float posZ = 0.0F;
        switch(spawn) {
        case 0:
            posX = -25.0F;
            posZ = -30.0F;
            break;
        case 1:
            posX = -50.0F;
            posZ = -50.0F;
            break;
        case 2:
            posX = -50.0F;
            posZ = 48.0F;
            break;
        case 3:
            posX = 20.0F;
            posZ = -50.0F;
            break;
        case 4:
            posX = -20.0F;
            posZ = -40.0F;
            break;
        case 5:
            posX = 60.0F;
            posZ = -60.0F;
            break;
        case 6:
            posX = -20.0F;
            posZ = 60.0F;
            break;
        case 7:
            posX = 5.0F;
            posZ = -60.0F;
        }

        this.handGunner.setPosition(posX, 4.0F, posZ);
    }

    public final void tick() {
        float healthDistSq;
        if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
            // player is out of health: play the death animation once, then end the game
            ++this.deathFrames;
            this.neetu.animTime += GameScreen.frameDeltaMs;
            // The player blood loops: it is reset to 0 once past 300, then advanced at half frame
            // speed.
            if (this.neetuBlood.animTime > 300) {
                this.neetuBlood.animTime = 0;
            }

            this.neetuBlood.setPosition(super.transform[3], super.transform[7], super.transform[11]);
            this.neetuBlood.animTime = (int)(this.neetuBlood.animTime + GameScreen.frameDeltaMs * 0.5F);
            // On the first death frame the clip jumps to 6701 unless it is already inside
            // 6701–8400; after that it only advances. Once it passes 8400 gameOver is set, and
            // this branch stops running because it requires gameOver to be false.
            if ((this.neetu.animTime < 6701 || this.neetu.animTime > 8400) && this.deathFrames == 1) {
                this.neetu.animTime = 6701;
            }

            if (this.neetu.animTime > 8400 && this.deathFrames > 1) {
                GameScreen2.gameOver = true;
                super.enabled = true;
            }

            this.neetuBlood.node.animate(this.neetuBlood.animTime);
            this.neetu.node.animate(this.neetu.animTime);
            super.enabled = false;
        } else {
            // Squared x–z distance to the health pickup; below 2 (about 1.4 units) the pickup is
            // collected.
            healthDistSq = (super.transform[3] - this.healthPickup.getX()) * (super.transform[3] - this.healthPickup.getX()) + (super.transform[11] - this.healthPickup.getZ()) * (super.transform[11] - this.healthPickup.getZ());
            if (healthDistSq < 2.0F) {
                this.effectTriggered = true;
                // Adds 80 and clamps to 80, so any pickup refills the bar. The pickup then moves
                // to x 1000 and cannot trigger again until reset.
                GameScreen2.healthBarWidth += 80;
                if (GameScreen2.healthBarWidth > 80) {
                    GameScreen2.healthBarWidth = 80;
                }

                this.healthPickup.setPosition(1000.0F, 0.0F, 0.0F);
            }

            this.healthPickup.animTime += GameScreen.frameDeltaMs;
            this.healthPickup.node.animate(this.healthPickup.animTime);
            // Below 5 squared (about 2.2 units) the player is put back at the position saved
            // before its last move, so it cannot walk through the enemy.
            this.oneHandDistSq = (super.transform[3] - this.oneHand.getX()) * (super.transform[3] - this.oneHand.getX()) + (super.transform[11] - this.oneHand.getZ()) * (super.transform[11] - this.oneHand.getZ());
            if (this.oneHandDistSq < 5.0F) {
                this.restorePosition();
            }

            this.handGunnerDistSq = (super.transform[3] - this.handGunner.getX()) * (super.transform[3] - this.handGunner.getX()) + (super.transform[11] - this.handGunner.getZ()) * (super.transform[11] - this.handGunner.getZ());
            if (this.handGunnerDistSq < 5.0F) {
                this.restorePosition();
            }

            // Targets oneHand only when it is nearer and ahead. Otherwise handGunner is tried,
            // even when oneHand is nearer but off the line of sight. Example: oneHand ahead at 100
            // squared and handGunner ahead at 400 picks oneHand.
            if (this.oneHandDistSq < this.handGunnerDistSq && this.isAhead(this.oneHand.getX(), this.oneHand.getZ())) {
                this.oneHandInAim = this.isAimedAt(this.oneHand.getX(), this.oneHand.getY(), this.oneHand.getZ());
                enemyHealth = this.oneHand.health;
                this.handGunnerInAim = false;
                // When the chosen enemy is not aimed at, the enemy blood is parked and stopped.
                if (!this.oneHandInAim) {
                    this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    this.bloodActive = false;
                    this.enemyBlood.animTime = 0;
                }
            } else {
                if (this.isAhead(this.handGunner.getX(), this.handGunner.getZ())) {
                    this.handGunnerInAim = this.isAimedAt(this.handGunner.getX(), this.handGunner.getY(), this.handGunner.getZ());
                    enemyHealth = this.handGunner.health;
                    this.oneHandInAim = false;
                } else {
                    this.handGunnerInAim = false;
                    this.oneHandInAim = false;
                    showEnemyHealth = false;
                    this.bloodActive = false;
                    this.enemyBlood.animTime = 0;
                    this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    this.aimMarker.setPosition(0.0F, -40.0F, 0.0F);
                }
            }

            // Enemies act only while kills is below 16. Each enemy has eight spawn points and
            // needs eight deaths, so 16 means both are finished.
            if (this.kills < 16) {
                this.handGunner.update(GameScreen.frameDeltaMs);
                if (this.handGunnerInAim && this.bloodActive) {
                    // Blood plays at half frame speed and is hidden once it reaches 300; with 40
                    // ms frames that takes 15 ticks.
                    this.enemyBlood.animTime = (int)(this.enemyBlood.animTime + GameScreen.frameDeltaMs * 0.5F);
                    if (this.enemyBlood.animTime >= 300) {
                        this.bloodActive = false;
                        this.enemyBlood.animTime = 0;
                        this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    } else {
                        this.enemyBlood.setPosition(this.handGunner.getX(), 4.0F, this.handGunner.getZ());
                    }

                    this.enemyBlood.node.animate(this.enemyBlood.animTime);
                }

                // An enemy is recycled only when its health is 0 and dead is also set. It gets
                // full health, state 0 and the next spawn point; after its eighth death the index
                // is 8 and the enemy is parked at x -500.
                if (this.handGunner.health == 0 && this.handGunner.dead) {
                    this.handGunner.health = 100;
                    this.handGunner.dead = false;
                    this.handGunner.state = 0;
                    this.bloodActive = false;
                    this.enemyBlood.animTime = 0;
                    this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    ++this.handGunnerSpawn;
                    this.placeHandGunner(this.handGunnerSpawn);
                    this.handGunner.animTime = 0;
                    this.handGunner.node.animate(this.handGunner.animTime);
                    if (this.handGunnerSpawn > 7) {
                        this.handGunner.setPosition(-500.0F, 0.0F, 0.0F);
                    }

                    showEnemyHealth = false;
                }

                this.oneHand.updateChase(GameScreen.frameDeltaMs, 1);
                if (this.oneHandInAim && this.bloodActive) {
                    this.enemyBlood.animTime = (int)(this.enemyBlood.animTime + GameScreen.frameDeltaMs * 0.5F);
                    if (this.enemyBlood.animTime >= 300) {
                        this.bloodActive = false;
                        this.enemyBlood.animTime = 0;
                        this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    } else {
                        this.enemyBlood.setPosition(this.oneHand.getX(), 4.0F, this.oneHand.getZ());
                    }

                    this.enemyBlood.node.animate(this.enemyBlood.animTime);
                }

                if (this.oneHand.health == 0 && this.oneHand.dead) {
                    this.oneHand.health = 100;
                    this.oneHand.dead = false;
                    this.oneHand.animTime = 0;
                    this.oneHand.node.animate(this.oneHand.animTime);
                    this.oneHand.state = 0;
                    this.bloodActive = false;
                    this.enemyBlood.animTime = 0;
                    this.enemyBlood.setPosition(-500.0F, 100.0F, 0.0F);
                    ++this.oneHandSpawn;
                    this.placeOneHand(this.oneHandSpawn);
                    if (this.oneHandSpawn > 7) {
                        this.oneHand.setPosition(-500.0F, 0.0F, 0.0F);
                    }

                    showEnemyHealth = false;
                }
            } else {
                // At 16 kills both enemies are kept off the arena and the gunner's shot is hidden.
                this.oneHand.setPosition(-500.0F, 0.0F, 0.0F);
                this.handGunner.setPosition(-500.0F, 0.0F, 0.0F);
                this.handGunner.hideShot();
            }

            // Four round obstacles: standing within squared distance 70 (about 8.4 units) of any
            // centre undoes the last move.
            if (this.isWithinRadius(-80.0F, 37.0F, 70.0F)) {
                this.restorePosition();
            } else if (this.isWithinRadius(38.0F, 81.0F, 70.0F)) {
                this.restorePosition();
            } else if (this.isWithinRadius(80.0F, -38.0F, 70.0F)) {
                this.restorePosition();
            } else if (this.isWithinRadius(-38.0F, -80.0F, 70.0F)) {
                this.restorePosition();
            }

            // The playable area is x −126..126 and z −97..97; stepping outside it undoes the last
            // move.
            if (super.transform[3] < -126.0F || super.transform[3] > 126.0F || super.transform[11] < -97.0F || super.transform[11] > 97.0F) {
                this.restorePosition();
            }

            if (this.kills == 16) {
                // all enemies down: play the spaceship arrival cut-scene
                super.enabled = false;
                // The ship clip advances at half frame speed while the camera is held on the
                // landing spot. Once past 1000 it is clamped, kills becomes 17 so this branch
                // stops, and enabled is set again.
                this.spaceshipMesh.animTime = (int)(this.spaceshipMesh.animTime + GameScreen.frameDeltaMs * 0.5F);
                GameScreen.camera.setPosition(-10.0F, 12.0F, -80.0F);
                GameScreen.camera.lookAtFlat(0.0F, 5.0F, -95.0F);
                if (this.spaceshipMesh.animTime > 1000) {
                    this.spaceshipMesh.animTime = 1000;
                    this.kills = 17;
                    super.enabled = true;
                }

                this.spaceshipMesh.node.animate(this.spaceshipMesh.animTime);
            } else {
                // Exit zone: x between −6 and 10 and z below −90, only after the cut-scene. The
                // first tick there saves and sets exitReached, and the second such tick completes
                // the level; every tick in the zone saves again.
                if (super.transform[3] < 10.0F && super.transform[3] > -6.0F && super.transform[11] < -90.0F && this.kills == 17) {
                    ModelRegistry.saveStore.save();
                    if (this.exitReached) {
                        GameScreen2.levelComplete = true;
                        GameScreen2.level = 1;
                    }

                    this.exitReached = true;
                }

                // The heal effect follows the player until its clip passes 2000, then it is hidden
                // and stopped; only reset clears its time.
                if (this.effectTriggered) {
                    if (this.healEffect.animTime > 2000) {
                        this.effectTriggered = false;
                        this.healEffect.setPosition(-200.0F, -500.0F, 200.0F);
                        this.healEffect.setVisible(false);
                    }

                    this.healEffect.animTime += GameScreen.frameDeltaMs;
                    this.healEffect.setPosition(super.transform[3], super.transform[7], super.transform[11]);
                    this.healEffect.node.animate(this.healEffect.animTime);
                }

                // The camera follows 9 units along the axis chosen by findOpenDirection and 6
                // units above the player, looking at the player.
                if (super.enabled) {
                    switch(this.cameraSide) {
                    case 0:
                        GameScreen.camera.followTarget(super.transform[3], super.transform[7] + 6.0F, super.transform[11], super.transform[2], super.transform[10], 9.0F);
                        break;
                    case 1:
                        GameScreen.camera.followTarget(super.transform[3], super.transform[7] + 6.0F, super.transform[11], -super.transform[2], -super.transform[10], 9.0F);
                        break;
                    case 2:
                        GameScreen.camera.followTarget(super.transform[3], super.transform[7] + 6.0F, super.transform[11], super.transform[0], super.transform[8], 9.0F);
                        break;
                    case 3:
                        GameScreen.camera.followTarget(super.transform[3], super.transform[7] + 6.0F, super.transform[11], -super.transform[0], -super.transform[8], 9.0F);
                    }

                    GameScreen.camera.lookAtFlat(super.transform[3], super.transform[7], super.transform[11]);
                }

                // After the inherited update, shotRangeSquared is the squared x–z distance to the
                // aimed enemy, or 1000 when no enemy is aimed at.
                super.updateAll();
                if (this.oneHandInAim) {
                    super.shotRangeSquared = (this.oneHand.matrix[3] - super.transform[3]) * (this.oneHand.matrix[3] - super.transform[3]) + (this.oneHand.matrix[11] - super.transform[11]) * (this.oneHand.matrix[11] - super.transform[11]);
                } else if (this.handGunnerInAim) {
                    super.shotRangeSquared = (this.handGunner.matrix[3] - super.transform[3]) * (this.handGunner.matrix[3] - super.transform[3]) + (this.handGunner.matrix[11] - super.transform[11]) * (this.handGunner.matrix[11] - super.transform[11]);
                } else {
                    super.shotRangeSquared = 1000.0F;
                }

            }
        }
    }

    // true when the target lies close to the line of sight in front of the player
    private boolean isAhead(float targetX, float targetZ) {
        // Forms an ellipse with foci at the player and at a point sqrt(1000), about 31.6, along
        // the negated column 2 direction; a target is ahead when its two focal distances sum to
        // less than 32. With a unit-length direction, a target on the segment between the foci
        // passes, and one 1 unit behind the player sums to about 33.6 and fails.
        float aheadX = super.transform[3] - super.transform[2] * (float)Math.sqrt(1000.0);
        float aheadZ = super.transform[11] - super.transform[10] * (float)Math.sqrt(1000.0);
        if ((float)Math.sqrt((targetX - aheadX) * (targetX - aheadX) + (targetZ - aheadZ) * (targetZ - aheadZ)) + (float)Math.sqrt((targetX - super.transform[3]) * (targetX - super.transform[3]) + (targetZ - super.transform[11]) * (targetZ - super.transform[11])) - 31.0F < 1.0F) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Projects a point along the facing at the target's own distance; a squared gap below
     * hitRadius counts as a hit. It returns true only while a sword or gun is drawn, and it also
     * updates showEnemyHealth and the aim marker. A gap of 1.5 units (2.25 squared) fails with the
     * gun but passes with the sword.
     */
    private boolean isAimedAt(float targetX, float targetY, float targetZ) {
        float distSq = (super.transform[3] - targetX) * (super.transform[3] - targetX) + (super.transform[11] - targetZ) * (super.transform[11] - targetZ);
        float aimX = super.transform[3] - super.transform[2] * (float)Math.sqrt(distSq);
        float aimZ = super.transform[11] - super.transform[10] * (float)Math.sqrt(distSq);
        float aimDistSq = (aimX - targetX) * (aimX - targetX) + (aimZ - targetZ) * (aimZ - targetZ);
        if (aimDistSq < this.hitRadius) {
            if (!this.swordDrawn && !this.gunDrawn) {
                this.showEnemyHealth = false;
                this.aimMarker.setPosition(0.0F, -40.0F, 0.0F);
            } else {
                this.showEnemyHealth = true;
                if (this.gunDrawn) {
                    this.aimMarker.setPosition(targetX, targetY + 1.0F, targetZ);
                    // Copies the player's x and z rotation terms, doubled to keep the marker's
                    // scale of 2, so the marker turns with the player.
                    this.aimMarker.setElement(0, super.transform[0] * 2.0F);
                    this.aimMarker.setElement(2, super.transform[2] * 2.0F);
                    this.aimMarker.setElement(8, super.transform[8] * 2.0F);
                    this.aimMarker.setElement(10, super.transform[10] * 2.0F);
                }

                return true;
            }
        } else {
            this.showEnemyHealth = false;
            this.aimMarker.setPosition(0.0F, -40.0F, 0.0F);
        }

        return false;
    }

    /**
     * Moves the player back to originX, originY and originZ, the position handleKeys saved before
     * the latest move.
     */
    private void restorePosition() {
        this.neetu.setPosition(originX, originY, originZ);
    }

    /**
     * radiusSq is compared directly with the squared distance, so a value of 70 means a radius of
     * about 8.4.
     */
    private boolean isWithinRadius(float centerX, float centerZ, float radiusSq) {
        float distSq = (centerX - super.transform[3]) * (centerX - super.transform[3]) + (centerZ - super.transform[11]) * (centerZ - super.transform[11]);
        if (distSq < radiusSq) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles held keys once per frame. Bits 1, 2, 64 and 128 move forward, back, left and right,
     * and only the first set bit acts; bits 4 and 8 turn. It then advances the current attack and
     * the idle clip. delta scales both movement and animation.
     */
    public final void handleKeys(int delta, int keyBits) {
        if ((keyBits & 1) != 0 && this.inputEnabled) {
            // Saves the position before the move so tick can undo the step after a collision.
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.neetu.moveForward(delta * 0.02F);
            this.neetu.animTime += delta;
            if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                this.neetu.animTime = 3001;
            }

            // Walking forward rewinds the gun clip to its start.
            this.weaponTime = 5600;
            this.findOpenDirection();
        } else if ((keyBits & 2) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            // Backing up moves at a quarter of forward speed and plays the walk clip at half
            // speed.
            this.neetu.moveBackward(delta * 0.005F);
            this.neetu.animTime = (int)(this.neetu.animTime + delta * 0.5F);
            if (this.neetu.animTime < 3001 || this.neetu.animTime > 3700) {
                this.neetu.animTime = 3001;
            }

            this.findOpenDirection();
        } else if ((keyBits & 64) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.neetu.strafeLeft(delta / 300.0F);
            this.neetu.animTime += delta;
            if (this.neetu.animTime > 3000 || this.neetu.animTime < 2000) {
                this.neetu.animTime = 2000;
            }

            this.findOpenDirection();
        } else if ((keyBits & 128) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.neetu.strafeRight(delta / 300.0F);
            this.neetu.animTime += delta;
            if (this.neetu.animTime > 2000 || this.neetu.animTime < 1001) {
                this.neetu.animTime = 1001;
            }

            this.findOpenDirection();
        }

        if ((keyBits & 4) != 0 && this.inputEnabled) {
            // Turning saves no origin; each turn re-checks which camera side is open.
            this.neetu.turnLeft(delta / 20.0F);
            this.findOpenDirection();
        } else if ((keyBits & 8) != 0 && this.inputEnabled) {
            this.neetu.turnRight(delta / 20.0F);
            this.findOpenDirection();
        }

        if (this.attacking && this.swordDrawn) {
            // damage only lands while the attack animation is inside its hit window
            this.busy = true;
            // The squared distance to handGunner is stored in oneHandDistSq here. Only the else
            // branch refills it with oneHand's distance before the oneHand check below.
            this.oneHandDistSq = (super.transform[3] - this.handGunner.getX()) * (super.transform[3] - this.handGunner.getX()) + (super.transform[11] - this.handGunner.getZ()) * (super.transform[11] - this.handGunner.getZ());
            // Each call inside the hit window deals 20. With delta 50 the clip moves 75 per call
            // from 8601, so the calls at 8826, 8901 and 8976 land, for 60 damage.
            if (this.handGunnerInAim && this.neetu.animTime > this.hitStart && this.neetu.animTime < this.hitEnd && this.oneHandDistSq < 25.0F) {
                this.bloodActive = true;
                if (this.handGunner.health > 0) {
                    this.handGunner.health -= 20;
                    if (this.handGunner.health < 0) {
                        this.handGunner.health = 0;
                    }

                    enemyHealth = this.handGunner.health;
                    if (this.handGunner.health == 0) {
                        ++this.kills;
                        enemiesKilled[2]++;
                    }
                }
            } else {
                this.oneHandDistSq = (super.transform[3] - this.oneHand.getX()) * (super.transform[3] - this.oneHand.getX()) + (super.transform[11] - this.oneHand.getZ()) * (super.transform[11] - this.oneHand.getZ());
            }

            if (this.oneHandInAim && this.neetu.animTime > this.hitStart && this.neetu.animTime < this.hitEnd && this.oneHandDistSq < 55.0F) {
                this.bloodActive = true;
                if (this.oneHand.health > 0) {
                    this.oneHand.health -= 20;
                    if (this.oneHand.health < 0) {
                        this.oneHand.health = 0;
                    }

                    enemyHealth = this.oneHand.health;
                    if (this.oneHand.health == 0) {
                        ++this.kills;
                        enemiesKilled[1]++;
                    }
                }

                this.oneHand.advance(2.0F);
            }

            // Forces the clip into the chosen attack range before advancing it at 1.5 times frame
            // speed.
            if (this.neetu.animTime < this.attackStart || this.neetu.animTime > this.attackEnd) {
                this.neetu.animTime = this.attackStart;
            }

            this.neetu.animTime = (int)(this.neetu.animTime + delta * 1.5F);
            this.actionTime = (int)(this.actionTime + delta * 1.5F);
            // With delta 50 and a duration of 1400, the attack ends on the 19th call (19 × 75 =
            // 1425). Input then returns, and the next press picks a new attack.
            if (this.actionTime > this.attackDuration) {
                this.actionTime = 0;
                this.attacking = false;
                this.busy = false;
                this.inputEnabled = true;
                this.attackChosen = false;
            }
        } else if (this.attacking && this.gunDrawn) {
            // Gun firing loops its clip within 5600–6700 and ends after 1400 of actionTime,
            // without locking input.
            this.weaponTime += delta;
            if (this.weaponTime < 5600 || this.weaponTime > 6700) {
                this.weaponTime = 5600;
            }

            this.actionTime += delta;
            if (this.actionTime > 1400) {
                this.actionTime = 0;
                this.attacking = false;
            }
        }

        // No keys and no attack: play the idle clip 11001–13000.
        if (keyBits == 0 && !this.attacking) {
            this.neetu.animTime += delta;
            if (this.neetu.animTime < 11001 || this.neetu.animTime > 13000) {
                this.neetu.animTime = 11001;
            }

            this.findOpenDirection();
        }

        this.neetu.node.animate(this.neetu.animTime);
        if (this.gunDrawn) {
            this.weaponGroup.animate(this.weaponTime);
        }

    }

    /**
     * Fire (-5 or 5) attacks with the drawn weapon, # draws the sword and * draws the gun.
     */
    public final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            if (this.swordDrawn) {
                // The sword uses a wider aim tolerance and locks movement until the swing ends;
                // attackChosen keeps one animation for the whole swing.
                this.hitRadius = 20;
                this.inputEnabled = false;
                if (!this.attackChosen) {
                    // pick one of three attack animations with its own hit window
                    int pick = (new Random()).nextInt(3);
                    switch(pick) {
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
                    }

                    this.attackChosen = true;
                }
            } else if (this.gunDrawn) {
                this.inputEnabled = true;
                this.hitRadius = 2;
            }

            this.attacking = true;
            // A gun shot deals 10 to the aimed enemy, checking handGunner first, and only while
            // the player has health. enemiesKilled slot 2 counts handGunner and slot 1 counts
            // oneHand. A sword press reaches the return below and leaves the damage to handleKeys.
            if (this.handGunnerInAim && this.gunDrawn && GameScreen2.healthBarWidth > 0) {
                this.bloodActive = true;
                if (this.handGunner.health > 0) {
                    this.handGunner.health -= 10;
                    if (this.handGunner.health < 0) {
                        this.handGunner.health = 0;
                    }

                    if (this.handGunner.health == 0) {
                        ++this.kills;
                        enemiesKilled[2]++;
                    }

                    enemyHealth = this.handGunner.health;
                }
            } else {
                if (!this.oneHandInAim || !this.gunDrawn || GameScreen2.healthBarWidth <= 0) {
                    return;
                }

                this.bloodActive = true;
                if (this.oneHand.health > 0) {
                    this.oneHand.health -= 10;
                    if (this.oneHand.health < 0) {
                        this.oneHand.health = 0;
                    }

                    if (this.oneHand.health == 0) {
                        ++this.kills;
                        enemiesKilled[1]++;
                    }

                    enemyHealth = this.oneHand.health;
                }

                // A shot calls advance(1.0F) on oneHand; a sword hit uses 2.0F.
                this.oneHand.advance(1.0F);
            }
            break;
        case Canvas.KEY_POUND:
            // Weapons can be swapped only while no sword swing is running.
            if (!this.busy) {
                if (this.gunDrawn) {
                    ParticleSystem.gunMesh.setRenderingEnable(false);
                }

                if (!this.swordDrawn) {
                    ParticleSystem.swordMesh.setRenderingEnable(true);
                }

                this.swordDrawn = true;
                this.gunDrawn = false;
            }
            break;
        case Canvas.KEY_STAR:
            if (!this.busy) {
                if (this.swordDrawn) {
                    ParticleSystem.swordMesh.setRenderingEnable(false);
                }

                if (!this.gunDrawn) {
                    ParticleSystem.gunMesh.setRenderingEnable(true);
                }

                this.swordDrawn = false;
                this.gunDrawn = true;
            }
        case Canvas.KEY_NUM3:
        default:
            return;
        }
    }

    // turns the follow camera towards a direction that stays inside the arena
    private void findOpenDirection() {
        // Tries camera sides in the order 0, 2, 1, 3, 0 and so on. For each side it probes points
        // 4 to 9 steps from the player along that axis, and moves on as soon as one probe falls
        // outside x ±128 or z ±98. It stops when every probe of a side is inside (step reaches 10)
        // or after 9 attempts. Example: at x 120 with column 2 equal to (1, 0), side 0 fails at
        // step 8 (x 128), so side 2 is tried.
        boolean searching = true;
        int step = 4;
        int attempts = 0;
        this.cameraSide = 0;

        while (searching) {
            ++attempts;
            switch(this.cameraSide) {
            case 0:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] + super.transform[2] * step;
                    float probeZ = super.transform[11] + super.transform[10] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.cameraSide = 2;
                        break;
                    }
                }
                break;
            case 1:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] - super.transform[2] * step;
                    float probeZ = super.transform[11] - super.transform[10] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.cameraSide = 3;
                        break;
                    }
                }
                break;
            case 2:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] + super.transform[0] * step;
                    float probeZ = super.transform[11] + super.transform[8] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.cameraSide = 1;
                        break;
                    }
                }
                break;
            case 3:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] - super.transform[0] * step;
                    float probeZ = super.transform[11] - super.transform[8] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.cameraSide = 0;
                        break;
                    }
                }
            }

            if (step < 10 && attempts <= 8) {
                continue;
            }

            searching = false;
        }
    }

    /**
     * The player blood is drawn only at zero health, and the aim marker only while the enemy
     * readout is on and the sword is not out.
     */
    public final void draw() {
        this.oneHand.render();
        this.handGunner.render();
        this.healthPickup.render();
        this.enemyBlood.render();
        if (GameScreen2.healthBarWidth == 0) {
            this.neetuBlood.render();
        }

        this.markerQuarter.render();
        this.markerHalf.render();
        this.markerThreeQuarter.render();
        this.spaceshipMesh.render();
        if (showEnemyHealth && !this.swordDrawn) {
            this.aimMarker.render();
        }

        this.healEffect.render();

        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index].render();
        }

    }

    /**
     * Restores the level start. Particles move out of view, and eight enemies of each type are
     * counted in slots 1 and 2, with the other slots set to −1. Both spawn indices return to 0,
     * the gun is drawn and health is 80. The player stands at (0, 3, 80), and the pickup, blood
     * and heal effect return to their start.
     */
    public final void reset() {
        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index].matrix[3] = 1000.0F;
            super.particles[index].matrix[7] = -100.0F;
            super.particles[index].matrix[11] = 1000.0F;
        }

        super.spawnPending = false;
        super.enemiesInLevel[0] = -1;
        super.enemiesInLevel[1] = 8;
        super.enemiesInLevel[2] = 8;
        super.enemiesInLevel[3] = -1;
        super.enemiesInLevel[4] = -1;
        ParticleSystem.enemiesKilled[0] = -1;
        ParticleSystem.enemiesKilled[1] = 0;
        ParticleSystem.enemiesKilled[2] = 0;
        ParticleSystem.enemiesKilled[3] = -1;
        ParticleSystem.enemiesKilled[4] = -1;
        this.handGunnerSpawn = 0;
        this.oneHandSpawn = 0;
        this.placeHandGunner(this.handGunnerSpawn);
        this.placeOneHand(this.oneHandSpawn);
        this.spaceshipMesh.animTime = 0;
        this.busy = false;
        this.swordDrawn = false;
        super.showEnemyHealth = false;
        this.gunDrawn = true;
        this.attacking = false;
        this.kills = 0;
        ParticleSystem.gunMesh.setRenderingEnable(true);
        ParticleSystem.swordMesh.setRenderingEnable(false);
        this.inputEnabled = true;
        this.neetu.animTime = 0;
        GameScreen2.healthBarWidth = 80;
        this.neetu.setPosition(0.0F, 3.0F, 80.0F);
        this.bloodActive = false;
        this.handGunner.health = 100;
        this.oneHand.health = 100;
        this.handGunner.fireDelay = 1000;
        this.healthPickup.setPosition(-84.0F, 4.0F, -4.0F);
        this.deathFrames = 0;
        GameScreen2.gameOver = false;
        this.enemyBlood.setPosition(-300.0F, 0.0F, 0.0F);
        this.exitReached = false;
        this.effectTriggered = false;
        this.healEffect.animTime = 0;
        this.healEffect.setPosition(-200.0F, -500.0F, 200.0F);
        this.healEffect.setVisible(true);
    }
}
