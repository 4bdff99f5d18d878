import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The tiles of each level's map that keep the player in or end the game.
public class MapTest {

    // Walks towards a wall; a step into it is taken back at the next frame.
    static float walkInto(float x, float z, float towardsZ) throws Exception {
        Phone.walk(x, z, x, towardsZ, 30);
        // One more frame lets the game take back a step that ended inside the wall before z is
        // read.
        Phone.frames(1);
        return Phone.player().getZ();
    }

    @Test
    public void wallsKeepThePlayerIn() throws Exception {
        Phone.startLevel(1);
        assertTrue(walkInto(80, 40, 0) >= 36);      // the corridor's north wall
        Phone.startLevel(3);
        assertTrue(walkInto(0, 76, 100) < 84);      // the start room's south wall
        assertTrue(walkInto(0, 30, -100) >= 4);     // the barrier, shut until its switch
        Phone.startLevel(4);
        assertTrue(walkInto(-50, -30, -100) >= -44); // the ground floor's north wall
    }

    @Test
    public void aPitInTheArenaEndsTheGame() throws Exception {
        Phone.startLevel(2);
        // Ten frames walking north from x 32, z -4, then 60 more for the fall before gameOver is
        // read.
        Phone.walk(32, -4, 32, -100, 10);
        Phone.frames(60);
        assertTrue(GameScreen2.gameOver);
    }

    @Test
    public void aStepOffTheDeckEndsTheGame() throws Exception {
        LevelExitTest.upToTheDeck();
        Phone.walk(0, 0, 0, 100, 20);
        Phone.frames(80);
        assertTrue(GameScreen2.gameOver);
    }

    @Test
    public void theFirstLevelsExitStaysShutUntilTheLastKill() throws Exception {
        Phone.startLevel(1);
        // Forty frames walking north from z -16 would pass -28 were the exit open.
        Phone.walk(0, -16, 0, -100, 40);
        assertTrue(Phone.player().getZ() >= -28);
        assertFalse(GameScreen2.levelComplete);
    }
}
