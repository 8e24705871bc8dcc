/*
 * Tests Client against a SimulationServer on a loopback socket that is fed a scene of answer
 * lines, and against the mock. A static listener copies every Log message into LOG as "style
 * message", and these tests and AppTest search that list. tearDown closes the client and the
 * server and clears LOG.
 */
package pl.sydalio.idss.framsticks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import pl.belbetix.mowa.core.graphics.FloatVertexAttrib;
import pl.belbetix.mowa.core.graphics.PrimitiveType;
import pl.sydalio.idss.framsticks.Creature.ModelType;
import server.SimulationServer;

public class ClientTest {

	/**
	 * Path prefix of creature files in group 0; the number after it is the creature's index.
	 */
	static final String CREATURES = "/simulator/populations/groups/0/creatures/";
	static final List<String> LOG = new ArrayList<String>();
	static {
		Log.getInstance().addLoggerListener(new ILogListener() {
			public void onMessage(String style, String message) {
				// Writers and readers both lock LOG, so a message added during a search cannot
				// disturb that search.
				synchronized (LOG) {
					LOG.add(style + " " + message);
				}
			}
		});
	}

	private SimulationServer server;
	private final Client client = new Client();

	/** Starts the stand-in server on a free loopback port; the lines are joined into a scene. */
	static SimulationServer startServer(String... scene) throws Exception {
		SimulationServer server = new SimulationServer(new BufferedReader(new StringReader(String.join("\n", scene))), 0);
		// serve runs on a new thread, so startServer returns without waiting for it and the caller
		// can connect.
		new Thread(server::serve).start();
		return server;
	}

	static boolean logged(String line) {
		synchronized (LOG) {
			return LOG.contains(line);
		}
	}

	private void connect(String... scene) throws Exception {
		server = startServer(scene);
		// Connects to the loopback port that the server reports.
		client.initConnection("127.0.0.1", server.getPort());
		assertTrue(client.isConnected());
	}

	@After
	public void tearDown() throws Exception {
		client.closeConnection();
		if (server != null)
			server.close();
		LOG.clear();
	}

	@Test
	public void readsCreaturesAndWorldFromTheServerWithYAndZSwapped() throws Exception {
		connect("file /simulator/world", "wrldbnd:2", "wrldwat:0.25", "faces:~", "p", "0 0 0", "1 0 0", "0 1 0", "f",
				"0 1 2", "~", "eof",
				"file " + CREATURES + "3/parts", "x:1", "y:2", "z:3", "x:1", "y:2", "z:5", "eof",
				"file " + CREATURES + "3/mechparts", "x:4", "y:5", "z:6", "x:4", "y:5", "z:8", "eof",
				"file " + CREATURES + "3/joints", "p1:0", "p2:1", "eof");

		Creature[] creatures = client.readCreatures();
		assertEquals(1, creatures.length);
		assertEquals(3, creatures[0].getIndex());
		// Server points are x,y,z with z up, and the client swaps y and z. So (1,2,3) reads as
		// (1,3,2), and the second mechpart (4,5,8) reads as (4,8,5).
		assertArrayEquals(new float[] { 1, 3, 2 }, creatures[0].getParts(ModelType.Parts)[0], 0);
		assertArrayEquals(new float[] { 4, 8, 5 }, creatures[0].getParts(ModelType.MechParts)[1], 0);
		assertArrayEquals(new int[] { 0, 1 }, creatures[0].getJoints()[0]);

		World world = client.readWorld();
		assertEquals(2, world.getBoundaries());
		assertEquals(0.25f, world.getWaterLevel(), 0);
		// After the swap the world points are (0,0,0), (1,0,0) and (0,0,1), a box of size (1,0,1).
		// The edges (1,0,0) × (0,0,1) give the normal (0,-1,0).
		assertEquals(PrimitiveType.Triangles, world.getGeometry().getPrimitiveType());
		assertArrayEquals(new float[] { 1, 0, 1 }, world.getGeometry().getBoundingBox().getSize().getVector(), 0);
		FloatVertexAttrib normal = (FloatVertexAttrib) world.getGeometry().getVertexStream().getAttribByName("normal");
		assertArrayEquals(new float[] { 0, -1, 0 }, new float[] { normal.getBuffer()[0], normal.getBuffer()[1], normal.getBuffer()[2] }, 1e-6f);
	}

	@Test
	public void creatureMissingASectionIsDropped() throws Exception {
		connect("file " + CREATURES + "0/parts", "x:0", "y:0", "z:0", "eof",
				"file " + CREATURES + "0/mechparts", "x:0", "y:0", "z:0", "eof",
				"file " + CREATURES + "1/parts", "x:0", "y:0", "z:0", "eof",
				"file " + CREATURES + "1/mechparts", "x:0", "y:0", "z:0", "eof",
				"file " + CREATURES + "1/joints", "eof");

		Creature[] creatures = client.readCreatures();
		// Creature 0 has no joints section, so only creature 1 remains, and a warning is logged.
		assertEquals(1, creatures.length);
		assertEquals(1, creatures[0].getIndex());
		assertTrue(logged("wrn Invalid creature found"));
	}

	@Test
	public void terrainMixingTrianglesAndQuadsIsRefused() throws Exception {
		connect("file /simulator/world", "wrldbnd:1", "faces:~", "p", "0 0 0", "1 0 0", "0 1 0", "1 1 0", "f",
				"0 1 2", "0 1 3 2", "~", "eof");

		World world = client.readWorld();
		assertNull(world.getGeometry());
		// The first face has three points and the second four, so no geometry is set and the error
		// names both types.
		assertTrue(logged("err Unsupported terrain type (Quads!=Triangles)"));
	}

	@Test
	public void errorAnswerIsRaisedAndLogged() throws Exception {
		connect("file /simulator", "running:0", "eof");

		client.send("bogus");
		// After an error answer the connection still serves requests, and each answer line is
		// logged with "<<< " in front.
		assertTrue(logged("err pl.sydalio.idss.framsticks.CommunicationErrorException: unknown request: bogus"));
		client.send("get /simulator running");
		assertTrue(logged("<<< running:0"));
		assertTrue(logged("<<< ok"));
	}

	@Test
	public void afterClosingRequestsWarnAndReadNothing() throws Exception {
		connect("file " + CREATURES + "0/parts", "x:0", "y:0", "z:0", "eof");
		client.closeConnection();

		// Once the connection is closed, readCreatures returns an empty array and warns instead of
		// throwing.
		assertEquals(0, client.readCreatures().length);
		assertTrue(logged("wrn Sending request failed. You are not connected!"));
	}

	@Test
	public void mockServesATerrainOfQuadsAndTwoCreatures() throws Exception {
		client.initConnectionMock();

		World world = client.readWorld();
		assertEquals(PrimitiveType.Quads, world.getGeometry().getPrimitiveType());
		// The mock grid is 4 by 4 unit quads with heights from 0 to 1; with y and z swapped, its
		// size is (4,1,4).
		assertArrayEquals(new float[] { 4, 1, 4 }, world.getGeometry().getBoundingBox().getSize().getVector(), 0);
		Creature[] creatures = client.readCreatures();
		assertEquals(2, creatures.length);
		// The mock's second creature has three joints.
		assertEquals(3, creatures[1].getJoints().length);
		client.closeConnection();
		// closeConnection ends the mock connection as well.
		assertEquals(false, client.isConnected());
	}
}
