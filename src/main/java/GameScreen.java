import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

public final class GameScreen extends Screen {

    private int screenWidth = ModelRegistry.currentLevel;
    private int screenHeight = ModelRegistry.frameCount;

    private ModelNode gunNode;
    private ModelNode swordNode;
    private ModelNode shipNode;
    private Mesh swordMesh;
    private Mesh gunMesh;
    private static Image stripImage = null;
    private ModelNode landingNode;
    private ModelNode testBoxNode;
    private ModelNode introNode;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private float speed;
    private float targetX;
    private float targetZ;
    private float timer;
    private int phase = -1;
    private int labelRegion = 46;
    private static Image downImage = null;
    private static Image upImage = null;
    private boolean holdDown;
    private boolean holdUp;
    private int menuState = 0;
    public static int gameState = 0;
    private int menuOffset = 0;
    private int progress = 0;
    private boolean swordVisible;
    private boolean gunVisible;
    public static boolean gameOver;
    private Random random = new Random();
    private int choice = 0;
    private boolean attackDone = false;
    public static int sceneCounter = 0;
    private boolean musicOn = true;
    private int barIndex = 0;
    private int barPower = 0;
    private int barAngle = 0;
    private int barDirection = -1;
    private int targetFrame;
    

    public GameScreen() {

        camera.resetMatrix();
        camera.setPerspective(45.0F, 0.1F, 1000.0F);
        new ModelNode(ModelLoader.load("/7s_NeetuWire.m3g"));
        shipNode = new ModelNode(ModelRegistry.root);
        shipNode.setTranslation(0.0F, -2.0F, -8.0F);
        shipNode.rotate(180, 0, 1, 0);
        shipNode.animTime=0;
        ((Object3D) shipNode.node).animate(shipNode.animTime);
        landingNode = new ModelNode(ModelLoader.load("/7s_SpaceshipLand.m3g"));
        landingNode.setTranslation(0.0F, 0.0F, -71F);
        testBoxNode = new ModelNode(ModelLoader.load("/7s_TestBox.m3g"));
        swordNode = new ModelNode(ModelLoader.load("/7s_Sword.m3g"));
        swordNode.setTranslation(0.0F, -1.0F, -10F);
        gunNode = new ModelNode(ModelLoader.load("/7s_Gun.m3g"));
        gunNode.setTranslation(0.0F, -1.0F, -15F);
        introNode = new ModelNode(ModelLoader.load("/7s_Intro.m3g"));

        Group root = (Group) shipNode.node;
        root.getChild(0);

        try {
            stripImage = Image.createImage("/7s_Strip.png");
            downImage = Image.createImage("/7s_Down.png");
            upImage = Image.createImage("/7s_Up.png");
        } catch (Exception ex) {
            System.out.println("Error:" + ex);
        }
        swordMesh = (Mesh) ((Object3D) swordNode.node).duplicate();
        gunMesh = (Mesh) ((Object3D) gunNode.node).duplicate();
        
        Group cannonRoot = (Group) shipNode.node;
        Group cannonNode = (Group) cannonRoot.find(2);
        cannonNode.addChild(gunMesh);
        cannonNode.addChild(swordMesh);
        gunMesh.setRenderingEnable(false);
        swordMesh.setRenderingEnable(false);
        if (screenWidth > 200) {
            stripImage = ModelRegistry.scaleImage(stripImage, screenWidth, 64);
        }
        introNode.setTranslation(-1.5F, 0.0F, -30F);
    }

