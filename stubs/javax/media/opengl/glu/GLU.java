/*
 * Stand-in for JOGL 1.x's javax.media.opengl.glu.GLU: only the members this project calls, each
 * handed on to JOGL 2's GLU.
 */
package javax.media.opengl.glu;

import javax.media.opengl.GL;

public class GLU {
    private final com.jogamp.opengl.glu.GLU glu = new com.jogamp.opengl.glu.GLU();

    public static GL getCurrentGL() {
        // Returns a new wrapper on every call, not the current context's own GL object.
        return new GL(com.jogamp.opengl.glu.GLU.getCurrentGL().getGL2());
    }

    public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
        glu.gluPerspective(fovy, aspect, zNear, zFar);
    }

    public GLUquadric gluNewQuadric() {
        return new GLUquadric(glu.gluNewQuadric());
    }

    public void gluCylinder(GLUquadric quadric, double base, double top, double height, int slices, int stacks) {
        glu.gluCylinder(quadric.quadric, base, top, height, slices, stacks);
    }

    public void gluSphere(GLUquadric quadric, double radius, int slices, int stacks) {
        glu.gluSphere(quadric.quadric, radius, slices, stacks);
    }
}
