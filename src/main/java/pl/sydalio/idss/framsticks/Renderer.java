/*
 * Draws the scene into a GL drawable, driven at 30 frames per second by the animator that init
 * creates. Each display call advances the rotation by rotationStep, then draws either one creature
 * or the whole world. The single-creature path is taken only when exactly one creature is set and
 * the model type is Parts. The world path draws terrain, water and a boundary marker chosen by the
 * world's boundary mode, then the creatures. In both paths creatures are drawn through the current
 * Style, which is initialized with the GL on first use and dropped if that fails.
 */
package pl.sydalio.idss.framsticks;

import com.sun.opengl.util.FPSAnimator;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

import pl.sydalio.idss.framsticks.Creature.ModelType;
import pl.belbetix.mowa.core.graphics.BoundingBox;
import pl.belbetix.mowa.core.graphics.Vec3;

public class Renderer implements GLEventListener {
	public static final float AUTO_ROTATION_STEP = 0.5f;

	/**
	 * Degrees about the vertical axis; display adds rotationStep to it every frame.
	 */
	private float rotation = 0.0f;
	private float rotationStep = AUTO_ROTATION_STEP;
	private FPSAnimator animator;
	private World world;
	private Creature[] creatures;
	private ModelType modelType = ModelType.MechParts;
	private Style style;

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public Creature[] getCreatures() {
		return creatures;
	}

