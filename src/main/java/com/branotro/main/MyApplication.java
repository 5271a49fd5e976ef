/*
 * Static fields give the rest of the app the application object and its context without passing
 * them around, so they hold values only after onCreate has run. The trackers are created lazily on
 * first use and then reused. The many small static methods are aliases that forward to trackEvent,
 * trackScreenView or logEvent(Bundle, String). Each of those three prints and drops its own
 * exceptions, so a failing analytics call never reaches the caller.
 */
package com.branotro.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.audienceproject.userreport.UserReport;
import com.branotro.models.BikeObjBean;
import com.branotro.util.GoogleAnalyticsSessionManager;
import com.garvolix.branotro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welredor.android.WelredorSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: keeps the app context that Utility's static fields are built from, the
 * analytics trackers, the UserReport object that the consent step configures and the welredor SDK
 * object. Every analytics call of the app ends in one of
 * trackEvent (Google Analytics event), trackScreenView (Google Analytics screen view) or
 * logEvent(Bundle, String) (Firebase event).
 */
public class MyApplication extends Application {

	/**
	 * onCreate sets appContext and context to the same application context.
	 */
	public static Context appContext;
	public static Context context;
	/**
	 * onCreate sets instance and welredorProvider to this same application object.
	 */
	public static MyApplication instance;
	public static MyApplication welredorProvider;
	public static GoogleAnalytics googleAnalytics;
	public static Tracker tracker;
	public static FirebaseAnalytics firebaseAnalytics;
	public static GoogleAnalyticsSessionManager sessionManager;
	/**
	 * Computed when the class loads: the manufacturer and the model, separated by a space.
	 */
	public static String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
	public static boolean adsBranchInitialized;

	public UserReport userReport;
	private WelredorSdk welredor;

	@Override
	public void onCreate() {
		// Set first: Utility's static fields read the context when the class loads.
		appContext = context = getApplicationContext();
		instance = welredorProvider = this;
		super.onCreate();
		// An existing session manager is kept, so sessionManager and
		// GoogleAnalyticsSessionManager.instance point to one object.
		if (GoogleAnalyticsSessionManager.instance == null) {
			GoogleAnalyticsSessionManager.instance = new GoogleAnalyticsSessionManager();
		}
		sessionManager = GoogleAnalyticsSessionManager.instance;
		userReport = new UserReport();
		welredor = new WelredorSdk(this);
	}

	public WelredorSdk getWelredor() {
		return welredor;
	}

	/**
	 * Synchronized so that threads asking at the same time get one tracker; the first call builds
	 * it from R.xml.global_tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			if (googleAnalytics == null) {
				googleAnalytics = GoogleAnalytics.getInstance(this);
			}
			tracker = googleAnalytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	public Tracker getDefaultTracker() {
		return getTracker();
	}

	/**
	 * Created from appContext on first use, so it needs onCreate to have run.
	 */
	public static FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
		}
		return firebaseAnalytics;
	}

	/**
	 * Builds a Google Analytics hit with the protocol keys for hit type, category, action and
	 * label. Any exception, for example instance still being null, is printed and dropped.
	 */
	public static void trackEvent(String category, String action, String label) {
		try {
			Map<String, String> hit = new HashMap<>();
			hit.put("&t", "event");
			hit.put("&ec", category);
			hit.put("&ea", action);
			hit.put("&el", label);
			instance.getTracker().send(hit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as trackEvent.
	 */
	public static void sendGaEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}

	/**
	 * Same as trackEvent despite the name; the Firebase event is the Bundle overload.
	 */
	public static void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}

	public static void trackScreenView(String screenName) {
		try {
			Tracker t = instance.getTracker();
			// &cd is set on the tracker rather than on the hit, so it stays on later hits from
			// this tracker until the next screen view.
			t.set("&cd", screenName);
			Map<String, String> hit = new HashMap<>();
			hit.put("&t", "screenview");
			t.send(hit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as trackScreenView.
	 */
	public static void trackScreen(String screenName) {
		trackScreenView(screenName);
	}

	public static void logScreen(String screenName) {
		trackScreenView(screenName);
	}

	public static void logScreenView(String screenName) {
		trackScreenView(screenName);
	}

	/**
	 * The non-empty parts make one screen name, joined with " - " as the other screen names are.
	 */
	public static void logScreenView(String screen, String section, String detail) {
		// Example: ("Search", null, "Results") gives "Search - Results". When every part is null
		// or empty, the name is empty.
		StringBuilder name = new StringBuilder();
		for (String part : new String[] { screen, section, detail }) {
			if (part != null && part.length() > 0) {
				if (name.length() > 0) name.append(" - ");
				name.append(part);
			}
		}
		trackScreenView(name.toString());
	}

	public static void logEvent(Bundle params, String eventName) {
		try {
			// Firebase receives params as given; errors are printed and dropped.
			getFirebaseAnalytics().logEvent(eventName, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as logEvent(Bundle, String).
	 */
	public static void logFirebaseEvent(Bundle params, String eventName) {
		logEvent(params, eventName);
	}

	public static void logAnalyticsEvent(Bundle params, String eventName) {
		logEvent(params, eventName);
	}

	/**
	 * One item of an ad, with the item parameter names of Firebase Analytics.
	 */
	public static Bundle createItemBundle(String name, String category, String make, String model,
			String year, String seller, String price, String itemId) {
		Bundle item = new Bundle();
		item.putString("item_id", itemId);
		item.putString("item_name", name);
		item.putString("item_category", category);
		item.putString("item_brand", make);
		item.putString("item_variant", model);
		item.putString("year", year);
		item.putString("seller", seller);
		item.putString("price", price);
		// Currency is always EUR; price arrives as text.
		item.putString("currency", "EUR");
		return item;
	}

	public static Bundle buildAdBundle(String name, String itemId, String make, String model,
			String year, String seller, String price, String region) {
		// The same item keys with an empty category, plus region.
		Bundle item = createItemBundle(name, "", make, model, year, seller, price, itemId);
		item.putString("region", region);
		return item;
	}

	/**
	 * A list event: the ads as items, numbered from firstIndex, under the list's name.
	 */
	public static void logItemList(List<BikeObjBean> bikes, String listName, int firstIndex, String eventName) {
		ArrayList<Bundle> items = new ArrayList<>();
		// Indexes count up from firstIndex. For example, three ads with firstIndex 20 get 20, 21
		// and 22, so a paged list can continue its numbering.
		int index = firstIndex;
		for (BikeObjBean bike : bikes) {
			Bundle item = createItemBundle(bike.make + " " + bike.model, bike.category, bike.make, bike.model,
					bike.year, bike.sellerName, "" + bike.priceValue, bike.id);
			item.putLong("index", index++);
			items.add(item);
		}
		Bundle params = new Bundle();
		params.putString("item_list_name", listName);
		params.putParcelableArrayList("items", items);
		logEvent(params, eventName);
	}

	public static void logItemListEvent(List<BikeObjBean> bikes, String listName, int firstIndex, String eventName) {
		logItemList(bikes, listName, firstIndex, eventName);
	}

	public static void logViewItemList(List<BikeObjBean> bikes, String listName, int firstIndex, String eventName) {
		logItemList(bikes, listName, firstIndex, eventName);
	}

	public static void setLocale(Activity activity, Locale locale) {
		// Changes the process default locale and this activity's resources.
		Locale.setDefault(locale);
		Resources res = activity.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
