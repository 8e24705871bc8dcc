/*
 * Holds the one active Communication link and turns the text protocol into application data. Every
 * request goes through sendRequest, which sends a line and reads back the response lines; without
 * a link it warns and yields an empty response. readCreatures and readWorld both log the raw
 * response and then parse it line by line into Creature objects and a World with render geometry.
 * A connect method must run before reads return data, and closeConnection drops the link.
 */
package pl.sydalio.idss.framsticks;

import java.io.IOException;
import java.util.ArrayList;

import pl.belbetix.mowa.core.graphics.FloatVertexAttrib;
import pl.belbetix.mowa.core.graphics.Geometry;
import pl.belbetix.mowa.core.graphics.GeometryUtils;
import pl.belbetix.mowa.core.graphics.IndexBuffer;
import pl.belbetix.mowa.core.graphics.PrimitiveType;
import pl.belbetix.mowa.core.graphics.VertexStream;

public class Client {
	
	/**
	 * Null until a connect call and again after closeConnection; sendRequest and isConnected both
	 * check for null.
	 */
	private Communication comm;

	public Client() {

	}
	
	/**
	 * Errors are logged instead of thrown, so callers such as the App's '>' command never see
	 * them.
	 */
	public void send(String request)
	{
		try {
			ArrayList<String> response = sendRequest(request);
			printResponse(response);
		} catch (Exception e) {
			Log.getInstance().log("err", e.toString());
		}
	}

	private ArrayList<String> sendRequest(String request) throws IOException, CommunicationErrorException
	{
		if(comm == null)
		{
			Log.getInstance().log("wrn", "Sending request failed. You are not connected!");
			return new ArrayList<String>();
		}
		comm.sendMessage(request);
		ArrayList<String> response = null;
		// An interrupted read is logged and treated as an empty response.
		try {
			response = comm.readMessage();
		} catch (InterruptedException e) {
			Log.getInstance().log("err", e.getMessage());
			response = new ArrayList<String>();
		}		
		return response;
	}
	
	private void printResponse(ArrayList<String> response)
	{
		if(response == null)
		{
			Log.getInstance().log("err", "Response is null");
		}
		else 
		{
			for(int i = 0; i < response.size(); i++ )
			{
				Log.getInstance().log("<<<", response.get(i));
			}
		}
	}