    public final void update(int key) {
        switch (key) {
            case -22:
            case -7:
                if (gameState == 2) {
                    if (phase == -1) {
                        attackDone=false;
                        phase = 0;
                        shipNode.animTime = 0;
                        targetFrame=0;
                        ((Object3D)shipNode.node).animate(shipNode.animTime);
                        swordVisible = false;
                        gunVisible = false;
                    } else if (phase == 6 && !attackDone) {
                        targetFrame = 0;
                        swordVisible = false;
                        gunVisible = false;
                        attackDone = true;
                        font.cursorY = 0;//reset cursor position and line count
                        font.drawnCount = 0;
                    }

                } else if (gameState == 3) {
                    gameOver = true;
                }
                holdDown = false;
                holdUp = false;
                break;

            case -21:
            case -6:
                if (!gameOver) {
                    if (gameState == 2 && phase != -1) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        SpaceMenuScreen.iMode = 1;
                        if (!StoryScene.musicStarted) {
                            SpaceMenuScreen.mOn = 1;
                            SpaceMenuScreen.ptch = 1;
                        }
                        gunMesh.setRenderingEnable(false);
                        swordMesh.setRenderingEnable(false);
                        camera.resetMatrix();
                        camera.setPerspective(30F, 0.1F, 1000.0F);
                        shipNode.setTranslation(-2F, 0.0F, -30F);
                        introNode.setTranslation(-1.5F, 0.0F, -30F);
                        phase = -1;
                        break;
                    } else if (gameState >= 0 && phase >= 0) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        SpaceMenuScreen.iMode = 1;
                        SpaceMenuScreen.modeBase = 12;
                        shipNode.animTime = 1001;
                        ((Object3D)shipNode.node).animate(shipNode.animTime);
                        break;
                    } else if (gameState <= 3) {
                        font.cursorY = 0;
                        font.drawnCount = 0;
                        gameState = 16;
                        SpaceMenuScreen.iMode = 1;
                        GameFlow.nextScreen = 1;
                        GameFlow.changeScreen();
                        break;
                    }
                }
                break;

            case 35://'#'
                if (phase == 6) {
                    if (gunVisible) {
                        gunMesh.setRenderingEnable(false);
                    }
                    if (!swordVisible) {
                        swordMesh.setRenderingEnable(true);
                    }
                    swordVisible = true;
                    gunVisible = false;
                }
                break;

            case 42://'*'
                if (phase == 6) {
                    if (swordVisible) {
                        swordMesh.setRenderingEnable(false);
                    }
                    if (!gunVisible) {
                        gunMesh.setRenderingEnable(true);
                    }
                    swordVisible = false;
                    gunVisible = true;
                }
                break;

            case -2:
            case 56://8
                if (menuState == 1) {
                    menuOffset = 0;
                    menuState = 0;
                    holdUp = false;
                }
                if (phase == -1 && !gameOver) {
                    holdDown = true;
                    menuState = 2;//initilize down switch of cursor
                    font.cursorY = 0;
                    font.drawnCount = 0;
                }
                break;

            case -1:
            case 50://2
                if (menuState == 3) {
                    menuOffset = 0;
                    menuState = 2;
                    holdDown = false;
                }
                if (phase == -1 && !gameOver) {
                    holdUp = true;
                    if (menuOffset == 0) {
                        menuState = 0;//initilize up switch of cursor
                    }
                    font.cursorY = 0;
                    font.drawnCount = 0;
                }
                break;

            case -4:
                if (gameState == 1) {//for showing sword/gun
                    font.cursorY = 0;
                    font.drawnCount = 0;
                    musicOn = !musicOn;
                }
                break;

            case -3:
                if (gameState == 1) {//for showing sword/gun
                    font.cursorY = 0;
                    font.drawnCount = 0;
                    musicOn = !musicOn;
                }
                break;

