import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Object3D;

public final class StoryScene extends Screen {
    private int stage = -1;
    private int stageTimer = 0;
    private int screenWidth = ModelRegistry.currentLevel; // Screen width for layout positioning
    private int screenHeight = ModelRegistry.frameCount;  // Screen height for layout positioning
    public static boolean soundOff = false;   // Audio mute flag
    public static boolean musicStarted = false;
    private boolean rendering = false;        // Enables key handling once the menu is shown
    private Image logoImage = null;
    private Image fortuneImage = null;  // Fortune splash image
    private Image seasImage = null;     // Seas theme image
    private Image posterImage = null;   // Poster/title image
    private Image stripImage = null;    // Film strip decoration
    private Image neetuImage = null;    // Heroine portrait (mini)
    private Image professorImage = null; // Professor portrait (mini)
    private Image alphaImage = null;    // Semi-transparent dialog background
    private ModelNode spaceshipNode;    // 3D spaceship model
    private ModelNode neetuNode;        // 3D heroine model
    private ModelNode lightNode;        // Light effect model
    private boolean inputBlocked;         // Disable input during cutscene
    private int laneIndex;               // Highlighted slot of the loading indicator
    private int scoreValue;              // Loading progress
    private int subStage = 0;          // Sub-cutscene progress counter
    private float randomX;     // Random X position for debris
    private float randomY;     // Random Y position for debris
    private float randomZ;     // Random Z position for debris
    private ModelNode[] debrisNodes = new ModelNode[30]; // Debris models floating around the spaceship
    private Random random = new Random(); // Random number generator for debris positions
    private ModelNode professorNode;    // 3D Professor model
    private ModelNode oneHandNode;      // 3D hand model
    private ModelNode officeNode;       // 3D office environment model
    private ModelNode testBoxNode;      // 3D TestBox model (camera rig)
    private float offsetX;         // Camera X offset from TestBox
    private float offsetY;         // Camera Y offset from TestBox
    private float offsetZ;         // Camera Z offset from TestBox
    private float travelDistance;  // Camera dolly distance from origin
    private float travelCounter;   // Timer/counter of the current cutscene step
    private boolean trackTarget;           // Move the camera eye along with the target each tick
    private float baseX;      // TestBox origin X (camera dolly base)
    private float baseZ;      // TestBox origin Z (camera dolly base)
    private int frameCounter = 0;        // Frame counter; the light is rendered every 20th frame
    private int viewMode = 0;        // Dialog layout used in stage 7
    private int spinAngle = 0;       // Step timer of the loading indicator
    private int spinDirection = -1;   // Loading indicator state: -1 idle, 0 advance, 1 advanced

    public StoryScene() {
        /* Load story assets and set up 3D models */
        stageTimer = 0;

        /* Load Neetu (heroine) model */
        ModelRegistry.root = ModelLoader.load("/7s_Neetu.m3g");
        neetuNode = new ModelNode(ModelRegistry.root);
        neetuNode.rotate(150.0F, 0.0F, 1.0F, 0.0F);
        neetuNode.setPosition(9.8F, -2.0F, -30.0F);
        ((Object3D) neetuNode.node).animate(0);
        ModelRegistry.addModel(12, 13);

        ModelRegistry.scene = new Scene();

        /* Initialize 20 debris nodes at random positions */
        for (int i = 0; i < 20; i++) {
            debrisNodes[i] = new ModelNode(ModelRegistry.getModel(13));
            debrisNodes[i].setScale(0.1F, 0.1F, 0.1F);

            /* Spread debris across the volume ahead of camera */
            randomX = (-40 + random.nextInt(80)) /7.0F;
            randomY = (-40 + random.nextInt(80)) /7.0F;
            randomZ = (-40 + random.nextInt(20)) /3.0F;

            debrisNodes[i].setPosition(randomX, randomY, randomZ);
        }

        /* Load background images, resize for non-default resolution */
        try {
            if (screenWidth == 176 && screenHeight == 208) {
                fortuneImage = Image.createImage("/7s_Fortune.png");
                seasImage = Image.createImage("/7s_Seas.png");
                stripImage = Image.createImage("/7s_Strip.png");
            } else {
                fortuneImage = ModelRegistry.scaleImage(Image.createImage("/7s_Fortune.png"), screenWidth, screenHeight);
                seasImage = ModelRegistry.scaleImage(Image.createImage("/7s_Seas.png"), screenWidth, screenHeight);
                stripImage = ModelRegistry.scaleImage(Image.createImage("/7s_Strip.png"), screenWidth, 64);
            }

            if (screenWidth < 240 || screenHeight < 320) {
                posterImage = ModelRegistry.shrinkImage(Image.createImage("/7s_Poster.png"), screenWidth, screenHeight);
            } else {
                posterImage = Image.createImage("/7s_Poster.png");
            }

            logoImage = Image.createImage("/7s_Mobi3D.png");
        } catch (Exception e) {
            System.out.println(new StringBuffer("Error:").append(e).toString());
        }

        /* Load spaceship and light models */
        spaceshipNode = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
        lightNode = new ModelNode(ModelLoader.load("/7s_Light.m3g"));


        currentTimeMs = System.currentTimeMillis();
    }

