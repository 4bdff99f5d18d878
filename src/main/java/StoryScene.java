/*
 * Runs the opening story as a Screen: draw2D steps a stage counter through timed splash images, a
 * loading indicator, a sound on/off choice and text dialogs. tick animates either drifting debris
 * and a spaceship or, for stages 7 to 9, a scripted camera cutscene stepped by subStage.
 * keyPressed moves between stages once draw2D has enabled keys, and draw3D picks models from the
 * same stage and subStage values. onReset, called from the loading stage while stage is 10, loads
 * the office models the cutscene needs. Reaching stage 15 hands control to GameFlow.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class StoryScene extends Screen {
    /**
     * Stage order as the code runs it: -1 logo, 0 and 1 splashes, 2 poster, 10 loading, 3 sound
     * choice, 4 to 6 text pages, 7 to 9 cutscene, 15 finished, 16 after the handover.
     */
    private int stage = -1;
    /**
     * Milliseconds spent in the current splash stage, summed from Screen.frameDeltaMs in draw2D
     * and set back to 0 on each splash change.
     */
    private int stageTimer = 0;
    private int screenWidth = ModelRegistry.screenWidth; // Screen width for layout positioning
    private int screenHeight = ModelRegistry.screenHeight;  // Screen height for layout positioning
    public static boolean soundOff = false;   // Audio mute flag
    public static boolean musicEnabled = false;
    /**
     * Set in draw2D as soon as stage passes 2; only onReset clears it again.
     */
    private boolean keysEnabled = false;        // Enables key handling once the menu is shown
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
    /**
     * Set at cutscene step 0 and cleared at step 10; only the -6 key checks it, so that key is
     * ignored for most of the cutscene.
     */
    private boolean inputBlocked;         // Disable input during cutscene
    /**
     * Runs from 0 to 4 across the five loading lanes, then wraps to 0.
     */
    private int loadingSlot;               // Highlighted slot of the loading indicator
    /**
     * Grows by 2 per slot advance; the loading stage ends at 16, i.e. after eight advances.
     */
    private int loadingProgress;              // Loading progress
    /**
     * Current cutscene step; steps run in the order 0, 1, 2, 3, 20, 4, 5, 6, 7, 8, 9, 11, 10, so
     * the numbers are not the order.
     */
    private int subStage = 0;          // Sub-cutscene progress counter
    private float randomX;     // Random X position for debris
    private float randomY;     // Random Y position for debris
    private float randomZ;     // Random Z position for debris
    private ModelNode[] debrisNodes = new ModelNode[30]; // Debris models floating around the spaceship
    private Random random = new Random(); // Random number generator for debris positions
    private ModelNode professorNode;    // 3D Professor model
    private ModelNode oneHandNode;      // 3D OneHand model
    private ModelNode officeNode;       // 3D office environment model
    private ModelNode testBoxNode;      // 3D TestBox model (camera rig)
    private float offsetX;         // Camera X offset from TestBox
    private float offsetY;         // Camera Y offset from TestBox
    private float offsetZ;         // Camera Z offset from TestBox
    private float cameraDistance;  // Camera dolly distance from origin
    /**
     * Counts milliseconds in some steps and fixed amounts per tick in others, so each step's
     * duration comes from its own increments.
     */
    private float subStageTimer;   // Timer/counter of the current cutscene step
    /**
     * When true, the tail of the cutscene branch in tick moves the camera to the rig position plus
     * the offsets; when false the camera stays put and only turns.
     */
    private boolean trackTarget;           // Move the camera eye along with the target each tick
    /**
     * Copied from the rig at the start of every cutscene tick, so a move made later in the same
     * tick is only seen by the camera on the next tick.
     */
    private float baseX;      // TestBox origin X (camera dolly base)
    private float baseZ;      // TestBox origin Z (camera dolly base)
    private int frameCounter = 0;        // Frame counter; the light is rendered every 20th frame
    /**
     * The cutscene sets 0, 2 and 5; draw2D has cases for 0, 1 and 2, so 5 draws no dialog panel.
     */
    private int dialogLayout = 0;        // Dialog layout used in stage 7
    /**
     * Grows by 20 per draw2D call in the loading stage and fires the next slot step once it passes
     * 360.
     */
    private int loadingTicks = 0;       // Step timer of the loading indicator
    /**
     * -1 waits for the timer, 0 makes the next draw2D call advance slot and progress, 1 means that
     * advance is done.
     */
    private int loadingStep = -1;   // Loading indicator state: -1 idle, 0 advance, 1 advanced

    /**
     * Loads the first scene: Neetu, debris, spaceship, light and all splash images. The office
     * scene comes later from onReset.
     */
    public StoryScene() {
        /* Load story assets and set up 3D models */
        stageTimer = 0;

        /* Load Neetu (heroine) model */
        ModelRegistry.neetu = ModelLoader.load("/7s_Neetu.m3g");
        neetuNode = new ModelNode(ModelRegistry.neetu);
        // Turns Neetu 150 degrees about the Y axis and places her off to the right and far back,
        // starting her animation at time 0.
        neetuNode.rotate(150.0F, 0.0F, 1.0F, 0.0F);
        neetuNode.setPosition(9.8F, -2.0F, -30.0F);
        neetuNode.node.animate(0);
        // Runs before the loop below, which fetches model 13 from the registry for every debris
        // node.
        ModelRegistry.addModel(12, 13);

        // Created here so the key handlers can call toggleMusic; keyPressed also creates one if
        // this is null.
        ModelRegistry.sound = new Scene();

        /* Initialize 20 debris nodes at random positions */
        for (int i = 0; i < 20; i++) {
            // Each debris node wraps the same registry model, scaled to a tenth.
            debrisNodes[i] = new ModelNode(ModelRegistry.getModel(13));
            debrisNodes[i].setScale(0.1F, 0.1F, 0.1F);

            /* Spread debris across the volume ahead of camera */
            randomX = (-40 + random.nextInt(80)) /7.0F;
            randomY = (-40 + random.nextInt(80)) /7.0F;
            // nextInt(20) gives z from -40/3 to -21/3, about -13.33 to -7, all behind the -5 limit
            // tick uses for respawning.
            randomZ = (-40 + random.nextInt(20)) /3.0F;

            debrisNodes[i].setPosition(randomX, randomY, randomZ);
        }

        /* Load background images, resize for non-default resolution */
        try {
            // At exactly 176 by 208 the images are used as stored; any other size scales them to
            // the screen, and the strip to 64 rows, the height draw2D reads rows 46 to 63 of.
            if (screenWidth == 176 && screenHeight == 208) {
                fortuneImage = Image.createImage("/7s_Fortune.png");
                seasImage = Image.createImage("/7s_Seas.png");
                stripImage = Image.createImage("/7s_Strip.png");
            } else {
                fortuneImage = ModelRegistry.scaleImage(Image.createImage("/7s_Fortune.png"), screenWidth, screenHeight);
                seasImage = ModelRegistry.scaleImage(Image.createImage("/7s_Seas.png"), screenWidth, screenHeight);
                stripImage = ModelRegistry.scaleImage(Image.createImage("/7s_Strip.png"), screenWidth, 64);
            }

            // The poster is shrunk only when either side is below 240 by 320; larger screens get
            // it unscaled.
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


        // Stamps the inherited currentTimeMs with the time at the end of loading.
        currentTimeMs = System.currentTimeMillis();
    }

    /**
     * Does nothing until draw2D has set keysEnabled. Key codes are matched as raw ints, with some
     * paired with number keys.
     */
    public final void keyPressed(int keyCode) {
        if (keysEnabled) {
            switch (keyCode) {
                /* Key press actions by story stage */
            	case -7:
                case -22:

                    switch (stage) {
                        // Confirming with sound on starts music through the shared Scene; stage 4
                        // then begins with drawnCount at 0 so its text page is drawn from the
                        // start.
                        case 3:
                            if (!soundOff) {
                                if (ModelRegistry.sound == null) {
                                    ModelRegistry.sound = new Scene();
                                }
                                Scene.musicOn = true;
                                ModelRegistry.sound.toggleMusic();
                                musicEnabled = true;
                            }

                            stage = 4;
                            stageTimer = 0;
                            BitmapFont.drawnCount = 0;
                            return;

                        // Skipping from a text or cutscene stage puts the camera back to the wide
                        // perspective at the origin and turns Neetu's rendering back on, since
                        // cutscene step 11 hides her; music is toggled only when sound was chosen.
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
                                ModelRegistry.sound.toggleMusic();
                            }
                            stage = 15;
                            neetuNode.node.setRenderingEnable(true);
                            // Leaves the inner switch only; the return below ends handling, so
                            // other stages ignore this key.
                            break;
                    }

                    return;
                // Selects sound on, but only during the stage 3 choice; in other stages the key
                // does nothing.
                case -1:
                case Canvas.KEY_NUM2:
                    if (stage == 3) {
                        soundOff = false;
                        return;
                    }
                    break;

                // Selects sound off during stage 3 only; draw2D moves the highlight to the second
                // option.
                case -2:
                case Canvas.KEY_NUM8:
                    if (stage == 3) {
                        soundOff = true;
                        return;
                    }
                    break;
                // Accepted and ignored in every stage.
                case -5:
                case Canvas.KEY_NUM5:
                    return;
                // Steps through the text pages; going from 6 to 7 starts the cutscene in tick,
                // with subStage at 0 from the loading stage.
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
                            // Stages 7 and 8 are only reachable here while inputBlocked is false,
                            // which the cutscene keeps true until its last step.
                            stage++;
                            BitmapFont.drawnCount = 0;
                            return;

                        // Stage 9 is set by cutscene step 11, and step 10 clears inputBlocked, so
                        // this key then ends the story the same way the skip key does.
                        case 9:
                            Screen.camera.resetMatrix();
                            Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
                            Screen.camera.setTranslation(0.0F, 0.0F, 0.0F);
                            Screen.camera.apply();
                            if (!soundOff) {
                                ModelRegistry.sound.toggleMusic();
                            }
                            stage = 15;
                            neetuNode.node.setRenderingEnable(true);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Called once per frame. Runs the cutscene for stages 7 to 9 and returns; otherwise drifts the
     * debris and flies the spaceship.
     */
    public final void tick(int keyBits) {

    	// Needs officeNode, professorNode, oneHandNode and testBoxNode, which exist only after
    	// onReset ran during stage 10.
    	if (stage >= 7 && stage < 10)
        {
    		baseX = testBoxNode.getX();
			baseZ = testBoxNode.getZ();
			 switch (subStage)
	            {
	                // Setup: the professor stands far back at z -34 turned -150 degrees, the rig
	                // sits on him, the hand waits 20 units to his side, and the camera starts 28
	                // units out and 4 up.
	                case 0:
	                    Screen.camera.setPerspective(40.0F, 0.1F, 100.0F);
	                    neetuNode.resetTransform();
	                    neetuNode.setPosition(5.0F, 0.0F, 0.0F);
	                    officeNode.setPosition(5.0F, 0.0F, -10.0F);
	                    testBoxNode.resetTransform();
	                    professorNode.resetTransform();
	                    professorNode.setPosition(5.0F, 0.0F, -34.0F);
	                    professorNode.rotate(-150.0F, 0.0F, 1.0F, 0.0F);
	                   professorNode.animate(11001);
	                   professorNode.animTime = 11001;
	                    testBoxNode.setPosition(professorNode.getX(), professorNode.getY(), professorNode.getZ());
	                    oneHandNode.setPosition(professorNode.getX() + 20.0F, 3.0F, professorNode.getZ());
	                    testBoxNode.rotate(-30.0F, 0.0F, 1.0F, 0.0F);
	                    cameraDistance = 28.0F;
	                    // The camera offset is cameraDistance times elements 2 and 10 of the rig's
	                    // transform, so turning the rig swings the camera round it; every step
	                    // below uses this same formula.
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                   offsetZ = cameraDistance * testBoxNode.getElement(10);
	                    // Starting at -150 means step 1 runs about 550 ms before its 400 limit.
	                    subStageTimer = -150.0F;
	                    subStage = 1;
	                    offsetY = 4.0F;
	                    trackTarget = true;
	                    Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    inputBlocked = true;
	                    break;

	                // Dollies in at 0.002 units per ms, about 1.1 units over the 550 ms, then
	                // plays the professor's line with dialog layout 0.
	                case 1:
	                    subStageTimer += Screen.frameDeltaMs;

	                    if (subStageTimer > 400.0F) {
	                        subStage = 2;
	                        subStageTimer = -150.0F;
	                        stage = 7;
	                        dialogLayout = 0;

	                        if (!soundOff) {
	                            Scene.stopMusic();
	                            ModelRegistry.sound.playSound("/Sounds/NoSir.amr");
	                        }
	                    } else {
	                        cameraDistance -= 0.002F * Screen.frameDeltaMs;
	                        offsetX = cameraDistance * testBoxNode.getElement(2);
	                        offsetZ = cameraDistance * testBoxNode.getElement(10);
	                        Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                        Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    }
	                    break;

	                // The timer grows by 4 per tick, not per ms: it is checked before the add, so
	                // -150 first exceeds 0 on the 39th tick, after 38 turns of 4 degrees, 152 in
	                // all, for the professor.
	                case 2:
	                    if (subStageTimer > 0.0F) {
	                    	subStage = 3;
	                        subStageTimer = 0.0F;
	                        stage = 7;
	                        BitmapFont.drawnCount = 0;
	                        dialogLayout = 2;
	                        // With tracking off, step 3 leaves the camera where it is and only
	                        // turns it to follow the rig.
	                        trackTarget = false;
	                        neetuNode.setPosition(5.0F, 3.0F, 0.0F);

	                        if (!soundOff) {
	                            Scene.resumeMusic();
	                        }
	                    }

	                    // Keeps dollying in but stops once the distance is no longer above 20.
	                    if (cameraDistance > 20.0F) {
	                        cameraDistance -= 0.002F * Screen.frameDeltaMs;
	                    }
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                    offsetZ = cameraDistance * testBoxNode.getElement(10);
	                    professorNode.rotate(4.0F, 0.0F, 1.0F, 0.0F);
	                   subStageTimer += 4.0F;
	                    Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;

	                // The test uses baseZ from the start of this tick, so the rig moves one more
	                // step on the tick it arrives at Neetu's z.
	                case 3:
	                    if (baseZ >= neetuNode.getZ()) {
	                    	// subStageTimer was set to 0 when step 2 ended and step 3 never
	                    	// changes it, so step 20 then waits 300 ms.
	                    	subStage = 20;

	                        if (!soundOff) {
	                            Scene.stopSounds();
	                            ModelRegistry.sound.playSound("/Sounds/Where.amr");
	                        }
	                    }

	                    float step = 0.01F * Screen.frameDeltaMs;
	                    testBoxNode.translate(0.0F, 0.0F, step);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;

	                // Re-centres the rig 2 units above Neetu, turned 150 degrees like her, with
	                // the camera 6 units out and 1 unit below the rig.
	                case 4:
	                    testBoxNode.resetTransform();
	                    testBoxNode.setPosition(neetuNode.getX(), neetuNode.getY() + 2.0F, neetuNode.getZ());
	                    testBoxNode.rotate(150.0F, 0.0F, 1.0F, 0.0F);
	                    cameraDistance = 6.0F;
	                    offsetY = -1.0F;
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                    offsetZ = cameraDistance * testBoxNode.getElement(10);
	                   subStage = 5;
	                    subStageTimer = 20.0F;
	                    Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;

	                // The timer falls 0.01 per ms from 20, so this close-up lasts about 2000 ms
	                // while the distance grows about 2 units.
	                case 5:
	                    if (subStageTimer < 0.0F) {
	                    	subStage = 6;
	                        subStageTimer = 160.0F;
	                    } else {
	                        float step2 = 0.01F * Screen.frameDeltaMs;
	                        cameraDistance += 0.001F * Screen.frameDeltaMs;
	                       subStageTimer -= step2;

	                        // Rises 0.003 per ms from -1 until it passes 1.3, about 770 ms. It is
	                        // added to both rig and camera height, so the camera climbs by twice
	                        // that.
	                        if (offsetY <= 1.3F) {
	                            offsetY += 0.003F * Screen.frameDeltaMs;
	                        }

	                        offsetX = cameraDistance * testBoxNode.getElement(2);
	                        offsetZ = cameraDistance * testBoxNode.getElement(10);
	                        testBoxNode.setPosition(neetuNode.getX(), neetuNode.getY() + offsetY, neetuNode.getZ());
	                        Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                        Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    }
	                    break;

	                // Counts 160 down by 4 per tick: it first reads below 0 on the 42nd tick, so
	                // the rig turns -4 degrees 41 times, about -164 degrees of orbit.
	                case 6:
	                    if (subStageTimer < 0.0F) {
	                    	subStage = 7;
	                        subStageTimer = 20.0F;
	                        trackTarget = false;
	                        cameraDistance = 10.0F;
	                    } else {
	                       subStageTimer -= 4.0F;
	                        // Pulls back at 0.005 per ms but stops growing once it reaches 18.
	                        if (cameraDistance < 18.0F) {
	                            cameraDistance += 0.005F * Screen.frameDeltaMs;
	                        }
	                        testBoxNode.rotate(-4.0F, 0.0F, 1.0F, 0.0F);
	                        offsetX = cameraDistance * testBoxNode.getElement(2);
	                        offsetZ = cameraDistance * testBoxNode.getElement(10);
	                        Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                        Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    }
	                    break;

	                // The hand's x is the professor's x plus the falling timer, so it slides from
	                // 20 to 5 units beside him over about 1500 ms while the camera, not tracking,
	                // only turns.
	                case 7:
	                    if (subStageTimer < 5.0F) {
	                        subStage = 8;
	                        subStageTimer = 20.0F;
	                        oneHandNode.animTime = 1040;
	                        trackTarget = true;
	                        cameraDistance = 20.0F;
	                    }

	                    subStageTimer -= 0.01F * Screen.frameDeltaMs;
	                    oneHandNode.setPosition(professorNode.getX() + subStageTimer, 2.0F, professorNode.getZ());
	                    testBoxNode.setPosition(oneHandNode.getX(), 4.0F, oneHandNode.getZ());
	                    oneHandNode.lookAt(professorNode.getX(), 0.0F, professorNode.getZ());
	                    oneHandNode.animate(Screen.frameDeltaMs);
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                    offsetZ = cameraDistance * testBoxNode.getElement(10);

	                    // Loops the hand's animation back to 0 once it passes 1040.
	                    if (oneHandNode.animTime > 1040) {
	                       oneHandNode.animTime = 0;
	                    }
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;

	                // Offsets are not recomputed here, so the camera keeps those set in step 7
	                // with distance 20. After about 2000 ms the rig turns 180 degrees, stage 8
	                // shows the caption and the office is hidden.
	                case 8:
	                    if (subStageTimer < 0.0F) {
	                        subStage = 9;
	                       subStageTimer = 20.0F;
	                        testBoxNode.resetTransform();
	                        testBoxNode.rotate(180.0F, 0.0F, 1.0F, 0.0F);
	                        stage = 8;
	                        cameraDistance = 15.0F;
	                        offsetY = 2.0F;
	                        trackTarget = true;

	                        if (!soundOff) {
	                            Scene.resumeMusic();
	                        }
	                        officeNode.node.setRenderingEnable(false);
	                    } else {
	                        oneHandNode.setPosition(professorNode.getX() + 5.0F, 1.0F, professorNode.getZ());
	                        testBoxNode.setPosition(oneHandNode.getX(), 4.0F, oneHandNode.getZ());
	                        subStageTimer -= 0.01F * Screen.frameDeltaMs;
	                        oneHandNode.animate(Screen.frameDeltaMs);

	                        // Loops the hand's animation between 1040 and 1900.
	                        if (oneHandNode.animTime > 1900) {
	                            oneHandNode.animTime = 1040;
	                        }

	                        Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                        Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    }
	                    break;

	                // Closes in on Neetu at 0.005 per ms from 15 to 7, about 1600 ms, then pins
	                // the distance at exactly 7.
	                case 9:
	                    if (cameraDistance <= 7.0F) {
	                         subStage = 11;
	                        cameraDistance = 7.0F;
	                    }
	                    else
	                    {
	                    	cameraDistance -= 0.005F * Screen.frameDeltaMs;
	                    testBoxNode.setPosition(neetuNode.getX(), 4.0F, neetuNode.getZ());
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                    offsetZ = cameraDistance * testBoxNode.getElement(10);
	                    Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    }
	                    break;

	                // Last step and the only one that clears inputBlocked; the camera just holds
	                // its place.
	                case 10:
	                	inputBlocked = false;
	                    offsetX = cameraDistance * testBoxNode.getElement(2);
	                    offsetZ = cameraDistance * testBoxNode.getElement(10);
	                    Screen.camera.setPosition(baseX + offsetX, testBoxNode.getY() + offsetY, baseZ + offsetZ);
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;

	                // The timer is still 20 from step 8, so this wait lasts about 2480 ms. It then
	                // moves to stage 9, hides Neetu and resets the camera for the debris view
	                // draw3D uses in stage 9.
	                case 11:
	                    if (subStageTimer > 2500.0F) {
	                    	stage = 9;
	                        subStage = 10;
	                        Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                        neetuNode.node.setRenderingEnable(false);
	                        Screen.camera.setPerspective(60.0F, 0.1F, 1220.0F);
	                        Screen.camera.resetMatrix();
	                        Screen.camera.setTranslation(0.0F, 0.0F, 0.0F);
	                        Screen.camera.apply();
	                    }
	                    subStageTimer += Screen.frameDeltaMs;
	                    break;

	                // After about 300 ms this hands over to step 4 with dialog layout 5, which
	                // draws no panel.
	                case 20:
	                    if (subStageTimer > 300.0F) {
	                         subStage = 4;
	                        subStageTimer = 14.0F;
	                        neetuNode.animTime = 0;
	                        trackTarget = true;
	                        stage = 7;
	                        dialogLayout = 5;
	                    }
	                    subStageTimer += Screen.frameDeltaMs;
	                    Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	                    break;
	            }

	            if (trackTarget)
	            {
	                Screen.camera.setPosition(baseX + offsetX,
	                        testBoxNode.getY() + offsetY,
	                        baseZ + offsetZ);
	            }

	            // Every step ends aimed at the rig's x and z at a fixed height of 1.
	            Screen.camera.lookAt(testBoxNode.getX(), 1.0F, testBoxNode.getZ());
	            return;
        }
        // Also runs in the loading stage and after the story ends, since both are above 2.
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
                // Respawns a node once it leaves plus or minus 7 in x or y, or comes forward past
                // z -5; nextInt(10) puts the new z between about -13.33 and -10.33.
                if (debrisNodes[d].getX() > 7.0F || debrisNodes[d].getX() < -7.0F || debrisNodes[d].getY() > 7.0F || debrisNodes[d].getY() < -7.0F || debrisNodes[d].getZ() > -5.0F) {
                    randomX = (-40 + random.nextInt(80)) /7.0F;
                    randomY = (-40 + random.nextInt(80)) /7.0F;
                    randomZ = (-40 + random.nextInt(10)) /3.0F;
                    debrisNodes[d].setPosition(randomX, randomY, randomZ);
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

    /**
     * Binds the 3D target and clears it on every call; the finally block releases it even when a
     * render throws or the debris branch returns.
     */
    public final void draw3D() {
        try {
            Screen.graphics3D.bindTarget(Screen.screenGraphics);
            Screen.graphics3D.clear(Screen.background);

            // Only stages 7 and 8 show the office scene; stage 9 falls through to the debris
            // branch.
            if (stage >= 7 && stage < 9) {
                /* Render 3D models: Neetu, Professor, Office */
                neetuNode.render();
                professorNode.render();
                officeNode.render();

                // True for steps 7 to 11 and for step 20, so the hand is also drawn, 20 units
                // aside, during the wait after step 3.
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
                // The light is drawn on frames 20, 40, 60 and so on of this counter only.
                if (frameCounter % 20 == 0) {
                    lightNode.render();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Screen.graphics3D.releaseTarget();
        }
    }

    /**
     * Called once per frame. Advances stageTimer here, so splash durations count only while frames
     * are drawn.
     */
    public final void draw2D() {
        stageTimer += Screen.frameDeltaMs;

        // The bottom strip comes from rows 46 to 63 of the strip image, placed on the last 18 rows
        // of the screen.
        if (stage > 2) {
            keysEnabled = true;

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
            // The logo's top-left sits 88 pixels left and 28 above the screen centre.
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
                // The poster stays 2500 ms, and the story then goes to the loading stage 10, not
                // to 3; the splash images are dropped first.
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
                // Highlights the chosen option. At 208 high, option 0 is drawn at y 153 with its
                // box at 156, and option 1 at y 166 with its box at 169.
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
                // Each line goes through drawTextPage until BitmapFont.drawnCount reaches its
                // threshold, then through drawLine; keyPressed resets the count when the stage
                // changes.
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
                // The panel starts at 5/8 of the height, 130 on a 208 screen, and its height grows
                // with BitmapFont.cursorY divided by 8.
                Screen.screenGraphics.drawRect(1, (screenHeight >> 1) + (screenHeight >> 3) - 1, screenWidth - 3, (BitmapFont.cursorY >> 3) + 35);
                Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, (BitmapFont.cursorY >> 3) + 34, 0, 2, (screenHeight >> 1) + (screenHeight >> 3), 0);
                Screen.font.drawTextPage(4, 4, (screenHeight >> 1) + (screenHeight >> 3));
                return;

            case 5:  /* Story text dialog area 2 */
                Screen.screenGraphics.setColor(0xffffff);
                // This panel starts lower, at 3/4 of the height, and grows with cursorY divided by
                // 16.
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

            case 7:  /* Dialog display mode (dialogLayout selects layout) */
                // The portraits load on the first stage 7 frame only; a failure is printed and
                // retried on later frames.
                if (neetuImage == null) {
                    try {
                        neetuImage = Image.createImage("/7s_Neetu.png");
                        professorImage = Image.createImage("/Professor.png");
                    } catch (Exception e) {
                    	System.out.println(new StringBuffer("Exception").append(e).toString());
                    }
                }
                switch (dialogLayout) {
                    case 0:  /* Professor's line in the top panel */
                        Screen.screenGraphics.setColor(0xffffff);
                        Screen.screenGraphics.drawRect(1, 3, screenWidth - 3, 49);
                        Screen.screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, 48, 0, 2, 4, 0);
                        // The professor's portrait sits at x screenWidth/32 just below the top
                        // panel, at x 5 on a 176-wide screen.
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
                        // Neetu's portrait is 34 pixels from the right and 52 from the bottom,
                        // under the lower panel that starts 102 pixels above the bottom.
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

            // Loading stage: five outlined lanes with the current slot filled in yellow; it ends
            // after eight slot advances.
            case 10: /* Loading screen with progress indicator */
                Screen.screenGraphics.setColor(0x000000);
                Screen.screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

                Screen.font.drawLine(55, (screenWidth >> 1) - (Screen.font.measureLine(55) >> 1), (screenHeight >> 1) + (screenHeight >> 4));

                Screen.screenGraphics.setColor(0x009900);
                for (int lane = 0; lane < 5; lane++) {
                    // Lanes start at a quarter of the width and are an eighth apart: x 44, 66, 88,
                    // 110 and 132 on a 176-wide screen.
                    Screen.screenGraphics.drawRect((screenWidth >> 2) + lane * (screenWidth >> 3), (screenHeight >> 1) - 20, 3, 30);
                }

                Screen.screenGraphics.setColor(0xffff00);
                Screen.screenGraphics.fillRect((screenWidth >> 2) + loadingSlot * (screenWidth >> 3) + 1, (screenHeight >> 1) - 19, 2, 29);

                // The advance runs one call after the timer fires, so slot and progress grow only
                // on the frame after the trigger.
                if (loadingStep == 0) {
                    loadingSlot++;
                    loadingProgress += 2;
                    loadingStep = 1;
                }

                // Fires about every 19 frames. When the slot is past 3 it wraps to 0 and skips an
                // advance, so reaching 16 takes nine firings: four advances, one wrap, four more.
                if (loadingTicks > 360) {
                    loadingTicks = 0;
                    loadingStep = 0;
                    if (loadingSlot > 3) {
                        loadingSlot = 0;
                        loadingStep = -1;
                    }
                }

                loadingTicks += 20;

                // onReset runs while stage is still 10, so it loads the office scene instead of
                // rewinding.
                if (loadingProgress >= 16) {
                    onReset();
                    stage = 3;
                    subStage = 0;
                }
                break;

            // Runs once: stage 16 matches no case, so the handover is not repeated.
            case 15: /* Story finished, hand over to the game flow */
                stage = 16;
                GameFlow.nextScreen = 1;
                GameFlow.changeScreen();
                break;
        }
    }

    /**
     * With stage 10 this loads the cutscene's models; with any other stage it rewinds the story to
     * the logo with keys disabled.
     */
    public final void onReset() {
        if (stage == 10) {
            /* Initialize 3D models for scene 2 and release scene 1 images */
            fortuneImage = null;
            seasImage = null;
            posterImage = null;
            logoImage = null;
            // Frees the splash images before the four office-scene models are loaded.
            System.gc();

            /* Load 3D models for scene 2 (office, professor, hand, camera rig) */
            officeNode = new ModelNode(ModelLoader.load("/7s_Office.m3g"));
            professorNode = new ModelNode(ModelLoader.load("/7s_Professor.m3g"));
            oneHandNode = new ModelNode(ModelLoader.load("/7s_OneHand.m3g"));
            testBoxNode = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));

            try {
                // Any failure here is swallowed and leaves alphaImage null; the dialog panels of
                // stages 4 to 9 draw from it.
                alphaImage = ModelRegistry.shrinkImage(Image.createImage("/7s_alpha.png"), screenWidth, screenHeight);
            } catch (Exception e) {
            }

            // Sends the ship and light far back so tick can fly them forward again.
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
        keysEnabled = false;
        subStage = 0;
    }
}
