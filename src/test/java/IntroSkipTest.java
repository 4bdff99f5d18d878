/*
 * Turns sound off at the prompt, which moves the intro to stage 4, then skips straight to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroSkipTest {

    @Test
    public void soundOffThenSkipReachesTheMenu() throws Exception {
        IntroTest.untilSoundPrompt();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(StoryScene.soundOff);
        assertEquals(4, IntroTest.stage());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertTrue(GameFlow.current instanceof SpaceMenuScreen);
    }
}
