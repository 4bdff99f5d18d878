/*
 * Drives one enemy that faces the player on each update, fires a pair of shots at it, and switches
 * between chasing, backing off, patrolling a waypoint path and walking back to a target point.
 * Each update reads the player's position from the shared playerPos matrix, using elements 3 and
 * 11 as X and Z, and a hit lowers GameScreen2.healthBarWidth directly. setPath must be called
 * before the patrol branch runs, because that branch reads path. update advances its timers by
 * delta and ends by animating the node unless it returns early, and render draws the body and both
 * shots.
 */
import javax.microedition.m3g.Node;

public final class Bullet extends ModelNode {
    /**
     * Squared XZ distance to the player, recomputed at the start of each update; the patrol branch
     * overwrites it with the distance to the current waypoint for the rest of that update.
     */
    private float distanceSq;
    private boolean firing;
    public byte health = 100;
    public byte lives = 3; // Lives left
    public boolean onWalkableGround = true;
    private boolean chasing = true;
    /**
     * Milliseconds the current pair of shots has been in flight; past 3000 the shots are parked
     * and the cycle restarts.
     */
    private int flightTime;
    /**
     * Milliseconds since the last shot cycle ended; a new pair fires once this passes 2000. While
     * chasing it advances twice per update, so reloading is faster.
     */
    private int elapsed;
    private float[] playerPos;
    /**
     * Waypoints stored as consecutive X, Y, Z triples; only X and Z are used, and the index wraps
     * after four waypoints, so 12 floats are read.
     */
    private float[] path;
    public int state;
    private ModelNode leftShot;
    private ModelNode rightShot;
    private float stepX;
    private float stepZ;
    public boolean dead;
    public int targetX;
    public int targetZ;
    /**
     * Offset of the current waypoint's X in path: 0, 3, 6 or 9.
     */
    private byte waypointIndex;

