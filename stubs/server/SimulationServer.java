/*
 * Stand-in for the simulation server, which can't be had here: serves a scene file of
 * "file PATH" ... "eof" blocks over the line protocol that Client speaks, one client after another,
 * on loopback. It runs no simulation: "call" only answers "ok".
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.SimulationServer -Dexec.args="SCENE [PORT]"
 */
package server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulationServer {
    private final Map<String, List<String>> blocks = new LinkedHashMap<>();
    private final ServerSocket serverSocket;

    public SimulationServer(BufferedReader scene, int port) throws IOException {
        List<String> block = null;
        String line;
        while ((line = scene.readLine()) != null) {
            if (line.startsWith("file ")) {
                block = new ArrayList<>();
                blocks.put(line.substring(5).trim(), block);
            } else if (line.equals("eof")) {
                block = null;
            } else if (block != null) {
                block.add(line);
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Serves clients one after another until the server socket is closed.
     */
    public void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), false, StandardCharsets.UTF_8)) {
                String request;
                while ((request = in.readLine()) != null) {
                    for (String line : answer(request.trim()))
                        out.print(line + "\n");
                    out.flush();
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed())
                    System.err.println("SimulationServer: " + e.getMessage());
            }
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private synchronized List<String> answer(String request) {
        String[] words = request.split("\\s+", 4);
        List<String> lines = new ArrayList<>();
        if (words[0].equals("get") && words.length > 1) {
            List<String> fields = words.length > 2 ? Arrays.asList(words[2].split(",")) : null;
            for (Map.Entry<String, List<String>> block : blocks.entrySet())
                if (matches(words[1], block.getKey())) {
                    lines.add("file " + block.getKey());
                    lines.addAll(select(block.getValue(), fields, true));
                    lines.add("eof");
                }
        } else if (words[0].equals("set") && words.length == 4) {
            List<String> block = select(blocks.getOrDefault(words[1], List.of()), List.of(words[2]), false);
            block.add(words[2] + ":" + words[3]);
            blocks.put(words[1], block);
        } else if (!words[0].equals("call") || words.length < 2) {
            lines.add("error " + (words[0].matches("get|set|call") ? "missing arguments" : "unknown request") + ": " + request);
            return lines;
        }
        lines.add("ok");
        return lines;
    }

    /**
     * A "+" segment matches any one segment; "(a,b{...},c{...})" matches a, b or c.
     */
    private static boolean matches(String pattern, String path) {
        String[] want = pattern.split("/");
        String[] have = path.split("/");
        if (want.length != have.length)
            return false;
        for (int i = 0; i < want.length; i++) {
            String segment = want[i].replaceAll("\\{[^}]*\\}", "");
            if (segment.startsWith("(") && segment.endsWith(")")) {
                if (!Arrays.asList(segment.substring(1, segment.length() - 1).split(",")).contains(have[i]))
                    return false;
            } else if (!segment.equals("+") && !segment.equals(have[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lines of the named fields (named true) or of the others (named false), a "field:~" value
     * with its lines up to "~"; with no names, all lines.
     */
    private static List<String> select(List<String> lines, List<String> fields, boolean named) {
        List<String> selected = new ArrayList<>();
        boolean wanted = false;
        boolean inValue = false;
        for (String line : lines) {
            if (inValue) {
                inValue = !line.equals("~");
            } else {
                wanted = fields == null || fields.contains(line.substring(0, Math.max(line.indexOf(':'), 0))) == named;
                inValue = line.endsWith(":~");
            }
            if (wanted)
                selected.add(line);
        }
        return selected;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: SimulationServer SCENE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9009;
        SimulationServer server;
        try (BufferedReader scene = new BufferedReader(new FileReader(args[0], StandardCharsets.UTF_8))) {
            server = new SimulationServer(scene, port);
        }
        System.out.println("SimulationServer: serving " + args[0] + " on 127.0.0.1:" + server.getPort());
        server.serve();
    }
}
