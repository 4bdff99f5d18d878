/*
 * One music player is made on the first start, looped without end and kept in a static field, so
 * the static stop and resume calls do nothing before then and swallow their errors. Voice clips
 * play one at a time, each new one closing the one before.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's music and the story's voice clips.
public final class Scene {

    public static boolean musicOn = false;
    static Player music;
    private static Player voice;

    // Starts the music.
    public final void startMusic() {
        try {
            if (music == null) {
                music = Manager.createPlayer(getClass().getResourceAsStream("/Sounds/Music.mid"), "audio/midi");
                // A loop count of -1 repeats the MIDI without end.
                music.setLoopCount(-1);
            }
            music.start();
        } catch (Exception e) {
            System.out.println("Music: " + e);
        }
    }

    public final void toggleMusic() {
        // Only a player in the STARTED state counts as playing; any other state, or no player made
        // yet, starts the music.
        if (music != null && music.getState() == Player.STARTED) {
            stopMusic();
        } else {
            startMusic();
        }
    }

    public static void stopMusic() {
        try {
            if (music != null) {
                music.stop();
            }
        } catch (Exception e) {
        }
    }

    public static void resumeMusic() {
        try {
            if (music != null) {
                music.start();
            }
        } catch (Exception e) {
        }
    }

    // Plays a voice clip, cutting off the one before; a phone that cannot play AMR stays silent.
    public final void playSound(String name) {
        stopSounds();
        InputStream clip = getClass().getResourceAsStream(name);
        try {
            voice = Manager.createPlayer(clip, "audio/amr");
            if (voice != null) {
                voice.start();
            }
        } catch (Exception e) {
            System.out.println("Voice " + name + ": " + e);
            try {
                // The stream is closed here only when the player could not be made or started.
                clip.close();
            } catch (Exception ex) {
            }
        }
    }

    public static void stopSounds() {
        if (voice != null) {
            voice.close();
            voice = null;
        }
    }
}
