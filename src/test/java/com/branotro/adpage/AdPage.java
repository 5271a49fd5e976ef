/*
 * Shared helpers for the ad-page tests. open drives the app from launch through Search and
 * SearchResult to the CarPager fragment of one ad, waiting at each step until the server's data
 * has arrived, and next and build take and start whatever the page's host activity launched. The
 * remaining helpers reach the test server: editAd sends an authenticated PUT over HTTP, and
 * counted, records and favourites read fields of the running server object by reflection. Under
 * Robolectric, started activities are recorded rather than launched, so every step pulls the
 * intent out and builds the next activity itself.
 */
package com.branotro.adpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branotro.main.CarPager;
import com.branotro.main.Search;
import com.branotro.main.SearchResult;
import com.branotro.main.SplashScreen;
import com.branotro.models.BikeObjBean;
import com.branotro.testsupport.Backend;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** The app from its launcher to one ad's page (search, result list, ad pager), and the server's records. */
final class AdPage {

	/**
	 * Both ids must exist on the server after Backend.reset(); the dealer's ad is the one most
	 * tests open.
	 */
	static final String PRIVATE_AD = "5001", DEALER_AD = "5002";

	private AdPage() {
	}

	/** SplashScreen, the search screen, its result list, and the ad with this id opened from the list. */
	static CarPager open(String adId) {
		Search search = Backend.launch();
		// The count button only gets text once the search screen has its data from the server;
		// clicking it earlier would start the result list too soon.
		Backend.await(() -> ((TextView) search.findViewById(R.id.btncount)).length() > 0, 10000);
		while (shadowOf(search).getNextStartedActivity() != null) ;   // the start's own requests (permissions)
		// After the drain above, the next started intent is the result list that this click opens.
		search.findViewById(R.id.btncount).performClick();
		SearchResult results = Robolectric.buildActivity(SearchResult.class, shadowOf(search).getNextStartedActivity())
				.setup().get();
		// The result list loads asynchronously, and position returns -1 until the ad's id is among
		// the loaded bikes.
		Backend.await(() -> position(results, adId) >= 0, 10000);
		int position = position(results, adId);
		// The row is built from the adapter directly, so its click handler can be fired without
		// the ListView laying out that row.
		View row = results.listAdapter.getView(position, null, results.resultListView);
		row.findViewById(R.id.full_layout).performClick();
		// pager returns null until the fragment for this position has its adUuid, so the wait ends
		// only once the page holds the ad's data.
		Backend.await(() -> pager(results, position) != null, 10000);
		while (shadowOf(results).getNextStartedActivity() != null) ;   // the list's own requests (permissions)
		return pager(results, position);
	}

	/**
	 * Linear search by id that returns the first matching index, or -1 when the ad is not (yet) in
	 * the list.
	 */
	static int position(SearchResult results, String adId) {
		List<BikeObjBean> bikes = results.bikes;
		for (int i = 0; i < bikes.size(); i++)
			if (adId.equals(bikes.get(i).id)) return i;
		return -1;
	}

	/** The ad page at that position, once its views are filled. */
	static CarPager pager(SearchResult results, int position) {
		// Idling the main looper runs pending fragment transactions and posted UI work, so the
		// fragment list below is up to date.
		ShadowLooper.idleMainLooper();
		for (Fragment f : results.getSupportFragmentManager().getFragments())
			if (f instanceof CarPager && ((CarPager) f).pagePos == position && ((CarPager) f).adUuid != null) return (CarPager) f;
		return null;
	}


	/** The next activity that the page's host started (the oldest not yet taken). */
	static Intent next(CarPager pager) {
		// Each call removes and returns the oldest recorded intent, or null when none is left;
		// tests use null to show that nothing was opened.
		return shadowOf(pager.hostActivity).getNextStartedActivity();
	}

	/** That activity, built and shown. */
	static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Changes an ad at the server as its signed-in owner (the edit form's PUT). */
	static void editAd(Context context, String adId, JSONObject delta) throws Exception {
		// The id is appended to Url.adPathUrl as it is, with no separator added.
		HttpURLConnection connection = (HttpURLConnection) new URL(Url.adPathUrl + adId).openConnection();
		connection.setRequestMethod("PUT");
		// The access token comes from the default preferences, so the caller must have signed in
		// first; without that, an empty token is sent.
		connection.setRequestProperty("X-Access-Token",
				PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", ""));
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(delta.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the calling test, with the ad id and the status in the
		// message.
		if (connection.getResponseCode() != 200) throw new AssertionError("PUT " + adId + ": " + connection.getResponseCode());
	}

	/** How often the server counted this source (counter and page-view pings) for the ad. */
	static int counted(String source, String adId) {
		Map<?, ?> counters = (Map<?, ?>) serverField("counters");
		Object n = counters.get(source + "/" + adId);
		// The key is source, "/" and adId, for example "vif-page-view/5002"; an empty adId gives
		// just the source and "/". A key the server never counted reads as 0.
		return n == null ? 0 : (Integer) n;
	}

	/** The server's list of records of that name (leads, conversations, reports). */
	static List<?> records(String name) {
		return (List<?>) serverField(name);
	}

	/** The ids of the user's favourite ads at the server. */
	static String favourites(int userId) {
		Object mine = ((Map<?, ?>) serverField("favorites")).get(userId);
		// The user id is autoboxed as an Integer key. Without an entry the result is "[]";
		// otherwise it is the string form of the id set.
		return mine == null ? "[]" : ((Map<?, ?>) mine).keySet().toString();
	}

	/** The running server's field, wherever Backend keeps the server (the system class loader or this one). */
	private static Object serverField(String name) {
		try {
			// Robolectric loads test classes in its own class loader, so Backend may be present
			// twice with separate static fields. Each copy is tried, and the first one with a
			// server wins.
			for (ClassLoader loader : new ClassLoader[] { ClassLoader.getSystemClassLoader(), Backend.class.getClassLoader() }) {
				Class<?> backend;
				try {
					backend = Class.forName(Backend.class.getName(), true, loader);
				} catch (ClassNotFoundException e) {
					continue;
				}
				Field server = backend.getDeclaredField("server");
				server.setAccessible(true);
				Object s = server.get(null);
				// A copy of Backend whose server field is still null is skipped rather than
				// treated as an error.
				if (s == null) continue;
				Field field = s.getClass().getDeclaredField(name);
				field.setAccessible(true);
				return field.get(s);
			}
			// Reached only when no copy of Backend holds a server.
			throw new AssertionError("no server running");
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
