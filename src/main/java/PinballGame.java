import java.util.Random;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transformable;

public final class PinballGame
extends ParticleSystem {
    private float[] leftSlot;
    private float[] rightSlot;
    private float centerDistSq;
    private float distSq;
    private ChaserEnemy ball;
    private byte[] hitPoints = new byte[]{100, 100, 100, 100, 100};
    private ModelNode track;
    private ModelNode pointMarker;
    private ModelNode testBox;
    private ModelNode bloodEffect;
    private ModelNode powerEffect;
    private ModelNode healthEffect;
    private ModelNode neetuBlood;
    private ModelNode sparkEffect;
    private byte[][] gridA;
    private byte[][] gridB;
    private byte[][] activeGrid;
    private int gridHalfWidth = 124;
    private int gridHalfHeight = 52;
    private float gridWidthUnits = 31.0f;
    private float gridHeightUnits = 13.0f;
    private float cellWidth;
    private float cellHeight;
    private int scanDirection = 0;
    private boolean pressed;
    private boolean sparkActive;
    private boolean hitFlash;
    private boolean ready;
    private boolean charging;
    private boolean rangeChosen;
    private boolean gridActive;
    private boolean ballNearby;
    private Group root;
    private int rootFrame;
    private int modeTimer;
    private int hitCount;
    private int lastTile;
    private int selectedSlot;
    private int goalCount;
    private int leftHits;
    private int rightHits;
    private int ballHeight;
    private int frameCount;
    private int hitRadius = 2;
    private int minFrame;
    private int maxFrame;
    private int holdDuration = 1400;
    private int windowStart;
    private int windowEnd;

    public PinballGame(float[] arrf, ModelNode modelNode) {
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i] = new ModelNode(ModelLoader.load("/orb.m3g"));
            this.particles[i].matrix[7] = 6.0f;
        }
        this.leftSlot = new float[]{-90.0f, 10.0f, -88.0f, -5.0f, -88.0f, 10.0f, -90.0f, -5.0f};
        this.rightSlot = new float[]{90.0f, 10.0f, 88.0f, -5.0f, 88.0f, 10.0f, 90.0f, -5.0f};
        this.track = modelNode;
        this.transform = arrf;
        this.root = (Group)((Object3D)ModelRegistry.root).find(3);
        this.cellWidth = (float)(2 * this.gridHalfWidth) / this.gridWidthUnits;
        this.cellHeight = (float)(2 * this.gridHalfHeight) / this.gridHeightUnits;
        this.neetuBlood = new ModelNode(ModelLoader.load("/7s_NeetuBlood.m3g"));
        this.gridA = ModelRegistry.loader.loadMap("/B3G.nak");
        this.gridB = ModelRegistry.loader.loadMap("/B3T.nak");
        this.activeGrid = this.gridA;
        this.gridActive = true;
        this.track.resetTransform();
        this.ballHeight = 4;
        ModelRegistry.addModel(7, 8);
        this.ball = new ChaserEnemy(arrf, ModelRegistry.getModel(8));
        this.ball.setPosition(-70.0f, 4.0f, 0.0f);
        this.ball.setPathPoints(this.leftSlot);
        this.powerEffect = new ModelNode(ModelLoader.load("/7s_Power.m3g"));
        this.bloodEffect = new ModelNode(ModelLoader.load("/7s_Blood.m3g"));
        this.pointMarker = new ModelNode(ModelLoader.load("/7s_Point.m3g"));
        this.pointMarker.setScale(2.0f, 2.0f, 2.0f);
        this.testBox = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));
        this.testBox.setPosition(0.0f, 9.0f, 0.0f);
        this.healthEffect = new ModelNode(ModelLoader.load("/7s_Health.m3g"));
        this.healthEffect.setPosition(32.0f, 4.0f, 44.0f);
        this.healthEffect.setScale(2.0f, 2.0f, 2.0f);
        this.sparkEffect = new ModelNode(ModelLoader.load("/7s_Effect.m3g"));
    }

    @Override
    public final void init() {
        int n;
        if (GameScreen2.healthBarWidth == 0 && !GameScreen2.gameOver) {
            ++this.frameCount;
            this.track.animTime += Screen.frameDeltaMs;
            if (this.neetuBlood.animTime > 300) {
                this.neetuBlood.animTime = 0;
            }
            this.neetuBlood.setPosition(this.transform[3], this.transform[7], this.transform[11]);
            ModelNode modelNode = this.neetuBlood;
            modelNode.animTime = (int)((float)modelNode.animTime + 0.5f * (float)Screen.frameDeltaMs);
            if (this.track.animTime < 6701 || this.track.animTime > 8400) {
                if (this.frameCount == 1) {
                    this.track.animTime = 6701;
                }
            }
            if (this.track.animTime > 8400 && this.frameCount > 1) {
                GameScreen2.gameOver = true;
                this.enabled = true;
            }
            ((Object3D)this.neetuBlood.node).animate(this.neetuBlood.animTime);
            ((Object3D)this.track.node).animate(this.track.animTime);
            this.enabled = false;
            return;
        }

        this.distSq = (this.transform[3] - this.ball.getX()) *
                (this.transform[3] - this.ball.getX()) +
                (this.transform[11] - this.ball.getZ()) *
                        (this.transform[11] - this.ball.getZ());

        if (this.distSq < 800.0f) {
            float f = this.ball.getX();
            float f2 = this.ball.getY();
            float f3 = this.ball.getZ();
            // Point at the ball's distance straight ahead of the player
            float aimX = this.transform[3] - this.transform[2] * (float) Math.sqrt((this.transform[3] - f) * (this.transform[3] - f) + (this.transform[11] - f3) * (this.transform[11] - f3));
            float aimZ = this.transform[11] - this.transform[10] * (float) Math.sqrt((this.transform[3] - f) * (this.transform[3] - f) + (this.transform[11] - f3) * (this.transform[11] - f3));
            float hitDist = (aimX - f) * (aimX - f) + (aimZ - f3) * (aimZ - f3);
            if (hitDist < (float)this.hitRadius && (this.visible || this.dirty)) {
                this.active = true;
                if (this.dirty) {
                    this.pointMarker.setPosition(f, f2 + 2.0f, f3);
                    this.pointMarker.setElement(0, this.transform[0] * 2.0f);
                    this.pointMarker.setElement(2, this.transform[2] * 2.0f);
                    this.pointMarker.setElement(8, this.transform[8] * 2.0f);
                    this.pointMarker.setElement(10, this.transform[10] * 2.0f);
                }
                ballNearby = true;
            } else {
                this.active = false;
                this.pointMarker.setPosition(0.0f, -40.0f, 0.0f);
                ballNearby = false;
            }
            this.limit = this.ball.health;
        } else {
            this.ballNearby = false;
            this.active = false;
            this.pointMarker.setPosition(0.0f, -80.0f, 0.0f);
        }
        if (this.transform[3] < -10.0f) {
            if (this.ball.damaged) {
                this.ball.damaged = false;
                this.track.moveBackward(1.0f);
            }
            this.ball.update(Screen.frameDeltaMs);
            if (this.ball.state == 0) {
                this.centerDistSq = (this.transform[3] - this.ball.getX()) *
                        (this.transform[3] - this.ball.getX()) +
                        (this.transform[11] - this.ball.getZ()) *
                                (this.transform[11] - this.ball.getZ());
                if (this.centerDistSq < 110.0f) {
                    this.restoreCheckpoint();
                    this.track.moveBackward(2.0f);
                }
            } else {
                this.ball.setPosition(-200.0f, -1000.0f, 0.0f);
            }
        } else if (this.transform[3] > 10.0f) {
            this.ball.update(Screen.frameDeltaMs);
            if (this.ball.state == 0) {
                this.centerDistSq = (this.transform[3] - this.ball.getX()) *
                        (this.transform[3] - this.ball.getX()) +
                        (this.transform[11] - this.ball.getZ()) *
                                (this.transform[11] - this.ball.getZ());
                if (this.centerDistSq < 50.0f) {
                    this.restoreCheckpoint();
                    this.track.moveBackward(2.0f);
                }
            } else {
                this.ball.setPosition(-200.0f, -1000.0f, 0.0f);
            }
        }
        if (this.gridActive) {
            int col = (int)((this.transform[3] + (float)this.gridHalfWidth) / this.cellWidth);
            int row = (int)((this.transform[11] + (float)this.gridHalfHeight) / this.cellHeight);
            n = 0;
            if (this.transform[3] <= -122.0f || this.transform[3] >= 122.0f ||
                    this.transform[11] <= -51.0f || this.transform[11] >= 51.0f) {
                n = 1;
            } else if (this.activeGrid[row][col] == 1) {
                n = 1;
            } else {
                if (this.activeGrid[row][col] == 2 && this.lastTile == 0) {
                    if (this.hitPoints[0] > 0 && this.leftHits == 0) {
                        this.selectedSlot = 0;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.ball.state = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.setPosition(-70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.leftSlot);
                        this.limit = this.hitPoints[0];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                    if (this.hitPoints[1] > 0 && this.leftHits == 1) {
                        this.selectedSlot = 1;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.ball.state = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.setPosition(-70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.leftSlot);
                        this.limit = this.hitPoints[1];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                }
                if (this.activeGrid[row][col] == 3 && this.lastTile == 0) {
                    if (this.hitPoints[2] > 0 && this.rightHits == 0) {
                        this.selectedSlot = 2;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.state = 0;
                        this.ball.setPosition(70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.rightSlot);
                        this.limit = this.hitPoints[2];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                    if (this.hitPoints[3] > 0 && this.rightHits == 1) {
                        this.selectedSlot = 3;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.state = 0;
                        this.ball.setPosition(70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.rightSlot);
                        this.limit = this.hitPoints[3];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                }
                if (this.activeGrid[row][col] == 6 &&
                        this.transform[7] < 24.0f &&
                        this.ballHeight != 24 &&
                        this.goalCount == 4) {
                    this.enabled = false;
                    ++this.hitCount;
                    if (this.hitCount < 20) {
                        ((Transformable)ModelRegistry.getChild2(12, 2)).translate(0.0f, 1.0f, 0.0f);
                        this.transform[7] = this.transform[7] + 1.0f;
                        Screen.camera.setPosition(this.transform[3], 30.0f, this.transform[11] + 5.0f);
                        Screen.camera.lookAtFlat(this.transform[3], this.transform[7], this.transform[11]);
                        this.track.animTime = 1001;
                        ((Object3D)this.track.node).animate(this.track.animTime);
                    } else {
                        this.gridActive = false;
                        ((Transformable)ModelRegistry.getChild2(12, 2)).setTranslation(0.0f, 20.0f, 0.0f);
                        this.activeGrid = this.gridB;
                        this.ballHeight = 24;
                        this.hitCount = 0;
                        this.ball.height = 20.0f;
                        this.hitPoints[0] = 100;
                        this.hitPoints[1] = 100;
                        this.hitPoints[2] = 100;
                        this.hitPoints[3] = 100;
                        this.enabled = true;
                        this.transform[7] = 24.0f;
                    }
                }
                this.lastTile = this.activeGrid[row][col];
            }
            if (n != 0) {
                this.restoreCheckpoint();
            }
        } else {
            int col = (int)((this.transform[3] + (float)this.gridHalfWidth) / this.cellWidth);
            int row = (int)((this.transform[11] + (float)this.gridHalfHeight) / this.cellHeight);
            n = 0;
            tileCheck: {
                if (this.transform[3] <= -122.0f || this.transform[3] >= 122.0f ||
                        this.transform[11] <= -51.0f || this.transform[11] >= 51.0f) {
                    n = 1;
                } else if (this.activeGrid[row][col] == 1) {
                    n = 1;
                } else {
                    if (this.activeGrid[row][col] == 5) {
                        this.enabled = false;
                        this.transform[7] = this.transform[7] - 1.0f;
                        if (this.transform[7] < 5.0f) {
                            this.transform[7] = 4.0f;
                            this.track.animTime += Screen.frameDeltaMs;
                            if (this.track.animTime < 6701) {
                                this.track.animTime = 6701;
                            }
                            if (this.track.animTime > 8400) {
                                GameScreen2.gameOver = true;
                            }
                            ((Object3D)this.track.node).animate(this.track.animTime);
                            this.enabled = false;
                            n = 0;
                            break tileCheck;
                        }
                    }
                    if (this.activeGrid[row][col] == 9 && this.hitPoints[0] > 0) {
                        this.selectedSlot = 0;
                        this.ballHeight = 24;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.ball.state = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.setPosition(-70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.leftSlot);
                        this.limit = this.hitPoints[0];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                    if (this.activeGrid[row][col] == 8 && this.hitPoints[1] > 0) {
                        this.selectedSlot = 1;
                        this.ball.state = 0;
                        this.hitFlash = false;
                        this.bloodEffect.animTime = 0;
                        this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
                        this.ball.setPosition(70.0f, this.ballHeight, 0.0f);
                        this.ball.setPathPoints(this.rightSlot);
                        this.limit = this.hitPoints[1];
                        this.ball.health = this.limit;
                        this.active = false;
                    }
                    if (this.activeGrid[row][col] == 10 && this.goalCount == 6) {
                        this.enabled = false;
                        ++this.hitCount;
                        if (this.hitCount < 20) {
                            ((Transformable)ModelRegistry.getChild2(12, 0)).translate(0.0f, 1.0f, 0.0f);
                        } else {
                            this.enabled = true;
                            GameScreen2.showingPause = true;
                            GameScreen2.level = 5;
                        }
                    }
                    this.lastTile = this.activeGrid[row][col];
                }
            }
            if (n != 0) {
                this.restoreCheckpoint();
            }
        }
        if (this.hitFlash) {
            ModelNode modelNode = this.bloodEffect;
            modelNode.animTime = (int)((float)modelNode.animTime + 0.5f * (float)Screen.frameDeltaMs);
            if (this.bloodEffect.animTime >= 300) {
                this.hitFlash = false;
                this.bloodEffect.animTime = 0;
                this.bloodEffect.setPosition(-500.0f, 100.0f, 0.0f);
            } else {
                this.bloodEffect.setPosition(this.ball.getX(), this.ball.getY(), this.ball.getZ());
            }
            ((Object3D)this.bloodEffect.node).animate(this.bloodEffect.animTime);
        }
        float f4 = (this.transform[3] - this.healthEffect.getX()) *
                (this.transform[3] - this.healthEffect.getX()) +
                (this.transform[11] - this.healthEffect.getZ()) *
                        (this.transform[11] - this.healthEffect.getZ());
        if (f4 < 2.0f) {
            this.sparkActive = true;
            GameScreen2.healthBarWidth = 80;
            this.healthEffect.setPosition(1000.0f, 0.0f, 0.0f);
        }
        this.healthEffect.animTime += Screen.frameDeltaMs;
        ((Object3D)this.healthEffect.node).animate(this.healthEffect.animTime);
        if (this.sparkActive) {
            if (this.sparkEffect.animTime > 2000) {
                this.sparkActive = false;
                this.sparkEffect.setPosition(-200.0f, -500.0f, 200.0f);
                this.sparkEffect.setVisible(false);
            }
            this.sparkEffect.animTime += Screen.frameDeltaMs;
            this.sparkEffect.setPosition(this.transform[3], this.transform[7], this.transform[11]);
            ((Object3D)this.sparkEffect.node).animate(this.sparkEffect.animTime);
        }
        switch (this.scanDirection) {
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
        if (this.ballNearby) {
            this.hitRadiusSquared = (this.ball.matrix[3] - this.transform[3]) *
                    (this.ball.matrix[3] - this.transform[3]) +
                    (this.ball.matrix[11] - this.transform[11]) *
                            (this.ball.matrix[11] - this.transform[11]);
        } else {
            this.hitRadiusSquared = 1000.0f;
        }
    }

    private void restoreCheckpoint() {
        this.track.setPosition(this.originX, this.originY, this.originZ);
    }

    @Override
    public final void setSize(int n, int n2) {
        if ((n2 & 0x1) != 0 && this.ready) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.track.moveForward((float)n * 0.02f);
            this.track.animTime += n;
            if (this.track.animTime < 3001 || this.track.animTime > 3700) {
                this.track.animTime = 3001;
            }
            this.rootFrame = 5600;
            this.chooseDirection();
        } else if ((n2 & 0x2) != 0 && this.ready) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.track.moveBackward((float)n * 0.005f);
            this.track.animTime += n;
            if (this.track.animTime < 3001 || this.track.animTime > 3700) {
                this.track.animTime = 3001;
            }
            this.chooseDirection();
        } else if ((n2 & 0x40) != 0 && this.ready) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.track.strafeLeft((float)n / 300.0f);
            this.track.animTime += n;
            if (this.track.animTime > 1500) {
                this.track.animTime = 0;
            }
            this.chooseDirection();
        } else if ((n2 & 0x80) != 0 && this.ready) {
            this.originX = this.transform[3];
            this.originY = this.transform[7];
            this.originZ = this.transform[11];
            this.track.strafeRight((float)n / 300.0f);
            this.track.animTime += n;
            if (this.track.animTime > 1500) {
                this.track.animTime = 0;
            }
            this.chooseDirection();
        }
        if ((n2 & 0x4) != 0 && this.ready) {
            this.track.turnLeft((float)n / 20.0f);
            this.chooseDirection();
        } else if ((n2 & 0x8) != 0 && this.ready) {
            this.track.turnRight((float)n / 20.0f);
            this.chooseDirection();
        }
        if (this.pressed && this.visible) {
            this.charging = true;
            float f = (this.transform[3] - this.ball.getX()) *
                    (this.transform[3] - this.ball.getX()) +
                    (this.transform[11] - this.ball.getZ()) *
                            (this.transform[11] - this.ball.getZ());
            if (this.ballNearby &&
                    this.track.animTime > this.windowStart &&
                    this.track.animTime < this.windowEnd &&
                    f < 160.0f) {
                this.hitFlash = true;
                this.ball.health -= 10;
                this.limit -= 10;
                this.hitPoints[this.selectedSlot] = (byte)this.limit;
                if (this.hitPoints[this.selectedSlot] <= 0) {
                    this.hitPoints[this.selectedSlot] = 0;
                    this.ball.health = 0;
                    this.limit = 0;
                    if (this.transform[3] < 0.0f) {
                        ++this.leftHits;
                    } else if (this.transform[3] > 0.0f) {
                        ++this.rightHits;
                    }
                    ++this.goalCount;
                    ++this.counters[4];
                }
            }
            if (this.track.animTime < this.minFrame || this.track.animTime > this.maxFrame) {
                this.track.animTime = this.minFrame;
            }
            this.track.animTime += n;
            this.modeTimer += n;
            if (this.modeTimer > this.holdDuration) {
                this.modeTimer = 0;
                this.pressed = false;
                this.ready = true;
                this.charging = false;
                this.rangeChosen = false;
            }
        } else if (this.pressed && this.dirty) {
            if (this.rootFrame < 5600 || this.rootFrame > 6700) {
                this.rootFrame = 5600;
            }
            this.rootFrame += n;
            this.modeTimer += n;
            if (this.modeTimer > 1400) {
                this.modeTimer = 0;
                this.pressed = false;
                this.ready = true;
            }
        }
        if (n2 == 0 && !this.pressed) {
            this.track.animTime += n;
            if (this.track.animTime < 11001 || this.track.animTime > 13000) {
                this.track.animTime = 11001;
            }
            this.chooseDirection();
        }
        ((Object3D)this.track.node).animate(this.track.animTime);
        if (this.dirty) {
            ((Object3D)this.root).animate(this.rootFrame);
        }
    }

    @Override
    public final void setLevel(int n) {
        switch (n) {
            case -5:
            case 53: {
                if (this.visible) {
                    this.hitRadius = 20;
                    this.ready = false;
                    if (!this.rangeChosen) {
                        int n2 = new Random().nextInt(3);
                        switch (n2) {
                            case 0: {
                                this.minFrame = 8601;
                                this.maxFrame = 10000;
                                this.holdDuration = 1400;
                                this.windowStart = 8800;
                                this.windowEnd = 9000;
                                break;
                            }
                            case 1: {
                                this.minFrame = 10001;
                                this.maxFrame = 11000;
                                this.holdDuration = 1000;
                                this.windowStart = 10600;
                                this.windowEnd = 10800;
                                break;
                            }
                            case 2: {
                                this.minFrame = 14501;
                                this.maxFrame = 15300;
                                this.holdDuration = 800;
                                this.windowStart = 14700;
                                this.windowEnd = 14900;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        this.rangeChosen = true;
                    }
                } else if (this.dirty) {
                    this.ready = true;
                    this.hitRadius = 2;
                }
                this.pressed = true;
                if (this.ballNearby && this.ball.health > 0 && this.dirty && GameScreen2.healthBarWidth > 0) {
                    this.hitFlash = true;
                    this.ball.health -= 2;
                    this.limit -= 2;
                    this.hitPoints[this.selectedSlot] = (byte)this.limit;
                    if (this.hitPoints[this.selectedSlot] <= 0) {
                        if (this.transform[3] < 0.0f) {
                            ++this.leftHits;
                        } else if (this.transform[3] > 0.0f) {
                            ++this.rightHits;
                        }
                        ++this.goalCount;
                        ++this.counters[4];
                        this.ball.health = 0;
                        this.limit = 0;
                        this.hitPoints[this.selectedSlot] = 0;
                    }
                }
                break;
            }
            case 35: {
                if (!this.charging) {
                    if (this.dirty) {
                        ((Node)ParticleSystem.shadowMesh).setRenderingEnable(false);
                    }
                    if (!this.visible) {
                        ((Node)ParticleSystem.bodyMesh).setRenderingEnable(true);
                    }
                    this.visible = true;
                    this.dirty = false;
                    return;
                }
                break;
            }
            case 42: {
                if (!this.charging) {
                    if (this.visible) {
                        ((Node)ParticleSystem.bodyMesh).setRenderingEnable(false);
                    }
                    if (!this.dirty) {
                        ((Node)ParticleSystem.shadowMesh).setRenderingEnable(true);
                    }
                    this.visible = false;
                    this.dirty = true;
                    return;
                }
                break;
            }
            case 51: {
                return;
            }
            default: {
                break;
            }
        }
    }

    // Probes ahead along the current direction and turns to the next one while a wall is close.
    private void chooseDirection() {
        int n = 0;
        int n2 = 4;
        boolean bl = true;
        this.scanDirection = 0;
        while (bl) {
            ++n;
            switch (this.scanDirection) {
                case 0: {
                    for (n2 = 4; n2 < 10; ++n2) {
                        float f = this.transform[3] + this.transform[2] * (float)n2;
                        float f2 = this.transform[11] + this.transform[10] * (float)n2;
                        int n3 = (int)((f + (float)this.gridHalfWidth) / this.cellWidth);
                        int n4 = (int)((f2 + (float)this.gridHalfHeight) / this.cellHeight);
                        if (f <= -122.0f || f >= 122.0f || f2 <= -51.0f || f2 >= 51.0f) break;
                        if (this.activeGrid[n4][n3] == 1) break;
                    }
                    if (n2 < 10) {
                        this.scanDirection = 2;
                    }
                    break;
                }
                case 1: {
                    for (n2 = 4; n2 < 10; ++n2) {
                        float f = this.transform[3] - this.transform[2] * (float)n2;
                        float f3 = this.transform[11] - this.transform[10] * (float)n2;
                        int n5 = (int)((f + (float)this.gridHalfWidth) / this.cellWidth);
                        int n6 = (int)((f3 + (float)this.gridHalfHeight) / this.cellHeight);
                        if (f <= -122.0f || f >= 122.0f || f3 <= -51.0f || f3 >= 51.0f) break;
                        if (this.activeGrid[n6][n5] == 1) break;
                    }
                    if (n2 < 10) {
                        this.scanDirection = 3;
                    }
                    break;
                }
                case 2: {
                    for (n2 = 4; n2 < 10; ++n2) {
                        float f = this.transform[3] + this.transform[0] * (float)n2;
                        float f4 = this.transform[11] + this.transform[8] * (float)n2;
                        int n7 = (int)((f + (float)this.gridHalfWidth) / this.cellWidth);
                        int n8 = (int)((f4 + (float)this.gridHalfHeight) / this.cellHeight);
                        if (f <= -122.0f || f >= 122.0f || f4 <= -51.0f || f4 >= 51.0f) break;
                        if (this.activeGrid[n8][n7] == 1) break;
                    }
                    if (n2 < 10) {
                        this.scanDirection = 1;
                    }
                    break;
                }
                case 3: {
                    for (n2 = 4; n2 < 10; ++n2) {
                        float f = this.transform[3] - this.transform[0] * (float)n2;
                        float f5 = this.transform[11] - this.transform[8] * (float)n2;
                        int n9 = (int)((f + (float)this.gridHalfWidth) / this.cellWidth);
                        int n10 = (int)((f5 + (float)this.gridHalfHeight) / this.cellHeight);
                        if (f <= -122.0f || f >= 122.0f || f5 <= -51.0f || f5 >= 51.0f) break;
                        if (this.activeGrid[n10][n9] == 1) break;
                    }
                    if (n2 < 10) {
                        this.scanDirection = 0;
                    }
                }
            }
            if (n2 < 10 && n <= 8) continue;
            bl = false;
        }
    }

    @Override
    public final void update() {
        this.ball.render();
        this.powerEffect.render();
        this.healthEffect.render();
        this.bloodEffect.render();
        if (this.active && this.limit > 0) {
            this.pointMarker.render();
        }
        this.neetuBlood.render();
        this.sparkEffect.render();
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i].render();
        }
    }

    @Override
    public final void render() {
        for (int i = 0; i < this.capacity; ++i) {
            this.particles[i].matrix[3] = 1000.0f;
            this.particles[i].matrix[7] = -100.0f;
            this.particles[i].matrix[11] = 1000.0f;
        }
        this.lifetimes[0] = -1;
        this.lifetimes[1] = -1;
        this.lifetimes[2] = -1;
        this.lifetimes[3] = -1;
        this.lifetimes[4] = 6;
        this.counters[0] = -1;
        this.counters[1] = -1;
        this.counters[2] = -1;
        this.counters[3] = -1;
        this.counters[4] = 0;
        this.track.animTime = 0;
        this.track.setPosition(-50.0f, 4.0f, 40.0f);
        this.ballHeight = 4;
        this.hitFlash = false;
        this.ready = true;
        this.enabled = true;
        this.visible = false;
        this.dirty = true;
        this.gridActive = true;
        this.selectedSlot = 0;
        this.hitCount = 0;
        ((Node)ParticleSystem.shadowMesh).setRenderingEnable(true);
        ((Node)ParticleSystem.bodyMesh).setRenderingEnable(false);
        ((Transformable)ModelRegistry.getChild2(12, 2)).setTranslation(0.0f, 0.0f, 0.0f);
        ((Transformable)ModelRegistry.getChild2(12, 0)).setTranslation(0.0f, 0.0f, 0.0f);
        ModelRegistry.camera.save();
        this.healthEffect.setPosition(32.0f, 4.0f, 44.0f);
        this.ball.health = 100;
        this.ball.setPosition(-80.0f, 4.0f, 0.0f);
        this.hitPoints[0] = 100;
        this.hitPoints[1] = 100;
        this.hitPoints[2] = 100;
        this.hitPoints[3] = 100;
        this.hitPoints[4] = 100;
        this.frameCount = 0;
        GameScreen2.gameOver = false;
        this.bloodEffect.setPosition(-300.0f, 0.0f, 0.0f);
        this.sparkActive = false;
        this.sparkEffect.animTime = 0;
        this.sparkEffect.setPosition(-200.0f, -500.0f, 200.0f);
        this.sparkEffect.setVisible(true);
    }
}
