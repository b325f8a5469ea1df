/*
 * Sends every request as a JSON POST to <server>/api/<name> and turns the reply into a result. The
 * methods that take a URL and credentials use them as given. The rest go through call, which
 * rereads the store's properties on every request, so changed settings apply at once. Each request
 * passes through post to build the header, then json to parse the body, and call also passes it
 * through answer, which throws on any status but 200. One Jersey client, created with the
 * singleton, carries every request.
 */
package com.telvelix.webservice;

import com.telvelix.PosException;
import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.model.util.DataProvider;
import com.telvelix.util.AESencrp;
import com.pelbeno.rest.service.PosResponse;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Jersey client of the cloud back office. Passwords arrive AES-encrypted as stored and go out as
 * HTTP basic authentication; calls without a server URL use the stored settings.
 */
public class PosWebService {
	private static PosWebService instance;
	private final Client client = Client.create();

	private PosWebService() {
		// A server that can't be reached fails after 5 s, and a reply slower than 60 s fails the
		// call with an exception.
		client.setConnectTimeout(5000);
		client.setReadTimeout(60000);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one client.
	 */
	public static synchronized PosWebService get() {
		if (instance == null) {
			instance = new PosWebService();
		}
		return instance;
	}

	public PosResponse checkConnection(String serverUrl, String username, String encryptedPassword, String terminalId) throws Exception {
		ClientResponse response = post(serverUrl, username, encryptedPassword, "check", new JSONObject().put("terminalId", terminalId)); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike call, a non-200 status does not throw here: the code goes back to the caller with
		// the parsed body, which for a non-JSON reply holds a msg of status and text.
		return new PosResponse(response.getStatus(), json(response));
	}

	public PosResponse checkConnection() throws Exception {
		Store store = StoreDAO.getRestaurant();
		return checkConnection(serverUrl(store), store.getProperty("web.service.username"), store.getProperty("web.service.password"), String.valueOf(DataProvider.get().getCurrentTerminal().getId())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public PosResponse login(String serverUrl, String username, String encryptedPassword, String terminalId) throws Exception {
		ClientResponse response = post(serverUrl, username, encryptedPassword, "login", new JSONObject().put("terminalId", terminalId)); //$NON-NLS-1$ //$NON-NLS-2$
		return new PosResponse(response.getStatus(), json(response));
	}

	public boolean isRemoteAccountEmty(String serverUrl, String username, String encryptedPassword, String customerId, String storeId) throws Exception {
		// A refusal throws through answer, and a reply without the empty key throws a
		// JSONException from getBoolean.
		return answer(post(serverUrl, username, encryptedPassword, "empty", new JSONObject().put("customerId", customerId).put("storeId", storeId))).getBoolean("empty"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public boolean isCloudConfigured() {
		Store store = StoreDAO.getRestaurant();
		// Checks only that a username and password are stored; the URL may be blank because
		// serverUrl falls back to a default.
		return StringUtils.isNotBlank(store.getProperty("web.service.username")) && StringUtils.isNotBlank(store.getProperty("web.service.password")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Asks the server with the stored settings; false when not configured, refused or unreachable. */
	public boolean isConnected() {
		try {
			// The configuration check comes first, so an unconfigured store never sends a request.
			return isCloudConfigured() && checkConnection().getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		}
	}

	public String getOroHubAutoLoginTokenUrl() throws Exception {
		return call("autologin", new JSONObject()).getString("url"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isNewSchema() throws Exception {
		// Schema version 2 or above counts as new; every info-based method makes its own request.
		return call("info", new JSONObject()).getInt("schemaVersion") >= 2; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean hasMultiOutletSubscription() throws Exception {
		return call("info", new JSONObject()).getBoolean("multiOutlet"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Date getMaxLastUpdateTime() throws Exception {
		JSONObject info = call("info", new JSONObject()); //$NON-NLS-1$
		// The server sends milliseconds since the epoch; a reply without the key gives null rather
		// than a zero date.
		return info.has("maxLastUpdateTime") ? new Date(info.getLong("maxLastUpdateTime")) : null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Store getStore() throws Exception {
		return SyncService.fromJson(call("store", new JSONObject()).getJSONObject("store"), new Store()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<Outlet> getOutlets(boolean includeInactive) throws Exception {
		// The rows arrive keyed by id and the keys are dropped, so the list order follows
		// JSONObject key iteration, which is not fixed.
		JSONObject rows = call("outlets", new JSONObject().put("includeInactive", includeInactive)).getJSONObject("outlets"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<Outlet> outlets = new ArrayList<>();
		for (String id : rows.keySet()) {
			outlets.add(SyncService.fromJson(rows.getJSONObject(id), new Outlet()));
		}
		return outlets;
	}

	/** Cloud rows received after since (all when null), as {entity: {id: row}}. */
	JSONObject download(Date since) throws Exception {
		// A null since goes out as 0 ms, which asks for the full history.
		return call("download", new JSONObject().put("since", since == null ? 0 : since.getTime())).getJSONObject("rows"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	int upload(JSONObject rows) throws Exception {
		// The server's count is what upload and sync print as the uploaded number.
		return call("upload", new JSONObject().put("rows", rows)).getInt("count"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private JSONObject call(String api, JSONObject body) throws Exception {
		Store store = StoreDAO.getRestaurant();
		return answer(post(serverUrl(store), store.getProperty("web.service.username"), store.getProperty("web.service.password"), api, body)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private ClientResponse post(String serverUrl, String username, String encryptedPassword, String api, JSONObject body) throws Exception {
		// The stored password is decrypted only here, joined to the username with a colon and
		// Base64-encoded as basic authentication requires.
		String auth = Base64.getEncoder().encodeToString((username + ":" + AESencrp.decrypt(encryptedPassword)).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		return client.resource(StringUtils.removeEnd(serverUrl, "/") + "/api/" + api).header("Authorization", "Basic " + auth) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.type("application/json").post(ClientResponse.class, body.toString()); //$NON-NLS-1$
	}

	/** The reply's JSON; a refusal throws its message. */
	private JSONObject answer(ClientResponse response) {
		JSONObject json = json(response);
		// The body is read before the status check so that a refusal can carry the server's msg;
		// optString gives an empty message when there is none.
		if (response.getStatus() != 200) {
			throw new PosException(json.optString("msg")); //$NON-NLS-1$
		}
		return json;
	}

	private JSONObject json(ClientResponse response) {
		String text = response.getEntity(String.class);
		// A body that does not start with a brace, such as an HTML error page, is wrapped so
		// callers always get JSON; for example, a 502 with the text Bad Gateway becomes msg "502
		// Bad Gateway".
		return text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("msg", response.getStatus() + " " + text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private String serverUrl(Store store) {
		String url = store.getProperty("web.service.url"); //$NON-NLS-1$
		return StringUtils.isBlank(url) ? System.getProperty("web.service.url", "http://localhost:8686") : url; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
