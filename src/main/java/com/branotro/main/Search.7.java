package com.branotro.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.branotro.handler.Database;
import com.branotro.handler.InspectDlg;
import com.branotro.handler.MultiCHKBoxDialog;
import com.branotro.handler.SingleChoiceListDialog;
import com.branotro.handler.WidthTypeAdv;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * Search form screen. searchParams holds the filters sent to the API, and searchTxtVal holds the
 * matching display texts. Each picker is opened from onClick and returns through one of the result
 * launchers.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public TextView counterText;
    public TextView translateLabel;
    public TextView itemCategoryText;
    public TextView bodyTypeSub;
    public TextView itemBrandText;
    public LinearLayout filterLayout;
    public TextView fuelTypeValue;
    public LinearLayout emptyFilterLayout;
    public TextView gearboxValue;
    public TextView priceValueText;
    public TextView roadWorthyValue;
    public TextView ageLabel;
    public TextView engineSizeText;
    public TextView kmValue;
    public TextView hourMeterValue;
    public TextView trackWidthValue;
    public TextView weekPriceValue;
    public TextView dayPriceSub;
    public TextView coolingSub;
    public TextView quickSearchValue;
    public TextView itemVariantText;
    public WidthTypeAdv widthTypeObj;
    public TextView sellerTypeValue;
    public InspectDlg font;
    public Switch m_Switch;
    public boolean isCompareList;
    public boolean isSingleEditAgent;
    public boolean compareList;
    public Database handler;
    public TextView powerClassValue;
    public TextView registeredValue;
    public TextView captionView;
    public TextView driveSub;
    public TextView firstRegSub;
    public TextView hintText;
    public TextView introLabel;
    public TextView sortLabel;
    public TextView cylView;
    public RelativeLayout bottomOverlay;
    /** JSON object for the current search parameters sent to the API. */
    public JSONObject searchParams = new JSONObject();
    /** JSON object for the current display-text values (filter field labels). */
    public JSONObject searchTxtVal = new JSONObject();
    public int pageCount;
    public JSONObject accessoryData;
    public ArrayList makeModelInfoData;
    /** Keys of searchTxtVal joined into the recent-search summary text. */
    public final String[] searchTextKeys;
    public String searchAgentId;
    public String searchAgentName;
    public JSONObject configJson;
    public JSONObject defaultParams;
    public boolean recentSearch;
    public HashMap domicileBean;
    public HashMap comboDomTownMap;
    public final ActivityResultLauncher makeModelLauncher;
    public final ActivityResultLauncher townLauncher;
    public final ActivityResultLauncher areaLauncher;
    public final ActivityResultLauncher accessoriesLauncher;
    public final ActivityResultLauncher advanceOptionLauncher;
    public final ActivityResultLauncher colorLauncher;
    public final ActivityResultLauncher modelTypeLauncher;

    /**
     * Dispatches every clickable field on the form by view id. Pickers that fetch their options
     * are guarded by a network check, and the count buttons start the search and record it.
     */
    @Override
    public void onClick(View view) {
        // Local alias for the keys used to build the recent-search summary.
        String[] textSegments = searchTextKeys;

        // Clearing is offered only when the current search is not a simple for-sale search. A
        // JSONException from that check is logged and nothing is shown.
        if (view.getId() == R.id.txtclr) {
            try {
                if (!isSimpleForSaleSearch()) {
                    Search.this.showSimpleDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.searchid) {
            showSearchIdDialog();
        } else if (view.getId() == R.id.kayttoonottopaliva) {
            font = new InspectDlg(Search.this, firstRegSub);
            font.show();
        } else if (view.getId() == R.id.bdtyyppi) {
            // The multi-check dialogs open only with a network connection. Without one, the
            // no_internet string resource is passed to b.v instead.
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog dialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, bodyTypeSub);
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.tvfreeEdtSearchText) {
            showSearchTextDialog(captionView, getResources().getString(R.string.hakusana), getResources().getString(R.string.hakuhint));
        } else if (view.getId() == R.id.ajontyyppi) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog multiCHKBoxDialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, itemCategoryText);
                multiCHKBoxDialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.merkki) {
            openSearchList();
        } else if (view.getId() == R.id.malli) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // Get current bikeType from searchParams for vehiTypeID context
                String vehiTypeID = "";
                // Joins the bikeType ids with commas; for example [3, 7] gives "3,7". With no
                // bikeType the value stays "". If reading fails partway, the ids joined so far are
                // still passed on.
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
                // single agent uses the single-choice screen with compareList. Outside a compare
                // list, the "prefSingle" preference selects the single-choice screen with
                // Utility.activemoto. Every other case uses ModelList, whose flag depends on
                // isCompareList.
                if (isCompareList && isSingleEditAgent) {
                    Intent mtagropModel = new Intent(this, ActivitySingleChoiceforModel.class);
                    mtagropModel.putExtra("alldata", makeModelInfoData);
                    mtagropModel.putExtra("isactiveeditange", compareList);
                    mtagropModel.putExtra("vehicleTypeinfo", vehiTypeID);
                    makeModelLauncher.launch(mtagropModel);
                } else {
                    if (!isCompareList && PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("prefSingle", false)) {
                        Intent mtagropModel = new Intent(this, ActivitySingleChoiceforModel.class);
                        mtagropModel.putExtra("alldata", makeModelInfoData);
                        mtagropModel.putExtra("isactiveeditange", Utility.activemoto);
                        mtagropModel.putExtra("vehicleTypeinfo", vehiTypeID);
                        makeModelLauncher.launch(mtagropModel);

                    } else {
                        Intent omat = new Intent(this, ModelList.class);
                        omat.putExtra("alldata", makeModelInfoData);
                        omat.putExtra("isactiveeditange", isCompareList ? compareList : Utility.activemoto);
                        omat.putExtra("vehicleTypeinfo", vehiTypeID);
                        makeModelLauncher.launch(omat);
                    }
                }
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.modeltype) {

            // Unlike the model picker, this screen opens without a network check.
            Intent omat = new Intent(this, ModelTypeList.class);
            omat.putExtra("alldata", makeModelInfoData);
            omat.putExtra("issingelditagent", isSingleEditAgent);
            omat.putExtra("isactiveeditange", compareList);
            modelTypeLauncher.launch(omat);
        } else if (view.getId() == R.id.polttoaine) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, fuelTypeValue, new ArrayList());
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.vaihteisto) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, gearboxValue, new ArrayList());
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }

        } else if (view.getId() == R.id.hinta) {
            // The min/max dialogs take the searchParams keys for the lower and upper bound and
            // open without a network check.
            showMinMaxDialog("priceFrom","priceTo",priceValueText,getResources().getString(R.string.hinta));
        } else if (view.getId() == R.id.dayPrice) {
            showMinMaxDialog("dayPriceFrom","dayPriceTo",dayPriceSub,getResources().getString(R.string.priceday));
        } else if (view.getId() == R.id.weekPrice) {
            showMinMaxDialog("weekPriceFrom","weekPriceTo",weekPriceValue,getResources().getString(R.string.priceweek));
        } else if (view.getId() == R.id.vuosimalli) {
            widthTypeObj = new WidthTypeAdv(Search.this, ageLabel);
            widthTypeObj.show();
        } else if (view.getId() == R.id.moottorin) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, engineSizeText);
                widthTypeObj.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.trkWdth) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, trackWidthValue, LocalDataStoredUtil.getSizeChoices(this));
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.mittariKM) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, kmValue);
                widthTypeObj.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.mittariHR) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                widthTypeObj = new WidthTypeAdv(Search.this, hourMeterValue);
                widthTypeObj.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.maakunta) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                ArrayList alDom = new ArrayList();
                ArrayList alTown = new ArrayList();

                try {
                    if (searchParams.has("region")) {
                        JSONArray alNewfgh = searchParams.getJSONArray("region");
                        // getInt is applied to each element. A non-integer entry ends the loop,
                        // and the ids read before it are kept.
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

                // excludeCountry has no entry of its own in the selection list. It is passed to
                // the picker as the extra id 1500, added after the region ids.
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
                // Back-and-forth navigation is enabled when no region id was collected, or when
                // the clicked view carries a "true" tag (case-insensitive). Prefixing "" lets a
                // non-String tag be compared too.
                if (alDom.size() == 0)
                    instructionIntent.putExtra("enableBackForth", true);

                if (view.getTag() != null && "true".equalsIgnoreCase("" + view.getTag())) {
                    instructionIntent.putExtra("enableBackForth", true);
                }
                areaLauncher.launch(instructionIntent);
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.kunta) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                // The town picker opens only when a region or excludeCountry is set. Otherwise the
                // click does nothing and shows no message.
                if (searchParams.has("region") || searchParams.has("excludeCountry")) {
                    ArrayList newList = new ArrayList();
                    ArrayList alToms = new ArrayList();
                    if (searchParams.has("region")) {
                        // Town and region share one try block. A failure while reading town leaves
                        // newList without the region ids as well.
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

                    if (view.getTag() != null && "true".equalsIgnoreCase("" + view.getTag())) {
                        instructionIntent.putExtra("backToDomicile", true);
                        instructionIntent.putExtra("enableBackForth", true);
                    }
                    townLauncher.launch(instructionIntent);
                }
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.llShareYourVehicalbtn) {
            Bundle paramss = new Bundle();
            paramss.putString("content_name", "sell_your_vehicle");
            paramss.putString("content_type", "front_page");
            // The click is logged as an analytics event before the ad posting screen opens.
            MyApplication.logEvent(paramss, "button_clicks");
            Intent instructionIntent = new Intent(Search.this, Activity_first_adpost_view.class);
            startActivity(instructionIntent);
        } else if (view.getId() == R.id.txtPrviSrch) {
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            Search.PreviousSearchTask instwh = new Search.PreviousSearchTask(view.getContext());
            instwh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (view.getId() == R.id.btncountlbl || view.getId() == R.id.btncount) {

            if (InternetConnectionChangeReceiver.isNetworkConnected()) {

                // Set before SearchResult starts. The recent-search save and the analytics below
                // run after startActivity, in the same click.
                Utility.searchLaunched = true;

                Intent newSerachRes = new Intent();
                newSerachRes.setClass(this, SearchResult.class);
                // The filters travel as a JSON string. pageCount is passed as the total count.
                newSerachRes.putExtra("search_url", searchParams + "");
                newSerachRes.putExtra("item_list_name", "Listaussivu");

                // The same summary helper names the agent on the btnGotoSrchAgts path.
                String checkName = buildSearchSummary(searchTxtVal);

                newSerachRes.putExtra("xandrjsonval", "" + configJson);
                newSerachRes.putExtra("xandrjsonEnval", "" + defaultParams);
                newSerachRes.putExtra("tempAgntName", checkName);
                newSerachRes.putExtra("totalcount", pageCount);
                newSerachRes.putExtra("classname", "Search");
                startActivity(newSerachRes);
                StringBuilder tempTxtSrch = new StringBuilder();
                for (int i = 0; i < textSegments.length; i++) {
                    try {
                        if (searchTxtVal.has(textSegments[i])) {
                            String value = searchTxtVal.get(textSegments[i]) + "";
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

                // Copies searchParams through its string form so that dropping the sort keys
                // leaves the live parameters, and the search already handed to SearchResult,
                // unchanged. The recent search is stored without sortOrder and sortBy.
                JSONObject tempJson = null;
                try {
                    tempJson = new JSONObject(searchParams + "");
                    tempJson.remove("sortOrder");
                    tempJson.remove("sortBy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Turns the compact list back into readable text. For example, make "Honda" and a
                // value "A, B" become "Honda,A,B" above and "Honda, A, B" here.
                String tempCurSrch = tempTxtSrch.toString().replaceAll(",", ", ");
                // A new Database is created for each search. It must be opened before
                // saveRecentSearch.
                handler = new Database(this);
                handler.ensureDatabaseOpen();
                // Stores the filter JSON without sort keys, the readable summary, and the full
                // display-text JSON, in that order.
                handler.saveRecentSearch(tempJson.toString(), tempCurSrch, "" + searchTxtVal);
                Utility.savePreviousSearchFlag();

                // These defaults stand when searchTxtVal has no non-blank make. The model text is
                // read only when a make text is present.
                String tempMerkki = "Merkki";
                String tempModel = "Malli";
                try {
                    if (searchTxtVal.has("make")) {
                        if (searchTxtVal.getString("make").trim().length() > 0) {
                            tempMerkki = searchTxtVal.getString("make");
                            tempModel = searchTxtVal.getString("model");
                        }
                    }
                    Bundle params = new Bundle();

                    // Only non-blank fields are logged. Spaces are stripped from brand and
                    // variant, and price and year limits are copied only when searchParams has
                    // them.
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

                try {
                    if (searchParams.has("make")) {
                        // More than one make, or more than one model, is logged as TarkkaHakuTotal
                        // with the raw display texts. A single selection goes to PikahakuTotal
                        // instead.
                        if (searchParams.getJSONArray("make").length() > 1 || (searchParams.has("model") && searchParams.getJSONArray("model").length() > 1)) {
                            MyApplication.trackEvent("TarkkaHakuTotal", tempMerkki + "", tempModel + "");
                        } else {
                            // A model text such as "Honda:CBR" keeps only the second
                            // colon-separated segment, "CBR". "Honda:CBR:600" also gives "CBR".
                            // Text without a colon, or with the colon at position 0, is sent as an
                            // empty model.
                            if (tempModel.indexOf(":") > 0) {
                                String[] modelArray = tempModel.split(":");
                                tempModel = modelArray[1];
                            } else {
                                tempModel = "";
                            }
                            MyApplication.trackEvent("PikahakuTotal", tempMerkki + "", tempModel + "");
                        }
                    } else {
                        // With no make in searchParams, the texts go out as they stand, which can
                        // be the "Merkki"/"Malli" defaults.
                        MyApplication.trackEvent("PikahakuTotal", tempMerkki + "", tempModel + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(this.getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.myyja) {
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sellerTypeValue, LocalDataStoredUtil.getSellerTypeChoices(this));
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
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.coolingType) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                MultiCHKBoxDialog dialog = new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, coolingSub);
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.rlTiel) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, roadWorthyValue, LocalDataStoredUtil.getRoadPermChoices(this));
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.lissaTwo) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                Intent ffg = new Intent(this, ActivityAccesssories.class);
                ffg.putExtra("allAccessdata", accessoryData.toString());
                // Without accessoriesCondition the JSONException is logged. The accessories screen
                // still opens, just without "searchopt".
                try {
                    ffg.putExtra("searchopt", searchParams.getString("accessoriesCondition"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                accessoriesLauncher.launch(ffg);
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.vari) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                Intent colorIntent = new Intent(this, ActivityColorSection.class);
                try {
                    // Each color extra is sent as a JSON array string, and only when that key
                    // exists in searchParams.
                    if (searchParams.has("colorType"))
                        colorIntent.putExtra("ColorType", searchParams.getJSONArray("colorType") + "");
                    if (searchParams.has("color"))
                        colorIntent.putExtra("Color", searchParams.getJSONArray("color") + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                colorLauncher.launch(colorIntent);
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.btnEdtSrchAgts || view.getId() == R.id.btnGotoSrchAgts) {
            String hasAgentIdforNew = Utility.getRefreshToken();
            // A non-empty refresh token leads to the agent editor. Otherwise the welcome sheet is
            // shown, but only while Utility.loginShown is false.
            if (hasAgentIdforNew.length() > 0) {
                Intent i = new Intent();

                i.setClass(this, ActSaveSearchAgent.class);
                i.putExtra("fullAccessObj", accessoryData + "");
                i.putExtra("editadvResponse", searchParams + "");
                // The edit button passes the full display-text JSON. The goto button passes a
                // generated summary name instead.
                if (view.getId() == R.id.btnEdtSrchAgts) {
                    i.putExtra("fullSrchJsonfortxtvalue", searchTxtVal + "");
                } else {
                    String checkedName = buildSearchSummary(searchTxtVal);
                    i.putExtra("tempAgntName", checkedName);
                }
                i.putExtra("idSearchAgent", searchAgentId);
                i.putExtra("findAgentName", searchAgentName);
                startActivity(i);
            } else {
                if (!Utility.loginShown) {
                    WelcomeFragment bottomSheetFragment = WelcomeFragment.newInstance(4, "SVS");
                    bottomSheetFragment.show(getSupportFragmentManager(), "dialog");
                }
            }
        } else if (view.getId() == R.id.tekniset_nomore) {
            filterLayout.setVisibility(View.VISIBLE);
            emptyFilterLayout.setVisibility(View.GONE);
            // These rows are made INVISIBLE, not GONE, so they keep their layout space while the
            // section is revealed. The reveal is started at rlVetot.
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
            Intent advIntent = new Intent(this, ActivityAdvanceoption.class);
            advIntent.putExtra("mainobj", searchParams + "");
            advIntent.putExtra("mainobjTxtValue", searchTxtVal + "");
            advanceOptionLauncher.launch(advIntent);
        } else if (view.getId() == R.id.quicktxt) {
            if (InternetConnectionChangeReceiver.isNetworkConnected()) {
                SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, quickSearchValue, null);
                dialog.show();
            } else {
                androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, getApplicationContext(), 0);
            }
        } else if (view.getId() == R.id.qsortlbl || view.getId() == R.id.rlqsort) {
            SingleChoiceListDialog dialog = new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sortLabel, LocalDataStoredUtil.getSortChoices(this));
            dialog.show();
        } else if (view.getId() == R.id.tvOmatAutot) {

            showOmatMototDialog(view);
        }
    }
}
