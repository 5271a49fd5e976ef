package com.branotro.testsupport;

import android.content.Context;
import android.preference.PreferenceManager;

import com.branotro.main.JWTUtils;
import com.branotro.stubserver.StubServer;
import com.branotro.util.Url;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Shared test support: the stand-in server of stubs/server, started once per JVM on a free
 * loopback port, with the app's Url setting ("branotro.server") pointed at it.
 */
public final class Backend {

	private static StubServer server;

	private Backend() {
	}

	/**
	 * Starts the server once and sets "branotro.server" before the app's Url class loads; returns
	 * the base address. Robolectric loads test classes in its own class loaders, so the one server
	 * is kept by this class as the system class loader has it.
	 */
	public static synchronized String start() {
		Object shared = onSystemLoader("start");
		if (shared != null) return (String) shared;
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("branotro.server", server.baseUrl());
		}
		return server.baseUrl();
	}

	/** Reloads the server's data file and drops what earlier requests stored. */
	public static synchronized void reset() {
		if (onSystemLoader("reset") != null) return;
		start();
		server.reset();
	}

	private static Object onSystemLoader(String method) {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (Backend.class.getClassLoader() == system) return null;
		try {
			Object result = Class.forName(Backend.class.getName(), true, system).getMethod(method).invoke(null);
			return result == null ? "" : result;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			return null;      // not on the system class path: this loader keeps its own server
		}
	}

	/** Runs the main looper, with short pauses for the app's background tasks, until condition holds. */
	public static void await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Signs in at the server and stores the tokens and profile in the default preferences as
	 * LoginFragment's login does; returns the profile.
	 */
	public static JSONObject signIn(Context context, String email, String password) throws Exception {
		start();
		JSONObject token = new JSONObject(request("POST", Url.tokenUrl, null, "grant_type=password&email=" + encode(email)
				+ "&password=" + encode(password) + "&client_id=" + encode(Url.clientId)
				+ "&client_secret=" + encode(Url.clientKey) + "&scope=" + encode("read write-user")));
		String access = token.getString("access_token");
		String uuid = new JSONObject(JWTUtils.decodePayload(access)).getString("uuid");
		JSONObject user = new JSONObject(request("GET", Url.restUserUrl + "?uuid=" + uuid
				+ "&includePeople=true&includePermissions=true&sites=Branotro", access, null));
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("access_token", access)
				.putString("refresh_token", token.getString("refresh_token"))
				.putLong("prefAuthTimeOut", System.currentTimeMillis() + token.getLong("expires_in") * 1000L)
				.putString("myemail", user.getString("email"))
				.putString("myusrid", user.getString("id"))
				.putString("myuuid", user.getString("uuid"))
				.putString("userType", user.getString("userType"))
				.putInt("maxImageLimit", user.getJSONObject("Branotro").getInt("maxImageLimit"))
				.putBoolean("pref_isMobileVerificationRequired", user.optBoolean("isMobileVerificationRequired", true))
				.commit();
		return user;
	}

	private static String request(String method, String url, String token, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (token != null) connection.setRequestProperty("X-Access-Token", token);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			if (code != 200) throw new AssertionError(method + " " + url + ": " + code + " " + body);
			return body.toString(StandardCharsets.UTF_8);
		}
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
