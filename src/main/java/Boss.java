/*
 * Moves an enemy model that turns toward a shared player position, chases it, attacks at close
 * range and dies once health reaches zero. One animation time is kept in separate ranges: up to
 * 1000 for moving, 1001 to 2999 for attacking and from 3000 for dying. update must run each frame
 * before render.
 */
import javax.microedition.m3g.Node;

public final class Boss extends ModelNode {
  /**
   * Indices 3 and 11 are read as the player's x and z.
   */
  private float[] playerPos;
  public byte health = 100;
  public int floorLevel;
  private float distanceSq;
  private boolean chasing;
  public byte appearancesLeft;
  public boolean dead;
  private boolean struckPlayer;
  public int state;
  private boolean attacking;

  public Boss(float[] playerPos, Node model) {
    this.node = model;
    this.playerPos = playerPos;
    this.translate(-10.0f, 0.0f, -50.0f);
    this.appearancesLeft = 12;
  }

  public final void update(int delta) {
    // Squared horizontal distance, so no square root is needed: dx 3 and dz 4 give 25, which is
    // below 75 and enters the attack branch.
    this.distanceSq = (this.playerPos[3] - this.getX()) * (this.playerPos[3] - this.getX()) + (this.playerPos[11] - this.getZ()) * (this.playerPos[11] - this.getZ());
    this.lookAt(this.playerPos[3], this.floorLevel, this.playerPos[11]);
    if (this.state == 0 && this.health > 0) {
      if (this.chasing && this.distanceSq < 800.0f && this.distanceSq > 35.0f) {
        // With a delta of 50 this advances by -0.5.
        this.advance(-delta * 0.01f);
        this.animTime += delta;
        if (this.attacking && this.animTime > 2999) {
          this.animTime = 0;
        } else if (!this.struckPlayer && this.animTime > 1000) {
          this.animTime = 0;
          this.attacking = false;
        }
        if (this.struckPlayer && this.animTime > 2999) {
          this.struckPlayer = false;
        }
      }
      // Inside squared distance 5 the step is +2, the opposite sign to the chase step.
      if (this.distanceSq < 5.0f) {
        this.advance(2.0f);
      }
      if (this.distanceSq < 75.0f) {
        this.chasing = false;
        this.animTime += delta;
        this.attacking = true;
        // Keeps the attack time between 1001 and 2999, so the attack loops.
        if (this.animTime > 2999 || this.animTime < 1001) {
          this.animTime = 1001;
          this.attacking = true;
        }
        // Each frame inside these windows removes 4, so the damage per swing depends on the frame
        // rate.
        if ((this.animTime > 1200 && this.animTime < 1400 || this.animTime > 2100 && this.animTime < 2200) && this.distanceSq < 75.0f && GameScreen2.healthBarWidth > 0) {
          this.struckPlayer = true;
          GameScreen2.healthBarWidth -= 4;
          if (MainMIDlet.vibrationEnabled) {
            MainMIDlet.vibrate();
          }
          if (GameScreen2.healthBarWidth < 0) {
            GameScreen2.healthBarWidth = 0;
          }
        }
      } else {
        this.chasing = true;
      }
    }
    // Only exactly zero health starts the death sequence.
    if (this.health == 0) {
      this.chasing = false;
      this.animTime += delta;
      if (this.animTime < 3000) {
        this.animTime = 3000;
      }
      // Returns before animate, so the last pose shown is the one from the previous frame.
      if (this.animTime > 3990) {
        this.dead = true;
        --this.appearancesLeft;
        this.state = 1;
        return;
      }
    }
    this.node.animate(this.animTime);
  }

  public final void render() {
    scratchTransform.set(matrix);
    Screen.graphics3D.render(node, scratchTransform);
  }
}
