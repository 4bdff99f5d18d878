/*
 * Moves an enemy model on the x-z plane relative to a player whose position is read from elements
 * 3 and 11 of a shared array. Each update turns the enemy toward the player, then chases, backs
 * off or patrols, loops a walk or attack animation, and cuts the player's health bar during part
 * of the attack cycle. Once health runs out, it plays the death animation and parks the node out
 * of view.
 */
import javax.microedition.m3g.Node;

public final class ChaserEnemy extends ModelNode {

    public byte health = 100;

    private float distanceSq;
    private boolean chasing = true;
    private boolean patrolling = true;
    private float[] playerPos;
    public int state;
    public float height;
    private float[] pathPoints;
    private byte pathIndex = 0;
    public boolean struckPlayer;
    public boolean dead;

    public ChaserEnemy(float[] playerPos, Node model) {
        this.node = model;
        this.setPosition((-10.0F), 3.0F, 0.0F);
        // Keeps the array reference, so each update sees the player's latest position.
        this.playerPos = playerPos;
    }

    // Patrol points as x,z pairs
    public final void setPathPoints(float[] points) {
        // Needs at least 8 values, since update cycles pathIndex through 0, 2, 4 and 6.
        this.pathPoints = points;
    }

    public final void update(int delta) {
        this.distanceSq = (this.playerPos[3] - this.getX()) * (this.playerPos[3] - this.getX()) + (this.playerPos[11] - this.getZ()) * (this.playerPos[11] - this.getZ());
        this.lookAt(this.playerPos[3], this.height, this.playerPos[11]);
        // Movement runs only within squared distance 1000 (about 31.6 units); each step covers 5%
        // of the remaining offset.
        if (this.distanceSq < 1000.0F && this.state == 0 && this.health > 0) {


            //Prevents player from pressing through the enemies
            if (this.distanceSq < 100.0F) {
                this.translate((this.matrix[3] - this.playerPos[3]) * 0.05F, 0.0F, (this.matrix[11] - this.playerPos[11]) * 0.05F);
                chasing = false;

            }

            //Hunting - enemy moves towards you
            if (chasing) {
                this.translate((this.playerPos[3] - this.matrix[3]) * 0.05F, 0.0F, (this.playerPos[11] - this.matrix[11]) * 0.05F);
                // Chasing stops once the enemy is inside 20 units (squared distance 400).
                chasing = !(this.distanceSq < 400.0F);

                // Patrol towards the current path point
            } else if (!chasing && patrolling) {

                float pointDistSq = (this.pathPoints[pathIndex] - this.matrix[3]) * (this.pathPoints[pathIndex] - this.matrix[3]) + (this.pathPoints[pathIndex + 1] - this.matrix[11]) * (this.pathPoints[pathIndex + 1] - this.matrix[11]);
                if (pointDistSq > 1.0F) {
                    this.translate((this.pathPoints[pathIndex] - this.matrix[3]) * 0.05F, 0.0F, (this.pathPoints[pathIndex + 1] - this.matrix[11]) * 0.05F);

                } else if ((pathIndex += 2) > 7) {
                    pathIndex = 0;
                }

            } else {
                chasing = true;
            }
        }

        if (this.distanceSq > 100.0F && this.health > 0) {
            this.animTime += delta;
            if (this.animTime > 1000) {
                this.animTime = 0;
            }

            //Enemies damages the players
        } else if (this.health > 0 && GameScreen2.healthBarWidth > 0) {
            this.animTime += delta;

            // Point 8 units in front of the enemy
            float frontX = this.matrix[3] - this.matrix[2] * 8.0F;
            float frontZ = this.matrix[11] - this.matrix[10] * 8.0F;

            this.distanceSq = (this.playerPos[3] - frontX) * (this.playerPos[3] - frontX) + (this.playerPos[11] - frontZ) * (this.playerPos[11] - frontZ);

            //Enemies hits you
            if (this.animTime > 1100 && this.animTime < 1400 && this.distanceSq < 15.0F) {
                GameScreen2.healthBarWidth -= 4;
                if (MainMIDlet.vibrationEnabled) {
                    MainMIDlet.vibrate();
                }

                this.struckPlayer = true;
                if (GameScreen2.healthBarWidth < 0) {
                    GameScreen2.healthBarWidth = 0;
                }
            }

            // Keeps the attack cycle looping between 1000 and 2000.
            if (this.animTime > 2000) {
                this.animTime = 1000;
            }
        }

        //Enemy Dies
        if (this.health <= 0 && this.state == 0) {

            this.animTime += delta;
            // After about 2.5 s of death animation, the node moves to (500, -100, 0). From state 1
            // on, only the final animate runs, with animTime frozen.
            if (this.animTime > 2490) {
                this.state = 1; //Dead
                this.dead = true;
                this.setPosition(500.0F, -100.0F, 0.0F);
                return;
            }
        }

        this.node.animate(this.animTime);


    }

    public final void render() {
        ModelNode.scratchTransform.set(this.matrix);
        Screen.graphics3D.render(this.node, ModelNode.scratchTransform);
    }
}
