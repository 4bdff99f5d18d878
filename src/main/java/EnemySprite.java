/*
 * Drives one enemy per frame: it turns toward the player's position, walks toward it while in
 * range, and when close plays an attack clip that drains GameScreen2.healthBarWidth. Once health
 * is 0 it plays a death clip instead. animTime selects the clip: 0–1000 walking, 1001–2001
 * attacking, and from 2001 dying. Finishing the death clip sets dead and state 1.
 */
import javax.microedition.m3g.Node;

public final class EnemySprite
  extends ModelNode
{
  private byte lives;
  
  public boolean dead;

  public byte health = 100;
  public int state;
  
  private float distanceSq;
  
  private float[] playerPos;
  private boolean struckPlayer;
  private boolean attacking;
  private boolean chasing;

  public EnemySprite(float[] playerPos, Node model)
  {
    node = model;
    this.playerPos = playerPos;
    setTranslation(-10F, 0F, -50F);
    lives = 12;
  }
  
  public final void updateChase(int delta, int unused)
  {
    // Squared x/z distance, using playerPos elements 3 and 11 as the target's x and z. Offsets of
    // 3 and 4 give 25, which fails the walk test (>25) but passes the attack test (<55).
    distanceSq = ((playerPos[3] - getX()) * (playerPos[3] - getX()) + (playerPos[11] - getZ()) * (playerPos[11] - getZ()));
    
    lookAt(playerPos[3], 0F, playerPos[11]);//follow target
    
    if (state == 0)
    {
      if ((chasing) && (distanceSq < 1000.0F) && (distanceSq > 25.0F) && (health > 0))
      {
        advance(-delta * 0.01F);
        
        animTime += delta;
        if ((attacking) && (animTime > 2999)) {
          animTime = 0;
        } else if ((animTime > 1000) && (!struckPlayer)) {
          animTime = 0;
          attacking = false;
        }
        
        if ((struckPlayer) && (animTime > 5999)) {
          struckPlayer = false;
        }
      }
      // Inside 5 units the step has the opposite sign to the chase step, so the enemy backs off.
      if (distanceSq < 25.0F) {
        advance(2.0F);
      }
      
      if ((distanceSq < 55.0F) && (health > 0))
      {
        chasing = false;
        
        animTime += delta;
        attacking = true;
        if ((animTime > 2001) || (animTime < 1001)) {
          animTime = 1001;
        }
        
        // Damage lands only while the clip is between 1602 and 1700: 4 per frame inside that
        // window, with the bar floored at 0.
        if ((animTime > 1601) && (animTime < 1701) && (GameScreen2.healthBarWidth > 0))
        {
          struckPlayer = true;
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
      animTime += delta;
      if (animTime > 2490)
      {
        dead = true; lives = ((byte)(lives - 1));state=1;
        return;
      }
    }
    if (animTime != 2500)
    {
      node.animate(animTime);
    }
  }
  
  public final void render()
  {    
    ModelNode.scratchTransform.set(matrix);
    Screen.graphics3D.render(node, ModelNode.scratchTransform);   
  }
  
}
