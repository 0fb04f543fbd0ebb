/*
 * Stand-in for the app's API server and the statistics server, which can't be had: one small HTTP
 * server on a loopback port. It keeps what it is sent, so that a run or a test can see it, and
 * prints each request it handles.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private static final Pattern IGNORE_MSG = Pattern.compile("/\\((.*)\\)/ignore_msg\\.jwml");

	// every statistics upload taken, in order
	public static final List<JsonObject> uploads = new ArrayList<JsonObject>();
	// the ids ignored under each session
	public static final Map<String, List<Integer>> ignored = new HashMap<String, List<Integer>>();

	private static HttpServer server;

	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		Matcher ignore = IGNORE_MSG.matcher(path);
		JsonObject reply = new JsonObject();
		if (ignore.matches()) {
			JsonArray ids = new JsonArray();
			synchronized (ignored) {
				List<Integer> kept = ignored.computeIfAbsent(ignore.group(1), k -> new ArrayList<Integer>());
				for (JsonElement id : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("ids")) {
					kept.add(id.getAsJsonObject().get("id").getAsInt());
					ids.add(id);
				}
			}
			reply.add("ids", ids);
			answer(exchange, 200, reply);
		} else if (path.equals("/netsend/android/userStatistics.jsp")) {
			JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
			synchronized (uploads) {
				uploads.add(upload);
			}
			reply.addProperty("events", upload.has("events") ? upload.getAsJsonArray("events").size() : 0);
			reply.addProperty("statistics", upload.has("statistics") ? upload.getAsJsonArray("statistics").size() : 0);
			answer(exchange, 200, reply);
		} else {
			answer(exchange, 404, reply);
		}
	}

	private static void answer(HttpExchange exchange, int code, JsonObject reply) throws IOException {
		byte[] data = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
