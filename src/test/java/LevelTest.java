import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The jobs every level shares, each played in the five levels.
public class LevelTest {

    // The first enemy of each level, with the slot its kills count in.
    static final String[] ENEMY = {"handGunner", "airBlaster", "gunner2", "handGunner", "bigAlien"};
    /**
     * The slot of ParticleSystem.enemiesKilled that each level's first enemy counts in.
     */
    static final int[] COUNTER = {2, 3, 2, 2, 4};
    // How near each level lets the player come to that enemy.
    static final float[] REACH = {4, 4, 4, 6, 11};
    /**
     * x, z of each level's health pickup.
     */
    static final float[][] PICKUP = {{-84, -4}, {-84, -4}, {-10, -4}, {0, 16}, {32, 44}};

    static ModelNode enemy(int level) throws Exception {
        return (ModelNode) Phone.field(Phone.stage(), ENEMY[level]);
    }

    @Test
    public void enemiesHitThePlayer() throws Exception {
        for (int level = 0; level < 5; level++) {
            Phone.startLevel(level);
            ModelNode enemy = enemy(level);
            // 80 is a full bar, the width a pickup or retry restores.
            GameScreen2.healthBarWidth = 80;
            for (int i = 0; i < 200 && GameScreen2.healthBarWidth == 80; i++) {
                // Stands 8 units on +Z of the enemy, facing it, placed again each frame as it
                // moves.
                Phone.place(enemy.getX(), enemy.getZ() + 8, enemy.getX(), enemy.getZ());
                Phone.frames(1);
            }
            assertTrue("level " + level, GameScreen2.healthBarWidth < 80);
        }
    }

    // Sword swings from a step away, keeping the enemy in front: one lands within a swing's hit frames.
    static byte swordHit(ModelNode enemy, float reach) throws Exception {
        Phone.press(Phone.SWORD);
        Phone.place(enemy.getX(), enemy.getZ() + reach, enemy.getX(), enemy.getZ());
        Phone.frames(1);
        // the enemy in the aim: its health bar shows
        assertTrue(Phone.stage().showEnemyHealth);
        for (int i = 0; i < 240 && Phone.health(enemy) == 100; i++) {
            Phone.place(enemy.getX(), enemy.getZ() + reach, enemy.getX(), enemy.getZ());
            Phone.frames(1);
            // FIRE at frames 0, 40, 80 and so on, up to six swings in the 240 frames.
            if (i % 40 == 0) {
                Phone.press(Phone.FIRE);
            }
        }
        byte health = Phone.health(enemy);
        Phone.frames(40); // the swing ends
        return health;
    }

    @Test
    public void swordAndGunHitEnemiesAndKillsCount() throws Exception {
        for (int level = 0; level < 5; level++) {
            Phone.startLevel(level);
            if (level != 3) { // the HandGunner of level 3 keeps the player beyond a sword's reach
                ModelNode enemy = enemy(level);
                assertTrue("level " + level, swordHit(enemy, REACH[level]) < 100);
                // The level is restarted so the gun part starts with no kills and the enemy at
                // full health.
                Phone.startLevel(level);
            }
            assertEquals(0, ParticleSystem.enemiesKilled[COUNTER[level]]);
            Phone.gunDown(enemy(level), REACH[level]);
            assertEquals("level " + level, 1, ParticleSystem.enemiesKilled[COUNTER[level]]);
        }
    }

    @Test
    public void theKilledHandGunnerFiresNoMoreFromWhereItIsParked() throws Exception {
        Phone.startLevel(3);
        Phone.walk(-56, -4, -56, -100, 12);     // the west switch calls a HandGunner
        Phone.walk(-56, -4, -56, 100, 3);
        Phone.gunDown(enemy(3), REACH[3]);
        // A killed HandGunner is moved below y -100.
        assertTrue(enemy(3).getY() < -100);
        Phone.place(-52, -22, 0, 0);
        Phone.frames(150);
        // 150 frames near it leave the bar at its full 80: no shot came.
        assertEquals(80, GameScreen2.healthBarWidth);
    }

    // Stands at (x, z): true once the enemy has come to each of its patrol points (x, z pairs) in turn.
    static boolean patrols(ModelNode enemy, float x, float z, float... points) throws Exception {
        int next = 0;
        for (int i = 0; i < 300 && next < points.length; i++) {
            Phone.place(x, z, enemy.getX(), enemy.getZ());
            Phone.frames(1);
            assertTrue(enemy.animTime <= 1000); // it walks: no attack with the player out of reach
            // Within 1.5 units on both axes counts as reached. The points must be met in order.
            if (Math.abs(enemy.getX() - points[next]) < 1.5 && Math.abs(enemy.getZ() - points[next + 1]) < 1.5) {
                next += 2;
            }
        }
        return next == points.length;
    }