	public void setCreatures(Creature[] creatures) {
		this.creatures = creatures;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public ModelType getModelType() {
		return modelType;
	}

	public void setModelType(ModelType modelType) {
		this.modelType = modelType;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public float getRotationStep() {
		return rotationStep;
	}

	public void setRotationStep(float rotationStep) {
		this.rotationStep = rotationStep;
	}

	@Override
	public void display(GLAutoDrawable gLDrawable) {
		final GL gl = gLDrawable.getGL();

		// Rotation advances before drawing, so a step of 0 (set while the mouse is held) freezes
		// the scene at whatever angle setRotation last gave.
		rotation += rotationStep;

		// The modelview matrix is reset every frame; both draw paths build their camera transform
		// from scratch on top of it.
		gl.glLoadIdentity();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		// A null or multi-creature array, or MechParts mode, always uses the world view, even with
		// a single creature.
		if (creatures == null || creatures.length != 1 || modelType != ModelType.Parts)
			drawWorld(gl);
		else
			drawCreature(gl);

		gl.glFlush();
	}

	/**
	 * draw all the creatures
	 * 
	 * @param gl
	 *            OpenGL object
	 */
	public void drawWorld(GL gl) {
		BoundingBox worldBB;

		// Framing uses the world geometry's box when present; otherwise it uses the union of every
		// creature's MechParts box.
		if (world != null && world.getGeometry() != null)
			worldBB = world.getGeometry().getBoundingBox();
		else {
			worldBB = new BoundingBox();

			if(this.creatures != null) {
				for (Creature c : creatures)
					worldBB.add(c.getBoundingBox(ModelType.MechParts));
			}
		}

		Vec3 worldSize = worldBB.getSize();

		// get world center
		Vec3 center = Vec3.mul(0.5f, Vec3.add(worldBB.getMax(), worldBB.getMin()));

		// Moves the scene back by 1.5 times half the box's horizontal diagonal: a box 10 wide and
		// 10 deep gives sqrt(25 + 25) ≈ 7.07, so about 10.6 units.
		gl.glTranslatef(0, 0, (-1.5f * (float) Math.sqrt(worldSize.getX() * worldSize.getX() / 4 + worldSize.getZ() * worldSize.getZ() / 4)));
		// Transforms apply to vertices in reverse order: the center first moves to the origin (and
		// 2 units down), then the scene spins about Y, tilts 30° about X, and finally moves away
		// from the camera.
		gl.glRotatef(30, 1, 0, 0);
		gl.glRotatef(rotation, 0, 1, 0);
		gl.glTranslatef(-center.getX(), -center.getY() - 2, -center.getZ());

		// Terrain, water and boundary markers need a non-empty geometry box; boundary values other
		// than 0, 1 or 2 draw no marker.
		if (world != null && world.getGeometry() != null && !world.getGeometry().getBoundingBox().isEmpty()) {
			BoundingBox bb = world.getGeometry().getBoundingBox();

			Vec3 min = bb.getMin();
			Vec3 max = bb.getMax();

			drawWorldGeometry(gl);
			drawWater(gl, min, max);

			if (world.getBoundaries() == 0)
				drawWorldNoBoundaries(gl, min, max);
			else if (world.getBoundaries() == 1)
				drawWorldFence(gl, min, max);
			else if (world.getBoundaries() == 2)
				drawWorldTeleports(gl, min, max);
		}

		if(creatures != null && style != null) {
			// Styles are initialized here, where a GL is available. If init does not succeed, the
			// style is cleared, so creatures stay undrawn from then on until setStyle is called
			// again.
			if (!style.isInitialized()) {
				style.init(gl);
				if (!style.isInitialized()) {
					setStyle(null);
					return;
				}
			}

			// The world view always asks for the MechParts set, whatever modelType holds.
			style.render(gl, creatures, ModelType.MechParts);
		}
	}

	/**
	 * Draws the geometry twice: first solid and lit, with glColor feeding the material, then as a
	 * translucent grey wireframe over it. Fill mode and blending are restored at the end so later
	 * drawing is unaffected.
	 */
	private void drawWorldGeometry(GL gl) {
		gl.glEnable(GL.GL_LIGHTING);
		gl.glEnable(GL.GL_LIGHT0);
		gl.glColor4f(0.90f, 0.80f, 0.20f, 1.0f);
		gl.glEnable(GL.GL_COLOR_MATERIAL);
		
		world.getGeometry().display(gl);
		
		gl.glDisable(GL.GL_COLOR_MATERIAL);
		// Lighting is turned off before the second pass, so the wireframe shows its flat colour.
		gl.glDisable(GL.GL_LIGHTING);
		gl.glColor4f(0.7f, 0.7f, 0.7f, 0.1f);

		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
		gl.glEnable(GL.GL_LINE_SMOOTH);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_DONT_CARE);
		gl.glLineWidth(2.5f);
		
		world.getGeometry().display(gl);
		
		gl.glDisable(GL.GL_BLEND);
		gl.glDisable(GL.GL_LINE_SMOOTH);
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
	}

	/**
	 * Draws one translucent blue triangle, 1 unit tall, for every unit step along each of the four
	 * box edges at ground level. Each peak sits half a unit along its base.
	 */
	private void drawWorldTeleports(GL gl, Vec3 min, Vec3 max) {
		float l = 0.5f;
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.0f, 0.4f, 0.9f, 0.5f);

		gl.glBegin(GL.GL_TRIANGLES);

		// The float counter steps by 1 from min, so an edge that is not a whole number of units is
		// overshot. With min 0 and max 3.5, four triangles are drawn, covering 0 to 4.
		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glVertex3f(min.getX(), 0, i);
			gl.glVertex3f(min.getX(), 0, i + 1);
			gl.glVertex3f(min.getX(), 1, i + l);
		}

		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glVertex3f(max.getX(), 0, i);
			gl.glVertex3f(max.getX(), 0, i + 1);
			gl.glVertex3f(max.getX(), 1, i + l);
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glVertex3f(i, 0, min.getZ());
			gl.glVertex3f(i + 1, 0, min.getZ());
			gl.glVertex3f(i + l, 1, min.getZ());
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glVertex3f(i, 0, max.getZ());
			gl.glVertex3f(i + 1, 0, max.getZ());
			gl.glVertex3f(i + l, 1, max.getZ());
		}

		gl.glEnd();

		gl.glDisable(GL.GL_BLEND);
	}

	/**
	 * Same layout as the teleport markers, but each unit step is a full 1-unit-high orange quad,
	 * forming a wall along every edge.
	 */
	private void drawWorldFence(GL gl, Vec3 min, Vec3 max) {
		float h = 1;
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 0.2f, 0.0f, 0.5f);

		gl.glBegin(GL.GL_QUADS);

		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glVertex3f(min.getX(), 0, i);
			gl.glVertex3f(min.getX(), 0, i + 1);
			gl.glVertex3f(min.getX(), h, i + 1);
			gl.glVertex3f(min.getX(), h, i);
		}

		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glVertex3f(max.getX(), 0, i);
			gl.glVertex3f(max.getX(), 0, i + 1);
			gl.glVertex3f(max.getX(), h, i + 1);
			gl.glVertex3f(max.getX(), h, i);
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glVertex3f(i, 0, min.getZ());
			gl.glVertex3f(i + 1, 0, min.getZ());
			gl.glVertex3f(i + 1, h, min.getZ());
			gl.glVertex3f(i, h, min.getZ());
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glVertex3f(i, 0, max.getZ());
			gl.glVertex3f(i + 1, 0, max.getZ());
			gl.glVertex3f(i + 1, h, max.getZ());
			gl.glVertex3f(i, h, max.getZ());
		}

		gl.glEnd();

		gl.glDisable(GL.GL_BLEND);
	}

	/**
	 * Draws flat ground strips 2 units wide outside each edge. Colour is given per vertex, so
	 * alpha fades from 0.5 at the box edge to 0 at the outer side.
	 */
	private void drawWorldNoBoundaries(GL gl, Vec3 min, Vec3 max) {
		float h = 2;
		float l = 0.0f;
		float alpha = 0.5f;

		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		gl.glBegin(GL.GL_QUADS);

		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
			gl.glVertex3f(min.getX(), 0, i);
			gl.glVertex3f(min.getX(), 0, i + 1);
			gl.glColor4f(1.0f, 0.8f, 0.0f, l);
			gl.glVertex3f(min.getX() - h, 0, i + 1);
			gl.glVertex3f(min.getX() - h, 0, i);
		}

		for (float i = min.getZ(); i < max.getZ(); i++) {
			gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
			gl.glVertex3f(max.getX(), 0, i);
			gl.glVertex3f(max.getX(), 0, i + 1);
			gl.glColor4f(1.0f, 0.8f, 0.0f, l);
			gl.glVertex3f(max.getX() + h, 0, i + 1);
			gl.glVertex3f(max.getX() + h, 0, i);
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
			gl.glVertex3f(i, 0, min.getZ());
			gl.glVertex3f(i + 1, 0, min.getZ());
			gl.glColor4f(1.0f, 0.8f, 0.0f, l);
			gl.glVertex3f(i + 1, 0, min.getZ() - h);
			gl.glVertex3f(i, 0, min.getZ() - h);
		}

		for (float i = min.getX(); i < max.getX(); i++) {
			gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
			gl.glVertex3f(i, 0, max.getZ());
			gl.glVertex3f(i + 1, 0, max.getZ());
			gl.glColor4f(1.0f, 0.8f, 0.0f, l);
			gl.glVertex3f(i + 1, 0, max.getZ() + h);
			gl.glVertex3f(i, 0, max.getZ() + h);
		}

		gl.glEnd();

		// Corner triangles fill the square gaps the four edge strips leave at each box corner,
		// using the same fade.
		gl.glBegin(GL.GL_TRIANGLES);

		gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
		gl.glVertex3f(min.getX(), 0, min.getZ());
		gl.glColor4f(1.0f, 0.8f, 0.0f, l);
		gl.glVertex3f(min.getX(), 0, min.getZ() - h);
		gl.glVertex3f(min.getX() - h, 0, min.getZ());

		gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
		gl.glVertex3f(max.getX(), 0, min.getZ());
		gl.glColor4f(1.0f, 0.8f, 0.0f, l);
		gl.glVertex3f(max.getX(), 0, min.getZ() - h);
		gl.glVertex3f(max.getX() + h, 0, min.getZ());

		gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
		gl.glVertex3f(max.getX(), 0, max.getZ());
		gl.glColor4f(1.0f, 0.8f, 0.0f, l);
		gl.glVertex3f(max.getX(), 0, max.getZ() + h);
		gl.glVertex3f(max.getX() + h, 0, max.getZ());

		gl.glColor4f(1.0f, 0.8f, 0.0f, alpha);
		gl.glVertex3f(min.getX(), 0, max.getZ());
		gl.glColor4f(1.0f, 0.8f, 0.0f, l);
		gl.glVertex3f(min.getX(), 0, max.getZ() + h);
		gl.glVertex3f(min.getX() - h, 0, max.getZ());

		gl.glEnd();

		gl.glDisable(GL.GL_BLEND);
	}

	/**
	 * Draws two horizontal quads just under the world's water level. The first reaches 5 units
	 * past the box, and its alternating corner colours blend into a gradient. The second is a
	 * darker 0.2-alpha layer reaching 0.5 units past the box.
	 */
	private void drawWater(GL gl, Vec3 min, Vec3 max) {
		float wl = world.getWaterLevel();
		float d = 5.0f;
		float e = 0.5f;

		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		gl.glBegin(GL.GL_QUADS);

		gl.glColor4f(0.1f, 0.5f, 0.9f, 0.3f);
		gl.glVertex3f(min.getX() - d, wl - 0.02f, min.getZ() - d);
		gl.glColor4f(0.1f, 0.8f, 0.9f, 0.3f);
		gl.glVertex3f(min.getX() - d, wl - 0.02f, max.getZ() + d);
		gl.glColor4f(0.1f, 0.5f, 0.9f, 0.3f);
		gl.glVertex3f(max.getX() + d, wl - 0.02f, max.getZ() + d);
		gl.glColor4f(0.1f, 0.8f, 0.9f, 0.3f);
		gl.glVertex3f(max.getX() + d, wl - 0.02f, min.getZ() - d);

		// Sits 0.01 above the wide quad, so the two layers never share a depth and the dark one
		// draws over it.
		gl.glColor4f(0.0f, 0.0f, 0.0f, 0.2f);
		gl.glVertex3f(min.getX() - e, wl - 0.01f, min.getZ() - e);
		gl.glVertex3f(min.getX() - e, wl - 0.01f, max.getZ() + e);
		gl.glVertex3f(max.getX() + e, wl - 0.01f, max.getZ() + e);
		gl.glVertex3f(max.getX() + e, wl - 0.01f, min.getZ() - e);

		gl.glEnd();

		gl.glDisable(GL.GL_BLEND);
	}

	/**
	 * draw just one creature
	 * 
	 * @param gl
	 *            OpenGL object
	 */
	private void drawCreature(GL gl) {
		// Frames on the creature's Parts box, so the view fits that one model rather than the
		// world.
		BoundingBox worldBB = creatures[0].getBoundingBox(ModelType.Parts);
		Vec3 worldSize = worldBB.getSize();

		// get world center
		Vec3 center = Vec3.mul(0.5f, Vec3.add(worldBB.getMax(), worldBB.getMin()));

		// The camera sits half the horizontal diagonal plus 1 unit back, with no 1.5 factor. A box
		// 4 wide and 2 deep gives sqrt(4 + 1) + 1 ≈ 3.24.
		gl.glTranslatef(0, 0,
				(-(float) Math.sqrt(worldSize.getX() * worldSize.getX() / 4 + worldSize.getZ() * worldSize.getZ() / 4) - 1));
		gl.glRotatef(30, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(rotation, 0, 1, 0);
		gl.glTranslatef(-center.getX(), -center.getY(), -center.getZ());

		if(style != null) {
			if (!style.isInitialized()) {
				style.init(gl);
				if (!style.isInitialized()) {
					setStyle(null);
					return;
				}
			}

			style.render(gl, creatures, ModelType.Parts);
		}
	}

	@Override
	public void displayChanged(GLAutoDrawable gLDrawable, boolean modeChanged, boolean deviceChanged) {
	}

	@Override
	public void init(GLAutoDrawable gLDrawable) {
		Log.getInstance().log("dbg", "Renderer.init");

		Log.getInstance().log("dbg", "Renderer.init creating animator");

		// Targets 30 frames per second. Turning off run-as-fast-as-possible holds it to that rate.
		// A context made again calls init again; the animator that drives this drawable stays.
		if (animator == null) {
			// Each animator tick calls display, which is the only place rotation advances
			// automatically.
			animator = new FPSAnimator(30);
			animator.add(gLDrawable);
			animator.start();
			animator.setRunAsFastAsPossible(false);
		}

		Log.getInstance().log("dbg", "Renderer.init initializing opengl");

		final GL gl = gLDrawable.getGL();

		gl.glLoadIdentity();

		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // black background
		gl.glColor3f(1.0f, 1.0f, 1.0f); // white początkowy kolor rysowania

		// A depth test with LEQUAL and a clear depth of 1.0 lets later fragments at equal depth
		// pass. That matters for the geometry pass, which is drawn a second time as lines over the
		// same surfaces.
		gl.glClearDepth(1.0);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(GL.GL_LEQUAL);

		Log.getInstance().log("dbg", "Renderer.init done");
	}

	@Override
	public void reshape(GLAutoDrawable gLDrawable, int x, int y, int width, int height) {
		final GL gl = gLDrawable.getGL();
		final GLU glu = new GLU();

		if (height <= 0) // a window shrunk to no height keeps a finite aspect ratio
			height = 1;

		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		// 90° vertical field of view with a near plane of 0.015 and a far plane of 1000. The
		// aspect ratio is width over height: a 500×250 canvas gives 2.0.
		glu.gluPerspective(90, (float) width / height, 0.015, 1000.0);
		// Switching back to modelview is needed because display loads identity and builds the
		// camera on the current matrix, assuming modelview.
		gl.glMatrixMode(GL.GL_MODELVIEW);
	}
}
