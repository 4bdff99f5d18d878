import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the phone starts: it shows the game's canvas and runs its loop.
public final class MainMIDlet extends MIDlet {

    public static boolean vibrationEnabled = false;
    private static Display display;
    private GameFlow flow;

    protected void startApp() {
        if (flow == null) {
            // Runs once: a later startApp after pauseApp only restarts the loop on the same
            // canvas.
            display = Display.getDisplay(this);
            flow = new GameFlow(this);
            display.setCurrent(flow);
        }
        flow.start();
    }

    protected void pauseApp() {
        // Stops the frame loop. The canvas and its screens are kept for the next startApp.
        flow.stop();
    }

    protected void destroyApp(boolean unconditional) {
        flow.stop();
        Scene.stopMusic();
    }

    // The menu's Exit: the game ends.
    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    // Hit feedback
    public static void vibrate() {
        // display is set by the first startApp. Buzzes for 200 ms.
        display.vibrate(200);
    }
}
