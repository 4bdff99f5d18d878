import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class SpaceLevel extends ParticleSystem {
    private ModelNode track;
    private ModelNode pointMesh;
    private ModelNode healthMesh;
    private ModelNode bloodMesh;
    private ModelNode playerBloodMesh;
    private ModelNode effectMesh;
    private EnemySprite leftTarget;
    private Gunner rightTarget;
    private int pathStep = 0;
    private float leftDistSq;
    private float rightDistSq;
    private Group hudGroup;
    private int hudTime;
    private int phaseTimer;
    private boolean actionActive;
    private boolean effectTriggered;
    private int leftSlot;
    private int rightSlot;
    private boolean leftLocked;
    private boolean rightLocked;
    private boolean inputEnabled = true;
    private boolean busy = false;
    private boolean bloodActive;
    private ModelNode markerQuarter;
    private ModelNode markerHalf;
    private ModelNode markerThreeQuarter;
    private ModelNode spaceshipMesh;
    private int hitCount;
    private int hitRadius = 2;
    private int minPos;
    private int maxPos;
    private int cycleLength = 1400;
    private int windowStart;
    private int windowEnd;
    private boolean randomized;
    private int frameCount;
    private boolean completed;

    public SpaceLevel(float[] transform, ModelNode track) {
        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index] = new ModelNode(ModelLoader.load("/orb.m3g"));
            super.particles[index].matrix[7] = 6.0F;
        }

        this.track = track;
        super.transform = transform;
        this.hudGroup = (Group)((Object3D) ModelRegistry.root).find(3);
        this.track.resetTransform();
        this.markerQuarter = new ModelNode(ModelRegistry.getChild2(6, 2));
        this.markerQuarter.rotate(90.0F, 0.0F, 1.0F, 0.0F);
        this.markerHalf = new ModelNode(ModelRegistry.getChild2(6, 2));
        this.markerHalf.rotate(180.0F, 0.0F, 1.0F, 0.0F);
        this.markerThreeQuarter = new ModelNode(ModelRegistry.getChild2(6, 2));
        this.markerThreeQuarter.rotate(270.0F, 0.0F, 1.0F, 0.0F);
        ModelRegistry.addModel(10, 11);
        this.rightTarget = new Gunner(super.transform, ModelRegistry.getModel(11));
        this.rightTarget.setPosition(0.0F, 4.0F, 50.0F);
        ModelRegistry.addModel(2, 3);
        this.leftTarget = new EnemySprite(super.transform, ModelRegistry.getModel(3));
        this.placeLeft(this.leftSlot);
        this.placeRight(this.rightSlot);
        this.pointMesh = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
        this.pointMesh.setScale(2.0F, 2.0F, 2.0F);
        this.pointMesh.setPosition(0.0F, -25.0F, 0.0F);
        this.spaceshipMesh = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
        this.spaceshipMesh.setPosition(0.0F, -12.0F, -141.0F);
        this.spaceshipMesh.setScale(0.5F, 0.5F, 0.5F);
        this.healthMesh = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
        this.healthMesh.setPosition(-84.0F, 4.0F, -4.0F);
        this.healthMesh.setScale(2.0F, 2.0F, 2.0F);
        this.bloodMesh = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
        this.playerBloodMesh = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
        this.effectMesh = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
        this.rightTarget.fireDelay = 1000;
    }

    private void placeLeft(int slot) {
        float posX = 0.0F;
        float posZ = 0.0F;
        switch(slot) {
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

        this.leftTarget.setPosition(posX, 4.0F, posZ);
    }

    private void placeRight(int slot) {
        float posX = 0.0F;
        float posZ = 0.0F;
        switch(slot) {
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

        this.rightTarget.setPosition(posX, 4.0F, posZ);
    }

    public final void init() {
        float healthDistSq;
        if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
            // player is out of health: play the death animation once, then end the game
            ++this.frameCount;
            this.track.animTime += GameScreen.frameDeltaMs;
            if (this.playerBloodMesh.animTime > 300) {
                this.playerBloodMesh.animTime = 0;
            }

            this.playerBloodMesh.setPosition(super.transform[3], super.transform[7], super.transform[11]);
            this.playerBloodMesh.animTime = (int)(this.playerBloodMesh.animTime + GameScreen.frameDeltaMs * 0.5F);
            if ((this.track.animTime < 6701 || this.track.animTime > 8400) && this.frameCount == 1) {
                this.track.animTime = 6701;
            }

            if (this.track.animTime > 8400 && this.frameCount > 1) {
                GameScreen2.gameOver = true;
                super.enabled = true;
            }

            ((Object3D) this.playerBloodMesh.node).animate(this.playerBloodMesh.animTime);
            ((Object3D) this.track.node).animate(this.track.animTime);
            super.enabled = false;
        } else {
            healthDistSq = (super.transform[3] - this.healthMesh.getX()) * (super.transform[3] - this.healthMesh.getX()) + (super.transform[11] - this.healthMesh.getZ()) * (super.transform[11] - this.healthMesh.getZ());
            if (healthDistSq < 2.0F) {
                this.effectTriggered = true;
                GameScreen2.healthBarWidth += 80;
                if (GameScreen2.healthBarWidth > 80) {
                    GameScreen2.healthBarWidth = 80;
                }

                this.healthMesh.setPosition(1000.0F, 0.0F, 0.0F);
            }

            this.healthMesh.animTime += GameScreen.frameDeltaMs;
            ((Object3D) this.healthMesh.node).animate(this.healthMesh.animTime);
            this.leftDistSq = (super.transform[3] - this.leftTarget.getX()) * (super.transform[3] - this.leftTarget.getX()) + (super.transform[11] - this.leftTarget.getZ()) * (super.transform[11] - this.leftTarget.getZ());
            if (this.leftDistSq < 5.0F) {
                this.resetToCheckpoint();
            }

            this.rightDistSq = (super.transform[3] - this.rightTarget.getX()) * (super.transform[3] - this.rightTarget.getX()) + (super.transform[11] - this.rightTarget.getZ()) * (super.transform[11] - this.rightTarget.getZ());
            if (this.rightDistSq < 5.0F) {
                this.resetToCheckpoint();
            }

            if (this.leftDistSq < this.rightDistSq && this.isPathClear(this.leftTarget.getX(), this.leftTarget.getZ())) {
                this.leftLocked = this.checkTargetHit(this.leftTarget.getX(), this.leftTarget.getY(), this.leftTarget.getZ());
                limit = this.leftTarget.health;
                this.rightLocked = false;
                if (!this.leftLocked) {
                    this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    this.bloodActive = false;
                    this.bloodMesh.animTime = 0;
                }
            } else {
                if (this.isPathClear(this.rightTarget.getX(), this.rightTarget.getZ())) {
                    this.rightLocked = this.checkTargetHit(this.rightTarget.getX(), this.rightTarget.getY(), this.rightTarget.getZ());
                    limit = this.rightTarget.health;
                    this.leftLocked = false;
                } else {
                    this.rightLocked = false;
                    this.leftLocked = false;
                    active = false;
                    this.bloodActive = false;
                    this.bloodMesh.animTime = 0;
                    this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    this.pointMesh.setPosition(0.0F, -40.0F, 0.0F);
                }
            }

            if (this.hitCount < 16) {
                this.rightTarget.update(GameScreen.frameDeltaMs);
                if (this.rightLocked && this.bloodActive) {
                    this.bloodMesh.animTime = (int)(this.bloodMesh.animTime + GameScreen.frameDeltaMs * 0.5F);
                    if (this.bloodMesh.animTime >= 300) {
                        this.bloodActive = false;
                        this.bloodMesh.animTime = 0;
                        this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    } else {
                        this.bloodMesh.setPosition(this.rightTarget.getX(), 4.0F, this.rightTarget.getZ());
                    }

                    ((Object3D) this.bloodMesh.node).animate(this.bloodMesh.animTime);
                }

                if (this.rightTarget.health == 0 && this.rightTarget.dead) {
                    this.rightTarget.health = 100;
                    this.rightTarget.dead = false;
                    this.rightTarget.state = 0;
                    this.bloodActive = false;
                    this.bloodMesh.animTime = 0;
                    this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    ++this.rightSlot;
                    this.placeRight(this.rightSlot);
                    this.rightTarget.animTime = 0;
                    ((Object3D) this.rightTarget.node).animate(this.rightTarget.animTime);
                    if (this.rightSlot > 7) {
                        this.rightTarget.setPosition(-500.0F, 0.0F, 0.0F);
                    }

                    active = false;
                }

                this.leftTarget.updateChase(GameScreen.frameDeltaMs, 1);
                if (this.leftLocked && this.bloodActive) {
                    this.bloodMesh.animTime = (int)(this.bloodMesh.animTime + GameScreen.frameDeltaMs * 0.5F);
                    if (this.bloodMesh.animTime >= 300) {
                        this.bloodActive = false;
                        this.bloodMesh.animTime = 0;
                        this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    } else {
                        this.bloodMesh.setPosition(this.leftTarget.getX(), 4.0F, this.leftTarget.getZ());
                    }

                    ((Object3D) this.bloodMesh.node).animate(this.bloodMesh.animTime);
                }

                if (this.leftTarget.health == 0 && this.leftTarget.dead) {
                    this.leftTarget.health = 100;
                    this.leftTarget.dead = false;
                    this.leftTarget.animTime = 0;
                    ((Object3D) this.leftTarget.node).animate(this.leftTarget.animTime);
                    this.leftTarget.state = 0;
                    this.bloodActive = false;
                    this.bloodMesh.animTime = 0;
                    this.bloodMesh.setPosition(-500.0F, 100.0F, 0.0F);
                    ++this.leftSlot;
                    this.placeLeft(this.leftSlot);
                    if (this.leftSlot > 7) {
                        this.leftTarget.setPosition(-500.0F, 0.0F, 0.0F);
                    }

                    active = false;
                }
            } else {
                this.leftTarget.setPosition(-500.0F, 0.0F, 0.0F);
                this.rightTarget.setPosition(-500.0F, 0.0F, 0.0F);
                this.rightTarget.hide();
            }

            if (this.isWithinRadius(-80.0F, 37.0F, 70.0F)) {
                this.resetToCheckpoint();
            } else if (this.isWithinRadius(38.0F, 81.0F, 70.0F)) {
                this.resetToCheckpoint();
            } else if (this.isWithinRadius(80.0F, -38.0F, 70.0F)) {
                this.resetToCheckpoint();
            } else if (this.isWithinRadius(-38.0F, -80.0F, 70.0F)) {
                this.resetToCheckpoint();
            }

            if (super.transform[3] < -126.0F || super.transform[3] > 126.0F || super.transform[11] < -97.0F || super.transform[11] > 97.0F) {
                this.resetToCheckpoint();
            }

            if (this.hitCount == 16) {
                // all enemies down: play the spaceship arrival cut-scene
                super.enabled = false;
                this.spaceshipMesh.animTime = (int)(this.spaceshipMesh.animTime + GameScreen.frameDeltaMs * 0.5F);
                GameScreen.camera.setPosition(-10.0F, 12.0F, -80.0F);
                GameScreen.camera.lookAtFlat(0.0F, 5.0F, -95.0F);
                if (this.spaceshipMesh.animTime > 1000) {
                    this.spaceshipMesh.animTime = 1000;
                    this.hitCount = 17;
                    super.enabled = true;
                }

                ((Object3D) this.spaceshipMesh.node).animate(this.spaceshipMesh.animTime);
            } else {
                if (super.transform[3] < 10.0F && super.transform[3] > -6.0F && super.transform[11] < -90.0F && this.hitCount == 17) {
                    ModelRegistry.camera.save();
                    if (this.completed) {
                        GameScreen2.showingPause = true;
                        GameScreen2.level = 1;
                    }

                    this.completed = true;
                }

                if (this.effectTriggered) {
                    if (this.effectMesh.animTime > 2000) {
                        this.effectTriggered = false;
                        this.effectMesh.setPosition(-200.0F, -500.0F, 200.0F);
                        this.effectMesh.setVisible(false);
                    }

                    this.effectMesh.animTime += GameScreen.frameDeltaMs;
                    this.effectMesh.setPosition(super.transform[3], super.transform[7], super.transform[11]);
                    ((Object3D) this.effectMesh.node).animate(this.effectMesh.animTime);
                }

                if (super.enabled) {
                    switch(this.pathStep) {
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

                super.updateAll();
                if (this.leftLocked) {
                    super.hitRadiusSquared = (this.leftTarget.matrix[3] - super.transform[3]) * (this.leftTarget.matrix[3] - super.transform[3]) + (this.leftTarget.matrix[11] - super.transform[11]) * (this.leftTarget.matrix[11] - super.transform[11]);
                } else if (this.rightLocked) {
                    super.hitRadiusSquared = (this.rightTarget.matrix[3] - super.transform[3]) * (this.rightTarget.matrix[3] - super.transform[3]) + (this.rightTarget.matrix[11] - super.transform[11]) * (this.rightTarget.matrix[11] - super.transform[11]);
                } else {
                    super.hitRadiusSquared = 1000.0F;
                }

            }
        }
    }

    // true when the target lies close to the line of sight in front of the player
    private boolean isPathClear(float targetX, float targetZ) {
        float aheadX = super.transform[3] - super.transform[2] * (float)Math.sqrt(1000.0);
        float aheadZ = super.transform[11] - super.transform[10] * (float)Math.sqrt(1000.0);
        float aheadDist;
        if ((aheadDist = (float)Math.sqrt((targetX - aheadX) * (targetX - aheadX) + (targetZ - aheadZ) * (targetZ - aheadZ))) + (float)Math.sqrt((targetX - super.transform[3]) * (targetX - super.transform[3]) + (targetZ - super.transform[11]) * (targetZ - super.transform[11])) - 31.0F < 1.0F) {
            return true;
        } else {
            return false;
        }
    }

    private boolean checkTargetHit(float targetX, float targetY, float targetZ) {
        float distSq = (super.transform[3] - targetX) * (super.transform[3] - targetX) + (super.transform[11] - targetZ) * (super.transform[11] - targetZ);
        float aimX = super.transform[3] - super.transform[2] * (float)Math.sqrt(distSq);
        float aimZ = super.transform[11] - super.transform[10] * (float)Math.sqrt(distSq);
        float aimDistSq = (aimX - targetX) * (aimX - targetX) + (aimZ - targetZ) * (aimZ - targetZ);
        if (aimDistSq < this.hitRadius) {
            if (!this.visible && !this.dirty) {
                this.active = false;
                this.pointMesh.setPosition(0.0F, -40.0F, 0.0F);
            } else {
                this.active = true;
                if (this.dirty) {
                    this.pointMesh.setPosition(targetX, targetY + 1.0F, targetZ);
                    this.pointMesh.setElement(0, super.transform[0] * 2.0F);
                    this.pointMesh.setElement(2, super.transform[2] * 2.0F);
                    this.pointMesh.setElement(8, super.transform[8] * 2.0F);
                    this.pointMesh.setElement(10, super.transform[10] * 2.0F);
                }

                return true;
            }
        } else {
            this.active = false;
            this.pointMesh.setPosition(0.0F, -40.0F, 0.0F);
        }

        return false;
    }

    private void resetToCheckpoint() {
        this.track.setPosition(originX, originY, originZ);
    }

    private boolean isWithinRadius(float centerX, float centerZ, float radiusSq) {
        float distSq = (centerX - super.transform[3]) * (centerX - super.transform[3]) + (centerZ - super.transform[11]) * (centerZ - super.transform[11]);
        if (distSq < radiusSq) {
            return true;
        } else {
            return false;
        }
    }

    public final void setSize(int delta, int keys) {
        if ((keys & 1) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.track.moveForward(delta * 0.02F);
            this.track.animTime += delta;
            if (this.track.animTime < 3001 || this.track.animTime > 3700) {
                this.track.animTime = 3001;
            }

            this.hudTime = 5600;
            this.findOpenDirection();
        } else if ((keys & 2) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.track.moveBackward(delta * 0.005F);
            this.track.animTime = (int)(this.track.animTime + delta * 0.5F);
            if (this.track.animTime < 3001 || this.track.animTime > 3700) {
                this.track.animTime = 3001;
            }

            this.findOpenDirection();
        } else if ((keys & 64) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.track.strafeLeft(delta / 300.0F);
            this.track.animTime += delta;
            if (this.track.animTime > 3000 || this.track.animTime < 2000) {
                this.track.animTime = 2000;
            }

            this.findOpenDirection();
        } else if ((keys & 128) != 0 && this.inputEnabled) {
            originX = super.transform[3];
            originY = super.transform[7];
            originZ = super.transform[11];
            this.track.strafeRight(delta / 300.0F);
            this.track.animTime += delta;
            if (this.track.animTime > 2000 || this.track.animTime < 1001) {
                this.track.animTime = 1001;
            }

            this.findOpenDirection();
        }

        if ((keys & 4) != 0 && this.inputEnabled) {
            this.track.turnLeft(delta / 20.0F);
            this.findOpenDirection();
        } else if ((keys & 8) != 0 && this.inputEnabled) {
            this.track.turnRight(delta / 20.0F);
            this.findOpenDirection();
        }

        if (this.actionActive && this.visible) {
            // damage only lands while the attack animation is inside its hit window
            this.busy = true;
            this.leftDistSq = (super.transform[3] - this.rightTarget.getX()) * (super.transform[3] - this.rightTarget.getX()) + (super.transform[11] - this.rightTarget.getZ()) * (super.transform[11] - this.rightTarget.getZ());
            if (this.rightLocked && this.track.animTime > this.windowStart && this.track.animTime < this.windowEnd && this.leftDistSq < 25.0F) {
                this.bloodActive = true;
                if (this.rightTarget.health > 0) {
                    this.rightTarget.health -= 20;
                    if (this.rightTarget.health < 0) {
                        this.rightTarget.health = 0;
                    }

                    limit = this.rightTarget.health;
                    if (this.rightTarget.health == 0) {
                        ++this.hitCount;
                        counters[2]++;
                    }
                }
            } else {
                this.leftDistSq = (super.transform[3] - this.leftTarget.getX()) * (super.transform[3] - this.leftTarget.getX()) + (super.transform[11] - this.leftTarget.getZ()) * (super.transform[11] - this.leftTarget.getZ());
            }

            if (this.leftLocked && this.track.animTime > this.windowStart && this.track.animTime < this.windowEnd && this.leftDistSq < 55.0F) {
                this.bloodActive = true;
                if (this.leftTarget.health > 0) {
                    this.leftTarget.health -= 20;
                    if (this.leftTarget.health < 0) {
                        this.leftTarget.health = 0;
                    }

                    limit = this.leftTarget.health;
                    if (this.leftTarget.health == 0) {
                        ++this.hitCount;
                        counters[1]++;
                    }
                }

                this.leftTarget.advance(2.0F);
            }

            if (this.track.animTime < this.minPos || this.track.animTime > this.maxPos) {
                this.track.animTime = this.minPos;
            }

            this.track.animTime = (int)(this.track.animTime + delta * 1.5F);
            this.phaseTimer = (int)(this.phaseTimer + delta * 1.5F);
            if (this.phaseTimer > this.cycleLength) {
                this.phaseTimer = 0;
                this.actionActive = false;
                this.busy = false;
                this.inputEnabled = true;
                this.randomized = false;
            }
        } else if (this.actionActive && this.dirty) {
            this.hudTime += delta;
            if (this.hudTime < 5600 || this.hudTime > 6700) {
                this.hudTime = 5600;
            }

            this.phaseTimer += delta;
            if (this.phaseTimer > 1400) {
                this.phaseTimer = 0;
                this.actionActive = false;
            }
        }

        if (keys == 0 && !this.actionActive) {
            this.track.animTime += delta;
            if (this.track.animTime < 11001 || this.track.animTime > 13000) {
                this.track.animTime = 11001;
            }

            this.findOpenDirection();
        }

        ((Object3D) this.track.node).animate(this.track.animTime);
        if (this.dirty) {
            ((Object3D) this.hudGroup).animate(this.hudTime);
        }

    }

    public final void setLevel(int keyCode) {
        switch(keyCode) {
        case -5:
        case 53:
            if (this.visible) {
                this.hitRadius = 20;
                this.inputEnabled = false;
                if (!this.randomized) {
                    // pick one of three attack animations with its own hit window
                    int pick = (new Random()).nextInt(3);
                    switch(pick) {
                    case 0:
                        this.minPos = 8601;
                        this.maxPos = 10000;
                        this.cycleLength = 1400;
                        this.windowStart = 8800;
                        this.windowEnd = 9000;
                        break;
                    case 1:
                        this.minPos = 10001;
                        this.maxPos = 11000;
                        this.cycleLength = 1000;
                        this.windowStart = 10600;
                        this.windowEnd = 10800;
                        break;
                    case 2:
                        this.minPos = 14501;
                        this.maxPos = 15300;
                        this.cycleLength = 800;
                        this.windowStart = 14700;
                        this.windowEnd = 14900;
                    }

                    this.randomized = true;
                }
            } else if (this.dirty) {
                this.inputEnabled = true;
                this.hitRadius = 2;
            }

            this.actionActive = true;
            if (this.rightLocked && this.dirty && GameScreen2.healthBarWidth > 0) {
                this.bloodActive = true;
                if (this.rightTarget.health > 0) {
                    this.rightTarget.health -= 10;
                    if (this.rightTarget.health < 0) {
                        this.rightTarget.health = 0;
                    }

                    if (this.rightTarget.health == 0) {
                        ++this.hitCount;
                        counters[2]++;
                    }

                    limit = this.rightTarget.health;
                }
            } else {
                if (!this.leftLocked || !this.dirty || GameScreen2.healthBarWidth <= 0) {
                    return;
                }

                this.bloodActive = true;
                if (this.leftTarget.health > 0) {
                    this.leftTarget.health -= 10;
                    if (this.leftTarget.health < 0) {
                        this.leftTarget.health = 0;
                    }

                    if (this.leftTarget.health == 0) {
                        ++this.hitCount;
                        counters[1]++;
                    }

                    limit = this.leftTarget.health;
                }

                this.leftTarget.advance(1.0F);
            }
            break;
        case 35:
            if (!this.busy) {
                if (this.dirty) {
                    ((Node) ParticleSystem.shadowMesh).setRenderingEnable(false);
                }

                if (!this.visible) {
                    ((Node) ParticleSystem.bodyMesh).setRenderingEnable(true);
                }

                this.visible = true;
                this.dirty = false;
            }
            break;
        case 42:
            if (!this.busy) {
                if (this.visible) {
                    ((Node) ParticleSystem.bodyMesh).setRenderingEnable(false);
                }

                if (!this.dirty) {
                    ((Node) ParticleSystem.shadowMesh).setRenderingEnable(true);
                }

                this.visible = false;
                this.dirty = true;
            }
        case 51:
        default:
            return;
        }
    }

    // turns the follow camera towards a direction that stays inside the arena
    private void findOpenDirection() {
        boolean searching = true;
        int step = 4;
        int attempts = 0;
        this.pathStep = 0;

        while (searching) {
            ++attempts;
            switch(this.pathStep) {
            case 0:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] + super.transform[2] * step;
                    float probeZ = super.transform[11] + super.transform[10] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.pathStep = 2;
                        break;
                    }
                }
                break;
            case 1:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] - super.transform[2] * step;
                    float probeZ = super.transform[11] - super.transform[10] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.pathStep = 3;
                        break;
                    }
                }
                break;
            case 2:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] + super.transform[0] * step;
                    float probeZ = super.transform[11] + super.transform[8] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.pathStep = 1;
                        break;
                    }
                }
                break;
            case 3:
                for(step = 4; step < 10; ++step) {
                    float probeX = super.transform[3] - super.transform[0] * step;
                    float probeZ = super.transform[11] - super.transform[8] * step;
                    if (probeX <= -128.0F || probeX >= 128.0F || probeZ <= -98.0F || probeZ >= 98.0F) {
                        this.pathStep = 0;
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

    public final void update() {
        this.leftTarget.render();
        this.rightTarget.render();
        this.healthMesh.render();
        this.bloodMesh.render();
        if (GameScreen2.healthBarWidth == 0) {
            this.playerBloodMesh.render();
        }

        this.markerQuarter.render();
        this.markerHalf.render();
        this.markerThreeQuarter.render();
        this.spaceshipMesh.render();
        if (active && !this.visible) {
            this.pointMesh.render();
        }

        this.effectMesh.render();

        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index].render();
        }

    }

    public final void render() {
        for(int index = 0; index < super.capacity; ++index) {
            super.particles[index].matrix[3] = 1000.0F;
            super.particles[index].matrix[7] = -100.0F;
            super.particles[index].matrix[11] = 1000.0F;
        }

        super.spawnPending = false;
        super.lifetimes[0] = -1;
        super.lifetimes[1] = 8;
        super.lifetimes[2] = 8;
        super.lifetimes[3] = -1;
        super.lifetimes[4] = -1;
        ParticleSystem.counters[0] = -1;
        ParticleSystem.counters[1] = 0;
        ParticleSystem.counters[2] = 0;
        ParticleSystem.counters[3] = -1;
        ParticleSystem.counters[4] = -1;
        this.rightSlot = 0;
        this.leftSlot = 0;
        this.placeRight(this.rightSlot);
        this.placeLeft(this.leftSlot);
        this.spaceshipMesh.animTime = 0;
        this.busy = false;
        this.visible = false;
        super.active = false;
        this.dirty = true;
        this.actionActive = false;
        this.hitCount = 0;
        ((Node) ParticleSystem.shadowMesh).setRenderingEnable(true);
        ((Node) ParticleSystem.bodyMesh).setRenderingEnable(false);
        this.inputEnabled = true;
        this.track.animTime = 0;
        GameScreen2.healthBarWidth = 80;
        this.track.setPosition(0.0F, 3.0F, 80.0F);
        this.bloodActive = false;
        this.rightTarget.health = 100;
        this.leftTarget.health = 100;
        this.rightTarget.fireDelay = 1000;
        this.healthMesh.setPosition(-84.0F, 4.0F, -4.0F);
        this.frameCount = 0;
        GameScreen2.gameOver = false;
        this.bloodMesh.setPosition(-300.0F, 0.0F, 0.0F);
        this.completed = false;
        this.effectTriggered = false;
        this.effectMesh.animTime = 0;
        this.effectMesh.setPosition(-200.0F, -500.0F, 200.0F);
        this.effectMesh.setVisible(true);
    }
}
