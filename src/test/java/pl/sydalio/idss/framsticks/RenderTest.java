/*
 * Renders one mock creature in each style into a shared offscreen GL2 context, then judges the
 * style by the colour of the pixels it lights. The context is created and made current once for
 * the class and torn down at the end. The shared log is cleared after each test. Other tests check
 * shader loading on the same context: a missing file drops the style, shipped shaders link, and
 * compile errors are logged.
 */
package pl.sydalio.idss.framsticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;

import javax.media.opengl.GLAutoDrawable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import pl.belbetix.mowa.core.graphics.ShaderProgram;
import pl.sydalio.idss.framsticks.Creature.ModelType;

/**
 * Draws through the real Renderer into an offscreen GL2 context and reads the pixels back. Needs a
 * display (xvfb-run).
 */
public class RenderTest {
	/**
	 * This is both the viewport side and the read-back side. The RGB buffer is 128 * 128 * 3
	 * bytes, and each row's 384 bytes fit the default 4-byte pack alignment with no padding.
	 */
	private static final int SIZE = 128;
	private static GLOffscreenAutoDrawable drawable;
	private static GL2 gl;

	@BeforeClass
	public static void createContext() {
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		GLCapabilities caps = new GLCapabilities(profile);
		caps.setOnscreen(false);
		drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, caps, null, SIZE, SIZE);
		drawable.display();
		// The context stays current on this thread for every test and is released only in
		// destroyContext.
		drawable.getContext().makeCurrent();
		gl = drawable.getGL().getGL2();
		gl.glEnable(GL2.GL_DEPTH_TEST);
	}

	@AfterClass
	public static void destroyContext() {
		drawable.getContext().release();
		drawable.destroy();
	}

	@After
	public void clearLog() {
		// Tests assert on the text of this shared log, so each one must start from an empty log.
		ClientTest.LOG.clear();
	}

	/** Draws the mock's second creature close up in the style; returns the mean colour of the lit pixels and their count. */
	private static float[] draw(Style style) throws Exception {
		Client client = new Client();
		client.initConnectionMock();
		Renderer renderer = new Renderer();
		renderer.setStyle(style);
		renderer.setCreatures(new Creature[] { client.readCreatures()[1] });
		renderer.setModelType(ModelType.Parts);
		// The full SIZE square is reshaped before display, as a canvas would do.
		renderer.reshape(new GLAutoDrawable(drawable), 0, 0, SIZE, SIZE);
		renderer.display(new GLAutoDrawable(drawable));

		ByteBuffer pixels = ByteBuffer.allocate(SIZE * SIZE * 3);
		gl.glReadPixels(0, 0, SIZE, SIZE, GL2.GL_RGB, GL2.GL_UNSIGNED_BYTE, pixels);
		float[] mean = new float[5];
		for (int i = 0; i < pixels.capacity(); i += 3) {
			// Java bytes are signed, so the mask reads a stored 200 as 200 instead of -56.
			int r = pixels.get(i) & 0xff, g = pixels.get(i + 1) & 0xff, b = pixels.get(i + 2) & 0xff;
			// Pixels whose channels sum to 30 or less count as unlit background and are left out.
			if (r + g + b > 30) {
				mean[0] += r;
				mean[1] += g;
				mean[2] += b;
				mean[3]++;
				// This adds red's distance from the running mean as a rough measure of grain. For
				// reds 100 then 140, the first adds |100 − 100| = 0 and the second adds |140 −
				// 120| = 20.
				mean[4] += Math.abs(r - mean[0] / mean[3]);
			}
		}
		// With no lit pixels these divide by zero into NaN. The check below then fails on the
		// count.
		for (int i = 0; i < 3; i++)
			mean[i] /= mean[3];
		mean[4] /= mean[3];
		// Display must not have dropped the style, and more than 500 of the 16384 pixels must be
		// lit.
		assertTrue(renderer.getStyle() == style && mean[3] > 500);
		return mean;
	}

	@Test
	public void basicStyleDrawsInOneLitColour() throws Exception {
		float[] c = draw(new BasicStyle());
		// The mean colour is bluish: blue above green above red.
		assertTrue(c[2] > c[1] && c[1] > c[0]);
	}

	@Test
	public void stoneStyleDrawsGreyGrain() throws Exception {
		float[] c = draw(new StoneStyle());
		assertEquals(c[0], c[1], 1);
		assertEquals(c[1], c[2], 1);
		// Grey within one step per channel, and a red spread above 5 points to grain, not flat
		// shading.
		assertTrue(c[4] > 5);
	}

	@Test
	public void furStyleDrawsBrownShells() throws Exception {
		float[] c = draw(new FurStyle());
		// The mean colour is brownish: red above green above blue.
		assertTrue(c[0] > c[1] && c[1] > c[2]);
	}

	@Test
	public void styleWhoseShaderFileIsMissingIsDropped() throws Exception {
		Renderer renderer = new Renderer();
		renderer.setStyle(new BasicStyle("shaders/nosuch.glsl"));
		// There are no creatures and no reshape, since only the shader load in display is under
		// test.
		renderer.setCreatures(new Creature[0]);
		renderer.display(new GLAutoDrawable(drawable));
		assertNull(renderer.getStyle());
		assertTrue(ClientTest.LOG.toString().contains("err Cannot load shader shaders/nosuch.glsl"));
	}

	@Test
	public void shippedShadersCompileAndLink() throws Exception {
		for (String name : new String[] { "shaders/stone.glsl", "shaders/fur.glsl" }) {
			ShaderProgram program = ShaderProgram.load(name);
			IntBuffer linked = IntBuffer.allocate(1);
			gl.glGetObjectParameterivARB(program.getProgramId(), GL2.GL_OBJECT_LINK_STATUS_ARB, linked);
			// The link status comes back as 1 only for a linked program, and the shader name
			// labels the failure.
			assertEquals(name, 1, linked.get(0));
			program.bind();
			program.setParam("shell", 1);
			program.unbind();
			program.dispose();
			// Any error raised by binding, setting the uniform, unbinding or disposing shows up
			// here.
			assertEquals(GL2.GL_NO_ERROR, gl.glGetError());
		}
		assertFalse(ClientTest.LOG.toString().contains("err "));
	}

	@Test
	public void shaderCompileErrorsAreLogged() throws Exception {
		File file = File.createTempFile("broken", ".glsl");
		file.deleteOnExit();
		// "//name" gives the program name with its leading space kept. "//vert" and "//frag" start
		// the two stages, and the fragment stage holds an invalid statement.
		Files.writeString(file.toPath(), "//name broken\n//vert\nvoid main() { gl_Position = ftransform(); }\n//frag\nvoid main() { nonsense; }\n");
		ShaderProgram program = ShaderProgram.load(file.getPath());
		assertEquals(" broken", program.getName());
		// The expected debug line carries the method, the program name and the failing stage.
		assertTrue(ClientTest.logged("dbg ShaderProgram.checkErrors  broken frag"));
		assertNotEquals(-1, ClientTest.LOG.toString().indexOf("err "));
	}
}
