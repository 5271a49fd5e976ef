/*
 * Keeps one stub HTTP server for the whole JVM and lets the app's tests drive the app against it.
 * start and reset first try the copy of this class loaded by the system class loader, so every
 * Robolectric class loader shares that one server and its system property; only when that copy
 * can't be reached does a loader keep its own. The isolated rule wraps each test: newRun clears
 * the app's static per-run state before it, and settle afterwards waits, through busyThread and
 * the main looper, until no app code is left running on other threads. signIn, launch, started,
 * await and shows are the helpers tests call in between, and signIn reaches the server through
 * request and encode.
 */
package com.branotro.testsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branotro.handler.Database;
import com.branotro.main.JWTUtils;
import com.branotro.main.Search;
import com.branotro.main.SplashScreen;
import com.branotro.models.FullUser;
import com.branotro.stubserver.StubServer;
import com.branotro.util.Url;
import com.branotro.util.Utility;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared test support: the stand-in server of stubs/server, started once per JVM on a free
 * loopback port, with the app's Url setting ("branotro.server") pointed at it.
 */
public final class Backend {

	/**
	 * Set once by start and kept for the JVM; in a non-system loader it stays null whenever the
	 * system loader's copy answers instead.
	 */
	private static StubServer server;
	/**
	 * Package names built on first use by appPackages, under that method's lock.
	 */
	private static Set<String> appPackages;

	private Backend() {
	}

