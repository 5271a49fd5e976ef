package com.branotro.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.branotro.gcmcode.GCMClientManager;
import com.branotro.handler.Database;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen with two modes. When the intent carries an "editadvResponse" extra, it edits a
 * stored search, filling searchParams and the filter labels from the extras. Otherwise it runs the
 * normal start-up work: rating prompt, push token and hidden action bar.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public boolean flagOne;
    /**
     * Query values sent for the search, keyed by filter name.
     */
    public JSONObject searchParams = new JSONObject();
    /**
     * Display text for each filter key. Keys are matched against view tags in filterContainer.
     */
    public JSONObject defaultValues = new JSONObject();
    public String currentQuery, pendingModel;
    public boolean includeMakeModel;
    public ArrayList allData;
    public LinearLayout filterContainer;
    public boolean flagTwo;
    public RelativeLayout modelTypeLayout;
    public BannerAdView adBanner;
    public TextView registeredValue, fuelTypeValue, powerClassValue,
            roadWorthyValue, trackWidthValue, locationLabel,
            captionView, detailView, countryValue, labelEight, menuBadgeView,
            titleView, subtitleView, summaryView, hintView, statusView;
    public Switch switchView, coSeaterSwitch;
    public Switch.OnCheckedChangeListener checkedChangeListener, checkedListenerOne;
    public Database database;
    public JSONObject defaultParams;
    public SpConsentLib consentLib;
    public final String defaultSearchJson;
    /**
     * Permission callback
     */
    public final ActivityResultLauncher<String> permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Utility.lastPageUrl = "Search";

        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.main);


        Locale locale;
        flagOne = false;
        includeMakeModel = true;
        try {

            // A live-server build follows the device locale; any other build is forced to "fr".
            if(Utility.isFromLiveServer()) {
                locale = Locale.getDefault();
            }else{
                locale = new Locale("fr");
            }


            MyApplication.setLocale(this, locale);


        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            final boolean fromSplashScreen = getIntent().getBooleanExtra("FromSplashScreen",false);
            // The GDPR consent message is built and loaded only when the launch came from the
            // splash screen, with a 4000 ms message timeout.
            if(fromSplashScreen) {
                consentLib = FactoryKt.makeConsentLib(
                        new SpConfigDataBuilder()
                                .addAccountId(1953)
                                .addPropertyId(Url.buildNumber)
                                .addPropertyName(Url.packageId)
                                .addCampaignsEnv(CampaignsEnv.PUBLIC)
                                .addMessageTimeout(4000)
                                .addCampaign(CampaignType.GDPR)
                                .build(),
                        this,
                        new LocalClient()
                );
                if (consentLib != null) {
                    consentLib.loadMessage();
                }

            }
        }


        flagTwo = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen density, for example 2.0 on a 320 dpi screen, is stored as the text scale factor.
        Utility.textSizeFactor = metrics.density;
        ((ImageButton) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.tab1));
        ((ImageButton) findViewById(R.id.savedsearch)).setImageDrawable(getResources().getDrawable(R.drawable.tab2));
        ((ImageButton) findViewById(R.id.favourite)).setImageDrawable(getResources().getDrawable(R.drawable.tab3));
        ((ImageButton) findViewById(R.id.moreopt)).setImageDrawable(getResources().getDrawable(R.drawable.tab5));
        menuBadgeView = findViewById(R.id.tvmnubadge);
        menuBadgeView.setVisibility(View.GONE);

        setupViews();

        // Request notification permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }


        // The init result is ignored, so ads are requested whether or not initialisation
        // succeeded.
        InitListener initListener = new InitListener() {
            @Override
            public void onInitFinished(boolean success) {
            }
        };
        XandrAd.init(6931, this, true, false, initListener);

        try {
            defaultValues = new JSONObject(defaultSearchJson);
            defaultParams.put("adType", "forsale");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().getStringExtra("editadvResponse") != null) {


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);
            findViewById(R.id.tvOmatAutot).setVisibility(View.GONE);
            if (getIntent().getBooleanExtra("fromActAgent", false)) {
                String jsonStr = getIntent().getStringExtra("editadvResponse");
                try {
                    this.searchParams = new JSONObject(jsonStr);
                    currentQuery = this.searchParams.getString("id");
                    pendingModel = this.searchParams.getString("name");
                    getSupportActionBar().setTitle(pendingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String fullSrchJsonfortxtvalue = getIntent().getStringExtra("fullSrchJsonfortxtvalue");
                try {
                    defaultValues = new JSONObject(fullSrchJsonfortxtvalue);

                    // In searchParams a "purchase" adType is dropped. In defaultValues the key is
                    // dropped when its display text is "Ostetaan". These checks match
                    // case-insensitively.
                    if (searchParams.has("adType") && searchParams.get("adType") != JSONObject.NULL) {
                        if (searchParams.getString("adType").equalsIgnoreCase("purchase")) {
                            searchParams.remove("adType");
                        }

                    }
                    if (defaultValues.has("adType") && defaultValues.get("adType") != JSONObject.NULL) {
                        if (defaultValues.getString("adType").equalsIgnoreCase("Ostetaan")) {
                            defaultValues.remove("adType");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Iterator<String> iterator = defaultValues.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Objects.toString(defaultValues.get(key));
                        // A key only shows text if filterContainer has a RelativeLayout tagged
                        // with that key whose child at index 1 is a TextView. Keys with no such
                        // row are skipped silently.
                        RelativeLayout v = filterContainer.findViewWithTag(key) instanceof RelativeLayout ? (RelativeLayout) filterContainer.findViewWithTag(key) : null;
                        if (v instanceof RelativeLayout) {
                            v = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (v != null && v.getChildAt(1) instanceof TextView) {
                                TextView tvv = (TextView) v.getChildAt(1);
                                tvv.setVisibility(View.VISIBLE);
                                tvv.setText(defaultValues.get(key) + "");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                applySearchJson(getIntent().getStringExtra("editadvResponse"));
            }


            findViewById(R.id.btnEdtSrchAgts).performClick();

        } else {
            InternetConnectionChangeReceiver.isNetworkConnected();


            try {
                flagTwo = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("prefSingle", false);
                resetToAllAds("All");

            } catch (Exception e) {
                e.printStackTrace();
            }

            MyApplication.trackScreen("Haku");

            long dt = new Date().getTime();
            Typeface fontTypeface = Utility.fontTypeface;
            // first install
            long insTime = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefInsDt432", 0);
            long cuTime = new Date().getTime();
            // "prefInsDt432" is written once, when it is still 0, so it keeps the first-run time.
            if (insTime == 0) {
                SharedPreferences.Editor eg = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                eg.putLong("prefInsDt432", cuTime);
                eg.commit();
            }
            long rateAppDt = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefRateAppTime", 0);
            // On the first run only the time is stored and no prompt can appear, so the earliest
            // prompt comes 30 days later.
            if (rateAppDt == 0) { // save time
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                ed.putLong("prefRateAppTime", dt);
                ed.commit();
            } else {
                // Whole days since the stored prompt time, truncated. Example: 45 days of elapsed
                // milliseconds is 3,888,000,000 / 86,400,000 = 45. A value of 29.9 days gives 29,
                // so nothing happens yet.
                int dff = (int) ((dt - rateAppDt) / (1 * 24 * 60 * 60 * 1000));
                // Nothing is shown before 30 days. After that, the recorded answer in
                // "prefRateAlertAction" decides. If it contains "Cancel-LikeApp", the prompt
                // repeats every 30 days. Any other non-empty answer waits 270 days. No answer yet
                // repeats every 30 days. Every time the prompt is shown, the clock resets to now.
                if (dff >= 30) {
                    String frstSelctDetails = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("prefRateAlertAction", "");
                    if (frstSelctDetails.contains("Cancel-LikeApp")) {
                        if (dff >= 30) {
                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                            ed.putLong("prefRateAppTime", dt);
                            ed.commit();
                            Utility.showLikeAppDialog(this);
                        }
                    } else if (frstSelctDetails.length() > 0) {
                        if (dff >= 270) {
                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                            ed.putLong("prefRateAppTime", dt);
                            ed.commit();
                            Utility.showLikeAppDialog(this);
                        }
                    } else {
                        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                        ed.putLong("prefRateAppTime", dt);
                        ed.commit();
                        Utility.showLikeAppDialog(this);
                    }
                }


            }

            final GCMClientManager pushClientManager = new GCMClientManager();
            pushClientManager.activity = this;
            pushClientManager.firebaseMessaging = FirebaseMessaging.getInstance();
            // The token is stored only through onSuccess, under "deviceToken".
            pushClientManager.requestToken(new PreferenceListener() {
                @Override
                public void onSuccess(String token) {
                    SharedPreferences.Editor eg = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                    eg.putString("deviceToken", token);
                    eg.commit();
                }
            });

            try {

                // The normal mode hides the action bar. Edit mode in onNewIntent shows it again.
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Utility.unusedFlagY = true;
            findViewById(R.id.tvOmatAutot).setOnClickListener(this);

        }


        // The database is opened in both modes, before deep links and notifications are handled.
        database = new Database(this);
        database.ensureDatabaseOpen();


        boolean isUserForcedToCall = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("forceUserDatafetch", true);
        // If there is no refresh token, the flag is set to false for good. Later launches with the
        // default true flag will then skip the user-info fetch.
        if (isUserForcedToCall && Utility.getRefreshToken().length() > 0) {
            GetUserInfoTask gt = new GetUserInfoTask();
            gt.execute();
        } else {
            SharedPreferences.Editor eg = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            eg.putBoolean("forceUserDatafetch", false);
            eg.commit();
        }


        // Processing Deeplinking content
        try {
            if (getIntent().getAction() != null) {
                Uri u = getIntent().getData();
                if (u != null) {
                    // Only the last path segment is passed on. For example, a path ending in
                    // "/12345" opens CarAdviewSingle with fullAdId "12345". Intents without an
                    // action or data are ignored.
                    String pathEndString = u.getLastPathSegment();
                    if (pathEndString != null) {
                        Intent i = new Intent(this, CarAdviewSingle.class);
                        i.putExtra("fullAdId", pathEndString);
                        startActivity(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String advertisingID = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("advertisingId", "").trim();
            if (advertisingID.length() == 0) {
                // getAdvertisingIdInfo blocks and throws on the main thread, so it runs on a plain
                // background thread. An empty or null id is not stored, and the lookup is tried
                // again on the next onCreate.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            String id = "";
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Search.this);
                            if (adInfo != null) {
                                id = adInfo.getId();
                            }


                            final String advertisingId = id;
                            if (advertisingId != null && advertisingId.length() > 0) {
                                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                                ed.putString("advertisingId", advertisingId);
                                ed.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            handleNotificationIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public final void onDestroy() {
        Utility.lastSearchText = "Search";
        // The banner gets its own destroy call before the activity is torn down.
        if (this.adBanner != null) {
            this.adBanner.activityOnDestroy();
        }
        super.onDestroy();
    }


    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This repeats the edit-mode setup from onCreate without the automatic click. Here the
        // stored display values are also cleaned: prefixes are stripped and searchText is decoded.
        if (intent.getStringExtra("editadvResponse") != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);
            findViewById(R.id.rlqsort).setVisibility(View.GONE);
            if (intent.getBooleanExtra("fromActAgent", false)) {
                String jsonStr = intent.getStringExtra("editadvResponse");
                try {
                    this.searchParams = new JSONObject(jsonStr);
                    this.currentQuery = this.searchParams.getString("id");
                    this.pendingModel = this.searchParams.getString("name");
                    getSupportActionBar().setTitle(this.pendingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String fullSrchJsonfortxtvalue = intent.getStringExtra("fullSrchJsonfortxtvalue");
                try {
                    defaultValues = new JSONObject(fullSrchJsonfortxtvalue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Iterator<String> iterator = defaultValues.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        Objects.toString(defaultValues.get(key));
                        RelativeLayout v = filterContainer.findViewWithTag(key) instanceof RelativeLayout ? (RelativeLayout) filterContainer.findViewWithTag(key) : null;
                        if (v instanceof RelativeLayout) {
                            v = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (v != null && v.getChildAt(1) instanceof TextView) {
                                TextView tvv = (TextView) v.getChildAt(1);
                                tvv.setVisibility(View.VISIBLE);
                                String sadf = (defaultValues.get(key) + "");
                                if ("priceTo".equalsIgnoreCase(key) && !sadf.trim().isEmpty()) {
                                    sadf = sadf.substring(sadf.indexOf(":") + 1, sadf.length());
                                }


                                if (("searchText").equalsIgnoreCase(key) || key.endsWith("To") || key.contains("inspection") || key.contains("firstRegistrationMonth")) {
                                    sadf = sadf.substring(sadf.indexOf(":") + 1, sadf.length());
                                }
                                if (("searchText").equalsIgnoreCase(key)) {
                                    // Decoding runs after the prefix is stripped. A '+' in the
                                    // stored text becomes a space, and a malformed '%' escape
                                    // throws and skips only this key.
                                    sadf = URLDecoder.decode(sadf, "UTF-8");
                                }
                                tvv.setText(sadf);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                // Filters missing from searchParams get their placeholder text back, so labels
                // from an earlier search do not remain.
                if (!searchParams.has("isRegistered")) {
                    registeredValue.setVisibility(View.VISIBLE);
                    registeredValue.setText(getResources().getString(R.string.optAlsorekis));

                }
                if (!searchParams.has("fuelType")) {
                    fuelTypeValue.setText(getResources().getString(R.string.kaikki));
                }
                if (!searchParams.has("powerClass")) {
                    powerClassValue.setText(getResources().getString(R.string.lblValitse));
                }
                // If allData yields any model ids, the selected model types are written back into
                // searchParams. Otherwise modelType is removed and its display text is emptied, so
                // no stale choice stays visible.
                if (modelIdArray(allData).length() > 0) {
                    modelTypeLayout.setVisibility(View.VISIBLE);
                    try {
                        searchParams.put("modelType", collectModelTypeIds());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    searchParams.remove("modelType");
                    defaultValues.put("modelType", "");
                    modelTypeLayout.setVisibility(View.GONE);
                }
                if (!searchParams.has("trackWidthTo")
                        && !searchParams.has("trackWidthFrom")) {
                    trackWidthValue.setVisibility(View.VISIBLE);
                    trackWidthValue.setText(getResources().getString(R.string.lblValitse));
                }
                // The switch listeners are attached again after the labels change, so edits made
                // in this mode keep firing the same handlers.
                switchView
                        .setOnCheckedChangeListener(checkedChangeListener);
                coSeaterSwitch
                        .setOnCheckedChangeListener(checkedListenerOne);

            } catch (Exception e) {
                e.printStackTrace();
            }

            /*************** main display location ************************************/

            try {
                if (searchParams.has("region")
                        && searchParams.getJSONArray("region").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    locationLabel.setText(getResources().getString(R.string.label_sijanti));

                } else {
                    findViewById(R.id.rlKunta).setVisibility(View.GONE);
                }
                String townText = "";
                String countryText = "";
                String regionText = "";
                if (defaultValues.has("country")) {
                    countryText = defaultValues.getString("country");
                }
                if (defaultValues.has("town")) {
                    townText = defaultValues.getString("town");
                }
                if (defaultValues.has("region")) {
                    regionText = defaultValues.getString("region");
                }

                if (searchParams.has("country")
                        && searchParams.getJSONArray("country").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    locationLabel.setText(getResources().getString(R.string.label_sijanti));

                    if (!searchParams.has("region")) {
                        if (searchParams.getJSONArray("country").length() == 1
                                && searchParams.getJSONArray("country").getInt(0) == 73) {
                            countryText = "";
                            countryValue.setText(getResources()
                                    .getString(R.string.def_country));
                            countryValue.setVisibility(View.VISIBLE);
                            findViewById(R.id.rlKunta).setVisibility(View.GONE);
                        } else {
                            countryValue.setText(getResources().getString(
                                    R.string.lbl_outoffinland));
                            countryValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        countryValue.setText(regionText);
                        if (!regionText.isEmpty()) {
                            countryValue.append(", ");
                        }
                        countryValue.append(getResources().getString(R.string.lbl_outoffinland));

                        searchParams.put("excludeCountry", 73);
                    }
                }

                // excludeCountry alone, with neither region nor country, appends lbl_outoffinland
                // to whatever countryValue already holds and leaves labelEight blank.
                if (searchParams.has("excludeCountry")
                        && !searchParams.has("region") && !searchParams.has("country")) {
                    locationLabel.setText(getResources().getString(R.string.label_sijanti));
                    countryValue.append(getResources().getString(R.string.lbl_outoffinland));
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    labelEight.setText("");
                    labelEight.setVisibility(View.VISIBLE);
                } else {
                    labelEight.setText(townText);
                    // The separator is used only when both town and country text exist. Otherwise
                    // countryValue falls back to "kaikki", but only if the defaults have no
                    // non-blank country or region.
                    if (!townText.isEmpty() && !countryText.isEmpty()) {
                        labelEight.append(", ");
                    } else {
                        if ((!defaultValues.has("country") || (defaultValues.has("country") && defaultValues.getString("country").trim().length() == 0))
                                && (!defaultValues.has("region") || (defaultValues.has("region") && defaultValues.getString("region").trim().length() == 0))) {
                            countryValue.setText(getString(R.string.kaikki));
                        }

                    }


                    labelEight.append(countryText);
                    labelEight.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!searchParams.has("roadWorthy")) {
                roadWorthyValue.setText(getResources().getString(
                        R.string.kaikki));

            }
        }

        if (intent.getStringExtra("action") != null) {
            try {
                if (!Utility.getUserType().equalsIgnoreCase(
                        ("dealer"))) {
                    // Any user type other than "dealer", compared case-insensitively, gets the
                    // first ad-post view instead.
                    Intent intentObj = new Intent(this,
                            Activity_first_adpost_view.class);
                    startActivity(intentObj);
                } else {

                    if (!Utility.isMobileVerificationRequired()) {
                        Context context = MyApplication.appContext;
                        if (!Utility.isMissingDetails()) {
                            // A dealer with no verification pending and no missing details starts
                            // a sketch and returns early, so adPostOpened stays unchanged. Every
                            // other dealer goes to the browser ad-post page, which needs a network
                            // connection.
                            String adId = "sketch-" + Utility.getUuid();
                            SketchOperation sketchOperation = new SketchOperation(this);
                            sketchOperation.startSketch(adId);
                            return;
                        }
                    }
                    Utility.adPostOpened = true;

                    try {
                        if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                            Utility.openUrlInBrowser(this, Url.adPostUrl);
                        } else {
                            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
