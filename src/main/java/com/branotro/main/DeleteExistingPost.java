/*
 * An AsyncTask in three steps. onPreExecute blocks the screen with a dialog, and doInBackground
 * sends a DELETE for adId. onPostExecute removes the dialog and then either reloads the sketch
 * through sketchOperation or shows an error toast. activity, adId and sketchOperation must be set
 * before execute.
 */
package com.branotro.main;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import org.json.JSONObject;

/**
 * Deletes the draft adId behind a loading overlay. Once it is gone, sketchOperation starts the ad
 * afresh: it finds no draft and creates a new one.
 */
public class DeleteExistingPost extends AsyncTask<String, String, JSONObject> {
    public AppCompatActivity activity;
    public String adId;
    public SketchOperation sketchOperation;
    public RestClient restClient;
    public android.app.Dialog p;

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        p = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
        p.setContentView(R.layout.transloading);
        p.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog cannot be cancelled, so the user cannot act on the ad while the delete runs.
        p.setCancelable(false);
        p.show();
    }

    @Override
    public final JSONObject doInBackground(String... params) {
        JSONObject json = new JSONObject();
        try {
            String url = Url.adPathUrl + adId;
            restClient = new RestClient(url);
            json = restClient.delete(url);
            // one retry after a token refresh
            if (restClient.responseCode == 401 && Utility.refreshAccessToken()) {
                json = restClient.delete(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        if (p != null) {
            p.dismiss();
        }
        // restClient stays null when building the client threw. Any code other than 200, including
        // after the retry, counts as a failure.
        if (restClient != null && restClient.responseCode == 200) {
            sketchOperation.loadSketch(adId);
        } else {
            Toast.makeText(activity, activity.getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
