import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

// The game's canvas and loop: it runs the frames of the screen shown and switches screens.
public final class GameFlow extends GameCanvas implements Runnable {

    // 0 story, 1 main menu, 2 pre-game, 3 levels; 4 (a level's menu key) leads back to the main menu
    public static int nextScreen = 0;
    public static MainMIDlet midlet;
    /**
     * One slot per screen, 0 to 3. A screen is built on its first visit, then kept and only reset
     * on later visits.
     */
    private static Screen[] screens = new Screen[4];
    static Screen current;
    private Thread loop;
    private int heldKeys;
    private int pressedKeys;

    GameFlow(MainMIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        GameFlow.midlet = midlet;
        Screen.screenGraphics = getGraphics();
        Screen.graphics3D = Graphics3D.getInstance();
        ModelRegistry.screenWidth = getWidth();
        ModelRegistry.screenHeight = getHeight();
        ModelRegistry.loader = new ModelLoader();
        Screen.camera = new CameraController();
        Screen.font = new BitmapFont(Screen.screenGraphics);
        changeScreen();
    }

    public static void changeScreen() {
        // Code 4 becomes 1 before it is used as an index, so screens[4] is never read.
        if (nextScreen == 4) {
            nextScreen = 1;
        }
        if (screens[nextScreen] == null) {
            switch (nextScreen) {
                case 0:
                    screens[0] = new StoryScene();
                    break;
                case 1:
                    screens[1] = new SpaceMenuScreen();
                    break;
                case 2:
                    screens[2] = new GameScreen();
                    break;
                // Only 3 gets here: any other value would already have failed on
                // screens[nextScreen] above.
                default:
                    screens[3] = new GameScreen2();
            }
        }
        current = screens[nextScreen];
        // Runs on every switch, including a return to a screen built earlier, so each visit starts
        // fresh.
        current.onReset();
    }

    final void start() {
        loop = new Thread(this);
        loop.start();
    }

    final void stop() {
        // The loop thread ends after its current frame, because it no longer matches loop. A later
        // start() makes a new thread.
        loop = null;
    }

    public void run() {
        while (loop == Thread.currentThread()) {
            frame();
            try {
                // 30 ms on top of each frame's own time, so at most about 33 frames a second.
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame: the held keys (and those pressed since the last frame) as bits, then the 3D and 2D layers.
    // The flush waits for the phone's event thread, so it runs outside the lock that key events take.
    final void frame() {
        synchronized (this) {
            Screen screen = current;
            screen.updateFrameTime();
            // The pressed bits are added so that a key pressed and released between two frames
            // still counts for one frame.
            screen.tick(heldKeys | pressedKeys);
            // Cleared after tick, so each press shows in exactly one frame.
            pressedKeys = 0;
            screen.draw3D();
            screen.draw2D();
        }
        flushGraphics();
    }

    protected synchronized void keyPressed(int keyCode) {
        current.keyPressed(keyCode);
        heldKeys |= keyBit(keyCode);
        pressedKeys |= keyBit(keyCode);
    }

    protected synchronized void keyReleased(int keyCode) {
        // Only the held bit is cleared. A press still reaches the next frame through pressedKeys.
        heldKeys &= ~keyBit(keyCode);
    }

    // In a level: 1 forward, 2 back, 4 turn left, 8 turn right, 64 side-step left, 128 side-step right,
    // 0x10 the right soft key; in training 0x40/0x80 bring the camera nearer/farther, 0x200/0x400 move its rig.
    private static int keyBit(int keyCode) {
        // Keys with no bit return 0. They reach only the screen's own keyPressed.
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -7:
                return 0x10;
            case '4':
                return 64;
            case '6':
                return 128;
            case '1':
                return 0x200;
            case '3':
                return 0x400;
            default:
                return 0;
        }
    }
}