    @Test
    public void enemiesPatrolTheirPointsWhileThePlayerStandsOff() throws Exception {
        Phone.startLevel(1);
        // 60 frames in front of the AirBlaster draw it near. The player then stands off at (0,
        // -10).
        for (int i = 0; i < 60; i++) { // the AirBlaster comes near, then keeps to its patrol
            Phone.place(0, 20, 0, 30);
            Phone.frames(1);
        }
        assertTrue(patrols(enemy(1), 0, -10, -10, 25, -10, 5, 10, 25, 10, 5));
        Phone.startLevel(4);
        assertTrue(patrols(enemy(4), -65, 2.5F, -90, 10, -88, -5, -88, 10, -90, -5));
    }

    @Test
    public void theHealthPickupRefillsTheBar() throws Exception {
        for (int level = 0; level < 5; level++) {
            Phone.startLevel(level);
            GameScreen2.healthBarWidth = 30;
            Phone.place(PICKUP[level][0], PICKUP[level][1], 0, 0);
            Phone.frames(2);
            // The pickup fills the bar to 80 whatever its width was.
            assertEquals("level " + level, 80, GameScreen2.healthBarWidth);
        }
    }

    @Test
    public void dyingEndsInGameOverAndRetryRestarts() throws Exception {
        for (int level = 0; level < 5; level++) {
            Phone.startLevel(level);
            ParticleSystem stage = Phone.stage();
            // 10 units east of the pickup, so it cannot refill the emptied bar.
            Phone.place(PICKUP[level][0] + 10, PICKUP[level][1], 0, 0);
            GameScreen2.healthBarWidth = 0;
            // 100 frames for the game over to show.
            Phone.frames(100);
            assertTrue("level " + level, GameScreen2.gameOver);
            Phone.press(Phone.RIGHT_SOFT);
            assertFalse(GameScreen2.gameOver);
            assertEquals("level " + level, 80, GameScreen2.healthBarWidth);
            assertEquals(level, GameScreen2.level);
            // A retry builds a new stage object.
            assertTrue(Phone.stage() != stage);
            // the level starts again with its text
            assertEquals(true, Phone.field(GameFlow.current, "overlayActive"));
        }
    }

    @Test
    public void theMenuKeyLeavesTheLevel() throws Exception {
        Phone.startLevel(1);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(GameFlow.current instanceof SpaceMenuScreen);
        assertEquals(1, SpaceMenuScreen.menuState);
    }

    // Levels 0 and 2: the aim turned from a far enemy to a nearer one; the shot hits the nearer one alone.
    @Test
    public void theShotHitsOnlyTheEnemyInTheAim() throws Exception {
        // Level 1 has no pair. The loop takes only levels 0 and 2.
        String[][] pairs = {{"handGunner", "oneHand"}, null, {"gunner2", "gunner1"}};
        for (int level = 0; level < 3; level += 2) {
            Phone.startLevel(level);
            ModelNode far = (ModelNode) Phone.field(Phone.stage(), pairs[level][0]);
            ModelNode near = (ModelNode) Phone.field(Phone.stage(), pairs[level][1]);
            // The aim is first on the far enemy from 20 units, then moves to the near one.
            Phone.place(far.getX(), far.getZ() + 20, far.getX(), far.getZ());
            Phone.frames(1);
            Phone.place(near.getX(), near.getZ() + REACH[level], near.getX(), near.getZ());
            Phone.frames(1);
            Phone.press(Phone.FIRE);
            assertEquals("level " + level, 100, Phone.health(far));
            assertTrue("level " + level, Phone.health(near) < 100);
        }
    }

    // Level 2: each sword swing lands on the first HandGunner, whichever of the three swings it is.
    @Test
    public void everySwordSwingLandsOnTheFirstHandGunner() throws Exception {
        Phone.startLevel(2);
        ModelNode gunner = (ModelNode) Phone.field(Phone.stage(), "gunner1");
        Phone.press(Phone.SWORD);
        // Six presses take each of the three swings twice.
        for (int swing = 0; swing < 6; swing++) {
            // Refilled, so hits taken over the six rounds never add up to a game over.
            GameScreen2.healthBarWidth = 80;
            Phone.place(gunner.getX(), gunner.getZ() + REACH[2], gunner.getX(), gunner.getZ());
            Phone.press(Phone.FIRE);
            // Up to 40 frames for the swing's hit to land.
            for (int i = 0; i < 40 && Phone.health(gunner) == 100; i++) {
                Phone.frames(1);
            }
            assertTrue("swing " + swing, Phone.health(gunner) < 100);
            Phone.frames(80); // the swing ends; the HandGunner falls and comes back at its next place
        }
    }
}
