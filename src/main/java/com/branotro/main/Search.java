/*
 * Runs the vehicle search form. searchParams holds the filter values sent to the search API,
 * defaultValues holds the matching display texts, and configJson and defaultParams hold name lists
 * passed on to the results screen. Row clicks reach onClick, which either opens a dialog or
 * launches a picker activity. Each picker's result callback rewrites its keys and then calls
 * countSearchResults, whose searchCounter task fetches the total off the UI thread and shows it on
 * the count button. Saved searches enter through applySearchJson or the editadvResponse extras,
 * and the count button stores each launched search for the previous-search list.
 */
package com.branotro.main;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.branotro.gcmcode.GCMClientManager;
import com.branotro.handler.Database;
import com.branotro.handler.InspectDlg;
import com.branotro.handler.MultiCHKBoxDialog;
import com.branotro.handler.SingleChoiceListDialog;
import com.branotro.handler.WidthTypeAdv;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.models.BeanPreviousSearch;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.models.FullUser;
import com.branotro.util.AlmaLocationInfo;
import com.branotro.util.AsyncRegIdToServer;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.GetSSLToken;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.PreferenceListener;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garvolix.branotro.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import userauthentication.WelcomeFragment;

// Search screen: search counter, app update check, previous-search list and numeric input filter.
/**
 * Search form activity. Each picker launcher below writes its selection into parallel JSON objects
 * under the same keys: ids into searchParams, display text into defaultValues, and name arrays
 * into configJson and defaultParams. Most callbacks then call countSearchResults.
 *
 * Search form activity: it binds every filter row, routes row clicks to this class's onClick, and
 * keeps the chosen options in searchParams.
 *
 * Search form screen. searchParams holds the filters sent to the API, and defaultValues holds the
 * matching display texts. Each picker is opened from onClick and returns through one of the result
 * launchers.
 *
 * Search screen with two modes. When the intent carries an "editadvResponse" extra, it edits a
 * stored search, filling searchParams and the filter labels from the extras. Otherwise it runs the
 * normal start-up work: rating prompt, push token and hidden action bar.
 *
 * Search screen built around searchParams. The visibility of btnEdtSrchAgts selects the mode:
 * visible means a search agent is being edited, and in that mode result counting, the app update
 * check and double-back exit are all skipped.
 *
 * The class is not abstract, so it must supply onClick(View). One handler can serve every view it
 * is set on as a listener.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {


    public static final int defaultMode = 0;

    public TextView makeLabel;
    public TextView modelLabel;
    public TextView ageNameText;
    public TextView forSaleLabel;
    public TextView initialCostLabel;
    public TextView dailyCostLabel;
    public TextView initialCostText;
    public TextView resultsText;
    public TextView finalSearchText;
    public TextView clearAllText;
    public TextView imageText;
    public LinearLayout adContainer;
    public TextView vehicleHeading;
    public BannerAdView bannerAdView;
    public TextView genInfoHeading;
    public TextView priceHeading;
    public TextView otherHeading;
    public TextView brandButton;
    public View dividerView;
    public TextView modelTypeText;
    public WidthTypeAdv widthAdvert;
    public ProgressView progressSpinner;
    public TextView domicileLabel;
    public InspectDlg inspectDialog;
    /**
     * Shared by onBackPressed and by the back-key listener in showMinMaxDialog. In both places it
     * records that one back press has already shown a warning, so the next press goes through.
     */
    public boolean backPressedOnce;
    /**
     * Mirrors the includeMakeModel value in searchParams. onCreate starts it at true, and the
     * make/model callback and applySearchJson set it from their input. It goes to the make and
     * model pickers as the isactiveeditange extra. When it is false, the make/model callback
     * prefixes the display texts and leaves configJson without the make names.
     */
    public boolean includeMakeModel;
    /**
     * Opened at the end of onCreate. The count button opens a separate Database instance in
     * handler for saving recent searches.
     */
    public Database database;
    public TextView brandAdText;
    public TextView modelAdText;
    public Switch.OnCheckedChangeListener checkedListener;
    public LinearLayout dsaInfoLayout;
    public TextView itemPriceText;
    public TextView cameraText;
    public Dialog consentDialog;
    public TextView locationValue;
    public TextView bodyTypeLabel;
    public TextView colorText;
    public TextView nameText;
    public RelativeLayout overlayLeft;
    public TextView typeOfFuel;
    public RelativeLayout modelTypeLayoutHolder;
    public String lastQuery;
    public String reloadQuery;
    public String savedState;
    public String currentSection;
    public String currentTown;
    public boolean searchStarted;
    public boolean dialogShown;
    public HashMap filterMap;
    public ActivityResultLauncher cameraLauncher;
        public Switch.OnCheckedChangeListener switchListener;

        /**
         * Filter values that fetchSearchResults turns into the query string. Keys follow
         * searchKeys, plus the From/To range keys, the sort keys and the indexed accessory keys.
         * Several paths replace the whole object rather than editing it: advanceOptionLauncher,
         * refreshAccessories, applySearchJson and the previous-search click. A reference held
         * across those calls therefore points to a stale object.
         */
        public JSONObject searchParams = new JSONObject();
        /**
         * Display text for each filter key. It rebuilds row labels, feeds buildSearchSummary and
         * is joined into the recent-search caption. onCreate replaces it with defaultSearchJson,
         * so every listed key starts as an empty string.
         */
        public JSONObject defaultValues = new JSONObject();
        /**
         * Latest total from searchCounter. The worker thread writes it, and onPostExecute and the
         * count button read it; the count button passes it to SearchResult as totalcount.
         */
        public int pageCount = 0;
        /**
         * Accessory choices keyed by accessory id. A String value is a plain pick. A JSONObject
         * value maps connected ids to texts of the form "first,second". refreshAccessories turns
         * both kinds into searchParams keys.
         */
        public JSONObject accessoryData = new JSONObject();
        /**
         * BeanMakeModel entries chosen in the make/model pickers or restored by applySearchJson.
         * makeIdArray, modelIdArray and collectModelTypeIds all read this list, and every picker
         * receives it as the alldata extra.
         */
        public ArrayList allData = new ArrayList();
        /**
         * Name of the saved search being edited. applySearchJson and the edit-mode paths set it,
         * and it goes to the agent editor as findAgentName.
         */
        public String pendingModel = "";
        /**
         * When it is non-empty after any count finishes, searchCounter sends it through
         * AsyncRegIdToServer and then clears it, so it is sent once.
         */
        public String pendingQuery = "";

        /**
         * Order in which the defaultValues texts are joined into the recent-search caption when
         * the count button is pressed.
         */
        public final String[] searchKeys = {"postedBy", "adType", "bikeType", "bodyType", "includeMakeModel", "make", "model", "modelType", "priceTo", "weekPriceTo", "dayPriceTo",
                "roadWorthy", "yearTo", "kilometersTo", "hoursTo", "engineSizeTo", "fuelType", "gearType", "driveType", "powerClass",
                "isRegistered", "trackWidthTo", "undrivenVehicle", "coSeater", "coolingType", "firstRegistrationMonth",
                "excludeCountry", "country", "region", "town", "accessoriesCondition", "accessories", "idAccConn", "color", "colorType",
                "isPriced", "vatDeduct", "taxFree", "maxDaysSinceModification", "searchText"};

        /**
         * Starting display texts, each one empty. Unlike searchKeys it has no country or
         * excludeCountry entry, so those texts appear only after a picker or a saved search writes
         * them.
         */
        public final String defaultSearchJson = "{\"postedBy\":\"\",\"adType\":\"\",\"bikeType\":\"\",\"bodyType\":\"\",\"includeMakeModel\":\"\",\"make\":\"\",\"model\":\"\",\"modelType\":\"\",\"priceTo\":\"\",\"weekPriceTo\":\"\",\"dayPriceTo\":\"\",\"roadWorthy\":\"\",\"yearTo\":\"\",\"kilometersTo\":\"\",\"hoursTo\":\"\",\"engineSizeTo\":\"\",\"fuelType\":\"\",\"gearType\":\"\",\"driveType\":\"\",\"powerClass\":\"\",\"isRegistered\":\"\",\"trackWidthTo\":\"\",\"undrivenVehicle\":\"\",\"coSeater\":\"\",\"coolingType\":\"\",\"firstRegistrationMonth\":\"\",\"region\":\"\",\"town\":\"\",\"accessoriesCondition\":\"\",\"accessories\":\"\",\"idAccConn\":\"\",\"color\":\"\",\"colorType\":\"\",\"isPriced\":\"\",\"vatDeduct\":\"\",\"taxFree\":\"\",\"maxDaysSinceModification\":\"\",\"searchText\":\"\"}";

        public String invokeFrom = "";
        /**
         * Id of the saved search being edited, or empty. It goes to the agent editor as
         * idSearchAgent.
         */
        public String currentQuery = "";
        public String searchLabel = "";
        public String resultCountText = "";
        /**
         * Filter names rather than ids, such as make and model name arrays and region and town
         * lists. Both this object and defaultParams are passed to SearchResult as text
         * (xandrjsonval and xandrjsonEnval), and every callback that edits one edits the other the
         * same way.
         */
        public JSONObject configJson = new JSONObject();
        public JSONObject defaultParams = new JSONObject();

        /**
         * Built in onCreate only for a launch from the splash screen. LocalClient uses it to show
         * and remove the consent views.
         */
        public SpConsentLib consentLib = null;
        public boolean consentComplete = false;
        /**
         * showUpdateDialog sets this to false when the dialog offers a decline button (any
         * priority other than High) and to true otherwise.
         */
        public boolean adsEnabledFlag = true;
        /**
         * Region id (as text) mapped to region name. The region picker returns it and the town
         * picker receives it, and applySearchJson rebuilds it from a saved search.
         */
        public HashMap domicileBean = new HashMap();
        /**
         * Region id mapped to a list of "id##name" town strings. areaLauncher splits these strings
         * into town ids and names. Both location pickers receive the map and return an updated
         * copy.
         */
        public HashMap comboDomTownMap = new HashMap();

        /**
         * Asks for the notification permission from onCreate. The result is ignored.
         */
        public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                }
        );

        /**
         * Receives the result of the make/model picker, which is Searchlist, ModelList or
         * ActivitySingleChoiceforModel. On RESULT_OK with data it clears make and model in all
         * four JSON objects, takes the new allData and flags, rebuilds ids and labels, and shows
         * or hides the model and model-type rows. countSearchResults sits after the try block, so
         * it counts even when a step inside threw.
         */
        public final ActivityResultLauncher<Intent> makeModelLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode() == Activity.RESULT_OK){
                            Intent data = result.getData();
                            if(data!=null){
                                try {
                                    String modelList;
                                    // Old ids and texts are removed first. An empty selection
                                    // therefore leaves neither make nor model in searchParams or
                                    // in the name lists.
                                    searchParams.remove("make");
                                    searchParams.remove("model");
                                    defaultValues.put("make","");
                                    defaultValues.put("model","");

                                    configJson.remove("make");
                                    configJson.remove("model");
                                    defaultParams.remove("make");
                                    defaultParams.remove("model");

                                    allData = (ArrayList) data.getSerializableExtra("alldata");
                                    // Defaults to true when the picker leaves the extra out.
                                    // flagTwo then decides which model screen onClick opens next
                                    // time.
                                    flagTwo = data.getBooleanExtra("issingelditagent", true);

                                    if(data.getBooleanExtra("includeMakeModel", true)) {
                                        includeMakeModel = true;
                                        searchParams.put("includeMakeModel", true);
                                    }else {
                                        searchParams.put("includeMakeModel", false);
                                        includeMakeModel = false;
                                    }
                                    // Builds the make name list from the list's toString with the
                                    // brackets removed. For names A and B, "[A, B]" becomes "A,
                                    // B". A bracket inside a name is removed as well.
                                    ArrayList a = allData;
                                    ArrayList arrayList = new ArrayList();
                                    for(int i=0;i<a.size();i++) {
                                        String str1 = ((BeanMakeModel)a.get(i)).name;
                                        arrayList.add(str1);
                                    }

                                    String brands = arrayList.toString();
                                    brands = brands.replaceAll("\\[", "");
                                    brands = brands.replaceAll("\\]", "");

                                    // With at least one make, ids come from makeIdArray and
                                    // modelIdArray, and the model text comes from joinMakeLabels,
                                    // for example "A:x, B:y". Non-numeric ids throw here, which
                                    // skips the rest of the try block.
                                    if (allData.size() >0){
                                        searchParams.put("make",makeIdArray(allData));
                                        searchParams.put("model",modelIdArray(allData));
                                        modelList = joinMakeLabels(Search.this, allData);
                                        // When includeMakeModel is false, both display texts
                                        // get a fixed prefix and configJson/defaultParams are left
                                        // without "make".
                                        if(!includeMakeModel) {
                                            defaultValues.put("make", "Poissuljetut merkit - " + brands);
                                            defaultValues.put("model", "Poissuljetut mallit - " + modelList);
                                        } else {
                                            defaultValues.put("make", brands);
                                            defaultValues.put("model", modelList);
                                            // Only the included case feeds the name lists.
                                            // updateModelFilters sets model in configJson and
                                            // defaultParams, and the loop below stores the make
                                            // names there as the text of a JSON array such as
                                            // ["A","B"].
                                            updateModelFilters(allData);
                                            ArrayList _make = allData;
                                            JSONArray jsonArray;
                                            try {
                                                ArrayList arrayList2 = new ArrayList();
                                                for(int i = 0; i< _make.size(); i++) {
                                                    String str1 = ((BeanMakeModel)_make.get(i)).name;
                                                    arrayList2.add(str1);
                                                }

                                                jsonArray = new JSONArray(arrayList2);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                                jsonArray = new JSONArray();
                                            }
                                            configJson.put("make", "" + jsonArray);
                                            defaultParams.put("make", "" + jsonArray);
                                        }
                                    }
                                    else {
                                        // With no makes, both name lists drop make and modelList
                                        // stays empty, which hides the model rows below.
                                        configJson.remove("make");
                                        defaultParams.remove("make");
                                        modelList = "";
                                    }
                                    // The brand text is shown even when it is empty. The brands
                                    // check at the end then switches the row label back to the
                                    // make-and-model text.
                                    itemBrandText.setVisibility(View.VISIBLE);
                                    itemBrandText.setText(brands);
                                    // Adds a space after each colon for display, so "A:x, B:y"
                                    // shows as "A: x, B: y".
                                    itemVariantText.setText(modelList.replace(":", ": "));
                                    // Model types are recomputed from the new allData whenever any
                                    // model text exists. collectModelTypeIds also writes the
                                    // modelType display text and shows or hides its row.
                                    if(modelList.trim().length() > 0) {
                                        modelLayout.setVisibility(View.VISIBLE);
                                        itemVariantText.setVisibility(View.VISIBLE);
                                        modelTypeLayout.setVisibility(View.VISIBLE);
                                        try {
                                            searchParams.put("modelType", collectModelTypeIds());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // No model text means no model-type filter, so the key and
                                        // its text are cleared together with both rows.
                                        searchParams.remove("modelType");
                                        defaultValues.put("modelType","");
                                        modelLayout.setVisibility(View.GONE);
                                        modelTypeLayout.setVisibility(View.GONE);
                                    }
                                    // The row label switches between the make-and-model text and
                                    // the make-only text, depending on whether any make is chosen.
                                    if (brands.equals("")) {
                                        modelLayout.setVisibility(View.GONE);
                                        makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                                    } else {
                                        modelLayout.setVisibility(View.VISIBLE);
                                        makeModelLabel.setText(getResources().getString(R.string.merkkii));
                                    }

                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                                countSearchResults();
                            }
                        }
                    }
                }
        );

    /**
     * Receives the result of the town picker, which the kunta row opens. It replaces the town
     * list, sets or clears country, writes the combined label into municipalityValue and counts.
     * It then refreshes the region and town name lists and may open the region picker again.
     */
    public final ActivityResultLauncher<Intent> townLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
            @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        // Town is cleared on any RESULT_OK, even when the intent carries no data.
                        // A result without data therefore leaves no town filter.
                        searchParams.remove("town");
                        try {
                            defaultValues.put("town","");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        boolean isPriceNavigated = false;
                        JSONArray preselectedKunta;
                        JSONArray selectedCtryList;
                        Intent data = result.getData();
                        if(data!=null){
                            try {
                                // Both extras are integer id lists. comboDomTownMap is replaced
                                // wholesale by the picker's copy, which areaLauncher later reads
                                // as region ids mapped to "id##name" lists.
                                preselectedKunta = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                                selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                                comboDomTownMap = (HashMap) data.getSerializableExtra("comboDomTown");
                                isPriceNavigated = data.getBooleanExtra("doStartDomicile",false);
                                // An empty town list leaves town unset. An empty country list
                                // removes both the country key and its text.
                                if(preselectedKunta.length() >0) {
                                    searchParams.put("town",preselectedKunta);
                                    defaultValues.put("town",data.getStringExtra("tvsetval"));
                                }
                                if(selectedCtryList.length() >0) {
                                    searchParams.put("country",selectedCtryList);
                                    defaultValues.put("country",data.getStringExtra("tvsetvalCtry"));
                                } else {
                                    searchParams.remove("country");
                                    defaultValues.remove("country");
                                }

                                // The label reads "towns, countries". The separator appears only
                                // when both parts are non-empty, so towns alone show without a
                                // trailing comma.
                                municipalityValue.setVisibility(View.VISIBLE);
                                String kuntas = data.getStringExtra("tvsetval");
                                String ctrys = data.getStringExtra("tvsetvalCtry");
                                municipalityValue.setText(kuntas);
                                if (!kuntas.isEmpty() && !ctrys.isEmpty()) {
                                    municipalityValue.append(", ");
                                }
                                municipalityValue.append(ctrys);

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // Counting starts before the name lists below are refreshed.
                            // searchCounter reads only searchParams, so this order does not change
                            // the total.
                            countSearchResults();
                            try {
                                // The visible texts become name arrays by wrapping them in
                                // brackets and parsing. This relies on the parser accepting
                                // unquoted names, so "A, B" becomes ["A","B"]. A blank text or the
                                // kaikki text removes the entry. A parse failure is only printed,
                                // and the earlier entries stay.
                                if(countryValue.getText().toString().trim().length() == 0 || countryValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                    configJson.remove("region");
                                    defaultParams.remove("region");
                                } else {
                                    configJson.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                    defaultParams.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                }
                                if(municipalityValue.getText().toString().trim().length() == 0) {
                                    configJson.remove("town");
                                    defaultParams.remove("town");
                                } else {
                                    configJson.put("town", new JSONArray("[" + municipalityValue.getText().toString() + "]"));
                                    defaultParams.put("town", new JSONArray("[" + municipalityValue.getText().toString() + "]"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // doStartDomicile asks to go straight on to the region row. Its tag is set
                        // to true before the click, so onClick adds enableBackForth to the region
                        // picker.
                        if(isPriceNavigated) {
                            locationLabel.setTag(true);
                            locationLabel.performClick();
                        } else {
                            // Both tags are cleared so that a later manual click does not carry
                            // the chaining flag.
                            locationLabel.setTag(false);
                            municipalityLabel.setTag(false);

                        }
                    }
                }
            }
    );
    /**
     * Receives the result of the region picker. It rebuilds region, country, excludeCountry and
     * town from the selected region ids, the picked country ids and the region-to-towns map. It
     * then refreshes countryValue and municipalityValue, counts, and may open the town picker
     * next.
     */
    public final ActivityResultLauncher<Intent> areaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data!=null){
                            // Region is cleared up front and is set again only from a non-empty
                            // region list in the result.
                            searchParams.remove("region");
                            try {
                                defaultValues.put("region","");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Read from the "enableBackForth" extra. When true, the municipalityLabel
                            // picker is opened again after counting.
                            boolean isKcRequested = false;
                            JSONArray selectdregionList,instoreArr,excludeCountry;
                            try {
                                // The map and the region names from the picker replace the local
                                // copies. The town picker receives both again when it opens.
                                comboDomTownMap = (HashMap) data.getSerializableExtra("comboDomTown");
                                domicileBean = (HashMap) data.getSerializableExtra("beanDomicile");
                                selectdregionList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                                instoreArr = new JSONArray(data.getStringArrayListExtra("selectedListinstrarr"));
                                excludeCountry = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                                isKcRequested = data.getBooleanExtra("enableBackForth",false);

                                // nothing selected: reset region, town and country
                                if(selectdregionList.length() <= 0 && excludeCountry.length() <= 0){
                                    municipalityValue.setText("");
                                    locationLabel.setText(getResources().getString(R.string.label_sijanti));

                                    countryValue.setText(getString(R.string.kaikki));
                                    defaultValues.put("region",getString(R.string.kaikki));
                                    findViewById(R.id.rlKunta).setVisibility(View.GONE);
                                    searchParams.remove("town");
                                    defaultValues.put("town","");
                                    searchParams.remove("country");
                                    searchParams.remove("excludeCountry");
                                    defaultValues.remove("excludeCountry");
                                    defaultValues.put("country","");
                                } else {
                                    if(selectdregionList.length() >0) {
                                        searchParams.put("region",selectdregionList);
                                        defaultValues.put("region",data.getStringExtra("tvsetval"));
                                        locationLabel.setText(getResources().getString(R.string.label_sijanti));
                                    }

                                    // Any selection shows the town row. The single-country cases
                                    // below may hide it again.
                                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                                    if(excludeCountry.length() > 0) {
                                        // A country list of exactly the one id 73 becomes a plain
                                        // country filter: excludeCountry goes, towns are cleared
                                        // and the town row is hidden.
                                        if (excludeCountry.length() == 1 && excludeCountry.getInt(0) == 73) {
                                            searchParams.put("country", excludeCountry);
                                            defaultValues.put("country", getResources().getString(R.string.def_country));
                                            searchParams.remove("excludeCountry");
                                            defaultValues.remove("excludeCountry");
                                            findViewById(R.id.rlKunta).setVisibility(View.GONE);
                                            searchParams.remove("town");
                                            defaultValues.put("town","");
                                            locationLabel.setText(getResources().getString(R.string.label_sijanti));

                                        } else if (excludeCountry.length() == 1 && excludeCountry.getInt(0) == 1500) {
                                            if (searchParams.has("country")) {
                                                if (searchParams.getJSONArray("country").length() == 1 && searchParams.getJSONArray("country").getInt(0) == 73) {
                                                    searchParams.put("excludeCountry", 73);
                                                    defaultValues.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));

                                                    searchParams.remove("country");
                                                    defaultValues.remove("country");
                                                }
                                            } else {
                                                searchParams.put("excludeCountry", 73);
                                                defaultValues.put("excludeCountry", getResources().getString(R.string.lbl_outoffinland));
                                            }
                                            locationLabel.setText(getResources().getString(R.string.label_sijanti));

                                        } else {
                                            defaultValues.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));
                                            searchParams.put("excludeCountry", 73);
                                        }
                                        if (selectdregionList.length() == 0 && excludeCountry.length() == 0) {
                                            searchParams.remove("country");
                                        }
                                    } else {
                                        searchParams.remove("country");
                                        defaultValues.remove("country");
                                        searchParams.remove("excludeCountry");
                                        defaultValues.remove("excludeCountry");
                                    }

                                    String strFormTheKunName = "";
                                    JSONArray hkunnartarray = new JSONArray();
                                    ArrayList<String> allKunnum = new ArrayList();

                                    ArrayList valuesTmp = new ArrayList<>();

                                    // Towns are gathered from every region in the map except the
                                    // one under key 1500, in HashMap order, which is not fixed.
                                    // The key is parsed from its text, so Integer keys and String
                                    // keys both work.
                                    Collection c = comboDomTownMap.entrySet();
                                    Iterator itr = c.iterator();

                                    // towns are stored as "id##name"; entries under key 1500 are skipped
                                    while (itr.hasNext()) {
                                        Map.Entry m = (Map.Entry) itr.next();
                                        if(Integer.parseInt(m.getKey()+"") != 1500) {
                                            valuesTmp.addAll((ArrayList) m.getValue());
                                        }
                                    }
                                    String test = valuesTmp.toString();

                                    // Example: "12##Name" adds id 12 to the town ids and "Name" to
                                    // the label list. An entry without "##" or with a non-numeric
                                    // id throws, which ends the callback's try block.
                                    for(int r=0;r<valuesTmp.size();r++){
                                        String str = (String) valuesTmp.get(r);
                                        String str1[] = str.split("##");
                                        hkunnartarray.put(Integer.parseInt(str1[0]));
                                        allKunnum.add(str1[1]);
                                    }

                                    // The town ids from the map replace any chosen earlier. If the
                                    // map holds no towns, the town filter is cleared.
                                    if(hkunnartarray.length() > 0){
                                        searchParams.put("town",hkunnartarray);

                                    } else {
                                        searchParams.remove("town");
                                        defaultValues.put("town","");
                                    }

                                    strFormTheKunName = allKunnum.size() > 0 ?
                                            allKunnum.toString().replace("[", "").replace("]", "") :
                                            "";

                                    // excludedCountries is the country display text set above. The
                                    // town label shows the town names followed by this text.
                                    String excludedCountries = defaultValues.optString("country","");
                                    if(allKunnum.size()>0 || excludedCountries.length() > 0)
                                    {
                                        if(allKunnum.size() > 0)
                                        {
                                            defaultValues.put("town", strFormTheKunName);
                                        }

                                        municipalityValue.setText(strFormTheKunName);
                                        if(strFormTheKunName.length() > 0 && excludedCountries.length() > 0) {
                                            municipalityValue.append(", ");
                                        }
                                        if(excludedCountries.length() > 0) {
                                            municipalityValue.append(excludedCountries);
                                        }
                                    }
                                    else
                                    {
                                        // With no towns and no country text, the town and country
                                        // texts and the label are blanked together.
                                        defaultValues.put("town","");
                                        defaultValues.put("country","");
                                        municipalityValue.setText("");
                                    }

                                    // countryValue shows "regions, countries", built from the
                                    // picker's own two texts.
                                    String kunts = data.getStringExtra("tvsetval");
                                    String ctrys = data.getStringExtra("tvsetvalCtry");
                                    countryValue.setText(kunts);
                                    if (!kunts.isEmpty() && !ctrys.isEmpty()) {
                                        countryValue.append(", ");
                                    }
                                    countryValue.append(ctrys);
                                }
                                countryValue.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The count starts before the town picker may open, so the total shown
                            // at that point reflects the region choice.
                            countSearchResults();
                            // enableBackForth comes back from the picker. When it is true, the
                            // town row is clicked with its tag set, and onClick then adds
                            // backToDomicile for the town picker.
                            if(isKcRequested){
                                municipalityLabel.setTag(true);
                                municipalityLabel.performClick();
                            } else {
                                municipalityLabel.setTag(false);
                            }
                            // Uses the same bracket wrapping as the town callback to turn the
                            // visible texts into the region and town name lists.
                            try {
                                if(countryValue.getText().toString().trim().length() == 0 || countryValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                    configJson.remove("region");
                                    defaultParams.remove("region");
                                } else {
                                    configJson.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                    defaultParams.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                }
                                if(municipalityValue.getText().toString().trim().length() == 0) {
                                    configJson.remove("town");
                                    defaultParams.remove("town");
                                } else {
                                    configJson.put("town", new JSONArray("[" + municipalityValue.getText().toString() + "]"));
                                    defaultParams.put("town", new JSONArray("[" + municipalityValue.getText().toString() + "]"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
    );

    /**
     * Receives the result of the accessories picker. It replaces the whole accessoryData object
     * and the accessoriesCondition string, then refreshAccessories turns them into searchParams
     * keys. Both calls sit inside the try block, so a parse failure also skips the count.
     */
    public final ActivityResultLauncher<Intent> accessoriesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data!=null){
                            try {
                                accessoryData = new JSONObject(data.getStringExtra("allAccessdata"));
                                searchParams.put("accessoriesCondition", data.getStringExtra("searchopt"));
                                refreshAccessories();
                                countSearchResults();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
    );

    /**
     * Receives the result of the advanced-options screen. It replaces searchParams and
     * defaultValues wholesale with the screen's edited copies. The two are parsed one after the
     * other, so if the second parse fails the new params stand beside the old texts. The count
     * runs either way.
     */
    public final ActivityResultLauncher<Intent> advanceOptionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data!=null){
                            try {
                                searchParams = new JSONObject(data.getStringExtra("mainobj"));
                                defaultValues = new JSONObject(data.getStringExtra("mainobjTxtValue"));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            countSearchResults();
                        }
                    }
                }
            }
    );
    /**
     * Receives the result of the colour picker. On RESULT_OK it removes color and colorType first
     * and sets them again only from non-empty arrays. The count runs even when no data came back.
     */
    public final ActivityResultLauncher<Intent> colorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        searchParams.remove("color");
                        searchParams.remove("colorType");
                        Intent data = result.getData();
                        if(data!=null){
                            try {
                                JSONArray selectedColorIdArray = new JSONArray(data.getStringExtra("Color"));
                                JSONArray selectedColorType = new JSONArray(data.getStringExtra("ColorType"));
                                String selectedcolortypename = data.getStringExtra("selectedcolortypename");

                                // The picker's ColorText is shown as it is. The color display text
                                // copies it only when some colour id was chosen, and is blank
                                // otherwise.
                                colorSub.setText(data.getStringExtra("ColorText"));
                                colorSub.setVisibility(View.VISIBLE);
                                if(selectedColorIdArray.length() >0) {
                                    searchParams.put("color",selectedColorIdArray);
                                }
                                if(selectedColorType.length() >0) {
                                    searchParams.put("colorType",selectedColorType);
                                }
                                // The colorType text comes from selectedcolortypename and is blank
                                // when that extra is missing or empty.
                                if(selectedcolortypename != null && selectedcolortypename.length() > 0) {
                                    defaultValues.put("colorType",selectedcolortypename);
                                } else {
                                    defaultValues.put("colorType","");
                                }
                                defaultValues.put("color",selectedColorIdArray.length() >0 ? colorSub.getText().toString() : "");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        countSearchResults();
                    }
                }
            }
    );
    /**
     * Receives the result of the model-type picker. allData comes back with the new type choices,
     * and modelType is rebuilt from it, together with the model-type label and text. This callback
     * starts no count of its own.
     */
    public final ActivityResultLauncher<Intent> modelTypeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data!=null) {
                            allData = (ArrayList) data.getSerializableExtra("alldata");
                            try {
                                searchParams.put("modelType",collectModelTypeIds());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
    );

    /**
     * onPause sets this to false. While it is false, onResume removes the banner and builds a new
     * one.
     */
    public boolean adInitialized = false;
	public ArrayList comboCategoryData;
	public TextView labelFive,labelTwentyTwo,fuelTypeValue,bodyType;
	
	public Switch switchView,coSeaterSwitch;
	public RelativeLayout overlayRight,modelLayout,modelTypeLayout;

	/**
	 * Raw price texts taken by applyPriceRange, with blanks turned into "0". showMinMaxDialog
	 * resets both to empty strings.
	 */
	public String lastModel, lastMake;

	/**
	 * Each entry must be a BeanMakeModel with a numeric id. Ids "12" and "7" give [12,7]. A blank
	 * or non-numeric id throws NumberFormatException to the caller.
	 */
	public static JSONArray makeIdArray(ArrayList c){
		JSONArray b = new JSONArray();
		for (int i=0;i<c.size();i++){
			b.put(Integer.parseInt(((BeanMakeModel)c.get(i)).id));
		}
		return b;
	}
	
	/**
	 * toFeaturesJson() must be JSON array text. A bad entry ends that make's loop, but ids already
	 * added stay and later makes are still read.
	 */
	public static JSONArray modelIdArray(ArrayList m){
		JSONArray b = new JSONArray();
		for (int i=0;i<m.size();i++){
			try{
				JSONArray ar = (JSONArray) new JSONArray(((BeanMakeModel)m.get(i)).toFeaturesJson());
				for (int k=0;k<ar.length();k++){
					// Model ids are stored as strings and converted here, so ["5","7"] adds 5 and
					// 7 to the result.
					b.put(Integer.parseInt(ar.getString(k)));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return b;
	}
	
	/**
	 * A null or empty type (model names) gives "Make:" plus the all-models label. The list's "[A:x, B:y]"
	 * becomes "A:x, B:y", and any brackets inside names are removed too.
	 */
	public static String joinMakeLabels(Activity a, ArrayList c){

		ArrayList b = new ArrayList();
		
		String allModels = a.getResources().getString(R.string.kaikkimallit);
		
		for (int i=0;i<c.size();i++){
			if((((BeanMakeModel)c.get(i)).type!=null) && ((BeanMakeModel)c.get(i)).type.isEmpty())
				b.add(((BeanMakeModel)c.get(i)).name+":"+allModels);
			else if((((BeanMakeModel)c.get(i)).type!=null) && !((BeanMakeModel)c.get(i)).type.isEmpty())
				b.add(((BeanMakeModel)c.get(i)).name+":"+((BeanMakeModel)c.get(i)).type);
			else
				b.add(((BeanMakeModel)c.get(i)).name+":"+allModels);
				
		}

		return b.toString().replaceAll("\\[","").toString().replaceAll("\\]","");
	}
	
	/**
	 * Counts or lists ads for a set of filters with one GET to the search endpoint. The filters
	 * are copied through their text first, so the additions below never reach the caller's object.
	 */
	public static JSONObject fetchSearchResults(Search topframe, JSONObject obj) throws JSONException{
		JSONObject output = new JSONObject();
		Context ctx = MyApplication.appContext;
		obj = new JSONObject(obj.toString());
		// Signed-in users, meaning a refresh token is present and the user id is not "0", also
		// send excludeHidden with their user id.
		if (Utility.getRefreshToken().length()>0 && !Utility.getUserId().equalsIgnoreCase("0"))
			obj.put("excludeHidden",(Utility.getUserId()));
		
		// Region wins over excludeCountry: when both are present, only region is sent.
		if(obj.has("region"))
			obj.remove("excludeCountry");
		String params = Utility.buildQueryString(obj);
		RestClient rc = new RestClient(Url.SEARCH_ADS);
		try {
			rc.url=rc.url+params;
			rc.fetchUrl();
			String resp = "{}";
			// A 401 triggers one token refresh. If the refresh succeeds, the query is sent again
			// and that reply's body is used whatever its status. A failed refresh keeps the body
			// as "{}".
			if (rc.responseCode == 401){
				// Retry once with a refreshed token
				boolean refreshed;
				try {
					refreshed = Utility.refreshAccessToken();
				} catch (Exception e) {
					e.printStackTrace();
					refreshed = false;
				}
				if (refreshed)
				{
					rc = new RestClient(Url.SEARCH_ADS);
					rc.url=rc.url+params;
					rc.fetchUrl();
					resp = rc.responseBody;
				}
			}
			else if (rc.responseCode == 200)
				resp = rc.responseBody;

			// Any status other than 200 or 401 gives an empty result object. A body that is not
			// JSON also ends with the empty object, because the exception is caught.
			output = new JSONObject(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		output.toString();
		return output;

	}

	/**
	 * Opens a URL for the user. Signed-in users go through GetSSLToken when online, or see the
	 * no_internet toast when offline. Users without a refresh token get the URL opened directly in
	 * the browser.
	 */
	public static void requestAccessToken(Search d, String msg) {
		try{
			if (Utility.getRefreshToken().length()>0){
				if (InternetConnectionChangeReceiver.isConnected()){
					GetSSLToken task = new GetSSLToken(d, msg,Url.SSL_TOKEN);
					task.execute();
				}else{
					Toast.makeText(d, d.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}else{
				Utility.openUrlInBrowser(d,msg);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the update prompt in s.consentDialog, replacing any dialog held there. The old dialog
	 * is dismissed with its listener removed, so it cannot open a link. Priority "High" in any
	 * case hides the decline button and leaves adsEnabledFlag true. Any other value adds the
	 * button and sets the flag to false.
	 */
	public static void showUpdateDialog(Search s, String title, String msg, String force, String link) {
		if (s.consentDialog != null){
			s.consentDialog.setOnDismissListener(null);
			s.consentDialog.dismiss();
		}
		s.adsEnabledFlag = true;
		final String mLink = link;

		final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		builder.message(msg + "");
		builder.title(title + "");
		builder.positiveAction(MyApplication.appContext.getResources().getString(R.string.lblupdate));
		if(!"High".equalsIgnoreCase(force+"")){
			builder.negativeAction(MyApplication.appContext.getResources().getString(R.string.lblnothanks));
			s.adsEnabledFlag = false;
		}
		s.consentDialog = builder.build(s);
		// The update button only dismisses the dialog. Opening the link is left to the dismiss
		// listener.
		s.consentDialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				s.consentDialog.dismiss();
			}
		});
		// Declining removes the dismiss listener first, so closing the dialog this way opens
		// nothing.
		s.consentDialog.negativeActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				s.consentDialog.setOnDismissListener(null);
				s.consentDialog.dismiss();
			}
		});
		
		// Any dismissal that keeps this listener opens the link through requestAccessToken, but
		// only when the link is longer than five characters.
		s.consentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mLink!=null && mLink.length()>5){
					requestAccessToken(s, mLink);
				}
			}
		});	

		s.consentDialog.show();
	}
	
	/**
	 * Clears the price pair from all four JSON objects and checks the two inputs. It writes no new
	 * price into searchParams. Blank inputs count as "0". Non-numeric text throws
	 * NumberFormatException out of the method.
	 */
	public static void applyPriceRange(final Search search, final String priceFromKey, final String priceToKey, final EditText minPriceInput, final EditText maxPriceInput, final Dialog priceRangeDialog, final com.rey.material.widget.TextView priceRangeWarning) {
	    // Remove price range values from search params and config
	    search.searchParams.remove(priceFromKey);
	    search.searchParams.remove(priceToKey);
	    try {
	        search.defaultValues.put(priceToKey, "");
	        search.configJson.remove(priceFromKey);
	        search.configJson.remove(priceToKey);
	        search.defaultParams.remove(priceFromKey);
	        search.defaultParams.remove(priceToKey);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // Get input values
	    search.lastMake = minPriceInput.getText().toString();
	    search.lastModel = maxPriceInput.getText().toString();
	    // Default to 0 if empty
	    if (TextUtils.isEmpty(search.lastMake)) search.lastMake = "0";
	    if (TextUtils.isEmpty(search.lastModel)) search.lastModel = "0";
	    // Validate price range
	    double to = Double.parseDouble(search.lastModel);
	    double from = Double.parseDouble(search.lastMake);
	    if (!(to >= from) && !(0.0 >= to)) {
	        // Invalid range, show warning
	        priceRangeWarning.setVisibility(View.VISIBLE);
	    } else {
	        // Valid range, close dialog
	        priceRangeDialog.dismiss();
	    }
	}

	/**
	 * Adds a unit to a raw number for range labels: euro for the price keys, cm³ for engine size,
	 * then km, h, and cm for track width. Any other key, including yearFrom and yearTo, returns
	 * the value unchanged. Example: ("hoursTo", "1200") gives formatPrice("1200") + " h".
	 */
	public static String formatFilterValue(String key, String value) {
		switch (key) {
		case "priceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "priceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "dayPriceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "dayPriceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "weekPriceTo":
			value = Utility.formatPrice(value) + " €";
			break;
		case "weekPriceFrom":
			value = Utility.formatPrice(value) + " €";
			break;
		case "engineSizeFrom":
			value = Utility.formatPrice(value) + " cm³";
			break;
		case "engineSizeTo":
			value = Utility.formatPrice(value) + " cm³";
			break;
		case "kilometersTo":
			value = Utility.formatPrice(value) + " km";
			break;
		case "kilometersFrom":
			value = Utility.formatPrice(value) + " km";
			break;
		case "hoursTo":
			value = Utility.formatPrice(value) + " h";
			break;
		case "hoursFrom":
			value = Utility.formatPrice(value) + " h";
			break;
		case "trackWidthTo":
			value = Utility.formatPrice(value) + " cm";
			break;
		}
		return value;
		
	}
	
	/**
	 * Reports whether the form still holds only the default for-sale filters, and shows the clear
	 * text whenever it does not. The first block needs at most 10 keys, no region or
	 * excludeCountry, no accessories, adType forsale and accessoriesCondition AND in any case. The
	 * flag checks after it can still say no: a missing isPriced, vatDeduct or includeMakeModel
	 * counts, but a missing taxFree does not. After resetToAllAds("All") there are nine keys, so
	 * the result is true.
	 */
	public final boolean isSimpleForSaleSearch() {
	    boolean basicsearch = false;

	    clearText.setVisibility(TextView.INVISIBLE);
	    try {
	        // Check main search params for simple sale search
	        if (searchParams.length() <= 10) {
	            if (!searchParams.has("region") && !searchParams.has("excludeCountry")) {
	                if (!(accessoryData.length() > 0))
	                    if (searchParams.optString("adType", "").equalsIgnoreCase("forsale"))
	                        if (searchParams.getString("accessoriesCondition").equalsIgnoreCase("AND")) {
	                            basicsearch = true;
	                        } else {
	                            clearText.setVisibility(TextView.VISIBLE);
	                        }
	                    else {
	                        clearText.setVisibility(TextView.VISIBLE);
	                    }
	                else {
	                    clearText.setVisibility(TextView.VISIBLE);
	                }
	            } else {
	                clearText.setVisibility(TextView.VISIBLE);
	            }
	        } else {
	            clearText.setVisibility(TextView.VISIBLE);
	        }
	        // Check additional flags for advanced search
	        if (searchParams.optBoolean("coSeater", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("isPriced", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("vatDeduct", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("taxFree", true)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (searchParams.optBoolean("undrivenVehicle", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	        if (!searchParams.optBoolean("includeMakeModel", false)) {
	            clearText.setVisibility(TextView.VISIBLE);
	            basicsearch = false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return basicsearch;
	}

	/**
	 * Puts the form back to the all-ads defaults, but only for adtype "All" in any case. The
	 * section tags passed by clearSectionFilters change nothing here. Other keys already in
	 * searchParams are kept, so callers clear sections first.
	 */
	public final void resetToAllAds(String adtype) throws JSONException {
		if (adtype.equalsIgnoreCase("All")) {
			comboCategoryData = new ArrayList<>();
			roadWorthyValue.setText(getResources().getString(R.string.kaikki));
			// The listeners are removed before the switches are turned off and put back
			// afterwards. Resetting therefore neither edits searchParams through them nor starts
			// extra counts.
			coSeaterSwitch.setOnCheckedChangeListener(null);
			switchView.setOnCheckedChangeListener(null);
			// Turn off the switches without firing their listeners
			switchView.setCheckedImmediately(false);
			coSeaterSwitch.setCheckedImmediately(false);
			coSeaterSwitch.setOnCheckedChangeListener(coSeaterCheckedListener);
			switchView.setOnCheckedChangeListener(checkedChangeListener);
			// Set default search params for all ads
			searchParams.put("adType", "forsale");
			// Together with adType, these values make up the baseline that isSimpleForSaleSearch
			// accepts.
			searchParams.put("includeMakeModel", true);
			searchParams.put("isPriced", true);
			searchParams.put("vatDeduct", true);
			searchParams.put("taxFree", true);
			searchParams.put("accessoriesCondition", "and");
			JSONArray _jtemp = new JSONArray();_jtemp.put("1");_jtemp.put("2");
			// Reset UI fields
			modelLayout.setVisibility(View.GONE);
			modelTypeLayout.setVisibility(View.GONE);
			modelTypeValue.setText(""); 
			trackWidthValue.setText(getResources().getString(R.string.lblValitse));
			modelLayout.setVisibility(View.GONE);
			makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
			modelLayout.setVisibility(View.GONE);
			Utility.searchReset = true;
			comboDomTownMap = new HashMap<>();
			dayPriceSub.setText("");
			weekPriceSub.setText("");
			footerLeft.setVisibility(View.GONE);
			overlayRight.setVisibility(View.VISIBLE);
			// Country 73 with the def_country text is the default location, and the town row is
			// hidden to match.
			JSONArray _j = new JSONArray();
			_j.put(73);
			searchParams.put("country", _j);
			defaultValues.put("country", getResources().getString(R.string.def_country));  
			countryValue.setText(getResources().getString(R.string.def_country));
			countryValue.setVisibility(View.VISIBLE);
			findViewById(R.id.rlKunta).setVisibility(View.GONE);
			locationLabel.setText(getResources().getString(R.string.label_sijanti));
			String selSort = Utility.getUserSortOption();
			String sortText = LocalDataStoredUtil.getSortLabel(this, selSort);
			// The sort label goes into errorText, which is the view setupViews binds to the sort
			// row.
			errorText.setText((String) sortText);
			// Sort option is stored as "order##field"
			String sort[] = selSort.split("##");
			try {
				searchParams.put("sortOrder", sort[0]);
				searchParams.put("sortBy", sort[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			} 
		}
	}

	/**
	 * Shows the view at once and plays a 100 ms landing animation on it.
	 */
	public final void showWithAnimation(final int resourceID) {
		findViewById(resourceID).setVisibility(View.VISIBLE);
		YoYo.with(Techniques.Landing).withListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				findViewById(resourceID).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).duration(100L).delay(0).playOn(findViewById(resourceID));
	}

	/**
	 * Builds a short name for a search from display texts: model, price, year and fuel joined by
	 * single spaces. Price and year are cut after their first colon, so priceTo "P:1000" and
	 * yearTo "Y:2015" give "<model> 1000 2015 <fuel>". A text without a colon is kept whole,
	 * because indexOf returns -1.
	 */
	public final String buildSearchSummary(JSONObject search) {
		try {
			String model = search.optString("model", "");
			// Strip the make prefix when make/model is not included
			String modelText = !searchParams.optBoolean("includeMakeModel", true) ? model.substring(model.indexOf("-") + 1, model.length()) : model;
			String priceTo = search.optString("priceTo", "");
			String priceText = !priceTo.trim().isEmpty() ? priceTo.substring(priceTo.indexOf(":") + 1, priceTo.length()) : priceTo;
			String yearTo = search.optString("yearTo", "");
			String yearText = !yearTo.trim().isEmpty() ? yearTo.substring(yearTo.indexOf(":") + 1, yearTo.length()) : yearTo;
			return modelText + " " + priceText + " " + yearText + " " + search.optString("fuelType", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Routes a tap on a push notification, marked by the isFromNotification extra, to a screen
	 * chosen by the navigate extra. favorite and question open an ad by adId, searchagent opens
	 * saved searches with an agent built from id and agentName, and inboxweb opens a web page. Any
	 * other value restarts this screen in a fresh task, unless the launch came from the splash
	 * screen.
	 */
	public final void handleNotificationIntent() {
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			String screen = "";
			String notifId = "";
			BeanSaveSearchList agent = new BeanSaveSearchList();

			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				try {
					if (bundle.containsKey("navigate"))
						screen = bundle.getString("navigate");

					if(screen.equalsIgnoreCase("favorite")) {
						if (bundle.containsKey("adId")) {
							notifId = bundle.getString("adId");
						}
					}else if(screen.equalsIgnoreCase("searchagent")) {
						if (bundle.containsKey("id"))
							notifId = bundle.getString("id");
						String agentName = "";
						if (bundle.containsKey("agentName"))
							agentName = bundle.getString("agentName");
						// Agents opened from a notification always sort by lastModified, newest
						// first. dateField and dateValue are copied only when dateField is
						// present.
						agent.sortOrder = "DESC";
						agent.sortBy = "lastModified";
						agent.name = agentName;
						agent.id = notifId;
						if (bundle.containsKey("dateField")) {
							agent.dateField = bundle.getString("dateField");
							agent.dateValue = bundle.getString("dateValue");
						}
					}else if(screen.equalsIgnoreCase("question")) {
						notifId = bundle.getString("adId");
					}else if(screen.equalsIgnoreCase("inboxweb")) {
						if (bundle.containsKey("id")) {
							notifId = bundle.getString("id");
						}
					}

				}catch (Exception e) {
					e.printStackTrace();
				}

				Intent notif = null;
				if(screen.equalsIgnoreCase("favorite")) {
					notif = new Intent(this, FavMainActivity.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("fullAdId", notifId);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
				}else if(screen.equalsIgnoreCase("searchagent")){
					notif = new Intent(this, Savedsearch.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
					notif.putExtra("notifAgent",agent);
				}else if(screen.equalsIgnoreCase("question")) {
					notif = new Intent(this, OwnAdActivity.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notif.putExtra("fullAdId", notifId);
					notif.putExtra("isFromNotify", true);
					notif.putExtra("goToScreen",screen);
					// question also broadcasts the ad id, so that any registered receiver can
					// refresh.
					Intent refreshInbox = new Intent();
					refreshInbox.setAction("com.garvolix.branotro.question");
					refreshInbox.putExtra("adID",notifId);
					sendBroadcast(refreshInbox);
				}else if(screen.equalsIgnoreCase("inboxweb")) {
					notif = new Intent(Intent.ACTION_VIEW);
					notif.setData(Uri.parse(Url.INBOX_WEB+notifId));
				}else {
					if(!getIntent().getBooleanExtra("FromSplashScreen", false)) {
					notif = new Intent(this, Search.class);
					notif.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);}
				}
				if(notif != null)
					startActivity(notif);
			}
		}
	}

	
	/**
	 * Opens one ad and resets the ad counter first. searchCounter calls it when a search by id
	 * finds exactly one match.
	 */
	public final void openSingleAd(String id){
		Utility.resetAddCounter();
		Intent i = new Intent(this, CarAdviewSingle.class);
		i.putExtra("fullAdId", id);
		i.putExtra("classname", "");
		i.putExtra("imagesFrom", "Search");
		startActivity(i);	
	}

    /**
     * All of these are bound by id in setupViews, where the id shows the row each one holds.
     * Several names differ from their row: for example, errorText shows the sort label and
     * colorLabel shows the kilometersFrom/To range.
     */
    public TextView countButton,counterText,engine,fuelType,gearType,errorText,dayPrice,locationLabel,accessoriesLabel,makeModelLabel,previousSearchText,searchIdText,infoLabel
            ,engineSizeText,makeTxt,hintView,detailLabel,municipalityLabel,countryValue,additionalTwo,municipalityValue,detailView,colorSub
            ,itemBrandText,roadWorthyValue,sellerValue,powerClassValue,driveSub,emptyText,vehicleTypeLabel,adTypeLabel
            ,clearText,registeredValue,coolingType,firstRegSub,coolingSub,colorLabel,ageValue,bodyTypeSub
            ,priceLabel,dayPriceSub,weekPrice,weekPriceSub,quickTagValue,ageLabel,captionView,extraView,trackWidthValue
            ,itemCategoryText,modelTypeValue,itemVariantText,gearboxValue,accessoriesView,firstRegistration,color;

    public TextView model;

    public RelativeLayout bottomOverlay,topOverlay;
    public LinearLayout footerRight,filterLayout,emptyFilterLayout,filterContainer;
    public LinearLayout bannerLabel,dealerLayout,dsaInfo,dsaSearchSection,firstSectionTag,footerLeft;
    public Switch.OnCheckedChangeListener checkedChangeListener,coSeaterCheckedListener;

    /**
     * Binds the form's views, sets this activity as their click listener and hangs a JSON tag on
     * each value text, holding a title and key names. The dialogs opened from onClick receive
     * these TextViews, and the tags with them. It must run after setContentView and before
     * anything that reads these fields.
     */
    public final void setupViews()
    {
        dealerLayout = (LinearLayout) findViewById(R.id.llShareYourVehical);
        LinearLayout llShareYourVehical = (LinearLayout)findViewById(R.id.llShareYourVehicalbtn);
        llShareYourVehical.setOnClickListener(this);

        adContainer = (LinearLayout) findViewById(R.id.llCustomBanner);

        topOverlay = (RelativeLayout)findViewById(R.id.rlTrkSection);

        RelativeLayout rlqsort = (RelativeLayout)findViewById(R.id.rlqsort);
        rlqsort.setOnClickListener(this);

        filterContainer = (LinearLayout) findViewById(R.id.fullAdvSrcLayout);

        dsaInfo = (LinearLayout) findViewById(R.id.llDSAinfo);
        dsaSearchSection = (LinearLayout) findViewById(R.id.llsearchDSAMainsection);
        previousSearchText = (TextView) findViewById(R.id.txtPrviSrch);
        previousSearchText.setOnClickListener(this);

        footerLeft = (LinearLayout) findViewById(R.id.llPricerent);

        clearText = (TextView) findViewById(R.id.txtclr);
        clearText.setText(getResources().getString(R.string.tyhhaku));
        clearText.setTypeface(Utility.fontTypeface);
        clearText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        clearText.setOnClickListener(this);


        switchView = (Switch) findViewById(R.id.swtundrv);

        View undrvsw = findViewById(R.id.txtUndrvn);
        // Tapping the text beside a switch toggles the switch, which fires its listener and so
        // edits searchParams and counts again.
        undrvsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchView.setChecked(!switchView.isChecked());

            }
        });

        checkedChangeListener = new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked)
            {
                // The key is added as true when the switch is on and removed when it is off, so
                // "undrivenVehicle" is never stored as false. Absence means the filter is off.
                if (switchView.isChecked()) {
                    try {
                        searchParams.put("undrivenVehicle", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (searchParams != null && searchParams.has("undrivenVehicle"))
                        searchParams.remove("undrivenVehicle");
                }
                countSearchResults();
            }
        };
        switchView.setOnCheckedChangeListener(checkedChangeListener);

        coSeaterSwitch = (Switch) findViewById(R.id.swtcostr);
        View costrsw = findViewById(R.id.txtcostr);
        costrsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                coSeaterSwitch.setChecked(!coSeaterSwitch.isChecked());
            }
        });

        coSeaterCheckedListener = new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Same rule as the undriven switch: "coSeater" is present, and true, only
                // while the switch is on.
                if (coSeaterSwitch.isChecked()) {
                    try {
                        searchParams.put("coSeater", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (searchParams != null && searchParams.has("coSeater"))
                        searchParams.remove("coSeater");
                }
                countSearchResults();
            }
        };
        coSeaterSwitch.setOnCheckedChangeListener(coSeaterCheckedListener);

        footerRight = (LinearLayout)findViewById(R.id.llTechnicalInformationTag);
        firstSectionTag = (LinearLayout)findViewById(R.id.llFirstSectionTag);
        bannerLabel = (LinearLayout) findViewById(R.id.llvariTag);

        dividerView = findViewById(R.id.internet);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.linear);
        linearLayout.requestFocus();

        // The keyboard stays hidden when the form opens, even though focus is placed on a layout
        // and then on the count button.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button countlbl = (Button)findViewById(R.id.btncountlbl);
        countlbl.setOnClickListener(this);

        searchIdText = (TextView) findViewById(R.id.searchid);
        searchIdText.setTypeface(Utility.fontTypeface);
        searchIdText.setOnClickListener(this);

        modelLayout = (RelativeLayout)findViewById(R.id.rlmaliview);

        vehicleTypeLabel = (TextView) findViewById(R.id.ajontyyppi);
        vehicleTypeLabel.setTypeface(Utility.fontTypeface);
        vehicleTypeLabel.setOnClickListener(this);

        itemCategoryText =(TextView) findViewById(R.id.ajontyysubtxt);
        itemCategoryText.setTypeface(Utility.fontTypeface);

        modelTypeLayout = (RelativeLayout) findViewById(R.id.rlmodeltype);

        adTypeLabel =(TextView) findViewById(R.id.modeltype);
        adTypeLabel.setTypeface(Utility.fontTypeface);
        adTypeLabel.setOnClickListener(this);

        modelTypeValue =(TextView) findViewById(R.id.modeltypetxt);
        modelTypeValue.setTypeface(Utility.fontTypeface);

        filterLayout = (LinearLayout) findViewById(R.id.tekniset_more);
        emptyFilterLayout = (LinearLayout) findViewById(R.id.tekniset_nomore);
        emptyFilterLayout.setOnClickListener(this);

        infoLabel = (TextView) findViewById(R.id.quicktxt);
        infoLabel.setTypeface(Utility.fontTypeface);
        infoLabel.setOnClickListener(this);

        quickTagValue = (TextView) findViewById(R.id.quicksubtxt);
        quickTagValue.setTypeface(Utility.fontTypeface);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.quicktaghdr));
            jObj.put("apikeyname","tag");
            jObj.put("jArrayKey","tags");
            jObj.put("jObjectkey","tags");
        } catch (Exception e) {
            e.printStackTrace();
        }
        quickTagValue.setTag(jObj);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.ajoneuvolaji));
            jObj.put("apikeyname","bikeType");
            jObj.put("jArrayKey","bikeType");
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemCategoryText.setTag(jObj);

        makeModelLabel = (TextView) findViewById(R.id.merkki);
        makeModelLabel.setTypeface(Utility.fontTypeface);
        makeModelLabel.setOnClickListener(this);

        itemBrandText = (TextView) findViewById(R.id.mersubtxt);
        itemBrandText.setTypeface(Utility.fontTypeface);

        model = (TextView) findViewById(R.id.malli);
        model.setTypeface(Utility.fontTypeface);
        model.setOnClickListener(this);

        itemVariantText = (TextView) findViewById(R.id.mallitxt);

        com.rey.material.widget.TextView btngotoagentsg = (com.rey.material.widget.TextView) findViewById(R.id.btnGotoSrchAgts);
        btngotoagentsg.setOnClickListener(this);

        bodyTypeSub = (TextView) findViewById(R.id.bdtyysubtxt);

        bodyType = (TextView) findViewById(R.id.bdtyyppi);
        bodyType.setTypeface(Utility.fontTypeface);
        bodyType.setOnClickListener(this);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.tyyppi));
            jObj.put("apikeyname","bodyType");
            jObj.put("jArrayKey","bodyType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bodyTypeSub.setTag(jObj);

        fuelType = (TextView) findViewById(R.id.polttoaine);
        fuelType.setTypeface(Utility.fontTypeface);
        fuelType.setOnClickListener(this);

        fuelTypeValue = (TextView) findViewById(R.id.polsubtxt);
        fuelTypeValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.moottorin_tyyppi));
            jObj.put("apikeyname","fuelType");
            jObj.put("jObjectkey","fuelType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        fuelTypeValue.setTag(jObj);
        fuelTypeValue.setText(getResources().getString(R.string.kaikki));

        gearType = (TextView) findViewById(R.id.vaihteisto);
        gearType.setTypeface(Utility.fontTypeface);
        gearType.setOnClickListener(this);

        detailView = (TextView) findViewById(R.id.vaisubtxt);
        detailView.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title",getResources().getString(R.string.vaihteisto));
            jObj.put("apikeyname","gearType");
            jObj.put("jObjectkey","gearType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        detailView.setTag(jObj);

        overlayRight = (RelativeLayout)findViewById(R.id.rlprice);

        priceLabel = (TextView) findViewById(R.id.hinta);
        priceLabel.setTypeface(Utility.fontTypeface);
        priceLabel.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.hinsubtxt);

        dayPrice = (TextView) findViewById(R.id.dayPrice);
        dayPrice.setTypeface(Utility.fontTypeface);
        dayPrice.setOnClickListener(this);

        dayPriceSub = (TextView) findViewById(R.id.dayPricesubDaytxt);

        weekPrice = (TextView) findViewById(R.id.weekPrice);
        weekPrice.setTypeface(Utility.fontTypeface);
        weekPrice.setOnClickListener(this);

        weekPriceSub = (TextView) findViewById(R.id.weekPricesubtxt);

        // Chooses between the rent price rows (day and week) and the sale price row, based on
        // adType. In onCreate this runs before resetToAllAds, while searchParams is still empty,
        // so the sale row is shown.
        try {
            if (searchParams.has("adType") && searchParams.getString("adType").equalsIgnoreCase("forrent")) {
                footerLeft.setVisibility(View.VISIBLE);
                overlayRight.setVisibility(View.GONE);
                emptyText.setText("");
            } else {
                dayPriceSub.setText("");
                weekPriceSub.setText("");
                footerLeft.setVisibility(View.GONE);
                overlayRight.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        counterText = (TextView) findViewById(R.id.vuosimalli);
        counterText.setTypeface(Utility.fontTypeface);
        counterText.setOnClickListener(this);

        ageLabel = (TextView) findViewById(R.id.vuosubtxt);
        ageLabel.setTypeface(Utility.fontTypeface);

        // Range rows carry their From and To key names as keymin and keymax. Single-choice rows
        // carry jObjectkey, and multi-choice rows carry jArrayKey.
        jObj = new JSONObject();
        try {
            jObj.put("keymin", "yearFrom");
            jObj.put("keymax", "yearTo");
            jObj.put("title", getResources().getString(R.string.vuosimalli));
            jObj.put("apikeyname","mfgYear");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ageLabel.setTag(jObj);

        engine = (TextView) findViewById(R.id.moottorin);
        engine.setTypeface(Utility.fontTypeface);
        engine.setOnClickListener(this);

        engineSizeText = (TextView) findViewById(R.id.moosubtxt);
        engineSizeText.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "engineSizeFrom");
            jObj.put("keymax", "engineSizeTo");
            jObj.put("title", getResources().getString(R.string.moottorin));
            jObj.put("apikeyname","engineSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        engineSizeText.setTag(jObj);

        extraView = (TextView) findViewById(R.id.mittariKM);
        extraView.setTypeface(Utility.fontTypeface);
        extraView.setOnClickListener(this);

        colorLabel = (TextView) findViewById(R.id.mitkmsubtxt);
        colorLabel.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "kilometersFrom");
            jObj.put("keymax", "kilometersTo");
            jObj.put("title", getResources().getString(R.string.mittarilukemaKM));
            jObj.put("apikeyname","mileagekm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        colorLabel.setTag(jObj);

        ageValue = (TextView) findViewById(R.id.mittariHR);
        ageValue.setTypeface(Utility.fontTypeface);
        ageValue.setOnClickListener(this);

        gearboxValue = (TextView) findViewById(R.id.mithrsubtxt);
        gearboxValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("keymin", "hoursFrom");
            jObj.put("keymax", "hoursTo");
            jObj.put("title", getResources().getString(R.string.mittarilukemaHR));
            jObj.put("apikeyname","mileagehr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        gearboxValue.setTag(jObj);

        hintView = (TextView) findViewById(R.id.trkWdth);
        hintView.setTypeface(Utility.fontTypeface);
        hintView.setOnClickListener(this);

        trackWidthValue = (TextView) findViewById(R.id.trkwdthsubtxt);
        trackWidthValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.lbltrkwidth));
            jObj.put("jObjectkey","trackWidthTo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        trackWidthValue.setTag(jObj);
        trackWidthValue.setText(getResources().getString(R.string.lblValitse));

        detailLabel = (TextView) findViewById(R.id.tvfreeEdtSearchText);
        detailLabel.setTypeface(Utility.fontTypeface);
        detailLabel.setOnClickListener(this);

        captionView = (TextView) findViewById(R.id.tvfreeEdtSearchTexttxt);

        locationLabel = (TextView) findViewById(R.id.maakunta);
        locationLabel.setTypeface(Utility.fontTypeface);
        locationLabel.setOnClickListener(this);

        countryValue = (TextView) findViewById(R.id.maasubtxt);
        countryValue.setTypeface(Utility.fontTypeface);
        // Default location text, kept until a picker or a saved search replaces it.
        countryValue.setText(getResources().getString(R.string.def_country));

        municipalityLabel = (TextView) findViewById(R.id.kunta);
        municipalityLabel.setTypeface(Utility.fontTypeface);
        municipalityLabel.setOnClickListener(this);

        municipalityValue = (TextView) findViewById(R.id.kunsubtxt);
        municipalityValue.setTypeface(Utility.fontTypeface);

        additionalTwo = (TextView) findViewById(R.id.lissaTwo);
        additionalTwo.setTypeface(Utility.fontTypeface);
        additionalTwo.setOnClickListener(this);

        accessoriesView = (TextView) findViewById(R.id.lissatwosubtxt);
        accessoriesView.setTypeface(Utility.fontTypeface);

        countButton = (TextView) findViewById(R.id.btncount);
        countButton.setOnClickListener(this);
        countButton.requestFocus();

        TextView tiel = (TextView) findViewById(R.id.tiel);
        RelativeLayout rlTiel = (RelativeLayout)findViewById(R.id.rlTiel);
        rlTiel.setOnClickListener(this);

        roadWorthyValue = (TextView) findViewById(R.id.tielsubtxt);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.tiel));
            jObj.put("jObjectkey","roadWorthy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        roadWorthyValue.setTag(jObj);

        TextView myyja = (TextView) findViewById(R.id.myyja);
        myyja.setOnClickListener(this);

        sellerValue = (TextView) findViewById(R.id.myyjsubtxt);
        sellerValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.myyja));
            jObj.put("jObjectkey","postedBy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        sellerValue.setTag(jObj);

        TextView teho = (TextView) findViewById(R.id.teho);
        teho.setOnClickListener(this);

        powerClassValue = (TextView) findViewById(R.id.tehosubtxt);
        powerClassValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.teho));
            jObj.put("jObjectkey","powerClass");
            jObj.put("apikeyname","powerClass");
        } catch (Exception e) {
            e.printStackTrace();
        }
        powerClassValue.setTag(jObj);
        powerClassValue.setText(getResources().getString(R.string.lblValitse));

        TextView regReq = (TextView) findViewById(R.id.tvregReq);
        regReq.setOnClickListener(this);

        registeredValue = (TextView) findViewById(R.id.regReqsubtxt);
        registeredValue.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.lblregStatus));
            jObj.put("jObjectkey","isRegistered");
        } catch (Exception e) {
            e.printStackTrace();
        }
        registeredValue.setTag(jObj);
        registeredValue.setText(getResources().getString(R.string.optAlsorekis));

        TextView vetoTapa = (TextView) findViewById(R.id.vetotapa);
        vetoTapa.setOnClickListener(this);

        driveSub = (TextView) findViewById(R.id.vetosubtxt);
        driveSub.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.vetotapa));
            jObj.put("apikeyname","driveType");
            jObj.put("jArrayKey","driveType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        driveSub.setTag(jObj);

        firstRegistration = (TextView) findViewById(R.id.kayttoonottopaliva);
        firstRegistration.setTypeface(Utility.fontTypeface);
        firstRegistration.setOnClickListener(this);

        firstRegSub = (TextView) findViewById(R.id.kayttoonottopalivatxt);
        firstRegSub.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("month", "firstRegistrationMonth");
            jObj.put("year", "firstRegistrationYear");
            jObj.put("title", getResources().getString(R.string.kayttoonottopalivatxt));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // First registration stores month and year key names instead of a From/To pair.
        firstRegSub.setTag(jObj);

        coolingType = (TextView) findViewById(R.id.coolingType);
        coolingType.setOnClickListener(this);

        coolingSub = (TextView) findViewById(R.id.coolingTypesubtxt);
        coolingType.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.jaahdytys));
            jObj.put("apikeyname","coolingType");
            jObj.put("jArrayKey","coolingType");
            jObj.put("reqStrVal",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        coolingSub.setTag(jObj);

        bottomOverlay = (RelativeLayout) findViewById(R.id.RlcoolingType);

        color = (TextView) findViewById(R.id.vari);
        color.setTypeface(Utility.fontTypeface);
        color.setOnClickListener(this);

        colorSub = (TextView) findViewById(R.id.varisubtxt);
        colorSub.setTypeface(Utility.fontTypeface);

        accessoriesLabel = (TextView) findViewById(R.id.tvadvanceopt);
        accessoriesLabel.setTypeface(Utility.fontTypeface);
        accessoriesLabel.setOnClickListener(this);

        TextView tvadvanceopttxt = (TextView) findViewById(R.id.tvadvanceopttxt);
        tvadvanceopttxt.setTypeface(Utility.fontTypeface);

        TextView qsortTxt = (TextView) findViewById(R.id.qsortlbl);
        qsortTxt.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.qsortsubtxt);
        errorText.setTypeface(Utility.fontTypeface);

        jObj = new JSONObject();
        try {
            jObj.put("title", getResources().getString(R.string.svagtsorttitle));
            jObj.put("jObjectkey","qsortopt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorText.setTag(jObj);
    }
	 public boolean dialogOpen;

	/**
	 * Asks to clear the whole form. OK clears the keys and labels of the three sections, restores
	 * the all-ads defaults and counts. Cancel changes nothing.
	 */
	public final void showSimpleDialog(){
		Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight);
		builder.positiveAction(getString(R.string.ok));
		builder.negativeAction(getString(R.string.cancel));
		final Dialog dialog = builder.build(this);
		dialog.contentView(getLayoutInflater().inflate(R.layout.layout_dialog_simplemsgtxt, null));
		dialog.title(getResources().getString(R.string.tyhhaku));
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clears every section of the form, then counts again
				try {
					for (String section : new String[]{"llFirstSection", "llTechnicalInformation", "llvari"})
						clearSectionFilters(section, filterContainer);
					// resetToAllAds("All") must run after the section clears. clearSectionFilters
					// removes adType and the rest, and the reset then puts the defaults back.
					resetToAllAds("All");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				countSearchResults();
				dialog.dismiss();
			}
		});
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	/**
	 * A function which will show a Dialog containing two edit Texts
	 * @param  minKey         a String to identify min key
	 * @param  maxKey         a String  to identify max key
	 * @param editText        a TextView object that shows the chosen range
	 * @param  dialog_title   a String to identify dialog title
	 */
	public final void showMinMaxDialog(final String minKey, final String maxKey, final TextView editText, final String dialog_title){
		// Clears the price scratch fields. The range itself is read from searchParams below.
		lastMake = "";
		lastModel = "";
		dialogOpen = false;
		Dialog.Builder builder = new Dialog.Builder(R.style.SimpleDialogLight);
		View view_ = getLayoutInflater().inflate(R.layout.minmaxdialog, null);
		final EditText minVal = (EditText)view_.findViewById(R.id.edtminval);
		final EditText maxVal = (EditText)view_.findViewById(R.id.edtmaxval);
		minVal.setHint(getString(R.string.lblMinLimit));
		maxVal.setHint(getString(R.string.lblMaxLimit));
		// Input outside 1 to 999999999 cannot be typed. Both values therefore parse as int, and a
		// leading zero is refused.
		minVal.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999999999") }); //1 - 999999999
		maxVal.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "999999999") });
		final com.rey.material.widget.TextView textView =
				(com.rey.material.widget.TextView)view_.findViewById(R.id.TvAlertMag);

		try {
			// Both fields start from the currently stored range, if there is one.
			if(searchParams.has(maxKey)){
				maxVal.setText(searchParams.getString(maxKey));
			}
			if(searchParams.has(minKey)){
				minVal.setText(searchParams.getString(minKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.positiveAction(getString(R.string.ok));
		builder.negativeAction(getString(R.string.cancel));
		final Dialog dialog = builder.build(this);
		dialog.contentView(view_);
		dialog.title(dialog_title);
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String minVal_ = minVal.getText().toString().trim();
				String maxVal_ = maxVal.getText().toString().trim();
				// Both ends are required. If one is missing, the message shows and the dialog
				// stays open.
				if (minVal_.length() == 0 || maxVal_.length() == 0) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.msgToFillBoth));
					return;
				}
				try {
					// A reversed range is swapped before storing: min 500 with max 100 saves the
					// From key as 100 and the To key as 500. The label and the texts are set by
					// the dismiss listener.
					if (Integer.parseInt(minVal_) > Integer.parseInt(maxVal_)) {
						String temp = minVal_;
						minVal_ = maxVal_;
						maxVal_ = temp;
					}
					searchParams.put(minKey, minVal_);
					searchParams.put(maxKey, maxVal_);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Only the release of the back key is handled here. Other keys, and the press
				// itself, fall through.
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				boolean bothEmpty = minVal.getText().toString().trim().equals("") &&
						maxVal.getText().toString().trim().equals("");
				if (bothEmpty && !backPressedOnce) {
					// the first back press on an empty range only warns
					backPressedOnce = true;
					textView.setVisibility(View.VISIBLE);
					textView.setText(getResources().getString(R.string.msgToFillBoth));
					return true;
				}
				// A second back press on an empty range removes both keys. When any text is
				// present, back just closes the dialog and keeps the stored range.
				backPressedOnce = false;
				if (bothEmpty) {
					searchParams.remove(minKey);
					searchParams.remove(maxKey);
				}
				dialog.dismiss();
				return true;
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// shows the chosen range on the field that opened the dialog
				if (searchParams.has(minKey) && searchParams.has(maxKey)) {
					// Both keys must be present. Otherwise the label is blanked, for example after
					// the range was removed. The texts are raw numbers, without the units from
					// formatFilterValue.
					String minText = searchParams.optString(minKey);
					String maxText = searchParams.optString(maxKey);
					editText.setText(minText + " - " + maxText);
					try {
						defaultValues.put(minKey, minText);
						defaultValues.put(maxKey, maxText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					editText.setText("");
				}
				// Every dismissal counts again, including cancel.
				countSearchResults();
			}
		});
		dialog.show();
	}


	/**
	 * Fills the model type label with the chosen makes and model types and
	 * returns the ids of all chosen model types
	 */
	 public final JSONArray collectModelTypeIds(){
		JSONArray jsonArray = new JSONArray();
		// With no model ids in allData there is no type filter: the text empties, the row hides
		// and an empty array is returned.
		if(modelIdArray(allData).length()>0) {
			modelTypeLayout.setVisibility(View.VISIBLE);
			ArrayList<String> stringArrayList = new ArrayList<>();
			for (int i = 0; i < allData.size(); i++) {
				// allData entries must be BeanMakeModel. variants and options are read
				// by the same index, so they must line up.
				ArrayList<BeanItemModeltype> beanMakeModels = (ArrayList<BeanItemModeltype>) ((BeanMakeModel) allData.get(i)).extras;
				for (int j = 0; j < beanMakeModels.size(); j++) {
					ArrayList<String> modelTypeNameList = ((BeanItemModeltype) beanMakeModels.get(j)).options;
					ArrayList<String> modelTypeList = ((BeanItemModeltype) beanMakeModels.get(j)).variants;
					ArrayList<String> modelNameList = new ArrayList<>();
					// Example: model M with options [b, a] and variants [2, 1] adds ids 2 and 1 in
					// that order and the text "M:a, b". The names are sorted for display only.
					for (int k = 0; k < modelTypeNameList.size(); k++) {
						modelNameList.add(modelTypeNameList.get(k));
						jsonArray.put(Integer.parseInt(modelTypeList.get(k)));
					}
					// A model with no chosen types shows the kaikkimodeltype text and adds no ids.
					if (modelTypeNameList.size() == 0)
						stringArrayList.add(((BeanItemModeltype) beanMakeModels.get(j)).modelName + ":" + getResources().getString(R.string.kaikkimodeltype));
					else {
						Collections.sort(modelNameList);
						stringArrayList.add(((BeanItemModeltype) beanMakeModels.get(j)).modelName + ":" + modelNameList.toString().replace("[", "").replace("]", ""));
					}
				}

			}
			// The same text goes into defaultValues, so the label and the stored text stay equal.
			modelTypeValue.setText(stringArrayList.toString().replace("[", "").replace("]", ""));
			try {
				defaultValues.put("modelType", "" + modelTypeValue.getText());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				defaultValues.put("modelType", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			modelTypeLayout.setVisibility(View.GONE);
		}
		return jsonArray;
	}

	/**
	 * Rebuilds the accessory keys in searchParams from accessoryData and refreshes the accessories
	 * label. searchParams is replaced by a filtered copy, so references taken earlier point to the
	 * old object.
	 */
	public final void refreshAccessories(){
		JSONObject allowedParams=null;
		 try {
			  // The parameters are copied through their JSON text, and the accessory keys are
			  // removed from the copy. This keeps the key iterator over the original untouched by
			  // the removal.
			  allowedParams = new JSONObject(""+searchParams);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 Iterator<String> iterator = searchParams.keys();

		while (iterator.hasNext()){

			String k = iterator.next();
			try{
				// Removed keys are accessories plus every indexed idAcc[...] and idAccConn[...]
				// key left from an earlier call.
				if(k.equalsIgnoreCase("accessories") || k.startsWith("idAcc[") || k.startsWith("idAccConn[")){
					Objects.toString(searchParams.get(k));
					allowedParams.remove(k);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		searchParams = allowedParams;
		 JSONArray jsonArray = new JSONArray();
		 StringBuilder itemToShow = new StringBuilder();
		 Iterator<String> keys = accessoryData.keys();
		 int ii = 0;
		 // A String value is a plain pick: its numeric key joins the accessories array and its
		 // text joins the label. A JSONObject value is a group: each inner key becomes
		 // idAccConn[key][j], its "first,second" text shows as first(second), and the group key
		 // goes into idAcc[ii]. ii counts both kinds, so idAcc indexes skip the slots taken by
		 // plain picks.
		 while (keys.hasNext()){
			 String key2 = keys.next();
			try {

				if(accessoryData.get(key2) instanceof String){
					String v = ""+accessoryData.get(key2);
					jsonArray.put(Integer.parseInt(key2));
					itemToShow.append(""+v);

					if(keys.hasNext()){
						itemToShow.append(", ");
					}
					ii++;
				}else{
					JSONObject accessoryItem = (JSONObject) accessoryData.get(key2);
					Iterator<String> key_ = accessoryItem.keys();
					int j = 0;
					while (key_.hasNext()){
						String k = key_.next();
						// Example: key 9 holding {"3":"X,Y"}, after one plain pick, gives
						// idAccConn[9][0]=3, idAcc[1]=9 and the label text X(Y). A text without a
						// comma throws, which drops the rest of that group.
						String v = (String) accessoryItem.get(k);
						searchParams.put("idAccConn["+key2+"]["+j+"]",k);
						String txtToShow = ""+v;
						String[] txt = txtToShow.split(",");
						itemToShow.append(txt[0] + "("+txt[1]+")");
						if(key_.hasNext()){
							itemToShow.append(", ");
						}
						j++;
					}

					searchParams.put("idAcc["+ii+"]",key2);
					ii++;
				}


			} catch (Exception e){
				e.printStackTrace();
			}
		}
		try {
			// The accessories key and its text exist only while at least one plain pick remains.
			// Otherwise the label stays visible with empty text.
			if(jsonArray.length()>0){

				searchParams.put("accessories",jsonArray);
				defaultValues.put("accessories", ""+itemToShow.toString());
				accessoriesView.setVisibility(View.VISIBLE);
				accessoriesView.setText(itemToShow.toString());
			}else{
				searchParams.remove("accessories");
				defaultValues.remove("accessories");
				accessoriesView.setVisibility(View.VISIBLE);
				accessoriesView.setText("");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Clears the filters of one section of the search form
	 */
	public final void clearSectionFilters(String tag,LinearLayout container) throws JSONException {
		// Keys for each section; a range is listed by its To key. An unknown tag clears nothing.
		ArrayList<String> arrayList = new ArrayList<>();
		if(tag.equalsIgnoreCase("llTechnicalInformation")){
			 arrayList.add("fuelType");
			 arrayList.add("gearType");
			 arrayList.add("roadWorthy");
			 arrayList.add("yearTo");
			 arrayList.add("engineSizeTo");
			 arrayList.add("kilometersTo");
			 arrayList.add("hoursTo");
			 arrayList.add("powerClass");
			 arrayList.add("trackWidthTo");
			 arrayList.add("isRegistered");
			 arrayList.add("coolingType");
			 arrayList.add("coSeater");
			 arrayList.add("undrivenVehicle");
			 arrayList.add("firstRegistrationMonth");
			 arrayList.add("driveType");
		}else
			if(tag.equalsIgnoreCase("llFirstSection")){
				 arrayList.add("adType");
				 arrayList.add("postedBy");
				 arrayList.add("tags");
				 arrayList.add("make");
				 arrayList.add("model");
				 arrayList.add("modelType");
				 arrayList.add("bikeType");
				 arrayList.add("bodyType");
				 arrayList.add("priceTo");
				 arrayList.add("weekPriceTo");
				 arrayList.add("dayPriceTo");
			 }else
				if(tag.equalsIgnoreCase("llvari")){
					arrayList.add("town");
					arrayList.add("region");
					arrayList.add("accessories");
					arrayList.add("color");
					arrayList.add("colorType");
					arrayList.add("maxDaysSinceModification");
					arrayList.add("searchText");
				}
		for(int i=0;i<arrayList.size();i++){
			// Only keys whose tagged view in container is a RelativeLayout are cleared. Its child
			// at index 1 is the value text. Keys without such a view keep their values.
			if(container.findViewWithTag(arrayList.get(i)) instanceof RelativeLayout){
				RelativeLayout relativeLayout = (RelativeLayout) container.findViewWithTag(arrayList.get(i));
				if(relativeLayout!=null){
					if(relativeLayout.getChildAt(1) instanceof TextView){
						((TextView)relativeLayout.getChildAt(1)).setText("");
					}
				}
				searchParams.remove(arrayList.get(i));
				// a range is listed by its "To" key; its "From" end goes with it
				searchParams.remove(arrayList.get(i).replace("To", "From"));
				// The display text is blanked rather than removed, matching defaultSearchJson.
				defaultValues.put(arrayList.get(i),"");
			}
		}
		// The tags passed here are never "All", so this call changes nothing.
		resetToAllAds(tag);

	}
    /**
     * flagOne is set by applySearchJson when the saved search has includeMakeModel or any make
     * with models, and onCreate starts it at false. flagTwo comes from the prefSingle preference
     * in normal mode and from the picker's issingelditagent extra, and becomes false once a saved
     * search has two or more makes or models. onClick uses both flags to pick the model screen,
     * and flagOne also hides the dealer banner.
     */
    public boolean flagOne, flagTwo;
    public TextView labelFour;
    public TextView labelTwentyOne,labelThirtyOne,summaryValue;
    /**
     * Loads a stored search whose values are expanded objects (ids with names) into the form. Each
     * key is turned back into ids in newParams and into text in defaultValues and the row labels.
     * newParams replaces searchParams only at the end; accessory keys are then rebuilt and a count
     * starts. A parse error stops the loop, and the keys read so far are kept.
     */
    public final void applySearchJson(String searchJson) {
        JSONObject jsonObj, jsonSearch = null;
        // Parameters rebuilt from the saved search; they replace searchParams at the end
        JSONObject newParams = new JSONObject();

        ArrayList spanDelData = new ArrayList();

        // Both region maps start empty, so the pickers receive only the regions from this search.
        this.comboDomTownMap = new HashMap();
        this.domicileBean = new HashMap();
        try {
            jsonObj = new JSONObject(searchJson);
            // A search with an id is a named saved search. The id and name are kept for the agent
            // editor and the title, then removed so the loop below skips them.
            if (jsonObj.has("id")) {
                jsonSearch = jsonObj;

                this.pendingModel = jsonObj.getString("name");
                this.currentQuery = jsonObj.getString("id");

                if(jsonObj.has("includeMakeModel")){
                    flagOne=true;
                    if(jsonObj.optBoolean("includeMakeModel",true)){
                        includeMakeModel=true;
                        searchParams.put("includeMakeModel", true);
                    }else{
                        includeMakeModel=false;
                        searchParams.put("includeMakeModel", false);
                    }
                }
                jsonObj.remove("id");
                jsonObj.remove("name");

                getSupportActionBar().setTitle(this.pendingModel);
            } else {
                jsonSearch = jsonObj;
                this.pendingModel = "";
                this.currentQuery = "";
            }
            // An adType of purchase is dropped before the loop, so neither a row nor a param
            // receives it.
            if (jsonSearch.has("adType")) {
                if(jsonSearch.get("adType")!=JSONObject.NULL&&jsonSearch.getString("adType").equalsIgnoreCase("purchase")) {
                    jsonSearch.remove("adType");
                }
            }
            Iterator<String> iterKey = jsonSearch.keys();
            while (iterKey.hasNext()) {
                String key = iterKey.next();
                if (jsonSearch.get(key) instanceof JSONArray) {
                    // Accessories become pairs of id and "fi" text in accessoryData.
                    // refreshAccessories turns them into params after the loop.
                    if (key.equalsIgnoreCase("accessories")) {
                        this.accessoryData = new JSONObject();
                        JSONArray accArray = (JSONArray) jsonSearch.get(key);
                        for (int i = 0; i < accArray.length(); i++) {
                            this.accessoryData.put(accArray.getJSONObject(i).getString("id"),accArray.getJSONObject(i).getString("fi"));
                        }
                    } else if (key.equalsIgnoreCase("makeModelModeltype")) {
                        // Each make becomes a BeanMakeModel. When it has models, the model ids go
                        // into features, the names into type, and each model gets a
                        // BeanItemModeltype with its type ids and names. A make without models
                        // gets the kaikkimallit text as its type.
                        this.allData = new ArrayList();
                        JSONArray accArray2 = (JSONArray) jsonSearch.get(key);
                        ArrayList makeStrings = new ArrayList();
                        ArrayList modelStrings = new ArrayList();
                        for (int i2 = 0; i2 < accArray2.length(); i2++) {
                            BeanMakeModel bMM = new BeanMakeModel();
                            bMM.id = accArray2.getJSONObject(i2).getString("id");
                            bMM.name = accArray2.getJSONObject(i2).getString("name");
                            makeStrings.add(accArray2.getJSONObject(i2).getString("name"));
                            if (accArray2.getJSONObject(i2).has("model")) {
                                JSONArray tempModelArray = accArray2.getJSONObject(i2).getJSONArray("model");
                                ArrayList idsOfModel = new ArrayList();
                                ArrayList namesOfModel = new ArrayList();
                                // Any make with models sets flagOne. More than one model in a
                                // make, or more than one make (checked below), clears flagTwo.
                                flagOne = true;
                                if (tempModelArray.length() > 1) {
                                    flagTwo = false;
                                }

                                ArrayList<BeanItemModeltype> temp=new ArrayList<>();
                                for (int j = 0; j < tempModelArray.length(); j++) {
                                    idsOfModel.add(tempModelArray.getJSONObject(j).getString("id"));
                                    namesOfModel.add(tempModelArray.getJSONObject(j).getString("name"));
                                    BeanItemModeltype beanItemModeltype=new BeanItemModeltype();
                                    beanItemModeltype.modelCode=tempModelArray.getJSONObject(j).getString("id");
                                    beanItemModeltype.modelName=tempModelArray.getJSONObject(j).getString("name");
                                    // An absent or JSON-null modelType still yields empty lists,
                                    // so variants and options are never null here.
                                    if(tempModelArray.getJSONObject(j).has("modelType")&&tempModelArray.getJSONObject(j).get("modelType")!=JSONObject.NULL){
                                        JSONArray tempModelTypeArray = tempModelArray.getJSONObject(j).getJSONArray("modelType");
                                        ArrayList idModelTpyes=new ArrayList();
                                        ArrayList namesModelTypes=new ArrayList();
                                        for (int k = 0; k < tempModelTypeArray.length(); k++) {
                                            idModelTpyes.add(tempModelTypeArray.getJSONObject(k).getString("id"));
                                            namesModelTypes.add(tempModelTypeArray.getJSONObject(k).getString("name"));
                                        }
                                        beanItemModeltype.options=namesModelTypes;
                                        beanItemModeltype.variants=idModelTpyes;
                                    }else{
                                        beanItemModeltype.options=new ArrayList();
                                        beanItemModeltype.variants=new ArrayList();
                                    }
                                    temp.add(beanItemModeltype);
                                }
                                bMM.extras=temp;
                                modelStrings.add(bMM.name + ":" + namesOfModel.toString().replace("[", "").replace("]", ""));
                                bMM.type = namesOfModel.toString().replace("[", "").replace("]", "");
                                bMM.features = idsOfModel;
                            } else {
                                modelStrings.add(accArray2.getJSONObject(i2).getString("name") + ":" + getResources().getString(R.string.kaikkimallit));
                                bMM.type = getResources().getString(R.string.kaikkimallit);
                            }
                            this.allData.add(bMM);
                        }
                        if (accArray2.length() > 1) {
                            flagTwo = false;
                        }
                        if (this.allData == null || this.allData.size() <= 0) {
                            this.makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                            modelLayout.setVisibility(View.GONE);
                        } else {
                            itemBrandText.setVisibility(View.VISIBLE);
                            this.makeModelLabel.setText(getResources().getString(R.string.merkkii));
                            itemVariantText.setVisibility(View.VISIBLE);
                            modelLayout.setVisibility(View.VISIBLE);
                        }

                        // Ids go into newParams. collectModelTypeIds also refreshes the model-type
                        // text that defaultValues copies.
                        newParams.put("make", makeIdArray(allData));
                        newParams.put("model", modelIdArray(allData));
                        if(modelIdArray(allData).length()>0) {
                            modelTypeLayout.setVisibility(View.VISIBLE);
                            newParams.put("modelType", collectModelTypeIds());
                        }else{
                            modelTypeLayout.setVisibility(View.GONE);
                        }
                        defaultValues.put("modelType",modelIdArray(allData).length()>0 ? modelTypeValue.getText().toString() : "");
                        // Sorting affects only the label lists. allData, and so the id arrays,
                        // keeps the stored order.
                        Collections.sort(modelStrings);
                        Collections.sort(makeStrings);

                        itemVariantText.setText(modelStrings.toString().replace("[", "").replace("]", ""));
                        itemBrandText.setText(makeStrings.toString().replace("[", "").replace("]", ""));
                        defaultValues.put("make",itemBrandText.getText());
                        defaultValues.put("model",itemVariantText.getText());
                    } else if (key.equalsIgnoreCase("regionTown")) {
                        // Regions restore the region ids, the towns for each region and the maps
                        // the pickers use. comboDomTownMap gets each region id mapped to
                        // "id##name" strings, the format that areaLauncher splits, and
                        // domicileBean gets region ids mapped to names. Names are read under
                        // Utility.languageCode.
                        JSONArray townArray = new JSONArray();
                        ArrayList townStringsDom = new ArrayList();
                        JSONArray idRegions = new JSONArray();
                        JSONArray accArray3 = (JSONArray) jsonSearch.get(key);
                        for (int i3 = 0; i3 < accArray3.length(); i3++) {
                            idRegions.put(accArray3.getJSONObject(i3).getInt("id"));
                            // spanDelData is later indexed by i3, so it must receive exactly one
                            // name per region, in step with this loop.
                            spanDelData.add(accArray3.getJSONObject(i3).getString(Utility.languageCode));
                            if (accArray3.getJSONObject(i3).has("town")) {
                                JSONArray tempModelArray2 = accArray3.getJSONObject(i3).getJSONArray("town");
                                ArrayList<String> tempStringName=new ArrayList<>();
                                for (int j2 = 0; j2 < tempModelArray2.length(); j2++) {
                                    townArray.put(tempModelArray2.getJSONObject(j2).getInt("id"));
                                    townStringsDom.add(tempModelArray2.getJSONObject(j2).getString(Utility.languageCode));
                                    tempStringName.add(tempModelArray2.getJSONObject(j2).getInt("id")+"##"+tempModelArray2.getJSONObject(j2).getString(Utility.languageCode));
                                }
                                this.comboDomTownMap.put(accArray3.getJSONObject(i3).getInt("id"), tempStringName);
                                this.domicileBean.put(accArray3.getJSONObject(i3).getInt("id")+"", spanDelData.get(i3)+"");

                            } else {
                                this.comboDomTownMap.put(accArray3.getJSONObject(i3).getInt("id"), new ArrayList<>());
                                this.domicileBean.put(accArray3.getJSONObject(i3).getInt("id")+"", spanDelData.get(i3)+"");
                            }
                        }
                        this.locationLabel.setVisibility(View.VISIBLE);
                        this.countryValue.setVisibility(View.VISIBLE);
                        countryValue.setText(spanDelData.toString().replace("[", "").replace("]", ""));
                        if (townStringsDom.size() > 0) {
                            municipalityLabel.setVisibility(View.VISIBLE);
                            municipalityValue.setVisibility(View.VISIBLE);
                            municipalityValue.setText(townStringsDom.toString().replace("[", "").replace("]", ""));
                            defaultValues.put("town",municipalityValue.getText());
                            newParams.put("town", townArray);
                        }
                        this.countryValue.setText(spanDelData.toString().replace("[", "").replace("]", ""));
                        newParams.put("region", idRegions);
                        defaultValues.put("region",countryValue.getText());
                    } else if (key.equalsIgnoreCase("country")) {
                        JSONArray idCounties = new JSONArray();
                        ArrayList countryStrings = new ArrayList();
                        JSONArray accArray4 = (JSONArray) jsonSearch.get(key);
                        for (int i4 = 0; i4 < accArray4.length(); i4++) {
                            idCounties.put(accArray4.getJSONObject(i4).getInt("id"));
                            countryStrings.add(accArray4.getJSONObject(i4).getString(Utility.languageCode));
                        }
                        this.locationLabel.setVisibility(View.VISIBLE);
                        this.countryValue.setVisibility(View.VISIBLE);
                        // Exactly one country with id 73 is shown in countryValue. Any other
                        // non-empty list is appended to municipalityValue after whatever it already
                        // shows. An empty array adds no param but still shows the location views.
                        if (idCounties.length() == 1 && idCounties.getInt(0) == 73) {
                            this.countryValue.setText(countryStrings.toString().replace("[", "").replace("]", ""));
                            newParams.put("country", idCounties);
                            defaultValues.put("country",countryStrings.toString().replace("[", "").replace("]", ""));
                        } else if (idCounties.length() > 0) {
                            municipalityLabel.setVisibility(View.VISIBLE);
                            municipalityValue.setVisibility(View.VISIBLE);
                            municipalityValue.append(countryStrings.toString().replace("[", "").replace("]", ""));
                            defaultValues.put("country",countryStrings.toString().replace("[", "").replace("]", ""));
                            newParams.put("country", idCounties);
                        }
                    } else if ("status".equalsIgnoreCase(key)) {
                        // status is not restored
                    } else {


                        // Other arrays are generic option lists. Their "fi" names are joined for
                        // the label, and ids come from "id", or from "code" for coolingType. The
                        // label goes to the row tagged with the key. When no RelativeLayout
                        // carries that key, only colorType keeps a text.
                        StringBuilder clrStings = new StringBuilder();
                        JSONArray object = (JSONArray) jsonSearch.get(key);
                        JSONArray idsList = new JSONArray();
                        for (int i5 = 0; i5 < object.length(); i5++) {

                            if(i5!=0){
                                clrStings.append(", ");

                            }
                            clrStings.append(object.getJSONObject(i5).getString("fi"));
                            if ("coolingType".equalsIgnoreCase(key)) {
                                idsList.put(object.getJSONObject(i5).getString("code"));
                            } else {
                                idsList.put(object.getJSONObject(i5).getInt("id"));
                            }
                        }
                        if (idsList.length() > 0) {
                            newParams.put(key, idsList);
                            if(filterContainer.findViewWithTag(key) instanceof RelativeLayout){
                                RelativeLayout rl = (RelativeLayout) filterContainer.findViewWithTag(key);
                                if (rl != null) {
                                    if (rl.getChildAt(1) instanceof TextView) {
                                        rl.setVisibility(View.VISIBLE);
                                        TextView tv = (TextView) rl.getChildAt(1);
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText(clrStings.toString());
                                        defaultValues.put(key,tv.getText());
                                    }
                                }

                            }else {
                                if ("colorType".equalsIgnoreCase(key)) {
                                    defaultValues.put(key,clrStings.toString());
                                }
                            }
                        }
                    }
                } else {
                      // Object values are single picks: the id goes into newParams and the "fi"
                      // name into the label, both only when a tagged row exists. agentInfo is
                      // copied through whole.
                      if (jsonSearch.get(key) instanceof JSONObject) {
                        if(key.equalsIgnoreCase("agentInfo")){
                            newParams.put("agentInfo",jsonSearch.getJSONObject("agentInfo"));
                        }else{
                        JSONObject object2 = (JSONObject) jsonSearch.get(key);
                        int id = object2.getInt("id");
                        String hintV = "" + object2.getString("fi");
                        // This fixed text skips the key entirely, leaving it out of newParams.
                        if(hintV.equalsIgnoreCase("Ei saatavilla")){
                            continue;
                        }
                        // A name of "0" keeps the id but shows an empty label.
                        if (hintV.equalsIgnoreCase("0")) {
                            hintV = "";
                        }
                        if(filterContainer.findViewWithTag(key) instanceof RelativeLayout){
                            RelativeLayout rl = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (rl != null) {
                                if (rl.getChildAt(1) instanceof TextView) {
                                    TextView tv=(TextView)rl.getChildAt(1);
                                    tv.setVisibility(View.VISIBLE);
                                    tv.setText(hintV);
                                    newParams.put(key, id);
                                    defaultValues.put(key,tv.getText());
                                }
                            }
                        }
                        }
                     } else {
                        // For scalars, 0 and the text null both mean unset, so the key is left
                        // out.
                        Object objValue;
                        if (jsonSearch.get(key) instanceof Integer) {
                            objValue = jsonSearch.getInt(key);
                        } else if (jsonSearch.get(key) instanceof Boolean) {
                            objValue = jsonSearch.getBoolean(key);
                        } else {
                            objValue = "" + jsonSearch.get(key);
                        }
                        if (("" + objValue).equalsIgnoreCase("0")) {
                            objValue = "";
                        }
                        if (("" + objValue).equalsIgnoreCase("null")) {
                              objValue = "";
                        }

                        if (!TextUtils.isEmpty("" + objValue)) {
                            newParams.put(key, objValue);
                            // A To key's label includes its From end when that exists:
                            // formatFilterValue(From) + " - " + formatFilterValue(To). With no
                            // From end the label is " - " plus the formatted To value.
                            // trackWidthTo alone gets a fixed text, and track width joins its ends
                            // without spaces.
                            if (key.endsWith("To")) {
                                if (jsonSearch.has(key.replace("To", "From"))) {
                                    String fromVal = "" + jsonSearch.getString(key.replace("To", "From"));
                                    if (fromVal.equalsIgnoreCase("0")) {
                                        fromVal = "";
                                    }
                                    if (fromVal.length() > 0) {
                                        fromVal = formatFilterValue(key.replace("To", "From"), fromVal);
                                    }
                                    objValue = formatFilterValue(key, "" + objValue);
                                    if ("trackWidthTo".equalsIgnoreCase(key)) {
                                        objValue = fromVal + "-" + objValue;
                                    } else {
                                        objValue = fromVal + " - " + objValue;
                                    }
                                } else {
                                    if ("trackWidthTo".equalsIgnoreCase(key)) {
                                        objValue = "Alle 40 cm";
                                    } else {
                                        objValue = " - " + formatFilterValue(key, "" + objValue);
                                    }
                                }
                            }
                            if (key.endsWith("From")) {
                                // The range is shown in the view tagged with the "To" key
                                String toKey = key.replace("From", "To");
                                if (jsonSearch.has(toKey)) {
                                    String toVal = "" + jsonSearch.getString(toKey);
                                    if (toVal.equalsIgnoreCase("0")) {
                                        toVal = "";
                                    }
                                    if (toVal.length() > 0) {
                                        toVal = formatFilterValue(toKey, toVal);
                                    }
                                    objValue = formatFilterValue(key, "" + objValue);
                                    if ("trackWidthFrom".equalsIgnoreCase(key)) {
                                        objValue = objValue + "-" + toVal;
                                    } else {
                                        objValue = objValue + " - " + toVal;
                                    }
                                } else {
                                    if ("trackWidthFrom".equalsIgnoreCase(key)) {
                                        objValue = "Yli 60 cm";
                                    } else {
                                        objValue = formatFilterValue(key, "" + objValue) + " - ";
                                    }
                                }
                                // The From value has already been stored under its own key. The
                                // label work below uses the To key, so both ends land in the same
                                // row.
                                key = toKey;
                            }
                            if (key.equalsIgnoreCase("maxDaysSinceModification")) {
                                if (!TextUtils.isEmpty("" + objValue)) {
                                    // The day count is turned into a label by LocalDataStoredUtil.
                                    objValue = LocalDataStoredUtil.getModificationDateLabel(
                                            this,
                                            Integer.parseInt("" + objValue)
                                    );
                                    defaultValues.put(key,objValue);
                                }
                            } else {
                                if (key.equalsIgnoreCase("isRegistered")) {
                                    if(("" + objValue).equalsIgnoreCase("true")){
                                        objValue= getResources().getString(R.string.optOnlyrekis);
                                    }else{
                                        objValue= getResources().getString(R.string.optOnlyUnrekis);
                                    }
                                    defaultValues.put(key,objValue);
                                } else if (key.equalsIgnoreCase("firstRegistrationMonth") || key.equalsIgnoreCase("firstRegistrationYear")) {
                                    // Months are 1-based: month 3 with year 2015 shows
                                    // monthArray[2] + ", 2015". A lone year or a lone month shows
                                    // by itself.
                                    String[] monthArray = getResources().getStringArray(R.array.monthname_array);
                                    if (!jsonSearch.has("firstRegistrationMonth") && jsonSearch.has("firstRegistrationYear")) {
                                        objValue = jsonSearch.getInt("firstRegistrationYear")+"";
                                    } else if (jsonSearch.has("firstRegistrationMonth") && !jsonSearch.has("firstRegistrationYear")) {
                                        objValue = monthArray[jsonSearch.getInt("firstRegistrationMonth") - 1]+"";

                                    }else {
                                        objValue = monthArray[jsonSearch.getInt("firstRegistrationMonth") - 1] + ", " + jsonSearch.getInt("firstRegistrationYear");
                                    }
                                    defaultValues.put("firstRegistrationMonth",objValue);
                                } else if ("roadWorthy".equalsIgnoreCase(key)) {
                                    // The value is compared with Boolean true, so only a JSON
                                    // boolean true picks the roadPermYes text.
                                    if (objValue.equals(true)) {

                                        objValue=(getResources().getString(R.string.roadPermYes));
                                    } else {
                                        objValue=(getResources().getString(R.string.roadPermNo));
                                    }

                                } else if ("searchText".equalsIgnoreCase(key)) {
                                    // The search text is decoded from URL encoding as UTF-8. It is
                                    // used decoded both for the label and, below, in newParams.
                                    objValue = URLDecoder.decode("" + objValue, "UTF-8");

                                }
                            }

                            if(filterContainer.findViewWithTag(key) instanceof RelativeLayout){
                                RelativeLayout rl = (RelativeLayout) filterContainer.findViewWithTag(key);
                                if (rl != null) {
                                    if (rl.getChildAt(1) instanceof TextView) {
                                        TextView tv=(TextView)rl.getChildAt(1);
                                        tv.setVisibility(View.VISIBLE);
                                        tv.setText("" + objValue);
                                        // The searchText text gets the hakusana label and a colon
                                        // in front. showSearchTextDialog strips everything up to
                                        // the first colon when it prefills the field.
                                        if ("searchText".equalsIgnoreCase(key)) {
                                            defaultValues.put(key, getResources().getString(R.string.hakusana)+":"+tv.getText());
                                        }else{
                                            defaultValues.put(key,tv.getText());
                                        }
                                    }
                                }
                            }
                        }
                        if (key.equalsIgnoreCase("postedBy") && !TextUtils.isEmpty("" + objValue)) {
                            if (("" + objValue).equalsIgnoreCase("seller")) {
                                sellerValue.setText(getResources().getString(R.string.ykityinenmyyjä));
                                defaultValues.put(key,sellerValue.getText());
                            } else {
                                if (("" + objValue).equalsIgnoreCase("dealer")) {

                                    sellerValue.setText(getResources().getString(R.string.veneliike));
                                    defaultValues.put(key,sellerValue.getText());
                                }
                            }
                        } else if (key.equalsIgnoreCase("isVerified") && ("" + objValue).equalsIgnoreCase("true")) {
                            // isVerified true puts this fixed seller text in place of any postedBy
                            // text.
                            sellerValue.setText("Yksityinen, varmennettu ilmoitus");

                            defaultValues.put("postedBy",sellerValue.getText());
                        }
                        // Switch keys are put into newParams as true directly, alongside turning
                        // the switch on.
                        if (key.equalsIgnoreCase("undrivenVehicle") && Boolean.parseBoolean("" + objValue)) {
                            switchView.setCheckedImmediately(true);
                            defaultValues.put(key,getResources().getString(R.string.lblswtundriven));
                            newParams.put(key,true);
                        }
                        if (key.equalsIgnoreCase("coSeater") && Boolean.parseBoolean("" + objValue)) {
                            coSeaterSwitch.setCheckedImmediately(true);
                            defaultValues.put(key,getResources().getString(R.string.lblswtcoseater));
                            newParams.put(key,true);
                        }
                        if (key.equalsIgnoreCase("searchText")) {
                            defaultValues.put(key,""+objValue);
                            newParams.put(key,""+objValue);
                        }


                    }
                }
            }
            // Rows that the search leaves unset get their default texts back.
            if(!jsonSearch.has("isRegistered")){
                registeredValue.setVisibility(View.VISIBLE);
                registeredValue.setText(getResources().getString(R.string.optAlsorekis));

            }
            if(!jsonSearch.has("fuelType")){
                fuelTypeValue.setText(getResources().getString(R.string.kaikki));

            }
            if(!jsonSearch.has("powerClass")){

                powerClassValue.setText(getResources().getString(R.string.lblValitse));

            }
            if(!jsonSearch.has("trackWidthTo")&&!jsonSearch.has("trackWidthFrom")){
                  trackWidthValue.setVisibility(View.VISIBLE);
                trackWidthValue.setText(getResources().getString(R.string.lblValitse));

            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.searchParams = newParams;
        refreshAccessories();
        if(!this.searchParams.has("roadWorthy")){
            roadWorthyValue.setText(getResources().getString(R.string.kaikki));
        }
        // These two keys are removed so that they are not sent with the count.
        this.searchParams.remove("idSearchAgent");
        this.searchParams.remove("findAgentName");
        countSearchResults();
    }
    /**
     * The badge is hidden when Utility.unreadCount is zero or negative.
     */
    public final void updateResultBadge() {
        if (Utility.unreadCount > 0) {
            menuBadgeView.setVisibility(View.VISIBLE);
            menuBadgeView.setText(Utility.unreadCount + "");
        } else {
            menuBadgeView.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the model name list stored under model in configJson and defaultParams. Each make's
     * type text is split on commas. An empty type, or a type containing the literal checked below,
     * adds "All models" once. Example: types "x, y" and "" give ["x","y","All models"].
     */
    public final void updateModelFilters(ArrayList dataModel) {
        JSONArray jsonArray=new JSONArray();
        try {
            JSONArray jsonArray1=new JSONArray();
            for (int i = 0; i < dataModel.size(); i++) {
                String value=((BeanMakeModel)dataModel.get(i)).type;
                if(value!=null&&value.isEmpty()){
                    if(jsonArray.toString().contains("All models")){
                        continue;
                    }
                    else{
                        jsonArray.put("All models");
                    }

            }
                else if(value!=null&&!value.isEmpty()){
                if(value.contains(",")){
                    List<String> values6 = Arrays.asList(value.split("\\s*,\\s*"));
                    for (int k = 0; k < values6.size(); k++) {
                        jsonArray.put(values6.get(k));
                    }

                }
                else{if(!value.contains("Kaikki mallit")){
                    jsonArray.put(value);
                }else{
                    if(jsonArray.toString().contains("All models")){
                        continue;
                    }
                    jsonArray.put("All models");
                }}
            }
        }
            configJson.put("model",jsonArray);
            defaultParams.put("model",jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Opens the results list for the given params with a tag heading, or shows the no_internet
     * toast when offline.
     */
    public final void openSearchResults(String tag, JSONObject searchParams) {
        if (InternetConnectionChangeReceiver.isNetworkConnected()) {
            Intent intent = new Intent();
            intent.setClass(Search.this, SearchResult.class);
            intent.putExtra("search_url", "" + searchParams);
            intent.putExtra("classname", "ResultsForTags");
            intent.putExtra("removeFastLane", true);
            intent.putExtra("hdrtagname", tag);
            intent.putExtra("item_list_name", "Listaussivu");
            startActivity(intent);
        } else {
            Context applicationContext = getApplicationContext();
            Toast.makeText(applicationContext, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    public TextView translateLabel;
    public TextView priceValueText;
    public TextView kmValue;
    public TextView hourMeterValue;
    public TextView weekPriceValue;
    public TextView quickSearchValue;
    public WidthTypeAdv widthTypeObj;
    public TextView sellerTypeValue;
    public InspectDlg font;
    public Switch m_Switch;
    public boolean isCompareList;
    public boolean isSingleEditAgent;
    public boolean compareList;
    public Database handler;
    public TextView hintText;
    public TextView introLabel;
    public TextView sortLabel;
    public TextView cylView;
    /** JSON object for the current display-text values (filter field labels). */
    public JSONObject searchTxtVal = new JSONObject();
    public ArrayList makeModelInfoData;
    public String searchAgentId;
    public String searchAgentName;
    public boolean recentSearch;

    /**
     * Handles every click wired in setupViews and onCreate, by view id. Picker rows open a dialog
     * with the row's value text or launch an activity through the matching launcher. Most online
     * pickers show the no_internet toast instead when offline. The count button launches the
     * results and records the search.
     */
    @Override
    public void onClick(View view) {
        String[] textSegments = searchKeys;

        // Clearing asks for confirmation only when the form differs from the defaults.
        // isSimpleForSaleSearch also updates the visibility of the clear text.
        if (view.getId() == R.id.txtclr) {
            try {
                if (!isSimpleForSaleSearch()) {
                    Search.this.showSimpleDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.searchid) {
            showSearchIdDialog();
        } else if (view.getId() == R.id.savedsearch) {
            startActivity(new Intent(this, Savedsearch.class));
        } else if (view.getId() == R.id.favourite) {
            startActivity(new Intent(this, Favourites.class));
        } else if (view.getId() == R.id.moreopt) {
            startActivity(new Intent(this, UserOptions.class));
        } else if (view.getId() == R.id.kayttoonottopaliva) {
            inspectDialog = new InspectDlg(Search.this, firstRegSub);
            inspectDialog.show();
        } else if (view.getId() == R.id.bdtyyppi) {
            // The multi-check dialogs open only with a network connection. Without one, a
            // no_internet toast is shown instead.
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog dialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, bodyTypeSub);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.tvfreeEdtSearchText) {
            showSearchTextDialog(captionView, getResources().getString(R.string.hakusana), getResources().getString(R.string.hakuhint));
        } else if (view.getId() == R.id.ajontyyppi) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog multiCHKBoxDialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, itemCategoryText);
                multiCHKBoxDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.merkki) {
            openSearchList();
        } else if (view.getId() == R.id.malli) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // Get current bikeType from searchParams for vehiTypeID context
                String vehiTypeID = "";
                if (searchParams.has("bikeType")) {
                    try {
                        JSONArray alNewfgh = searchParams.getJSONArray("bikeType");
                        for (int i = 0; i < alNewfgh.length(); i++) {
                            if (vehiTypeID.length() > 0) {
                                vehiTypeID = vehiTypeID + ",";
                            }
                            vehiTypeID = vehiTypeID + alNewfgh.get(i);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The model screen is chosen in three ways. A compare list being edited as a
                // single agent uses the single-choice screen with includeMakeModel. Outside a compare
                // list, the "prefSingle" preference selects the single-choice screen with
                // Utility.activemoto. Every other case uses ModelList, whose flag depends on
                // flagOne.
                if (flagOne && flagTwo) {
                    Intent mtagropModel = new Intent(this, ActivitySingleChoiceforModel.class);
                    mtagropModel.putExtra("alldata", allData);
                    mtagropModel.putExtra("isactiveeditange", includeMakeModel);
                    mtagropModel.putExtra("vehicleTypeinfo", vehiTypeID);
                    makeModelLauncher.launch(mtagropModel);
                } else {
                    if (!flagOne && PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("prefSingle", false)) {
                        Intent mtagropModel = new Intent(this, ActivitySingleChoiceforModel.class);
                        mtagropModel.putExtra("alldata", allData);
                        mtagropModel.putExtra("isactiveeditange", Utility.activemoto);
                        mtagropModel.putExtra("vehicleTypeinfo", vehiTypeID);
                        makeModelLauncher.launch(mtagropModel);

                    } else {
                        Intent omat = new Intent(this, ModelList.class);
                        omat.putExtra("alldata", allData);
                        omat.putExtra("isactiveeditange", flagOne ? includeMakeModel : Utility.activemoto);
                        omat.putExtra("vehicleTypeinfo", vehiTypeID);
                        makeModelLauncher.launch(omat);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.modeltype) {

            // The model-type row opens without a network check and passes allData, flagTwo and
            // includeMakeModel.
            Intent omat = new Intent(this, ModelTypeList.class);
            omat.putExtra("alldata", allData);
            omat.putExtra("issingelditagent", flagTwo);
            omat.putExtra("isactiveeditange", includeMakeModel);
            modelTypeLauncher.launch(omat);
        } else if (view.getId() == R.id.polttoaine) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // Fuel, gear and power pass an empty list. Track width, seller, registration, road
                // and sort pass choices from LocalDataStoredUtil, and quick tags pass null.
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, fuelTypeValue, new ArrayList());
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.vaihteisto) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, detailView, new ArrayList());
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.hinta) {
            // The three price rows share showMinMaxDialog, each with its own From/To keys and
            // label view.
            showMinMaxDialog("priceFrom","priceTo",emptyText,getResources().getString(R.string.hinta));
        } else if (view.getId() == R.id.dayPrice) {
            showMinMaxDialog("dayPriceFrom","dayPriceTo",dayPriceSub,getResources().getString(R.string.priceday));
        } else if (view.getId() == R.id.weekPrice) {
            showMinMaxDialog("weekPriceFrom","weekPriceTo",weekPriceSub,getResources().getString(R.string.priceweek));
        } else if (view.getId() == R.id.vuosimalli) {
            // Year opens without a network check, unlike engine size, kilometres and hours.
            widthTypeObj = new WidthTypeAdv(Search.this, ageLabel);
            widthTypeObj.show();
        } else if (view.getId() == R.id.moottorin) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, engineSizeText);
                widthTypeObj.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.trkWdth) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, trackWidthValue, LocalDataStoredUtil.getSizeChoices(this));
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.mittariKM) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, colorLabel);
                widthTypeObj.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.mittariHR) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, gearboxValue);
                widthTypeObj.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.maakunta) {
            // The region picker receives the current region ids, town ids, country ids and region
            // map.
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                ArrayList alDom = new ArrayList();
                ArrayList alTown = new ArrayList();

                try {
                    if (searchParams.has("region")) {
                        JSONArray alNewfgh = searchParams.getJSONArray("region");
                        for (int i = 0; i < alNewfgh.length(); i++) {
                            alDom.add(alNewfgh.getInt(i));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (searchParams.has("town")) {
                        JSONArray alNewfgh = searchParams.getJSONArray("town");
                        for (int i = 0; i < alNewfgh.length(); i++) {
                            alTown.add(alNewfgh.getInt(i));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // excludeCountry is passed as the extra region id 1500, the same id that
                // areaLauncher checks and skips.
                if (searchParams.has("excludeCountry")) {
                    alDom.add(1500);
                }

                ArrayList countryList = new ArrayList();

                try {
                    if (searchParams.has("country")) {
                        JSONArray alNewfgh = searchParams.getJSONArray("country");
                        for (int i = 0; i < alNewfgh.length(); i++) {
                            countryList.add(alNewfgh.getInt(i));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Intent instructionIntent = new Intent(Search.this, CommonSearchbarWthMultiChk.class);
                instructionIntent.putExtra("apiUrl", Url.optionsUrl + "region?countryId=73");
                instructionIntent.putExtra("title", getResources().getString(R.string.lbl_area));
                instructionIntent.putExtra("selectedList", alDom);
                instructionIntent.putExtra("selectedTowns", alTown);
                instructionIntent.putExtra("selectedCtryList", countryList);
                instructionIntent.putExtra("comboDomTown", comboDomTownMap);
                // enableBackForth is sent when no region is selected yet, or when the row's tag is
                // "true".
                if (alDom.size() == 0)
                    instructionIntent.putExtra("enableBackForth", true);

                if (view.getTag() != null && "true".equalsIgnoreCase("" + view.getTag())) {
                    instructionIntent.putExtra("enableBackForth", true);
                }
                areaLauncher.launch(instructionIntent);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.kunta) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // Towns need a region or excludeCountry. Without either, the click does nothing.
                if (searchParams.has("region") || searchParams.has("excludeCountry")) {
                    ArrayList newList = new ArrayList();
                    ArrayList alToms = new ArrayList();
                    if (searchParams.has("region")) {
                        try {
                            if (searchParams.has("town")) {
                                JSONArray alNewfgh = searchParams.getJSONArray("town");
                                for (int i = 0; i < alNewfgh.length(); i++) {
                                    alToms.add(alNewfgh.getInt(i));
                                }
                            }
                            JSONArray alNewfgh = searchParams.getJSONArray("region");
                            for (int i = 0; i < alNewfgh.length(); i++) {
                                newList.add(alNewfgh.getInt(i));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (searchParams.has("excludeCountry")) {
                        newList.add(Integer.valueOf(1500));
                    }

                    ArrayList countryList = new ArrayList();

                    try {
                        if (searchParams.has("country")) {
                            JSONArray alNewfgh = searchParams.getJSONArray("country");
                            for (int i = 0; i < alNewfgh.length(); i++) {
                                countryList.add(alNewfgh.getInt(i));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Intent instructionIntent = new Intent(Search.this, CommonSearchbarWthMultiChk.class);
                    instructionIntent.putExtra("apiUrl", Url.optionsUrl + "town?region=");
                    instructionIntent.putExtra("title", getResources().getString(R.string.label_accurlocation));
                    instructionIntent.putExtra("selectedDoms", newList);
                    instructionIntent.putExtra("selectedList", alToms);
                    instructionIntent.putExtra("selectedCtryList", countryList);
                    instructionIntent.putExtra("comboDomTown", comboDomTownMap);
                    instructionIntent.putExtra("beanDomicile", domicileBean);

                    // A "true" tag, set before areaLauncher's chained click, adds backToDomicile
                    // and enableBackForth.
                    if (view.getTag() != null && "true".equalsIgnoreCase("" + view.getTag())) {
                        instructionIntent.putExtra("backToDomicile", true);
                        instructionIntent.putExtra("enableBackForth", true);
                    }
                    townLauncher.launch(instructionIntent);
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.llShareYourVehicalbtn) {
            Bundle paramss = new Bundle();
            paramss.putString("content_name", "sell_your_vehicle");
            paramss.putString("content_type", "front_page");
            MyApplication.logEvent(paramss, "button_clicks");
            Intent instructionIntent = new Intent(Search.this, Activity_first_adpost_view.class);
            startActivity(instructionIntent);
        } else if (view.getId() == R.id.txtPrviSrch) {
            // The previous-search list loads on a thread-pool worker while its dialog shows a
            // progress bar.
            Search.PreviousSearchTask instwh = new Search.PreviousSearchTask(view.getContext());
            instwh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view.getId() == R.id.btncountlbl || view.getId() == R.id.btncount) {

            // The count button opens SearchResult with the params, both name lists, a summary name
            // and the last total, then saves the search and logs analytics. The results screen
            // starts before the database work below.
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {

                Utility.searchLaunched = true;

                Intent newSerachRes = new Intent();
                newSerachRes.setClass(this, SearchResult.class);
                newSerachRes.putExtra("search_url", searchParams + "");
                newSerachRes.putExtra("item_list_name", "Listaussivu");

                String checkName = buildSearchSummary(defaultValues);

                newSerachRes.putExtra("xandrjsonval", "" + configJson);
                newSerachRes.putExtra("xandrjsonEnval", "" + defaultParams);
                newSerachRes.putExtra("tempAgntName", checkName);
                newSerachRes.putExtra("totalcount", pageCount);
                newSerachRes.putExtra("classname", "Search");
                startActivity(newSerachRes);
                StringBuilder tempTxtSrch = new StringBuilder();
                // Builds the caption from defaultValues in searchKeys order. Example: make "A, B"
                // and fuelType "F" give "A,B,F", and after the replace below "A, B, F". Blank
                // texts and the text null are skipped.
                for (int i = 0; i < textSegments.length; i++) {
                    try {
                        if (defaultValues.has(textSegments[i])) {
                            String value = defaultValues.get(textSegments[i]) + "";
                            if (!value.equalsIgnoreCase("null")){
                                if (tempTxtSrch.toString().length() > 0 && !value.trim().isEmpty())
                                    tempTxtSrch.append(",");
                            }

                            if (!value.equalsIgnoreCase("null") && !value.trim().isEmpty()){
                                tempTxtSrch.append(value.replaceAll(", ", ","));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The stored query leaves out the sort keys, which onResume and resetToAllAds set
                // again from the user's sort choice.
                JSONObject tempJson = null;
                try {
                    tempJson = new JSONObject(searchParams + "");
                    tempJson.remove("sortOrder");
                    tempJson.remove("sortBy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String tempCurSrch = tempTxtSrch.toString().replaceAll(",", ", ");
                // A separate Database instance saves the query, the caption and all texts.
                // PreviousSearchTask later reads them back.
                handler = new Database(this);
                handler.ensureDatabaseOpen();
                handler.saveRecentSearch(tempJson.toString(), tempCurSrch, "" + defaultValues);
                Utility.savePreviousSearchFlag();

                // These defaults stand when defaultValues has no non-blank make. The model text is
                // read only when a make text is present.
                String tempMerkki = "Merkki";
                String tempModel = "Malli";
                try {
                    if (defaultValues.has("make")) {
                        if (defaultValues.getString("make").trim().length() > 0) {
                            tempMerkki = defaultValues.getString("make");
                            tempModel = defaultValues.getString("model");
                        }
                    }
                    Bundle params = new Bundle();

                    if (itemCategoryText.getText().toString().trim().length() > 0) {
                        params.putString("search_item_category", itemCategoryText.getText().toString());
                    }
                    if (itemBrandText.getText().toString().trim().length() > 0) {
                        params.putString("search_item_brand", itemBrandText.getText().toString().replaceAll(" ", ""));
                    }
                    if (itemVariantText.getText().toString().trim().length() > 0) {
                        params.putString("search_item_variant", itemVariantText.getText().toString().replaceAll(" ", ""));
                    }
                    if (searchParams.has("priceFrom"))
                        params.putString("min_price", searchParams.getString("priceFrom"));
                    if (searchParams.has("priceTo"))
                        params.putString("max_price", searchParams.getString("priceTo"));
                    if (searchParams.has("yearFrom"))
                        params.putString("min_year", searchParams.getString("yearFrom"));
                    if (searchParams.has("yearTo"))
                        params.putString("max_year", searchParams.getString("yearTo"));
                    params.putString("search_type", "app_default_search");
                    MyApplication.logEvent(params, "search");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // More than one make or model logs TarkkaHakuTotal with the raw texts. Otherwise
                // PikahakuTotal gets the model part after the colon ("A:x" gives "x", and no colon
                // gives blank). Without a make key, the default texts are logged.
                try {
                    if (searchParams.has("make")) {
                        if (searchParams.getJSONArray("make").length() > 1 || (searchParams.has("model") && searchParams.getJSONArray("model").length() > 1)) {
                            MyApplication.trackEvent("TarkkaHakuTotal", tempMerkki + "", tempModel + "");
                        } else {
                            if (tempModel.indexOf(":") > 0) {
                                String[] modelArray = tempModel.split(":");
                                tempModel = modelArray[1];
                            } else {
                                tempModel = "";
                            }
                            MyApplication.trackEvent("PikahakuTotal", tempMerkki + "", tempModel + "");
                        }
                    } else {
                        MyApplication.trackEvent("PikahakuTotal", tempMerkki + "", tempModel + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.myyja) {
            // Seller, power and registration open without a network check.
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sellerValue, LocalDataStoredUtil.getSellerTypeChoices(this));
            dialog.show();
        } else if (view.getId() == R.id.teho) {
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, powerClassValue, new ArrayList());
            dialog.show();
        } else if (view.getId() == R.id.tvregReq) {
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, registeredValue, LocalDataStoredUtil.getRegistrationChoices(this));
            dialog.show();
        } else if (view.getId() == R.id.vetotapa) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog dialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, driveSub);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.coolingType) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog dialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, coolingSub);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.rlTiel) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, roadWorthyValue, LocalDataStoredUtil.getRoadPermChoices(this));
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.lissaTwo) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                Intent ffg = new Intent(this, ActivityAccesssories.class);
                ffg.putExtra("allAccessdata", accessoryData.toString());
                // accessoriesCondition is needed for the extra. If it is missing, the
                // JSONException is printed and the picker opens without it.
                try {
                    ffg.putExtra("searchopt", searchParams.getString("accessoriesCondition"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                accessoriesLauncher.launch(ffg);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.vari) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                Intent colorIntent = new Intent(this, ActivityColorSection.class);
                try {
                    if (searchParams.has("colorType"))
                        colorIntent.putExtra("ColorType", searchParams.getJSONArray("colorType") + "");
                    if (searchParams.has("color"))
                        colorIntent.putExtra("Color", searchParams.getJSONArray("color") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                colorLauncher.launch(colorIntent);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btnEdtSrchAgts || view.getId() == R.id.btnGotoSrchAgts) {
            String hasAgentIdforNew = Utility.getRefreshToken();
            // A non-empty refresh token leads to the agent editor. Otherwise the welcome sheet is
            // shown, but only while Utility.isLoginDialogShowing is false.
            if (hasAgentIdforNew.length() > 0) {
                Intent i = new Intent();

                i.setClass(this, ActSaveSearchAgent.class);
                i.putExtra("fullAccessObj", accessoryData + "");
                i.putExtra("editadvResponse", searchParams + "");
                // The edit button passes the current texts. The go-to button passes a name from
                // buildSearchSummary instead.
                if (view.getId() == R.id.btnEdtSrchAgts) {
                    i.putExtra("fullSrchJsonfortxtvalue", defaultValues + "");
                } else {
                    String checkedName = buildSearchSummary(defaultValues);
                    i.putExtra("tempAgntName", checkedName);
                }
                i.putExtra("idSearchAgent", currentQuery);
                i.putExtra("findAgentName", pendingModel);
                startActivity(i);
            } else {
                if (!Utility.isLoginDialogShowing) {
                    WelcomeFragment bottomSheetFragment = WelcomeFragment.newInstance(4, "SVS");
                    bottomSheetFragment.show(getSupportFragmentManager(), "dialog");
                }
            }
        } else if (view.getId() == R.id.tekniset_nomore) {
            // Opens the extra technical section: the layout shows, most of its rows start
            // invisible, and only rlVetot animates in.
            filterLayout.setVisibility(View.VISIBLE);
            emptyFilterLayout.setVisibility(View.GONE);
            findViewById(R.id.rlTeho).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlTrkSection).setVisibility(View.INVISIBLE);
            findViewById(R.id.RlRekistero).setVisibility(View.INVISIBLE);
            findViewById(R.id.llUndrivenVeh).setVisibility(View.INVISIBLE);
            findViewById(R.id.llCoSeater).setVisibility(View.INVISIBLE);
            findViewById(R.id.RltechinfoDraught).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlVetot).setVisibility(View.INVISIBLE);
            bottomOverlay.setVisibility(View.INVISIBLE);
            showWithAnimation(R.id.rlVetot);
        } else if (view.getId() == R.id.tvadvanceopt) {
            // Both objects are passed as text, and the result replaces them entirely.
            Intent advIntent = new Intent(this, ActivityAdvanceoption.class);
            advIntent.putExtra("mainobj", searchParams + "");
            advIntent.putExtra("mainobjTxtValue", defaultValues + "");
            advanceOptionLauncher.launch(advIntent);
        } else if (view.getId() == R.id.quicktxt) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, quickTagValue, null);
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.qsortlbl || view.getId() == R.id.rlqsort) {
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, errorText, LocalDataStoredUtil.getSortChoices(this));
            dialog.show();
        } else if (view.getId() == R.id.tvOmatAutot) {

            showOmatMototDialog(view);
        }
    }
    public BannerAdView adBanner;
    public TextView labelEight, menuBadgeView,
            titleView, subtitleView, summaryView, statusView;
    public Switch.OnCheckedChangeListener checkedListenerOne;

    /**
     * Sets up in a fixed order: locale, consent (only after the splash screen), tab bar,
     * setupViews, ad SDK, then defaultValues. An editadvResponse extra enters agent-edit mode;
     * otherwise the normal path resets to all ads and runs the rating, push-token and action-bar
     * steps. Both paths then open the database, may fetch user info, and handle deep links, the
     * advertising id and notifications.
     */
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

            // When Utility.isFromLiveServer() is false, the fr locale is used instead of the
            // device default.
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
            if(fromSplashScreen) {
                // The consent library is built only for a launch from the splash screen.
                // LocalClient shows and removes its views.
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


        // flagTwo starts true, and the normal path overwrites it from prefSingle.
        flagTwo = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.densityScale = metrics.density;
        ((ImageButton) findViewById(R.id.search)).setImageDrawable(getResources().getDrawable(R.drawable.tab1));
        ((ImageButton) findViewById(R.id.savedsearch)).setImageDrawable(getResources().getDrawable(R.drawable.tab2));
        ((ImageButton) findViewById(R.id.favourite)).setImageDrawable(getResources().getDrawable(R.drawable.tab3));
        ((ImageButton) findViewById(R.id.moreopt)).setImageDrawable(getResources().getDrawable(R.drawable.tab5));
        findViewById(R.id.savedsearch).setOnClickListener(this);
        findViewById(R.id.favourite).setOnClickListener(this);
        findViewById(R.id.moreopt).setOnClickListener(this);
        menuBadgeView = findViewById(R.id.tvmnubadge);
        menuBadgeView.setVisibility(View.GONE);

        setupViews();

        // Request notification permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }


        InitListener initListener = new InitListener() {
            @Override
            public void onInitFinished(boolean success) {
            }
        };
        // The ad SDK is started before any banner loads in onResume, and its completion result is
        // ignored.
        XandrAd.init(6931, this, true, false, initListener);

        try {
            // defaultValues must be set before either mode runs: edit mode may replace it, and the
            // normal path relies on its empty keys.
            defaultValues = new JSONObject(defaultSearchJson);
            defaultParams.put("adType", "forsale");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Edit mode makes the agent-edit button visible. That visibility alone makes
        // countSearchResults skip, sends back presses to the editor and keeps the update check
        // off.
        if (getIntent().getStringExtra("editadvResponse") != null) {


            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);
            findViewById(R.id.tvOmatAutot).setVisibility(View.GONE);
            // fromActAgent supplies raw params with id and name plus a ready texts object.
            // Otherwise the expanded JSON goes through applySearchJson.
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
                // Each stored text goes into the RelativeLayout tagged with its key, at child
                // index 1.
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


            // The edit button is clicked at once, so signed-in users go straight to
            // ActSaveSearchAgent with the loaded state.
            findViewById(R.id.btnEdtSrchAgts).performClick();

        } else {
            InternetConnectionChangeReceiver.isNetworkConnected();


            try {
                // The normal path takes flagTwo from prefSingle and then applies the default
                // all-ads filters.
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
            if (insTime == 0) {
                SharedPreferences.Editor eg = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                eg.putLong("prefInsDt432", cuTime);
                eg.commit();
            }
            // Rating prompt: the first launch stores the time, and after that dff is the number of
            // whole days since it. From 30 days on, it prompts when the stored action is empty or
            // contains Cancel-LikeApp; any other action waits for 270 days. Each prompt restarts
            // the count. Example: 40 days with an empty action prompts, but 40 days with another
            // action does not.
            long rateAppDt = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefRateAppTime", 0);
            if (rateAppDt == 0) { // save time
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                ed.putLong("prefRateAppTime", dt);
                ed.commit();
            } else {
                int dff = (int) ((dt - rateAppDt) / (1 * 24 * 60 * 60 * 1000));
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

            // The push token is stored under deviceToken when it arrives.
            final GCMClientManager pushClientManager = new GCMClientManager();
            pushClientManager.activity = this;
            pushClientManager.firebaseMessaging = FirebaseMessaging.getInstance();
            pushClientManager.requestToken(new PreferenceListener() {
                @Override
                public void onSuccess(String token) {
                    SharedPreferences.Editor eg = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                    eg.putString("deviceToken", token);
                    eg.commit();
                }
            });

            try {

                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Utility.unusedFlagY = true;
            // The tvOmatAutot click is wired only in normal mode; edit mode hides that view.
            findViewById(R.id.tvOmatAutot).setOnClickListener(this);

        }


        database = new Database(this);
        database.ensureDatabaseOpen();


        // User data is fetched when forceUserDatafetch is true, which is the default, and the user
        // is signed in. Otherwise the flag is cleared. GetUserInfoTask also clears it after a
        // successful fetch.
        boolean isUserForcedToCall = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("forceUserDatafetch", true);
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
            // A deep link's last path segment is taken as an ad id, and that ad is opened.
            if (getIntent().getAction() != null) {
                Uri u = getIntent().getData();
                if (u != null) {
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
            // The advertising id is read once and kept. getAdvertisingIdInfo blocks and may not be
            // called on the main thread, so the lookup runs on its own thread.
            String advertisingID = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("advertisingId", "").trim();
            if (advertisingID.length() == 0) {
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


    /**
     * Marks the last search text and releases the banner before the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        Utility.lastSearchText = "Search";
        if (this.adBanner != null) {
            this.adBanner.activityOnDestroy();
        }
        super.onDestroy();
    }


    /**
     * Handles a new intent when this screen is reused. editadvResponse switches into agent-edit
     * mode as onCreate does, restores the labels from the texts, recomputes model types and
     * rebuilds the location labels. An action extra starts ad posting.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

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
                                // The texts for priceTo, searchText, To keys, inspection keys and
                                // firstRegistrationMonth drop everything up to the first colon, so
                                // "Label:5 - 10" shows "5 - 10". searchText is then URL-decoded.
                                if ("priceTo".equalsIgnoreCase(key) && !sadf.trim().isEmpty()) {
                                    sadf = sadf.substring(sadf.indexOf(":") + 1, sadf.length());
                                }


                                if (("searchText").equalsIgnoreCase(key) || key.endsWith("To") || key.contains("inspection") || key.contains("firstRegistrationMonth")) {
                                    sadf = sadf.substring(sadf.indexOf(":") + 1, sadf.length());
                                }
                                if (("searchText").equalsIgnoreCase(key)) {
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
                // Model types are recomputed from the current allData, which this intent does not
                // change.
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
                // The switch listeners are set again.
                switchView
                        .setOnCheckedChangeListener(checkedChangeListener);
                coSeaterSwitch
                        .setOnCheckedChangeListener(coSeaterCheckedListener);

            } catch (Exception e) {
                e.printStackTrace();
            }

            /*************** main display location ************************************/

            try {
                // Location labels: a region shows the town row. A country list without a region
                // shows def_country for exactly [73] and hides the town row, or shows
                // lbl_outoffinland for any other list. With a region, a country list shows region
                // text plus lbl_outoffinland, and excludeCountry 73 is added to the params.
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
                // to whatever countryValue already holds and leaves municipalityValue blank.
                if (searchParams.has("excludeCountry")
                        && !searchParams.has("region") && !searchParams.has("country")) {
                    locationLabel.setText(getResources().getString(R.string.label_sijanti));
                    countryValue.append(getResources().getString(R.string.lbl_outoffinland));
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    municipalityValue.setText("");
                    municipalityValue.setVisibility(View.VISIBLE);
                } else {
                    // municipalityValue shows "towns, country". When either part is blank and
                    // neither country nor region has any text, countryValue falls back to the
                    // kaikki text.
                    municipalityValue.setText(townText);
                    if (!townText.isEmpty() && !countryText.isEmpty()) {
                        municipalityValue.append(", ");
                    } else {
                        if ((!defaultValues.has("country") || (defaultValues.has("country") && defaultValues.getString("country").trim().length() == 0))
                                && (!defaultValues.has("region") || (defaultValues.has("region") && defaultValues.getString("region").trim().length() == 0))) {
                            countryValue.setText(getString(R.string.kaikki));
                        }

                    }


                    municipalityValue.append(countryText);
                    municipalityValue.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!searchParams.has("roadWorthy")) {
                roadWorthyValue.setText(getResources().getString(
                        R.string.kaikki));

            }
        }

        // For the action extra, non-dealers go to the ad-post screen. Dealers load a sketch under
        // a new id when no mobile verification is required and no details are missing; otherwise
        // the ad-post URL opens in the browser.
        if (intent.getStringExtra("action") != null) {
            try {
                if (!Utility.getUserType().equalsIgnoreCase(
                        ("dealer"))) {
                    Intent intentObj = new Intent(this,
                            Activity_first_adpost_view.class);
                    startActivity(intentObj);
                } else {

                    if (!Utility.isMobileVerificationRequired()) {
                        Context context = MyApplication.appContext;
                        if (!Utility.isMissingDetails()) {
                            String adId = "sketch-" + Utility.getUuid();
                            SketchOperation sketchOperation = new SketchOperation(this);
                            sketchOperation.loadSketch(adId);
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

    public TextView searchText;
    public TextView previousSearchButton;

    public boolean isEditSearchAgent;
    public boolean isActiveEditAgent;
    public LinearLayout adLayout;
    public TextView summaryLabel;
    public TextView sortOrderText;

    /**
     * Removes the banner view. onResume builds a new one while adInitialized is false.
     */
    @Override
    public final void onPause() {
        adInitialized = false;

        if (adBanner != null) {
            adBanner.activityOnPause();
        }
        adContainer.removeAllViews();
        adContainer.setVisibility(View.INVISIBLE);
        // Utility.dsaDialog is shared across screens, so a dialog left open here is closed
        // before the screen loses focus.
        if (Utility.dsaDialog != null) {
            Utility.dsaDialog.dismiss();
        }

        super.onPause();
    }

    /**
     * Refreshes state each time the screen shows: banner, sort option, count, technical section,
     * previous-search button, location, unread count and dealer banner. In edit mode with
     * finishSearchOnResume set, it just finishes instead. The update check runs only outside edit
     * mode.
     */
    @Override
    public final void onResume() {

        super.onResume();
        Utility.currentScreen = 1;
        Utility.lastPageUrl = "Search";

        if (!adInitialized) {
            adContainer.removeAllViews();

            adContainer.setVisibility(View.INVISIBLE);
            try {

                // The banner uses a single 300x100 size, with no video, no PSAs and no auto
                // refresh. Its listener is set after loadAd.
                ArrayList<AdSize> adSizes = new ArrayList<>();
                adSizes.add(new AdSize(300, 100));

                adBanner = new BannerAdView(this); // Construct BannerAdView
                adBanner.setPlacementID(getResources().getString(R.string.com_search_page_1_app_android));
                adBanner.setAllowVideoDemand(false);
                adBanner.setAdSizes(adSizes);
                adBanner.setShouldServePSAs(false);
                adBanner.setAutoRefreshInterval(0);
                adContainer.addView(adBanner);
                adBanner.loadAd();
                adBanner.setAdListener(new Search$41(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Utility.finishSearchOnResume && findViewById(R.id.btnEdtSrchAgts).getVisibility() == View.VISIBLE) {
            Utility.finishSearchOnResume = false;
            finish();
        } else {

            // The user's sort choice overwrites any sortOrder and sortBy in the params on every
            // resume.
            String sortOptionStr = Utility.getUserSortOption();
            // Display the selected sort order
            String textSelected = LocalDataStoredUtil.getSortLabel(Search.this, sortOptionStr);

            errorText.setText(textSelected);

            String[] sortOrderByValues = sortOptionStr.split("##");
            try {
                searchParams.put("sortOrder", sortOrderByValues[0]);
                searchParams.put("sortBy", sortOrderByValues[1]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            countSearchResults();
            try {
                // show the filter layout if any of these filters is set, else the empty one
                if ((searchParams.has("coolingType") && searchParams.getJSONArray("coolingType").length() > 0) || searchParams.optBoolean("undrivenVehicle", false) ||
                        searchParams.optBoolean("coSeater", false) || searchParams.has("powerClass") || searchParams.has("firstRegistrationMonth") || searchParams.has("firstRegistrationYear")
                        || searchParams.has("isRegistered") || searchParams.has("driveType") || searchParams.has("trackWidthFrom") || searchParams.has("trackWidthTo")) {
                    filterLayout.setVisibility(View.VISIBLE);
                    emptyFilterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.GONE);
                    emptyFilterLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            SharedPreferences preferencesGet = PreferenceManager
                    .getDefaultSharedPreferences(MyApplication.appContext);
            // Without the boolPrevSrch flag, the previous-search text stays visible but is dimmed
            // and cannot be clicked.
            boolean prevSrchFlag = preferencesGet.getBoolean("boolPrevSrch", false);

            if (prevSrchFlag) {

                previousSearchText.setVisibility(View.VISIBLE);
                previousSearchText.setAlpha(1.0f);
                previousSearchText.setEnabled(true);
                previousSearchText.setClickable(true);
            } else {


                previousSearchText.setVisibility(View.VISIBLE);
                previousSearchText.setAlpha(.5f);
                previousSearchText.setEnabled(false);
                previousSearchText.setClickable(false);

            }


            // Utility.latitude is not cleared here, so the location is set again on every resume
            // while it stays non-null.
            if (Utility.latitude != null) {

                String lat = Utility.latitude;
                String lng = Utility.longitude;

                try {

                    AlmaLocationInfo.setLocation(lat, lng);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The unread count is refreshed once for each refreshUnreadCount request. Signed-out
            // users just lose the badge.
            if (Utility.refreshUnreadCount) {

                // user logged in
                if (!Utility.getRefreshToken().equalsIgnoreCase("")) {
                    Utility.startUnreadCountTask(Search.this);
                } else {
                    menuBadgeView.setVisibility(View.GONE);
                }

                Utility.refreshUnreadCount = false;
            }

            // The sell-your-vehicle banner shows only to non-dealers, and only while flagOne is
            // false.
            if (!Utility.getUserType().equalsIgnoreCase("dealer") && !flagOne) {
                dealerLayout.setVisibility(View.VISIBLE);
            } else {
                dealerLayout.setVisibility(View.GONE);
            }
        }
        // The update check runs once per checkAppUpdate request, outside edit mode. It runs when
        // the postponed time has passed, when no timeout is stored, or when the timeout has
        // passed. forced is false only while a stored timeout is still ahead; AppUpdateCheck may
        // then postpone instead of prompting.
        if (Utility.checkAppUpdate && findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            Utility.checkAppUpdate = false;
            long dateValue = new Date().getTime();
            long diff = dateValue - PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefCheckAppUpdtTime", 0);

            long appTimeOut = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefAppTimeOut", 0);
            long currentTimeDiff = dateValue - appTimeOut;

            if (diff > 0 || appTimeOut == 0 || currentTimeDiff > 0) {

                boolean isCurrentTimeGt = !(appTimeOut != 0 && currentTimeDiff <= 0);
                AppUpdateCheck appUpdateCheck = new AppUpdateCheck(isCurrentTimeGt);
                appUpdateCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }

    }

    /**
     * Asks for free search text. The field is prefilled from the stored text after its first
     * colon. The OK, cancel and dismiss handlers are separate listener objects that receive the
     * dialog, the field and the row view.
     */
    public final void showSearchTextDialog(final TextView view, String question, String edtHint) {

        final com.rey.material.widget.EditText mEdit;
        dialogOpen = false;
        Dialog.Builder builder = new Search$14(R.style.SimpleDialogLight);

        View contentView = getLayoutInflater().inflate(R.layout.layout_dialog_custom, null);
        mEdit = (com.rey.material.widget.EditText) contentView.findViewById(R.id.etAdIDtoEdt);
        mEdit.setHint(edtHint);
        if (searchParams.has("searchText")) {
            try {
                String value = "" + defaultValues.getString("searchText");
                mEdit.setText(value.trim().length() > 0 ? value.substring(value.indexOf(":") + 1, value.length()) : value);
                mEdit.setSelection(mEdit.getText().length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.positiveAction(getString(R.string.ok));
        builder.negativeAction(getString(R.string.cancel));
        Dialog dialog = builder.build(this);
        dialog.contentView(contentView);
        dialog.title(question);

        dialog.positiveActionClickListener(new Search$15(dialog));
        dialog.negativeActionClickListener(new Search$16(this, dialog));
        dialog.setOnDismissListener(new Search$17(this, question, mEdit, view));
        dialog.show();
    }

    /**
     * Opens the make picker for the current vehicle and body types, or shows no_internet when
     * there is no connection. The result returns to makeModelLauncher.
     */
    public final void openSearchList() {


        if (!InternetConnectionChangeReceiver.isConnected()) {
            Context context = getApplicationContext();
            Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            String vehicleTypeinfo = "";
            String bodyTypeinfo = "";


            // join the selected bike types
            if (searchParams.has("bikeType")) {
                try {
                    JSONArray searchParamsVehicleTypeinfo = searchParams.getJSONArray("bikeType");

                    for (int i1 = 0; i1 < searchParamsVehicleTypeinfo.length(); i1++) {


                        if (vehicleTypeinfo.length() > 0) {

                            vehicleTypeinfo = vehicleTypeinfo + ",";
                        }


                        vehicleTypeinfo = vehicleTypeinfo + searchParamsVehicleTypeinfo.get(i1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // join the selected body types
            if (searchParams.has("bodyType")) {

                try {
                    JSONArray searchParamsbodyTypeinfo = searchParams.getJSONArray("bodyType");

                    for (int i=0; i < searchParamsbodyTypeinfo.length(); i++) {

                        if (bodyTypeinfo.length() > 0) {
                            bodyTypeinfo = bodyTypeinfo + ",";
                        }

                        bodyTypeinfo = bodyTypeinfo + searchParamsbodyTypeinfo.get(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The query joins the ids: bikeType [1,2] with bodyType [7] gives
            // "?bikeTypeId=1,2&bodyTypeId=7". A body type alone starts with "?".
            String appendurl = vehicleTypeinfo.length() > 0 ? "?bikeTypeId=" + vehicleTypeinfo : "";
            appendurl = bodyTypeinfo.length() > 0 ? appendurl + (appendurl.length() > 0 ? "&" : "?") + "bodyTypeId=" + bodyTypeinfo : appendurl;

            String apiUrl = Url.optionsUrl + "make";

            apiUrl += appendurl;

            Intent searchListIntent = new Intent(Search.this, Searchlist.class);
            searchListIntent.putExtra("apiUrl", apiUrl);
            searchListIntent.putExtra("alldata", allData);
            searchListIntent.putExtra("iseditsearchagent", flagOne);
            searchListIntent.putExtra("isactiveeditange", includeMakeModel);
            searchListIntent.putExtra("issingelditagent", flagTwo);
            searchListIntent.putExtra("vehicleTypeinfo", vehicleTypeinfo);


            makeModelLauncher.launch(searchListIntent);
        }

    }

    /**
     * Receives events from the consent library. Apart from showing and removing views and logging,
     * only onSpFinished acts.
     */
    public class LocalClient implements SpClient {

        @Override
        public final void onUIReady(View view) {
            consentLib.showView(view);
        }

        @Override
        public final void onUIFinished(View view) {
            consentLib.removeView(view);
        }

        @Override
        public final void onSpFinished(SPConsents consents) {

            // For signed-out users without adBlock, the ads flag is reset and a
            // ConsentDialogRunnable is posted to the main thread.
            if (Utility.getRefreshToken().length() == 0 && !Utility.adBlock) {
                MyApplication.adsBranchInitialized = false;
                new Handler(Looper.getMainLooper())
                        .post(new ConsentDialogRunnable(Search.this, consents));

            }

        }

        @Override
        public final ConsentAction onAction(View view, ConsentAction consentAction) {
            Log.d("Consent Info", consentAction + "");
            return consentAction;
        }

        @Override
        public final void onNoIntentActivitiesFound(String url) {


        }

        @Override
        public final void onError(Throwable error) {
            error.printStackTrace();
        }

        @Override
        public final void onConsentReady(SPConsents spConsents) {
            Log.d("on consent ready", spConsents + "");
        }

        @Override
        public final void onMessageReady(JSONObject message) {
        }

        @Override
        public final void onNativeMessageReady(MessageStructure message, NativeMessageController messageController) {
        }


    }

    /**
     * Fetches the signed-in user's profile in the background, first by the stored e-mail and after
     * a 404 by user id. On 200 it saves the e-mail and the image limit and clears
     * forceUserDatafetch, so later launches skip the fetch.
     */
    public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public final FullUser doInBackground(Void... voids) {

            FullUser user = null;

            String email;
            JSONObject data = new JSONObject();
            try {

                Typeface typeface = Utility.fontTypeface;


                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                email = preferences.getString("myemail", "");

                RestClient client = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&email=" + URLEncoder.encode(email, "UTF-8"));
                try {
                    client.fetchUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data = new JSONObject();
                try {
                    data.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // unknown e-mail: look the user up by id instead
                if (client.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    client = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&id=" + Utility.getUserId());
                    try {
                        client.fetchUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (client.responseCode == HttpURLConnection.HTTP_OK) {

                    data = new JSONObject(client.responseBody);
                    user = new FullUser(data);
                    Utility.saveEmail(user.email);

                    Utility.saveMaxImageLimit(user.maxImageLimit);

                    SharedPreferences preferencesPut = PreferenceManager
                            .getDefaultSharedPreferences(MyApplication.appContext);

                    SharedPreferences.Editor editor = preferencesPut.edit();

                    editor.putBoolean("forceUserDatafetch", false);
                    editor.commit();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return user;

        }

        @Override
        public final void onPostExecute(FullUser user) {
            super.onPostExecute(user);


        }


    }

    /**
     * Runs the view update on the UI thread, so this may be called from a worker thread.
     */
    public final void updateViews() {
        runOnUiThread(new Search$26(this));
    }

    /**
     * Asks for an ad id. The keyboard is forced visible and the layout resizes around it. The
     * editor action, OK and cancel handlers are separate listener objects.
     */
    public final void showSearchIdDialog() {
        final EditText searchEdit;
        final View okBtn;
        final View cancelBtn;

        final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
        dialog.contentView(R.layout.layout_dialog_searchid);
        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        searchEdit = (EditText) dialog.findViewById(R.id.edtSearchId);
        okBtn = dialog.findViewById(R.id.iv_ok);
        cancelBtn = dialog.findViewById(R.id.iv_cancel);


        searchEdit.setOnEditorActionListener(new Search$18(dialog));


        okBtn.setOnClickListener(new Search$19(this, searchEdit, dialog));


        cancelBtn.setOnClickListener(new Search$20(dialog));

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();


    }

    /**
     * Starts a background count unless agent-edit mode is on. Each call starts its own
     * searchCounter.
     */
    public final void countSearchResults() {

        if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            searchCounter getsearchResult = new searchCounter();
            getsearchResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

    }

    /**
     * In normal mode, the first back press shows a hint, sets backPressedOnce and posts a task for
     * 2000 ms later. A press while the flag is set leaves the screen. In edit mode, back clicks
     * the edit button instead.
     */
    @Override
    public final void onBackPressed() {

        if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.backtoexitmsg), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Search$6(this), 2000);
            }
        } else {
            findViewById(R.id.btnEdtSrchAgts).performClick();
        }


    }

    /**
     * For key codes 84 and 66, a non-empty search text hides the keyboard and clicks the count
     * button. Other keys, or an empty text, get the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == 84) {
            if (!captionView.getText().toString().trim().trim().equalsIgnoreCase("")) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(captionView.getWindowToken(), 0);
                countButton.performClick();
                return true;
            }
        } else if (event.getKeyCode() == 66) {
            if (!captionView.getText().toString().trim().trim().equalsIgnoreCase("")) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(captionView.getWindowToken(), 0);
                countButton.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @param item item
     * @return status
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home and action_addpost both behave like the back button.
        if (id == android.R.id.home || id == R.id.action_addpost) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each button dismisses the dialog before requestAccessToken opens its URL. The first two
     * buttons share omaGarvolixUrl and differ only in utm_campaign.
     */
    public void showOmatMototDialog(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);


        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_omat_motot, viewGroup, false);


        //Now we need an AlertDialog.Builder object
        dialogBuilder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog omatDialog = dialogBuilder.create();


        dialogView.findViewById(R.id.imgomat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                omatDialog.dismiss();
                String url = Url.omaGarvolixUrl.concat("?utm_source=branotro-android&utm_medium=app&utm_campaign=read-more");
                requestAccessToken(Search.this, url);

            }
        });


        dialogView.findViewById(R.id.btn_omat_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();

                String url = Url.omaGarvolixUrl.concat("?utm_source=branotro-android&utm_medium=app&utm_campaign=my-vehicles");
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.btn_omat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();
                String url = Url.addVehicleUrl;
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.btn_omat_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();
                String url = Url.vehicleEventsUrl;
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.img_omat_cancel).setOnClickListener(new Search$32(omatDialog));

        omatDialog.show();
    }
    public ArrayList itemList;
    public String selectedValue;
    public boolean enabled;

    /**
     * Shows up to four recent searches from the previoussearch table in a dialog. The constructor
     * opens the database on the calling thread, and onPreExecute shows the dialog with its
     * progress bar. The query runs in the background, and onPostExecute fills the list, or closes
     * the dialog with a toast when there are no rows.
     */
    public class PreviousSearchTask extends AsyncTask<Void, Void, Object> {
        public final Context context;
        public final Database database;
        public Dialog dialog;
        public ListView listView;

        public PreviousSearchTask(Context context2) {
            this.context = context2;
            this.database = new Database(context2);
            this.database.ensureDatabaseOpen();
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            this.dialog = new Dialog(this.context, R.style.SimpleDialogLight);
            this.dialog.contentView(R.layout.layout_previous);
            this.dialog.layoutParams(-1, -2);
            this.listView = (ListView) this.dialog.findViewById(R.id.lvPrvSrch);
            this.dialog.findViewById(R.id.ivCancelps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreviousSearchTask.this.dialog.dismiss();
                }
            });
            // Tapping a row replaces searchParams with the stored query, or with defaultValues
            // when the query does not parse, and then opens the make picker. The row's bean is
            // read from its view holder.
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    PreviousSearchTask.this.dialog.dismiss();
                    if (view.getTag() != null) {
                        BeanPreviousSearch beanPreviousSearch = ((PrvSechAdapter.Viewholder) view.getTag()).bean;
                        if (beanPreviousSearch != null && beanPreviousSearch.query != null
                                && beanPreviousSearch.query.length() > 0) {
                            JSONObject params = null;
                            try {
                                params = new JSONObject(beanPreviousSearch.query);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (params == null) {
                                Search.this.searchParams = Search.this.defaultValues;
                            } else {
                                Search.this.searchParams = params;
                                Search.this.emptyText.setText(Search.this.buildSearchSummary(params));
                            }
                            Search.this.openSearchList();
                        }
                    }
                }
            });
            this.dialog.show();
        }

        @Override
        public final Object doInBackground(Void... voids) {
            new ArrayList<>();
            ArrayList list = new ArrayList<>();
            // Latest four saved searches, newest first
            Cursor cursor = this.database.database.query("previoussearch", null, null, null, null, null, "_id DESC", "4");
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    do {
                        // fullSrchjson holds the query, totSrchAds the total and fulljsoncaption
                        // the caption that the row shows.
                        BeanPreviousSearch search = new BeanPreviousSearch();
                        search.query = cursor.getString(cursor.getColumnIndex("fullSrchjson"));
                        search.totalAds = cursor.getString(cursor.getColumnIndex("totSrchAds"));
                        search.label = cursor.getString(cursor.getColumnIndex("fulljsoncaption"));
                        list.add(search);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return list;
        }

        @Override
        public final void onPostExecute(Object obj) {
            super.onPostExecute((ArrayList) obj);
            ArrayList arrayList = (ArrayList) obj;
            if (arrayList == null || arrayList.size() <= 0) {
                this.dialog.dismiss();
                Toast.makeText(this.context, "No Previous Search Data", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog height is the larger of 230 and 150 per row, both scaled by the display
            // metrics. Three rows give 450, and one row gives 230.
            float applyDimension = TypedValue.applyDimension(1, 230.0f, Search.this.getResources().getDisplayMetrics());
            float applyDimension2 = TypedValue.applyDimension(1, 150.0f, Search.this.getResources().getDisplayMetrics());
            PrvSechAdapter prvSechAdapter = new PrvSechAdapter();
            prvSechAdapter.inflater = LayoutInflater.from(this.context);
            prvSechAdapter.items = arrayList;
            this.listView.setAdapter(prvSechAdapter);
            this.dialog.findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
            WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            attributes.width = -1;
            attributes.height = (int) (applyDimension < ((float) arrayList.size()) * applyDimension2 ? ((float) arrayList.size()) * applyDimension2 : applyDimension);
            this.dialog.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Fetches an ad count. With no argument, it counts searchParams and shows the total on the
     * count button. With a query, it sends identificationList, shows a progress dialog, and then,
     * depending on the total, opens nothing, a single ad or the result list.
     */
    public class searchCounter extends AsyncTask<String, String, String> {
        public final JSONObject requestBody = new JSONObject();

        public final boolean showProgress;
        public JSONObject response;
        public String errorMessage = "";
        public android.app.Dialog progressDialog;
        public String query = "";

        public searchCounter() {
            this.showProgress = false;
        }

        public searchCounter(String str) {
            this.query = str;
            this.showProgress = true;
            try {
                this.requestBody.put("identificationList", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            if (this.showProgress) {
                this.progressDialog = new android.app.Dialog(Search.this, com.rey.material.R.style.Material_App);
                this.progressDialog.setContentView(R.layout.transloading);
                this.progressDialog.getWindow().setBackgroundDrawableResource(17170445);
                this.progressDialog.setCancelable(true);
                this.progressDialog.show();
            }
            // Plain counts also refresh the clear text on the UI thread before the fetch.
            if (this.query.trim().length() == 0) {
                Search.this.isSimpleForSaleSearch();
            }
        }

        @Override
        public final String doInBackground(String... strArr) {
            try {
                if (this.query.trim().length() == 0) {
                    this.response = fetchSearchResults(Search.this, Search.this.searchParams);
                } else {
                    this.response = fetchSearchResults(Search.this, this.requestBody);
                }
                if (this.response.has("total")) {
                    // pageCount is written here on the worker thread and read later in
                    // onPostExecute.
                    Search.this.pageCount = this.response.getInt("total");
                    this.errorMessage = "";
                } else if (this.response.has("result")) {
                    // Errors come in three shapes: a plain error_messages value, an object with
                    // error_description, or an object whose first value is used.
                    if (!(this.response.getJSONObject("result").get("error_messages") instanceof JSONObject)) {
                        this.errorMessage = this.response.getJSONObject("result").getString("error_messages");
                    } else if (this.response.getJSONObject("result").getJSONObject("error_messages").has("error_description")) {
                        this.errorMessage = this.response.getJSONObject("result").getJSONObject("error_messages").getString("error_description");
                    } else {
                        this.errorMessage = this.response.getJSONObject("result").getJSONObject("error_messages").toString();
                        JSONObject jSONObject = this.response.getJSONObject("result").getJSONObject("error_messages");
                        Iterator<String> keys = jSONObject.keys();
                        while (true) {
                            if (!keys.hasNext()) {
                                break;
                            }
                            String next = keys.next();
                            try {
                                Object obj = jSONObject.get(next);
                                this.errorMessage = "" + obj;
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (this.response.has("error") && this.response.getString("error").equalsIgnoreCase("invalid_token")) {
                    // invalid_token clears the stored access token and shows error_description.
                    Utility.saveAccessToken("");
                    this.errorMessage = this.response.optString("error_description", "");
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(String str) {
            super.onPostExecute(str);
            if (this.errorMessage.trim().length() > 0) {
                Utility.showErrorMessage(this.response, Search.this);
                Toast.makeText(Search.this, "" + this.errorMessage, Toast.LENGTH_LONG).show();
            } else {
                if (this.query.trim().length() == 0) {
                    TextView countView = Search.this.countButton;
                    // The total shows on the count button as " (N)".
                    countView.setText(" (" + Search.this.pageCount + ")");
                } else {
                    if (Search.this.pageCount == 0) {
                        Toast.makeText(Search.this.getApplicationContext(), Search.this.getResources().getString(R.string.nodatafound), Toast.LENGTH_LONG).show();
                    } else if (Search.this.pageCount == 1) {
                        // Exactly one match opens that ad, using the query text as its id.
                        Search.this.openSingleAd(this.query);
                    }
                    if (Search.this.pageCount > 1) {
                        Intent intent = new Intent();
                        intent.setClass(Search.this, SearchResult.class);
                        intent.putExtra("search_url", "" + this.requestBody);
                        intent.putExtra("tempAgntName", "");
                        intent.putExtra("classname", "Search");
                        intent.putExtra("item_list_name", "Listaussivu");
                        Search.this.startActivity(intent);
                    }
                }
            }
            // A pending query is sent through AsyncRegIdToServer once, after any count, and then
            // cleared.
            if (Search.this.pendingQuery != null && Search.this.pendingQuery.length() > 0) {
                new AsyncRegIdToServer().execute(new String[]{Search.this.pendingQuery});
                Search.this.pendingQuery = "";
            }
            android.app.Dialog dialog2 = this.progressDialog;
            if (dialog2 != null) {
                dialog2.dismiss();
            }
        }
    }


    /**
     * List adapter for PreviousSearchTask. Each row keeps its BeanPreviousSearch in the view
     * holder, so the click handler can read it from the view's tag.
     */
    public class PrvSechAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Viewholder holder;
        public ArrayList items;

        public class Viewholder {
            public BeanPreviousSearch bean;
            public TextView selectionText;
        }

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.prvsearch_row, null);
                this.holder = new Viewholder();
                this.holder.selectionText = (TextView) view.findViewById(R.id.savedsearch_selection);
                view.setTag(this.holder);
            } else {
                this.holder = (Viewholder) view.getTag();
            }
            // The bean is set on every bind, so a recycled row always carries its current item.
            this.holder.selectionText.setText(((BeanPreviousSearch) this.items.get(i)).label);
            this.holder.bean = (BeanPreviousSearch) this.items.get(i);
            return view;
        }
    }

    /**
     * Accepts a typed change only if the field's current text followed by the new characters
     * parses as an int between the two bounds, in either order. The new text is treated as
     * appended at the end, wherever the cursor is.
     */
    public class InputFilterMinMax implements InputFilter {
        public final int min;
        public final int max;

        public InputFilterMinMax(String str, String str2) {
            this.min = Integer.parseInt(str);
            this.max = Integer.parseInt(str2);
        }

        @Override
        public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
            boolean z = false;
            try {
                // Example with bounds 1 and 999999999: "12" plus "3" gives 123 and is accepted. A
                // first "0" gives 0 and is refused. A tenth digit exceeds the maximum, and a value
                // past the int range throws and is refused as well.
                int parseInt = Integer.parseInt(spanned.toString() + charSequence.toString());
                if (this.max > this.min) {
                    if (parseInt >= this.min && parseInt <= this.max) {
                        z = true;
                    }
                } else if (parseInt >= this.max && parseInt <= this.min) {
                    z = true;
                }
                return z ? null : "";
            } catch (NumberFormatException unused) {
                return "";
            }
        }
    }
    /**
     * Asks the app-versions endpoint for this build's entry. On the UI thread it then either
     * postpones the next check by storing prefCheckAppUpdtTime, or shows the update dialog. forced
     * comes from the timeout check in onResume.
     */
    public class AppUpdateCheck extends AsyncTask<String, Void, JSONObject> {
        public RestClient client;
        public final boolean forced;

        public AppUpdateCheck(boolean z) {
            this.forced = z;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final JSONObject doInBackground(String... strArr) {
            // The version parameter is assembled as 432, the same key that is read from the
            // android object below. The device SDK level goes in systemVersion.
            String str = "" + Build.VERSION.SDK_INT;
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(Url.restBikeUrl);
                sb.append("app-versions");
                sb.append("?os=android");
                sb.append("&");
                sb.append("version");
                sb.append("=43");
                sb.append("2");
                sb.append("&");
                sb.append("systemVersion=" + str);
                String sb2 = sb.toString();
                this.client = new RestClient(sb2);
                this.client.getGeneral(sb2);
                String str2 = this.client.responseBody;
                if (str2 != null && str2.startsWith("{")) {
                    JSONObject jSONObject = new JSONObject(str2);
                    if (jSONObject.has("android")) {
                        JSONObject jSONObject2 = jSONObject.getJSONObject("android");
                        if (jSONObject2.has("432")) {
                            try {
                                return jSONObject2.getJSONObject("432");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(JSONObject jSONObject) {
            super.onPostExecute(jSONObject);
            // A 410 reply shows its error message whether or not an entry was found.
            if (this.client.responseCode == 410) {
                try {
                    Utility.showErrorMessage(new JSONObject(this.client.responseBody), Search.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jSONObject != null) {
                try {
                    String optString = jSONObject.optString("title", "Uusi versio saatavilla");
                    String optString2 = jSONObject.optString("message", "Ole hyv\u00e4 ja p\u00e4ivit\u00e4 applikaatio paremman suorituskyvyn saamiseksi");
                    String optString3 = jSONObject.optString("priority", "low");
                    String optString4 = jSONObject.optString("duration", "1");
                    int optInt = jSONObject.optInt("minimumOsVersion", 15);
                    // The check is postponed when it is not forced and duration is anything but
                    // "0", or when the entry needs a newer OS than the device has; otherwise the
                    // dialog prompts. Example: forced false with duration "1" postpones, while
                    // forced true with minimumOsVersion 15 on a newer device prompts.
                    if (!this.forced && !"0".equalsIgnoreCase(optString4) || optInt > Build.VERSION.SDK_INT) {
                        // Postpone the next update check by one day
                        long time = new Date().getTime() + 86400000L;
                        Context appContext = MyApplication.appContext;
                        Typeface typeface = Utility.fontTypeface;
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext)
                                .edit();
                        editor.putLong("prefCheckAppUpdtTime", time);
                        editor.commit();
                        new Date(time).toString();
                    } else {
                        // The update button leads to the app's page in the store.
                        Search.showUpdateDialog(Search.this, optString, optString2, optString3, "market://details?id=" + getPackageName());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
