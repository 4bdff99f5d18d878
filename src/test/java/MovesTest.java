/*
 * Each test starts a level through Phone, sets the player's place and facing directly, then runs
 * frames or holds keys and checks where the nodes stand.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The moves the levels rest on: enemies turn to the player and come near, shots fly where the heroine walks.
public class MovesTest {

    /**
     * Distance on the ground plane alone: height is left out.
     */
    static float distance(ModelNode a, ModelNode b) {
        return (float) Math.sqrt((a.getX() - b.getX()) * (a.getX() - b.getX()) + (a.getZ() - b.getZ()) * (a.getZ() - b.getZ()));
    }

    @Test
    public void enemiesComeForThePlayer() throws Exception {
        Phone.startLevel(0);
        ModelNode alpha = (ModelNode) Phone.field(Phone.stage(), "oneHand");
        // About 21 units from the enemy, facing the origin; after 20 frames (800 ms) the enemy
        // must be more than 2 units nearer.
        Phone.place(alpha.getX() - 15, alpha.getZ() - 15, 0, 0);
        float before = distance(alpha, Phone.player());
        Phone.frames(20);
        assertTrue(distance(alpha, Phone.player()) < before - 2);
    }

    @Test
    public void shotsFlyWhereTheHeroineWalks() throws Exception {
        Phone.startLevel(1);
        Phone.place(40, 48, 0, 48);              // facing west along the corridor
        Phone.press(Phone.GUN);
        Phone.press(Phone.FIRE);
        // The shot fired west is taken as the one lying farthest west, the lowest x.
        ModelNode[] shots = Phone.stage().particles;
        ModelNode shot = shots[0];
        for (int i = 1; i < shots.length; i++) {
            if (shots[i].getX() < shot.getX()) {
                shot = shots[i];
            }
        }
        float shotX = shot.getX();
        Phone.frames(3);
        // In three frames the shot must go more than 5 units west and keep within 2 of the
        // corridor's line at z 48.
        assertTrue(shot.getX() < shotX - 5 && Math.abs(shot.getZ() - 48) < 2);
        Phone.hold(Phone.UP, 10);
        assertTrue(Phone.player().getX() < 35 && Math.abs(Phone.player().getZ() - 48) < 0.5);
    }
}
