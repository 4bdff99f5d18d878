/*
 * Update reads the player's x, y and z from elements 3, 7 and 11 of the constructor's array, which
 * must hold the player's current pose. At zero health a death clip plays until dead is set;
 * otherwise, while state is 0, the enemy turns, loops its walk clip and keeps at most one shot in
 * flight.
 */
import javax.microedition.m3g.Node;

// The HandGunner: it stands its ground, faces the player and, while the player is near,
// fires a shot every fireDelay ms.
public final class Gunner extends ModelNode {
    public byte health = 100;
    public int state; // 1: out of play
    public boolean dead;
    public int fireDelay = 2000;
    private float[] playerPos;
    private ModelNode shot;
    private boolean firing;
    private int elapsed;
    private float stepX;
    private float stepZ;

    public Gunner(float[] playerPos, Node model) {
        node = model;
        this.playerPos = playerPos;
        shot = new ModelNode(ModelLoader.load("/7s_BulletG.m3g"));
        hideShot();
    }

    public final void update(int delta) {
        float dx = playerPos[3] - matrix[3];
        float dy = playerPos[7] - matrix[7];
        float dz = playerPos[11] - matrix[11];
        if (health == 0) {
            // death animation, then out
            if (animTime < 1001) {
                // The death clip starts at 1001, past the walk loop's 0 to 999, and dead is set
                // about a second later.
                animTime = 1001;
            }
            animTime += delta;
            if (animTime > 2000 && !dead) {
                dead = true;
                hideShot();
            }
        } else if (state == 0) {
            lookAt(playerPos[3], 0.0F, playerPos[11]);
            animTime = (animTime + delta) % 1000;
            elapsed += delta;
            // A squared distance under 4000 is within about 63 units; elapsed, zeroed here, then
            // also times the shot's life.
            if (!firing && elapsed > fireDelay && dx * dx + dy * dy + dz * dz < 4000.0F) {
                firing = true;
                elapsed = 0;
                shot.setPosition(matrix[3], matrix[7] + 0.5F, matrix[11]);
                // A tenth of the offset per update brings the shot to where the player stood in
                // ten updates, whatever delta is.
                stepX = dx * 0.1F;
                stepZ = dz * 0.1F;
            }
            if (firing) {
                shot.translate(stepX, 0.0F, stepZ);
                float hitX = playerPos[3] - shot.getX();
                float hitZ = playerPos[11] - shot.getZ();
                // Within about 2.65 units (the square root of 7), a hit takes 4 off the bar.
                if (hitX * hitX + hitZ * hitZ < 7.0F && GameScreen2.healthBarWidth > 0) {
                    GameScreen2.healthBarWidth -= 4;
                    if (MainMIDlet.vibrationEnabled) MainMIDlet.vibrate();
                    if (GameScreen2.healthBarWidth < 0) GameScreen2.healthBarWidth = 0;
                    hideShot();
                } else if (elapsed > 1000) {
                    hideShot();
                }
            }
        }
        node.animate(animTime);
    }

    // Takes the shot out of sight.
    public final void hideShot() {
        firing = false;
        shot.setPosition(0.0F, -8.0F, 200.0F);
    }

    public final void render() {
        super.render();
        shot.render();
    }
}
