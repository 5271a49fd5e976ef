/*
 * For each id in ids, fetches one JSON array in turn and wraps it as a single-key object keyed by
 * the id's string form. The objects are collected into one result array in id order. There is no
 * constructor, so the caller sets activity, listener, ids, showDialog and baseUrl on the public
 * fields before calling execute.
 */
package com.branotro.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.garvolix.branotro.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpsRequestMultiTown extends AsyncTask<String, Void, JSONArray> {
    public Activity activity;
    public CompleteTaskListner listener;
    public ArrayList ids;
    public Dialog loadingDialog;
    public boolean showDialog;
    public String baseUrl;

    @Override
    public final void onPreExecute() {
        if (showDialog) {
            loadingDialog = new Dialog(activity, com.rey.material.R.style.Material_App);
            loadingDialog.setContentView(R.layout.transloading);
            loadingDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    public final JSONArray doInBackground(String... params) {
        JSONArray townsArray = new JSONArray();

        // Elements of ids must be Integers; the cast below throws ClassCastException otherwise,
        // and nothing catches it, so the task fails.
        for (int i = 0; i < ids.size(); i++) {
            final String endpointTown;
            RestClient mRestClientTown;
            JSONArray newArray = new JSONArray();

            // id 1500 loads the country list instead of towns
            if (((Integer) ids.get(i)).intValue() == 1500) {
                endpointTown = Url.optionsUrl + "country";
                mRestClientTown = new RestClient(endpointTown);
            } else {
                // Any other id is appended directly to baseUrl; for example, a baseUrl ending in
                // "towns/" with id 42 gives "towns/42".
                endpointTown = baseUrl + ids.get(i);
                mRestClientTown = new RestClient(endpointTown);
            }

            String responseTowns = mRestClientTown.getJsonArrayString(endpointTown);

            try {
                // A response that fails to parse leaves newArray empty, so that id still appears
                // in the result, paired with an empty array.
                newArray = new JSONArray(responseTowns + "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            JSONObject jso = new JSONObject();
            try {
                // Example: id 42 adds {"42": [...]}. Nothing merges entries, so a duplicate id
                // appears twice.
                jso.put(ids.get(i) + "", newArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            townsArray.put(jso);
        }
        return townsArray;
    }

    @Override
    public final void onPostExecute(JSONArray jsonArray) {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonArray != null) {
            listener.onTaskComplete(jsonArray);
        }

        super.onPostExecute(jsonArray);
    }

}