    public final void update(int keyCode) {
        if (rendering) {
            switch (keyCode) {
                /* Key press actions by story stage */
            	case -7:
                case -22:

                    switch (stage) {
                        case 3:
                            if (!soundOff) {
                                if (ModelRegistry.scene == null) {
                                    ModelRegistry.scene = new Scene();
                                }
                                Scene.musicOn = true;
                                ModelRegistry.scene.toggleMusic();
                                musicStarted = true;
                            }

                            stage = 4;
                            stageTimer = 0;
                            BitmapFont.drawnCount = 0;
                            return;

                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:

                            BitmapFont.cursorY = 0;
                            BitmapFont.drawnCount = 0;
                            Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
                            Screen.camera.resetMatrix();
                            Screen.camera.apply();
                            if (!soundOff) {
                                ModelRegistry.scene.toggleMusic();
                            }
                            stage = 15;
                            neetuNode.node.setRenderingEnable(true);
                            break;
                    }

                    return;
                case -1:
                case 50:
                    if (stage == 3) {
                        soundOff = false;
                        return;
                    }
                    break;

                case -2:
                case 56:
                    if (stage == 3) {
                        soundOff = true;
                        return;
                    }
                    break;
                case -5:
                case 53:
                    return;
                case -6:
                    if (inputBlocked) {
                        return;
                    }

                    switch (stage) {
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            stage++;
                            BitmapFont.drawnCount = 0;
                            return;

                        case 9:
                            Screen.camera.resetMatrix();
                            Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
                            Screen.camera.setTranslation(0.0F, 0.0F, 0.0F);
                            Screen.camera.apply();
                            if (!soundOff) {
                                ModelRegistry.scene.toggleMusic();
                            }
                            stage = 15;
                            neetuNode.node.setRenderingEnable(true);
                            break;
                    }
                    break;
            }
        }
    }

