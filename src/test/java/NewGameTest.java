/*
 * A saved game makes New game ask first: backing out keeps the save, while confirming twice
 * deletes it and starts a new game at level 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameWarnsThenDiscardsTheSavedGame() throws Exception {
        SavedGameTest.saveAtLevel(3);
        Phone.turnMenuTo(1);
        Phone.press(Phone.RIGHT_SOFT);
        // State 10 is the warning shown in place of starting at once.
        assertEquals(10, SpaceMenuScreen.menuState);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, SpaceMenuScreen.menuState);
        assertTrue(SavedGameTest.saved());

        // The first press opens New game again and the second confirms the warning.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertFalse(SavedGameTest.saved());
        assertEquals(0, GameScreen2.level);
        assertTrue(GameFlow.current instanceof GameScreen);
    }
}
