import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class Boss extends ModelNode {
  private float[] targetPos;
  public byte health = 100;
  public int floorLevel;
  private float distSq;
  private boolean approaching;
  public byte hitsLeft;
  public boolean dead;
  private boolean attacking;
  public int state;
  private boolean chargeLocked;

  public Boss(float[] targetPos, Node node) {
	float[] vertices = {
	    20.0F, 20.0F, 20.0F, -1.0F, 48.0F, -84.0F, 70.0F, -84.0F,
	    -43.0F, -23.0F, -25.0F, -21.0F, -40.0F, 65.0F, -40.0F,
	    43.0F, 91.0F, 60.0F, 91.0F, 51.0F, -200.0F, -210.0F,
	    -200.0F, -210.0F};
    this.node = node;
    this.targetPos = targetPos;
    this.translate(-10.0f, 0.0f, -50.0f);
    this.hitsLeft = 12;
  }

  public final void tick(int deltaTime) {
    this.distSq = (this.targetPos[3] - this.getX()) * (this.targetPos[3] - this.getX()) + (this.targetPos[11] - this.getZ()) * (this.targetPos[11] - this.getZ());
    this.lookAt(this.targetPos[3], this.floorLevel, this.targetPos[11]);
    float dx = (this.targetPos[3] - this.matrix[3]) * (this.targetPos[3] - this.matrix[3]) + (this.targetPos[11] - this.matrix[11]) * (this.targetPos[11] - this.matrix[11]);
    if (this.state == 0 && this.health > 0) {
      if (this.approaching && this.distSq < 800.0f && dx > 35.0f) {
        this.advance(-deltaTime * 0.01f);
        this.animTime += deltaTime;
        if (this.chargeLocked && this.animTime > 2999) {
          this.animTime = 0;
        } else if (!this.attacking && this.animTime > 1000) {
          this.animTime = 0;
          this.chargeLocked = false;
        }
        if (this.attacking && this.animTime > 2999) {
          this.attacking = false;
        }
      }
      if (dx < 5.0f) {
        this.advance(2.0f);
      }
      if (dx < 75.0f) {
        this.approaching = false;
        this.animTime += deltaTime;
        this.chargeLocked = true;
        if (this.animTime > 2999 || this.animTime < 1001) {
          this.animTime = 1001;
          this.chargeLocked = true;
        }
        if ((this.animTime > 1200 && this.animTime < 1400 || this.animTime > 2100 && this.animTime < 2200) && dx < 75.0f && GameScreen2.healthBarWidth > 0) {
          this.attacking = true;
          GameScreen2.healthBarWidth -= 4;
          if (MainMIDlet.vibrationEnabled) {
            MainMIDlet.vibrate();
          }
          if (GameScreen2.healthBarWidth < 0) {
            GameScreen2.healthBarWidth = 0;
          }
        }
      } else {
        this.approaching = true;
      }
    }
    if (this.health == 0) {
      this.approaching = false;
      this.animTime += deltaTime;
      if (this.animTime < 3000) {
        this.animTime = 3000;
      }
      if (this.animTime > 3990) {
        this.dead = true;
        --this.hitsLeft;
        this.state = 1;
        return;
      }
    }
    ((Object3D)this.node).animate(this.animTime);
  }

  public final void draw() {
    scratchTransform.set(matrix);
    Screen.graphics3D.render(node, scratchTransform);
  }
}
