// Stand-in for the M3G (JSR-184) renderer, which no registry serves: it draws nothing and
// keeps only what the game sets and asks back. Blank placeholder models load as blank nodes.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private Vector children = new Vector();

    public void addChild(Node child) {
        children.addElement(child);
    }

    // A blank model has no children of its own: each one asked for is made blank on first ask.
    public Node getChild(int index) {
        while (children.size() <= index) {
            children.addElement(new Mesh());
        }
        return (Node) children.elementAt(index);
    }

    public Object3D find(int userID) {
        Object3D found = search(userID);
        if (found == null) {
            Mesh blank = new Mesh();
            blank.setUserID(userID);
            addChild(blank);
            found = blank;
        }
        return found;
    }

    private Object3D search(int userID) {
        if (getUserID() == userID) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            Object3D child = (Object3D) children.elementAt(i);
            Object3D found = child instanceof Group ? ((Group) child).search(userID) : child.find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++) {
            copy.children.addElement(((Object3D) children.elementAt(i)).duplicate());
        }
        return copy;
    }
}
