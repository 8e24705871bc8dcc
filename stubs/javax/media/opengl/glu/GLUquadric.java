/*
 * Stand-in for JOGL 1.x's javax.media.opengl.glu.GLUquadric: holds JOGL 2's quadric.
 */
package javax.media.opengl.glu;

public class GLUquadric {
    final com.jogamp.opengl.glu.GLUquadric quadric;

    GLUquadric(com.jogamp.opengl.glu.GLUquadric quadric) {
        this.quadric = quadric;
    }
}
