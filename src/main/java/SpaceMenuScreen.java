/*
 * Runs a game's main menu: a 3D backdrop of a ship flying away from the camera among drifting
 * stars, with one text entry near the bottom that slides out and in as the player scrolls.
 * keyPressed changes menu state (menuState, entryOpen, wheelPhase, the turning flags and the two
 * choices) and acts directly only on music, vibration and exit. tick moves the 3D models and
 * draw3D renders them. draw2D draws the menu over them and, through animateMenu, advances the
 * slide one step per call. Text comes from Screen.font by line index, formed as wheelFirstLine
 * plus menuState or subEntry. Starting a game is deferred: keyPressed sets menuState to 11 or 14,
 * and the next draw2D call performs the screen change.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Node;
import javax.microedition.rms.RecordStore;

public final class SpaceMenuScreen extends Screen {

    public SpaceMenuScreen() {
        // The screen size is copied once; every image size and layout offset below is computed
        // from these two values.
        screenWidth = ModelRegistry.screenWidth;
        screenHeight = ModelRegistry.screenHeight;

        try {
            // At 176x208 the strip image is used at its own size. Any other screen gets it scaled
            // to the screen width and 64 pixels high, matching the 64-pixel band that draw2D draws
            // it into.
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

        // All 20 stars are built from one loaded template, but each ModelNode gets its own scale
        // and position.
        Node starTemplate = ModelLoader.load("/7s_Star.m3g");

        for (int i = 0; i < 20; i++) {
            stars[i] = new ModelNode(starTemplate);
            stars[i].setScale(0.1F, 0.1F, 0.1F);
            // After the offset, nextInt(80) gives -40..39, so x and y fall between about -5.71 and
            // 5.57. z uses -40..-21 divided by 3, about -13.33 to -7, which is well behind -5, the
            // z limit at which tick respawns a star.
            starX = (-40 + random.nextInt(80)) / 7F;
            starY = (-40 + random.nextInt(80)) / 7F;
            starZ = (-40 + random.nextInt(20)) / 3F;
            stars[i].setPosition(starX, starY, starZ);
        }

        ship = new ModelNode(ModelLoader.load("/7s_Spaceship.m3g"));
        light = new ModelNode(ModelLoader.load("/7s_Light.m3g"));
        // The same camera setup is repeated in onReset.
        camera.setPerspective(60F, 0.1F, 1200F);
        camera.resetMatrix();
        camera.apply();
        // The ship starts 2 units below the origin at z 0; tick then pulls it along -z toward
        // -240.
        ship.setPosition(0.0F, -2F, 0.0F);
        light.setPosition(2.1F, -90F, -9.7F);
        light.setScale(9F, 4F, 9F);
        // musicChoice is both a flag and a font line index. It is 1 when sound or music is off and
        // 0 otherwise, so the settings row shows the current state when first opened.
        if (StoryScene.soundOff || !Scene.musicOn) {
            musicChoice = 1;
        } else {
            musicChoice = 0;
        }
        // The new SaveStore is also published through ModelRegistry, which is how draw2D reaches
        // the record store later.
        SaveStore storeManager = ModelRegistry.saveStore = new SaveStore();
        storeManager.load();
        // a saved game offers the extra "continue" entry at index 0
        if (savedRecordCount > 0) {
            // With a save, the wheel starts on entry 0. Without one, menuState keeps its default
            // of 1, and animateMenu wraps within 1..5.
            menuState = 0;
            continueOffered = true;
        }
    }

    /**
     * Handles one key press. -7 and -22 open or act on the current entry, -6 and -21 close it,
     * -1/KEY_NUM2 and -2/KEY_NUM8 start a wheel turn, -3 and -4 flip a two-valued choice, and
     * -5/KEY_NUM5 do nothing.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
        case -22:
        case -7:
            // Only the main entries 0..5 open here; states 10 and 16 are reached only from a press
            // on an open entry.
            if (menuState < 6) {
                entryOpen = true;
            }
            // Exit needs two presses on entry 5: the first sets exitPending in case 5 below, and
            // the second reaches this check. Because the check comes before the switch, the press
            // that sets the flag does not also exit.
            if (menuState == 5 && exitPending) {
                GameFlow.midlet.exit();
            }
            if (entryOpen) {
                switch (menuState) {
                case 0:
                    // Entry 0 clears GameScreen's counters and moves to state 11, which draw2D
                    // turns into the screen change on its next call.
                    GameScreen.sceneCounter = 0;
                    GameScreen.wheelEntry = 0;
                    menuState = 11;
                    break;

                case 1:
                    // With a save present, entry 1 first goes to state 10, which draw2D shows as a
                    // text page, and a further press there (case 10) goes on to 14. Without a save
                    // it goes straight to 14, where draw2D deletes the store and switches screens.
                    if (savedRecordCount > 0) {
                        menuState = 10;
                    } else {
                        GameScreen2.level = 0;
                        GameScreen.sceneCounter = 0;
                        GameScreen.wheelEntry = 0;
                        GameScreen.startChosen = false;
                        menuState = 14;
                    }
                    // These BitmapFont counters are zeroed because draw2D sizes its panel from
                    // cursorY, so the next page starts from zero.
                    BitmapFont.cursorY = 0;
                    BitmapFont.drawnCount = 0;
                    break;

                case 10:
                    BitmapFont.cursorY = 0;
                    BitmapFont.drawnCount = 0;
                    GameScreen2.level = 0;
                    GameScreen.sceneCounter = 0;
                    GameScreen.wheelEntry = 0;
                    GameScreen.startChosen = false;
                    menuState = 14;
                    break;

                case 2:
                    menuState = 16;
                    wheelFirstLine = 19;
                    wheelPhase = 0;
                    // If both turn flags are set, both are dropped and scroll is cleared, so the
                    // new wheel starts at rest.
                    if (turningDown && turningUp) {
                        turningDown = false;
                        turningUp = false;
                        scroll = 0;
                    }
                    break;

                case 3:
                    wheelFirstLine = 27;
                    wheelPhase = 0;
                    if (turningDown && turningUp) {
                        turningDown = false;
                        turningUp = false;
                        scroll = 0;
                    }
                    break;

                case 4:
                    // Entry 4 only needs entryOpen, which is already set; draw2D draws its page
                    // while that holds.
                    break;

                case 5:
                    exitPending = true;
                    break;

                case 16:
                    if (wheelFirstLine + subEntry == 19) {
                        if (musicChoice == 1) {
                            if (Scene.musicOn) {
                                Scene.stopMusic();
                                Scene.musicOn = false;
                                StoryScene.musicEnabled = false;
                            }
                        } else if (musicChoice == 0) {
                            if (!Scene.musicOn && !Scene.musicOn) {
                                Scene.musicOn = true;
                                ModelRegistry.sound.startMusic();
                                StoryScene.musicEnabled = true;
                            }
                        }
                    } else if (vibrationChoice == 0) {
                        if (!MainMIDlet.vibrationEnabled) {
                            MainMIDlet.vibrationEnabled = true;
                            MainMIDlet.vibrate();
                        }
                    } else {
                        MainMIDlet.vibrationEnabled = false;
                    }
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                default:
                    break;
                }
            }
            break;

        case -21:
        case -6:
            // Because entryOpen is cleared first, the switch below runs on every back press; each
            // open state returns to the main wheel or to its parent entry.
            entryOpen = false;
            if (menuState == 5 && exitPending) {
                exitPending = false;
            }
            if (!entryOpen) {
                switch (menuState) {
                case 3:
                    BitmapFont.cursorY = 0;
                    subEntry = 0;
                    wheelFirstLine = 12;
                    wheelPhase = 0;
                    scroll = 0;
                    menuState = 3;
                    turningDown = false;
                    break;

                case 4:
                    BitmapFont.cursorY = 0;
                    turningDown = false;
                    break;

                case 5:
                    entryOpen = false;
                    turningDown = false;
                    break;

                // Backing out of state 10 returns to entry 1, the entry that led there.
                case 10:
                    entryOpen = false;
                    turningDown = false;
                    menuState = 1;
                    break;

                case 16:
                    // Leaving the settings wheel returns to the main wheel on entry 2, the entry
                    // that opened it.
                    wheelFirstLine = 12;
                    wheelPhase = 0;
                    subEntry = 0;
                    scroll = 0;
                    menuState = 2;
                    turningDown = false;
                    break;

                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                default:
                    break;
                }
            }
            BitmapFont.drawnCount = 0;
            break;

        case -5:
        case Canvas.KEY_NUM5:
            break;

        // -4 and -3 behave identically. In state 16 or 5, they flip the current row's choice
        // between 0 and 1. Whenever menuState is 3, open or not, they flip between the two help
        // pages and restart the font counters.
        case -4:
            if (menuState == 16 || menuState == 5) {
                if (wheelFirstLine + subEntry == 19) {
                    if (musicChoice == 0) {
                        musicChoice = 1;
                    } else {
                        musicChoice = 0;
                    }
                } else if (vibrationChoice == 0) {
                    vibrationChoice = 1;
                } else {
                    vibrationChoice = 0;
                }
            }
            if (menuState == 3) {
                BitmapFont.cursorY = 0;
                BitmapFont.drawnCount = 0;
                if (!helpSecondPage) {
                    helpSecondPage = true;
                } else {
                    helpSecondPage = false;
                }
            }
            break;

        case -3:
            // Same as the -4 branch; since each value has only two states, either direction
            // toggles it.
            if (menuState == 16 || menuState == 5) {
                if (wheelFirstLine + subEntry == 19) {
                    if (musicChoice == 0) {
                        musicChoice = 1;
                    } else {
                        musicChoice = 0;
                    }
                } else if (vibrationChoice == 0) {
                    vibrationChoice = 1;
                } else {
                    vibrationChoice = 0;
                }
            }
            if (menuState == 3) {
                BitmapFont.cursorY = 0;
                BitmapFont.drawnCount = 0;
                if (!helpSecondPage) {
                    helpSecondPage = true;
                } else {
                    helpSecondPage = false;
                }
            }
            break;

        case -2:
        case Canvas.KEY_NUM8:
            // A down press during phase 1 of an upward turn cuts that turn short (scroll back to
            // 0, turningUp cleared), and a downward turn then starts in phase 2 if none is
            // running.
            if (wheelPhase == 1) {
                scroll = 0;
                wheelPhase = 0;
                turningUp = false;
            }
            if (!entryOpen && !turningDown) {
                turningDown = true;
                wheelPhase = 2;
            }
            // Settings and help have entryOpen set, so the test above fails for them; this test
            // still lets their wheel turn.
            if ((menuState == 16 || menuState == 3) && !turningDown) {
                turningDown = true;
                wheelPhase = 2;
            }
            break;

        case -1:
        case Canvas.KEY_NUM2:
            // Mirrors the down key: a press during phase 3 of a downward turn cancels it.
            // wheelPhase is set to 0 only when scroll is 0, so an upward slide already moving is
            // not restarted.
            if (wheelPhase == 3) {
                scroll = 0;
                wheelPhase = 2;
                turningDown = false;
            }
            if (!entryOpen && !turningDown) {
                turningUp = true;
                if (scroll == 0) {
                    wheelPhase = 0;
                }
            }
            if ((menuState == 16 || menuState == 3) && !turningDown) {
                turningUp = true;
                if (scroll == 0) {
                    wheelPhase = 0;
                }
            }
            break;

        default:
            break;
        }
    }

    public final void tick(int keyBits) {
        // The camera is placed and aimed on every tick, at (1,1,-1) facing toward (2,0.3,-200),
        // along the -z direction the ship travels.
        camera.setPosition(1.0F, 1.0F, -1F);
        camera.lookAt(2.0F, 0.3F, -200F);
        // The ship moves 1 unit further per tick until its z passes -240: about 240 ticks from the
        // constructor's 0, or 230 from onReset's -10. The light is kept 9.7 units nearer the
        // camera than the ship, at x 2.1 and y -90.
        if (ship.getZ() > -240F) {
            ship.setPosition(0.0F, -2F, ship.getZ() - 1.0F);
            light.setPosition(2.1F, -90F, ship.getZ() + 9.7F);
        }
        ship.rotate(1.5F, 0.0F, 1.0F, 0.0F);
        light.rotate(1.5F, 0.0F, 1.0F, 0.0F);
        // Each star has its own fixed drift per tick in x and z only. y never changes, so only the
        // x and z tests below can be triggered by drift.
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
            // For example, a star spawned at z -7 drifting +0.03 per tick passes -5 after about 67
            // ticks and is moved by resetStar back to somewhere between -13.33 and -10.33.
            if (stars[i].getX() > 7F || stars[i].getX() < -7F || stars[i].getY() > 7F || stars[i].getY() < -7F || stars[i].getZ() > -5F) {
                resetStar(i);
            }
        }

    }

    public final void draw3D() {
        // State 14 is skipped because draw2D leaves the menu on that frame instead of drawing it.
        if (menuState == 14) {
            return;
        }
        try {
            graphics3D.bindTarget(screenGraphics);
            graphics3D.clear(background);
            ship.render();
            // lightTimeMs is static, so the timer carries across instances. Below 1000 the light
            // renders only when the total is a multiple of 10: every frame with 50 ms steps, but
            // only every tenth frame with 33 ms steps. From 1000 to 2000 it renders every frame,
            // and past 2000 the timer wraps to 0 so the flicker starts again.
            lightTimeMs += Screen.frameDeltaMs;
            // the light flickers during the first second, then stays on
            if (lightTimeMs < 1000) {
                if (lightTimeMs % 10 == 0) {
                    light.render();
                }
            } else if (lightTimeMs > 2000) {
                lightTimeMs = 0;
                light.render();
            } else {
                light.render();
            }
            for (int i = 0; i < 20; i++) {
                stars[i].render();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // releaseTarget sits in finally so a render that throws still unbinds screenGraphics.
            graphics3D.releaseTarget();
        }
    }

    /**
     * Draws the 2D layer over the 3D scene and also carries out the pending transitions of states
     * 14 and 11, returning early from those frames without drawing the menu.
     */
    public final void draw2D() {
        if (menuState == 14) {
            // State 14 is left at once, set to 20, so a later call cannot repeat the delete and
            // the screen change.
            menuState = 20;
            GameFlow.nextScreen = 2;
            SaveStore storeManager = ModelRegistry.saveStore;
            // a new game discards the saved progress
            try {
                // Passing false to openRecordStore means a missing store is not created; the call
                // throws instead, and the empty catch treats that as nothing to delete. A store
                // with records is closed before deleteRecordStore, which refuses a store that is
                // still open.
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
        if (menuState == 11) {
            // State 11 moves to 15 and starts the next screen with startChosen true and wheelEntry
            // 3, whereas the state 14 path arrives with startChosen false and the save deleted.
            menuState = 15;
            GameScreen.wheelEntry = 3;
            GameScreen.startChosen = true;
            GameFlow.nextScreen = 2;
            GameFlow.changeScreen();
            return;
        }
        // Draws a green grid of 11 double lines starting 50 pixels above the bottom, spaced
        // screenHeight/64 apart. At a height of 208 the spacing is 3, so lines sit at y 158, 161 …
        // 188, each with a copy one pixel lower.
        screenGraphics.setColor(0x5500);
        for (int i = 0; i < 11; i++) {
            screenGraphics.drawLine(0, screenHeight - 50 + i * (screenHeight >> 6), screenWidth, screenHeight - 50 + i * (screenHeight >> 6));
            screenGraphics.drawLine(0, screenHeight - 50 + i * (screenHeight >> 6) + 1, screenWidth, screenHeight - 50 + i * (screenHeight >> 6) + 1);
        }

        // With no entry open, only the sliding wheel entry is drawn. An open entry draws its own
        // page instead, and states 3 and 16 draw the wheel as well.
        if(!entryOpen)
        {
            animateMenu();
        } else {
            switch(menuState) {
                case 3:
                    animateMenu();
                    // The help page follows the wheel row: row 0 shows text page 30 or 69, and row
                    // 1 shows 29 or 68, chosen by helpSecondPage.
                    switch(subEntry)
                    {
                        case 0:
                        {
                            screenGraphics.setColor(0xffffff);
                            // The panel frame is BitmapFont.cursorY plus 15 high. alphaImage,
                            // shrunk to the screen in the constructor, fills it inset by 2 pixels,
                            // with height cursorY plus 13.
                            screenGraphics.drawRect(0, 2, screenWidth - 1, BitmapFont.cursorY + 15);
                            screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                            if(!helpSecondPage)
                                Screen.font.drawTextPage(30, 4, 2);
                            else
                                Screen.font.drawTextPage(69, 4, 2);
                            break;
                        }
                        case 1:
                        {
                            screenGraphics.setColor(0xffffff);
                            screenGraphics.drawRect(0, 2, screenWidth - 1, BitmapFont.cursorY + 15);
                            screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                            if(!helpSecondPage)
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
                    screenGraphics.drawRect(0, 2, screenWidth - 1, BitmapFont.cursorY + 15);
                    screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, BitmapFont.cursorY + 13, Sprite.TRANS_NONE, 2, 3, 0);
                    Screen.font.drawTextPage(31, 4, 2);
                    // A line is centred by starting at half the screen width minus half its
                    // measured width; for example, a 60-pixel line on a 176-wide screen starts at
                    // x 58.
                    Screen.font.drawLine(16, (screenWidth >> 1) - (Screen.font.measureLine(16) >> 1), screenHeight - 44);
                    break;
                }

                case 5:
                {
                    Screen.font.drawLine(18, (screenWidth >> 1) - (Screen.font.measureLine(18) >> 1), screenHeight - 44);
                    break;
                }

                case 10:
                {
                    screenGraphics.setColor(0xffffff);
                    // State 10's panel is 2 pixels taller than the others, and its two soft labels
                    // come from the last block of this method.
                    screenGraphics.drawRect(0, 2, screenWidth - 1, BitmapFont.cursorY + 17);
                    screenGraphics.drawRegion(alphaImage, 0, 0, screenWidth - 4, BitmapFont.cursorY + 15, Sprite.TRANS_NONE, 2, 3, 0);
                    Screen.font.drawTextPage(76, 4, 2);
                    Screen.font.drawLine(13, (screenWidth >> 1) - (Screen.font.measureLine(13) >> 1), screenHeight - 36);
                    break;
                }

                case 16:
                {
                    animateMenu();
                    Screen.font.drawLine(23, screenWidth - 45, screenHeight - 18);
                    break;
                }
            }
        }
        screenGraphics.drawImage(stripImage, 0, screenHeight - 64, 0);
        // Both arrows appear when the wheel is closed, for open entries below 4, and in settings.
        if(!entryOpen || (entryOpen && (menuState < 4 || menuState == 16))) {
            screenGraphics.drawImage(arrowDownImage, screenWidth - 25, screenHeight - 44, 0);
            screenGraphics.drawImage(arrowUpImage, 20, screenHeight - 44, 0);
        }
        if(entryOpen && (menuState == 16 || menuState == 3))
        {
            // Two sideways arrows, made by rotating the 7x12 top-left region of the up arrow, sit
            // screenWidth/16 either side of the centre while -3/-4 can flip a choice or page.
            screenGraphics.drawRegion(arrowUpImage, 0, 0, 7, 12, Sprite.TRANS_MIRROR_ROT90, (screenWidth >> 1) + (screenWidth >> 4), screenHeight - 14, 0);
            screenGraphics.drawRegion(arrowUpImage, 0, 0, 7, 12, Sprite.TRANS_MIRROR_ROT270, (screenWidth >> 1) - (screenWidth >> 4) - 12, screenHeight - 14, 0);
        }
        if(!entryOpen || menuState == 16) {
            Screen.font.drawLine(23, screenWidth - 45, screenHeight - 18);
        }
        if(entryOpen && (menuState < 5 || menuState == 16))
        {
            Screen.font.drawLine(24, 10, screenHeight - 18);
        }
        if(entryOpen && (menuState == 5 || menuState == 10))
        {
            Screen.font.drawLine(22, screenWidth - (screenWidth >> 3) - (screenWidth >> 5), screenHeight - 18);
            Screen.font.drawLine(21, screenWidth >> 4, screenHeight - 18);
        }
    }

    // Draws the current menu entry, sliding it out and in while the selection changes.
    private void animateMenu()
    {
        // Each call draws the entry once and advances scroll; phases 0 and 1 form an upward turn
        // and phases 2 and 3 a downward one. Downward example: phase 2 moves the old entry from y
        // h-44 to h-24 in 10 steps of 2, selects the next entry, and phase 3 then draws it from
        // h-64 back to h-44.
        switch(wheelPhase)
        {
        case 0:
            if(wheelFirstLine == 12)
            {
                Screen.font.drawLine(wheelFirstLine + menuState, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + menuState) >> 1), screenHeight - 44 - scroll);
            } else if(menuState == 16)
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1) - (screenWidth >> 4), screenHeight - 44 - scroll);
                if(wheelFirstLine + subEntry == 19)
                    Screen.font.drawLine(musicChoice, (screenWidth  >> 1) + Screen.font.measureLine(musicChoice) + (screenWidth >> 4), screenHeight - 44 - scroll);
                else
                    Screen.font.drawLine(vibrationChoice, (screenWidth  >> 1) + Screen.font.measureLine(vibrationChoice) + (screenWidth >> 4) + 5, screenHeight - 44 - scroll);
            } else
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1), screenHeight - 44 - scroll);
            }
            // Upward: scroll climbs by 2 until it reaches 20, lifting the old entry to h-64. The
            // previous entry is then selected, and phase 1 draws it from h-20 up to h-29 before
            // phase 0 resumes at h-44.
            if(turningUp && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    if(wheelFirstLine == 12)
                    {
                        // Without continueOffered, entry 0 is skipped, so stepping up from 1 wraps
                        // to 5; with it, stepping up from 0 wraps to 5.
                        if(!continueOffered)
                        {
                            menuState--;
                            if(menuState < 1)
                            {
                                menuState = 5;
                            }
                        } else
                        {
                            menuState--;
                            if(menuState < 0)
                            {
                                menuState = 5;
                            }
                        }
                    } else if(wheelFirstLine >= 19)
                    {
                        // Both sub-wheels (19 and 27) have two rows, so subEntry wraps between 0
                        // and 1, and the font counters restart for the new row's text.
                        BitmapFont.drawnCount = 0;
                        BitmapFont.cursorY = 0;
                        subEntry--;
                        if(subEntry < 0)
                        {
                            subEntry = 1;
                        }
                    }
                    // scroll is not cleared here, so phase 1 starts from 20.
                    wheelPhase = 1;
                    return;
                }
            }
            break;

        case 1:
            if(wheelFirstLine == 12)
            {
                Screen.font.drawLine(wheelFirstLine + menuState, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + menuState) >> 1), screenHeight - scroll);
            } else if(menuState == 16)
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1) - (screenWidth >> 4), screenHeight - scroll);
                if(wheelFirstLine + subEntry == 19)
                    Screen.font.drawLine(musicChoice, (screenWidth  >> 1) + Screen.font.measureLine(musicChoice) + (screenWidth >> 4), screenHeight - scroll);
                else
                    Screen.font.drawLine(vibrationChoice, (screenWidth  >> 1) + Screen.font.measureLine(vibrationChoice) + (screenWidth >> 4) + 5, screenHeight - scroll);
            } else
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1), screenHeight - scroll);
            }
            if(turningUp && scroll <= 40)
            {
                // Ten single-pixel steps, from 20 to 30, end the upward turn.
                scroll++;
                if(scroll >= 30)
                {
                    scroll = 0;
                    wheelPhase = 0;
                    turningUp = false;
                    return;
                }
            }
            break;

        case 2:
            if(wheelFirstLine == 12)
            {
                Screen.font.drawLine(wheelFirstLine + menuState, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + menuState) >> 1), screenHeight - 44 + scroll);
            } else if(menuState == 16)
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1) - (screenWidth >> 4), screenHeight - 44 + scroll);
                if(wheelFirstLine + subEntry == 19)
                    Screen.font.drawLine(musicChoice, (screenWidth  >> 1) + Screen.font.measureLine(musicChoice) + (screenWidth >> 4), screenHeight - 44 + scroll);
                else
                    Screen.font.drawLine(vibrationChoice, (screenWidth  >> 1) + Screen.font.measureLine(vibrationChoice) + (screenWidth >> 4) + 5, screenHeight - 44 + scroll);
            } else
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1), screenHeight - 44 + scroll);
            }
            if(turningDown && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    // Unlike the upward turn, scroll is cleared before phase 3, so the new entry
                    // enters 20 pixels above its resting place.
                    scroll = 0;
                    if(wheelFirstLine == 12)
                    {
                        if(!continueOffered)
                        {
                            // The downward wrap mirrors the upward one: from 5, it goes to 1
                            // without a save and to 0 with one.
                            menuState++;
                            if(menuState > 5)
                            {
                                menuState = 1;
                            }
                        } else
                        {
                            menuState++;
                            if(menuState > 5)
                            {
                                menuState = 0;
                            }
                        }
                    } else if(wheelFirstLine >= 19)
                    {
                        BitmapFont.drawnCount = 0;
                        BitmapFont.cursorY = 0;
                        subEntry++;
                        if(subEntry > 1)
                        {
                            subEntry = 0;
                        }
                    }
                    wheelPhase = 3;
                    return;
                }
            }
            break;

        case 3:
            if(wheelFirstLine == 12)
            {
                Screen.font.drawLine(wheelFirstLine + menuState, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + menuState) >> 1), screenHeight - 64 + scroll);
            } else if(menuState == 16)
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1) - (screenWidth >> 4), screenHeight - 64 + scroll);
                if(wheelFirstLine + subEntry == 19)
                    Screen.font.drawLine(musicChoice, (screenWidth  >> 1) + Screen.font.measureLine(musicChoice) + (screenWidth >> 4), screenHeight - 64 + scroll);
                else
                    Screen.font.drawLine(vibrationChoice, (screenWidth  >> 1) + Screen.font.measureLine(vibrationChoice) + (screenWidth >> 4) + 5, screenHeight - 64 + scroll);
            } else
            {
                Screen.font.drawLine(wheelFirstLine + subEntry, (screenWidth  >> 1) - (Screen.font.measureLine(wheelFirstLine + subEntry) >> 1), screenHeight - 64 + scroll);
            }
            if(turningDown && scroll <= 20)
            {
                scroll += 2;
                if(scroll >= 20)
                {
                    scroll = 0;
                    // Back in phase 2 with scroll 0, the entry rests at h-44, the same spot phase
                    // 0 uses, so either direction can start next.
                    wheelPhase = 2;
                    turningDown = false;
                    return;
                }
            }
            break;
        }
    }

    public final void onReset()
    {
        // Returns the menu to the main wheel on entry 1 with nothing open or turning, pulls the
        // ship back to z -10, respawns every star and resets the camera; tick then restarts the
        // ship's run toward -240.
        wheelPhase = 0;
        wheelFirstLine = 12;
        menuState = 1;
        entryOpen = false;
        turningUp = false;
        turningDown = false;
        ship.setPosition(0.0F, -2F, -10F);
        for(int i = 0; i < 20; i++)
        {
            resetStar(i);
        }

        camera.setPerspective(60F, 0.1F, 1200F);
        camera.resetMatrix();
        camera.apply();
    }

    private void resetStar(int star)
    {
        starX = (-40 + random.nextInt(80)) / 7F;
        starY = (-40 + random.nextInt(80)) / 7F;
        // Respawned stars use nextInt(10), giving z from -40..-31 divided by 3, about -13.33 to
        // -10.33, a narrower and further band than at construction.
        starZ = (-40 + random.nextInt(10)) / 3F;
        stars[star].setPosition(starX, starY, starZ);
    }

    private int screenWidth;
    private int screenHeight;
    /**
     * The animation stage, 0..3, consumed and advanced by animateMenu.
     */
    private int wheelPhase;
    private int subEntry;
    /**
     * Values 0..5 are the main entries, with 0 offered only when continueOffered is true. 10 is
     * the page reached from entry 1 when a save exists, 11 and 14 are starts that draw2D carries
     * out, 15 and 20 are set on leaving, and 16 is the music and vibration wheel.
     */
    public static int menuState = 1;
    private static int lightTimeMs = 0;
    /**
     * The first font line of the current wheel: 12 for the main menu, 19 for settings and 27 for
     * help. At 19 or above, animateMenu steps subEntry instead of menuState.
     */
    public static int wheelFirstLine = 12;
    private static boolean exitPending = false;
    public static boolean entryOpen = false;
    private static boolean turningDown = false;
    private static boolean turningUp = false;
    public static Image stripImage = null;
    public static Image arrowDownImage = null;
    public static Image arrowUpImage = null;
    public static Image alphaImage = null;
    private ModelNode ship;
    private ModelNode light;
    private float starX;
    private float starY;
    private float starZ;
    /**
     * Static, so shared by every instance; each new SpaceMenuScreen replaces the nodes.
     */
    private static ModelNode stars[] = new ModelNode[20];
    private Random random = new Random();
    public static int musicChoice = 0;
    /**
     * Like musicChoice, this is a font line index of 0 or 1 as well as a flag; 0 means vibration
     * is applied as on.
     */
    public static int vibrationChoice = 1;
    private boolean helpSecondPage = false;
    /**
     * Checked in the constructor to offer entry 0, and in keyPressed to route entry 1 through
     * state 10.
     */
    public static int savedRecordCount = 0;
    public static boolean continueOffered = false;
    /**
     * The pixel offset of the sliding entry: 0..20 in most phases, up to 30 in phase 1.
     */
    private int scroll = 0;

}
