/*
 * Abstract base for game screens, holding the static 2D and 3D contexts, background, font and
 * camera shared by all screens, plus per-frame timing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

//
// Game Screen Base Screen Class
//

public abstract class Screen {

    public static Graphics screenGraphics = null;
    public static Graphics3D graphics3D = null;
    public static Background background = new Background();
    public static int frameDeltaMs = 0;
    public static long currentTimeMs = 0;
    private static long previousTimeMs = 0;
    private int frameCount = 0;
    private int elapsedMs = 0;
    public static BitmapFont font;
    public static CameraController camera;

    public abstract void keyPressed(int keyCode);

    public abstract void tick(int keyBits);

    public abstract void draw3D();

    public abstract void draw2D();

    public abstract void onReset();

    /**
     * Sets frameDeltaMs to the wall-clock time since the previous call; elapsedMs and frameCount
     * reset together once a second has built up.
     */
    public final void updateFrameTime() {

        previousTimeMs = currentTimeMs;
        currentTimeMs = System.currentTimeMillis();
        frameDeltaMs = (int)(currentTimeMs - previousTimeMs);
        elapsedMs += frameDeltaMs;
        ++frameCount;
        if (elapsedMs >= 1000) {
            frameCount = elapsedMs = 0;
        }

    }

}
