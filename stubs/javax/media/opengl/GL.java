/*
 * Stand-in for JOGL 1.x's javax.media.opengl.GL, whose native libraries no reachable registry
 * serves: only the members this project calls, each handed on to JOGL 2's GL2.
 */
package javax.media.opengl;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import com.jogamp.opengl.GL2;

/**
 * In JOGL 1 this type is an interface that the drawable hands out. Here it is a class with a
 * public constructor around a given JOGL 2 GL2. Each getGL call makes a new one, and every call
 * goes straight through.
 */
public class GL {
    public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
    public static final int GL_DEPTH_BUFFER_BIT = GL2.GL_DEPTH_BUFFER_BIT;
    public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
    public static final int GL_LEQUAL = GL2.GL_LEQUAL;
    public static final int GL_LIGHTING = GL2.GL_LIGHTING;
    public static final int GL_LIGHT0 = GL2.GL_LIGHT0;
    public static final int GL_COLOR_MATERIAL = GL2.GL_COLOR_MATERIAL;
    public static final int GL_FRONT_AND_BACK = GL2.GL_FRONT_AND_BACK;
    public static final int GL_LINE = GL2.GL_LINE;
    public static final int GL_FILL = GL2.GL_FILL;
    public static final int GL_LINE_SMOOTH = GL2.GL_LINE_SMOOTH;
    public static final int GL_LINE_SMOOTH_HINT = GL2.GL_LINE_SMOOTH_HINT;
    public static final int GL_DONT_CARE = GL2.GL_DONT_CARE;
    public static final int GL_BLEND = GL2.GL_BLEND;
    public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
    public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;
    public static final int GL_TRIANGLES = GL2.GL_TRIANGLES;
    public static final int GL_QUADS = GL2.GL_QUADS;
    public static final int GL_PROJECTION = GL2.GL_PROJECTION;
    public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
    // JOGL 2 has only the core names; their values are those of the ARB ones.
    public static final int GL_VERTEX_SHADER_ARB = GL2.GL_VERTEX_SHADER;
    public static final int GL_FRAGMENT_SHADER_ARB = GL2.GL_FRAGMENT_SHADER;
    public static final int GL_OBJECT_INFO_LOG_LENGTH_ARB = GL2.GL_OBJECT_INFO_LOG_LENGTH_ARB;

    private final GL2 gl;

    public GL(GL2 gl) {
        this.gl = gl;
    }

    public void glLoadIdentity() {
        gl.glLoadIdentity();
    }

    public void glMatrixMode(int mode) {
        gl.glMatrixMode(mode);
    }

    public void glPushMatrix() {
        gl.glPushMatrix();
    }

    public void glPopMatrix() {
        gl.glPopMatrix();
    }

    public void glTranslatef(float x, float y, float z) {
        gl.glTranslatef(x, y, z);
    }

    public void glRotatef(float angle, float x, float y, float z) {
        gl.glRotatef(angle, x, y, z);
    }

    public void glClear(int mask) {
        gl.glClear(mask);
    }

    public void glClearColor(float r, float g, float b, float a) {
        gl.glClearColor(r, g, b, a);
    }

    public void glClearDepth(double depth) {
        gl.glClearDepth(depth);
    }

    public void glDepthFunc(int func) {
        gl.glDepthFunc(func);
    }

    public void glFlush() {
        gl.glFlush();
    }

    public void glEnable(int cap) {
        gl.glEnable(cap);
    }

    public void glDisable(int cap) {
        gl.glDisable(cap);
    }

    public void glColor3f(float r, float g, float b) {
        gl.glColor3f(r, g, b);
    }

    public void glColor4f(float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
    }

    public void glPolygonMode(int face, int mode) {
        gl.glPolygonMode(face, mode);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        gl.glBlendFunc(sfactor, dfactor);
    }

    public void glHint(int target, int mode) {
        gl.glHint(target, mode);
    }

    public void glLineWidth(float width) {
        gl.glLineWidth(width);
    }

    public void glBegin(int mode) {
        gl.glBegin(mode);
    }

    public void glEnd() {
        gl.glEnd();
    }

    public void glVertex3f(float x, float y, float z) {
        gl.glVertex3f(x, y, z);
    }

    public void glNormal3f(float x, float y, float z) {
        gl.glNormal3f(x, y, z);
    }

    // ARB shader objects: JOGL 2 takes and returns long handles where JOGL 1 used int.

    public int glCreateShaderObjectARB(int type) {
        return (int) gl.glCreateShaderObjectARB(type);
    }

    public void glShaderSourceARB(int shader, int count, String[] source, IntBuffer length) {
        gl.glShaderSourceARB(shader, count, source, length);
    }

    public void glCompileShaderARB(int shader) {
        gl.glCompileShaderARB(shader);
    }

    public int glCreateProgramObjectARB() {
        return (int) gl.glCreateProgramObjectARB();
    }

    public void glAttachObjectARB(int program, int shader) {
        gl.glAttachObjectARB(program, shader);
    }

    public void glDetachObjectARB(int program, int shader) {
        gl.glDetachObjectARB(program, shader);
    }

    public void glDeleteObjectARB(int object) {
        gl.glDeleteObjectARB(object);
    }

    // JOGL 2 has only the core call, which takes the same program handles.
    public void glBindAttribLocationARB(int program, int index, String name) {
        gl.glBindAttribLocation(program, index, name);
    }

    public void glLinkProgramARB(int program) {
        gl.glLinkProgramARB(program);
    }

    public void glUseProgramObjectARB(int program) {
        gl.glUseProgramObjectARB(program);
    }

    public void glGetObjectParameterivARB(int object, int pname, IntBuffer params) {
        gl.glGetObjectParameterivARB(object, pname, params);
    }

    public void glGetInfoLogARB(int object, int maxLength, IntBuffer length, ByteBuffer infoLog) {
        gl.glGetInfoLogARB(object, maxLength, length, infoLog);
    }

    public int glGetUniformLocationARB(int program, String name) {
        return gl.glGetUniformLocationARB(program, name);
    }

    public void glUniform1iARB(int location, int value) {
        gl.glUniform1iARB(location, value);
    }

    public void glUniform1fARB(int location, float value) {
        gl.glUniform1fARB(location, value);
    }

    public void glUniform3fARB(int location, float x, float y, float z) {
        gl.glUniform3fARB(location, x, y, z);
    }
}
