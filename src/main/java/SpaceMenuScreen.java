import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Node;
import javax.microedition.rms.RecordStore;

public final class SpaceMenuScreen extends Screen {

    public SpaceMenuScreen() {
        screenWidth = ModelRegistry.currentLevel;
        screenHeight = ModelRegistry.frameCount;

        try {
            if (screenWidth == 176 && screenHeight == 208) {
                stripImage = Image.createImage("/7s_Strip.png");
            } else {
                stripImage = ModelRegistry.scaleImage(Image.createImage("/7s_Strip.png"), screenWidth, 64);
            }

            arrowDownImage = Image.createImage("/7s_Down.png");
            arrowUpImage = Image.createImage("/7s_Up.png");
            alphaImage = ModelRegistry.shrinkImage(Image.createImage("/7s_alpha.png"), screenWidth, screenHeight);
        } catch (Exception exception) {
            System.out.println(new StringBuffer("Error:").append(exception).toString());
        }

        Node starTemplate = ModelLoader.load("/7s_Star.m3g");

        for (int i = 0; i < 20; i++) {
            stars[i] = new ModelNode(starTemplate);
            stars[i].setScale(0.1F, 0.1F, 0.1F);
            starX = (-40 + random.nextInt(80)) / 7F;
            starY = (-40 + random.nextInt(80)) / 7F;
            starZ = (-40 + random.nextInt(20)) / 3F;
            stars[i].setPosition(starX, starY, starZ);
        }

        ship = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
        light = new ModelNode(ModelLoader.load("/7s_Light.m3g"));
        camera.setPerspective(60F, 0.1F, 1200F);
        camera.resetMatrix();
        camera.apply();
        ship.setPosition(0.0F, -2F, 0.0F);
        light.setPosition(2.1F, -90F, -9.7F);
        light.setScale(9F, 4F, 9F);
        if (StoryScene.soundOff || !Scene.musicOn) {
            mOn = 1;
        } else {
            mOn = 0;
        }
        SaveStore storeManager = ModelRegistry.camera = new SaveStore();
        storeManager.load();
        // a saved game offers the extra "continue" entry at index 0
        if (restore > 0) {
            iMode = 0;
            isRestore = true;
        }
    }

