/*
 * Picks the menu's fifth item to ask for exit, cancels with the left soft key, asks again and
 * confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenEndsTheGame() throws Exception {
        MenuTest.select(5);
        assertEquals(true, Phone.field(GameFlow.current, "exitPending"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(false, Phone.field(GameFlow.current, "exitPending"));
        // After the cancel, the game's MIDlet is still the current one.
        assertSame(GameFlow.midlet, MIDletBridge.getCurrentMIDlet());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(true, Phone.field(GameFlow.current, "exitPending"));
        // yes: the MIDlet ends, and no frame runs after it
        Phone.flow.keyPressed(Phone.RIGHT_SOFT);
        assertNotSame(GameFlow.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
