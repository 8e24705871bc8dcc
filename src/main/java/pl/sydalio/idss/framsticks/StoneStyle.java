package pl.sydalio.idss.framsticks;

import javax.media.opengl.GL;

import pl.sydalio.idss.framsticks.Creature.ModelType;

/**
 * The basic shapes with a grey, grainy stone surface from the stone shader.
 */
public class StoneStyle extends BasicStyle {
	public StoneStyle() {
		super("shaders/stone.glsl");
	}

	@Override
	public void render(GL gl, Creature[] creatures, ModelType modelType) {
		program.bind();
		drawShapes(gl, creatures, modelType, 0);
		program.unbind();
	}
}
