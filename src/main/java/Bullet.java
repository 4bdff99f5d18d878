import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class Bullet extends ModelNode {
    private float distanceSq;
    private boolean hitTriggered;
    public byte health = 100;
    public byte lives = 3; // Lives left
    public boolean active = true;
    private boolean pathFollowing = true;
    private int fireTimer;
    private int elapsed;
    private float[] playerPos;
    private float[] path;
    public int state;
    private ModelNode leftSprite;
    private ModelNode rightSprite;
    private float stepX;
    private float stepZ;
    public boolean dead;
    public int targetX;
    public int targetZ;
    private byte waypointIndex;

    public Bullet(float[] pos, Node model) {
        node = model;
        setPosition(-10.0F, 3.0F, 10.0F);
        playerPos = pos;
        leftSprite = new ModelNode(ModelLoader.load("/7s_BulletG.m3g"));
        leftSprite.setPosition(-200.0F, -8.0F, 0.0F);
        rightSprite = new ModelNode(ModelLoader.load("/7s_BulletG.m3g"));
        rightSprite.setPosition(-200.0F, -8.0F, 0.0F);
    }

    public final void setPath(float[] path) {
        this.path = path;
    }

    public final void update(int delta) {
        distanceSq = (playerPos[3] - getX()) * (playerPos[3] - getX())
                   + (playerPos[11] - getZ()) * (playerPos[11] - getZ());

        lookAt(playerPos[3], 0.0F, playerPos[11]);

        elapsed += delta;

        // Fire a pair of bullets
        if (!hitTriggered && elapsed > 2000 && distanceSq < 4000.0F) {
            hitTriggered = true;

            leftSprite.setPosition(matrix[3] - matrix[0] * 0.3F, matrix[7] + 0.5F, matrix[11] - matrix[8] * 0.3F);
            leftSprite.setElement(0, matrix[0]);
            leftSprite.setElement(2, matrix[2]);
            leftSprite.setElement(8, matrix[8]);
            leftSprite.setElement(10, matrix[10]);

            rightSprite.setPosition(matrix[3] + matrix[0] * 0.3F, matrix[7] + 0.5F, matrix[11] + matrix[8] * 0.3F);
            rightSprite.setElement(0, matrix[0]);
            rightSprite.setElement(2, matrix[2]);
            rightSprite.setElement(8, matrix[8]);
            rightSprite.setElement(10, matrix[10]);

            stepX = (playerPos[3] - matrix[3]) * 0.1F;
            stepZ = (playerPos[11] - matrix[11]) * 0.1F;
        }

        // Bullet flight and hit detection
        if (hitTriggered && distanceSq < 4000.0F) {
            fireTimer += delta;
            leftSprite.translate(stepX, 0.0F, stepZ);
            rightSprite.translate(stepX, 0.0F, stepZ);

            float hitLeft = (playerPos[3] - leftSprite.getX()) * (playerPos[3] - leftSprite.getX())
                          + (playerPos[11] - leftSprite.getZ()) * (playerPos[11] - leftSprite.getZ());
            float hitRight = (playerPos[3] - rightSprite.getX()) * (playerPos[3] - rightSprite.getX())
                           + (playerPos[11] - rightSprite.getZ()) * (playerPos[11] - rightSprite.getZ());

            if ((hitLeft < 7.0F || hitRight < 7.0F) && health > 0 && GameScreen2.healthBarWidth > 0) {
                GameScreen2.healthBarWidth -= 6;
                if (MainMIDlet.vibrationEnabled) MainMIDlet.vibrate();
                if (GameScreen2.healthBarWidth < 0) GameScreen2.healthBarWidth = 0;

                elapsed = 0;
                fireTimer = 0;
                hitTriggered = false;
                leftSprite.setPosition(0.0F, -8.0F, 200.0F);
                rightSprite.setPosition(0.0F, -8.0F, 200.0F);
            } else if (fireTimer > 3000) {
                leftSprite.setPosition(0.0F, -8.0F, 200.0F);
                rightSprite.setPosition(0.0F, -8.0F, 200.0F);
                fireTimer = 0;
                elapsed = 0;
                hitTriggered = false;
            }
        }

        // Walking back to the target point
        if (!active && health > 0) {
            animTime += delta;
            if (animTime > 1000) animTime = 0;

            float distToTargetSq = (targetX - matrix[3]) * (targetX - matrix[3])
                                 + (targetZ - matrix[11]) * (targetZ - matrix[11]);
            if (distToTargetSq > 2.0F) {
                translate((targetX - matrix[3]) * delta * 0.001F, 0.0F, (targetZ - matrix[11]) * delta * 0.001F);
            } else {
                active = true;
            }
            return;
        }

        // Follow the player
        if (distanceSq < 2000.0F && state == 0 && health > 0) {
            animTime += delta;
            if (animTime > 1000) animTime = 0;

            if (distanceSq < 200.0F) {
                translate((matrix[3] - playerPos[3]) * delta * 0.001F, 0.0F, (matrix[11] - playerPos[11]) * delta * 0.001F);
                pathFollowing = false;
            }

            if (pathFollowing) {
                translate((playerPos[3] - matrix[3]) * delta * 0.001F, 0.0F, (playerPos[11] - matrix[11]) * delta * 0.001F);
                elapsed += delta;
                pathFollowing = distanceSq >= 400.0F;
            } else if (!pathFollowing && active) {
                distanceSq = (path[waypointIndex] - matrix[3]) * (path[waypointIndex] - matrix[3])
                           + (path[waypointIndex + 2] - matrix[11]) * (path[waypointIndex + 2] - matrix[11]);
                if (distanceSq > 1.0F) {
                    translate((path[waypointIndex] - matrix[3]) * 0.1F, 0.0F, (path[waypointIndex + 2] - matrix[11]) * 0.1F);
                } else {
                    waypointIndex += 3;
                    if (waypointIndex > 11) waypointIndex = 0;
                }
            } else {
                pathFollowing = true;
            }
        }

        // Death sequence
        if (health == 0 && state == 0) {
            animTime += delta;
            if (animTime > 1990) {
                leftSprite.setPosition(0.0F, -8.0F, 200.0F);
                rightSprite.setPosition(0.0F, -8.0F, 200.0F);
                dead = true;
                state = 1;
                lives--;
                hitTriggered = false;
                return; // Don't call animate after setting dead
            }
        }

        ((Object3D) node).animate(animTime);
    }

    public final void reset() {
        leftSprite.setPosition(0.0F, -8.0F, 200.0F);
        rightSprite.setPosition(0.0F, -8.0F, 200.0F);
    }

    public final void render() {
        ModelNode.scratchTransform.set(matrix);
        Screen.graphics3D.render(node, ModelNode.scratchTransform);
        leftSprite.render();
        rightSprite.render();
    }
}
