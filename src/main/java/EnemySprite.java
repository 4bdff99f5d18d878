import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

public final class EnemySprite
  extends ModelNode
{
  private byte lives;
  
  public boolean dead;

  public byte health = 100;
  public int state;
  
  private float distanceSq;
  
  private float[] transform;
  private boolean alerted;
  private boolean attacking;
  private boolean chasing;

  public EnemySprite(float[] matrix, Node enemy)
  {
    node = enemy;
    transform = matrix;
    setTranslation(-10F, 0F, -50F);
    lives = 12;
  }
  
  public final void updateChase(int v, int no)
  {
    distanceSq = ((transform[3] - getX()) * (transform[3] - getX()) + (transform[11] - getZ()) * (transform[11] - getZ()));
    
    lookAt(transform[3], 0F, transform[11]);//follow target
    float dist = ((transform[3] - matrix[3]) * (transform[3] - matrix[3]) + (transform[11] - matrix[11]) * (transform[11] - matrix[11]));
    
    if (state == 0)
    {
      if ((chasing) && (distanceSq < 1000.0F) && (dist > 25.0F) && (health > 0))
      {
        advance(-v * 0.01F);
        
        animTime += v;
        if ((attacking) && (animTime > 2999)) {
          animTime = 0;
        } else if ((animTime > 1000) && (!alerted)) {
          animTime = 0;
          attacking = false;
        }
        
        if ((alerted) && (animTime > 5999)) {
          alerted = false;
        }
      }
      if (dist < 25.0F) {
        advance(2.0F);
      }
      
      if ((dist < 55.0F) && (health > 0))
      {
        chasing = false;
        
        animTime += v;
        attacking = true;
        if ((animTime > 2001) || (animTime < 1001)) {
          animTime = 1001;
        }
        
        if ((animTime > 1601) && (animTime < 1701) && (GameScreen2.healthBarWidth > 0))
        {
          alerted = true;
          GameScreen2.healthBarWidth -= 4;
          if (MainMIDlet.vibrationEnabled) {
            MainMIDlet.vibrate();
          }
          if (GameScreen2.healthBarWidth < 0) {
            GameScreen2.healthBarWidth = 0;
          }
        }
      }
      else
      {
        chasing = true;
      }
    }
    
    if (health == 0)
    {
      chasing = false;
      if (animTime < 2001) {
        animTime = 2001;
      }
      animTime += v;
      if (animTime > 2490)
      {
        dead = true; lives = ((byte)(lives - 1));state=1;
        return;
      }
    }
    if (animTime != 2500)
    {
      ((Object3D)node).animate(animTime);
    }
  }
  
  public final void render()
  {    
    ModelNode.scratchTransform.set(matrix);
    Screen.graphics3D.render(node, ModelNode.scratchTransform);   
  }
  
}