	/**
	 * Starts the server once and sets "branotro.server" before the app's Url class loads; returns
	 * the base address. Robolectric loads test classes in its own class loaders, so the one server
	 * is kept by this class as the system class loader has it.
	 */
	public static synchronized String start() {
		// A non-null answer means the system loader's copy did the work, and its base address is
		// returned as is.
		Object shared = onSystemLoader("start");
		if (shared != null) return (String) shared;
		// Port 0 takes any free port, and the property is set only after the server is up, so it
		// names the real address.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("branotro.server", server.baseUrl());
		}
		return server.baseUrl();
	}

	/** Reloads the server's data file and drops what earlier requests stored. */
	public static synchronized void reset() {
		// reset returns void, which onSystemLoader turns into "", so any non-null result means the
		// shared server was already reset there.
		if (onSystemLoader("reset") != null) return;
		start();
		server.reset();
	}

	private static Object onSystemLoader(String method) {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		// In the system loader's own copy the caller does the work itself; this also keeps the
		// reflective call from calling itself again.
		if (Backend.class.getClassLoader() == system) return null;
		try {
			// Loads and initialises this class in the system loader and calls the static method of
			// that name there, so that copy's static fields are the ones used.
			Object result = Class.forName(Backend.class.getName(), true, system).getMethod(method).invoke(null);
			// invoke gives null for a void method; mapping it to "" lets callers tell "handled
			// there" apart from "not handled".
			return result == null ? "" : result;
		} catch (InvocationTargetException e) {
			// An exception from the shared copy is passed on as its cause, not as the reflective
			// wrapper.
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			return null;      // not on the system class path: this loader keeps its own server
		}
	}

	/** Runs the main looper, with short pauses for the app's background tasks, until condition holds. */
	public static void await(BooleanSupplier condition, long timeoutMs) {
		// The condition is checked before the deadline, so one that turns true on the last pass
		// still passes.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Runs what background work has posted to the main thread so far, so callbacks can
			// change what condition looks at.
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
	 * A rule for each test of the app. Robolectric gives each test a new application, preferences
	 * and files, but the app's classes, and so their static fields, stay loaded from one test to
	 * the next. Before each test, the static state that belongs to one run of the app is put as a
	 * new run has it; after it, the work it left on background threads (tasks, loaders, uploads)
	 * finishes and reaches the main looper, so that none of it lands in the next test's server,
	 * preferences or windows.
	 */
	public static TestRule isolated() {
		return (base, description) -> new Statement() {
			@Override
			public void evaluate() throws Throwable {
				newRun();
				Throwable failure = null;
				try {
					base.evaluate();
				} catch (Throwable t) {
					failure = t;
				}
				// settle runs even after a failed test, so a failing test leaves no work behind
				// for the next one either.
				try {
					settle();
				} catch (Throwable t) {
					// The test's own failure wins; a settle failure is reported only when the test
					// itself passed.
					if (failure == null) failure = t;
				}
				if (failure != null) throw failure;
			}
		};
	}

	private static void settle() {
		// Twenty seconds for all leftover work; past that the test fails naming the last busy
		// thread, or null when only the main looper still had messages.
		long end = System.currentTimeMillis() + 20000;
		String busy;
		// Both checks are repeated together: idling the looper can start new background work, and
		// finished background work can post new messages.
		while ((busy = busyThread()) != null || !ShadowLooper.getShadowMainLooper().isIdle()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("background work still running after the test: " + busy);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void newRun() {
		// Closing before dropping the reference releases the earlier test's database handle.
		if (Database.dbHelper != null) Database.dbHelper.close();
		Database.dbHelper = null;                  // it keeps its first context, and so an earlier test's files
		Utility.uniqueIdSet.clear();               // the favourite ads
		Utility.viewedAdIds.clear();               // an ad's page view is counted once per run
		Utility.skipConfirmDialog = false;         // set by a run's first confirmed removal of a favourite
		Utility.checkAppUpdate = false;            // the update is offered once per run: AppUpdateTest's run
		Utility.latitude = Utility.longitude = null;   // the device's last position: none on a fresh install
		Utility.isLoginDialogShowing = false;      // set while a login dialog is open, as a test may leave it
	}

	/** A thread other than this one that runs the app's code (or decodes an image), or null. */
	private static String busyThread() {
		// Queued tasks count as busy as well as running ones.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) return "an AsyncTask";
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The calling thread runs this very scan, so its frames are skipped.
			if (thread.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement frame : thread.getValue()) {
				String type = frame.getClassName();
				// The package is the class name up to its last dot, so a frame of a.b.C$1 gives
				// a.b; a class with no package has dot -1 and is skipped.
				int dot = type.lastIndexOf('.');
				// Glide's image decoding counts as busy even though its package is not the app's.
				if (dot > 0 && appPackages().contains(type.substring(0, dot)) || type.equals("com.bumptech.glide.load.engine.DecodeJob"))
					return thread.getKey().getName() + " at " + frame;
			}
		}
		return null;
	}

	/** The packages of the app's code and its stand-ins, read from their source folders. */
	private static synchronized Set<String> appPackages() {
		if (appPackages == null) {
			appPackages = new HashSet<>();
			// Paths start from the basedir property, or the working directory when it is unset.
			String project = System.getProperty("basedir", ".");
			collect(new File(project, "src/main/java"), "");
			collect(new File(project, "stubs/java"), "");
		}
		return appPackages;
	}

	private static void collect(File dir, String pkg) {
		// Walks the tree depth first, adding the dotted path of every folder that directly holds a
		// file, so x/y/Z.java under a source root adds "x.y"; files at the root itself add
		// nothing.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) collect(file, pkg.isEmpty() ? file.getName() : pkg + "." + file.getName());
			else if (!pkg.isEmpty()) appPackages.add(pkg);
		}
	}

	/**
	 * Signs in at the server and stores the tokens and profile in the default preferences, and the
	 * user's row in the database, as LoginFragment's login does; returns the profile.
	 */
	public static JSONObject signIn(Context context, String email, String password) throws Exception {
		start();
		// A password grant sent as a form post; every value goes through encode.
		JSONObject token = new JSONObject(request("POST", Url.tokenUrl, null, "grant_type=password&email=" + encode(email)
				+ "&password=" + encode(password) + "&client_id=" + encode(Url.clientId)
				+ "&client_secret=" + encode(Url.clientKey) + "&scope=" + encode("read write-user")));
		String access = token.getString("access_token");
		// The user's uuid comes from the access token's own payload, and picks the profile to
		// fetch.
		String uuid = new JSONObject(JWTUtils.decodePayload(access)).getString("uuid");
		JSONObject user = new JSONObject(request("GET", Url.restUserUrl + "?uuid=" + uuid
				+ "&includePeople=true&includePermissions=true&sites=Branotro", access, null));
		// The expiry is now plus expires_in seconds as milliseconds, so expires_in 3600 gives now
		// + 3,600,000; commit writes synchronously, so the app sees these values once this method
		// returns. A profile without isMobileVerificationRequired is stored as true.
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
		Database database = new Database(context);
		database.openDatabase();
		database.saveUser(new FullUser(user));
		return user;
	}

	/** Whether a visible text view under view shows text. */
	public static boolean shows(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree, so its children are not searched.
		if (view.getVisibility() != View.VISIBLE) return false;
		// contentEquals compares the characters of any CharSequence, so styled text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** The app from its launcher: SplashScreen, then the search screen it opens. */
	public static Search launch() {
		start();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The intent the splash screen started is what builds the search screen.
		Search search = Robolectric.buildActivity(Search.class, Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return search;
	}

	/** The next intent the activity started, once it has; the platform's permission requests are passed over. */
	public static Intent started(Activity activity) {
		while (true) {
			// Each wait is up to 10 s; a permission request is taken off the queue and the loop
			// waits for the next intent.
			await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null, 10000);
			Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
			if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return intent;
		}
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
		// Codes of 400 and up have their body on the error stream; the body is read either way so
		// it can go into the failure message.
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Any code other than 200 fails the test, 201 and 204 included.
			if (code != 200) throw new AssertionError(method + " " + url + ": " + code + " " + body);
			return body.toString(StandardCharsets.UTF_8);
		}
	}

	private static String encode(String s) throws Exception {
		// Form encoding in UTF-8: a space becomes "+", so "read write-user" is sent as
		// "read+write-user".
		return URLEncoder.encode(s, "UTF-8");
	}
}
