// Stand-in for the M3G (JSR-184) renderer, which no registry serves: it draws nothing and
// keeps only what the game sets and asks back. Blank placeholder models load as blank nodes.
package javax.microedition.m3g;

public class Camera extends Node {

    private float fovy, aspectRatio, near, far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
