// Stand-in for the servers the app talks to, on 127.0.0.1: the app backend (/app/...), the SPNS push server (/api/...), the valtaTec portal (/v1/...). State in memory, data in stubs/data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	private final HttpServer mServer;
	private final JsonObject mBackendData;

	/** Scans recorded per device: device id -> code ids. */
	public final Map<String, List<String>> scans = new HashMap<String, List<String>>();
	/** Users attached per device: device id -> user id. */
	public final Map<String, String> users = new HashMap<String, String>();
	/** When set, /app/contents/ answers with this error message instead of the content. */
	public volatile String contentsError;
	/** The push server stand-in, for the tests to read its state. */
	public final PushServer push;
	/** The valtaTec portal stand-in, for the tests to read its state. */
	public final PortalServer portal;

	public StubServer(int port, File dataDir) throws IOException {
		mBackendData = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "backend.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/app/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend(exchange);
			}
		});
		mServer.createContext("/api/", push = new PushServer(dataDir));
		mServer.createContext("/v1/", portal = new PortalServer(dataDir));
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	private synchronized void backend(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String[] parts = path.split("/");
		// parts: "", "app", resource, [id]
		String resource = parts.length > 2 ? parts[2] : "";
		String id = parts.length > 3 ? parts[3] : null;
		JsonObject reply = new JsonObject();

		if ("contents".equals(resource) && contentsError != null) {
			reply = error(contentsError);
		} else if ("contents".equals(resource) && "GET".equals(exchange.getRequestMethod())) {
			reply.add("tutorialItems", mBackendData.get("tutorialItems"));
			reply.add("helpItems", mBackendData.get("helpItems"));
		} else if ("codes".equals(resource)) {
			String code = form.get("code");
			if (query.get("app_id") == null || code == null) {
				reply = error("app_id and code are required");
			} else {
				JsonObject known = findCode("code", code);
				if (known != null) {
					JsonObject answer = known.deepCopy();
					answer.remove("code");
					reply.add("code", answer);
				}
			}
		} else if ("scans".equals(resource)) {
			String codeId = form.get("code_id");
			if (id == null || codeId == null) {
				reply = error("device and code_id are required");
			} else if (findCode("identifier", codeId) == null) {
				reply = error("Unknown code " + codeId);
			} else {
				if (!scans.containsKey(id)) {
					scans.put(id, new ArrayList<String>());
				}
				scans.get(id).add(codeId);
				reply.addProperty("success", true);
			}
		} else if ("identifiers".equals(resource)) {
			String userId = form.get("user_id");
			if (id == null || userId == null || userId.isEmpty()) {
				reply = error("device and user_id are required");
			} else {
				users.put(id, userId);
				reply.addProperty("success", true);
			}
		} else {
			send(exchange, 404, error("Not found: " + path));
			return;
		}
		send(exchange, 200, reply);
	}

	private JsonObject findCode(String key, String value) {
		JsonArray codes = mBackendData.getAsJsonArray("codes");
		for (JsonElement element : codes) {
			JsonObject code = element.getAsJsonObject();
			if (value.equals(code.get(key).getAsString())) {
				return code;
			}
		}
		return null;
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("errorMsg", message);
		JsonObject reply = new JsonObject();
		reply.add("error", error);
		return reply;
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> values = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** Usage: StubServer PORT [DATA_DIR]; listens on 127.0.0.1 until stopped. */
	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		server.start();
		System.out.println("Stub server on http://127.0.0.1:" + server.getPort());
	}
}
