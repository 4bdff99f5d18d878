/*
 * Runs a menu with a four-entry wheel and a short demo of the character. While phase is -1, draw2D
 * animates the wheel label and moves wheelEntry through 0–3; wheelEntry then picks what draw3D
 * renders and which text draw2D shows. With entry 2, key code -7 or -22 sets phase 0, and tick
 * steps the phase 0→1→3→5→6 to fly the camera in and orbit the character. In phase 6, keys draw
 * the sword or gun, play attack clips, and move or zoom the camera. With entry 3 the same keys set
 * startChosen, and draw2D then shows a loading bar and changes screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

public final class GameScreen extends Screen {

    /**
     * Screen size is copied once at construction, so later changes to ModelRegistry are not seen
     * here.
     */
    private int screenWidth = ModelRegistry.screenWidth;
    private int screenHeight = ModelRegistry.screenHeight;

    private ModelNode gunNode;
    private ModelNode swordNode;
    private ModelNode neetuNode;
    private Mesh swordMesh;
    private Mesh gunMesh;
    private static Image stripImage = null;
    private ModelNode landingNode;
    private ModelNode testBoxNode;
    private ModelNode introNode;
    private float offsetX;
    private float orbitDegreesLeft;
    private float offsetZ;
    /**
     * Distance from the character to the camera; it is multiplied by elements 2 and 10 of the
     * pivot's matrix to give offsetX and offsetZ.
     */
    private float cameraDistance;
    private float targetX;
    private float targetZ;
    private float timer;
    /**
     * -1 while the wheel menu is active; 0, 1, 3, 5 and 6 are the steps of the entry 2 camera
     * sequence that tick walks through.
     */
    private int phase = -1;
    /**
     * Used both as the font line of the first wheel label (46 + wheelEntry) and as the source row
     * of the 18-pixel band cut from stripImage outside the menu.
     */
    private int labelRegion = 46;
    private static Image downImage = null;
    private static Image upImage = null;
    private boolean wheelTurningDown;
    private boolean wheelTurningUp;
    /**
     * Wheel animation: 0 and 1 are the two halves of an up turn, 2 and 3 the two halves of a down
     * turn.
     */
    private int wheelState = 0;
    /**
     * Selected wheel entry, 0–3 while the wheel is in use; 16 once the back key leaves this
     * screen.
     */
    public static int wheelEntry = 0;
    /**
     * Pixel offset of the moving wheel label, counted up by draw2D and reset when a half turn
     * ends.
     */
    private int wheelOffset = 0;
    private int keyHelpTime = 0;
    private boolean swordDrawn;
    private boolean gunDrawn;
    public static boolean startChosen;
    private Random random = new Random();
    private int swordSwing = 0;
    private boolean keyHelpShown = false;
    public static int sceneCounter = 0;
    private boolean swordShown = true;
    /**
     * Loading bar state: which of the five bars is lit, progress toward 26, frame ticks, and a
     * step flag (-1 or 1 wait, 0 advance on the next frame).
     */
    private int loadingSlot = 0;
    private int loadingProgress = 0;
    private int loadingTicks = 0;
    private int loadingStep = -1;
    /**
     * Clip time at which the current attack stops advancing; 0 holds the clip where it is.
     */
    private int attackEndTime;
    

    /**
     * Loads and places the models, then attaches copies of the sword and gun meshes to the group
     * with user ID 2 inside the character. The copies stay hidden until drawn in phase 6. Image
     * load errors are only printed, leaving those images null.
     */
    public GameScreen() {

        camera.resetMatrix();
        camera.setPerspective(45.0F, 0.1F, 1000.0F);
        new ModelNode(ModelLoader.load("/7s_NeetuWire.m3g"));
        neetuNode = new ModelNode(ModelRegistry.neetu);
        neetuNode.setTranslation(0.0F, -2.0F, -8.0F);
        neetuNode.rotate(180, 0, 1, 0);
        neetuNode.animTime=0;
        neetuNode.node.animate(neetuNode.animTime);
        landingNode = new ModelNode(ModelLoader.load("/7s_SpaceshipLand.m3g"));
        landingNode.setTranslation(0.0F, 0.0F, -71F);
        testBoxNode = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));
        swordNode = new ModelNode(ModelLoader.load("/7s_Sword.m3g"));
        swordNode.setTranslation(0.0F, -1.0F, -10F);
        gunNode = new ModelNode(ModelLoader.load("/7s_Gun.m3g"));
        gunNode.setTranslation(0.0F, -1.0F, -15F);
        introNode = new ModelNode(ModelLoader.load("/7s_Intro.m3g"));

        Group neetuGroup = (Group) neetuNode.node;
        neetuGroup.getChild(0);

        try {
            stripImage = Image.createImage("/7s_Strip.png");
            downImage = Image.createImage("/7s_Down.png");
            upImage = Image.createImage("/7s_Up.png");
        } catch (Exception ex) {
            System.out.println("Error:" + ex);
        }
        // Duplicates go into the hand, so the originals can still be rendered on their own as the
        // entry 1 showcase.
        swordMesh = (Mesh) swordNode.node.duplicate();
        gunMesh = (Mesh) gunNode.node.duplicate();
        
        Group handGroup = (Group) neetuGroup.find(2);
        handGroup.addChild(gunMesh);
        handGroup.addChild(swordMesh);
        gunMesh.setRenderingEnable(false);
        swordMesh.setRenderingEnable(false);
        // On screens wider than 200 the strip is scaled to the full width at 64 pixels tall.
        if (screenWidth > 200) {
            stripImage = ModelRegistry.scaleImage(stripImage, screenWidth, 64);
        }
        introNode.setTranslation(-1.5F, 0.0F, -30F);
    }

    /**
     * Handles single key presses; negative values are device key codes, and each pair of cases
     * treats two codes alike. Most actions depend on wheelEntry and phase. Several actions reset
     * font.cursorY and font.drawnCount whenever the text to show changes.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -22:
            case -7:
                // From the menu this starts the camera sequence at phase 0 with both weapons put
                // away. In phase 6 it opens the key help panel if it is not already shown.
                if (wheelEntry == 2) {
                    if (phase == -1) {
                        keyHelpShown=false;
                        phase = 0;
                        neetuNode.animTime = 0;
                        attackEndTime=0;
                        neetuNode.node.animate(neetuNode.animTime);
                        swordDrawn = false;
                        gunDrawn = false;
                    } else if (phase == 6 && !keyHelpShown) {
                        attackEndTime = 0;
                        swordDrawn = false;
                        gunDrawn = false;
                        keyHelpShown = true;
                        font.cursorY = 0;//reset cursor position and line count
                        font.drawnCount = 0;
                    }

                } else if (wheelEntry == 3) {
                    startChosen = true;
                }
                wheelTurningDown = false;
                wheelTurningUp = false;
                break;

            case -21:
            case -6:
                // Ignored once the loading screen has been chosen.
                if (!startChosen) {
                    // Leaving the camera sequence: hides both weapon meshes, restores the 30°
                    // camera and the menu positions, and returns to phase -1.
                    if (wheelEntry == 2 && phase != -1) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        SpaceMenuScreen.menuState = 1;
                        if (!StoryScene.musicEnabled) {
                            SpaceMenuScreen.musicChoice = 1;
                            SpaceMenuScreen.vibrationChoice = 1;
                        }
                        gunMesh.setRenderingEnable(false);
                        swordMesh.setRenderingEnable(false);
                        camera.resetMatrix();
                        camera.setPerspective(30F, 0.1F, 1000.0F);
                        neetuNode.setTranslation(-2F, 0.0F, -30F);
                        introNode.setTranslation(-1.5F, 0.0F, -30F);
                        phase = -1;
                        break;
                    } else if (wheelEntry >= 0 && phase >= 0) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        SpaceMenuScreen.menuState = 1;
                        SpaceMenuScreen.wheelFirstLine = 12;
                        neetuNode.animTime = 1001;
                        neetuNode.node.animate(neetuNode.animTime);
                        break;
                    } else if (wheelEntry <= 3) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        wheelEntry = 16;
                        SpaceMenuScreen.menuState = 1;
                        GameFlow.nextScreen = 1;
                        GameFlow.changeScreen();
                        break;
                    }
                }
                break;

            // In phase 6 only, shows the sword mesh and hides the gun; the flags make repeated
            // presses change nothing.
            case Canvas.KEY_POUND:
                if (phase == 6) {
                    if (gunDrawn) {
                        gunMesh.setRenderingEnable(false);
                    }
                    if (!swordDrawn) {
                        swordMesh.setRenderingEnable(true);
                    }
                    swordDrawn = true;
                    gunDrawn = false;
                }
                break;

            // Mirror of the pound key: shows the gun and hides the sword.
            case Canvas.KEY_STAR:
                if (phase == 6) {
                    if (swordDrawn) {
                        swordMesh.setRenderingEnable(false);
                    }
                    if (!gunDrawn) {
                        gunMesh.setRenderingEnable(true);
                    }
                    swordDrawn = false;
                    gunDrawn = true;
                }
                break;

            // Down: a rest after an up turn (state 1) is cut short. Then, in the menu, a down turn
            // starts at state 2.
            case -2:
            case Canvas.KEY_NUM8:
                if (wheelState == 1) {
                    wheelOffset = 0;
                    wheelState = 0;
                    wheelTurningUp = false;
                }
                if (phase == -1 && !startChosen) {
                    wheelTurningDown = true;
                    wheelState = 2;//initilize down switch of cursor
                    font.cursorY = 0;
                    font.drawnCount = 0;
                }
                break;

            // Up: the second half of a down turn (state 3) is cut short. State 0 is set only when
            // the offset is 0, so an up turn already moving keeps its place.
            case -1:
            case Canvas.KEY_NUM2:
                if (wheelState == 3) {
                    wheelOffset = 0;
                    wheelState = 2;
                    wheelTurningDown = false;
                }
                if (phase == -1 && !startChosen) {
                    wheelTurningUp = true;
                    if (wheelOffset == 0) {
                        wheelState = 0;//initilize up switch of cursor
                    }
                    font.cursorY = 0;
                    font.drawnCount = 0;
                }
                break;

            // Both side keys flip the same flag, so either one switches between sword and gun.
            case -4:
                if (wheelEntry == 1) {//for showing sword/gun
                    font.cursorY = 0;
                    font.drawnCount = 0;
                    swordShown = !swordShown;
                }
                break;

            case -3:
                if (wheelEntry == 1) {//for showing sword/gun
                    font.cursorY = 0;
                    font.drawnCount = 0;
                    swordShown = !swordShown;
                }
                break;

            case -5:
            case Canvas.KEY_NUM5:
                // Sword attacks pick one of three clips at random, while the gun has one. The
                // flags become true only through the star and pound keys in phase 6.
                if (swordDrawn) {//sword
                    swordSwing = random.nextInt(3);
                    playAttack(swordSwing);
                } else if (gunDrawn) {
                    playAttack(3);//gun attack
                }
                break;
        }
    }

    /**
     * Advances the entry 2 camera sequence once per frame; keyBits carries held-key bits and is
     * read only in phase 6. Steps scaled by frameDeltaMs follow elapsed time, while phase 5 moves
     * a fixed amount per tick.
     */
    public final void tick(int keyBits) {
        if (wheelEntry == 2) {
            if (phase == -1) {
                return;
            }

            switch (phase) {
                case 0:
                    // Start: character at (50, 3, 10) with the pivot above it, and the camera
                    // offset 8 in x and 30 in z from the character.
                    testBoxNode.resetTransform();
                    neetuNode.resetTransform();
                    neetuNode.setTranslation(50.0F, 3.0F, 10.0F);
                    testBoxNode.setTranslation(neetuNode.getX(), 4.0F, neetuNode.getZ());
                    offsetX = cameraDistance * testBoxNode.getElement(2);
                    phase = 1;
                    cameraDistance = 7.0F;
                    offsetZ = 30.0F;
                    offsetX = 8.0F;
                    orbitDegreesLeft = 5.0F;
                    targetX = neetuNode.getX();
                    targetZ = neetuNode.getZ();
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 3F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 0.0F, targetZ);
                    break;

                case 1:
                    // Fly-in: offsetZ falls 0.02 per ms, so from 30 it passes -6 after about 1800
                    // ms while the character advances about 9 units. The check runs before the
                    // update, so one more step is applied after phase 3 is chosen.
                    if (offsetZ < -6.0F) {
                        phase = 3;
                        targetX = neetuNode.getX();
                        targetZ = neetuNode.getZ();
                    }
                    targetX = neetuNode.getX();
                    targetZ = neetuNode.getZ();
                    offsetZ -= 0.02F * frameDeltaMs;
                    offsetX -= 0.0001F * frameDeltaMs;
                    orbitDegreesLeft -= 0.001F * frameDeltaMs;
                    neetuNode.advance(0.005F * frameDeltaMs);
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 0.0F, targetZ);
                    break;

                case 2:
                    if (timer < 0.0F) {
                        phase = 3;
                    }
                    timer -= 0.2F;
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 5F, targetZ + offsetZ);
                    break;

                case 3:
                    // Start of the orbit: offsets are taken from the pivot before it is reset,
                    // then the pivot is placed at the character and turned 135° about y.
                    // testBoxNode is never rendered here and serves only as this pivot.
                    targetX = neetuNode.getX();
                    targetZ = neetuNode.getZ();
                    offsetX = cameraDistance * testBoxNode.getElement(2);
                    offsetZ = cameraDistance * testBoxNode.getElement(10);
                    orbitDegreesLeft = 375F;
                    cameraDistance = 7.0F;
                    testBoxNode.resetTransform();
                    testBoxNode.setTranslation(neetuNode.getX(), 0F, neetuNode.getZ());
                    testBoxNode.rotate(135, 0, 1, 0);
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 1F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 3F, targetZ);
                    phase = 5;
                    break;

                case 5:
                    // Orbit: the pivot turns 3° per tick and the camera follows through elements 2
                    // and 10 of its matrix. The counter is checked before it drops, so 375 lasts
                    // 127 ticks, 381° in all. Distance grows 0.05 per tick from 7 and stops at 9
                    // after about 40 ticks.
                    if (orbitDegreesLeft < 0.0F) {
                        phase = 6;
                        orbitDegreesLeft = 4.0F;
                    }
                    if (cameraDistance < 9F) {
                        cameraDistance += 0.05F;
                    }
                    orbitDegreesLeft -= 3.0F;
                    offsetX = cameraDistance * testBoxNode.getElement(2);
                    offsetZ = cameraDistance * testBoxNode.getElement(10);
                    testBoxNode.setTranslation(neetuNode.getX(), 0F, neetuNode.getZ());
                    testBoxNode.rotate(3F, 0, 1, 0);
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 0.5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 1.8F, targetZ);
                    break;

                case 6:
                    // the argument carries the held-key bits
                    if ((keyBits & 0x200) != 0) {
                        testBoxNode.moveForward(0.1F * frameDeltaMs);
                        offsetX = cameraDistance * testBoxNode.getElement(2);
                        offsetZ = cameraDistance * testBoxNode.getElement(10);
                    } else if ((keyBits & 0x400) != 0) {
                        testBoxNode.moveBackward(0.1F * frameDeltaMs);
                        offsetX = cameraDistance * testBoxNode.getElement(2);
                        offsetZ = cameraDistance * testBoxNode.getElement(10);
                    }
                    // 0x80 zooms out one unit per tick up to 21 (allowed while the distance is at
                    // most 20); 0x40 zooms in down to 9.
                    if (((keyBits & 0x80) != 0) && (cameraDistance <= 20F)) {
                        cameraDistance += 1F;
                        offsetX = cameraDistance * testBoxNode.getElement(2);
                        offsetZ = cameraDistance * testBoxNode.getElement(10);
                    }
                    if (((keyBits & 0x40) != 0) && (cameraDistance > 9F)) {
                        cameraDistance -= 1F;
                        offsetX = cameraDistance * testBoxNode.getElement(2);
                        offsetZ = cameraDistance * testBoxNode.getElement(10);
                    }
                    camera.setTranslation(targetX + offsetX, neetuNode.getY() + 0.5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 1.8F, targetZ);
                    break;
            }
            // In phase 6 the attack clip set by playAttack runs by frame time until attackEndTime,
            // then holds; animate runs every tick either way.
            if (phase == 6) {
                if (neetuNode.animTime < attackEndTime) {
                    neetuNode.animTime += frameDeltaMs;
                }
                neetuNode.node.animate(neetuNode.animTime);
            }
        }
    }

    /**
     * Renders the 3D scene for the selected entry. releaseTarget sits in finally, so the Graphics
     * is released even when rendering throws.
     */
    public final void draw3D() {
        try {
            graphics3D.bindTarget(screenGraphics);
            graphics3D.clear(background);
            switch (wheelEntry) {
                case 0:
                    neetuNode.animTime = 0;
                    introNode.render();
                    break;

                case 1:
                    introNode.render();
                    if (swordShown) {
                        swordNode.render();
                    } else {
                        gunNode.render();
                    }
                    break;

                case 2:
                    // Before the sequence starts, entry 2 shows only the cleared background.
                    if (phase == -1) {
                        break;
                    }
                    landingNode.render();
                    neetuNode.render();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            graphics3D.releaseTarget();
        }
    }

    /**
     * Draws the 2D layer and also advances the wheel animation and the loading bar, so both move
     * once per drawn frame.
     */
    public final void draw2D() {
        int i;
        if (phase == -1) {
            // Eleven pairs of lines spaced screenHeight>>6 apart, starting 50 pixels above the
            // bottom. On a 320-pixel screen the spacing is 5, giving rows from 270 to 320.
            screenGraphics.setColor(0x5500);
            for (int k = 0; k < 11; k++) {
                screenGraphics.drawLine(0, screenHeight - 50 + k * (screenHeight >> 6), screenWidth, screenHeight - 50 + k * (screenHeight >> 6));
                screenGraphics.drawLine(0, screenHeight - 50 + k * (screenHeight >> 6) + 1, screenWidth, screenHeight - 50 + k * (screenHeight >> 6) + 1);
            }

            switch (wheelState) {
                case 0://up switch
                    // Up turn, first half: the current label slides up 2 pixels per frame. At
                    // offset 20 (10 frames) the previous entry is selected, wrapping 0 to 3, and
                    // state 1 starts.
                    font.drawLine(labelRegion + wheelEntry, (screenWidth >> 1) - (font.measureLine(labelRegion + wheelEntry) >> 1), (screenHeight - 44) - wheelOffset);
                    if (wheelTurningUp && wheelOffset <= 20) {
                        wheelOffset += 2;
                        if (wheelOffset >= 20) {
                            wheelEntry--;
                            if (wheelEntry < 0) {
                                wheelEntry = 3;
                            }
                            wheelState = 1;//rest time
                        }
                    }
                    break;

                case 1:
                    // Second half: the new label rises from the bottom edge 1 pixel per frame as
                    // the offset goes on from 20 to 30, then the wheel rests at state 0.
                    font.drawLine(labelRegion + wheelEntry, (screenWidth >> 1) - (font.measureLine(labelRegion + wheelEntry) >> 1), screenHeight - wheelOffset);
                    if (wheelTurningUp && wheelOffset <= 40) {
                        wheelOffset++;
                        if (wheelOffset >= 30) {
                            wheelOffset = 0;
                            wheelState = 0;
                            wheelTurningUp = false;
                        }
                    }
                    break;

                case 2://down case
                    // Down turn, first half: the label slides down 2 pixels per frame. At 20 the
                    // next entry is selected, wrapping 3 to 0, and state 3 begins with offset 0.
                    font.drawLine(labelRegion + wheelEntry, (screenWidth >> 1) - (font.measureLine(labelRegion + wheelEntry) >> 1), (screenHeight - 44) + wheelOffset);
                    if (wheelTurningDown && wheelOffset <= 20) {
                        wheelOffset += 2;
                        if (wheelOffset >= 20) {
                            wheelOffset = 0;
                            wheelEntry++;
                            if (wheelEntry > 3) {
                                wheelEntry = 0;
                            }
                            wheelState = 3;
                        }
                    }
                    break;

                case 3:
                    // Second half: the new label moves from 64 to 44 pixels above the bottom,
                    // where state 2 draws it at rest.
                    font.drawLine(labelRegion + wheelEntry, (screenWidth >> 1) - (font.measureLine(labelRegion + wheelEntry) >> 1), (screenHeight - 64) + wheelOffset);
                    if (wheelTurningDown && wheelOffset <= 20) {
                        wheelOffset += 2;
                        if (wheelOffset >= 20) {
                            wheelOffset = 0;
                            wheelState = 2;
                            wheelTurningDown = false;
                        }
                    }
                    break;

            }
            screenGraphics.drawImage(stripImage, 0, screenHeight - 64, 0);
            screenGraphics.drawImage(downImage, screenWidth - 25, screenHeight - 44, 0);
            screenGraphics.drawImage(upImage, 20, screenHeight - 44, 0);
        } else {
            // Outside the menu only an 18-pixel band of the strip, starting at row labelRegion, is
            // drawn along the bottom.
            screenGraphics.drawRegion(stripImage, 0, labelRegion, stripImage.getWidth(), 18, 0, 0, screenHeight - 18, 0);
            font.drawLine(24, 10, screenHeight - 18);
        }
        switch (wheelEntry) {
            case 0:
                // Each frame turns the character 5° and holds it at clip time 1001.
                neetuNode.rotate(5F, 0, 1, 0);//rotation
                neetuNode.animTime=1001;
                neetuNode.node.animate(neetuNode.animTime);
                font.drawLine(24, 10, screenHeight - 18);
                // Text panels appear only while the wheel is still. The outlined box's height
                // follows font.cursorY, which the key handlers reset when the text changes.
                if (!wheelTurningDown && !wheelTurningUp) {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                    screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                    font.drawTextPage(63, 4, 2);
                }
                break;

            case 1:
                if (swordShown) {
                    // Title is centred using measureLine; the shown model spins 10° per frame.
                    font.drawLine(50, (screenWidth >> 1) - (font.measureLine(50) >> 1), screenHeight >> 5);

                    swordNode.rotate(10F, 1, 0, 1);//rotation
                    if (!wheelTurningDown && !wheelTurningUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, screenHeight >> 3, screenWidth - 1, font.cursorY + 5);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 3, 0, 2, (screenHeight >> 3) + 1, 0);
                        font.drawTextPage(64, 2, screenHeight >> 3);
                    }
                } else {
                    font.drawLine(51, (screenWidth >> 1) - (font.measureLine(51) >> 1), screenHeight >> 5);

                    gunNode.rotate(10F, 1, 1, 0);//cross rotation
                    if (!wheelTurningDown && !wheelTurningUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, screenHeight >> 3, screenWidth - 1, font.cursorY + 5);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 3, 0, 2, (screenHeight >> 3) + 1, 0);
                        font.drawTextPage(65, 2, screenHeight >> 3);
                    }
                }
                // Two copies of a 7x12 corner of upImage, drawn with Sprite transforms 7 and 4,
                // sit screenWidth>>4 either side of centre.
                screenGraphics.drawRegion(upImage, 0, 0, 7, 12, 7, (screenWidth >> 1) + (screenWidth >> 4), screenHeight - 14, 0);
                screenGraphics.drawRegion(upImage, 0, 0, 7, 12, 4, (screenWidth >> 1) - (screenWidth >> 4) - 12, screenHeight - 14, 0);
                font.drawLine(24, 10, screenHeight - 18);
                break;

            case 2:
                if (phase == -1) {
                    font.drawLine(23, screenWidth - 45, screenHeight - 18);
                    font.drawLine(24, 10, screenHeight - 18);
                    if (!wheelTurningDown && !wheelTurningUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                        font.drawTextPage(61, 2, 2);
                    }
                } else if (phase == 6) {
                    font.drawLine(28, screenWidth - (font.measureLine(28)) - 7, screenHeight - 18);

                    // The key help panel stays for 20000 ms of summed frame time, then hides. Its
                    // timer resets so a later key press can show it again.
                    if (keyHelpShown) {
                        if (keyHelpTime < 20000) {
                            keyHelpTime += frameDeltaMs;
                            screenGraphics.setColor(0xffffff);
                            screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                            screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                            font.drawTextPage(66, 2, 2);
                        } else {
                            keyHelpShown = false;
                            keyHelpTime = 0;
                        }
                    }
                }
                break;

            case 3:
                font.drawLine(23, screenWidth - 45, screenHeight - 18);
                font.drawLine(24, 10, screenHeight - 18);
                if (!wheelTurningDown && !wheelTurningUp) {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                    screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                    font.drawTextPage(62, 2, 2);
                }
                // Loading screen: five 3x30 outlines spaced screenWidth>>3 apart, starting a
                // quarter of the way across, with the lit one filled yellow.
                if (startChosen) {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    font.drawLine(55, (screenWidth >> 1) - (font.measureLine(55) >> 1), (screenHeight >> 1) + (screenHeight >> 4));

                    screenGraphics.setColor(0x9900);
                    for (i = 0; i < 5; i++) {
                        screenGraphics.drawRect((screenWidth >> 2) + i * (screenWidth >> 3), (screenHeight >> 1) - 20, 3, 30);
                    }
                    screenGraphics.setColor(0xffff00);
                    screenGraphics.fillRect((screenWidth >> 2) + loadingSlot * (screenWidth >> 3) + 1, (screenHeight >> 1) - 19, 2, 29);
                    // loadingTicks grows 20 per frame and passes 360 on the 20th frame, which arms
                    // a step. The next frame lights the next bar and adds 2, so 13 steps reach 26
                    // and request screen 3 from GameFlow. Wrapping from bar 4 back to 0 spends one
                    // cycle without progress.
                    if (loadingStep == 0) {
                        loadingSlot++;
                        loadingProgress += 2;
                        loadingStep = 1;
                    }
                    if (loadingTicks > 360) {
                        loadingTicks = 0;
                        loadingStep = 0;
                        if (loadingSlot > 3) {
                            loadingSlot = 0;
                            loadingStep = -1;
                        }

                    }
                    loadingTicks += 20;
                    if (loadingProgress >= 26) {
                        GameFlow.nextScreen = 3;
                        GameFlow.changeScreen();
                        loadingProgress = 0;
                    }
                }
                break;
        }
    }

    /**
     * Restores the same 30° camera that is set when leaving the sequence.
     */
    public final void onReset() {

        camera.resetMatrix();
        camera.setPerspective(30F, 0.1F, 1000.0F);

    }

    /**
     * Starts one attack clip by setting its start time and the time at which tick stops: 0–2 are
     * sword attacks and 3 is the gun. Case 0 plays 8601 to 10000, 1399 ms of clip time. Other
     * values change nothing.
     */
    private void playAttack(int attack) {
        switch (attack) {
            case 0:
                neetuNode.animTime = 8601;
                attackEndTime = 10000;
                break;
            case 1:
                neetuNode.animTime = 10001;
                attackEndTime = 11000;
                break;
            case 2:
                neetuNode.animTime = 14501;
                attackEndTime = 15300;
                break;
            case 3:
                neetuNode.animTime = 5201;
                attackEndTime = 6700;
                break;
                
        }
    }

}
