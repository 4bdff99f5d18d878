import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

// One 3D thing of the game: an M3G node placed by a row-major 4x4 matrix whose
// elements [3], [7] and [11] hold x, y and z. A node faces along its -Z axis.
public class ModelNode {

    /**
     * One Transform shared by every node. render() loads it just before each draw.
     */
    public static Transform scratchTransform = new Transform();
    public Node node;
    public float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public int animTime;
    private float spinSpeed;

    public ModelNode() {
    }

    public ModelNode(Node node) {
        this.node = node;
    }

    // The pose itself: the levels read and move the player through it.
    public final float[] getMatrix() {
        // The array itself, not a copy: writing into it moves or turns the node.
        return matrix;
    }

    public final float getX() {
        return matrix[3];
    }

    public final float getY() {
        return matrix[7];
    }

    public final float getZ() {
        return matrix[11];
    }

    public final float getElement(int index) {
        return matrix[index];
    }

    public final void setElement(int index, float value) {
        matrix[index] = value;
    }

    public final void setPosition(float x, float y, float z) {
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
    }

    public final void setTranslation(float x, float y, float z) {
        setPosition(x, y, z);
    }

    public final void translate(float dx, float dy, float dz) {
        matrix[3] += dx;
        matrix[7] += dy;
        matrix[11] += dz;
    }

    public final void resetTransform() {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal, so this gives the identity.
            matrix[i] = i % 5 == 0 ? 1 : 0;
        }
    }

    // Gives each of the node's axes the length asked for, keeping its direction.
    public final void setScale(float x, float y, float z) {
        float[] scale = {x, y, z};
        for (int column = 0; column < 3; column++) {
            // Length of the axis in this column. For example, a length of 2 with 1 asked halves
            // each of the column's three elements.
            float length = (float) Math.sqrt(matrix[column] * matrix[column] + matrix[4 + column] * matrix[4 + column] + matrix[8 + column] * matrix[8 + column]);
            for (int row = 0; row < 3; row++) {
                matrix[row * 4 + column] *= scale[column] / length;
            }
        }
    }

    // Turns the node by angle degrees about the axis (x, y, z) of its own frame.
    public final void rotate(float angle, float x, float y, float z) {
        float[] turn = rotation(angle, x, y, z);
        for (int row = 0; row < 3; row++) {
            // The row is saved first because its elements are overwritten in place.
            float a = matrix[row * 4], b = matrix[row * 4 + 1], c = matrix[row * 4 + 2];
            for (int column = 0; column < 3; column++) {
                // Multiplies the 3x3 part by the turn on the right, so the turn is about the
                // node's own axes. The translation column is untouched.
                matrix[row * 4 + column] = a * turn[column] + b * turn[3 + column] + c * turn[6 + column];
            }
        }
    }

    // Sets the node's orientation to angle degrees about the axis (x, y, z), keeping its place.
    public final void setOrientation(float angle, float x, float y, float z) {
        float[] turn = rotation(angle, x, y, z);
        for (int row = 0; row < 3; row++) {
            // Each 3-element row of the turn goes into the first three columns of a matrix row.
            // Position is kept; any earlier scale is lost.
            System.arraycopy(turn, row * 3, matrix, row * 4, 3);
        }
    }

    private static float[] rotation(float angle, float x, float y, float z) {
        // The axis is normalised, so (0, 2, 0) turns like (0, 1, 0).
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1 - c;
        // Row-major axis-angle matrix. For example, 90 degrees about y gives rows (0,0,1),
        // (0,1,0), (-1,0,0).
        return new float[] {t * x * x + c, t * x * y - s * z, t * x * z + s * y,
                            t * x * y + s * z, t * y * y + c, t * y * z - s * x,
                            t * x * z - s * y, t * y * z + s * x, t * z * z + c};
    }

    // Moves along the node's own +Z axis: shots fly that way, and a negative distance takes a node forward.
    public final void advance(float distance) {
        // Column 2 holds the node's Z axis in world terms.
        translate(matrix[2] * distance, matrix[6] * distance, matrix[10] * distance);
    }

    public final void moveForward(float distance) {
        // Forward is -Z, so the distance is negated.
        advance(-distance);
    }

    public final void moveBackward(float distance) {
        advance(distance);
    }

    public final void strafeRight(float distance) {
        // Column 0 holds the node's X axis, its right.
        translate(matrix[0] * distance, matrix[4] * distance, matrix[8] * distance);
    }

    public final void strafeLeft(float distance) {
        strafeRight(-distance);
    }

    public final void turnLeft(float degrees) {
        rotate(degrees, 0, 1, 0);
    }

    public final void turnRight(float degrees) {
        // A negative angle about +Y turns clockwise seen from above.
        rotate(-degrees, 0, 1, 0);
    }

    // Turns the node upright, its -Z axis towards the point in the ground plane, keeping its place.
    public final void lookAt(float x, float y, float z) {
        float dx = x - matrix[3], dz = z - matrix[11];
        float length = (float) Math.sqrt(dx * dx + dz * dz);
        // With the point straight above or below the node, the orientation is left as it is. y is
        // never used.
        if (length > 0) {
            // A point straight ahead on -Z gives 0 degrees. A point on +X gives -90, which turns
            // -Z to +X.
            setOrientation((float) Math.toDegrees(Math.atan2(-dx, -dz)), 0, 1, 0);
        }
    }

    // Turns about the vertical axis, a little faster at each call, up to 8 degrees a call.
    public final void spin(float speedUp) {
        // The speed builds up and is never reset here. With speedUp 0.5 it reaches the cap of 8 on
        // the 16th call.
        spinSpeed = Math.min(spinSpeed + speedUp, 8);
        turnLeft(spinSpeed);
    }

    public final float getSpeed() {
        return spinSpeed;
    }

    // Floats along the world's +Z axis.
    public final void drift(float distance) {
        // World Z, whatever way the node faces.
        matrix[11] += distance;
    }

    // Tints the node; each component runs from 0 to 1.
    public final void setColor(float alpha, float red, float green, float blue) {
        ((Mesh) node).getAppearance(0).getTexture(0).setBlendColor((int) (alpha * 255) << 24 | (int) (red * 255) << 16 | (int) (green * 255) << 8 | (int) (blue * 255));
    }

    public final void setVisible(boolean visible) {
        node.setRenderingEnable(visible);
    }

    public final void animate(int delta) {
        animTime += delta;
        // animTime keeps growing, so the node's animation is given the total time, not the step.
        node.animate(animTime);
    }

    public void render() {
        // Transform.set takes the 16 floats in row-major order, matching matrix.
        scratchTransform.set(matrix);
        Screen.graphics3D.render(node, scratchTransform);
    }
}
