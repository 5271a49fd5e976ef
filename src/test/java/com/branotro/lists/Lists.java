/*
 * Helpers shared by the favourites, own-ads and saved-search tests. start resets the backend,
 * signs in and launches the app to its search screen. Both open variants build an activity from an
 * intent and then idle the main looper, so the activity's posted work has run before the caller
 * looks at it. shows and find walk a view tree depth-first, skipping subtrees that are not
 * visible; clickInDialog pairs find with a click. getArray and get read the server directly,
 * bypassing the UI, so tests can check what the screens changed.
 */
package com.branotro.lists;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.branotro.main.Search;
import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Test support for the saved searches, favourites and own ads jobs: the app from its start, signed in. */
final class Lists {

	/**
	 * The private and the dealer account used across the tests; on the own-ads screen the dealer
	 * sees four tabs and the private user three.
	 */
	static final String PRIVATE = "matti.meikalainen@example.com", DEALER = "myynti@moottoripaja.example";

	private Lists() {
	}

	/** Signs in as LoginFragment does, the stored user included, then starts the app: the launcher and the search screen. */
	static Search start(String email, String password) throws Exception {
		// Reset comes before sign-in, so the signed-in user's data is the reset state, not what an
		// earlier test left.
		Backend.reset();
		Backend.signIn(RuntimeEnvironment.getApplication(), email, password);
		return Backend.launch();
	}

	/** Builds and shows the activity the intent names. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
		// The cast is unchecked: T comes from the caller, and a mismatch with the intent's class
		// only shows as a ClassCastException where the caller uses the activity.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Idling after setup runs what the activity posted to the main thread during creation.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Starts the screen from the given one, as the app's menus and notifications do. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
		return open(new Intent(from, type));
	}

	/** Whether a visible text view under view shows text. */
	static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return false;
		// A substring match, so a row showing a longer text that contains "ID 5002" still counts;
		// find below, by contrast, needs the whole text to be equal.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	/** Clicks the view under the shown dialog's window that shows text (a button or an action). */
	static void clickInDialog(android.app.Dialog dialog, String text) {
		// find returns the first match depth-first, so with two equal texts the upper or earlier
		// one is clicked.
		View view = find(dialog.getWindow().getDecorView(), text);
		if (view == null) throw new AssertionError("no " + text + " in the dialog");
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// contentEquals compares the whole text, so a label that only contains text does not
		// match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static JSONArray getArray(String url) throws Exception {
		// The same URL goes to the constructor and to getJsonArrayString; the returned string is
		// parsed as a JSON array.
		return new JSONArray(new RestClient(url).getJsonArrayString(url));
	}

	static JSONObject get(String url) throws Exception {
		RestClient client = new RestClient(url);
		// The status code is not checked, so a reply whose body is not a JSON object fails in the
		// JSONObject constructor below.
		client.fetchUrl();
		return new JSONObject(client.responseBody);
	}
}
