/*
 * Holds the terrain the client read: a boundary code, a water level and a geometry, which stays
 * null when the terrain is refused, as ClientTest checks for mixed face types.
 */
package pl.sydalio.idss.framsticks;

import pl.belbetix.mowa.core.graphics.Geometry;

/**
 * Terrain as read by Client.readWorld. Boundaries: 0 open, 1 fence, 2 teleports.
 */
public class World {
	private int boundaries;
	private float waterLevel;
	private Geometry geometry;

	public int getBoundaries() {
		return boundaries;
	}

	public void setBoundaries(int boundaries) {
		this.boundaries = boundaries;
	}

	public float getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(float waterLevel) {
		this.waterLevel = waterLevel;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}
}
