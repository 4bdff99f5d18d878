// Stand-in for the M3G (JSR-184) renderer, which no registry serves: it draws nothing and
// keeps only what the game sets and asks back. Blank placeholder models load as blank nodes.
package javax.microedition.m3g;

// A blank placeholder node answers both as a mesh and as a group, so Mesh extends Group here.
public class Mesh extends Group {

    private Appearance appearance;

    public Appearance getAppearance(int index) {
        if (appearance == null) {
            appearance = new Appearance();
        }
        return appearance;
    }
}
