package pl.sydalio.idss.framsticks;

import java.util.ArrayList;

/**
 * Test mode: no network. Answers the world and creature requests with the lines a server would
 * send for a small scene built here, and any other request with just "ok".
 */
public class CommunicationMock extends Communication {

	private static final int SIZE = 4;
	// Server coordinates (z up): the points of each creature, joints as pairs of point numbers,
	// and where each one stands in the world.
	private static final float[][][] PARTS = {
			{ { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 } },
			{ { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 1, 0, 1 } } };
	private static final int[][][] JOINTS = {
			{ { 0, 1 }, { 1, 2 } },
			{ { 0, 1 }, { 1, 2 }, { 1, 3 } } };
	private static final float[][] PLACES = { { 0.5f, 0.5f, 1.1f }, { 1.5f, 3, 1.1f } };

	private boolean connected = false;
	private String request = "";

	@Override
	public void connect(String host, int port) {
		connected = true;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void sendMessage(String message) {
		request = message;
	}

	@Override
	public ArrayList<String> readMessage() {
		ArrayList<String> lines = new ArrayList<String>();
		if (request.startsWith("get /simulator/world"))
			addWorld(lines);
		else if (request.startsWith("get /simulator/populations"))
			for (int i = 0; i < PARTS.length; i++)
				addCreature(lines, i);
		lines.add("ok");
		return lines;
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	/**
	 * A SIZE by SIZE grid of unit quads raised into a pyramid 1 high, fenced, with water at 0.5.
	 */
	private void addWorld(ArrayList<String> lines) {
		lines.add("file /simulator/world");
		lines.add("wrldbnd:1");
		lines.add("wrldwat:0.5");
		lines.add("faces:~");
		lines.add("p");
		for (int y = 0; y <= SIZE; y++)
			for (int x = 0; x <= SIZE; x++)
				lines.add(x + " " + y + " " + 0.5f * (SIZE / 2 - Math.max(Math.abs(x - SIZE / 2), Math.abs(y - SIZE / 2))));
		lines.add("f");
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++) {
				int i = y * (SIZE + 1) + x;
				lines.add(i + " " + (i + SIZE + 1) + " " + (i + SIZE + 2) + " " + (i + 1));
			}
		lines.add("~");
		lines.add("eof");
	}

	private void addCreature(ArrayList<String> lines, int index) {
		String path = "file /simulator/populations/groups/0/creatures/" + index + "/";
		lines.add(path + "parts");
		addPoints(lines, PARTS[index], new float[3]);
		lines.add(path + "mechparts");
		addPoints(lines, PARTS[index], PLACES[index]);
		lines.add(path + "joints");
		for (int[] joint : JOINTS[index]) {
			lines.add("p1:" + joint[0]);
			lines.add("p2:" + joint[1]);
		}
		lines.add("eof");
	}

	private void addPoints(ArrayList<String> lines, float[][] points, float[] offset) {
		for (float[] p : points) {
			lines.add("x:" + (p[0] + offset[0]));
			lines.add("y:" + (p[1] + offset[1]));
			lines.add("z:" + (p[2] + offset[2]));
		}
		lines.add("eof");
	}
}
