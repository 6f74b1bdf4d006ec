// Stand-in for the SPNS push server (/api/apids/...): devices and their tags in memory, the app secret from stubs/data/push.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements HttpHandler {

	private final String mSecret;

	/** Registered devices: token -> the JSON body of their registration (tags, quiettime, tz). */
	public final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();

	public PushServer(File dataDir) throws IOException {
		mSecret = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "push.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject().get("secret").getAsString();
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// parts: "", "api", "apids", device, ["tags", [tag]]
		String[] parts = exchange.getRequestURI().getPath().split("/");
		JsonObject reply = new JsonObject();
		if (!mSecret.equals(exchange.getRequestHeaders().getFirst("X-SPNS-Secret"))) {
			StubServer.send(exchange, 401, reply);
			return;
		}
		if (parts.length < 4 || !"apids".equals(parts[2]) || (parts.length > 4 && !"tags".equals(parts[4])) || parts.length > 6) {
			StubServer.send(exchange, 404, reply);
			return;
		}
		String device = parts[3];
		if (parts.length == 4 && "PUT".equals(method)) {
			devices.put(device, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
			StubServer.send(exchange, 200, reply);
			return;
		}
		JsonObject registered = devices.get(device);
		if (registered == null) {
			StubServer.send(exchange, 404, reply);
			return;
		}
		if (!registered.has("tags")) {
			registered.add("tags", new JsonArray());
		}
		JsonArray tags = registered.getAsJsonArray("tags");
		if (parts.length == 4 && "DELETE".equals(method)) {
			devices.remove(device);
		} else if (parts.length == 5 && "GET".equals(method)) {
			reply.add("tags", tags);
		} else if (parts.length == 6 && ("PUT".equals(method) || "DELETE".equals(method))) {
			JsonPrimitive tag = new JsonPrimitive(parts[5]);
			tags.remove(tag);
			if ("PUT".equals(method)) {
				tags.add(tag);
			}
		} else {
			StubServer.send(exchange, 405, reply);
			return;
		}
		StubServer.send(exchange, 200, reply);
	}
}
