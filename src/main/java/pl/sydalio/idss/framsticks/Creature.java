/*
 * Holds one creature's identity (name, group, index), its genotype text, its joints as pairs of
 * part indices, and two coordinate sets for its parts, one per ModelType. Each joint method looks
 * up the joint's two endpoint parts in the chosen set, so joints and that set must both be
 * assigned first. Bounding boxes are built on first request and cached separately for each model
 * type.
 */
package pl.sydalio.idss.framsticks;

import pl.belbetix.mowa.core.graphics.BoundingBox;
import pl.belbetix.mowa.core.graphics.Vec3;

public class Creature {
	public static enum ModelType {
		Parts, MechParts
	}

	private String name;
	private String genotype;
	/**
	 * Each row holds two indices into the part rows of whichever ModelType set a joint method is
	 * asked about.
	 */
	private int[][] joints = null;
	private float[][] parts = null;
	private float[][] mechParts = null;
	private BoundingBox boundingBox;
	private BoundingBox mechBoundingBox;
	private int group;
	private int index;

	public Creature(String name, int group, int index) {
		this.name = name;
		this.group = group;
		this.index = index;
	}

	@Override
	public String toString() {
		return "/" + group + "/" + index + "/" + name;
	}

	public String getName() {
		return name;
	}

	public int getGroup() {
		return group;
	}

	public int getIndex() {
		return index;
	}

	public String getGenotype() {
		return genotype;
	}

	public void setGenotype(String genotype) {
		this.genotype = genotype;
	}

	public int[][] getJoints() {
		return joints;
	}

	public void setJoints(int[][] joints) {
		this.joints = joints;
	}

	/**
	 * Any type other than Parts, including null, selects the mech set.
	 */
	public float[][] getParts(ModelType type) {
		return type == ModelType.Parts ? parts : mechParts;
	}

	public void setParts(float[][] parts, ModelType type) {
		if (type == ModelType.Parts)
			this.parts = parts;
		else
			mechParts = parts;
	}

	/**
	 * Returns the midpoint of the joint's two parts: parts at (0,0,0) and (2,0,0) give (1,0,0).
	 */
	public float[] jointTranslation(int idx, ModelType type) {
		float[][] p = (type == ModelType.Parts) ? parts : mechParts;
		Vec3 center = new Vec3(p[joints[idx][0]]);
		Vec3 mov = Vec3.sub(new Vec3(p[joints[idx][1]]), center);
		mov.mul(0.5f);

		center.add(mov);
		return center.getVector();
	}

	public float jointLength(int idx, ModelType type) {
		float[][] p = (type == ModelType.Parts) ? parts : mechParts;
		Vec3 joint0 = new Vec3(p[joints[idx][0]]);
		Vec3 joint1 = Vec3.sub(new Vec3(p[joints[idx][1]]), joint0);
		return joint1.length();
	}

	/**
	 * Returns {angle, axis x, y, z}: the negated angle in degrees between the joint vector and +Z,
	 * and their cross product as the axis. A joint along (1,0,0) has dot 0, acos 90°, so it gives
	 * {-90, 0, -1, 0}.
	 */
	public float[] jointRotation(int idx, ModelType type) {
		float[][] p = (type == ModelType.Parts) ? parts : mechParts;
		Vec3 joint0 = new Vec3(p[joints[idx][0]]);
		Vec3 joint = Vec3.sub(new Vec3(p[joints[idx][1]]), joint0);
		Vec3 down = new Vec3(0f, 0f, 1f);
		float a = (float) -(Math.acos(Vec3.dot(joint, down) / joint.length()) * 180 / Math.PI);
		float[] v = Vec3.cross(joint, down).getVector();
		return new float[] { a, v[0], v[1], v[2] };
	}

	public BoundingBox getBoundingBox(ModelType type) {
		BoundingBox bb = (type == ModelType.Parts) ? boundingBox: mechBoundingBox;

		// Built only on the first call for a type; the part set for that type must already be
		// assigned, and later setParts calls leave the cached box as it is.
		if (bb == null) {
			bb = new BoundingBox();

			float[][] p = (type == ModelType.Parts) ? parts : mechParts;
			for (int i = 0; i < p.length; i++)
				bb.add(p[i][0], p[i][1], p[i][2]);

			if (type == ModelType.Parts)
				boundingBox = bb;
			else
				mechBoundingBox = bb;
		}

		return bb;
	}
}
