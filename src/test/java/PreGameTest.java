/*
 * Checks what comes between the main menu and the first level: a wheel of four entries, the
 * weapons' attack moves in training, and the start of level 0. newGame() opens this screen from
 * the menu's first entry, and every test begins with it. The wheel turns over frames, so each key
 * press is followed by frames before the entry is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PreGameTest {

    static void newGame() throws Exception {
        Phone.show(1);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertTrue(GameFlow.current instanceof GameScreen);
    }

    /**
     * At most four turns, one for each entry, each given 30 frames to settle; it fails if the
     * entry is still not reached.
     */
    static void wheelTo(int entry) {
        for (int i = 0; i < 4 && GameScreen.wheelEntry != entry; i++) {
            Phone.press(Phone.DOWN);
            Phone.frames(30);
        }
        assertEquals(entry, GameScreen.wheelEntry);
    }

    @Test
    public void theWheelOffersStoryWeaponsTrainingAndStart() throws Exception {
        newGame();
        assertEquals(0, GameScreen.wheelEntry);
        wheelTo(1);
        // The weapons entry shows the sword first; right shows the other weapon and left brings
        // the sword back.
        assertEquals(true, Phone.field(GameFlow.current, "swordShown"));
        Phone.press(Phone.RIGHT);
        assertEquals(false, Phone.field(GameFlow.current, "swordShown"));
        Phone.press(Phone.LEFT);
        assertEquals(true, Phone.field(GameFlow.current, "swordShown"));
        wheelTo(3);
        Phone.press(Phone.UP);
        Phone.frames(40);
        assertEquals(2, GameScreen.wheelEntry);
    }

    @Test
    public void trainingLandsThenTheWeaponsAttack() throws Exception {
        newGame();
        wheelTo(2);
        Phone.press(Phone.RIGHT_SOFT);
        // Waits up to 400 frames (16 s of game time) for the landing to end in phase 6, when
        // attacks are taken.
        for (int i = 0; i < 400 && (Integer) Phone.field(GameFlow.current, "phase") != 6; i++) {
            Phone.frames(1);
        }
        assertEquals(6, Phone.field(GameFlow.current, "phase"));
        ModelNode heroine = (ModelNode) Phone.field(GameFlow.current, "neetuNode");
        Phone.press(Phone.SWORD);
        Phone.press(Phone.FIRE);
        // The sword's attack sets the heroine's animation time past 8600.
        assertTrue(heroine.animTime > 8600);
        Phone.press(Phone.GUN);
        Phone.press(Phone.FIRE);
        int start = heroine.animTime;
        Phone.frames(10);
        // The gun's attack starts at 5201 or later and, ten frames on, has moved forward while
        // staying at or below 6740.
        assertTrue(start >= 5201 && heroine.animTime > start && heroine.animTime <= 6740);
        Phone.press(Phone.LEFT_SOFT);
        // The left soft key leaves training, setting the phase to -1.
        assertEquals(-1, Phone.field(GameFlow.current, "phase"));
    }

    @Test
    public void startLoadsTheFirstLevel() throws Exception {
        newGame();
        wheelTo(3);
        Phone.press(Phone.RIGHT_SOFT);
        // Loading may take many frames; the loop stops once the level screen is current.
        for (int i = 0; i < 400 && !(GameFlow.current instanceof GameScreen2); i++) {
            Phone.frames(1);
        }
        assertEquals(0, GameScreen2.level);
        assertTrue(Phone.stage() instanceof SpaceLevel);
    }
}