    public final void render(int tick) {

    	if (stage >= 7 && stage < 10)
        {
    		baseX = testBoxNode.getX();
			baseZ = testBoxNode.getZ();
			StoryScene story = this;
			 switch (subStage)
	            {
	                case 0:
	                    Screen.camera.setPerspective(40.0F, 0.1F, 100.0F);
	                    story.neetuNode.resetTransform();
	                    story.neetuNode.setPosition(5.0F, 0.0F, 0.0F);
	                    story.officeNode.setPosition(5.0F, 0.0F, -10.0F);
	                    story.testBoxNode.resetTransform();
	                    story.professorNode.resetTransform();
	                    story.professorNode.setPosition(5.0F, 0.0F, -34.0F);
	                    story.professorNode.rotate(-150.0F, 0.0F, 1.0F, 0.0F);
	                   story.professorNode.animate(11001);
	                   story.professorNode.animTime = 11001;
	                    story.testBoxNode.setPosition(story.professorNode.getX(), story.professorNode.getY(), story.professorNode.getZ());
	                    story.oneHandNode.setPosition(story.professorNode.getX() + 20.0F, 3.0F, story.professorNode.getZ());
	                    story.testBoxNode.rotate(-30.0F, 0.0F, 1.0F, 0.0F);
	                    story.travelDistance = 28.0F;
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                   story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                    story.travelCounter = -150.0F;
	                    story.subStage = 1;
	                    story.offsetY = 4.0F;
	                    story.trackTarget = true;
	                    Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    story.inputBlocked = true;
	                    break;

	                case 1:
	                    story.travelCounter += Screen.frameDeltaMs;

	                    if (story.travelCounter > 400.0F) {
	                        story.subStage = 2;
	                        story.travelCounter = -150.0F;
	                        story.stage = 7;
	                        story.viewMode = 0;

	                        if (!soundOff) {
	                            Scene.stopMusic();
	                            ModelRegistry.scene.playSound("/Sounds/NoSir.amr");
	                        }
	                    } else {
	                        story.travelDistance -= 0.002F * Screen.frameDeltaMs;
	                        story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                        story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                        Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                        Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    }
	                    break;

	                case 2:
	                    if (story.travelCounter > 0.0F) {
	                    	story.subStage = 3;
	                        story.travelCounter = 0.0F;
	                        story.stage = 7;
	                        BitmapFont.drawnCount = 0;
	                        story.viewMode = 2;
	                        story.trackTarget = false;
	                        story.neetuNode.setPosition(5.0F, 3.0F, 0.0F);

	                        if (!soundOff) {
	                            Scene.resumeMusic();
	                        }
	                    }

	                    if (story.travelDistance > 20.0F) {
	                        story.travelDistance -= 0.002F * Screen.frameDeltaMs;
	                    }
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                    story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                    story.professorNode.rotate(4.0F, 0.0F, 1.0F, 0.0F);
	                   story.travelCounter += 4.0F;
	                    Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;

	                case 3:
	                    if (story.baseZ >= story.neetuNode.getZ()) {
	                    	story.subStage = 20;

	                        if (!soundOff) {
	                            Scene.stopSounds();
	                            ModelRegistry.scene.playSound("/Sounds/Where.amr");
	                        }
	                    }

	                    float step = 0.01F * Screen.frameDeltaMs;
	                    story.testBoxNode.translate(0.0F, 0.0F, step);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;

	                case 4:
	                    story.testBoxNode.resetTransform();
	                    story.testBoxNode.setPosition(story.neetuNode.getX(), story.neetuNode.getY() + 2.0F, story.neetuNode.getZ());
	                    story.testBoxNode.rotate(150.0F, 0.0F, 1.0F, 0.0F);
	                    story.travelDistance = 6.0F;
	                    story.offsetY = -1.0F;
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                    story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                   story.subStage = 5;
	                    story.travelCounter = 20.0F;
	                    Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;

	                case 5:
	                    if (story.travelCounter < 0.0F) {
	                    	story.subStage = 6;
	                        story.travelCounter = 160.0F;
	                    } else {
	                        float step2 = 0.01F * Screen.frameDeltaMs;
	                        story.travelDistance += 0.001F * Screen.frameDeltaMs;
	                       story.travelCounter -= step2;

	                        if (story.offsetY <= 1.3F) {
	                            story.offsetY += 0.003F * Screen.frameDeltaMs;
	                        }

	                        story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                        story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                        story.testBoxNode.setPosition(story.neetuNode.getX(), story.neetuNode.getY() + story.offsetY, story.neetuNode.getZ());
	                        Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                        Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    }
	                    break;

	                case 6:
	                    if (story.travelCounter < 0.0F) {
	                    	story.subStage = 7;
	                        story.travelCounter = 20.0F;
	                        story.trackTarget = false;
	                        story.travelDistance = 10.0F;
	                    } else {
	                       story.travelCounter -= 4.0F;
	                        if (story.travelDistance < 18.0F) {
	                            story.travelDistance += 0.005F * Screen.frameDeltaMs;
	                        }
	                        story.testBoxNode.rotate(-4.0F, 0.0F, 1.0F, 0.0F);
	                        story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                        story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                        Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                        Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    }
	                    break;

	                case 7:
	                    if (story.travelCounter < 5.0F) {
	                        story.subStage = 8;
	                        story.travelCounter = 20.0F;
	                        story.oneHandNode.animTime = 1040;
	                        story.trackTarget = true;
	                        story.travelDistance = 20.0F;
	                    }

	                    story.travelCounter -= 0.01F * Screen.frameDeltaMs;
	                    story.oneHandNode.setPosition(story.professorNode.getX() + story.travelCounter, 2.0F, story.professorNode.getZ());
	                    story.testBoxNode.setPosition(story.oneHandNode.getX(), 4.0F, story.oneHandNode.getZ());
	                    story.oneHandNode.lookAt(story.professorNode.getX(), 0.0F, story.professorNode.getZ());
	                    story.oneHandNode.animate(Screen.frameDeltaMs);
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                    story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);

	                    if (story.oneHandNode.animTime > 1040) {
	                       story.oneHandNode.animTime = 0;
	                    }
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;

	                case 8:
	                    if (story.travelCounter < 0.0F) {
	                        story.subStage = 9;
	                       story.travelCounter = 20.0F;
	                        story.testBoxNode.resetTransform();
	                        story.testBoxNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
	                        story.stage = 8;
	                        story.travelDistance = 15.0F;
	                        story.offsetY = 2.0F;
	                        story.trackTarget = true;

	                        if (!soundOff) {
	                            Scene.resumeMusic();
	                        }
	                        story.officeNode.node.setRenderingEnable(false);
	                    } else {
	                        story.oneHandNode.setPosition(story.professorNode.getX() + 5.0F, 1.0F, story.professorNode.getZ());
	                        story.testBoxNode.setPosition(story.oneHandNode.getX(), 4.0F, story.oneHandNode.getZ());
	                        story.travelCounter -= 0.01F * Screen.frameDeltaMs;
	                        story.oneHandNode.animate(Screen.frameDeltaMs);

	                        if (story.oneHandNode.animTime > 1900) {
	                            story.oneHandNode.animTime = 1040;
	                        }

	                        Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                        Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    }
	                    break;

	                case 9:
	                    if (story.travelDistance <= 7.0F) {
	                         story.subStage = 11;
	                        story.travelDistance = 7.0F;
	                    }
	                    else
	                    {
	                    	story.travelDistance -= 0.005F * Screen.frameDeltaMs;
	                    story.testBoxNode.setPosition(story.neetuNode.getX(), 4.0F, story.neetuNode.getZ());
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                    story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                    Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    }
	                    break;

	                case 10:
	                	story.inputBlocked = false;
	                    story.offsetX = story.travelDistance * story.testBoxNode.getElement(2);
	                    story.offsetZ = story.travelDistance * story.testBoxNode.getElement(10);
	                    Screen.camera.setPosition(story.baseX + story.offsetX, story.testBoxNode.getY() + story.offsetY, story.baseZ + story.offsetZ);
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;

	                case 11:
	                    if (story.travelCounter > 2500.0F) {
	                    	story.stage = 9;
	                        story.subStage = 10;
	                        Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                        story.neetuNode.node.setRenderingEnable(false);
	                        Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
	                        Screen.camera.resetMatrix();
	                        Screen.camera.setTranslation(0.0F, 0.0F, 0.0F);
	                        Screen.camera.apply();
	                    }
	                    story.travelCounter += Screen.frameDeltaMs;
	                    break;

	                case 20:
	                    if (story.travelCounter > 300.0F) {
	                         story.subStage = 4;
	                        story.travelCounter = 14.0F;
	                        story.neetuNode.animTime = 0;
	                        story.trackTarget = true;
	                        story.stage = 7;
	                        story.viewMode = 5;
	                    }
	                    story.travelCounter += Screen.frameDeltaMs;
	                    Screen.camera.lookAt(story.testBoxNode.getX(), 1.0F, story.testBoxNode.getZ());
	                    break;
	            }

	            if (trackTarget)
	            {
	                Screen.camera.setPosition(baseX + offsetX,
	                        testBoxNode.getY() + offsetY,
	                        baseZ + offsetZ);
	            }

	            Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	            return;
        }
        if (stage > 2) {

            /* Debris drifting motion */
        	debrisNodes[0].translate(-0.01F, 0.0F, 0.01F);
        	debrisNodes[1].translate(0.02F, 0.0F, -0.02F);
        	debrisNodes[2].translate(0.01F, 0.0F, 0.02F);
        	debrisNodes[3].translate(-0.02F, 0.0F, -0.02F);
        	debrisNodes[4].translate(-0.01F, 0.0F, 0.02F);
        	debrisNodes[5].translate(-0.02F, 0.0F, 0.03F);
        	debrisNodes[6].translate(-0.01F, 0.0F, 0.01F);
        	debrisNodes[7].translate(0.02F, 0.0F, -0.02F);
        	debrisNodes[8].translate(-0.01F, 0.0F, 0.01F);
        	debrisNodes[9].translate(-0.02F, 0.0F, -0.02F);
        	debrisNodes[10].translate(0.01F, 0.0F, 0.01F);
        	debrisNodes[11].translate(-0.02F, 0.0F, -0.02F);
        	debrisNodes[12].translate(-0.01F, 0.0F, 0.01F);
        	debrisNodes[13].translate(0.02F, 0.0F, -0.02F);
        	debrisNodes[14].translate(-0.01F, 0.0F, 0.01F);
        	debrisNodes[15].translate(0.02F, 0.0F, -0.02F);
        	debrisNodes[16].translate(-0.01F, 0.0F, 0.02F);
        	debrisNodes[17].translate(0.02F, 0.0F, 0.01F);
        	debrisNodes[18].translate(-0.01F, 0.0F, 0.03F);
        	debrisNodes[19].translate(0.02F, 0.0F, -0.01F);

            /* Respawn debris that flies out of bounds */
            for (int d = 0; d < 20; d++) {
                if (debrisNodes[d].getX() > 7.0F || debrisNodes[d].getX() < -7.0F || debrisNodes[d].getY() > 7.0F || debrisNodes[d].getY() < -7.0F || debrisNodes[d].getZ() > -5.0F) {
                    int slot = d;
                	StoryScene story = this;
                    randomX = (-40 + story.random.nextInt(80)) /7.0F;
                    story.randomY = (-40 + story.random.nextInt(80)) /7.0F;
                    story.randomZ = (-40 + story.random.nextInt(10)) /3.0F;
                    story.debrisNodes[slot].setPosition(story.randomX, story.randomY, story.randomZ);
                }
            }
        }

