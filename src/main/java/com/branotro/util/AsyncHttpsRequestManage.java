/*
 * Fetches a JSON array from one URL in the background and hands the parsed array to a
 * CompleteTaskListner on the main thread. While it runs, it can show a cancelable, transparent
 * loading dialog. On a 401 response it refreshes the access token once and repeats the request
 * with a new RestClient.
 */
package com.branotro.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.garvolix.branotro.R;

import org.json.JSONArray;

public class AsyncHttpsRequestManage extends AsyncTask<String, Void, JSONArray> {

    public final Activity activity;
    public final CompleteTaskListner listener;
    public Dialog loadingDialog;
    public final String url;
    public boolean showDialog = true;

    /**
     * The listener is cast to CompleteTaskListner here, so passing any other type fails with
     * ClassCastException at construction; apicode is not stored.
     */
    public AsyncHttpsRequestManage(Activity activity, String url, Object listener, int apicode, boolean showD) {
        this.activity = activity;
        this.listener = (CompleteTaskListner) listener;
        this.url = url;
        showDialog = showD;
    }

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
        RestClient mRestClient = new RestClient(url);
        JSONArray jsonArray = new JSONArray();
        String response = mRestClient.getJsonArrayString(url);
        // Only one retry happens; if the second attempt also returns 401, its body goes through
        // the same parsing as any other response.
        if (mRestClient.responseCode == 401) {
            try {
				Utility.refreshAccessToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
			try {
            mRestClient = new RestClient(url);
            response = mRestClient.getJsonArrayString(url);
			} catch (Exception e) {e.printStackTrace();}
        }
        try {
            // Prefixing "" turns a null response into the text "null", which fails to parse, so
            // the empty array created above is returned instead.
            jsonArray = new JSONArray("" + response);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return jsonArray;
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
