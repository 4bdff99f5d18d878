import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;

/**
 * Runs one level at a time. The statics are shared with the stages and enemies, which read and
 * change healthBarWidth and the end flags.
 */
public final class GameScreen2 extends Screen {
  private int screenWidth = ModelRegistry.screenWidth;
  private int screenHeight = ModelRegistry.screenHeight;
  private ParticleSystem stage;
  private ModelNode neetu;
  private static ModelNode levelModel;
  /**
   * The visible pixel width of the health bar image. 80 means full health and 0 means empty.
   */
  public static int healthBarWidth = 80;
  public static boolean gameOver = false;
  public static boolean menuRequested = false;
  public static byte level = 0;
  private Image healthIcon = null;
  private Image enemyHealthImage = null;
  private Image healthBarImage = null;
  private Image pauseImage = null;
  private Image[] enemyImages;
  private Image swordImage;
  private Image gunImage;
  public static boolean levelComplete = false;
  public static boolean showingEnding;
  private boolean debugToggle;
  private int weaponIndex;
  public static int menuCounter = 0;
  public static int scrollY = 0;
  private boolean overlayActive = false; // whether the level text overlay is shown
  private int introStep = 0;             // current intro instruction step
  private int introStepTimer = 0;        // progress of intro instruction animation
  private boolean inIntro = true;        // true while the intro is playing (gating spawner/enemies)
  private int introFrameTimer = 0;       // blink timer for the intro title
  private int levelTime = 0;            // elapsed level time; the level text shows while below 15000 ms
  private int levelTextLine = 56;           // string id of the level text (56 + level)
  private World sceneRoot;
  GameScreen2() {
    weaponIndex = 0;
    enemyImages = new Image[5];
    swordImage = null;
    gunImage = null;
    debugToggle = false;
    Screen.camera.setPerspective(60.0F, 0.1F, 1000.0F);
    this.neetu = new ModelNode(ModelRegistry.neetu);
    Screen.background.setColor(0);
    try {
      pauseImage = Image.createImage("/7s_Pause.png");
      healthIcon = Image.createImage("/7s_Health.png");
      healthBarImage = Image.createImage("/7s_HealthBar.png");
      enemyHealthImage = Image.createImage("/7s_EHealth.png");
      Image.createImage("/7s_Storystrip.png");
      enemyImages[0] = Image.createImage("/7s_enemy0.png");
      enemyImages[1] = Image.createImage("/7s_enemy1.png");
      enemyImages[2] = Image.createImage("/7s_enemy2.png");
      enemyImages[3] = Image.createImage("/7s_enemy3.png");
      enemyImages[4] = Image.createImage("/7s_enemy4.png");
      swordImage = Image.createImage("/7s_weapon1.png");
      gunImage = Image.createImage("/7s_weapon0.png");
    } catch (Exception e){System.out.println("exception    "+e);}

    try {
      sceneRoot = (World)Loader.load("/7s_Sword.m3g")[0];
      // Duplicated because an M3G node can have only one parent, and the loaded World still holds
      // the original mesh.
      ParticleSystem.swordMesh = (Mesh)sceneRoot.getChild(0).duplicate();
      sceneRoot = (World)Loader.load("/7s_Gun.m3g")[0];
      ParticleSystem.gunMesh = (Mesh)sceneRoot.getChild(0).duplicate();
    } catch (Exception e) {}

    ((Group)neetu.node.find(2)).addChild(ParticleSystem.gunMesh);
    ((Group)neetu.node.find(2)).addChild(ParticleSystem.swordMesh);
    Screen.currentTimeMs = System.currentTimeMillis();
    healthBarWidth = 80;
    BitmapFont.cursorY = 0;

    // skip the pre-game instructions when savedState is set
    if (SpaceMenuScreen.savedRecordCount > 0) {
      // Players with saved records skip the instruction screen.
      inIntro = false;
    }
  }

