/*
 * Creature drawing strategy: init once with a GL, then render a creature array using one part set.
 */
package pl.sydalio.idss.framsticks;

import javax.media.opengl.GL;

import pl.sydalio.idss.framsticks.Creature.ModelType;

public interface Style {
	void init(GL gl);
	void render(GL gl, Creature[] creatures, ModelType modelType);
	boolean isInitialized();
}
