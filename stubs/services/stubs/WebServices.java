/*
 * Stand-in for the game's web services: not the real ones. One HTTP server on PORT answers
 *   GetServers.ashx      the server list, from stubs/serverlist.txt (serverList may be changed),
 *   SetStep.ashx         records each reported query in steps,
 *   *.apk                an update package, answered with 200,
 *   index.php/Reg, /Login  the Joy88 sign-in service, with accounts kept in memory.
 * Requests for the sign-in host reach it through the JVM's http.proxyHost and http.proxyPort.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServices {
	public static final int PORT = 17080;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	public static String serverList;
	public static final List<String> steps = new CopyOnWriteArrayList<>();
	private static final Map<String, String> accounts = new ConcurrentHashMap<>();
	private static final List<String> names = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		serverList = new String(Files.readAllBytes(Paths.get("stubs/serverlist.txt")), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/GetServers.ashx", exchange -> answer(exchange, 200, serverList));
		server.createContext("/SetStep.ashx", exchange -> {
			steps.add(exchange.getRequestURI().getQuery());
			answer(exchange, 200, "ok");
		});
		server.createContext("/index.php/Reg", exchange -> answer(exchange, 200, register(form(exchange))));
		server.createContext("/index.php/Login", exchange -> answer(exchange, 200, login(form(exchange))));
		// Every path ending in .apk gets 200 with the short text "update package" as its body
		// rather than an archive, so a download from here is never an installable package.
		server.createContext("/", exchange -> {
			boolean apk = exchange.getRequestURI().getPath().endsWith(".apk");
			answer(exchange, apk ? 200 : 404, apk ? "update package" : "not found");
		});
		server.start();
	}

	private static String register(Map<String, String> form) {
		String name = form.get("username"), check = check(name, form.get("password"));
		if (check != null)
			return check;
		if (accounts.putIfAbsent(name, form.get("password")) != null)
			return result("1107");
		names.add(name);
		return result("1105");
	}

	private static String login(Map<String, String> form) {
		String name = form.get("username"), password = form.get("password"), check = check(name, password);
		if (check != null)
			return check;
		if (!password.equals(accounts.get(name)))
			return result("1104");
		return "{\"code\":\"1001\",\"msgid\":\"1001\",\"uid\":\"" + (10001 + names.indexOf(name)) + "\",\"token\":\""
				+ UUID.randomUUID() + "\",\"email_status\":\"0\"}";
	}

	/** Names are 4 to 16 letters, digits or '_'; passwords 6 to 16 characters. */
	private static String check(String name, String password) {
		if (name == null || !name.matches("\\w{4,16}"))
			return result("1101");
		if (password == null || password.length() < 6 || password.length() > 16)
			return result("1102");
		return null;
	}

	private static String result(String msgid) {
		return "{\"code\":\"" + msgid + "\",\"msgid\":\"" + msgid + "\"}";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
