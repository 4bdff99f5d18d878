// Stand-in for the M3G (JSR-184) renderer, which no registry serves: it draws nothing and
// keeps only what the game sets and asks back. Blank placeholder models load as blank nodes.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private Texture2D texture;

    public Texture2D getTexture(int index) {
        if (texture == null) {
            texture = new Texture2D();
        }
        return texture;
    }
}
