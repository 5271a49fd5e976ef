/*
 * Every request goes through send, which opens a new HttpURLConnection, adds Accept, the token and
 * the extra headers, writes an optional body and reads the whole reply as UTF-8 text. The plain
 * GET helpers return that text, or null on an exception; the JSON helpers parse it with toJson and
 * let exceptions reach the caller. responseCode and responseBody are instance state that each call
 * overwrites, so they belong to the last request, and one instance can't serve two requests at the
 * same time.
 */
package com.branotro.util;

import android.app.Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client for the server at Url's addresses. Each request sends the stored access
 * token as X-Access-Token (read when the request is made, so a request repeated after
 * Utility.refreshAccessToken carries the new one) and the entries of headers. responseCode and
 * responseBody hold the last reply, error replies included: the server answers with a JSON body
 * either way, and the JSON methods return it parsed. A 401 is left to the caller, which refreshes
 * the token and repeats the request once.
 */
public class RestClient {

	/**
	 * Target of fetchUrl, execute and login; requestNewToken overwrites it with the token address.
	 */
	public String url;
	public int responseCode;
	public String responseBody;
	/** The body of the last execute(). */
	public String response;
	/**
	 * Applied after Accept and the token, so an entry with either name replaces it; Content-Type
	 * is set later and can't be replaced from here.
	 */
	public final HashMap<String, String> headers = new HashMap<>();

	public RestClient() {
	}

	public RestClient(String url) {
		this.url = url;
	}

	public void fetchUrl() throws Exception {
		send("GET", url, null, null, true);
	}

	public void execute() throws Exception {
		fetchUrl();
		response = responseBody;
	}

	/** GET; the body is returned and kept in responseBody, null when no reply came. */
	public String getResponse(String requestUrl) {
		try {
			return send("GET", requestUrl, null, null, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * executeGet, getGeneral, getJsonArrayString and sendCounter all make the same GET;
	 * sendCounter drops the reply.
	 */
	public String executeGet(String requestUrl) {
		return getResponse(requestUrl);
	}

	public String getGeneral(String requestUrl) {
		return getResponse(requestUrl);
	}

	public String getJsonArrayString(String requestUrl) {
		return getResponse(requestUrl);
	}

	public void sendCounter(String requestUrl) {
		getResponse(requestUrl);
	}

	public JSONObject postJson(String requestUrl, JSONObject body) throws Exception {
		// The reply is parsed whatever its status, so an error reply that isn't a JSON object
		// throws a JSONException.
		return toJson(send("POST", requestUrl, "application/json; charset=utf-8", bytes(body.toString()), true));
	}

	/** A POST without the access token, for calls made before anyone signs in. */
	public JSONObject postJsonAsGuest(String requestUrl, JSONObject body) throws Exception {
		return toJson(send("POST", requestUrl, "application/json; charset=utf-8", bytes(body.toString()), false));
	}

	public JSONObject putJson(String requestUrl, JSONObject body) throws Exception {
		return toJson(send("PUT", requestUrl, "application/json; charset=utf-8", bytes(body.toString()), true));
	}

	public JSONObject putForm(String requestUrl, Map<String, String> fields) throws Exception {
		return toJson(send("PUT", requestUrl, "application/x-www-form-urlencoded", bytes(form(fields)), true));
	}

	/**
	 * An empty reply, as with a 204, comes back as an empty JSONObject.
	 */
	public JSONObject delete(String requestUrl) throws Exception {
		return toJson(send("DELETE", requestUrl, null, null, true));
	}

	/**
	 * The token request (a form POST to this client's url, the token address). The reply is
	 * returned parsed whatever its status, so a failed sign-in shows the server's message.
	 */
	public JSONObject login(Activity activity, HashMap params) throws Exception {
		// Keys and values may be of any type, because form() turns each into text with
		// String.valueOf.
		return toJson(send("POST", url, "application/x-www-form-urlencoded", bytes(form(params)), false));
	}

	/**
	 * Without a refresh token: an app token from the client credentials grant, stored as the
	 * access token.
	 */
	public void requestNewToken() throws Exception {
		HashMap<String, String> params = new HashMap<>();
		params.put("grant_type", "client_credentials");
		params.put("client_id", Url.clientId);
		params.put("client_secret", Url.clientSecret);
		params.put("scope", "read");
		// Repoints this client at the token address, so later fetchUrl or login calls on the same
		// instance go there too.
		url = Url.tokenUrl;
		JSONObject result = login(null, params);
		if (responseCode != 200 || !result.has("access_token")) {
			throw new IllegalStateException("token request failed: " + responseCode);
		}
		Utility.saveAccessToken(result.getString("access_token"));
	}

	/** A multipart upload of one file (part "file") with the given fields. */
	public JSONObject uploadImage(String requestUrl, HashMap fields, String localPath, String fileName) throws Exception {
		// Each part opens with two dashes and the boundary, and the body ends with the boundary
		// followed by two more dashes.
		String boundary = "----branotro" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// String concatenation writes a null field value as the text null.
		for (Object key : fields.keySet()) {
			body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ fields.get(key) + "\r\n"));
		}
		body.write(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n"));
		// The whole file is read into memory first, since send takes a byte array.
		try (InputStream in = new FileInputStream(new File(localPath))) {
			copy(in, body);
		}
		body.write(bytes("\r\n--" + boundary + "--\r\n"));
		return toJson(send("POST", requestUrl, "multipart/form-data; boundary=" + boundary, body.toByteArray(), true));
	}

	private String send(String method, String requestUrl, String contentType, byte[] body, boolean withToken) throws Exception {
		// Cleared first, so after an exception a 0 code and a null body mean no reply was read.
		responseCode = 0;
		responseBody = null;
		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", "application/json");
			// Guest calls get an empty token, which the length check skips, so no X-Access-Token
			// header is sent.
			String token = withToken ? Utility.getAccessToken() : "";
			if (token.length() > 0) {
				connection.setRequestProperty("X-Access-Token", token);
			}
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			responseCode = connection.getResponseCode();
			// getInputStream throws for codes of 400 and up, so error bodies come from
			// getErrorStream, which is null when the reply has no body.
			InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			// A null stream leaves responseBody as an empty string, not null.
			if (in != null) {
				try (InputStream stream = in) {
					copy(stream, read);
				}
			}
			responseBody = new String(read.toByteArray(), StandardCharsets.UTF_8);
			return responseBody;
		} finally {
			connection.disconnect();
		}
	}

	/** An empty body (a reply without content) gives an empty object. */
	private static JSONObject toJson(String body) throws Exception {
		// Any other text must be a JSON object; an array throws a JSONException.
		return body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
	}

	/**
	 * Joins URL-encoded key=value pairs with &: a key q with the value x y gives q=x+y, and an
	 * empty map gives an empty body.
	 */
	private static String form(Map<?, ?> fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<?, ?> field : fields.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
		}
		return form.toString();
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}
}
