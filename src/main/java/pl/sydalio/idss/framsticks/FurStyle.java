package pl.sydalio.idss.framsticks;

import javax.media.opengl.GL;

import pl.sydalio.idss.framsticks.Creature.ModelType;

/**
 * The basic shapes drawn as growing, half-transparent shells; the fur shader thins each outer
 * shell into strands.
 */
public class FurStyle extends BasicStyle {
	private static final int SHELLS = 8;
	private static final float SHELL_STEP = 0.012f;

	public FurStyle() {
		super("shaders/fur.glsl");
	}

	@Override
	public void render(GL gl, Creature[] creatures, ModelType modelType) {
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		program.bind();
		program.setParam("shells", SHELLS);
		for (int shell = 0; shell < SHELLS; shell++) {
			program.setParam("shell", shell);
			program.setParam("grow", shell * SHELL_STEP);
			drawShapes(gl, creatures, modelType, shell * SHELL_STEP);
		}
		program.unbind();
		gl.glDisable(GL.GL_BLEND);
	}
}