    public final void update(int key) {
        switch (key) {
        case -22:
        case -7:
            if (iMode < 6) {
                selectDown = true;
            }
            if (iMode == 5 && exitPending) {
                GameFlow.scene.onEnter();
            }
            if (selectDown) {
                switch (iMode) {
                case 0: // '\0'
                    GameScreen.sceneCounter = 0;
                    GameScreen.gameState = 0;
                    iMode = 11;
                    break;

                case 1: // '\001'
                    if (restore > 0) {
                        iMode = 10;
                    } else {
                        GameScreen2.level = 0;
                        GameScreen.sceneCounter = 0;
                        GameScreen.gameState = 0;
                        GameScreen.gameOver = false;
                        iMode = 14;
                    }
                    BitmapFont.cursorY = 0;
                    BitmapFont.drawnCount = 0;
                    break;

                case 10: // '\n'
                    BitmapFont.cursorY = 0;
                    BitmapFont.drawnCount = 0;
                    GameScreen2.level = 0;
                    GameScreen.sceneCounter = 0;
                    GameScreen.gameState = 0;
                    GameScreen.gameOver = false;
                    iMode = 14;
                    break;

                case 2: // '\002'
                    iMode = 16;
                    modeBase = 19;
                    menuPhase = 0;
                    if (touchDown && selectDownPrev) {
                        touchDown = false;
                        selectDownPrev = false;
                        scroll = 0;
                    }
                    break;

                case 3: // '\003'
                    modeBase = 27;
                    menuPhase = 0;
                    if (touchDown && selectDownPrev) {
                        touchDown = false;
                        selectDownPrev = false;
                        scroll = 0;
                    }
                    break;

                case 4: // '\004'
                    break;

                case 5: // '\005'
                    exitPending = true;
                    break;

                case 16: // '\020'
                    if (modeBase + option == 19) {
                        if (mOn == 1) {
                            if (Scene.musicOn) {
                                Scene.stopMusic();
                                Scene.musicOn = false;
                                StoryScene.musicStarted = false;
                            }
                        } else if (mOn == 0) {
                            if (!Scene.musicOn && !Scene.musicOn) {
                                Scene.musicOn = true;
                                ModelRegistry.scene.onEnter();
                                StoryScene.musicStarted = true;
                            }
                        }
                    } else if (ptch == 0) {
                        if (!MainMIDlet.vibrationEnabled) {
                            MainMIDlet.vibrationEnabled = true;
                            MainMIDlet.vibrate();
                        }
                    } else {
                        MainMIDlet.vibrationEnabled = false;
                    }
                    break;

                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 11: // '\013'
                case 12: // '\f'
                case 13: // '\r'
                case 14: // '\016'
                case 15: // '\017'
                default:
                    break;
                }
            }
            break;

        case -21: // '\uFFEB'
        case -6:
            selectDown = false;
            if (iMode == 5 && exitPending) {
                exitPending = false;
            }
            if (!selectDown) {
                switch (iMode) {
                case 3: // '\003'
                    BitmapFont.cursorY = 0;
                    option = 0;
                    modeBase = 12;
                    menuPhase = 0;
                    scroll = 0;
                    iMode = 3;
                    touchDown = false;
                    break;

                case 4: // '\004'
                    BitmapFont.cursorY = 0;
                    touchDown = false;
                    break;

                case 5: // '\005'
                    selectDown = false;
                    touchDown = false;
                    break;

                case 10: // '\n'
                    selectDown = false;
                    touchDown = false;
                    iMode = 1;
                    break;

                case 16: // '\020'
                    modeBase = 12;
                    menuPhase = 0;
                    option = 0;
                    scroll = 0;
                    iMode = 2;
                    touchDown = false;
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 11: // '\013'
                case 12: // '\f'
                case 13: // '\r'
                case 14: // '\016'
                case 15: // '\017'
                default:
                    break;
                }
            }
            BitmapFont.drawnCount = 0;
            break;

        case -5: // '\uFFFB'
        case 53: // '5'
            break;

        case -4: // '\uFFFC'
            if (iMode == 16 || iMode == 5) {
                if (modeBase + option == 19) {
                    if (mOn == 0) {
                        mOn = 1;
                    } else {
                        mOn = 0;
                    }
                } else if (ptch == 0) {
                    ptch = 1;
                } else {
                    ptch = 0;
                }
            }
            if (iMode == 3) {
                BitmapFont.cursorY = 0;
                BitmapFont.drawnCount = 0;
                if (!helpFlag) {
                    helpFlag = true;
                } else {
                    helpFlag = false;
                }
            }
            break;

        case -3: // '\uFFFD'
            if (iMode == 16 || iMode == 5) {
                if (modeBase + option == 19) {
                    if (mOn == 0) {
                        mOn = 1;
                    } else {
                        mOn = 0;
                    }
                } else if (ptch == 0) {
                    ptch = 1;
                } else {
                    ptch = 0;
                }
            }
            if (iMode == 3) {
                BitmapFont.cursorY = 0;
                BitmapFont.drawnCount = 0;
                if (!helpFlag) {
                    helpFlag = true;
                } else {
                    helpFlag = false;
                }
            }
            break;

        case -2: // '\uFFFE'
        case 56: // '8'
            if (menuPhase == 1) {
                scroll = 0;
                menuPhase = 0;
                selectDownPrev = false;
            }
            if (!selectDown && !touchDown) {
                touchDown = true;
                menuPhase = 2;
            }
            if ((iMode == 16 || iMode == 3) && !touchDown) {
                touchDown = true;
                menuPhase = 2;
            }
            break;

        case -1: // '\uFFFF'
        case 50: // '2'
            if (menuPhase == 3) {
                scroll = 0;
                menuPhase = 2;
                touchDown = false;
            }
            if (!selectDown && !touchDown) {
                selectDownPrev = true;
                if (scroll == 0) {
                    menuPhase = 0;
                }
            }
            if ((iMode == 16 || iMode == 3) && !touchDown) {
                selectDownPrev = true;
                if (scroll == 0) {
                    menuPhase = 0;
                }
            }
            break;

        default:
            break;
        }
    }

