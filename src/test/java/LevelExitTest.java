import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Each level played to its exit on its map: the progress is saved and the next level starts.
public class LevelExitTest {

    static ModelNode enemy(String name) throws Exception {
        // Looks an enemy up by its field name on the level's stage.
        return (ModelNode) Phone.field(Phone.stage(), name);
    }

    static void reachNextLevel(int next, Class nextStage) throws Exception {
        // 40 frames let the level's end settle before its state is read.
        Phone.frames(40);
        assertTrue(GameScreen2.levelComplete);
        assertFalse(GameScreen2.showingEnding);
        assertEquals(next, GameScreen2.level);
        // Record [0] holds the level and [1] the health bar width.
        assertEquals(next, SavedGameTest.record()[0]);
        assertEquals(GameScreen2.healthBarWidth, SavedGameTest.record()[1]);
        // The right soft key starts the next level.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(nextStage.isInstance(Phone.stage()));
    }

    @Test
    public void level0EndsAtTheShipAfterSixteenKills() throws Exception {
        Phone.startLevel(0);
        // Eight rounds of two kills each, 16 in all, counted in slots 1 and 2.
        for (int kill = 0; kill < 8; kill++) {
            Phone.gunDown(enemy("handGunner"), 6);
            Phone.gunDown(enemy("oneHand"), 6);
        }
        assertEquals(8, ParticleSystem.enemiesKilled[1]);
        assertEquals(8, ParticleSystem.enemiesKilled[2]);
        Phone.frames(80); // the ship lands
        Phone.walk(2, -85, 2, -100, 20);
        // After the 16 kills and the landing, level 1's stage follows.
        reachNextLevel(1, GameLevel.class);
    }

    // Walks with the keys through the centres of level 1's tiles, given as column, row.
    static void walkLevel1(int... tiles) throws Exception {
        for (int i = 0; i < tiles.length; i += 2) {
            // Tile centre: column * 8 - 96 and row * 8 - 56. For example, tile (12, 13) is at (0,
            // 48) and tile (0, 10) at (-96, 24).
            Phone.walkTo(tiles[i] * 8 - 96, tiles[i + 1] * 8 - 56);
        }
    }

    @Test
    public void level1DoorsLiftsAndGatesLeadToTheExit() throws Exception {
        Phone.startLevel(1);
        walkLevel1(12, 13, 12, 12, 12, 11, 12, 10); // after the AirBlaster, through the middle door
        Phone.shootDown(enemy("airBlaster"), 24);
        walkLevel1(12, 10, 12, 11, 12, 12, 12, 13, 4, 13, 4, 11, 4, 10); // out; the west door calls an Alien
        Phone.shootDown(enemy("alien"), 6);
        walkLevel1(1, 10, 0, 10);               // up the west lift
        // At the top of the lift the player stands at height 24.
        assertEquals(24, Phone.player().getY(), 0);
        walkLevel1(1, 10);
        Phone.shootDown(enemy("alien"), 6);
        walkLevel1(1, 10, 0, 10, 1, 10);        // down again: the next Alien
        // Back down, the player stands at height 9.
        assertEquals(9, Phone.player().getY(), 0);
        Phone.shootDown(enemy("alien"), 6);
        walkLevel1(4, 10, 4, 11, 4, 13, 20, 13, 20, 12, 20, 11, 20, 10, 20, 9); // the east door and gate
        Phone.shootDown(enemy("alien"), 6);
        walkLevel1(23, 10, 24, 10, 23, 10);     // up the east lift
        Phone.shootDown(enemy("alien"), 6);
        walkLevel1(23, 10, 24, 10, 23, 10);     // and down
        Phone.shootDown(enemy("alien"), 6);
        // out of the east room, and into the middle one, where the AirBlaster is back
        walkLevel1(20, 9, 20, 10, 20, 11, 20, 12, 20, 13, 12, 13, 12, 12, 12, 11, 12, 10);
        Phone.shootDown(enemy("airBlaster"), 24);
        // Six Aliens in slot 0 and two AirBlaster kills in slot 3.
        assertEquals(6, ParticleSystem.enemiesKilled[0]);
        assertEquals(2, ParticleSystem.enemiesKilled[3]);
        walkLevel1(12, 9, 12, 5);               // through the barrier to the exit
        // UP held for 60 frames carries the player into the exit.
        Phone.hold(Phone.UP, 60);
        reachNextLevel(2, Arena.class);
    }

