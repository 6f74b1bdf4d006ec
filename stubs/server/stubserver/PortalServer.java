// Stand-in for the valtaTec portal (/v1/...): checks each request's HMAC-SHA1 signature, serves regions, beacons and triggers from stubs/data/portal.json, keeps what the app posts in memory.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PortalServer implements HttpHandler {

	private final JsonObject mData;
	private final String mClientId;
	private final byte[] mKey;

	/** Device info posted to device/update: device id -> info. */
	public final Map<String, JsonObject> devices = new ConcurrentHashMap<String, JsonObject>();
	/** Proximity events posted to proxnfy, in arrival order. */
	public final List<JsonObject> events = new CopyOnWriteArrayList<JsonObject>();
	/** Trigger actions posted to trigger/action ({tid, event}), in arrival order. */
	public final List<JsonObject> actions = new CopyOnWriteArrayList<JsonObject>();

	public PortalServer(File dataDir) throws IOException {
		mData = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "portal.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject client = mData.getAsJsonObject("client");
		mClientId = client.get("id").getAsString();
		mKey = Base64.getUrlDecoder().decode(client.get("secret").getAsString());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String uri = exchange.getRequestURI().toString();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubServer.parseForm(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		// The signed text is the path and query before "&signature=", and for posts the body after it.
		int cut = uri.indexOf("&signature=");
		String signed = (cut < 0 ? uri : uri.substring(0, cut)) + ("POST".equals(method) ? body : "");
		if (!mClientId.equals(query.get("client")) || query.get("device") == null
				|| !sign(signed).equals(query.get("signature"))) {
			error(exchange, 403, "Unknown client or bad signature");
			return;
		}

		JsonObject reply = new JsonObject();
		if ("GET".equals(method) && "/v1/ibeacon/specs".equals(path)) {
			reply.add("ibeaconlist", mData.get("regions"));
		} else if ("GET".equals(method) && "/v1/ibeacon/beacons".equals(path)) {
			reply.add("ibeacons", mData.get("beacons"));
		} else if ("GET".equals(method) && "/v1/trigger/list".equals(path)) {
			reply.add("triggerlist", mData.get("triggers"));
		} else if ("POST".equals(method) && "/v1/device/update".equals(path)) {
			devices.put(query.get("device"), JsonParser.parseString(body).getAsJsonObject());
			reply.addProperty("success", true);
		} else if ("POST".equals(method) && "/v1/trigger/action".equals(path)) {
			JsonObject action = JsonParser.parseString(body).getAsJsonObject();
			JsonObject trigger = findTrigger(action.get("tid").getAsString());
			if (trigger == null) {
				error(exchange, 404, "Unknown trigger");
				return;
			}
			actions.add(action);
			// A trigger fires unless its data says "fire": false.
			reply.addProperty("fire", !trigger.has("fire") || trigger.get("fire").getAsBoolean());
		} else if ("POST".equals(method) && "/v1/proxnfy".equals(path)) {
			for (JsonElement event : JsonParser.parseString(body).getAsJsonArray()) {
				events.add(event.getAsJsonObject());
			}
			reply.addProperty("success", true);
		} else {
			error(exchange, 404, "Not found: " + path);
			return;
		}
		StubServer.send(exchange, 200, reply);
	}

	private JsonObject findTrigger(String tid) {
		for (JsonElement element : mData.getAsJsonArray("triggers")) {
			if (tid.equals(element.getAsJsonObject().get("tid").getAsString())) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** HMAC-SHA1 of the text with the client secret, URL-safe Base64 without padding. */
	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(mKey, "HmacSHA1"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An error is answered as plain text. */
	private static void error(HttpExchange exchange, int status, String message) throws IOException {
		byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
