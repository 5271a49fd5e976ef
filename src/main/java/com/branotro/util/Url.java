/*
 * Computes every address once, when the class is initialized, as static final strings, so the
 * server choice holds for the life of the process. Java runs these initializers top to bottom, and
 * each field is built from ones above it: isEnabled first, then baseUrl, then every path, so that
 * order must be kept. isLiveServer reads MyApplication.appContext, so if Url is first touched
 * before that is set, the live base is chosen.
 */
package com.branotro.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.branotro.main.MyApplication;

/**
 * The addresses of the app's server and web pages, all built from one base address: the Java
 * system property "branotro.server", by default http://127.0.0.1:8080/ (the stand-in server of
 * stubs/server). The test server (pref FromLiveServer false, switched in LoginFragment) is the same
 * base under "test/", and asks for the Basic authorization of the test site. Both are chosen once,
 * when this class is first used, as the app restarts after the switch.
 */
public class Url {

	public static final boolean isEnabled = isLiveServer();
	/**
	 * Equal to isEnabled: Basic authorization is skipped exactly when the live server is used.
	 */
	public static final boolean skipBasicAuth = isEnabled;

	/**
	 * Trailing slashes are stripped before a single one is added back, so a value ending in two
	 * slashes gives the same base as one ending in none; the test server then appends test/ after
	 * that slash.
	 */
	public static final String baseUrl = System.getProperty("branotro.server", "http://127.0.0.1:8080/").replaceAll("/+$", "") + "/"
			+ (isEnabled ? "" : "test/");
	public static final String apiBaseUrl = baseUrl + "rest/";
	public static final String restBikeUrl = apiBaseUrl + "bike/";
	/**
	 * A path starting with a slash and without a host, unlike the full addresses around it.
	 */
	public static final String bikeAdUri = "/rest/bike/ad/";

	public static final String tokenUrl = apiBaseUrl + "oauth/token";
	public static final String clientId = "branotro-android";
	public static final String clientSecret = "stand-in-client-secret";
	public static final String clientKey = clientSecret;
	public static final String SSL_TOKEN = apiBaseUrl + "sso/token";
	public static final String restUserUrl = apiBaseUrl + "user";
	public static final String restUserPathUrl = restUserUrl + "/";
	public static final String restInternalUrl = apiBaseUrl + "internal/";

	/**
	 * searchCountUrl is searchUrl plus /count, and SEARCH_ADS is that same count address.
	 */
	public static final String searchUrl = restBikeUrl + "search";
	public static final String searchCountUrl = searchUrl + "/count";
	public static final String SEARCH_ADS = searchCountUrl;
	public static final String bikeFastlaneSearchUrl = searchUrl + "/fastlane";
	public static final String optionsUrl = apiBaseUrl + "options/";
	/**
	 * RESOURCE_BASE and makeModelBaseUrl are the options address under other names.
	 */
	public static final String RESOURCE_BASE = optionsUrl;
	public static final String makeModelBaseUrl = optionsUrl;
	public static final String entityUrl = apiBaseUrl + "entity/";

	public static final String adUrl = restBikeUrl + "ad";
	public static final String adPathUrl = adUrl + "/";
	public static final String adImageUrl = restBikeUrl + "ad-images";
	public static final String adStatsUrl = restBikeUrl + "ad-stats/";
	public static final String myFavoriteBareUrl = restBikeUrl + "favorites";
	/**
	 * The favorites address comes in three forms: bare, with a trailing slash, and with /list.
	 */
	public static final String myFavoriteUrl = myFavoriteBareUrl + "/";
	public static final String myFavoriteListUrl = myFavoriteBareUrl + "/list";
	public static final String hiddenAdUrl = restBikeUrl + "hidden-ads";
	public static final String savedSearchBareUrl = restBikeUrl + "saved-searches";
	public static final String savedSearchesUrl = savedSearchBareUrl;
	public static final String savedSearchItemUrl = savedSearchBareUrl + "/";

	/** Ads and own-ad counts of the three sites (this app's and the two sister sites) for the exchange offer. */
	public static final String branotroAdsUrl = restBikeUrl + "ads";
	public static final String branotroUserAdsUrl = restBikeUrl + "user-ads";
	public static final String nettiautoAdsUrl = apiBaseUrl + "auto/ads";
	public static final String nettiautoUserAdsUrl = apiBaseUrl + "auto/user-ads";
	public static final String nettiveneAdsUrl = apiBaseUrl + "boat/ads";
	public static final String nettiveneUserAdsUrl = apiBaseUrl + "boat/user-ads";

	public static final String unreadCountUrl = apiBaseUrl + "inbox/unread-count";
	public static final String inboxConversationsUrl = apiBaseUrl + "inbox/conversations";
	public static final String financeOptionsUrl = apiBaseUrl + "finance-options";
	/**
	 * statsUrl and counterBikeUrl end in a query parameter's equals sign, so callers append only
	 * the value.
	 */
	public static final String statsUrl = apiBaseUrl + "stats?event=";
	public static final String counterBikeUrl = apiBaseUrl + "counter?source=";
	public static final String deviceRegisterUrl = apiBaseUrl + "devices";
	public static final String bikePlaceholderImageUrl = baseUrl + "images/placeholder.png";

	/** Web pages, opened in a browser or web view. */
	public static final String webUrl = baseUrl + "web/";
	public static final String mainSiteUrl = webUrl;
	/**
	 * Ends in a question mark, so whatever a caller appends becomes the query.
	 */
	public static final String webAppUrl = webUrl + "mainosinfo?";
	public static final String messagesUrl = webUrl + "viestit/";
	public static final String INBOX_WEB = messagesUrl;
	public static final String conversationUrl = messagesUrl + "keskustelu/";
	public static final String forgotPasswordUrl = webUrl + "salasana-unohtunut";
	public static final String marketTermsUrl = webUrl + "kayttoehdot";
	public static final String adPostUrl = webUrl + "jata-ilmoitus";
	public static final String mobileVerificationUrl = webUrl + "vahvista-puhelinnumero";
	public static final String omaGarvolixUrl = webUrl + "omat-ajoneuvot";
	public static final String addVehicleUrl = omaGarvolixUrl + "/lisaa";
	/**
	 * Ends in a query parameter's equals sign; the caller appends the value.
	 */
	public static final String addVehicleBikeUrl = addVehicleUrl + "?rekisterinumero=";
	public static final String vehicleEventsUrl = omaGarvolixUrl + "/tapahtumat";

	public static final String appTitle = "Branotro";
	public static final String packageId = "com.garvolix.branotro";
	public static final int buildNumber = 432;

	/** The live/test choice of LoginFragment's server switch; live until a context is there to read it. */
	static boolean isLiveServer() {
		Context context = MyApplication.appContext;
		// A missing preference counts as live, the same as a missing context.
		return context == null || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("FromLiveServer", true);
	}
}
