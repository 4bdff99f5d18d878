import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {

    static int stage() throws Exception {
        // Reads the story screen's stage field by name.
        return (Integer) Phone.field(GameFlow.current, "stage");
    }

    // The logo, splash screens, poster and loading bar run by themselves up to the sound prompt.
    static void untilSoundPrompt() throws Exception {
        Phone.start();
        // Allows up to 600 frames for the stage 3 sound prompt.
        for (int i = 0; i < 600 && stage() != 3; i++) {
            Phone.frames(1);
        }
        assertEquals(3, stage());
    }

    @Test
    public void storyPagesAndOfficeSceneReachTheMenu() throws Exception {
        untilSoundPrompt();
        // DOWN then UP leaves the choice on sound on.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(StoryScene.soundOff);
        assertTrue(Scene.musicOn);
        for (int page = 5; page <= 7; page++) {
            // 40 frames let each page settle before its key is taken.
            Phone.frames(40);
            Phone.press(Phone.LEFT_SOFT);
            assertEquals(page, stage());
        }
        // the office cut-scene plays by itself, the keys held back until its last caption
        Phone.press(Phone.LEFT_SOFT);
        // The cut-scene ignores the key, so the stage stays 7.
        assertEquals(7, stage());
        for (int i = 0; i < 1000 && stage() != 9; i++) {
            Phone.frames(1);
        }
        Phone.frames(2);
        // subStage 10 is the last caption, the first point where a key is taken.
        assertEquals(10, Phone.field(GameFlow.current, "subStage"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(2);
        assertTrue(GameFlow.current instanceof SpaceMenuScreen);
    }
}
