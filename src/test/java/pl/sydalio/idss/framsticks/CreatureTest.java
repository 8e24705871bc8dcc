/*
 * Checks how a Creature places one joint between two parts: its midpoint, its length, the rotation
 * that stands a z-axis cylinder along it, and the parts' bounding box.
 */
package pl.sydalio.idss.framsticks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import pl.belbetix.mowa.core.graphics.Vec3;
import pl.sydalio.idss.framsticks.Creature.ModelType;

public class CreatureTest {

	/** Turns v about the axis by the angle in degrees, counterclockwise as glRotatef does. */
	private static float[] rotate(float[] rotation, Vec3 v) {
		// Rodrigues' formula: v cos a + (k × v) sin a + k (k · v)(1 − cos a), where k is the unit
		// axis from rotation[1..3] and a comes from rotation[0].
		Vec3 k = Vec3.normalized(new Vec3(rotation[1], rotation[2], rotation[3]));
		double a = Math.toRadians(rotation[0]);
		Vec3 r = Vec3.mul((float) Math.cos(a), v);
		r.add(Vec3.mul((float) Math.sin(a), Vec3.cross(k, v)));
		r.add(Vec3.mul(Vec3.dot(k, v) * (float) (1 - Math.cos(a)), k));
		return r.getVector();
	}

	@Test
	public void jointPlacementTurnsACylinderAlongZOntoTheJoint() {
		Creature c = new Creature("", 0, 0);
		c.setParts(new float[][] { { 0, 0, 0 }, { 2, 0, 4 } }, ModelType.Parts);
		c.setParts(new float[][] { { 1, 1, 1 }, { 1, 4, 5 } }, ModelType.MechParts);
		c.setJoints(new int[][] { { 0, 1 } });

		// Parts has its midpoint at (1,0,2). MechParts run from (1,1,1) to (1,4,5), an offset of
		// (0,3,4) with length 5, so (0,0,5) must turn onto that offset.
		assertArrayEquals(new float[] { 1, 0, 2 }, c.jointTranslation(0, ModelType.Parts), 1e-6f);
		assertEquals(5, c.jointLength(0, ModelType.MechParts), 1e-6f);
		float[] turned = rotate(c.jointRotation(0, ModelType.MechParts), new Vec3(0, 0, 5));
		assertArrayEquals(new float[] { 0, 3, 4 }, turned, 1e-5f);
		assertArrayEquals(new float[] { 0, 3, 4 }, c.getBoundingBox(ModelType.MechParts).getSize().getVector(), 0);
	}
}
