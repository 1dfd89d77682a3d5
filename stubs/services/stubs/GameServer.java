/*
 * Stand-in for the game's server: not the game. It takes TCP connections on PORT and answers
 * each command line ("cmd TAB method TAB json") with the same line, so a command comes back to
 * the page method that sent it.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	public static final int PORT = 17001;
	private static ServerSocket server;
	private static final List<Socket> clients = new CopyOnWriteArrayList<>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		final ServerSocket listening = server;
		new Thread(() -> {
			try {
				while (true)
					serve(listening, listening.accept());
			} catch (IOException closed) {
			}
		}, "game-server").start();
	}

	/** Closes the server and every connection, as when the server goes away. */
	public static synchronized void stop() throws IOException {
		if (server != null)
			server.close();
		server = null;
		for (Socket client : clients)
			client.close();
		clients.clear();
	}

	private static void serve(ServerSocket listening, Socket client) throws IOException {
		synchronized (GameServer.class) {
			if (listening.isClosed()) { // stopped while this connection waited to be taken
				client.close();
				return;
			}
			clients.add(client);
		}
		new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
				OutputStream out = client.getOutputStream();
				String line;
				while ((line = in.readLine()) != null)
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException closed) {
			}
			clients.remove(client);
		}, "game-client").start();
	}
}
