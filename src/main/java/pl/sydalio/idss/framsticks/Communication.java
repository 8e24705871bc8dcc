package pl.sydalio.idss.framsticks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Line protocol over TCP: one request a line; each answer ends with a line "ok", or with
 * "error TEXT" when the request failed.
 */
public class Communication {

	private Socket socket;
	private BufferedReader reader;
	private PrintWriter writer;

	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public void sendMessage(String message) throws IOException {
		writer.print(message + "\n");
		writer.flush();
		if (writer.checkError())
			throw new IOException("Sending failed");
	}

	/**
	 * Returns the answer's lines up to and including "ok".
	 */
	public ArrayList<String> readMessage() throws IOException, CommunicationErrorException, InterruptedException {
		ArrayList<String> lines = new ArrayList<String>();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.equals("error") || line.startsWith("error "))
				throw new CommunicationErrorException(line.substring("error".length()).trim());
			lines.add(line);
			if (line.equals("ok"))
				return lines;
		}
		throw new IOException("Connection closed by the server");
	}

	public void disconnect() throws IOException {
		if (socket != null)
			socket.close();
	}
}