    public final void render(int delta) {
        camera.setPosition(1.0F, 1.0F, -1F);
        camera.lookAt(2.0F, 0.3F, -200F);
        if (ship.getZ() > -240F) {
            ship.setPosition(0.0F, -2F, ship.getZ() - 1.0F);
            light.setPosition(2.1F, -90F, ship.getZ() + 9.7F);
        }
        ship.rotate(1.5F, 0.0F, 1.0F, 0.0F);
        light.rotate(1.5F, 0.0F, 1.0F, 0.0F);
        stars[0].translate(-0.01F, 0.0F, 0.01F);
        stars[1].translate(0.02F, 0.0F, -0.02F);
        stars[2].translate(0.01F, 0.0F, 0.02F);
        stars[3].translate(-0.02F, 0.0F, -0.02F);
        stars[4].translate(-0.01F, 0.0F, 0.02F);
        stars[5].translate(-0.02F, 0.0F, 0.03F);
        stars[6].translate(-0.01F, 0.0F, 0.01F);
        stars[7].translate(0.02F, 0.0F, -0.02F);
        stars[8].translate(-0.01F, 0.0F, 0.01F);
        stars[9].translate(-0.02F, 0.0F, -0.02F);
        stars[10].translate(0.01F, 0.0F, 0.01F);
        stars[11].translate(-0.02F, 0.0F, -0.02F);
        stars[12].translate(-0.01F, 0.0F, 0.01F);
        stars[13].translate(0.02F, 0.0F, -0.02F);
        stars[14].translate(-0.01F, 0.0F, 0.01F);
        stars[15].translate(0.02F, 0.0F, -0.02F);
        stars[16].translate(-0.01F, 0.0F, 0.02F);
        stars[17].translate(0.02F, 0.0F, 0.01F);
        stars[18].translate(-0.01F, 0.0F, 0.03F);
        stars[19].translate(0.02F, 0.0F, -0.01F);
        // stars drifting out of the visible box are respawned
        for (int i = 0; i < 20; i++) {
            if (stars[i].getX() > 7F || stars[i].getX() < -7F || stars[i].getY() > 7F || stars[i].getY() < -7F || stars[i].getZ() > -5F) {
                resetStar(i);
            }
        }

    }

