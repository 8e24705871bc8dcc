/*
 * Stand-in for JOGL 1.x's javax.media.opengl.GLCanvas: JOGL 2's AWT canvas with a GL2 profile,
 * taking JOGL 1 style listeners.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas {
    static final long serialVersionUID = 1L;

    public GLCanvas() {
        super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
    }

    public void addGLEventListener(final GLEventListener listener) {
        addGLEventListener(new com.jogamp.opengl.GLEventListener() {
            @Override
            public void init(com.jogamp.opengl.GLAutoDrawable drawable) {
                // Each event passes a fresh wrapper of JOGL 2's drawable, where JOGL 1 passed the
                // canvas itself.
                listener.init(new GLAutoDrawable(drawable));
            }

            @Override
            public void dispose(com.jogamp.opengl.GLAutoDrawable drawable) {
            }

            @Override
            public void display(com.jogamp.opengl.GLAutoDrawable drawable) {
                listener.display(new GLAutoDrawable(drawable));
            }

            @Override
            public void reshape(com.jogamp.opengl.GLAutoDrawable drawable, int x, int y, int width, int height) {
                listener.reshape(new GLAutoDrawable(drawable), x, y, width, height);
            }
        });
    }
}
