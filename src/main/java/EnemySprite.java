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
    
    setPosition(transform[3], 0F, transform[11]);//follow target
    float dist = ((transform[3] - matrix[3]) * (transform[3] - matrix[3]) + (transform[11] - matrix[11]) * (transform[11] - matrix[11]));
    
    if (state == 0)
    {
      if ((chasing) && (distanceSq < 1000.0F) && (dist > 25.0F) && (health > 0))
      {
        advance(-v * 0.01F);
        
        frame += v;
        if ((attacking) && (frame > 2999)) {
          frame = 0;
        } else if ((frame > 1000) && (!alerted)) {
          frame = 0;
          attacking = false;
        }
        
        if ((alerted) && (frame > 5999)) {
          alerted = false;
        }
      }
      if (dist < 25.0F) {
        advance(2.0F);
      }
      
      if ((dist < 55.0F) && (health > 0))
      {
        chasing = false;
        
        frame += v;
        attacking = true;
        if ((frame > 2001) || (frame < 1001)) {
          frame = 1001;
        }
        
        if ((frame > 1601) && (frame < 1701) && (GameScreen2.healthBarWidth > 0))
        {
          alerted = true;
          GameScreen2.healthBarWidth -= 4;
          if (MainMIDlet.soundOff) {
            MainMIDlet.playSound();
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
      if (frame < 2001) {
        frame = 2001;
      }
      frame += v;
      if (frame > 2490)
      {
        dead = true; lives = ((byte)(lives - 1));state=1;
        return;
      }
    }
    if (frame != 2500)
    {
      ((Object3D)node).animate(frame);
    }
  }
  
  public final void render()
  {    
    ModelNode.scratch.set(matrix);
    Screen.graphics3D.render(node, ModelNode.scratch);   
  }
  
}
