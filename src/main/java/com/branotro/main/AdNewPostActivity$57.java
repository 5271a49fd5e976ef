/*
 * Runs off the UI thread to build the make list. It builds a query from the bikeType and bodyType
 * in adData2 and fetches the make JSON array. It then rebuilds the static lists makeIds, makeNames
 * and makeSections and turns them into makeChoices. The interrupt flag of makeLoaderThread is
 * checked at the start and again before makeChoices is filled. $57$1 is posted after the try
 * block, so it runs after success, after a caught exception or after an interrupt.
 */
package com.branotro.main;

import com.branotro.util.ListData;
import com.branotro.util.RestClient;
import com.branotro.util.Seprator;
import com.branotro.util.Url;
import com.garvolix.branotro.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background loader for the make list. It fetches makes for the chosen bike and body type and
 * builds parallel lists of ids (makeIds) and labels (makeNames), including header rows. It
 * then posts $57$1.
 */
class AdNewPostActivity$57 implements Runnable {
    public final AdNewPostActivity activity;


    public AdNewPostActivity$57(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        String urlStr;
        if (!this.activity.makeLoaderThread.isInterrupted()) {
            try {
                // Both ids give ?bikeTypeId=..&bodyTypeId=.., a single id gives only that
                // parameter, and neither gives no query. For example, bikeType 2 and bodyType 5
                // give make?bikeTypeId=2&bodyTypeId=5.
                if (this.activity.adData2.has("bikeType") && this.activity.adData2.has("bodyType")) {
                    urlStr = "?bikeTypeId=" + this.activity.adData2.getString("bikeType") + "&bodyTypeId=" + this.activity.adData2.getString("bodyType");
                } else if (this.activity.adData2.has("bikeType")) {
                    urlStr = "?bikeTypeId=" + this.activity.adData2.getString("bikeType");
                } else if (this.activity.adData2.has("bodyType")) {
                    urlStr = "?bodyTypeId=" + this.activity.adData2.getString("bodyType");
                } else {
                    urlStr = "";
                }
                String urlString = Url.optionsUrl + "make" + urlStr.trim();
                String response = new RestClient(urlString).getJsonArrayString(urlString);
                // Prefixing an empty string turns a null response into the text null, which
                // JSONArray rejects, so the call lands in the catch.
                JSONArray jsonArray = new JSONArray("" + response);
                // The three static lists are cleared before parsing, so an error later in the loop
                // leaves them holding only the entries added before it.
                AdNewPostActivity.makeIds.clear();
                AdNewPostActivity.makeNames.clear();
                AdNewPostActivity.makeSections.clear();

                int selectedMake;
                // selectedMake is -1 when no make is set or when it is JSON null; getInt on a
                // value that is not a number throws into the catch.
                if (this.activity.adData2.has("make") && this.activity.adData2.get("make") != JSONObject.NULL) {
                    selectedMake = this.activity.adData2.getInt("make");
                } else {
                    selectedMake = -1;
                }
                ArrayList<String> arr = new ArrayList<String>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    String subVal = jsonObj.optString("name");
                    int valueInt = jsonObj.getInt("id");
                    String mostPopular = jsonObj.optString("mostPopular");
                    // An item whose mostPopular is the text true, in any case, joins the popular
                    // block at the top. Every item also goes into arr as name##id for sorting.
                    if (mostPopular.equalsIgnoreCase("true")) {
                        AdNewPostActivity.makeIds.add(valueInt);
                        AdNewPostActivity.makeNames.add(subVal);
                    }
                    subVal += "##" + valueInt;
                    arr.add(subVal);
                }
                // The name##id strings are sorted case-insensitively.
                Collections.sort(arr, String.CASE_INSENSITIVE_ORDER);

                char alphabet = 'Z';
                // If any popular make exists, a header row with id -1 and the most_popular label
                // goes in front, with a separator at index 0 titled #.
                if (AdNewPostActivity.makeIds.size() > 0) {
                    AdNewPostActivity.makeSections.add(new Seprator(0, "#"));
                    AdNewPostActivity.makeIds.add(0, -1);
                    AdNewPostActivity.makeNames.add(0, this.activity.getResources().getString(R.string.most_popular));
                }
                for (int i = 0; i < arr.size(); i++) {
                    final String subVal[] = arr.get(i).split("##");
                    // A header row with id -1 starts whenever the first character changes, and the
                    // separator records its index in makeIds. For example, popular [5] then
                    // Aprilia##9 and Bmw##2 give ids [-1, 5, -1, 9, -1, 2]. An empty name throws
                    // here.
                    if (alphabet != subVal[0].charAt(0)) {
                        alphabet = subVal[0].charAt(0);
                        AdNewPostActivity.makeSections.add(new Seprator(AdNewPostActivity.makeIds.size(), subVal[0].charAt(0) + ""));
                        AdNewPostActivity.makeIds.add(-1);
                        AdNewPostActivity.makeNames.add(subVal[0].charAt(0) + "");
                    }
                    AdNewPostActivity.makeIds.add(Integer.parseInt(subVal[1]));
                    AdNewPostActivity.makeNames.add(subVal[0]);
                }
                // Second interrupt check, after the download. If interrupted, makeIds and
                // makeNames get a leading entry with id 0 and the eivalia label, and makeChoices
                // gets that one entry without being cleared first.
                if (!this.activity.makeLoaderThread.isInterrupted()) {
                    this.activity.makeChoices.clear();
                    // With a make set, its row gets false and every other row true. For example,
                    // selectedMake 9 with ids [-1, 5, -1, 9] gives [true, true, true, false]. A
                    // selectedMake of 0 or -1 marks every row true.
                    if (selectedMake > 0) {
                        for (int i = 0; i < AdNewPostActivity.makeIds.size(); i++) {
                            if (selectedMake == AdNewPostActivity.makeIds.get(i).intValue()) {
                                this.activity.makeChoices.add(new ListData.MyData(AdNewPostActivity.makeNames.get(i), Boolean.valueOf(false)));
                            } else {
                                this.activity.makeChoices.add(new ListData.MyData(AdNewPostActivity.makeNames.get(i), Boolean.valueOf(true)));
                            }
                        }
                    } else {
                        for (int i = 0; i < AdNewPostActivity.makeIds.size(); i++) {
                            this.activity.makeChoices.add(new ListData.MyData(AdNewPostActivity.makeNames.get(i), Boolean.valueOf(true)));
                        }
                    }
                } else {
                    AdNewPostActivity.makeIds.add(0, 0);
                    AdNewPostActivity.makeNames.add(0, this.activity.getResources().getString(R.string.eivalia));

                    this.activity.makeChoices.add(new ListData.MyData(AdNewPostActivity.makeNames.get(0), Boolean.valueOf(true)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted outside both the interrupt check and the try, so the UI step runs in each of
        // those cases and checks the interrupt flag itself.
        this.activity.runOnUiThread(new AdNewPostActivity$57$1(this));

    }
}
