/*
 * Checks the main menu through Phone's key presses and frames, reading the menu's static fields
 * back after each step. Each test first shows the menu afresh, since the game is started once and
 * stays up for every test. select() turns the wheel to an entry and opens it, so the options, help
 * and about tests start inside their page and leave it with the left soft key. The menu's wheel
 * turns over many frames, so a turn is followed by 30 or 40 frames before the entry is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest {

    /**
     * Fails at once if the wheel never reaches the entry, so a test cannot silently open the wrong
     * page.
     */
    static void select(int entry) throws Exception {
        Phone.show(1);
        Phone.turnMenuTo(entry);
        assertEquals(entry, SpaceMenuScreen.menuState);
        // The right soft key opens the chosen entry; the two frames after it let the page show
        // before the caller reads its fields.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
    }

    @Test
    public void theWheelTurnsBothWays() throws Exception {
        Phone.show(1);
        assertEquals(1, SpaceMenuScreen.menuState);
        // One press starts the turn; the 30 frames (1200 ms of game time) let it settle on the
        // next entry.
        Phone.press(Phone.DOWN);
        Phone.frames(30);
        assertEquals(2, SpaceMenuScreen.menuState);
        Phone.press(Phone.UP);
        Phone.frames(40);
        Phone.press(Phone.UP);
        Phone.frames(40);
        // with no saved game there is no Continue: New game turns up to Exit
        assertEquals(5, SpaceMenuScreen.menuState);
    }

    @Test
    public void optionsTurnMusicAndVibrationOnAndOff() throws Exception {
        select(2);
        // The options page moves the wheel's first line from the menu's 12 to 19.
        assertEquals(19, SpaceMenuScreen.wheelFirstLine);
        // Right moves the music choice to 0, which is on once it is confirmed.
        Phone.press(Phone.RIGHT);
        assertEquals(0, SpaceMenuScreen.musicChoice);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Scene.musicOn);
        assertEquals(Player.STARTED, Scene.music.getState());
        // A second right moves the choice off on; confirmed, it stops the music.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Scene.musicOn);
        assertTrue(Scene.music.getState() != Player.STARTED);

        // Down, with frames for the turn, moves the page to its second line, the vibration
        // setting.
        Phone.press(Phone.DOWN);
        Phone.frames(30);
        assertEquals(1, Phone.field(GameFlow.current, "subEntry"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(MainMIDlet.vibrationEnabled);
        Phone.press(Phone.RIGHT_SOFT); // on, confirmed once more: it stays on
        assertTrue(MainMIDlet.vibrationEnabled);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(MainMIDlet.vibrationEnabled);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, SpaceMenuScreen.wheelFirstLine);
        assertEquals(2, SpaceMenuScreen.menuState);
    }

    @Test
    public void helpShowsTwoTopicsOfTwoPages() throws Exception {
        select(3);
        // Help puts the wheel's first line at 27.
        assertEquals(27, SpaceMenuScreen.wheelFirstLine);
        Phone.frames(10);
        assertTrue(BitmapFont.drawnCount > 0);
        // Right and left flip between the two pages of a topic; down moves to the second topic.
        Phone.press(Phone.RIGHT);
        assertEquals(true, Phone.field(GameFlow.current, "helpSecondPage"));
        Phone.press(Phone.LEFT);
        assertEquals(false, Phone.field(GameFlow.current, "helpSecondPage"));
        Phone.press(Phone.DOWN);
        Phone.frames(30);
        assertEquals(1, Phone.field(GameFlow.current, "subEntry"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, SpaceMenuScreen.wheelFirstLine);
    }

    @Test
    public void aboutShowsItsPage() throws Exception {
        select(4);
        // About opens as a page of its own, with no wheel lines to check, so the test reads the
        // open flag and counts the font's draws instead.
        assertTrue(SpaceMenuScreen.entryOpen);
        Phone.frames(10);
        assertTrue(BitmapFont.drawnCount >= 10);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(SpaceMenuScreen.entryOpen);
    }
}
