/*
 * Holds the camera pose as a 16-float row-major matrix and pushes it to the shared Graphics3D
 * through an M3G Transform. Translation sits in elements 3, 7 and 11, and the rotation columns
 * hold right, up and negated forward, since the camera looks down its local -Z. The position
 * setters only store values; lookAt, lookAtFlat, translate, setPerspective and apply copy the
 * matrix into cameraTransform and call setCamera, so a new position takes effect only after one of
 * those runs.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraController {

    /**
     * The field is static, so each new CameraController replaces the camera used by every
     * instance.
     */
    private static Camera camera = null;
    private Transform cameraTransform = null;
    private float[] matrix = null;

    public CameraController() {
        this.camera = new Camera();
        this.cameraTransform = new Transform();
        this.matrix = new float[16];
        // Starts as identity: no rotation, with the camera at the origin.
        this.matrix[15] = 1.0F;
        this.matrix[10] = 1.0F;
        this.matrix[5] = 1.0F;
        this.matrix[0] = 1.0F;
    }

    public final void setPosition(final float x, final float y, final float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
    }

    /**
     * Places the camera distance units from the target along a direction blended 40% from the
     * current forward column (elements 2 and 10) toward dirX, dirZ. It neither stores the blend
     * nor applies the matrix. Example: matrix[2] 0, dirX 1 and distance 10 give x + 4.
     */
    public final void followTarget(final float x, final float y, final float z, final float dirX, final float dirZ, final float distance) {
        float forwardX = this.matrix[2];
        float forwardZ = this.matrix[10];
        float blend = 0.4F;
        forwardX += (dirX - this.matrix[2]) * blend;
        forwardZ += (dirZ - this.matrix[10]) * blend;
        this.matrix[3] = x + forwardX * distance;
        this.matrix[7] = y;
        this.matrix[11] = z + forwardZ * distance;
    }

    public final void lookAt(final float x, final float y, final float z) {
        // Direction from the camera towards the target, with the target x fixed at 2
        float f0 = 2.0f - matrix[3];
        // Aims 3 units above the given y.
        float f1 = y - matrix[7] + 3.0f;
        float f2 = z - matrix[11];

        // Normalize
        float fLen = 1.0f / (float) Math.sqrt(f0 * f0 + f1 * f1 + f2 * f2);
        f0 *= fLen;
        f1 *= fLen;
        f2 *= fLen;

        // Up vector (assuming world up = [0,1,0])
        float upX = 0.0f, upY = 1.0f, upZ = 0.0f;

        // Right = cross(forward, up)
        float r0 = f1 * upZ - f2 * upY;
        float r1 = f2 * upX - f0 * upZ;
        float r2 = f0 * upY - f1 * upX;

        // Normalize right
        float rLen = 1.0f / (float) Math.sqrt(r0 * r0 + r1 * r1 + r2 * r2);
        // A target straight above or below the camera gives a zero-length right vector, so rLen
        // becomes infinite and the axes become NaN.
        r0 *= rLen;
        r1 *= rLen;
        r2 *= rLen;

        // True Up = cross(right, forward)
        float u0 = r1 * f2 - r2 * f1;
        float u1 = r2 * f0 - r0 * f2;
        float u2 = r0 * f1 - r1 * f0;

        // Build transform matrix
        // Row 0
        matrix[0] = r0;
        matrix[1] = u0;
        matrix[2] = -f0;

        // Row 1
        matrix[4] = r1;
        matrix[5] = u1;
        matrix[6] = -f1;

        // Row 2
        matrix[8] = r2;
        matrix[9] = u2;
        matrix[10] = -f2;

        // Row 3
        matrix[12] = 0.0f;
        matrix[13] = 0.0f;
        matrix[14] = 0.0f;
        matrix[15] = 1.0f;

        // Apply to camera
        cameraTransform.set(matrix);
        Screen.graphics3D.setCamera(camera, cameraTransform);
    }

    /**
     * Uses the real target x, and the horizontal right axis keeps the camera from rolling; the
     * bottom row is left untouched.
     */
    public final void lookAtFlat(final float x, final float y, final float z) {
        // Direction from camera to target
        float dirX = x - matrix[3];
        float dirY = y - matrix[7] + 3.0f;
        float dirZ = z - matrix[11];

        // Normalize direction
        float invLen = 1.0F / (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        dirX *= invLen;
        dirY *= invLen;
        dirZ = dirZ * invLen;

        // Right lies in the horizontal plane: (-dirZ, 0, dirX), not normalized
        float rightX = -dirZ;

        // Up = cross(right, forward)
        matrix[1] = dirZ * 0.0f - dirX * dirY;
        // Equals dirX² + dirZ², so the up axis never points below the horizontal.
        matrix[5] = dirX * dirX - rightX * dirZ;
        matrix[9] = rightX * dirY - dirX * 0.0f;
        matrix[0] = rightX;
        matrix[4] = 0.0f;
        matrix[8] = dirX;
        matrix[2] = -dirX;
        matrix[6] = -dirY;
        matrix[10] = rightX;

        // Apply to the camera
        this.cameraTransform.set(this.matrix);
        Screen.graphics3D.setCamera(camera, this.cameraTransform);
    }

    public final void setPerspective(final float fovy, final float near, final float far) {
        // Width is cast to float first, so 240 by 320 gives 0.75 instead of integer 0.
        this.camera.setPerspective(fovy, (float) ModelRegistry.screenWidth / ModelRegistry.screenHeight, near, far);
        this.apply();
    }

    public final void setTranslation(final float x, final float y, final float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
    }

    public final void translate(final float dx, final float dy, final float dz) {
        this.matrix[3] += dx;
        this.matrix[7] += dy;
        this.matrix[11] += dz;
        this.cameraTransform.set(this.matrix);
        Screen.graphics3D.setCamera(camera, this.cameraTransform);
    }

    public final float getElement(int index) {
        return this.matrix[index];
    }

    public final void apply() {
        this.cameraTransform.set(this.matrix);
        Screen.graphics3D.setCamera(camera, this.cameraTransform);
    }

    /**
     * Resets rotation to identity and translation to zero and updates cameraTransform, but does
     * not call setCamera.
     */
    public final void resetMatrix() {
        this.matrix[10] = this.matrix[5] = this.matrix[0] = 1.0F;
        this.matrix[9] = this.matrix[8] = this.matrix[6] = this.matrix[4] = this.matrix[2] = this.matrix[1] = 0.0F;
        this.matrix[11] = this.matrix[7] = this.matrix[3] = 0.0F;
        this.cameraTransform.set(this.matrix);
    }
}