        /* Spaceship flies forward toward camera */
        if (spaceshipNode.getZ() < 40.0F && stage > 2) {
            spaceshipNode.translate(0.0F, -0.3F, 2.0F);
            spaceshipNode.rotate(3.75F, 0.0F, 1.0F, 0.0F);
            lightNode.translate(0.0F, -0.3F, 2.0F);
            lightNode.rotate(3.75F, 0.0F, 1.0F, 0.0F);
        }
    }

    public final void onEnter() {
        try {
            Screen.graphics3D.bindTarget(Screen.screenGraphics);
            Screen.graphics3D.clear(Screen.background);

            if (stage >= 7 && stage < 9) {
                /* Render 3D models: Neetu, Professor, Office */
                neetuNode.render();
                professorNode.render();
                officeNode.render();

                if (subStage >= 7) {
                    oneHandNode.render();
                }
            } else if (stage >= 3) {
                /* Render debris field + spaceship */
                for (int d = 0; d < 20; d++) {
                    debrisNodes[d].render();
                }

                spaceshipNode.render();
                frameCounter++;
                if (frameCounter % 20 == 0) {
                    lightNode.render();
                }
                return;
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        } finally {
            Screen.graphics3D.releaseTarget();
        }
    }

    public final void onExit() {
        stageTimer += Screen.frameDeltaMs;

        if (stage > 2) {
            rendering = true;

            /* bottom strip */
            Screen.screenGraphics.drawRegion(stripImage, 0, 46, stripImage.getWidth(), 18, 0, 0, screenHeight - 18, 0);
        }

        if (stage > 3) {
            if (stage != 9) {
                Screen.font.drawLine(25, screenWidth - Screen.font.measureLine(25) - (screenWidth >> 4), screenHeight - 18);
            }
            if (stage != 7) {
                Screen.font.drawLine(42, 7, screenHeight - 18);
            }
        }

        switch (stage) {
            case -1:  /* Show logo with pause */
                Screen.screenGraphics.drawImage(logoImage, (screenWidth >> 1) - 88, (screenHeight >> 1) - 28, 0);
                if (stageTimer > 1000) {
                    stage = 0;
                    stageTimer = 0;
                    return;
                }
                break;

            case 0:
                Screen.screenGraphics.drawImage(fortuneImage, 0, 0, 0);
                if (stageTimer > 1000) {
                    stage = 1;
                    stageTimer = 0;
                    return;
                }
                break;

            case 1:
                Screen.screenGraphics.drawImage(seasImage, 0, 0, 0);
                if (stageTimer > 1000) {
                    stage = 2;
                    stageTimer = 0;
                    return;
                }
                break;

            case 2:
                Screen.screenGraphics.drawImage(posterImage, 0, 0, 0);
                if (stageTimer > 2500) {
                    stage = 10;
                    stageTimer = 0;
                    fortuneImage = null;
                    seasImage = null;
                    posterImage = null;
                    return;
                }
                break;

            case 3:  /* Sound on/off choice */
                if (!soundOff) {
                    Screen.screenGraphics.setColor(0xffffff);
                    Screen.screenGraphics.drawRoundRect(1, screenHeight - 16 - (screenHeight >> 2) + (screenHeight >> 4) + 3, Screen.font.measureLine(1) + 3, 13, 10, 10);
                    Screen.screenGraphics.setColor(0x006600);
                    Screen.screenGraphics.fillRoundRect(3, screenHeight - 16 - (screenHeight >> 2) + (screenHeight >> 4) + 4, Screen.font.measureLine(1), 12, 10, 10);
                } else {
                    Screen.screenGraphics.setColor(0xffffff);
                    Screen.screenGraphics.drawRoundRect(1, screenHeight - 16 - (screenHeight >> 3) + 3, Screen.font.measureLine(1) + 3, 13, 10, 10);
                    Screen.screenGraphics.setColor(0x006600);
                    Screen.screenGraphics.fillRoundRect(3, screenHeight - 16 - (screenHeight >> 3) + 4, Screen.font.measureLine(1), 12, 10, 10);
                }
                if (BitmapFont.drawnCount < 6) {
                    Screen.font.drawTextPage(2, 2, screenHeight - 18 - (screenHeight >> 2));
                } else {
                    Screen.font.drawLine(2, 2, screenHeight - 18 - (screenHeight >> 2));
                }
                if (BitmapFont.drawnCount < 1) {
                    Screen.font.drawTextPage(0, 2, (screenHeight - 16) - (screenHeight >> 2) + (screenHeight >> 4));
                } else {
                    Screen.font.drawLine(0, 2, (screenHeight - 16) - (screenHeight >> 2) + (screenHeight >> 4));
                }
                if (BitmapFont.drawnCount < 2) {
                    Screen.font.drawTextPage(1, 2, (screenHeight - 16) - (screenHeight >> 3));
                } else {
                    Screen.font.drawLine(1, 2, (screenHeight - 16) - (screenHeight >> 3));
                }

                Screen.font.drawLine(23, screenWidth - Screen.font.measureLine(23) - (screenWidth >> 4), screenHeight - 18);
                return;

            case 4:  /* Story text dialog area 1 */
                Screen.screenGraphics.setColor(0xffffff);
                Screen.screenGraphics.drawRect(1, (screenHeight >> 1) + (screenHeight >> 3) - 1, screenWidth - 3, (BitmapFont.cursorY >> 3) + 35);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, (BitmapFont.cursorY >> 3) + 34, 0, 2, (screenHeight >> 1) + (screenHeight >> 3), 0);
                Screen.font.drawTextPage(4, 4, (screenHeight >> 1) + (screenHeight >> 3));
                return;

            case 5:  /* Story text dialog area 2 */
                Screen.screenGraphics.setColor(0xffffff);
                Screen.screenGraphics.drawRect(1, (screenHeight >> 1) + (screenHeight >> 2) - 1, screenWidth - 3, (BitmapFont.cursorY >> 4) + 12);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, (BitmapFont.cursorY >> 4) + 11, 0, 2, (screenHeight >> 1) + (screenHeight >> 2), 0);
                Screen.font.drawTextPage(5, 2, (screenHeight >> 1) + (screenHeight >> 2));
                return;

            case 6:  /* Story text dialog area 3 */
                Screen.screenGraphics.setColor(0xffffff);
                Screen.screenGraphics.drawRect(1, (screenHeight >> 1) + (screenHeight >> 3) - 1, screenWidth - 3, (BitmapFont.cursorY >> 3) + 35);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, (BitmapFont.cursorY >> 3) + 34, 0, 2, (screenHeight >> 1) + (screenHeight >> 3), 0);
                Screen.font.drawTextPage(8, 6, (screenHeight >> 1) + (screenHeight >> 3));
                return;

            case 7:  /* Dialog display mode (viewMode selects layout) */
                if (neetuImage == null) {
                    try {
                        neetuImage = Image.createImage("/7s_Neetu.png");
                        professorImage = Image.createImage("/Professor.png");
                    } catch (Exception e) {
                    	System.out.println(new StringBuffer("Exception").append(e).toString());
                    }
                }
                switch (viewMode) {
                    case 0:  /* Professor's line in the top panel */
                        Screen.screenGraphics.setColor(0xffffff);
                        Screen.screenGraphics.drawRect(1, 3, screenWidth - 3, 49);
                        Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 48, 0, 2, 4, 0);
                        Screen.screenGraphics.drawImage(professorImage, screenWidth >> 5, 55, 0);
                        Screen.font.drawTextPage(44, 2, 4);
                        return;

                    case 1:  /* Only resets the typing counter */
                        BitmapFont.drawnCount = 0;
                        return;

                    case 2:  /* Neetu + Professor face each other */
                        Screen.screenGraphics.setColor(0xffffff);
                        Screen.screenGraphics.drawRect(1, 3, screenWidth - 3, 49);
                        Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 48, 0, 2, 4, 0);
                        Screen.screenGraphics.drawImage(professorImage, screenWidth >> 5, 55, 0);
                        Screen.screenGraphics.drawImage(neetuImage, screenWidth - 34, screenHeight - 52, 0);

                        Screen.screenGraphics.setColor(0xffffff);
                        Screen.screenGraphics.drawRect(1, screenHeight - 52 - 50, screenWidth - 3, 48);
                        Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 47, 0, 2, screenHeight - 52 - 49, 0);

                        Screen.font.drawCredits(44, 2, 4);
                        Screen.font.drawTextPage(45, 4, screenHeight - 52 - 50);
                        return;

                    default:
                        return;
                }

            case 8: /* Caption line */
                Screen.screenGraphics.setColor(0xffffff);
                Screen.screenGraphics.drawRect(1, screenHeight - 18 - (screenHeight >> 2), screenWidth - 3, 20);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 19, 0, 2, screenHeight - 18 - (screenHeight >> 2) + 1, 0);

                if (BitmapFont.drawnCount < 26) {
                    Screen.font.drawTextPage(9, 2, screenHeight - 18 - (screenHeight >> 2));
                    return;
                }
                Screen.font.drawLine(9, 2, screenHeight - 18 - (screenHeight >> 2));
                return;

            case 9:
                Screen.screenGraphics.setColor(0xffffff);
                Screen.screenGraphics.drawRect(1, screenHeight - 18 - (screenHeight >> 2), screenWidth - 3, 20);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 19, 0, 2, screenHeight - 18 - (screenHeight >> 2) + 1, 0);

                if (BitmapFont.drawnCount < 26) {
                    Screen.font.drawTextPage(10, 2, screenHeight - 18 - (screenHeight >> 2));
                    return;
                }
                Screen.font.drawLine(10, 2, screenHeight - 18 - (screenHeight >> 2));
                Screen.camera.resetMatrix();
                Screen.camera.setTranslation(0.0F, 0.0F, 0.0F);
                Screen.camera.apply();
                Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
                return;

            case 10: /* Loading screen with progress indicator */
                Screen.screenGraphics.setColor(0x000000);
                Screen.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

                Screen.font.drawLine(55, (screenWidth >> 1) - (Screen.font.measureLine(55) >> 1), (screenHeight >> 1) + (screenHeight >> 4));

                Screen.screenGraphics.setColor(0x009900);
                for (int lane = 0; lane < 5; lane++) {
                    Screen.screenGraphics.drawRect((screenWidth >> 2) + lane * (screenWidth >> 3), (screenHeight >> 1) - 20, 3, 30);
                }

                Screen.screenGraphics.setColor(0xffff00);
                Screen.screenGraphics.fillRect((screenWidth >> 2) + laneIndex * (screenWidth >> 3) + 1, (screenHeight >> 1) - 19, 2, 29);

                if (spinDirection == 0) {
                    laneIndex++;
                    scoreValue += 2;
                    spinDirection = 1;
                }

                if (spinAngle > 360) {
                    spinAngle = 0;
                    spinDirection = 0;
                    if (laneIndex > 3) {
                        laneIndex = 0;
                        spinDirection = -1;
                    }
                }

                spinAngle += 20;

                if (scoreValue >= 16) {
                    onReset();
                    stage = 3;
                    subStage = 0;
                }
                break;

            case 15: /* Story finished, hand over to the game flow */
                stage = 16;
                GameFlow.nextScreen = 1;
                GameFlow.changeScreen();
                break;
        }
    }

    public final void onReset() {
        if (stage == 10) {
            /* Initialize 3D models for scene 2 and release scene 1 images */
            fortuneImage = null;
            seasImage = null;
            posterImage = null;
            logoImage = null;
            System.gc();

            /* Load 3D models for scene 2 (office, professor, hand, camera rig) */
            officeNode = new ModelNode(ModelLoader.load("/7s_Office.m3g"));
            professorNode = new ModelNode(ModelLoader.load("/7s_Professor.m3g"));
            oneHandNode = new ModelNode(ModelLoader.load("/7s_OneHand.m3g"));
            testBoxNode = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));

            try {
                alphaImage = ModelRegistry.shrinkImage(Image.createImage("/7s_alpha.png"), screenWidth, screenHeight);
            } catch (Exception e) {
            }

            spaceshipNode.setPosition(0.0F, 0.0F, -1000.0F);
            lightNode.setPosition(0.0F, -80.0F, -1010.0F);
            lightNode.setScale(9.0F, 4.0F, 9.0F);
            return;
        }

        /* Reset all state */
        soundOff = false;
        Scene.musicOn = false;

        stage = -1;
        stageTimer = 0;
        rendering = false;
        subStage = 0;
    }
}
