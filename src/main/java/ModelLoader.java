import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Node;

// Loads the game's models and its level tile maps.
public final class ModelLoader {

    // The model node of a file: the first child of the World it holds.
    public static Node load(String name) {
        try {
            return ((Group) Loader.load(name)[0]).getChild(0);
        } catch (Exception e) {
            System.out.println("Model " + name + ": " + e);
            return null;
        }
    }

    // A level's tile map as map[row][column]: in the file a row a line, its tiles parted by spaces.
    public final byte[][] loadMap(String name) {
        Vector rows = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(name);
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            int value = -1;
            for (int c = in.read(); ; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                    continue;
                }
                if (value >= 0) {
                    row.write(value);
                    value = -1;
                }
                if ((c == '\n' || c == -1) && row.size() > 0) {
                    rows.addElement(row.toByteArray());
                    row.reset();
                }
                if (c == -1) {
                    break;
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Map " + name + ": " + e);
        }
        byte[][] map = new byte[rows.size()][];
        rows.copyInto(map);
        return map;
    }
}
