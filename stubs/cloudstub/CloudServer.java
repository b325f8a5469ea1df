// Stand-in for the maker's cloud back-office server (not the real service): a small JDK HTTP server
// on localhost that keeps, in memory, one store, its outlets and the synced rows per account.
package cloudstub;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Usage: CloudServer PORT EMAIL:PASSWORD[:multi]... ("multi" gives a multi-outlet subscription). */
public class CloudServer {
	private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final HttpServer server;

	public CloudServer(int port, String... accountSpecs) throws Exception {
		for (String spec : accountSpecs) {
			String[] part = spec.split(":");
			String storeId = UUID.randomUUID().toString();
			JSONObject store = new JSONObject().put("id", storeId).put("name", part[0]).put("friendlyUid", part[0].split("@")[0]);
			accounts.put(part[0], new JSONObject().put("email", part[0]).put("password", part[1]).put("multiOutlet", part.length > 2 && part[2].equals("multi"))
					.put("customerId", UUID.randomUUID().toString()).put("storeId", storeId).put("store", store).put("rows", new JSONObject()));
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		String[] specs = new String[args.length - 1];
		System.arraycopy(args, 1, specs, 0, specs.length);
		new CloudServer(Integer.parseInt(args[0]), specs);
		System.out.println("Cloud stand-in listening on http://localhost:" + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/autologin")) {
				String email = tokens.remove(String.valueOf(exchange.getRequestURI().getQuery()).replace("token=", ""));
				reply(exchange, email == null ? 403 : 200, "<html><body>" + (email == null ? "Invalid or used token" : "Signed in as " + email) + "</body></html>");
				return;
			}
			JSONObject account = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			if (account == null) {
				reply(exchange, 401, new JSONObject().put("msg", "Wrong e-mail or password.").toString());
				return;
			}
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			JSONObject answer = answer(path, account, body);
			reply(exchange, answer == null ? 404 : answer.optInt("code", 200), (answer == null ? new JSONObject().put("msg", "Unknown request " + path) : answer).toString());
		} catch (Exception e) {
			try {
				reply(exchange, 500, new JSONObject().put("msg", String.valueOf(e)).toString());
			} catch (Exception ignored) {
			}
		}
	}

	private JSONObject authenticate(String header) {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String[] user = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		JSONObject account = accounts.get(user[0]);
		return account != null && user.length == 2 && account.getString("password").equals(user[1]) ? account : null;
	}

	private synchronized JSONObject answer(String path, JSONObject account, JSONObject body) {
		JSONObject rows = account.getJSONObject("rows");
		JSONObject store = account.getJSONObject("store");
		switch (path) {
			case "/api/login":
			case "/api/check":
				return new JSONObject().put("customerId", account.get("customerId")).put("storeId", account.get("storeId"));
			case "/api/empty":
				if (!account.get("customerId").equals(body.opt("customerId")) || !account.get("storeId").equals(body.opt("storeId"))) {
					return new JSONObject().put("code", 404).put("msg", "No such store in this account.");
				}
				return new JSONObject().put("empty", rows.isEmpty());
			case "/api/info":
				long max = 0;
				for (String type : rows.keySet()) {
					for (String id : rows.getJSONObject(type).keySet()) {
						max = Math.max(max, rows.getJSONObject(type).getJSONObject(id).optLong("lastUpdateTime"));
					}
				}
				return new JSONObject().put("schemaVersion", 2).put("multiOutlet", account.get("multiOutlet")).put("maxLastUpdateTime", max == 0 ? null : max);
			case "/api/store":
				return new JSONObject().put("store", store);
			case "/api/outlets":
				return new JSONObject().put("outlets", rows.optJSONObject("Outlet", new JSONObject()));
			case "/api/download":
				JSONObject changed = new JSONObject();
				for (String type : rows.keySet()) {
					for (String id : rows.getJSONObject(type).keySet()) {
						JSONObject row = rows.getJSONObject(type).getJSONObject(id);
						if (row.getLong("_received") > body.optLong("since")) {
							changed.put(type, changed.optJSONObject(type, new JSONObject()).put(id, row));
						}
					}
				}
				return new JSONObject().put("rows", changed);
			case "/api/upload":
				JSONObject upload = body.getJSONObject("rows");
				int count = 0;
				long now = System.currentTimeMillis();
				for (String type : upload.keySet()) {
					for (String id : upload.getJSONObject(type).keySet()) {
						JSONObject row = upload.getJSONObject(type).getJSONObject(id);
						count++;
						if (type.equals("Store")) {
							for (String key : new String[] { "name", "friendlyUid", "defaultOutletId" }) {
								store.putOpt(key, row.opt(key));
							}
							continue;
						}
						rows.put(type, rows.optJSONObject(type, new JSONObject()).put(id, row.put("_received", now)));
						if (type.equals("Outlet") && !store.has("defaultOutletId")) {
							store.put("defaultOutletId", id);
						}
					}
				}
				return new JSONObject().put("count", count);
			case "/api/autologin":
				String token = UUID.randomUUID().toString();
				tokens.put(token, account.getString("email"));
				return new JSONObject().put("url", "http://localhost:" + getPort() + "/autologin?token=" + token);
			default:
				return null;
		}
	}

	private void reply(HttpExchange exchange, int code, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text.startsWith("<") ? "text/html; charset=UTF-8" : "application/json");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
