/*
 * Stand-in for JOGL 1.x's javax.media.opengl.GLAutoDrawable: wraps a JOGL 2 drawable and hands
 * out its GL2 through the GL stand-in.
 */
package javax.media.opengl;

public class GLAutoDrawable {
    private final com.jogamp.opengl.GLAutoDrawable drawable;

    public GLAutoDrawable(com.jogamp.opengl.GLAutoDrawable drawable) {
        this.drawable = drawable;
    }

    public GL getGL() {
        return new GL(drawable.getGL().getGL2());
    }

    /**
     * The JOGL 2 drawable, for the FPSAnimator stand-in.
     */
    public com.jogamp.opengl.GLAutoDrawable getDrawable() {
        return drawable;
    }
}
