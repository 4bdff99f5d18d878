import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

// The game in the phone host without a window: its own loop is stopped, and the tests
// press its keys and run its frames.
final class Phone {

    /**
     * Arrows and soft keys are negative codes; the others are their keys' characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int FIRE = '5', SWORD = '#', GUN = '*';
    static GameFlow flow;

    static synchronized void start() throws InterruptedException {
        // One host per run: later calls reuse the running game.
        if (flow != null) {
            return;
        }
        Headless.main(new String[] {"--usesystemclassloader", "MainMIDlet"});
        // Waits at most 200 × 50 ms = 10 s for the MIDlet and its first screen.
        for (int i = 0; i < 200 && (GameFlow.midlet == null || Display.getDisplay(GameFlow.midlet).getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        // Paused so only frames() drives the game from here on.
        GameFlow.midlet.pauseApp();
        flow = (GameFlow) Display.getDisplay(GameFlow.midlet).getCurrent();
    }

    // Runs frames of 40 ms each.
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            Screen.currentTimeMs -= 40;
            flow.frame();
        }
    }

    static void press(int keyCode) {
        flow.keyPressed(keyCode);
        flow.keyReleased(keyCode);
        frames(1);
    }

    static void hold(int keyCode, int count) {
        flow.keyPressed(keyCode);
        frames(count);
        flow.keyReleased(keyCode);
    }

    static Object field(Object owner, String name) throws Exception {
        // Private fields may sit on a superclass; the miss is rethrown only once Object has been
        // searched.
        for (Class type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field found = type.getDeclaredField(name);
                found.setAccessible(true);
                return found.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static void show(int screen) throws InterruptedException {
        start();
        GameFlow.nextScreen = screen;
        GameFlow.changeScreen();
        frames(2);
    }

    // Turns the main menu's wheel down to an entry.
    static void turnMenuTo(int entry) {
        // At most 8 turns, with no failure if the entry never comes.
        for (int i = 0; i < 8 && SpaceMenuScreen.menuState != entry; i++) {
            press(DOWN);
            frames(30);
        }
    }

    // A level as the game starts it after the main menu, its instructions and level text dismissed.
    static void startLevel(int level) throws Exception {
        show(1);
        GameScreen2.level = (byte) level;
        show(3);
        // An intro is dismissed first only when inIntro is set.
        if ((Boolean) field(GameFlow.current, "inIntro")) {
            press(FIRE);
        }
        press(FIRE);
        frames(2);
    }

    static ParticleSystem stage() throws Exception {
        return (ParticleSystem) field(GameFlow.current, "stage");
    }

    static ModelNode player() throws Exception {
        return (ModelNode) field(GameFlow.current, "neetu");
    }

    // Stands at (x, z) facing (towards x, towards z).
    static void place(float x, float z, float towardsX, float towardsZ) throws Exception {
        player().setPosition(x, player().getY(), z);
        player().lookAt(towardsX, 0, towardsZ);
    }

    static void walk(float x, float z, float towardsX, float towardsZ, int count) throws Exception {
        place(x, z, towardsX, towardsZ);
        hold(UP, count);
    }

    // One frame with the keys towards (x, z): a turn until it is ahead, then a step forward while it is
    // farther than the distance given. False once it is ahead within that distance.
    static boolean headFor(float x, float z, float distance) throws Exception {
        float dx = x - player().getX(), dz = z - player().getZ();
        double turn = Math.toDegrees(Math.atan2(-dx, -dz) - Math.atan2(player().getElement(2), player().getElement(10)));
        // Adding 540 keeps the operand positive, as two atan2 angles differ by under 360; 350
        // becomes 890 % 360 - 180 = -10.
        turn = (turn + 540) % 360 - 180;
        boolean far = dx * dx + dz * dz > distance * distance;
        // Within 1.5 degrees the player walks; a positive turn goes LEFT.
        if (Math.abs(turn) >= 1.5) {
            hold(turn > 0 ? LEFT : RIGHT, 1);
        } else if (far) {
            hold(UP, 1);
        }
        return far || Math.abs(turn) >= 1.5;
    }

    // Walks to (x, z) with the keys alone, from where the player stands.
    static void walkTo(float x, float z) throws Exception {
        // At most 300 frames to come within 1 unit.
        for (int i = 0; i < 300; i++) {
            if (!headFor(x, z, 1)) {
                return;
            }
        }
        throw new AssertionError("held back at " + player().getX() + ", " + player().getZ() + " on the way to " + x + ", " + z);
    }

    // Fires the gun at an enemy with the keys alone: turns to it, comes within reach, fires until it is down, then lets it fall.
    static void shootDown(ModelNode enemy, float reach) throws Exception {
        press(GUN);
        for (int i = 0; i < 1000 && health(enemy) > 0; i++) {
            // Health bar held at 80 through the fight and after the fall.
            GameScreen2.healthBarWidth = 80;
            if (!headFor(enemy.getX(), enemy.getZ(), reach)) {
                press(FIRE);
            }
        }
        frames(120);
        GameScreen2.healthBarWidth = 80;
    }

    static byte health(ModelNode enemy) throws Exception {
        return (Byte) field(enemy, "health");
    }

    // Fires the gun at an enemy from as near as the level lets the player come until it is down, then lets it fall.
    static void gunDown(ModelNode enemy, float reach) throws Exception {
        press(GUN);
        for (int i = 0; i < 80 && health(enemy) > 0; i++) {
            // Placed again before each shot, reach units on +z from the enemy and facing it, as it
            // may move.
            place(enemy.getX(), enemy.getZ() + reach, enemy.getX(), enemy.getZ());
            GameScreen2.healthBarWidth = 80;
            frames(1);
            press(FIRE);
        }
        frames(120);
        GameScreen2.healthBarWidth = 80;
    }
}