	/**
	 * Same steps as initConnection, but with CommunicationMock on a fixed loopback address.
	 */
	public void initConnectionMock() {
		comm = new CommunicationMock();
		Log.getInstance().log("dbg", "Client.init");
		try {
			Log.getInstance().log("dbg", "Connecting to mock" );
			comm.connect("127.0.0.1", 9009);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initConnection(String host, int port) {
		comm = new Communication();
		Log.getInstance().log("dbg", "Client.init");
		try {
			Log.getInstance().log("dbg", "Connecting to " + host + ":" + port);
			comm.connect(host, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * comm is cleared only after disconnect returns; if disconnect throws, the old link stays in
	 * place.
	 */
	public void closeConnection() {
		try {
			if (comm != null)
			{
				comm.disconnect();
				comm = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Creature[] readCreatures() throws IOException, CommunicationErrorException
	{
		ArrayList<Creature> creatures = new ArrayList<Creature>();
		Creature creature = null;
		// The response is parsed as blocks. Each block starts with a 'file' line whose path names
		// groups/<g>/creatures/<i>/ and one section (parts, mechparts or joints), followed by
		// key:value lines and an 'eof' line.
		String request = "get /simulator/populations/groups/+/creatures/+/(name,parts{x,y,z},mechparts{x,y,z},joints{p1,p2})";
		ArrayList<String> response = sendRequest(request);
		printResponse(response);

		
		// Section being filled (0 none, 1 parts, 2 mechparts, 3 joints); it selects where the
		// x/y/z and p1/p2 values go, and each file line starts a fresh list for its section.
		int loadingSection = 0;
		ArrayList<float[]> parts = null;
		ArrayList<float[]> mechparts = null;
		ArrayList<int[]> joints = null;
		float[] part = new float[3];
		float[] mechpart = new float[3];
		int[] joint = new int[2];
		

		for (int i = 0; i < response.size(); i++) {
			String msg = response.get(i);
			String cmpStr = "";
			if (msg.startsWith("file"))
			{
				int startIndex, endIndex;
				cmpStr = "groups/";
				// Group and index are the numbers after 'groups/' and 'creatures/', each read up
				// to the next slash, so '.../groups/0/creatures/2/parts' gives group 0, index 2.
				// File lines for the same pair update one Creature.
				startIndex = msg.indexOf(cmpStr) + cmpStr.length();
				endIndex = msg.indexOf("/", startIndex);
				int group = Integer.parseInt(msg.substring(startIndex, endIndex));
				cmpStr = "creatures/";
				startIndex = msg.indexOf(cmpStr) + cmpStr.length();
				endIndex = msg.indexOf("/", startIndex);
				int index = Integer.parseInt(msg.substring(startIndex, endIndex));
				creature = null;
				for(Creature c : creatures)
				{	
					if(c.getGroup() == group && c.getIndex() == index)
					{
						creature = c;
						break;
					}
				}
				if(creature == null)
				{
					creature = new Creature("", group, index);
					creatures.add(creature);
				}
					
				int partsIndex = msg.indexOf("/parts");
				int mechpartsIndex = msg.indexOf("/mechparts");
				int jointsIndex = msg.indexOf("/joints");
				if(partsIndex > -1)
				{
					loadingSection = 1;
					parts = new ArrayList<float[]>();
				}
				else if(mechpartsIndex > -1)
				{
					loadingSection = 2;
					mechparts = new ArrayList<float[]>();
				}
				else if(jointsIndex > -1)
				{
					loadingSection = 3;
					joints = new ArrayList<int[]>();
				}
			}
			else if (msg.startsWith("x")) {
				float x = Float.parseFloat(msg.substring(msg.indexOf(":")+1));
				if(loadingSection == 1)
				{	
					part[0] = x;
				}
				else if(loadingSection == 2)
				{
					mechpart[0] = x;
				}
			}
			else if (msg.startsWith("y")) {
				float y = Float.parseFloat(msg.substring(msg.indexOf(":")+1));
				if(loadingSection == 1)
				{					
					// y goes to slot 2 and z to slot 1, which swaps the server's y and z axes. z
					// is the last coordinate read, so it closes the point, and a fresh array is
					// started.
					part[2] = y;
				}
				else if(loadingSection == 2)
				{					
					mechpart[2] = y;
				}
			}
			else if (msg.startsWith("z")) {
				float z = Float.parseFloat(msg.substring(msg.indexOf(":")+1));
				if(loadingSection == 1)
				{
					part[1] = z;
					parts.add(part);
					part = new float[3];
				}
				else if(loadingSection == 2)
				{
					mechpart[1] = z;					
					mechparts.add(mechpart);
					mechpart = new float[3];
				}
			}
			else if (msg.startsWith("p1")) {					
				joint[0] = Integer.parseInt(msg.substring(msg.indexOf(":")+1));
			}
			else if (msg.startsWith("p2")) {		
				joint[1] = Integer.parseInt(msg.substring(msg.indexOf(":")+1));
				// p2 closes a joint, so the array is stored and replaced; p1 alone only fills slot
				// 0.
				joints.add(joint);
				joint = new int[2];
			}
			else if (msg.startsWith("eof")) {
				// eof hands the section's whole list to the current creature as an array.
				if(loadingSection == 1)
				{
					creature.setParts(parts.toArray(new float[0][]), Creature.ModelType.Parts);
				}
				else if(loadingSection == 2)
				{
					creature.setParts(mechparts.toArray(new float[0][]), Creature.ModelType.MechParts);
				}
				else if(loadingSection == 3)
				{
					creature.setJoints(joints.toArray(new int[0][]));
				}
			} 
		}
		
		Log.getInstance().log("dbg", "" + creatures.size() + " creatures loaded");
		ArrayList<Creature> creaturesToRemove = new ArrayList<Creature>();
		for(Creature c : creatures)
		{	
			// A creature is dropped unless all three sections arrived; removals are collected
			// first because the list cannot be changed while the for-each loop iterates over it.
			if(c.getJoints() == null || c.getParts(Creature.ModelType.Parts) == null || c.getParts(Creature.ModelType.MechParts) == null)
			{
				creaturesToRemove.add(c);
				Log.getInstance().log("wrn", "Invalid creature found");
			}
		}
		for(Creature c : creaturesToRemove)
		{	
			creatures.remove(c);
		}
		creaturesToRemove.clear();
		
		return creatures.toArray(new Creature[0]);
	}

	public World readWorld() throws IOException, CommunicationErrorException
	{
		World world = new World();
		String request = "get /simulator/world wrldbnd,wrldwat,faces";
		ArrayList<String> response = sendRequest(request);
		printResponse(response);
		
		
		// format:
		// p - geometry data (vertices)
		// f - surface elements (indices of vertices), usually triangles
		// ~ - end of world definition

			
		ArrayList<Float> vertices = new ArrayList<Float>();
		ArrayList<Integer> facesIndices = new ArrayList<Integer>();
		int mode = 0;// 1 - vertices, 2 - surface elements
		PrimitiveType faceType = PrimitiveType.None;

		
		for (int i = 0; i < response.size(); i++) {
			String msg = response.get(i);
			// The wrldbnd and wrldwat values follow the colon and are read in any mode.
			if(msg.startsWith("wrldbnd")){
				world.setBoundaries(Integer.parseInt(msg.substring(msg.indexOf(":")+1)));
			}
			else if(msg.startsWith("wrldwat")){
				world.setWaterLevel(Float.parseFloat(msg.substring(msg.indexOf(":")+1)));
			}
			else if (msg.trim().equals("p")) {
				mode = 1;
			}
			else if (msg.trim().equals("f")) {
				mode = 2;
			}
			else if (msg.trim().equals("~"))
			{
				break;
			}
			else if (mode == 1) {
				// Vertex lines hold x y z separated by single spaces and are stored as x, z, y,
				// e.g. '1 2 3' adds 1, 3, 2, the same axis swap used for creatures.
				String[] v = msg.split(" ");
				vertices.add(Float.parseFloat(v[0]));
				vertices.add(Float.parseFloat(v[2]));
				vertices.add(Float.parseFloat(v[1]));
			}
			else if(mode == 2) {				
				String[] f = msg.split(" ");
				PrimitiveType type = PrimitiveType.None;
				// A face's vertex count sets its type: 3 is triangles, 4 is quads, and anything
				// else is None. The first face fixes the type for the whole mesh. A face of
				// another type logs an error and returns the world with boundaries and water level
				// but no geometry.
				if(f.length == 3)
				{
					type = PrimitiveType.Triangles;
				}
				else if(f.length == 4)
				{
					type = PrimitiveType.Quads;
				}
				if(faceType == PrimitiveType.None)
				{
					faceType = type;
				}
				else if(faceType != type)
				{
					Log.getInstance().log("err", "Unsupported terrain type (" + type + "!="+faceType+")");
					return world;
				}
				for(String s : f)
				{
					facesIndices.add(Integer.parseInt(s));
				}
			}
		}
	
		// The boxed lists are copied into primitive arrays for the index buffer and the 'pos'
		// attribute.
		float[] vb = new float[vertices.size()];
		for (int i = 0;i<vb.length;i++) {
			vb[i] = vertices.get(i);
		}
		int[] ib = new int[facesIndices.size()];
		for (int i = 0;i<ib.length;i++) {
			ib[i] = facesIndices.get(i);
		}
		Geometry geometry = new Geometry();
		VertexStream vs = new VertexStream();
		geometry.setVertexStream(vs);
		geometry.setPrimitiveType(faceType);
		IndexBuffer ibuf = new IndexBuffer();
		ibuf.setBuffer(ib);
		vs.setIndexBuffer(ibuf);
		FloatVertexAttrib pos = new FloatVertexAttrib("pos");
		pos.setBuffer(vb);
		vs.addAttrib(pos);
		geometry.updateBoundingBox();
		GeometryUtils.generateNormals(geometry);
		world.setGeometry(geometry);
		return world;
	}
	
	/**
	 * False before any connect and after closeConnection; otherwise it reflects the link's own
	 * state.
	 */
	public Boolean isConnected()
	{
		return comm != null && comm.isConnected();
	}
	

}