    @Test
    public void level2ExitOpensAfterTwentyKills() throws Exception {
        Phone.startLevel(2);
        // Ten rounds of two, 20 kills in slot 2.
        for (int kill = 0; kill < 10; kill++) {
            Phone.gunDown(enemy("gunner1"), 6);
            Phone.gunDown(enemy("gunner2"), 6);
        }
        assertEquals(20, ParticleSystem.enemiesKilled[2]);
        Phone.walk(0, -20, 0, -100, 60);
        reachNextLevel(3, GameScene.class);
    }

    @Test
    public void level3SwitchesCallTheEnemiesAndOpenTheWay() throws Exception {
        Phone.startLevel(3);
        Phone.walk(-56, -4, -56, -100, 12);     // the west switch calls a HandGunner
        Phone.walk(-56, -4, -56, 100, 3);
        Phone.gunDown(enemy("handGunner"), 6);
        Phone.walk(56, -4, 56, -100, 12);
        Phone.walk(56, -4, 56, 100, 3);
        Phone.gunDown(enemy("handGunner"), 6);
        Phone.walk(-72, 8, -72, 100, 12);       // a switch opens the south-west room
        Phone.frames(30);
        Phone.walk(-68, 16, -68, 100, 40);
        // Read once: the same AirBlaster object is fought in both rooms.
        ModelNode guard = enemy("airBlaster");
        assertTrue(LevelTest.swordHit(guard, 4) < 100);
        Phone.gunDown(guard, 6);
        Phone.walk(72, 8, 72, 100, 12);
        Phone.frames(30);
        Phone.walk(68, 16, 68, 100, 40);
        Phone.gunDown(guard, 6);
        Phone.walk(0, 16, 0, -100, 12);         // the middle switch opens the barrier
        Phone.frames(30);
        Phone.walk(0, 8, 0, -100, 40);
        Phone.gunDown(enemy("bigAlien"), 8);
        // The one Big Alien counts in slot 4.
        assertEquals(1, ParticleSystem.enemiesKilled[4]);
        Phone.walk(0, -60, 0, -100, 40);
        reachNextLevel(4, PinballGame.class);
    }

    // The four Big Aliens of the ground floor, each called by a switch, then the lift to the deck.
    static void upToTheDeck() throws Exception {
        Phone.startLevel(4);
        // side -1 is the west switch at x -48, side 1 the east one at x 48. Each is used twice,
        // for four Big Aliens.
        for (int side = -1; side <= 1; side += 2) {
            for (int twice = 0; twice < 2; twice++) {
                Phone.walk(48 * side, 34, 48 * side, -100, 15);
                Phone.gunDown(enemy("bigAlien"), 11);
            }
        }
        Phone.walk(0, 10, 0, -100, 14);
        Phone.frames(30);
        // The lift leaves the player on the deck at height 24.
        assertEquals(24, Phone.player().getY(), 0);
    }

    @Test
    public void level4LiftThenDeckThenTheEnding() throws Exception {
        upToTheDeck();
        Phone.walk(-32, 0, -100, 0, 12);
        Phone.shootDown(enemy("bigAlien"), 11);     // on the deck, where it patrols between the pits
        Phone.walk(32, 0, 100, 0, 12);
        Phone.shootDown(enemy("bigAlien"), 11);
        // Four Big Aliens below and two on the deck, six in slot 4.
        assertEquals(6, ParticleSystem.enemiesKilled[4]);
        Phone.walk(0, -4, 0, -100, 50);
        Phone.frames(40);
        assertTrue(GameScreen2.levelComplete);
        // Level 5 is past the last level.
        assertEquals(5, GameScreen2.level);

        // the ending runs by itself, and its key leads back to the main menu
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.stage() instanceof SpaceshipScene);
        // Allows up to 3000 frames for the ending to come up.
        for (int i = 0; i < 3000 && !GameScreen2.showingEnding; i++) {
            Phone.frames(1);
        }
        assertTrue(GameScreen2.showingEnding);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(GameFlow.current instanceof SpaceMenuScreen);
        // After the ending the level is back at 4.
        assertEquals(4, GameScreen2.level);
    }
}
