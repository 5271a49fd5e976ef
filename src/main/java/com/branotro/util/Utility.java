/*
 * Holds app-wide static state and helpers that screens share: preference readers and writers on
 * the default SharedPreferences under fixed keys, small SimpleDialog prompts, URL and price
 * formatting, and token-aware JSON fetching. Token flow runs getJsonWithToken → requestWithToken →
 * refreshAccessToken, which reads and writes the access token, refresh token, expiry and an
 * in-flight counter in preferences. The ad transparency flow runs openAdDsaUrl → showDsaWebDialog,
 * which keeps its dialog in the static dsaDialog so that WebAppInterface can close it when the
 * page posts a message. Class initialisation reads MyApplication.appContext, so that context must
 * be set before any member is touched.
 */
package com.branotro.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appnexus.opensdk.ANDSAResponseInfo;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.AdView;
import com.pelveria.CMPconfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.branotro.main.MyApplication;
import com.garvolix.branotro.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every member is static. The fontTypeface and defaultPrefs initialisers run on first use of the
 * class, so touching any field or method before MyApplication.appContext exists fails during class
 * initialisation.
 */
public class Utility {

	public static boolean isDSAavailable;
	public static boolean isAskedAPIAvailability;
	public static String lastPageUrl;
	public static String lastSearchUrl;
	public static int currentTabIndex;
	public static boolean MinimizeBottomButtons;
	/**
	 * The task last started by startUnreadCountTask, which cancels it before starting a
	 * replacement, so only the newest task is tracked here.
	 */
	public static GetUnreadConvoCount unreadConvoTask;
	/**
	 * Set by showDsaWebDialog before the dialog is shown and dismissed through this reference by
	 * WebAppInterface; opening a second dialog replaces the reference, so a page message can close
	 * only the newest one.
	 */
	public static Dialog dsaDialog;
	public static boolean isOnOnce;
	public static String pendingAction;
	public static String pendingBikeId;
	public static String pendingMessage;
	public static String pendingTitle;
	public static boolean showSkipDataDlg;
	public static int unreadCount;
	public static boolean showSkipMobileDlg;
	public static boolean showSkipAddressDlg;

	// App-wide state the screens share.
	/** Activities between onStart and onStop, app-wide; zero means the app is in the background. */
	public static int startedActivityCount;
	public static boolean isAppInBackground;
	public static boolean returnedToForeground;
	public static boolean wentToBackground;
	public static ArrayList<String> searchHistory = new ArrayList<>();
	/** The device's position as GPSTracker last had it, as text; null until a fix. */
	public static String latitude;
	public static String longitude;
	/** While true, no welcome dialog is opened over the login dialog. */
	public static boolean isLoginDialogShowing;
	public static boolean isDealer;
	public static boolean favouritesChanged;
	public static boolean ownAdsChanged;
	public static boolean refreshUserInfo;
	public static boolean refreshUnreadCount;
	public static boolean checkAppUpdate = true;
	public static boolean finishSearchOnResume;
	public static boolean skipConfirmDialog;
	public static boolean skipFavouriteOptions;
	public static boolean adPostOpened;
	public static boolean webAdPostOpened;
	public static boolean agentScreenClosed;
	public static boolean agentUpdated;
	public static boolean searchReset;
	public static boolean searchLaunched;
	public static boolean isFavouritePagerCreating;
	public static boolean isLoggedIn;
	public static boolean adBlock;
	public static boolean vifFlag;
	public static boolean activemoto = true;
	public static boolean unusedFlagN, unusedFlagM, unusedFlagL, unusedFlagU, unusedFlagY, unusedFlagC2;
	public static int unusedCountV;
	public static String unusedStringG;
	public static int currentScreen;
	public static String lastDestroyedScreen;
	public static int screenWidth;
	public static final ArrayList<String> viewedAdIds = new ArrayList<>();
	/** The contact form's fields as last typed, to fill the next form. */
	public static String emailFrom;
	public static String emailNo;
	public static String emailTo;
	public static String emailMailBody;

	/**
	 * Loaded once from the asset path named by the font_path string resource; a missing asset
	 * fails class initialisation.
	 */
	public static final Typeface fontTypeface = Typeface.createFromAsset(
			MyApplication.appContext.getAssets(),
			MyApplication.appContext.getString(R.string.font_path));