            case -5:
            case 53://5
                if (swordVisible) {//sword
                    choice = random.nextInt(3);
                    setAnimationTarget(choice);
                } else if (gunVisible) {
                    setAnimationTarget(3);//gun attack
                }
                break;
        }
    }

    public final void render(int timeMs) {
        if (gameState == 2) {
            if (phase == -1) {
                return;
            }

            switch (phase) {
                case 0:
                    testBoxNode.resetTransform();
                    shipNode.resetTransform();
                    shipNode.setTranslation(50.0F, 3.0F, 10.0F);
                    testBoxNode.setTranslation(shipNode.getX(), 4.0F, shipNode.getZ());
                    offsetX = speed * testBoxNode.getElement(2);
                    phase = 1;
                    speed = 7.0F;
                    offsetZ = 30.0F;
                    offsetX = 8.0F;
                    offsetY = 5.0F;
                    targetX = shipNode.getX();
                    targetZ = shipNode.getZ();
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 3F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 0.0F, targetZ);
                    break;

                case 1:
                    if (offsetZ < -6.0F) {
                        phase = 3;
                        targetX = shipNode.getX();
                        targetZ = shipNode.getZ();
                    }
                    targetX = shipNode.getX();
                    targetZ = shipNode.getZ();
                    offsetZ -= 0.02F * (float) frameDeltaMs;
                    offsetX -= 0.0001F * (float) frameDeltaMs;
                    offsetY -= 0.001F * (float) frameDeltaMs;
                    shipNode.advance(0.005F * (float) frameDeltaMs);
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 0.0F, targetZ);
                    break;

                case 2:
                    if (timer < 0.0F) {
                        phase = 3;
                    }
                    timer -= 0.2F;
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 5F, targetZ + offsetZ);
                    break;

                case 3:
                    targetX = shipNode.getX();
                    targetZ = shipNode.getZ();
                    offsetX = speed * testBoxNode.getElement(2);
                    offsetZ = speed * testBoxNode.getElement(10);
                    offsetY = 375F;
                    speed = 7.0F;
                    testBoxNode.resetTransform();
                    testBoxNode.setTranslation(shipNode.getX(), 0F, shipNode.getZ());
                    testBoxNode.rotate(135, 0, 1, 0);
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 1F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 3F, targetZ);
                    phase = 5;
                    break;

                case 5:
                    if (offsetY < 0.0F) {
                        phase = 6;
                        offsetY = 4.0F;
                    }
                    if (speed < 9F) {
                        speed += 0.05F;
                    }
                    offsetY -= 3.0F;
                    offsetX = speed * testBoxNode.getElement(2);
                    offsetZ = speed * testBoxNode.getElement(10);
                    testBoxNode.setTranslation(shipNode.getX(), 0F, shipNode.getZ());
                    testBoxNode.rotate(3F, 0, 1, 0);
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 0.5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 1.8F, targetZ);
                    break;

                case 6:
                    // the argument carries the held-key bits
                    if ((timeMs & 0x200) != 0) {
                        testBoxNode.moveForward(0.1F * (float) frameDeltaMs);
                        offsetX = speed * testBoxNode.getElement(2);
                        offsetZ = speed * testBoxNode.getElement(10);
                    } else if ((timeMs & 0x400) != 0) {
                        testBoxNode.moveBackward(0.1F * (float) frameDeltaMs);
                        offsetX = speed * testBoxNode.getElement(2);
                        offsetZ = speed * testBoxNode.getElement(10);
                    }
                    if (((timeMs & 0x80) != 0) && (speed <= 20F)) {
                        speed += 1F;
                        offsetX = speed * testBoxNode.getElement(2);
                        offsetZ = speed * testBoxNode.getElement(10);
                    }
                    if (((timeMs & 0x40) != 0) && (speed > 9F)) {
                        speed -= 1F;
                        offsetX = speed * testBoxNode.getElement(2);
                        offsetZ = speed * testBoxNode.getElement(10);
                    }
                    camera.setTranslation(targetX + offsetX, shipNode.getY() + 0.5F, targetZ + offsetZ);
                    camera.lookAtFlat(targetX, 1.8F, targetZ);
                    break;
            }
            if (phase == 6) {
                if (shipNode.animTime < targetFrame) {
                    shipNode.animTime += frameDeltaMs;
                }
                ((Object3D)shipNode.node).animate(shipNode.animTime);
            }
        }
    }

    public final void onEnter() {
        try {
            graphics3D.bindTarget(screenGraphics);
            graphics3D.clear(background);
            switch (gameState) {
                case 0:
                    shipNode.animTime = 0;
                    introNode.render();
                    break;

                case 1:
                    introNode.render();
                    if (musicOn) {
                        swordNode.render();
                    } else {
                        gunNode.render();
                    }
                    break;

                case 2:
                    if (phase == -1) {
                        break;
                    }
                    landingNode.render();
                    shipNode.render();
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

    public final void onExit() {
        int i;
        if (phase == -1) {
            screenGraphics.setColor(0x5500);
            for (int k = 0; k < 11; k++) {
                screenGraphics.drawLine(0, screenHeight - 50 + k * (screenHeight >> 6), screenWidth, screenHeight - 50 + k * (screenHeight >> 6));
                screenGraphics.drawLine(0, screenHeight - 50 + k * (screenHeight >> 6) + 1, screenWidth, screenHeight - 50 + k * (screenHeight >> 6) + 1);
            }

            switch (menuState) {
                case 0://up switch
                    font.drawLine(labelRegion + gameState, (screenWidth >> 1) - (font.measureLine(labelRegion + gameState) >> 1), (screenHeight - 44) - menuOffset);
                    if (holdUp && menuOffset <= 20) {
                        menuOffset += 2;
                        if (menuOffset >= 20) {
                            gameState--;
                            if (gameState < 0) {
                                gameState = 3;
                            }
                            menuState = 1;//rest time
                        }
                    }
                    break;

                case 1:
                    font.drawLine(labelRegion + gameState, (screenWidth >> 1) - (font.measureLine(labelRegion + gameState) >> 1), screenHeight - menuOffset);
                    if (holdUp && menuOffset <= 40) {
                        menuOffset++;
                        if (menuOffset >= 30) {
                            menuOffset = 0;
                            menuState = 0;
                            holdUp = false;
                        }
                    }
                    break;

                case 2://down case
                    font.drawLine(labelRegion + gameState, (screenWidth >> 1) - (font.measureLine(labelRegion + gameState) >> 1), (screenHeight - 44) + menuOffset);
                    if (holdDown && menuOffset <= 20) {
                        menuOffset += 2;
                        if (menuOffset >= 20) {
                            menuOffset = 0;
                            gameState++;
                            if (gameState > 3) {
                                gameState = 0;
                            }
                            menuState = 3;
                        }
                    }
                    break;

                case 3:
                    font.drawLine(labelRegion + gameState, (screenWidth >> 1) - (font.measureLine(labelRegion + gameState) >> 1), (screenHeight - 64) + menuOffset);
                    if (holdDown && menuOffset <= 20) {
                        menuOffset += 2;
                        if (menuOffset >= 20) {
                            menuOffset = 0;
                            menuState = 2;
                            holdDown = false;
                        }
                    }
                    break;

            }
            screenGraphics.drawImage(stripImage, 0, screenHeight - 64, 0);
            screenGraphics.drawImage(downImage, screenWidth - 25, screenHeight - 44, 0);
            screenGraphics.drawImage(upImage, 20, screenHeight - 44, 0);
        } else {
            screenGraphics.drawRegion(stripImage, 0, labelRegion, stripImage.getWidth(), 18, 0, 0, screenHeight - 18, 0);
            font.drawLine(24, 10, screenHeight - 18);
        }
        switch (gameState) {
            case 0:
                shipNode.rotate(5F, 0, 1, 0);//rotation
                shipNode.animTime=1001;
                ((Object3D)shipNode.node).animate(shipNode.animTime);
                font.drawLine(24, 10, screenHeight - 18);
                if (!holdDown && !holdUp) {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                    screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                    font.drawTextPage(63, 4, 2);
                }
                break;

            case 1:
                if (musicOn) {
                    font.drawLine(50, (screenWidth >> 1) - (font.measureLine(50) >> 1), screenHeight >> 5);

                    swordNode.rotate(10F, 1, 0, 1);//rotation
                    if (!holdDown && !holdUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, screenHeight >> 3, screenWidth - 1, font.cursorY + 5);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 3, 0, 2, (screenHeight >> 3) + 1, 0);
                        font.drawTextPage(64, 2, screenHeight >> 3);
                    }
                } else {
                    font.drawLine(51, (screenWidth >> 1) - (font.measureLine(51) >> 1), screenHeight >> 5);

                    gunNode.rotate(10F, 1, 1, 0);//cross rotation
                    if (!holdDown && !holdUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, screenHeight >> 3, screenWidth - 1, font.cursorY + 5);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 3, 0, 2, (screenHeight >> 3) + 1, 0);
                        font.drawTextPage(65, 2, screenHeight >> 3);
                    }
                }
                screenGraphics.drawRegion(upImage, 0, 0, 7, 12, 7, (screenWidth >> 1) + (screenWidth >> 4), screenHeight - 14, 0);
                screenGraphics.drawRegion(upImage, 0, 0, 7, 12, 4, (screenWidth >> 1) - (screenWidth >> 4) - 12, screenHeight - 14, 0);
                font.drawLine(24, 10, screenHeight - 18);
                break;

            case 2:
                if (phase == -1) {
                    font.drawLine(23, screenWidth - 45, screenHeight - 18);
                    font.drawLine(24, 10, screenHeight - 18);
                    if (!holdDown && !holdUp) {
                        screenGraphics.setColor(0xffffff);
                        screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                        screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                        font.drawTextPage(61, 2, 2);
                    }
                } else if (phase == 6) {
                    font.drawLine(28, screenWidth - (font.measureLine(28)) - 7, screenHeight - 18);

                    if (attackDone) {
                        if (progress < 20000) {
                            progress += frameDeltaMs;
                            screenGraphics.setColor(0xffffff);
                            screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                            screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                            font.drawTextPage(66, 2, 2);
                        } else {
                            attackDone = false;
                            progress = 0;
                        }
                    }
                }
                break;

            case 3:
                font.drawLine(23, screenWidth - 45, screenHeight - 18);
                font.drawLine(24, 10, screenHeight - 18);
                if (!holdDown && !holdUp) {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, screenWidth - 1, font.cursorY + 15);
                    screenGraphics.drawRegion(SpaceMenuScreen.alphaImage, 0, 0, screenWidth - 4, font.cursorY + 13, 0, 2, 3, 0);
                    font.drawTextPage(62, 2, 2);
                }
                if (gameOver) {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    font.drawLine(55, (screenWidth >> 1) - (font.measureLine(55) >> 1), (screenHeight >> 1) + (screenHeight >> 4));

                    screenGraphics.setColor(0x9900);
                    for (i = 0; i < 5; i++) {
                        screenGraphics.drawRect((screenWidth >> 2) + i * (screenWidth >> 3), (screenHeight >> 1) - 20, 3, 30);
                    }
                    screenGraphics.setColor(0xffff00);
                    screenGraphics.fillRect((screenWidth >> 2) + barIndex * (screenWidth >> 3) + 1, (screenHeight >> 1) - 19, 2, 29);
                    if (barDirection == 0) {
                        barIndex++;
                        barPower += 2;
                        barDirection = 1;
                    }
                    if (barAngle > 360) {
                        barAngle = 0;
                        barDirection = 0;
                        if (barIndex > 3) {
                            barIndex = 0;
                            barDirection = -1;
                        }

                    }
                    barAngle += 20;
                    if (barPower >= 26) {
                        GameFlow.nextScreen = 3;
                        GameFlow.changeScreen();
                        barPower = 0;
                    }
                }
                break;
        }
    }

    public final void onReset() {

        camera.resetMatrix();
        camera.setPerspective(30F, 0.1F, 1000.0F);

    }

    private void setAnimationTarget(int type) {
        switch (type) {
            case 0:
                shipNode.animTime = 8601;
                targetFrame = 10000;
                break;
            case 1:
                shipNode.animTime = 10001;
                targetFrame = 11000;
                break;
            case 2:
                shipNode.animTime = 14501;
                targetFrame = 15300;
                break;
            case 3:
                shipNode.animTime = 5201;
                targetFrame = 6700;
                break;
                
        }
    }

}