  /**
   * Rebuilds the stage for the current value of level. It does not touch healthBarWidth, so
   * callers that restart after a loss refill it first.
   */
  public final void onReset() {
    Screen.camera.setPerspective(60.0F, 0.1F, 1000.0F);
    levelComplete = false;
    gameOver = false;
    showingEnding = false;
    switch (level) {
      case 0: {
        // Drops the previous level's models before loading the next pair. Each stage renders the
        // second model of its pair as the level.
        ModelRegistry.clear();
        ModelRegistry.addModel(5, 6);
        levelModel = new ModelNode(ModelRegistry.getModel(6));
        this.stage = new SpaceLevel(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        this.stage.enabled = true;
        break;
      }
      case 1: {
        ModelRegistry.clear();
        ModelRegistry.addModel(1, 2);
        levelModel = new ModelNode(ModelRegistry.getModel(2));
        this.stage = new GameLevel(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        gameOver = false;
        this.stage.enabled = true;
        break;
      }
      case 2: {
        ModelRegistry.clear();
        ModelRegistry.addModel(8, 9);
        levelModel = new ModelNode(ModelRegistry.getModel(9));
        this.stage = new Arena(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        gameOver = false;
        this.stage.enabled = true;
        break;
      }
      case 3: {
        ModelRegistry.clear();
        ModelRegistry.addModel(9, 10);
        levelModel = new ModelNode(ModelRegistry.getModel(10));
        this.stage = new GameScene(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        gameOver = false;
        this.stage.enabled = true;
        break;
      }
      case 4: {
        ModelRegistry.clear();
        ModelRegistry.addModel(11, 12);
        levelModel = new ModelNode(ModelRegistry.getModel(12));
        this.stage = new PinballGame(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        gameOver = false;
        this.stage.enabled = true;
        break;
      }
      case 5: {
        ModelRegistry.clear();
        ModelRegistry.addModel(5, 6);
        levelModel = new ModelNode(ModelRegistry.getModel(6));
        this.stage = new SpaceshipScene(this.neetu.getMatrix(), this.neetu);
        this.stage.reset();
        this.stage.enabled = true;
        break;
      }
    }
    // Puts the level text at the screen centre minus one eighth. For example, a height of 320
    // gives y 120.
    BitmapFont.cursorY = (screenHeight >> 1) - (screenHeight >> 3);
    BitmapFont.drawnCount = 0;
    levelTextLine = 56 + level;
    if (level < 5) {
      // Level 5 never shows the text overlay, so its timer is left as it is.
      levelTime = 0;
    }
    // Lets the old stage and models be collected before play resumes.
    System.gc();
  }

  public final void keyPressed(int keyCode) {
    switch (keyCode) {
      case -5:
      case Canvas.KEY_NUM5: {
        // Fire only counts while the gun is drawn and the stage is running.
        if (this.stage.gunDrawn && this.stage.enabled) {
          this.stage.spawnPending = true;
        }
        // dismisses the level text overlay, or ends the instructions
        if (!inIntro) {
          if (levelTime < 15000 && level < 5 && !gameOver && !levelComplete && !showingEnding && overlayActive) {
            overlayActive = false;
            this.stage.enabled = true;
            // Any value of 15000 or more ends the overlay and keeps it from showing again.
            levelTime = 16000; // skip straight to enemies
          }
        } else {
            inIntro = false; // end pre-game instructions
        }
        break;
      }
      case -21:
      case -6: {
        if (!gameOver && !levelComplete && !inIntro) {
          menuRequested = true;
        }
        // menuRequested is cleared only when the ending is confirmed, so a flag set earlier still
        // opens the menu here.
        if (!menuRequested || gameOver || levelComplete || showingEnding) {
            break;
        }
        GameFlow.nextScreen = 4;
        GameFlow.changeScreen();
        break;
      }
      case Canvas.KEY_POUND: {
        // Each key switches in one direction only: # picks the gun and * picks the sword.
        if (weaponIndex == 0 && !inIntro) {
            weaponIndex = 1;
        }
        break;
      }
      case Canvas.KEY_STAR: {
        if (weaponIndex == 1 && !inIntro) {
            weaponIndex = 0;
        }
        break;
      }
      case Canvas.KEY_NUM0: {
        debugToggle = !debugToggle;
        break;
      }
      default:
        break;
    }
    // The stage also receives keys this screen has already handled, such as fire and the soft
    // keys.
    if (!inIntro) {
      this.stage.keyPressed(keyCode);
    }
  }

  public final void tick(int keyBits) {
    // Bit 0x10 confirms the game over, level complete and ending prompts.
    if ((keyBits & 0x10) != 0) {
      if (gameOver){
        levelTime = 0; // reset timer on game over
        gameOver=false;
        // Must happen before onReset, which leaves the health bar alone.
        healthBarWidth = 80; // the level starts again at full health
        ParticleSystem.gunMesh.setRenderingEnable(false);
        ParticleSystem.swordMesh.setRenderingEnable(false);
        this.stage.enabled = false;
        this.onReset();
      }
      if (levelComplete){
        ParticleSystem.gunMesh.setRenderingEnable(false);
        ParticleSystem.swordMesh.setRenderingEnable(false);
        this.stage.enabled = false;
        // Rebuilds whatever level the stage has set by now.
        this.onReset();
        levelComplete = false;
        gameOver = false;
      }

       if (showingEnding) {
        menuRequested = false;
        ParticleSystem.gunMesh.setRenderingEnable(false);
        ParticleSystem.swordMesh.setRenderingEnable(false);
        SpaceMenuScreen.menuState = 1;
        // Leaves level at 4 for the next time this screen is used.
        level = 4;
        SpaceMenuScreen.entryOpen = false;
        SpaceMenuScreen.wheelFirstLine = 12;
        GameFlow.nextScreen = 1;
        GameFlow.changeScreen();
      }
    }
    // The stage is frozen while the level text or the instructions are showing. handleKeys is also
    // gated by stage.enabled.
    if (!overlayActive && !inIntro) {
      this.stage.tick();
      if (this.stage.enabled) {
        this.stage.handleKeys(Screen.frameDeltaMs, keyBits);
      }
    }
    if (!inIntro) {
      // Counts during the overlay too, so the text closes on its own after 15000 ms.
      levelTime += Screen.frameDeltaMs;
    }
  }

  public final void draw3D() {
    Screen.graphics3D.bindTarget(Screen.screenGraphics);
    Screen.graphics3D.clear(Screen.background);
    // During the instructions only the clear colour is drawn in 3D.
    if (!inIntro) {
      levelModel.render();
      neetu.render();
      this.stage.draw();
    }
    Screen.graphics3D.releaseTarget();
  }

  public final void draw2D() {
    if (inIntro) {
      Screen.screenGraphics.drawImage(SpaceMenuScreen.alphaImage,0,0,0);
      // blinking title
      introFrameTimer += Screen.frameDeltaMs;
      // The title shows for 800 ms, hides until 1600 ms, then the cycle restarts.
      if (introFrameTimer < 800) {
        Screen.font.drawLine(71,
                  (screenWidth >> 1) - (Screen.font.measureLine(71) >> 1),
                  (screenHeight >> 1) - 17);
      } else if (introFrameTimer > 1600) {
          introFrameTimer = 0;
      }

      // animate instructions step by step
      if (introStepTimer == 0) {
        if (introStep < 6) {
            introStep++;
        } else {
            introStep = 1; // loop arrows
        }
        introStepTimer = 1;
      } else if (introStepTimer < 150 && introStep != 7) {
          introStepTimer += 5;
      } else {
          introStepTimer = 0;
      }
      Screen.screenGraphics.setColor(0xff0000);
      if (introStep == 1) {
        // arrow down to the health bar
        Screen.font.drawLine(72, 5, 61);
        Screen.screenGraphics.drawLine(49, 36, 49, 66);
        Screen.screenGraphics.fillTriangle(49, 66, 44, 61, 54, 61);
      } else if (introStep == 2) {
        // arrows down to the enemy counters
        Screen.font.drawLine(73, screenWidth - Screen.font.measureLine(73) - 4, 70);
        Screen.screenGraphics.drawLine(screenWidth - 20 - 60, 10, screenWidth - 20 - 40, 10);
        Screen.screenGraphics.drawLine(screenWidth - 20 - 60, 10, screenWidth - 20 - 60, 75);
        Screen.screenGraphics.fillTriangle(screenWidth - 20 - 55, 70, screenWidth - 20 - 65, 70, screenWidth - 20 - 60, 75);
        Screen.screenGraphics.drawLine(screenWidth - 20 - 18, 45, screenWidth - 20 - 18, 75);
        Screen.screenGraphics.fillTriangle(screenWidth - 20 - 23, 70, screenWidth - 20 - 12, 70, screenWidth - 20 - 18, 75);
      } else if (introStep == 3) {
        // arrow up to the enemy health bar, bottom-right corner
        Screen.screenGraphics.drawLine(screenWidth - 50, screenHeight - 10 - 30, screenWidth - 50, screenHeight - 10);
        Screen.screenGraphics.fillTriangle(screenWidth - 50, screenHeight - 10 - 35, screenWidth - 45, screenHeight - 10 - 30, screenWidth - 55, screenHeight - 10 - 30);
        Screen.font.drawLine(75, screenWidth - Screen.font.measureLine(75) - 4, screenHeight - 10 - 30 -20);
      } else if (introStep == 4) {
        // arrow up to the weapon icon, bottom-left corner
        Screen.screenGraphics.drawLine(20 + (swordImage.getWidth() >> 1), screenHeight - swordImage.getHeight(), 20 + (swordImage.getWidth() >> 1), screenHeight - swordImage.getHeight() - 45);
        Screen.screenGraphics.fillTriangle(20 + (swordImage.getWidth() >> 1), screenHeight - swordImage.getHeight() - 45, 15 + (swordImage.getWidth() >> 1), screenHeight - swordImage.getHeight() - 40, 25 + (swordImage.getWidth() >> 1), screenHeight - swordImage.getHeight() - 40);
        Screen.font.drawLine(47, 20 + (swordImage.getWidth() >> 1) - (Screen.font.measureLine(47) >> 1), screenHeight - swordImage.getHeight() - 64);
      } else if (introStep == 5) {
        // arrow up to the pause icon
        Screen.font.drawLine(74, 0, screenHeight - 17 - 46);
        Screen.screenGraphics.drawLine(10, screenHeight - 17, 10, screenHeight - 17 - 30);
        Screen.screenGraphics.fillTriangle(10, screenHeight - 17 - 30, 5, screenHeight - 17 - 25, 15, screenHeight - 17 - 25);
      }

      // The HUD preview is only drawn for regular levels.
      if (showingEnding || level >= 5) {
        return;
      }

      // draw pause, health and enemy health etc. above the overlay
      Screen.screenGraphics.drawImage(pauseImage, 0, screenHeight - 16, 0);
      Screen.screenGraphics.drawImage(healthIcon, 0, 0, 0);
      Screen.screenGraphics.drawRegion(healthBarImage, 0, 0, healthBarWidth, 13, 0, 9, 12, 0);
      // The enemy bar width comes straight from stage.enemyHealth, in pixels.
      Screen.screenGraphics.drawRegion(enemyHealthImage, 0, 0, this.stage.enemyHealth, 7, 0, this.screenWidth - 100, this.screenHeight - 10, 0);
      Screen.screenGraphics.drawImage(swordImage, 20, screenHeight - 12, 0);
      int textY = 2;
      int frameY = 3;
      for (int i = 0; i < this.enemyImages.length; ++i) {
        // Only enemy types present in the level get a counter. Rows stack downward without gaps.
        if (this.stage.enemiesInLevel[i] <= 0) continue;
        // frame behind the enemy counter
        Screen.screenGraphics.setColor(0xBDC4BD);
        Screen.screenGraphics.drawRect(screenWidth-20 - 40, frameY + 4, 39,14);
        Screen.screenGraphics.setColor(0);
        Screen.screenGraphics.fillRect(screenWidth-20 - 39, frameY + 4+1, 38,13);
        Screen.screenGraphics.drawImage(this.enemyImages[i],screenWidth-20, textY + 2, 0);
        Screen.font.drawNumber(this.stage.enemiesKilled[i], screenWidth-20 - 24,
            textY + 2);
        Screen.font.drawSymbol(15, screenWidth-20 - 23, textY + 2);
        Screen.font.drawNumber(this.stage.enemiesInLevel[i], screenWidth-20 -2,
            textY + 2);
        textY += 25;
        frameY += 24;
      }
    } else {
      // Levels 5 and above and the ending have no HUD.
      if (!showingEnding && level < 5) {
        Screen.screenGraphics.drawImage(pauseImage, 0, screenHeight - 16, 0);
        Screen.screenGraphics.drawImage(healthIcon, 0, 0, 0);
        Screen.screenGraphics.drawRegion(healthBarImage, 0, 0, healthBarWidth, 13, 0, 9, 12, 0);
        if (weaponIndex == 0) {
          Screen.screenGraphics.drawImage(swordImage, 20, screenHeight - 12, 0);
        } else {
          Screen.screenGraphics.drawImage(gunImage, 20, screenHeight - 12, 0);
        }
        int textY = 2;
        int frameY = 3;
        for (int i = 0; i < this.enemyImages.length; ++i) {
          if (this.stage.enemiesInLevel[i] <= 0) continue;
          // frame behind the enemy counter
          Screen.screenGraphics.setColor(0xBDC4BD);
          Screen.screenGraphics.drawRect(screenWidth-20 - 40, frameY + 4, 39,14);
          Screen.screenGraphics.setColor(0);
          Screen.screenGraphics.fillRect(screenWidth-20 - 39, frameY + 4+1, 38,13);
          Screen.screenGraphics.drawImage(this.enemyImages[i],screenWidth-20, textY + 2, 0);
          Screen.font.drawNumber(this.stage.enemiesKilled[i], screenWidth-20 - 24,
              textY + 2);
          Screen.font.drawSymbol(15, screenWidth-20 - 23, textY + 2);
          Screen.font.drawNumber(this.stage.enemiesInLevel[i], screenWidth-20 -2,
              textY + 2);
          textY += 25;
          frameY += 24;
        }
      }
      // level text overlay; the stage is paused while it shows
      if (levelTime < 15000 && level < 5 && !gameOver && !levelComplete && !showingEnding) {
        if (!overlayActive) {
          overlayActive = true;
          this.stage.enabled = false;
        }
        Screen.screenGraphics.setColor(0xFFFFFF);
        // The box runs from the text top (centre minus one eighth) down to BitmapFont.cursorY plus
        // 17.
        Screen.screenGraphics.drawRect(1, (screenHeight >> 1) - (screenHeight >> 3), screenWidth - 2, BitmapFont.cursorY + 17 - ((screenHeight >> 1) - (screenHeight >> 3)));
        Screen.screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 3, BitmapFont.cursorY + 15 - ((screenHeight >> 1) - (screenHeight >> 3)), 0, 2,
            (screenHeight >> 1) - (screenHeight >> 3) + 2, 0);
        Screen.font.drawTextPage(levelTextLine, 3, (screenHeight >> 1) - (screenHeight >> 3));
        Screen.font.drawLine(71, (screenWidth >> 1) - 60, screenHeight - 70);
      } else if (overlayActive) {
        overlayActive = false;
        this.stage.enabled = true;
        levelTime = 16000;
      }
      // Shown only while the stage asks for it and the enemy still has health.
      if (this.stage.showEnemyHealth && this.stage.enemyHealth > 0) {
        Screen.screenGraphics.drawRegion(enemyHealthImage, 0, 0, this.stage.enemyHealth, 7, 0, screenWidth - 100, screenHeight - 10, 0);
      }
      if (gameOver && healthBarWidth <= 80) {
        Screen.screenGraphics.setColor(0);
        Screen.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        Screen.screenGraphics.setColor(0xFFFFFF);
        // A band one eighth of the screen tall, starting one sixteenth above the centre. A height
        // of 320 gives y 140 and a height of 40.
        Screen.screenGraphics.drawRect(1, (screenHeight >> 1) - (screenHeight >> 4), screenWidth - 4, screenHeight >> 3);
        Screen.screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 6, (screenHeight >> 3) - 2, 0, 2, (screenHeight >> 1) - (screenHeight >> 4) + 2, 0);
        Screen.font.drawLine(34, (screenWidth >> 1) - (Screen.font.measureLine(34) >> 1), (screenHeight >> 1) - 10);
        Screen.font.drawLine(32, screenWidth - Screen.font.measureLine(32), screenHeight - 17);
      }
      if (levelComplete) {
        Screen.screenGraphics.setColor(0);
        Screen.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
        Screen.screenGraphics.setColor(0xFFFFFF);
        Screen.screenGraphics.drawRect(1, (screenHeight >> 1) - (screenHeight >> 4), screenWidth - 4, screenHeight >> 3);
        Screen.screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 6, (screenHeight >> 3) - 2, 0, 2, (screenHeight >> 1) - (screenHeight >> 4) + 2, 0);
        Screen.font.drawLine(33, (screenWidth >> 1) - (Screen.font.measureLine(33) >> 1), (screenHeight >> 1) - 10);
        Screen.font.drawLine(41, screenWidth - Screen.font.measureLine(41), screenHeight - 17);
      }
      if (showingEnding) {
        Screen.screenGraphics.setColor(0xFFFFFF);
        Screen.screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 6, 40, 0, 2, screenHeight - 60, 0);
        Screen.font.drawLine(67, (screenWidth >> 1) - (Screen.font.measureLine(67) >> 1), screenHeight - 58);
        Screen.font.drawLine(70, (screenWidth >> 1) - (Screen.font.measureLine(70) >> 1), screenHeight - 40);
        Screen.font.drawLine(37, screenWidth - Screen.font.measureLine(37) - 2, screenHeight - 17);
      }
    }
  }
}