    public Bullet(float[] playerPos, Node model) {
        node = model;
        setPosition(-10.0F, 3.0F, 10.0F);
        this.playerPos = playerPos;
        // Both shots start parked away from the play area so they stay out of view until fired.
        leftShot = new ModelNode(ModelLoader.load("/7s_BulletG.m3g"));
        leftShot.setPosition(-200.0F, -8.0F, 0.0F);
        rightShot = new ModelNode(ModelLoader.load("/7s_BulletG.m3g"));
        rightShot.setPosition(-200.0F, -8.0F, 0.0F);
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
        if (!firing && elapsed > 2000 && distanceSq < 4000.0F) {
            firing = true;

            // Places the left shot 0.3 units to the side along the first column of the enemy's
            // matrix and 0.5 above it, then copies elements 0, 2, 8 and 10 so the shot shares the
            // enemy's rotation about the vertical axis.
            leftShot.setPosition(matrix[3] - matrix[0] * 0.3F, matrix[7] + 0.5F, matrix[11] - matrix[8] * 0.3F);
            leftShot.setElement(0, matrix[0]);
            leftShot.setElement(2, matrix[2]);
            leftShot.setElement(8, matrix[8]);
            leftShot.setElement(10, matrix[10]);

            rightShot.setPosition(matrix[3] + matrix[0] * 0.3F, matrix[7] + 0.5F, matrix[11] + matrix[8] * 0.3F);
            rightShot.setElement(0, matrix[0]);
            rightShot.setElement(2, matrix[2]);
            rightShot.setElement(8, matrix[8]);
            rightShot.setElement(10, matrix[10]);

            // The step is a tenth of the enemy-to-player offset at firing time and is applied once
            // per update without scaling by delta, so the shots cover that offset in ten updates;
            // a player 30 units away in X gives stepX = 3.
            stepX = (playerPos[3] - matrix[3]) * 0.1F;
            stepZ = (playerPos[11] - matrix[11]) * 0.1F;
        }

        // Bullet flight and hit detection
        if (firing && distanceSq < 4000.0F) {
            // Shots only move while the player stays within distanceSq 4000, about 63 units;
            // otherwise they hold still and flightTime pauses.
            flightTime += delta;
            leftShot.translate(stepX, 0.0F, stepZ);
            rightShot.translate(stepX, 0.0F, stepZ);

            float leftShotDistSq = (playerPos[3] - leftShot.getX()) * (playerPos[3] - leftShot.getX())
                          + (playerPos[11] - leftShot.getZ()) * (playerPos[11] - leftShot.getZ());
            float rightShotDistSq = (playerPos[3] - rightShot.getX()) * (playerPos[3] - rightShot.getX())
                           + (playerPos[11] - rightShot.getZ()) * (playerPos[11] - rightShot.getZ());

            // A hit needs either shot within sqrt(7), about 2.6 units, of the player in XZ; each
            // hit takes 6 from the bar, clamped at zero, and restarts the reload timer.
            if ((leftShotDistSq < 7.0F || rightShotDistSq < 7.0F) && health > 0 && GameScreen2.healthBarWidth > 0) {
                GameScreen2.healthBarWidth -= 6;
                if (MainMIDlet.vibrationEnabled) MainMIDlet.vibrate();
                if (GameScreen2.healthBarWidth < 0) GameScreen2.healthBarWidth = 0;

                elapsed = 0;
                flightTime = 0;
                firing = false;
                leftShot.setPosition(0.0F, -8.0F, 200.0F);
                rightShot.setPosition(0.0F, -8.0F, 200.0F);
            } else if (flightTime > 3000) {
                leftShot.setPosition(0.0F, -8.0F, 200.0F);
                rightShot.setPosition(0.0F, -8.0F, 200.0F);
                flightTime = 0;
                elapsed = 0;
                firing = false;
            }
        }

        // Walking back to the target point
        if (!onWalkableGround && health > 0) {
            // Each update covers delta/1000 of the remaining offset, so with delta 50 it closes 5%
            // per step until within sqrt(2). The early return skips following, the death check and
            // node.animate.
            animTime += delta;
            if (animTime > 1000) animTime = 0;

            float distToTargetSq = (targetX - matrix[3]) * (targetX - matrix[3])
                                 + (targetZ - matrix[11]) * (targetZ - matrix[11]);
            if (distToTargetSq > 2.0F) {
                translate((targetX - matrix[3]) * delta * 0.001F, 0.0F, (targetZ - matrix[11]) * delta * 0.001F);
            } else {
                onWalkableGround = true;
            }
            return;
        }

        // Follow the player
        if (distanceSq < 2000.0F && state == 0 && health > 0) {
            animTime += delta;
            if (animTime > 1000) animTime = 0;

            // Inside distanceSq 200, about 14 units, the enemy steps away from the player and
            // stops chasing.
            if (distanceSq < 200.0F) {
                translate((matrix[3] - playerPos[3]) * delta * 0.001F, 0.0F, (matrix[11] - playerPos[11]) * delta * 0.001F);
                chasing = false;
            }

            if (chasing) {
                translate((playerPos[3] - matrix[3]) * delta * 0.001F, 0.0F, (playerPos[11] - matrix[11]) * delta * 0.001F);
                elapsed += delta;
                // Chasing continues until the player is within distanceSq 400, which is 20 units.
                chasing = distanceSq >= 400.0F;
            } else if (!chasing && onWalkableGround) {
                // Patrol moves toward path[waypointIndex] and path[waypointIndex + 2], covering
                // 10% of the remaining offset per update regardless of delta.
                distanceSq = (path[waypointIndex] - matrix[3]) * (path[waypointIndex] - matrix[3])
                           + (path[waypointIndex + 2] - matrix[11]) * (path[waypointIndex + 2] - matrix[11]);
                if (distanceSq > 1.0F) {
                    translate((path[waypointIndex] - matrix[3]) * 0.1F, 0.0F, (path[waypointIndex + 2] - matrix[11]) * 0.1F);
                } else {
                    // Advances to the next triple once within one unit; after the fourth waypoint
                    // 9 + 3 = 12 exceeds 11, so the index returns to 0.
                    waypointIndex += 3;
                    if (waypointIndex > 11) waypointIndex = 0;
                }
            } else {
                chasing = true;
            }
        }

        // Death sequence
        if (health == 0 && state == 0) {
            // The death animation plays for just under two seconds. The enemy is then marked dead
            // and loses a life, and state 1 keeps this block and the follow block from running
            // again.
            animTime += delta;
            if (animTime > 1990) {
                leftShot.setPosition(0.0F, -8.0F, 200.0F);
                rightShot.setPosition(0.0F, -8.0F, 200.0F);
                dead = true;
                state = 1;
                lives--;
                firing = false;
                return; // Don't call animate after setting dead
            }
        }

        node.animate(animTime);
    }

    /**
     * Parks both shots at the same spot used after a hit or a miss; firing and the timers are left
     * unchanged.
     */
    public final void hideShots() {
        leftShot.setPosition(0.0F, -8.0F, 200.0F);
        rightShot.setPosition(0.0F, -8.0F, 200.0F);
    }

    public final void render() {
        // The body is drawn with the enemy's own matrix through the shared scratch transform, then
        // each shot draws itself whether parked or not.
        ModelNode.scratchTransform.set(matrix);
        Screen.graphics3D.render(node, ModelNode.scratchTransform);
        leftShot.render();
        rightShot.render();
    }
}
