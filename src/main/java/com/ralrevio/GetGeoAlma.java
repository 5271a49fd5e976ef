/*
 * Fetches an approximate location on a background thread and stores its city and region in
 * Utility.defaultPrefs as pref_city and pref_region, which
 * CustomXandr.setUniversalEventPropertiesFromObj later reads.
 */
package com.ralrevio;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.branotro.util.RestClient;
import com.branotro.util.Utility;

import org.json.JSONObject;

public class GetGeoAlma extends AsyncTask {

    @Override
    public final void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Runs off the main thread and returns the parsed response, or null when the request or the
     * parse fails.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        JSONObject userInfoObj = null;

        try{
            RestClient client = new RestClient("https://geo.api.example/v1/location/approximation?null");
            client.fetchUrl();

            userInfoObj = new JSONObject(client.responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfoObj;
    }

    @Override
    public final void onPostExecute(Object result) {
        JSONObject userInfoJObj = (JSONObject) result;

        super.onPostExecute(userInfoJObj);

        //obj to shared prefs
        SharedPreferences.Editor editor = Utility.defaultPrefs.edit();

        // If result is null or lacks city, getString throws before any put. If only region is
        // missing, city is already staged. In every case, commit still runs.
        try {
            editor.putString("pref_city", userInfoJObj.getString("city"));
            editor.putString("pref_region", userInfoJObj.getString("region"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();

    }

}
