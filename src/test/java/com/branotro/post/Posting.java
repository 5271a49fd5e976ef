/*
 * Shared helpers for the posting tests. They sign in a private seller, talk to the server through
 * RestClient as the app does, build draft and photo data, open the ad form and search its view
 * tree. A draft's path is always "sketch-" plus the signed-in user's uuid, so signIn must run
 * before any helper that builds that path. Every wait goes through await, which lets a condition
 * read the server by rethrowing checked exceptions unchecked.
 */
package com.branotro.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.branotro.main.AdNewPostActivity;
import com.branotro.testsupport.Backend;
import com.branotro.util.RestClient;
import com.branotro.util.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the posting jobs: a signed-in private seller, the stand-in server's drafts and ads, and views of the form. */
final class Posting {

	static final String EMAIL = "matti.meikalainen@example.com";

	private Posting() {
	}

	/**
	 * A condition that may throw checked exceptions, so server reads can sit inside it.
	 */
	interface Check {
		boolean holds() throws Exception;
	}

	/** Backend.await for checks that read the server. */
	static void await(Check check, long timeoutMs) {
		Backend.await(() -> {
			try {
				return check.holds();
			} catch (Exception e) {
				// The cause is kept inside the wrapper; the lambda given to Backend.await cannot
				// throw the checked exception as it is.
				throw new IllegalStateException(e);
			}
		}, timeoutMs);
	}

	/** Signs in as LoginFragment does, the stored user included; returns the user's uuid. */
	static String signIn() throws Exception {
		Backend.reset();
		// Only the uuid is returned; callers build the draft path sketch-<uuid> from it.
		return Backend.signIn(RuntimeEnvironment.getApplication(), EMAIL, "Salasana1").getString("uuid");
	}

	static JSONObject get(String url) throws Exception {
		RestClient client = new RestClient(url);
		client.fetchUrl();
		// The status code is merged into the body under httpStatus, so callers can check for 200
		// or 404 without a second request. A body that is not a JSON object makes the constructor
		// throw.
		JSONObject body = new JSONObject(client.responseBody);
		body.put("httpStatus", client.responseCode);
		return body;
	}

	static JSONArray getArray(String url) throws Exception {
		return new JSONArray(new RestClient(url).getJsonArrayString(url));
	}

	static JSONObject put(String url, JSONObject body) throws Exception {
		return new RestClient(url).putJson(url, body);
	}

	static JSONObject post(String url, JSONObject body) throws Exception {
		return new RestClient(url).postJson(url, body);
	}

	/** A small JPEG in the app's cache, as a picked photo. */
	static String photo(String name) throws Exception {
		// Each call overwrites any earlier file of the same name in the cache directory.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		// A 64 by 48 bitmap at quality 90 gives a small but real JPEG file.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/** Uploads a photo as the form does; returns the image's id. */
	static int upload() throws Exception {
		// Sends an empty parameter map, the file path and the fixed name upload.jpg; the answer
		// carries the new image's numeric id.
		return new RestClient(Url.adImageUrl).uploadImage(Url.adImageUrl, new HashMap(), photo("upload"), "upload.jpg").getInt("id");
	}

	/** A draft that can be published: every field the form and the server ask for, and a photo. */
	static JSONObject completeDraft(String uuid) throws Exception {
		// Posting a sketch creates the user's draft at sketch-<uuid>. The fields then go in by
		// PUT, and the draft is read back together with its httpStatus.
		JSONObject draft = new JSONObject().put("status", "sketch").put("adType", "forsale").put("showRegisterNumber", true);
		post(Url.adUrl, draft);
		JSONObject fields = new JSONObject().put("bikeType", 1).put("make", 1).put("model", 101).put("year", 2019)
				.put("price", 6500).put("isPriced", true).put("kilometers", 12000).put("country", 73).put("region", 1)
				.put("town", 11).put("description", "Hyvin pidetty").put("images", new JSONArray().put(upload()));
		put(Url.adPathUrl + "sketch-" + uuid, fields);
		return get(Url.adPathUrl + "sketch-" + uuid);
	}

	/** Opens the form on an ad or draft the way its callers do, once its last section (accessories) has loaded. */
	static AdNewPostActivity openForm(String adId, JSONObject ad) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdNewPostActivity.class)
				.putExtra("adId", adId).putExtra("fullSketchObj", ad.toString());
		AdNewPostActivity form = Robolectric.buildActivity(AdNewPostActivity.class, intent).setup().get();
		// Boolean.TRUE.equals treats a missing or null entry as not loaded yet.
		await(() -> Boolean.TRUE.equals(form.fieldErrors.get(4)), 10000);     // the accessories have loaded: the form is whole
		return form;
	}

	/** The activity of this class that the given one started, past any other started meanwhile. */
	static Intent started(Activity activity, Class<?> type) {
		// A one-element array lets the lambda store the match, since a captured local must be
		// effectively final.
		Intent[] found = new Intent[1];
		await(() -> {
			// Each poll takes one intent off the queue. Intents for other activities are consumed
			// and dropped until the wanted one appears, and a later call cannot see them again.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	/** The form row whose field definition has this sketchTag. */
	static View row(View root, String sketchTag) {
		// Breadth-first walk. The list grows while it is being iterated, so children are visited
		// after every view found earlier, and the first match is the shallowest one.
		ArrayList<View> views = new ArrayList<>();
		views.add(root);
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view.getTag() instanceof JSONObject && sketchTag.equals(((JSONObject) view.getTag()).optString("sketchTag"))) return view;
			for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
		}
		// Throwing instead of returning null puts the missing tag into the test failure.
		throw new AssertionError("no row " + sketchTag);
	}

	/** The first view of this class under root. */
	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order, with root itself included; the first match wins and null
		// means none was found.
		if (type.isInstance(root)) return type.cast(root);
		for (int j = 0; root instanceof ViewGroup && j < ((ViewGroup) root).getChildCount(); j++) {
			T found = find(((ViewGroup) root).getChildAt(j), type);
			if (found != null) return found;
		}
		return null;
	}
}
