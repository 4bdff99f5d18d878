import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// The game's own loop runs while keys come through the phone's event queue, as in the emulator window.
public class LoopTest {

    @Test
    public void framesGoOnWhileKeysArePressed() throws Exception {
        Phone.start();
        // Phone.start pauses the game; startApp sets its own loop running again.
        GameFlow.midlet.startApp();
        DisplayAccess display = MIDletBridge.getMIDletAccess(GameFlow.midlet).getDisplayAccess();
        int[] keys = {Phone.UP, Phone.DOWN};
        for (int i = 0; i < 1000; i++) {
            display.keyPressed(keys[i % keys.length]);
            Thread.sleep(2);
            display.keyReleased(keys[i % keys.length]);
            Thread.sleep(2);
        }
        long frameTime = Screen.currentTimeMs;
        // A quiet second after the keys: the frame time must still move.
        Thread.sleep(1000);
        assertTrue(Screen.currentTimeMs != frameTime);
    }
}
