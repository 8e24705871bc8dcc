/*
 * Stand-in for JOGL 1.x's javax.media.opengl.GLEventListener, as the project calls it. GLCanvas
 * hands it JOGL 2's events; JOGL 2's dispose has no counterpart here.
 */
package javax.media.opengl;

public interface GLEventListener {
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