	/**
	 * The same store that each save and get method below reopens on every call.
	 */
	public static final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);

	public static float densityScale = 1;
	public static float textScale = 1;

	public static final String sellTypeForRent = "forrent";
	public static final String sellTypePurchase = "purchase";

	public static boolean showAlmaAlert = true;
	public static boolean showSkipUpgradeDlg = true;
	public static boolean isHidden = false;
	public static boolean isDebugMode = false;

	/**
	 * Parallel to sortOrders: index i pairs sortFields[i] with sortOrders[i], e.g. 3 → price asc,
	 * 4 → price desc, 5 → closest asc, 8 → mileage asc. Both arrays hold 12 entries.
	 */
	public static final String[] sortFields = new String[] { "dateCreated",
			"dateCreated", "lastModified", "price", "price", "closest",
			"year", "year", "mileage", "mileage", "makemodel", "makemodel" };
	public static final String[] sortOrders = new String[] { "desc", "asc",
			"desc", "asc", "desc", "asc", "desc", "asc", "asc", "desc", "asc",
			"desc" };

	/**
	 * The same pairs as sortFields and sortOrders with index 5 ("closest") removed, so main index
	 * 6 (year desc) is Alt index 5, and each later main index is one less here; both Alt arrays
	 * hold 11 entries.
	 */
	public static final String[] sortFieldsAlt = new String[] { "dateCreated",
			"dateCreated", "lastModified", "price", "price", "year", "year",
			"mileage", "mileage", "makemodel", "makemodel" };
	public static final String[] sortOrdersAlt = new String[] { "desc", "asc",
			"desc", "asc", "desc", "desc", "asc", "asc", "desc", "asc", "desc" };

	public static boolean showSkipVerNameDlg = true;

	public static final String languageCode = "fi";

	public static boolean isFilterChanged = false;

	public static final ArrayList<String> cachedList = new ArrayList<>();
	public static final HashSet<String> uniqueIdSet = new HashSet<>();

	public static boolean isListRefreshed = false;
	public static float fontScale = 1;

	/**
	 * Four pairs with sortOrdersFavorites: makemodel asc, lastModified desc, dateCreated desc,
	 * lastFavorited desc.
	 */
	public static final String[] sortFieldsFavorites = new String[] { "makemodel","lastModified", "dateCreated","lastFavorited" };
	public static final String[] sortOrdersFavorites = new String[] { "asc","desc", "desc","desc" };

	public static ArrayList<Integer> dashBoardOptions = new ArrayList<>();
	public static String lastSearchText = "";
	public static ArrayList<String> selectedItems = new ArrayList<>();
	public static int selectedPosition = -1;

	public static final Pattern emailPattern = Pattern
			.compile("^[A-Z0-9a-z\\.\\_\\%\\+\\-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");

	/**
	 * Under matches() the whole text must be 5 to 25 digits; under find() any such run inside
	 * longer text is enough.
	 */
	public static final Pattern numberPattern = Pattern
			.compile(
					"[0-9]{5,25}");

	/**
	 * Alternatives: any digit run (unanchored), or 1 to 3 letters and 1 to 3 digits in either
	 * order, with or without one hyphen between them; the letter class adds ä, Ä, ö, Ö, å and Å.
	 * "ABC-123", "ABC123" and "12AB" all match the anchored forms.
	 */
	public static final Pattern regno_removelettersPattern = Pattern
			.compile(
					"[0-9]+|^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})([0-9]{1,3})$|^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})-([0-9]{1,3})$|^([0-9]{1,3})([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$|^([0-9]{1,3})-([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$");

	public static final Pattern numberPattern1 = Pattern
			.compile(
					"[0-9]+");

	public static final Pattern youTubeUrlRegEx = Pattern.compile
			("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$");

	/**
	 * Group 3 captures the numeric video id; groups 1 and 2 capture a group name or album number
	 * when those forms are used. Under matches() the text must end right after the id, after a
	 * single "/" or after a single "?".
	 */
	public static final Pattern videoRegEx =  Pattern.compile("https?://(?:www\\.|player\\.)?vimeo.com/(?:channels/(?:\\w+/)?|groups/([^/]*)/videos/|album/(\\d+)/video/|video/|)(\\d+)(?:$|/|\\?)");

	/**
	 * 2 to 100 characters of digits, Latin letters with the listed accented forms, underscore,
	 * colon, whitespace, parentheses, the euro sign and ´; the ",-/" part is a range, so comma,
	 * hyphen, period and slash are all allowed.
	 */
	public static final Pattern textInputPattern = Pattern.compile(
			"^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd\u00b4_:\\s,-/\u20ac()]{2,100}$",
			Pattern.CASE_INSENSITIVE);

	public static String pendingQuery = "";
	public static String lastQuery = "";

	// Instances created at class load but not kept.
	static {
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		new ArrayList<>();
		Pattern.compile("^[a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd\u00b4-]{2,30}$");
		Pattern.compile("^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd,/\\.'-\u00b4:()\\s!]{1,250}$");
		Pattern.compile("^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd_\u00b4:, -]{2,250}$");
		Pattern.compile("^[0-9]{5}$");
		Pattern.compile("^[0-9a-zA-Z,\\s-]{1,250}$", Pattern.CASE_INSENSITIVE);
		Pattern.compile("[0-9]{5,25}");
	}


	/**
	 * One-button message dialog titled with the app name; the button only dismisses it.
	 */
	public static void showMessageDialog(FragmentActivity act, String msg) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);

		builder.message(msg).title(act.getString(R.string.branotro))
				.positiveAction(act.getString(R.string.ok));

		final com.rey.material.app.Dialog dialog = builder.build(act);

		dialog.positiveActionClickListener(v -> {
			dialog.dismiss();

		});

		// A finishing activity cannot host a new window, so the message is dropped without being
		// shown.
		if (!act.isFinishing())
			dialog.show();
	}



	/**
	 * Same dialog as showMessageDialog, but from any Context and with no finishing check, so the
	 * caller must pass a context that can still show a dialog; showErrorMessage routes through
	 * here.
	 */
	public static void showMessageDialogFromContext(final Context act, String msg) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);

		builder.message(msg).title(act.getString(R.string.branotro))
				.positiveAction(act.getString(R.string.ok));

		final com.rey.material.app.Dialog dialog = builder.build(act);

		dialog.positiveActionClickListener(v -> {
			dialog.dismiss();

		});
		dialog.show();
	}


	/**
	 * Builds a query string from the ad's response info and the cached consent data, then opens it
	 * in the web dialog. Parameters come in a fixed order: adId, auctionId, advertiser, publisher,
	 * dsaParams, isNative, appId, an optional nonTcfVendorConsented, then tcString. A missing
	 * value becomes the literal text "null", and any exception ends the method with no dialog
	 * shown.
	 */
	public static void openAdDsaUrl(Context context, AdView ad_view) {
		try {
			ANDSAResponseInfo dsaResponseInfo = ad_view.getAdResponseInfo().getDSAResponseInfo();
			StringBuilder url = new StringBuilder();
			// Values are form-encoded, so a creative id "12 3" is sent as "adId=12+3".
			String ad_creative_id = ad_view.getAdResponseInfo().getCreativeId() != null ? urlEncode(ad_view.getAdResponseInfo().getCreativeId()) : "null";
			String auction_id = ad_view.getAdResponseInfo().getAuctionId() != null ? urlEncode(ad_view.getAdResponseInfo().getAuctionId()) : "null";

			url.append("adId=" + ad_creative_id);
			url.append("&auctionId=" + auction_id);

			if (dsaResponseInfo != null) {
				String paid = dsaResponseInfo.getPaid() != null ? urlEncode(dsaResponseInfo.getPaid()) : "null";
				url.append("&advertiser=" + paid);
				String behalf = dsaResponseInfo.getBehalf() != null ? urlEncode(dsaResponseInfo.getBehalf()) : "null";
				url.append("&publisher=" + behalf);

				ArrayList<ANDSATransparencyInfo> transparencyList = dsaResponseInfo.getTransparencyList();
				// Only the first transparency entry is read; a null or empty list throws, and the
				// outer catch ends the method without opening the dialog.
				ArrayList<Integer> dsaParams = transparencyList.get(0).getDSAParams();

				if (dsaParams != null && dsaParams.size() > 0) {
					url.append("&dsaParams=");
					StringBuilder dsaParamsToString = new StringBuilder();
					// Joins the params with commas before encoding: [1, 2] becomes "1,2", which is
					// sent as "1%2C2".
					for (int i = 0; i < dsaParams.size(); i++) {
						dsaParamsToString.append(dsaParams.get(i));
						if (i < dsaParams.size() - 1) {
							dsaParamsToString.append(",");
						}
					}
					if (dsaParamsToString.length() > 0) {
						url.append(urlEncode(dsaParamsToString.toString()));
					}
				} else {
					url.append("&dsaParams=");
				}
			}  else {
				url.append("&advertiser=null");
				url.append("&publisher=null");
				url.append("&dsaParams=");
			}
			url.append("&isNative=true");
			url.append("&appId=android_branotro");
			// Any failure while reading consent is rethrown so that the outer catch also skips the
			// dialog.
			try {
				StringBuilder vendors = new StringBuilder();
				String vendorConsent = CMPconfig.readVendorConsentFromCache(context);
				// Only the keys of the cached vendor JSON are sent: {"a":1,"b":2} gives "a,b",
				// encoded as "a%2Cb", in the order the JSONObject iterator yields them.
				if (vendorConsent != null) {
					JSONObject vendorJson = new JSONObject(CMPconfig.readVendorConsentFromCache(context));
					Iterator<String> keys = vendorJson.keys();
					while (keys.hasNext()) {
						vendors.append(keys.next());
						if (keys.hasNext())
							vendors.append(",");
					}
					url.append("&nonTcfVendorConsented=" + Utility.urlEncode(vendors + ""));
				}
				// Reads the IAB TCF consent string from its standard preference key; when it is
				// absent, the empty default yields "&tcString=".
				String tcString = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).
						getString("IABTCF_TCString", "");
				tcString = Utility.urlEncode(tcString);
				url.append("&tcString=" + tcString);


			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
			// Url.webAppUrl is followed directly by "adId=…", with no separator added here.
			showDsaWebDialog(context, Url.webAppUrl + url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any failure to start the viewing activity, such as no app handling the URI, is caught and
	 * only logged.
	 */
	public static void openUrlInBrowser(Context context, String url) {
		try {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(browserIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * commit() writes synchronously on the calling thread, and its result is not checked; every
	 * save method below follows the same pattern.
	 */
	public static void resetAddCounter() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("add_counter", 0);
		editor.commit();
	}

	/**
	 * Appends "&id=" only when bike_id has non-blank text, then "&time=" with the current epoch
	 * milliseconds, so each request URL differs; e.g. operateType "view" and id "42" give
	 * counterBikeUrl + "view&id=42&time=<ms>". bike_id must not be null, because trim() runs
	 * outside the try.
	 */
	public static void pingServer(Context c, String operateType, String bike_id) {

		String data = Url.counterBikeUrl + operateType;
		if (bike_id.trim().length() > 0) {
			data = data + "&id=" + bike_id;
		}

		data = data + "&time=" + new Date().getTime();

		// The counter request runs on the calling thread; exceptions from it are caught and
		// logged.
		RestClient client = new RestClient(data);
		try {
			client.sendCounter(data);

			if (client.responseCode != 200) {
				String noconnection = c.getString(R.string.noconnection);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}


	/**
	 * Read back by getAccessToken with "" as the default, and requestWithToken treats that empty
	 * value as having no token.
	 */
	public static void saveAccessToken(String token) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("access_token", token);
		editor.commit();
	}
	public static void saveActiveAgentNum(int value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("prefActveAgntNum", value);
		editor.commit();
	}
	/**
	 * Read back by getAlmaId, which defaults to "".
	 */
	public static void saveAlmaId(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("myAlmaid", value);
		editor.commit();
	}
	/**
	 * Stores an absolute expiry in epoch milliseconds; refreshAccessToken writes now + expires_in
	 * × 1000 and later compares this value against now + 120000.
	 */
	public static void saveAuthTimeOut(long date) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("prefAuthTimeOut", date);
		editor.commit();
	}
	/**
	 * Read back by getUserId, whose default is "0" rather than the empty string the other readers
	 * use.
	 */
	public static void saveUserId(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("myusrid", value);
		editor.commit();
	}
	public static void saveEmail(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("myemail", value);
		editor.commit();
	}


	public static void saveMaxImageLimit(int value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("maxImageLimit", value);
		editor.commit();
	}
	public static void saveMobileVerificationRequired(boolean value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("pref_isMobileVerificationRequired", value);
		editor.commit();

	}

	public static void saveOnceDayDate(String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("oncedaydate", value);
		editor.commit();
	}
	public static void savePreviousSearchFlag() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("boolPrevSrch", true);
		editor.commit();
	}

	public static void saveRateAlertAction(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("prefRateAlertAction", value);
		editor.commit();
	}
	public static void saveRefreshToken(String token) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("refresh_token", token);
		editor.commit();
	}
	/**
	 * Synchronized on the class so that writes of this counter do not interleave;
	 * refreshAccessToken raises it before a token request and lowers it afterwards, so a non-zero
	 * value means a refresh is in flight.
	 */
	public static synchronized void saveLogoutTryCount(int value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("tryCountForLogout", value);
		editor.commit();
	}

	public static void saveMissingDetails(boolean value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("pref_missingdtl", value);
		editor.commit();
	}
	/**
	 * Stored as "order##field", matching getUserSortOption's default "asc##price".
	 */
	public static void saveUserSortOption(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("prefUserSortOpt", value);
		editor.commit();
	}

	public static void saveSearchQuery(String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("searchQuery", value);
		editor.commit();
	}

	/**
	 * The same client id that refreshAccessToken sends with the refresh grant.
	 */
	public static String getClientId() {
		return Url.clientId;
	}

	public static void saveUserType(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userType", value);
		editor.commit();
	}
	public static void saveUuid(String value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("myuuid", value);
		editor.commit();
	}


	/**
	 * Opens a dialog whose page reports progress to DSAwebChromeClient and can talk back through
	 * WebAppInterface. The dialog is stored in dsaDialog before show(), so the page's close
	 * message can find it. This creates views, so it must run on the main thread.
	 */
	public static void showDsaWebDialog(Context context, String url) {
		dsaDialog = new Dialog(context, com.rey.material.R.style.Material_App);
		dsaDialog.setContentView(R.layout.layout_dsa_webview);
		dsaDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		RelativeLayout ll = dsaDialog.findViewById(R.id.llDSADialog);
		// Tapping the outer layout closes the dialog without waiting for the page.
		ll.setOnClickListener(v -> dsaDialog.dismiss());
		WebView webview = dsaDialog.findViewById(R.id.webviewDSA);
		RelativeLayout myrelative = dsaDialog.findViewById(R.id.myrelative_layout);
		// The progress overlay stays visible until the page reports 100 percent, when
		// DSAwebChromeClient swaps it for the WebView.
		myrelative.setVisibility(View.VISIBLE);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		// The client is attached before loadUrl so that it receives the first progress callbacks.
		DSAwebChromeClient dsAwebChromeClient = new DSAwebChromeClient();
		dsAwebChromeClient.progressLayout = myrelative;
		dsAwebChromeClient.webView = webview;
		webview.setWebChromeClient(dsAwebChromeClient);


		WebAppInterface webAppInterface = new WebAppInterface();
		webAppInterface.context = context;
		// The interface is registered before loadUrl; the page's script reaches postMessage under
		// the name AppBannerAdDsaAlmaModalHandler.
		webview.addJavascriptInterface(webAppInterface, "AppBannerAdDsaAlmaModalHandler");
		webview.loadUrl(url);
		dsaDialog.show();
	}

	public static void saveRegistrationId(String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("registration_id", value);
		editor.commit();
	}
	/**
	 * Signum 1 reads the bytes as an unsigned magnitude, and toString(16) drops leading zeros, so
	 * the loop pads to 64 lowercase hex digits to match a 32-byte sha256 digest. For example, a
	 * digest starting 0x00 0x0f yields fewer than 64 digits until it is padded. A single byte
	 * {0x01} gives 63 zeros followed by "1". Longer input is not truncated.
	 */
	public static String bytesToHex(byte[] hash) {
		BigInteger number = new BigInteger(1, hash);
		StringBuilder hexString = new StringBuilder(number.toString(16));
		while (hexString.length() < 64) {
			hexString.insert(0, '0');
		}
		return hexString.toString();
	}


	/**
	 * The positive button only dismisses; the negative one opens this app's system details page
	 * through a package: URI, where the user can grant location access.
	 */
	public static void showLocationPermissionDialog(
			final Activity act_anchor) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);


		builder.message(act_anchor.getResources().getString(R.string.asklocationdesc))
				.title(act_anchor.getResources().getString(R.string.branotro))
				.positiveAction(act_anchor.getResources().getString(R.string.ok))
				.negativeAction(act_anchor.getResources().getString(R.string.gotosetg));


		final com.rey.material.app.Dialog dialog = builder.build(act_anchor);

		dialog.negativeActionClickListener(v -> {

			dialog.dismiss();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", act_anchor.getPackageName(), null));
			act_anchor.startActivity(intent);

		});

		dialog.positiveActionClickListener(v -> {

			dialog.dismiss();

		});

		dialog.show();
	}


	/**
	 * When no access token is stored, a refresh is tried first and its result is ignored; the
	 * request then goes out either way. On any exception this returns null, and getJsonWithToken
	 * then returns null as well.
	 */
	public static String requestWithToken(String url) {

		if (Utility.getAccessToken().length() == 0) {
			Utility.refreshAccessToken();
		}

		RestClient client = new RestClient(url);
		try {
			client.fetchUrl();
			return client.responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void showLikeAppDialog( Activity act) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);

		builder.message(act.getString(R.string.lbldulikeapp)).title(act.getString(R.string.branotro))
				.positiveAction(act.getString(R.string.actionYes))
				.negativeAction(act.getString(R.string.actionNo))
				.neutralAction(act.getString(R.string.actionClose));

		final com.rey.material.app.Dialog dialog = builder.build(act);

		dialog.positiveActionClickListener(v -> {

			dialog.dismiss();
			try {
				act.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + act.getPackageName())));
			} catch (Exception e) {
				e.printStackTrace();
			}

		});

		dialog.negativeActionClickListener(v -> {

			dialog.dismiss();

		});

		dialog.neutralActionClickListener(v -> {

			dialog.dismiss();
		});

		dialog.show();
	}


	/**
	 * cancel(true) also interrupts the old task if it is running. The new task is stored before it
	 * starts and runs on THREAD_POOL_EXECUTOR, so it runs in parallel with other AsyncTasks rather
	 * than queuing behind them.
	 */
	public static void startUnreadCountTask(Activity act) {
		if(unreadConvoTask != null)	unreadConvoTask.cancel(true);
		GetUnreadConvoCount task = new GetUnreadConvoCount();
		task.activity = act;
		unreadConvoTask = task;
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}




	/**
	 * Turns a filter object into "?k=v&k=v". Keys id and name are skipped, case-insensitively. A
	 * scalar value becomes its text, except maxDaysSinceModification, which is left out. Arrays
	 * become comma lists. Values are UTF-8 form-encoded but keys are not. Order follows HashMap
	 * iteration, not the JSON order. Example: {"id":5,"make":[3,7],"status":["new"]} gives
	 * "make=3%2C7" and "status=new" joined in hash order. An empty object returns "".
	 */
	public static String buildQueryString(JSONObject blob) throws JSONException {
		String ret = "";

		HashMap<String, String> queries = new HashMap<>();

		for (Iterator<String> iterator = blob.keys(); iterator.hasNext(); ) {
			String key = iterator.next();
			if (key.equalsIgnoreCase("id") || key.equalsIgnoreCase("name")) {

			} else if (blob.get(key) instanceof JSONArray) {
				HashMap<String, String> queriesArray = new HashMap<>();
				JSONArray ja = null;
				ArrayList<Integer> arrMembers = new ArrayList<>();
				ArrayList<String> strArrMembers = new ArrayList<>();
				try {
					ja = blob.getJSONArray(key);
				} catch (Exception e) {
					e.printStackTrace();
				}

				int i = 0;
				for (; i < ja.length(); i++) {
					try {
						// Empty strings are skipped, so ["", 4] produces "4".
						if (ja.length() > 0
								&& !TextUtils.isEmpty(ja.getString(i)) ) {

							// For model, the whole array is read as ints at the first non-empty
							// element, and then the outer loop stops. A non-int element ends that
							// read early, keeping the ints before it: [4,"x",6] gives "4".
							if (key.equalsIgnoreCase("model")) {
								try {
									for (int j = 0; j < ja.length(); j++) {
										arrMembers.add(ja.getInt(j));
										try {
											ja.getString(j);
										} catch (JSONException e) {
											e.printStackTrace();

										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							} else if (key.equalsIgnoreCase("coolingType")
									|| key.equalsIgnoreCase("status")) {
								// coolingType and status keep their elements as strings.
								try {
									strArrMembers.add(ja.getString(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// For other arrays, each non-int element is logged and dropped on
								// its own, so [3,"x",7] gives "3,7". An array with nothing kept
								// still yields "key=".
								try {
									arrMembers.add(ja.getInt(i));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							String member = ja.getString(i);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String commaSeparatedList = "";
				if (key.equalsIgnoreCase("coolingType")
						|| key.equalsIgnoreCase("status")) {

					commaSeparatedList = TextUtils.join(",", strArrMembers);
				} else {
					commaSeparatedList = TextUtils.join(",", arrMembers);
				}
				queriesArray.put(key, commaSeparatedList);

				queries.putAll(queriesArray);

			} else {

				try {
					if (!key.equalsIgnoreCase("maxDaysSinceModification"))
						queries.put(key, blob.get(key) + "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		// The first pair gets "?" and every later pair gets "&"; a pair whose encoding throws is
		// left out without consuming the "?".
		String separator = "?";
		for (Map.Entry<String, String> entry : queries.entrySet()) {
			try {
				ret = ret
						+ separator
						+ entry.getKey()
						+ "="
						+ URLEncoder.encode(entry.getValue(),
						StandardCharsets.UTF_8.toString());

				separator = "&";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;

	}


	/**
	 * Form encoding: a space becomes "+" and a comma becomes "%2C". If UTF-8 is reported
	 * unsupported, the input is returned unchanged. A null input throws, because only
	 * UnsupportedEncodingException is caught; openAdDsaUrl checks for null before calling.
	 */
	public static String urlEncode(String utf8String) {
		String encode = utf8String;
		try {
			byte[] bytes = utf8String.getBytes("UTF-8");
			encode = URLEncoder.encode(utf8String, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode;
	}

	/**
	 * "error" takes precedence over "message", and its raw value (e.g. "invalid_token") is what
	 * the user sees. With neither key, or a null response, nothing is shown.
	 */
	public static void showErrorMessage(JSONObject response, Context context) {
		if (response != null) {
			try {
				String message;
				if (response.has("error")) {
					message = response.getString("error");
				} else {
					if (!response.has("message")) {
						return;
					}
					message = response.getString("message");
				}
				showMessageDialogFromContext(context, message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * US grouping, with commas then swapped for spaces: "1234567" → "1,234,567" → "1 234 567".
	 * Text that is not an int, such as "12.5" or "3000000000", is returned unchanged. A null input
	 * makes parseInt throw, which is caught, so null is returned.
	 */
	public static String formatPrice(String price) {
		String p = price;
		// format number:
		try {

			NumberFormat nf =  NumberFormat.getNumberInstance(Locale.US) ;
			p = nf.format(Integer.parseInt(price));
			p = p.replace(",", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;

	}

	public static String getAccessToken() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("access_token", "");
	}

	public static String getAlmaId() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("myAlmaid", "");
	}

	/**
	 * The builder's positive action dismisses the DialogFragment that hosts it, so it suits the
	 * fragment-based dialog API rather than builder.build().
	 */
	public static SimpleDialog.Builder getDialogBuilder() {
		return new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				fragment.dismiss();
			}
		};
	}

	public static String getUserId() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("myusrid", "0");
	}

	/**
	 * Only spaces are escaped, as %20. When the reply's error is expired_token or invalid_token,
	 * one refresh and one retry are made. If the refresh fails, or the retry cannot be parsed, the
	 * first error object is returned, because the failed assignment leaves result unchanged. A
	 * failed first request returns null.
	 */
	public static JSONObject getJsonWithToken(String url) {
		String encodedUrl = url.replaceAll(" ", "%20");
		String content = requestWithToken(encodedUrl);
		JSONObject result = null;
		try {
			result = new JSONObject(content);
			if (result.has("error") && (result.getString("error").equalsIgnoreCase("expired_token")
					|| result.getString("error").equalsIgnoreCase("invalid_token"))) {
				boolean refreshed;
				try {
					refreshed = refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
					refreshed = false;
				}
				if (refreshed) {
					result = new JSONObject(requestWithToken(encodedUrl));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * With a stored refresh token, posts a refresh grant through Retrofit and saves the new
	 * tokens. Without one, it asks RestClient for a new token and returns true unless that throws.
	 * A 200 reply returns true even without access_token, and so does any other failure that is
	 * neither invalid_grant nor a 401 without an error field. invalid_grant and a 401 without an
	 * error field return false and may clear the stored refresh token.
	 */
	public static boolean refreshAccessToken() {
		if (getRefreshToken().length() > 0) {
			try {
				String requestedUrl = Url.tokenUrl;
				OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
				TimeUnit unit = TimeUnit.SECONDS;
				// Sixty-second read, connect and write timeouts; the interceptor passes each
				// request on unchanged.
				OkHttpClient client = httpBuilder.readTimeout(60L, unit).connectTimeout(60L, unit).writeTimeout(60L, unit)
						.addInterceptor(chain -> chain.proceed(chain.request())).build();
				Retrofit retrofit = new Retrofit.Builder().baseUrl(Url.baseUrl)
						.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
						.client(client).build();
				HashMap<String, String> params = new HashMap<>();
				params.put("client_id", Url.clientId);
				params.put("client_secret", Url.clientSecret);
				params.put("grant_type", "refresh_token");
				params.put("scope", "read write-user");
				params.put("refresh_token", getRefreshToken());
				// Raised before the call and lowered in the finally block, never below 0, so other
				// callers can tell that a refresh is still in flight.
				saveLogoutTryCount(PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
						.getInt("tryCountForLogout", 0) + 1);
				ApiInterface api = retrofit.create(ApiInterface.class);
				HashMap<String, String> headers = new HashMap<>();
				Response<JsonObject> response;
				try {
					response = api.oldPostCall(Url.tokenUrl, params, headers).execute();
				} finally {
					int tryCount = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
							.getInt("tryCountForLogout", 0);
					if (tryCount > 0) {
						saveLogoutTryCount(tryCount - 1);
					} else {
						saveLogoutTryCount(0);
					}
				}
				int code = response.code();
				if (code == 200) {
					// The Gson JsonObject's text is re-parsed with org.json.
					JSONObject result = new JSONObject(response.body().toString());
					if (result.has("access_token")) {
						try {
							// The expiry is now + expires_in × 1000; e.g. "3600" gives now +
							// 3,600,000 ms. If parsing fails, the tokens are still saved with the
							// old expiry kept.
							int expiresIn = Integer.parseInt(result.getString("expires_in"));
							saveAuthTimeOut(new Date().getTime() + expiresIn * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						saveAccessToken(result.getString("access_token"));
						// optString yields "" when the reply has no refresh_token, so the stored
						// refresh token is then cleared.
						saveRefreshToken(result.optString("refresh_token"));
					}
				} else {
					JSONObject error = new JSONObject();
					try {
						error = new JSONObject(response.errorBody().string());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (error.has("error")) {
						error.getString("error_description");
						if (error.getString("error").equalsIgnoreCase("invalid_grant")) {
							long now = new Date().getTime();
							// Clears the refresh token only if it was not replaced meanwhile
							if (Url.tokenUrl.equalsIgnoreCase(requestedUrl)) {
								if (getRefreshToken().equalsIgnoreCase(params.get("refresh_token"))
										&& PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
										.getLong("prefAuthTimeOut", 0L) < now + 120000L
										&& PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
										.getInt("tryCountForLogout", 0) == 0) {
									saveRefreshToken("");
								}
							}
							return false;
						}
					} else if (code == 401) {
						long now = new Date().getTime();
						// Same clearing rules as the invalid_grant case, for a 401 whose body has
						// no "error" field.
						if (Url.tokenUrl.equalsIgnoreCase(requestedUrl)) {
							if (getRefreshToken().equalsIgnoreCase(params.get("refresh_token"))
									&& PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
									.getLong("prefAuthTimeOut", 0L) < now + 120000L
									&& PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
									.getInt("tryCountForLogout", 0) == 0) {
								saveRefreshToken("");
							}
						}
						return false;
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		// Reached only when no refresh token is stored.
		try {
			new RestClient().requestNewToken();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getRefreshToken() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("refresh_token", "");
	}

	/**
	 * Returns "" when nothing is stored.
	 */
	public static String getRegistrationId() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		String registrationId = preferences.getString("registration_id", "");
		if (registrationId.isEmpty() )
			return "" ;
		return registrationId;
	}

	/**
	 * Digests the UTF-8 bytes into 32 bytes; bytesToHex turns the result into 64 hex digits.
	 */
	public static byte[] sha256(String s) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String getUuid() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("myuuid", "");
	}

	public static String getUserSortOption() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		// The default is price ascending, in saveUserSortOption's "order##field" form.
		return preferences.getString("prefUserSortOpt", "asc##price");
	}

	public static String getUserType() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getString("userType", "");
	}

	/**
	 * Builds a fresh list of eight keys on each call, so callers may change it without affecting
	 * other callers.
	 */
	static public ArrayList<String> getContactFieldNames() {
		ArrayList<String> contactKeys = new ArrayList<>();
		contactKeys.add("address");
		contactKeys.add("city");
		contactKeys.add("country");
		contactKeys.add("region");
		contactKeys.add("town");
		contactKeys.add("email");
		contactKeys.add("mobile");
		contactKeys.add("zip");

		return contactKeys;
	}

	/**
	 * Adds one line per recognised permission (camera, phone, fine location), compared
	 * case-insensitively. Other permissions add nothing, and duplicates repeat their line. Unlike
	 * showLocationPermissionDialog, the positive button here opens the app's details settings and
	 * the negative one only dismisses.
	 */
	public static void showPermissionDialog(final Activity act_anchor, final String[] permission) {

		SimpleDialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);

		String permissionNeeded = "";

		for (int i = 0; i < permission.length; i++) {
			if (Manifest.permission.CAMERA.equalsIgnoreCase(permission[i])) {
				permissionNeeded += "\n" + act_anchor.getString(R.string.perm_camera);
			} else if (Manifest.permission.CALL_PHONE.equalsIgnoreCase(permission[i])) {
				permissionNeeded += "\n" + act_anchor.getString(R.string.perm_phone);
			} else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission[i])) {
				permissionNeeded += "\n" + act_anchor.getString(R.string.perm_location);
			}

		}

		String messageDesc = act_anchor.getResources().getString(R.string.go_setpermission) + permissionNeeded;
		builder.message(messageDesc).title(act_anchor.getResources().getString(R.string.branotro))
				.positiveAction(act_anchor.getResources().getString(R.string.gotosetg)).negativeAction(act_anchor.getResources().getString(R.string.cancel));


		final com.rey.material.app.Dialog dialog = builder.build(act_anchor);

		dialog.negativeActionClickListener(v -> {


			dialog.dismiss();


		});

		dialog.positiveActionClickListener(v -> {

			dialog.dismiss();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", act_anchor.getPackageName(), null));
			act_anchor.startActivity(intent);

		});

		dialog.show();
	}

	public static boolean isFromLiveServer() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		// Defaults to true when the flag has never been written.
		return preferences.getBoolean("FromLiveServer", true);
	}

	public static boolean isMobileVerificationRequired() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getBoolean("pref_isMobileVerificationRequired", false);

	}

	public static boolean isMissingDetails() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MyApplication.appContext);
		return preferences.getBoolean("pref_missingdtl", false);
	}

	public static boolean isVideoUrl(String url) {
		// Both patterns must match the whole string; a null url throws.
		return youTubeUrlRegEx.matcher(url).matches() || videoRegEx.matcher(url).matches();
	}

	/**
	 * Attached to the web dialog's WebView: once progress reaches 100 it shows the page and hides
	 * the overlay. Both fields must be set before the client is attached, or the first 100 event
	 * throws. Lower progress values change nothing.
	 */
	public static class DSAwebChromeClient extends WebChromeClient {
		public RelativeLayout progressLayout;
		public WebView webView;

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				webView.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Bridge object exposed to the dialog page's script; its context is set by showDsaWebDialog
	 * and is used to launch the browser.
	 */
	public static class WebAppInterface {
		public Context context;

		/**
		 * Called from page script with a JSON string. Malformed JSON, found by the Gson parse,
		 * returns silently. Text that is valid JSON but not an object fails at JSONObject and is
		 * logged. Types are compared case-insensitively: CloseModal dismisses dsaDialog, and
		 * OpenDataProtection with a non-null value opens that value in a browser; any other type
		 * is ignored.
		 */
		@JavascriptInterface
		public void postMessage(String message) {
			if (message != null) {
				try {
					try {
						new Gson().fromJson(message, Object.class);
					} catch (JsonSyntaxException e) {
						return;
					}
					JSONObject json = new JSONObject(message);
					if (json.has("type") && json.get("type") != JSONObject.NULL) {
						String type = json.getString("type");
						if (type.equalsIgnoreCase("CloseModal")) {
							if (Utility.dsaDialog != null) {
								Utility.dsaDialog.dismiss();
							}
						} else if (type.equalsIgnoreCase("OpenDataProtection") && json.has("value")
								&& json.get("value") != JSONObject.NULL) {
							Utility.openUrlInBrowser(context, json.getString("value"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Shows a short toast of the event text prefixed with "json ".
		 */
		@JavascriptInterface
		public void handleEvent(JSONObject event) {
			Toast.makeText(context, "json " + event, Toast.LENGTH_SHORT).show();
		}
	}
}