    public final void onEnter() {
        if (iMode == 14) {
            return;
        }
        try {
            graphics3D.bindTarget(screenGraphics);
            graphics3D.clear(background);
            ship.render();
            SpaceMenuScreen menuScreen = this;
            menuScreen.frame += Screen.frameDeltaMs;
            // the light flickers during the first second, then stays on
            if (menuScreen.frame < 1000) {
                if (menuScreen.frame % 10 == 0) {
                    menuScreen.light.render();
                }
            } else if (menuScreen.frame > 2000) {
                menuScreen.frame = 0;
                menuScreen.light.render();
            } else {
                menuScreen.light.render();
            }
            for (int i = 0; i < 20; i++) {
                stars[i].render();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            graphics3D.releaseTarget();
        }
    }

    public final void onExit() {
        if (iMode == 14) {
            iMode = 20;
            GameFlow.nextScreen = 2;
            SaveStore storeManager = ModelRegistry.camera;
            // a new game discards the saved progress
            try {
                storeManager.store = RecordStore.openRecordStore("Neetu", false);
                if (storeManager.store.getNumRecords() > 0) {
                    storeManager.store.closeRecordStore();
                    RecordStore.deleteRecordStore("Neetu");
                }
            }catch (Exception _ex) {
            }
            GameFlow.changeScreen();
            return;
        }
        if (iMode == 11) {
            iMode = 15;
            GameScreen.gameState = 3;
            GameScreen.gameOver = true;
            GameFlow.nextScreen = 2;
            GameFlow.changeScreen();
            return;
        }
        screenGraphics.setColor(0x5500);
        for (int i = 0; i < 11; i++) {
            screenGraphics.drawLine(0, screenHeight - 50 + i * (screenHeight >> 6), screenWidth, screenHeight - 50 + i * (screenHeight >> 6));
            screenGraphics.drawLine(0, screenHeight - 50 + i * (screenHeight >> 6) + 1, screenWidth, screenHeight - 50 + i * (screenHeight >> 6) + 1);
        }

        if(!selectDown)
        {
            animateMenu();
        } else {
            SpaceMenuScreen menuScreen = this;
            switch(menuScreen.iMode) {
                case 3:
                    menuScreen.animateMenu();
                    SpaceMenuScreen menuScreen1 = menuScreen;
                    switch(menuScreen.option)
                    {
                        case 0:
                        {
                            screenGraphics.setColor(0xffffff);
                            screenGraphics.drawRect(0, 2, menuScreen1.screenWidth - 1, BitmapFont.cursorY + 15);
                            screenGraphics.drawRegion(alphaImage, 0, 0, menuScreen1.screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                            if(!menuScreen1.helpFlag)
                                Screen.font.drawTextPage(30, 4, 2);
                            else
                                Screen.font.drawTextPage(69, 4, 2);
                            break;
                        }
                        case 1:
                        {
                            screenGraphics.setColor(0xffffff);
                            screenGraphics.drawRect(0, 2, menuScreen1.screenWidth - 1, BitmapFont.cursorY + 15);
                            screenGraphics.drawRegion(alphaImage, 0, 0, menuScreen1.screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                            if(!menuScreen1.helpFlag)
                                Screen.font.drawTextPage(29, 4, 2);
                            else
                                Screen.font.drawTextPage(68, 4, 2);
                            break;
                        }
                    }
                    break;

                case 4:
                {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, menuScreen.screenWidth - 1, BitmapFont.cursorY + 15);
                    screenGraphics.drawRegion(alphaImage, 0, 0, menuScreen.screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                    Screen.font.drawTextPage(31, 4, 2);
                    Screen.font.drawLine(16, (menuScreen.screenWidth >> 1) - (Screen.font.measureLine(16) >> 1), menuScreen.screenHeight - 44);
                    break;
                }

                case 5:
                {
                    Screen.font.drawLine(18, (menuScreen.screenWidth >> 1) - (Screen.font.measureLine(18) >> 1), menuScreen.screenHeight - 44);
                    break;
                }

                case 10:
                {
                    screenGraphics.setColor(0xffffff);
                    screenGraphics.drawRect(0, 2, menuScreen.screenWidth - 1, BitmapFont.cursorY + 17);
                    screenGraphics.drawRegion(alphaImage, 0, 0, menuScreen.screenWidth - 4, BitmapFont.cursorY + 15, Sprite.TRANS_NONE, 2, 3, 0);
                    Screen.font.drawTextPage(76, 4, 2);
                    Screen.font.drawLine(13, (menuScreen.screenWidth >> 1) - (Screen.font.measureLine(13) >> 1), menuScreen.screenHeight - 36);
                    break;
                }

                case 16:
                {
                    menuScreen.animateMenu();
                    Screen.font.drawLine(23, menuScreen.screenWidth - 45, menuScreen.screenHeight - 18);
                    break;
                }
            }
        }
        screenGraphics.drawImage(stripImage, 0, screenHeight - 64, 0);
        if(!selectDown || (selectDown && (iMode < 4 || iMode == 16))) {
            screenGraphics.drawImage(arrowDownImage, screenWidth - 25, screenHeight - 44, 0);
            screenGraphics.drawImage(arrowUpImage, 20, screenHeight - 44, 0);
        }
        if(selectDown && (iMode == 16 || iMode == 3))
        {
            screenGraphics.drawRegion(arrowUpImage, 0, 0, 7, 12, 7, (screenWidth >> 1) + (screenWidth >> 4), screenHeight - 14, 0);
            screenGraphics.drawRegion(arrowUpImage, 0, 0, 7, 12, 4, (screenWidth >> 1) - (screenWidth >> 4) - 12, screenHeight - 14, 0);
        }
        if(!selectDown || iMode == 16) {
            Screen.font.drawLine(23, screenWidth - 45, screenHeight - 18);
        }
        if(selectDown && (iMode < 5 || iMode == 16))
        {
            Screen.font.drawLine(24, 10, screenHeight - 18);
        }
        if(selectDown && (iMode == 5 || iMode == 10))
        {
            Screen.font.drawLine(22, screenWidth - (screenWidth >> 3) - (screenWidth >> 5), screenHeight - 18);
            Screen.font.drawLine(21, screenWidth >> 4, screenHeight - 18);
        }
    }

    // Draws the current menu entry, sliding it out and in while the selection changes.
    private void animateMenu()
    {
        switch(menuPhase)
        {
        case 0: // '\0'
            if(modeBase == 12)
            {
                Screen.font.drawLine(modeBase + iMode, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + iMode) >> 1), screenHeight - 44 - scroll);
            } else if(iMode == 16)
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1) - (screenWidth >> 4), screenHeight - 44 - scroll);
                if(modeBase + option == 19)
                    Screen.font.drawLine(mOn, (screenWidth  >> 1) + Screen.font.measureLine(mOn) + (screenWidth >> 4), screenHeight - 44 - scroll);
                else
                    Screen.font.drawLine(ptch, (screenWidth  >> 1) + Screen.font.measureLine(ptch) + (screenWidth >> 4) + 5, screenHeight - 44 - scroll);
            } else
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1), screenHeight - 44 - scroll);
            }
            if(selectDownPrev && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    if(modeBase == 12)
                    {
                        if(!isRestore)
                        {
                            iMode--;
                            if(iMode < 1)
                            {
                                iMode = 5;
                            }
                        } else
                        {
                            iMode--;
                            if(iMode < 0)
                            {
                                iMode = 5;
                            }
                        }
                    } else if(modeBase >= 19)
                    {
                        BitmapFont.drawnCount = 0;
                        BitmapFont.cursorY = 0;
                        option--;
                        if(option < 0)
                        {
                            option = 1;
                        }
                    }
                    menuPhase = 1;
                    return;
                }
            }
            break;

        case 1: // '\001'
            if(modeBase == 12)
            {
                Screen.font.drawLine(modeBase + iMode, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + iMode) >> 1), screenHeight - scroll);
            } else if(iMode == 16)
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1) - (screenWidth >> 4), screenHeight - scroll);
                if(modeBase + option == 19)
                    Screen.font.drawLine(mOn, (screenWidth  >> 1) + Screen.font.measureLine(mOn) + (screenWidth >> 4), screenHeight - scroll);
                else
                    Screen.font.drawLine(ptch, (screenWidth  >> 1) + Screen.font.measureLine(ptch) + (screenWidth >> 4) + 5, screenHeight - scroll);
            } else
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1), screenHeight - scroll);
            }
            if(selectDownPrev && scroll <= 40)
            {
                scroll++;
                if(scroll >= 30)
                {
                    scroll = 0;
                    menuPhase = 0;
                    selectDownPrev = false;
                    return;
                }
            }
            break;

        case 2: // '\002'
            if(modeBase == 12)
            {
                Screen.font.drawLine(modeBase + iMode, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + iMode) >> 1), screenHeight - 44 + scroll);
            } else if(iMode == 16)
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1) - (screenWidth >> 4), screenHeight - 44 + scroll);
                if(modeBase + option == 19)
                    Screen.font.drawLine(mOn, (screenWidth  >> 1) + Screen.font.measureLine(mOn) + (screenWidth >> 4), screenHeight - 44 + scroll);
                else
                    Screen.font.drawLine(ptch, (screenWidth  >> 1) + Screen.font.measureLine(ptch) + (screenWidth >> 4) + 5, screenHeight - 44 + scroll);
            } else
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1), screenHeight - 44 + scroll);
            }
            if(touchDown && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    scroll = 0;
                    if(modeBase == 12)
                    {
                        if(!isRestore)
                        {
                            iMode++;
                            if(iMode > 5)
                            {
                                iMode = 1;
                            }
                        } else
                        {
                            iMode++;
                            if(iMode > 5)
                            {
                                iMode = 0;
                            }
                        }
                    } else if(modeBase >= 19)
                    {
                        BitmapFont.drawnCount = 0;
                        BitmapFont.cursorY = 0;
                        option++;
                        if(option > 1)
                        {
                            option = 0;
                        }
                    }
                    menuPhase = 3;
                    return;
                }
            }
            break;

        case 3: // '\003'
            if(modeBase == 12)
            {
                Screen.font.drawLine(modeBase + iMode, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + iMode) >> 1), screenHeight - 64 + scroll);
            } else if(iMode == 16)
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1) - (screenWidth >> 4), screenHeight - 64 + scroll);
                if(modeBase + option == 19)
                    Screen.font.drawLine(mOn, (screenWidth  >> 1) + Screen.font.measureLine(mOn) + (screenWidth >> 4), screenHeight - 64 + scroll);
                else
                    Screen.font.drawLine(ptch, (screenWidth  >> 1) + Screen.font.measureLine(ptch) + (screenWidth >> 4) + 5, screenHeight - 64 + scroll);
            } else
            {
                Screen.font.drawLine(modeBase + option, (screenWidth  >> 1) - (Screen.font.measureLine(modeBase + option) >> 1), screenHeight - 64 + scroll);
            }
            if(touchDown && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    scroll = 0;
                    menuPhase = 2;
                    touchDown = false;
                    return;
                }
            }
            break;
        }
    }

    public final void onReset()
    {
        menuPhase = 0;
        modeBase = 12;
        iMode = 1;
        selectDown = false;
        selectDownPrev = false;
        touchDown = false;
        ship.setPosition(0.0F, -2F, -10F);
        for(int i = 0; i < 20; i++)
        {
            resetStar(i);
        }

        camera.setPerspective(60F, 0.1F, 1200F);
        camera.resetMatrix();
        camera.apply();
    }

    private void resetStar(int s)
    {
        starX = (-40 + random.nextInt(80)) / 7F;
        starY = (-40 + random.nextInt(80)) / 7F;
        starZ = (-40 + random.nextInt(10)) / 3F;
        stars[s].setPosition(starX, starY, starZ);
    }

    private int screenWidth;
    private int screenHeight;
    private int menuPhase;
    private int option;
    public static int iMode = 1;
    private static int frame = 0;
    public static int modeBase = 12;
    private static boolean exitPending = false;
    public static boolean selectDown = false;
    private static boolean touchDown = false;
    private static boolean selectDownPrev = false;
    public static Image stripImage = null;
    public static Image arrowDownImage = null;
    public static Image arrowUpImage = null;
    public static Image alphaImage = null;
    private ModelNode ship;
    private ModelNode light;
    private float starX;
    private float starY;
    private float starZ;
    private static ModelNode stars[] = new ModelNode[20];
    private Random random = new Random();
    public static int mOn = 0;
    public static int ptch = 1;
    private boolean helpFlag = false;
    public static int restore = 0;
    public static boolean isRestore = false;
    private int scroll = 0;

}
