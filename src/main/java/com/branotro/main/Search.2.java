package com.branotro.main;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search form activity. Each picker launcher below writes its selection into parallel JSON objects
 * under the same keys: ids into searchParams, display text into defaultValues, and name arrays
 * into configJson and defaultParams. Most callbacks then call countSearchResults.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {

        public TextView locationLabel;
        public TextView labelFour;
        public TextView countryValue;
        public TextView captionView;
        public TextView labelEight;
        public TextView hintView;
        public TextView itemBrandText;
        public TextView itemCategoryText;
        public TextView detailLabel;
        public TextView itemVariantText;
        public RelativeLayout modelLayout;
        public Switch switchView;
        public boolean flagTwo;
        public boolean includeMakeModel;
        public Switch.OnCheckedChangeListener switchListener;
        public TextView makeModelLabel;
        public TextView gearboxValue;
        public TextView bodyTypeSub;
        public TextView colorSub;
        public TextView colorLabel;
        public RelativeLayout modelTypeLayout;

        /**
         * Selected ids, keyed by the names in searchKeys. A cleared selection is removed from here
         * rather than set to an empty value.
         */
        public JSONObject searchParams = new JSONObject();
        /**
         * Display text for the same keys as searchParams. A cleared selection is usually set to ""
         * here, but "country" and "excludeCountry" are removed instead.
         */
        public JSONObject defaultValues = new JSONObject();
        public int pageCount = 0;
        public JSONObject accessoryData = new JSONObject();
        public ArrayList allData = new ArrayList();
        public String pendingModel = "";
        public String pendingQuery = "";

        /**
         * "excludeCountry" and "country" appear here but not in defaultSearchJson, so an object
         * parsed from that string has no entries for them.
         */
        public final String[] searchKeys = {"postedBy", "adType", "bikeType", "bodyType", "includeMakeModel", "make", "model", "modelType", "priceTo", "weekPriceTo", "dayPriceTo",
                "roadWorthy", "yearTo", "kilometersTo", "hoursTo", "engineSizeTo", "fuelType", "gearType", "driveType", "powerClass",
                "isRegistered", "trackWidthTo", "undrivenVehicle", "coSeater", "coolingType", "firstRegistrationMonth",
                "excludeCountry", "country", "region", "town", "accessoriesCondition", "accessories", "idAccConn", "color", "colorType",
                "isPriced", "vatDeduct", "taxFree", "maxDaysSinceModification", "searchText"};

        /**
         * Every key maps to an empty string.
         */
        public final String defaultSearchJson = "{\"postedBy\":\"\",\"adType\":\"\",\"bikeType\":\"\",\"bodyType\":\"\",\"includeMakeModel\":\"\",\"make\":\"\",\"model\":\"\",\"modelType\":\"\",\"priceTo\":\"\",\"weekPriceTo\":\"\",\"dayPriceTo\":\"\",\"roadWorthy\":\"\",\"yearTo\":\"\",\"kilometersTo\":\"\",\"hoursTo\":\"\",\"engineSizeTo\":\"\",\"fuelType\":\"\",\"gearType\":\"\",\"driveType\":\"\",\"powerClass\":\"\",\"isRegistered\":\"\",\"trackWidthTo\":\"\",\"undrivenVehicle\":\"\",\"coSeater\":\"\",\"coolingType\":\"\",\"firstRegistrationMonth\":\"\",\"region\":\"\",\"town\":\"\",\"accessoriesCondition\":\"\",\"accessories\":\"\",\"idAccConn\":\"\",\"color\":\"\",\"colorType\":\"\",\"isPriced\":\"\",\"vatDeduct\":\"\",\"taxFree\":\"\",\"maxDaysSinceModification\":\"\",\"searchText\":\"\"}";

        public String invokeFrom = "";
        public String currentQuery = "";
        public String searchLabel = "";
        public String resultCountText = "";
        public JSONObject configJson = new JSONObject();
        public JSONObject defaultParams = new JSONObject();

        public SpConsentLib consentLib = null;
        public boolean consentComplete = false;
        public boolean adsEnabledFlag = true;
        public HashMap domicileBean = new HashMap();
        public HashMap comboDomTownMap = new HashMap();

        /**
         * The grant result is not acted on here; only the request is made.
         */
        public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                }
        );

        /**
         * Make/model picker result. Make and model are cleared in all four objects before anything
         * is read, so a result with an empty list leaves no earlier selection behind.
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
                                    searchParams.remove("make");
                                    searchParams.remove("model");
                                    defaultValues.put("make","");
                                    defaultValues.put("model","");

                                    configJson.remove("make");
                                    configJson.remove("model");
                                    defaultParams.remove("make");
                                    defaultParams.remove("model");

                                    // Elements are cast to BeanMakeModel below. If this extra is
                                    // absent, allData becomes null, the size() call throws, and
                                    // the catch swallows it with make/model already cleared.
                                    allData = (ArrayList) data.getSerializableExtra("alldata");
                                    // Defaults to true when the extra is absent.
                                    flagTwo = data.getBooleanExtra("issingelditagent", true);

                                    // Also defaults to true. The field and searchParams are kept
                                    // in step.
                                    if(data.getBooleanExtra("includeMakeModel", true)) {
                                        includeMakeModel = true;
                                        searchParams.put("includeMakeModel", true);
                                    }else {
                                        searchParams.put("includeMakeModel", false);
                                        includeMakeModel = false;
                                    }
                                    ArrayList a = allData;
                                    ArrayList arrayList = new ArrayList();
                                    for(int i=0;i<a.size();i++) {
                                        String str1 = ((BeanMakeModel)a.get(i)).name;
                                        arrayList.add(str1);
                                    }

                                    // The list's toString is stripped of brackets, e.g. [A, B]
                                    // gives "A, B". Brackets inside a name are stripped as well.
                                    String brands = arrayList.toString();
                                    brands = brands.replaceAll("\\[", "");
                                    brands = brands.replaceAll("\\]", "");

                                    // With an empty list, make and model stay removed and
                                    // modelList is "", which hides the model rows below.
                                    if (allData.size() >0){
                                        searchParams.put("make",makeIdArray(allData));
                                        searchParams.put("model",modelIdArray(allData));
                                        modelList = joinMakeLabels(Search.this, allData);
                                        // When includeMakeModelMode is false, both display texts
                                        // get a fixed prefix and configJson/defaultParams are left
                                        // without "make".
                                        if(!Utility.includeMakeModelMode) {
                                            defaultValues.put("make", "Poissuljetut merkit - " + brands);
                                            defaultValues.put("model", "Poissuljetut mallit - " + modelList);
                                        } else {
                                            defaultValues.put("make", brands);
                                            defaultValues.put("model", modelList);
                                            // Only in this mode are the names also written to
                                            // configJson and defaultParams.
                                            applyMakeModelSelection(allData);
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
                                            // Stored as a string, not as a JSONArray, e.g. the
                                            // names A and B give "[\"A\",\"B\"]".
                                            configJson.put("make", "" + jsonArray);
                                            defaultParams.put("make", "" + jsonArray);
                                        }
                                    }
                                    else {
                                        configJson.remove("make");
                                        defaultParams.remove("make");
                                        modelList = "";
                                    }
                                    // The brand row is made visible even when brands is empty.
                                    itemBrandText.setVisibility(View.VISIBLE);
                                    itemBrandText.setText(brands);
                                    // Every ':' in the model text gets a following space, so "A:X"
                                    // shows as "A: X".
                                    itemVariantText.setText(modelList.replace(":", ": "));
                                    // Model type ids are only kept while some model text exists.
                                    // Otherwise modelType is cleared in both objects.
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
                                        searchParams.remove("modelType");
                                        defaultValues.put("modelType","");
                                        modelLayout.setVisibility(View.GONE);
                                        modelTypeLayout.setVisibility(View.GONE);
                                    }
                                    // Runs after the block above, so an empty brand list hides
                                    // modelLayout whatever that block set. It also picks which of
                                    // the two heading strings is shown.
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
                                // Runs even when the try block above failed part way.
                                countSearchResults();
                            }
                        }
                    }
                }
        );

    /**
     * Town picker result.
     */
    public final ActivityResultLauncher<Intent> townLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
            @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        // Town is cleared on any OK result, even one without data. In that case
                        // isPriceNavigated stays false and the else branch at the end resets the
                        // tags.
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
                                preselectedKunta = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                                selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                                comboDomTownMap = (HashMap) data.getSerializableExtra("comboDomTown");
                                isPriceNavigated = data.getBooleanExtra("doStartDomicile",false);
                                // Town ids are only written when the list is non-empty. Otherwise
                                // town stays removed and its display text stays "".
                                if(preselectedKunta.length() >0) {
                                    searchParams.put("town",preselectedKunta);
                                    defaultValues.put("town",data.getStringExtra("tvsetval"));
                                }
                                // Country is replaced by the returned list, or removed from both
                                // objects when the list is empty.
                                if(selectedCtryList.length() >0) {
                                    searchParams.put("country",selectedCtryList);
                                    defaultValues.put("country",data.getStringExtra("tvsetvalCtry"));
                                } else {
                                    searchParams.remove("country");
                                    defaultValues.remove("country");
                                }

                                labelEight.setVisibility(View.VISIBLE);
                                String kuntas = data.getStringExtra("tvsetval");
                                String ctrys = data.getStringExtra("tvsetvalCtry");
                                labelEight.setText(kuntas);
                                // Town and country texts are joined with ", " only when both are
                                // non-empty, e.g. "T" and "C" give "T, C".
                                if (!kuntas.isEmpty() && !ctrys.isEmpty()) {
                                    labelEight.append(", ");
                                }
                                labelEight.append(ctrys);

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // Counting happens before configJson/defaultParams region and town are
                            // rebuilt from the labels below.
                            countSearchResults();
                            try {
                                // Region and town name arrays are rebuilt from the label text
                                // wrapped in brackets, e.g. "A, B" is parsed as "[A, B]". If the
                                // region text fails to parse, the JSONException also skips the
                                // town update.
                                if(countryValue.getText().toString().trim().length() == 0 || countryValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                    configJson.remove("region");
                                    defaultParams.remove("region");
                                } else {
                                    configJson.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                    defaultParams.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                }
                                if(labelEight.getText().toString().trim().length() == 0) {
                                    configJson.remove("town");
                                    defaultParams.remove("town");
                                } else {
                                    configJson.put("town", new JSONArray("[" + labelEight.getText().toString() + "]"));
                                    defaultParams.put("town", new JSONArray("[" + labelEight.getText().toString() + "]"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The tag is set before performClick because performClick runs the click
                        // listener at once, so the listener sees the new tag.
                        if(isPriceNavigated) {
                            locationLabel.setTag(true);
                            locationLabel.performClick();
                        } else {
                            locationLabel.setTag(false);
                            labelFour.setTag(false);

                        }
                    }
                }
            }
    );
    /**
     * Area (region/country) picker result.
     */
    public final ActivityResultLauncher<Intent> areaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data!=null){
                            searchParams.remove("region");
                            try {
                                defaultValues.put("region","");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Read from the "enableBackForth" extra. When true, the labelFour
                            // picker is opened again after counting.
                            boolean isKcRequested = false;
                            JSONArray selectdregionList,instoreArr,excludeCountry;
                            try {
                                comboDomTownMap = (HashMap) data.getSerializableExtra("comboDomTown");
                                domicileBean = (HashMap) data.getSerializableExtra("beanDomicile");
                                selectdregionList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                                instoreArr = new JSONArray(data.getStringArrayListExtra("selectedListinstrarr"));
                                excludeCountry = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                                isKcRequested = data.getBooleanExtra("enableBackForth",false);

                                // nothing selected: reset region, town and country
                                if(selectdregionList.length() <= 0 && excludeCountry.length() <= 0){
                                    labelEight.setText("");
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
                                    // Region is written only when regions were chosen. An empty
                                    // list leaves region removed, with display text "".
                                    if(selectdregionList.length() >0) {
                                        searchParams.put("region",selectdregionList);
                                        defaultValues.put("region",data.getStringExtra("tvsetval"));
                                        locationLabel.setText(getResources().getString(R.string.label_sijanti));
                                    }

                                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                                    if(excludeCountry.length() > 0) {
                                        // A single value of 73 is moved into "country". Any
                                        // "excludeCountry" is dropped, and towns are cleared and
                                        // their row hidden.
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
                                        // No country values at all: both country keys are removed
                                        // from both objects.
                                        searchParams.remove("country");
                                        defaultValues.remove("country");
                                        searchParams.remove("excludeCountry");
                                        defaultValues.remove("excludeCountry");
                                    }

                                    String strFormTheKunName = "";
                                    JSONArray hkunnartarray = new JSONArray();
                                    ArrayList<String> allKunnum = new ArrayList();

                                    ArrayList valuesTmp = new ArrayList<>();

                                    // Entry keys are parsed with Integer.parseInt on their string
                                    // form. HashMap iteration order is unspecified, so the order
                                    // of towns, and of the names built from them, is too.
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

                                    // Each value is split on "##", e.g. "91##Name" gives id 91 for
                                    // searchParams and "Name" for the label. A value without "##"
                                    // throws, and the outer catch then skips every label update
                                    // that follows.
                                    for(int r=0;r<valuesTmp.size();r++){
                                        String str = (String) valuesTmp.get(r);
                                        String str1[] = str.split("##");
                                        hkunnartarray.put(Integer.parseInt(str1[0]));
                                        allKunnum.add(str1[1]);
                                    }

                                    if(hkunnartarray.length() > 0){
                                        searchParams.put("town",hkunnartarray);

                                    } else {
                                        searchParams.remove("town");
                                        defaultValues.put("town","");
                                    }

                                    // e.g. names [X, Y] give "X, Y"; no names give "".
                                    strFormTheKunName = allKunnum.size() > 0 ?
                                            allKunnum.toString().replace("[", "").replace("]", "") :
                                            "";

                                    // Reads the country display text, which the single-73 branch
                                    // above may just have set.
                                    String excludedCountries = defaultValues.optString("country","");
                                    if(allKunnum.size()>0 || excludedCountries.length() > 0)
                                    {
                                        if(allKunnum.size() > 0)
                                        {
                                            defaultValues.put("town", labelEight.getText().toString());
                                        }

                                        labelEight.setText(strFormTheKunName);
                                        if(strFormTheKunName.length() > 0 && excludedCountries.length() > 0) {
                                            labelEight.append(", ");
                                        }
                                        if(excludedCountries.length() > 0) {
                                            labelEight.append(excludedCountries);
                                        }
                                    }
                                    else
                                    {
                                        // Neither towns nor country text: both display values and
                                        // the town label are cleared.
                                        defaultValues.put("town","");
                                        defaultValues.put("country","");
                                        labelEight.setText("");
                                    }

                                    // The region label is built the same way as the town label:
                                    // the two texts are joined with ", " only when both are
                                    // non-empty.
                                    String kunts = data.getStringExtra("tvsetval");
                                    String ctrys = data.getStringExtra("tvsetvalCtry");
                                    countryValue.setText(kunts);
                                    if (!kunts.isEmpty() && !ctrys.isEmpty()) {
                                        countryValue.append(", ");
                                    }
                                    countryValue.append(ctrys);
                                }
                                // Shown in every case, including the reset branch where it reads
                                // the "all" string.
                                countryValue.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            countSearchResults();
                            // Runs after counting. The tag is set before performClick so the
                            // listener sees it.
                            if(isKcRequested){
                                labelFour.setTag(true);
                                labelFour.performClick();
                            } else {
                                labelFour.setTag(false);
                            }
                            // Same rebuild as in the town launcher. An unparseable region text
                            // also skips the town update.
                            try {
                                if(countryValue.getText().toString().trim().length() == 0 || countryValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                    configJson.remove("region");
                                    defaultParams.remove("region");
                                } else {
                                    configJson.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                    defaultParams.put("region", new JSONArray("[" + countryValue.getText().toString() + "]"));
                                }
                                if(labelEight.getText().toString().trim().length() == 0) {
                                    configJson.remove("town");
                                    defaultParams.remove("town");
                                } else {
                                    configJson.put("town", new JSONArray("[" + labelEight.getText().toString() + "]"));
                                    defaultParams.put("town", new JSONArray("[" + labelEight.getText().toString() + "]"));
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
     * Accessories picker result.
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
                                // If parsing fails, the condition is not stored and neither
                                // refreshAccessories nor countSearchResults runs, because both are
                                // inside this try.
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
     * Advanced options result. Replaces both objects wholesale with the returned JSON.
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
                                // If the second parse fails, searchParams is already replaced
                                // while defaultValues keeps its old content. Counting still runs.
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
     * Color picker result.
     */
    public final ActivityResultLauncher<Intent> colorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK){
                        // Color ids are cleared before the data check. An OK result with no data
                        // therefore drops the ids but keeps colorSub and the display text, and
                        // counting still runs.
                        searchParams.remove("color");
                        searchParams.remove("colorType");
                        Intent data = result.getData();
                        if(data!=null){
                            try {
                                JSONArray selectedColorIdArray = new JSONArray(data.getStringExtra("Color"));
                                JSONArray selectedColorType = new JSONArray(data.getStringExtra("ColorType"));
                                String selectedcolortypename = data.getStringExtra("selectedcolortypename");

                                colorSub.setText(data.getStringExtra("ColorText"));
                                colorSub.setVisibility(View.VISIBLE);
                                // Ids are written only when non-empty, so an empty selection
                                // leaves both keys removed.
                                if(selectedColorIdArray.length() >0) {
                                    searchParams.put("color",selectedColorIdArray);
                                }
                                if(selectedColorType.length() >0) {
                                    searchParams.put("colorType",selectedColorType);
                                }
                                if(selectedcolortypename != null && selectedcolortypename.length() > 0) {
                                    defaultValues.put("colorType",selectedcolortypename);
                                } else {
                                    defaultValues.put("colorType","");
                                }
                                // Display text is kept only while some color ids are selected.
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
     * Model type picker result. It replaces allData and recomputes modelType from it, without
     * calling countSearchResults.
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

    public boolean adInitialized = false;
}
