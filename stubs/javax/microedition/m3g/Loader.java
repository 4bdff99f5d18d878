// Stand-in for the M3G (JSR-184) renderer, which no registry serves: it draws nothing and
// keeps only what the game sets and asks back. Blank placeholder models load as blank nodes.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

    // Opens the model file as the real loader does (an absent one is an IOException) and gives a
    // blank World for it: the placeholder files hold no scene.
    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }
        in.close();
        return new Object3D[] {new World()};
    }
}
