package pl.sydalio.idss.framsticks;

import java.io.IOException;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;

import pl.belbetix.mowa.core.graphics.ShaderProgram;
import pl.sydalio.idss.framsticks.Creature.ModelType;

/**
 * Fixed-function drawing, lit, in one colour: each joint a cylinder, each part a small sphere.
 * Subclasses name a shader file, whose program init loads.
 */
public class BasicStyle implements Style {
	private static final float JOINT_RADIUS = 0.08f;
	private static final float PART_RADIUS = 0.14f;
	private final String shaderPath;
	protected ShaderProgram program;
	private GLU glu;
	private GLUquadric quadric;

	public BasicStyle() {
		this(null);
	}

	protected BasicStyle(String shaderPath) {
		this.shaderPath = shaderPath;
	}

	/**
	 * When the shader file can't be read, logs the error and stays uninitialized.
	 */
	@Override
	public void init(GL gl) {
		if (shaderPath != null) {
			try {
				program = ShaderProgram.load(shaderPath);
			} catch (IOException e) {
				Log.getInstance().log("err", "Cannot load shader " + shaderPath + ": " + e.getMessage());
				return;
			}
		}
		glu = new GLU();
		quadric = glu.gluNewQuadric();
	}

	@Override
	public boolean isInitialized() {
		return quadric != null;
	}

	@Override
	public void render(GL gl, Creature[] creatures, ModelType modelType) {
		gl.glEnable(GL.GL_LIGHTING);
		gl.glEnable(GL.GL_LIGHT0);
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		gl.glColor4f(0.2f, 0.6f, 1.0f, 1.0f);
		drawShapes(gl, creatures, modelType, 0);
		gl.glDisable(GL.GL_COLOR_MATERIAL);
		gl.glDisable(GL.GL_LIGHTING);
	}

	/**
	 * Each joint is a cylinder along +Z turned onto the joint and centred on its midpoint, each part
	 * a sphere; grow widens both.
	 */
	protected void drawShapes(GL gl, Creature[] creatures, ModelType modelType, float grow) {
		for (Creature c : creatures) {
			for (int i = 0; i < c.getJoints().length; i++) {
				float[] translation = c.jointTranslation(i, modelType);
				float[] rotation = c.jointRotation(i, modelType);
				float length = c.jointLength(i, modelType);
				gl.glPushMatrix();
				gl.glTranslatef(translation[0], translation[1], translation[2]);
				gl.glRotatef(rotation[0], rotation[1], rotation[2], rotation[3]);
				gl.glTranslatef(0, 0, -length / 2);
				glu.gluCylinder(quadric, JOINT_RADIUS + grow, JOINT_RADIUS + grow, length, 16, 1);
				gl.glPopMatrix();
			}
			for (float[] p : c.getParts(modelType)) {
				gl.glPushMatrix();
				gl.glTranslatef(p[0], p[1], p[2]);
				glu.gluSphere(quadric, PART_RADIUS + grow, 16, 12);
				gl.glPopMatrix();
			}
		}
	}
}
