package pl.sydalio.idss.framsticks;

import javax.media.opengl.GL;

import pl.belbetix.mowa.core.graphics.ShaderProgram;
import pl.sydalio.idss.framsticks.Creature.ModelType;

/**
 * The basic shapes with a grey, grainy stone surface from the stone shader.
 */
public class StoneStyle extends BasicStyle {
	private ShaderProgram program;

	@Override
	public void init(GL gl) {
		program = loadProgram("shaders/stone.glsl");
		if (program != null)
			super.init(gl);
	}

	@Override
	public void render(GL gl, Creature[] creatures, ModelType modelType) {
		program.bind();
		drawShapes(gl, creatures, modelType, 0);
		program.unbind();
	}
}
