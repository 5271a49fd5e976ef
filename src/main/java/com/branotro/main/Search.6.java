package com.branotro.main;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.branotro.models.BeanItemModeltype;
import com.branotro.models.BeanMakeModel;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {

    public String pendingModel, pendingQuery,currentQuery;
    public boolean flagOne, flagTwo;
    public TextView makeModelLabel, registeredValue, ageValue,menuBadgeView;
    public TextView locationLabel, countryValue,labelFour,labelEight,labelFive;

    public ArrayList allData;

    public JSONObject configJson,accessoryData,defaultParams;
    public TextView colorLabel,powerClassValue,fuelTypeValue,gearboxValue,trackWidthValue,labelTwentyOne,labelTwentyTwo,itemCategoryText,
            itemBrandText,itemVariantText,bodyTypeSub,dayPriceSub,labelThirtyOne,hintView,roadWorthyValue,summaryValue;
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public RelativeLayout modelLayout,modelTypeLayout;
    public JSONObject searchParams = new JSONObject();
    public JSONObject defaultValues  = new JSONObject();
    public Switch switchView,coSeaterSwitch;
    public LinearLayout filterContainer;
    public HashMap domicileBean;

    public HashMap comboDomTownMap;
    public boolean includeMakeModel;
    /**
     * Rebuilds the filter views, defaultValues and searchParams from a saved-search JSON string.
     * If parsing fails partway, the exception is caught below. searchParams then holds only the
     * parameters collected before the failure, and the result count is still refreshed.
     */
    public final void applySearchJson(String searchJson) {
        JSONObject jsonObj, jsonSearch = null;
        // Parameters rebuilt from the saved search; they replace searchParams at the end
        JSONObject newParams = new JSONObject();

        ArrayList spanDelData = new ArrayList();

        this.comboDomTownMap = new HashMap();
        this.domicileBean = new HashMap();
        try {
            jsonObj = new JSONObject(searchJson);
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
                // The id and name entries are removed before the key loop, so they are never
                // restored as filters. jsonSearch is this same object.
                jsonObj.remove("id");
                jsonObj.remove("name");

                getSupportActionBar().setTitle(this.pendingModel);
            } else {
                jsonSearch = jsonObj;
                this.pendingModel = "";
                this.currentQuery = "";
            }
            // Only a non-null adType equal to "purchase" is dropped. Any other adType goes through
            // the generic scalar path.
            if (jsonSearch.has("adType")) {
                if(jsonSearch.get("adType")!=JSONObject.NULL&&jsonSearch.getString("adType").equalsIgnoreCase("purchase")) {
                    jsonSearch.remove("adType");
                }
            }
            // Dispatches on value type. Arrays are multi-select filters, objects are single
            // selections, and anything else is a scalar or range end.
            Iterator<String> iterKey = jsonSearch.keys();
            while (iterKey.hasNext()) {
                String key = iterKey.next();
                if (jsonSearch.get(key) instanceof JSONArray) {
                    if (key.equalsIgnoreCase("accessories")) {
                        this.accessoryData = new JSONObject();
                        JSONArray accArray = (JSONArray) jsonSearch.get(key);
                        for (int i = 0; i < accArray.length(); i++) {
                            // Maps accessory id to its "fi" label; a repeated id keeps the last
                            // label.
                            this.accessoryData.put(accArray.getJSONObject(i).getString("id"),accArray.getJSONObject(i).getString("fi"));
                        }
                    } else if (key.equalsIgnoreCase("makeModelModeltype")) {
                        // Holds one BeanMakeModel per make, in input order. A make without "model"
                        // means all its models, and its modelNames is the kaikkimallit string.
                        this.allData = new ArrayList();
                        JSONArray accArray2 = (JSONArray) jsonSearch.get(key);
                        ArrayList makeStrings = new ArrayList();
                        ArrayList modelStrings = new ArrayList();
                        for (int i2 = 0; i2 < accArray2.length(); i2++) {
                            BeanMakeModel bMM = new BeanMakeModel();
                            bMM.makeId = accArray2.getJSONObject(i2).getString("id");
                            bMM.makeName = accArray2.getJSONObject(i2).getString("name");
                            makeStrings.add(accArray2.getJSONObject(i2).getString("name"));
                            if (accArray2.getJSONObject(i2).has("model")) {
                                JSONArray tempModelArray = accArray2.getJSONObject(i2).getJSONArray("model");
                                ArrayList idsOfModel = new ArrayList();
                                ArrayList namesOfModel = new ArrayList();
                                flagOne = true;
                                if (tempModelArray.length() > 1) {
                                    flagTwo = false;
                                }

                                ArrayList<BeanItemModeltype> temp=new ArrayList<>();
                                for (int j = 0; j < tempModelArray.length(); j++) {
                                    idsOfModel.add(tempModelArray.getJSONObject(j).getString("id"));
                                    namesOfModel.add(tempModelArray.getJSONObject(j).getString("name"));
                                    BeanItemModeltype beanItemModeltype=new BeanItemModeltype();
                                    beanItemModeltype.modelId=tempModelArray.getJSONObject(j).getString("id");
                                    beanItemModeltype.modelName=tempModelArray.getJSONObject(j).getString("name");
                                    // An absent or JSON-null modelType still yields empty lists,
                                    // so modelTypeIds and modelTypeNames are never null here.
                                    if(tempModelArray.getJSONObject(j).has("modelType")&&tempModelArray.getJSONObject(j).get("modelType")!=JSONObject.NULL){
                                        JSONArray tempModelTypeArray = tempModelArray.getJSONObject(j).getJSONArray("modelType");
                                        ArrayList idModelTpyes=new ArrayList();
                                        ArrayList namesModelTypes=new ArrayList();
                                        for (int k = 0; k < tempModelTypeArray.length(); k++) {
                                            idModelTpyes.add(tempModelTypeArray.getJSONObject(k).getString("id"));
                                            namesModelTypes.add(tempModelTypeArray.getJSONObject(k).getString("name"));
                                        }
                                        beanItemModeltype.modelTypeNames=namesModelTypes;
                                        beanItemModeltype.modelTypeIds=idModelTpyes;
                                    }else{
                                        beanItemModeltype.modelTypeNames=new ArrayList();
                                        beanItemModeltype.modelTypeIds=new ArrayList();
                                    }
                                    temp.add(beanItemModeltype);
                                }
                                bMM.modelTypes=temp;
                                // ArrayList.toString gives "[A, B]" and the brackets are stripped.
                                // For example, make "X" with models A and B gives "X:A, B".
                                modelStrings.add(bMM.makeName + ":" + namesOfModel.toString().replace("[", "").replace("]", ""));
                                bMM.modelNames = namesOfModel.toString().replace("[", "").replace("]", "");
                                bMM.modelIds = idsOfModel;
                            } else {
                                modelStrings.add(accArray2.getJSONObject(i2).getString("name") + ":" + getResources().getString(R.string.kaikkimallit));
                                bMM.modelNames = getResources().getString(R.string.kaikkimallit);
                            }
                            this.allData.add(bMM);
                        }
                        if (accArray2.length() > 1) {
                            flagTwo = false;
                        }
                        // allData was just created, so only an empty array reaches the first
                        // branch and hides the model row.
                        if (this.allData == null || this.allData.size() <= 0) {
                            this.makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                            modelLayout.setVisibility(View.GONE);
                        } else {
                            itemBrandText.setVisibility(View.VISIBLE);
                            this.makeModelLabel.setText(getResources().getString(R.string.merkkii));
                            itemVariantText.setVisibility(View.VISIBLE);
                            modelLayout.setVisibility(View.VISIBLE);
                        }

                        newParams.put("make", makeIdArray(allData));
                        newParams.put("model", modelIdArray(allData));
                        // modelType is only sent when at least one model id exists; otherwise its
                        // row is hidden.
                        if(modelIdArray(allData).length()>0) {
                            modelTypeLayout.setVisibility(View.VISIBLE);
                            newParams.put("modelType", collectModelTypeIds());
                        }else{
                            modelTypeLayout.setVisibility(View.GONE);
                        }
                        defaultValues.put("modelType",colorLabel.getText().toString());
                        // Sorting affects only the displayed text. The make and model id arrays
                        // keep input order.
                        Collections.sort(modelStrings);
                        Collections.sort(makeStrings);

                        itemVariantText.setText(modelStrings.toString().replace("[", "").replace("]", ""));
                        itemBrandText.setText(makeStrings.toString().replace("[", "").replace("]", ""));
                        defaultValues.put("make",itemBrandText.getText());
                        defaultValues.put("model",itemVariantText.getText());
                    } else if (key.equalsIgnoreCase("regionTown")) {
                        JSONArray townArray = new JSONArray();
                        ArrayList townStringsDom = new ArrayList();
                        JSONArray idRegions = new JSONArray();
                        JSONArray accArray3 = (JSONArray) jsonSearch.get(key);
                        for (int i3 = 0; i3 < accArray3.length(); i3++) {
                            idRegions.put(accArray3.getJSONObject(i3).getInt("id"));
                            // Adds exactly one label per region, so spanDelData.get(i3) below is
                            // this region's label. Labels use the field named by
                            // Utility.languageCode.
                            spanDelData.add(accArray3.getJSONObject(i3).getString(Utility.languageCode));
                            if (accArray3.getJSONObject(i3).has("town")) {
                                JSONArray tempModelArray2 = accArray3.getJSONObject(i3).getJSONArray("town");
                                ArrayList<String> tempStringName=new ArrayList<>();
                                for (int j2 = 0; j2 < tempModelArray2.length(); j2++) {
                                    townArray.put(tempModelArray2.getJSONObject(j2).getInt("id"));
                                    townStringsDom.add(tempModelArray2.getJSONObject(j2).getString(Utility.languageCode));
                                    // Entries are "<id>##<label>"; for example, town 12 labelled
                                    // "X" gives "12##X".
                                    tempStringName.add(tempModelArray2.getJSONObject(j2).getInt("id")+"##"+tempModelArray2.getJSONObject(j2).getString(Utility.languageCode));
                                }
                                // comboDomTownMap is keyed by the Integer region id, while
                                // domicileBean uses the id as a String. A region without towns
                                // gets an empty list.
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
                        // The town param and the town default are set only when at least one town
                        // exists.
                        if (townStringsDom.size() > 0) {
                            labelFour.setVisibility(View.VISIBLE);
                            labelEight.setVisibility(View.VISIBLE);
                            labelEight.setText(townStringsDom.toString().replace("[", "").replace("]", ""));
                            defaultValues.put("town",labelEight.getText());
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
                        // non-empty list is appended to labelEight after whatever it already
                        // shows. An empty array adds no param but still shows the location views.
                        if (idCounties.length() == 1 && idCounties.getInt(0) == 73) {
                            this.countryValue.setText(countryStrings.toString().replace("[", "").replace("]", ""));
                            newParams.put("country", idCounties);
                            defaultValues.put("country",countryStrings.toString().replace("[", "").replace("]", ""));
                        } else if (idCounties.length() > 0) {
                            labelFour.setVisibility(View.VISIBLE);
                            labelEight.setVisibility(View.VISIBLE);
                            labelEight.append(countryStrings.toString().replace("[", "").replace("]", ""));
                            defaultValues.put("country",countryStrings.toString().replace("[", "").replace("]", ""));
                            newParams.put("country", idCounties);
                        }
                    } else if ("status".equalsIgnoreCase(key)) {
                        // status is not restored
                    } else {


                        // Generic multi-select: labels from "fi" are joined with ", ", and ids
                        // come from "id" as ints. coolingType uses its string "code" instead. An
                        // empty array adds nothing.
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
                            // A filter view is found by tag equal to the key; its child at index 1
                            // must be the value TextView. Without such a view, only colorType
                            // still records a default.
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
                      if (jsonSearch.get(key) instanceof JSONObject) {
                        // agentInfo is passed through unchanged and never shown.
                        if(key.equalsIgnoreCase("agentInfo")){
                            newParams.put("agentInfo",jsonSearch.getJSONObject("agentInfo"));
                        }else{
                        JSONObject object2 = (JSONObject) jsonSearch.get(key);
                        int id = object2.getInt("id");
                        String hintV = "" + object2.getString("fi");
                        // An "Ei saatavilla" selection is skipped completely, with no param and no
                        // view update.
                        if(hintV.equalsIgnoreCase("Ei saatavilla")){
                            continue;
                        }
                        // A "0" label is shown blank, but its id is still sent.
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
                                    // The param is only kept when a tagged view with a TextView
                                    // child exists.
                                    newParams.put(key, id);
                                    defaultValues.put(key,tv.getText());
                                }
                            }
                        }
                        }
                     } else {
                        // Integers and booleans keep their type. Every other scalar, including
                        // long and double, becomes its string form.
                        Object objValue;
                        if (jsonSearch.get(key) instanceof Integer) {
                            objValue = jsonSearch.getInt(key);
                        } else if (jsonSearch.get(key) instanceof Boolean) {
                            objValue = jsonSearch.getBoolean(key);
                        } else {
                            objValue = "" + jsonSearch.get(key);
                        }
                        // "0" and "null" count as unset, so the key is not sent.
                        if (("" + objValue).equalsIgnoreCase("0")) {
                            objValue = "";
                        }
                        if (("" + objValue).equalsIgnoreCase("null")) {
                              objValue = "";
                        }

                        if (!TextUtils.isEmpty("" + objValue)) {
                            // newParams receives the raw value before any formatting. From here on
                            // objValue is only display text, except for searchText, which is
                            // overwritten below.
                            newParams.put(key, objValue);
                            // Ranges are shown as one text in the view tagged with the "To" key.
                            // With both ends present the text is "<from> - <to>", each end passed
                            // through formatFilterValue; trackWidth uses "-" without spaces. A "0"
                            // on the other end counts as missing. String.replace swaps every "To"
                            // in the key, not just the suffix.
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
                            // This mirrors the "To" branch. When both ends are present, the key
                            // seen second rewrites the same view with the same combined text. A
                            // lone From shows "<from> - ", or the fixed "Yli 60 cm" label for
                            // trackWidth.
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
                                // From here on the key is the "To" key. The view lookup, the
                                // defaultValues entry and the later key checks all use it.
                                key = toKey;
                            }
                            if (key.equalsIgnoreCase("maxDaysSinceModification")) {
                                if (!TextUtils.isEmpty("" + objValue)) {
                                    // The value must parse as an int here. Otherwise the outer
                                    // catch stops the loop.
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
                                    // Months are 1-based: month 1 reads index 0. A month outside
                                    // the array throws, and the outer catch then skips every key
                                    // not yet processed. Month and year both store their combined
                                    // text under "firstRegistrationMonth".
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
                                    // Only a JSON boolean true maps to roadPermYes. Any other
                                    // value, including the string "true", shows roadPermNo.
                                    if (objValue.equals(true)) {

                                        objValue=(getResources().getString(R.string.roadPermYes));
                                    } else {
                                        objValue=(getResources().getString(R.string.roadPermNo));
                                    }

                                } else if ("searchText".equalsIgnoreCase(key)) {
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
                                        if ("searchText".equalsIgnoreCase(key)) {
                                            defaultValues.put(key, getResources().getString(R.string.hakusana)+":"+tv.getText());
                                        }else{
                                            defaultValues.put(key,tv.getText());
                                        }
                                    }
                                }
                            }
                        }
                        // Only "seller" and "dealer" change the label; any other value leaves it
                        // as it is.
                        if (key.equalsIgnoreCase("postedBy") && !TextUtils.isEmpty("" + objValue)) {
                            if (("" + objValue).equalsIgnoreCase("seller")) {
                                labelThirtyOne.setText(getResources().getString(R.string.ykityinenmyyjä));
                                defaultValues.put(key,labelThirtyOne.getText());
                            } else {
                                if (("" + objValue).equalsIgnoreCase("dealer")) {

                                    labelThirtyOne.setText(getResources().getString(R.string.veneliike));
                                    defaultValues.put(key,labelThirtyOne.getText());
                                }
                            }
                        } else if (key.equalsIgnoreCase("isVerified") && ("" + objValue).equalsIgnoreCase("true")) {
                            labelThirtyOne.setText("Yksityinen, varmennettu ilmoitus");

                            defaultValues.put("postedBy",labelThirtyOne.getText());
                        }
                        // Switches are set without animation, and the param is stored as a boolean
                        // true.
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
            // These defaults apply only when the saved search lacks the key.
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
        // Replaces searchParams as a whole, even after a caught exception. Every parameter must
        // therefore have been put into newParams during the loop, or it is lost here.
        this.searchParams = newParams;
        refreshAccessories();
        if(!this.searchParams.has("roadWorthy")){
            roadWorthyValue.setText(getResources().getString(R.string.kaikki));
        }
        // Agent keys are removed after the replacement, so they never reach the count or result
        // queries.
        this.searchParams.remove("idSearchAgent");
        this.searchParams.remove("findAgentName");
        countSearchResults();
    }
    /**
     * The badge is hidden when Utility.selectedIndex is zero or negative.
     */
    public final void updateResultBadge() {
        if (Utility.selectedIndex > 0) {
            menuBadgeView.setVisibility(View.VISIBLE);
            menuBadgeView.setText(Utility.selectedIndex + "");
        } else {
            menuBadgeView.setVisibility(View.GONE);
        }
    }

    public boolean backPressedOnce;
    /**
     * Writes the model names of the given beans into configJson and defaultParams; both must be
     * non-null. Null modelNames are skipped. An empty name, or one containing "Kaikki mallit",
     * becomes a single "All models" entry. Duplicates are detected by a substring check on the
     * serialised array.
     */
    public final void updateModelFilters(ArrayList dataModel) {
        JSONArray jsonArray=new JSONArray();
        try {
            JSONArray jsonArray1=new JSONArray();
            for (int i = 0; i < dataModel.size(); i++) {
                String value=((BeanMakeModel)dataModel.get(i)).modelNames;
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
                    // Splits on commas and trims the spaces around them; for example, "A , B,C"
                    // gives A, B and C.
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
     * Passes the params to SearchResult as their JSON text in "search_url". When offline, no
     * activity starts and the no_internet string goes to the helper below.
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
            androidx.privacysandbox.ads.adservices.adid.b.v(getResources(), R.string.no_internet, applicationContext, 0);
        }
    }

}
