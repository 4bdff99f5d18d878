/*
 * Saves at level 2, takes Continue from the main menu and follows the pre-game screen into level
 * 2's Arena.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueLoadsTheSavedLevel() throws Exception {
        SavedGameTest.saveAtLevel(2);
        // with a saved game the wheel turns up from New game to Continue
        Phone.press(Phone.UP);
        Phone.frames(40);
        assertEquals(0, SpaceMenuScreen.menuState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertTrue(GameFlow.current instanceof GameScreen);
        // Waits up to 400 frames for the pre-game screen to hand over to the levels.
        for (int i = 0; i < 400 && !(GameFlow.current instanceof GameScreen2); i++) {
            Phone.frames(1);
        }
        assertEquals(2, GameScreen2.level);
        assertTrue(Phone.stage() instanceof Arena);
    }
}
