package com.branotro.main;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.netti.widgets.ExpandableHeightGridView;
import com.branotro.handler.Database;
import com.branotro.util.ClickableListAdapter;
import com.branotro.util.ListData;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import obdanex.listener.OnPicturePickListener;

public class AdNewPostActivity extends BaseCompatActivity implements
            View.OnClickListener, OnPicturePickListener, View.OnTouchListener {

        public LayoutInflater inflater;
        public static final ArrayList pendingSketches = new ArrayList();

        public boolean dirty;
        public Database database;
        public int imageCount = 0;
        public String adId;
        public long adId2;
        public JSONObject adData2;
        public JSONArray accessoriesArray;
        public JSONObject savedData;
        public String statusText;
        public final ArrayList selectedImages = new ArrayList();
        public String currentFilter = "";
        public String adType = "";


        public GridViewAdapter imageAdapter;
        public Button backButton;
        public LinearLayout fieldRowsContainer;
        public LinearLayout photoLayout;
        public LinearLayout btPosSection;
        public LinearLayout basicInfoChildSection;
        public LinearLayout accessoriesSection;
        public LinearLayout accessoriesListLayout;
        public ExpandableHeightGridView imageGrid;
        public HashMap fieldValues;
        public Dialog currentDialog;
        public Thread uploadThread;
        public SingleMakeChoiceListAdapter makeChoiceAdapter;

    /**
     * Rows of type 0 have a radio button bound to the item's enabled flag; rows of type 1 show the
     * name only.
     */
    public class SingleMakeChoiceListAdapter extends ClickableListAdapter {
        public static final int TYPE_PLAIN = 0;
        public int selectedPosition;

        @Override
        public final ListData.MyViewHolder createViewHolder(int viewType, View itemView) {
            ListData.MyViewHolder myViewHolder;
            if (viewType == 1) {
                android.widget.TextView nameView = (android.widget.TextView) itemView.findViewById(R.id.srchselename);
                nameView.setTypeface(Utility.fontTypeface);
                nameView.setPadding(11, 0, 0, 0);
                myViewHolder = new ListData.MyViewHolder(nameView);
            } else {
                android.widget.TextView nameView = (android.widget.TextView) itemView.findViewById(R.id.srchselename);
                nameView.setTypeface(Utility.fontTypeface);
                RadioButton imgRight = (RadioButton) itemView.findViewById(R.id.imgRight);
                RelativeLayout fullRow = (RelativeLayout) itemView.findViewById(R.id.fullRow);
                myViewHolder = new ListData.MyViewHolder(nameView, imgRight);
                final ListData.MyViewHolder holder = myViewHolder;
                // A tap flips enabled on the row's own item and redraws the whole list, so binding
                // resets every radio.
                imgRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ListData.MyData data = (ListData.MyData) holder.item;
                        data.enabled = !data.enabled;
                        SingleMakeChoiceListAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return myViewHolder;
        }

        @Override
        public final void bindViewHolder(ClickableListAdapter.ViewHolder viewHolder) {
            // A binding failure is logged and leaves that row as it was.
            try {
                ListData.MyViewHolder myHolder = (ListData.MyViewHolder) viewHolder;
                final ListData.MyData selectordata = (ListData.MyData) myHolder.item;
                myHolder.filterType.setText(selectordata.filterType);
                // The radio shows checked when enabled is false and unchecked when it is true.
                if (myHolder.viewType == TYPE_PLAIN) {
                    RadioButton imgRight = myHolder.imgRight;
                    if (selectordata.enabled) {
                        imgRight.setCheckedImmediately(false);
                    } else {
                        imgRight.setCheckedImmediately(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class CreateSketch extends AsyncTask {

        public final JSONObject sketchPayload;
            public android.app.Dialog loadingDialog;
            public RestClient client;

            public CreateSketch(JSONObject payload) {
                // Filtering runs when the task is constructed, on the caller's thread, not in the
                // background.
                sketchPayload = AdNewPostActivity.this.filterAdJson(payload, false);
            }


        @Override
        public final void onPreExecute() {
                super.onPreExecute();
                loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
                // The dialog cannot be cancelled, so input stays blocked until onPostExecute
                // dismisses it.
                loadingDialog.setContentView(R.layout.transloading);
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                    }


            @Override
            public final Object doInBackground(Object[] arg) {
                JSONObject objJson = new JSONObject();
                try {
                    // The "sketch" status is added to the filtered payload, not to the object
                    // passed in.
                    sketchPayload.put("status", "sketch");
                    client = new RestClient(Url.adUrl);
                    objJson = client.postJson(Url.adUrl, sketchPayload);

                    // One refresh and one retry at most. If the token refresh fails, the 401
                    // response is kept as the result.
                    if (client.responseCode == 401) {
                        boolean successful = false;
                        try {
                            successful = Utility.refreshAccessToken();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                        if (successful) {
                            client = new RestClient(Url.adUrl);
                            objJson = client.postJson(Url.adUrl, sketchPayload);
                        } else {
                            Objects.toString(objJson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getString(R.string.contimeout);
                }
                return objJson;
            }

            @Override
            public final void onPostExecute(Object objResult) {
                JSONObject result = (JSONObject) objResult;
                super.onPostExecute(result);

                // A 200 with an empty body is reported as a generic failure rather than applied.
                if (client.responseCode == 200) {

                    if (result.length() > 0) {
                        try {
                            buildFormValues(result);
                            AdNewPostActivity.this.refreshAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A length of 0 is Toast.LENGTH_SHORT; the error toasts use 1,
                        // Toast.LENGTH_LONG.
                        Toast.makeText(AdNewPostActivity.this, getResources().getString(R.string.somethingwrong), 0).show();
                    }
                    } else if (result.has("error")) {
                    String str = "";
                        try {
                            if (result.get("error") instanceof String) {
                                str = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject errorJson = result.getJSONObject("error");
                                Iterator<String> iterator = errorJson.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    try {
                                        str = str + errorJson.get(key) + "\n";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    Toast.makeText(AdNewPostActivity.this, str.trim(), 1).show();
                    }

                    // The dialog is dismissed after the result is handled and left alone once the
                    // activity is finishing.
                    if (!AdNewPostActivity.this.isFinishing() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
            }
        }

    public class RemoveSketch extends AsyncTask {

        public JSONObject response;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(Object[] arg) {
            try {
                // Uses the same "sketch-" plus uuid path that PutSketch writes to, so this removes
                // that device's sketch.
                String url = Url.adPathUrl + "sketch-" + Utility.getUuid();
                RestClient client = new RestClient(url);
                this.response = client.delete(url);

                // Retries on the same client after the refresh attempt, whether or not the refresh
                // succeeded.
                if (client.responseCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.response = client.delete(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.response = new JSONObject();
            }
            return this.response;
        }

        @Override
        public final void onPostExecute(Object objResult) {
            super.onPostExecute((JSONObject) objResult);
        }
    }

    public class FetchFullsketchFromserver extends AsyncTask {

            public JSONObject fetched;
            public RestClient client;
            public final JSONObject newImage;
            public final android.app.Dialog loadingDialog;

            public FetchFullsketchFromserver(JSONObject newImage) {
                loadingDialog = new android.app.Dialog(AdNewPostActivity.this, com.rey.material.R.style.Material_App);
                this.newImage = newImage;
            }

            @Override
            public final void onPreExecute() {
                super.onPreExecute();

                this.loadingDialog.setContentView(R.layout.transloading);
                this.loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                this.loadingDialog.setCancelable(false);

                // show() can throw once the activity window is gone; that is logged and the task
                // still runs.
                try {
                    this.loadingDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public final Object doInBackground(Object[] arg) {
                JSONObject objJson = this.fetched;
                try {
                    String url = Url.adUrl + "/" + AdNewPostActivity.this.adId;
                    client = new RestClient(url);
                    client.fetchUrl();
                    this.fetched = new JSONObject(client.responseBody);

                    // The body is parsed before the status is checked. A body that is not JSON
                    // throws and yields an empty object.
                    if (client.responseCode == 401) {
                        try {
                            Utility.refreshAccessToken();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        client = new RestClient(url);
                        client.fetchUrl();
                        this.fetched = new JSONObject(client.responseBody);
                    }
                    objJson = this.fetched;
                } catch (Exception e) {
                    e.printStackTrace();
                    getResources().getString(R.string.somethingwrong);
                    this.fetched = new JSONObject();
                    objJson = this.fetched;
                }
                return objJson;
            }

            @Override
            public final void onPostExecute(Object objResult) {
                JSONObject fetchedSketch = (JSONObject) objResult;
                super.onPostExecute(fetchedSketch);

                try {
                    // Dismissed before the result is checked, so the dialog closes on every
                    // outcome. A failure to dismiss is logged and ignored.
                    this.loadingDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Guards against a null result so the branches below can read jsSketch.
                JSONObject jsSketch = fetchedSketch != null ? fetchedSketch : new JSONObject();
                if (client.responseCode == 200) {
                    try {
                        if (AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            AdNewPostActivity.this.buildFormValues(jsSketch);
                        } else if (jsSketch.has("images")) {
                            adData2.put("images", jsSketch.getJSONArray("images"));
                        }

                        // The new image is always appended last, whether or not an image list
                        // already existed.
                        if (adData2.has("images")) {
                            JSONArray images = adData2.getJSONArray("images");
                            images.put(newImage);
                            adData2.put("images", images);
                        } else {
                            JSONArray images = new JSONArray();
                            images.put(newImage);
                            adData2.put("images", images);
                        }
                            JSONObject payload = new JSONObject();
                            payload.put("images", AdNewPostActivity.this.adData2.getJSONArray("images"));

                            // The ad is saved only once imageCount has caught up with the image
                            // list. For example, with imageCount 3 and three images after the
                            // append, the payload is saved; with imageCount 2 and three images,
                            // restoreImages runs instead.
                            if (AdNewPostActivity.this.adData2.has("images") && AdNewPostActivity.this.imageCount >= AdNewPostActivity.this.adData2.getJSONArray("images").length()) {

                                String adId = AdNewPostActivity.this.adId;
                                if (adId == null || !adId.startsWith("sketch-")) {
                                    // The one-argument PutSketch sets hasDraft, so this PUT goes
                                    // to adPathUrl plus adId and carries adType.
                                    new PutSketch(payload).execute(new String[0]);
                                    Utility.isDebugMode = true;

                                } else {
                                    AdNewPostActivity.this.saveAd(payload);
                                }

                                payload.length();
                            } else {
                                payload.length();
                                AdNewPostActivity.this.restoreImages();
                            }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    } else {
                        // Only 410 shows the server's error; other non-200 codes end silently.
                        if (client.responseCode == 410) {
                            Utility.showJsonError(fetched, AdNewPostActivity.this);
                        }
                    jsSketch.toString();
                    }

                    }
                }

    public class PutSketch extends AsyncTask {
        public boolean retry;
        public boolean hasDraft;
        public long requestId;
        public RestClient client;
        public JSONObject payload;
        public JSONObject result;
        public boolean skipRefresh;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        public PutSketch(JSONObject data) {
            this.retry = false;
            this.hasDraft = false;
            try {
                // Round-tripping through a string parses a fresh JSON tree, so later edits to
                // payload do not reach the caller's object. hasDraft becomes true only if
                // filtering succeeds.
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + data), true);
                this.hasDraft = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PutSketch(JSONObject payload, boolean skip) {
            this.retry = false;
            this.hasDraft = false;
            try {
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + payload), false);
                this.skipRefresh = skip;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PutSketch(JSONObject data, boolean keepRetry, long sender) {
            this.retry = false;
            this.hasDraft = false;
            try {
                this.requestId = sender;
                this.payload = AdNewPostActivity.this.filterAdJson(new JSONObject("" + data), false);
                this.retry = keepRetry;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            try {
                String url;
                // Three targets: hasDraft PUTs to the ad id with adType; a sketch id PUTs to the
                // device sketch; any other id marks the form dirty and reconciles keys against
                // savedData first.
                if (this.hasDraft) {
                    url = Url.adPathUrl + AdNewPostActivity.this.adId;
                    this.payload.put("adType", AdNewPostActivity.this.adType);
                } else if (AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                    // Sketch URLs are built from the device uuid, not from adId. Every sketch
                    // request from one device hits the same "sketch-" resource.
                    url = Url.adPathUrl + "sketch-" + Utility.getUuid();
                } else {
                    AdNewPostActivity.this.dirty = true;
                    url = Url.adPathUrl + AdNewPostActivity.this.adId;
                    Iterator<String> iter = AdNewPostActivity.this.savedData.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();

                        // Only keys present in savedData are reconciled. Keys not in
                        // Utility.selectedItems are stripped from the payload, and selected keys
                        // the payload lacks are sent as explicit JSON null rather than omitted.
                        if (!Utility.selectedItems.contains(key)) {
                            this.payload.remove(key);
                        } else if (!this.payload.has(key)) {
                            this.payload.put(key, JSONObject.NULL);
                        }
                    }
                    this.payload.put("adType", AdNewPostActivity.this.adType);
                }
                this.client = new RestClient(url);
                this.result = this.client.putJson(url, this.payload);
                // The retry reuses the same client and payload and runs even when the refresh
                // threw.
                if (this.client.responseCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.result = this.client.putJson(url, this.payload);
                }
                return this.result;
            } catch (Exception e2) {
                e2.printStackTrace();
                return new JSONObject();
            }
        }

        @Override
        public final void onPostExecute(Object objResult) {
            JSONObject result = (JSONObject) objResult;
            super.onPostExecute(result);
            if (this.client != null) {
                try {
                    // Only the three-argument constructor sets retry. Those responses are matched
                    // against adId2 by requestId.
                    if (this.retry) {
                        // the response belongs to an older request
                        if (this.requestId != AdNewPostActivity.this.adId2) {
                            if (result.has("accessories")) {
                                AdNewPostActivity.this.adData2.put("accessories", AdNewPostActivity.this.accessoriesArray);
                            }
                            return;
                        }
                        if (this.client.responseCode == 200) {
                            AdNewPostActivity.this.buildFormValues(result);
                            AdNewPostActivity.this.refreshAll();
                            return;
                        }
                        // A 404 here is read from the "status" field of the body, not from the
                        // HTTP code. For a sketch id it means the sketch is gone, so a new one is
                        // created from adData2.
                        if (result != null && result.has("status") && result.getString("status").equalsIgnoreCase("404")
                                && AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            new CreateSketch(AdNewPostActivity.this.adData2).execute(new String[0]);
                            return;
                        }
                        // A string error is shown as is. An object error shows each value on its
                        // own line, so {"price":"required","year":"invalid"} becomes
                        // "required\ninvalid".
                        if (result.has("error")) {
                            String str2 = "";
                            if (result.get("error") instanceof String) {
                                str2 = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject errorJson = result.getJSONObject("error");
                                Iterator<String> iter = errorJson.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    try { str2 = str2 + errorJson.get(key) + "\n"; } catch (Exception e) { e.printStackTrace(); }
                                }
                            }
                            Toast.makeText(AdNewPostActivity.this, "" + str2.trim(), 1).show();
                            return;
                        }

                        // Any other reply is copied into fieldValues with every value converted to
                        // a string. Field states refresh only when fieldValues ends up non-empty.
                        Iterator<String> keys = result.keys();
                        while (keys.hasNext()) {
                            String key2 = keys.next();
                            String value = result.getString(key2);
                            try {
                                AdNewPostActivity.this.fieldValues.put(key2, value);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                        // Nothing in the reply was usable, so field states are left as they are.
                        if (AdNewPostActivity.this.fieldValues.size() <= 0) {
                            return;
                        }
                        AdNewPostActivity.this.updateFieldStates();
                        return;
                    }

                    if (this.client.responseCode != 200) {
                        // Same recovery as in the retry branch: a body status of "404" on a sketch
                        // id recreates the sketch instead of showing an error.
                        if (result != null && result.has("status") && result.getString("status").equalsIgnoreCase("404")
                                && AdNewPostActivity.this.adId != null && AdNewPostActivity.this.adId.startsWith("sketch-")) {
                            new CreateSketch(AdNewPostActivity.this.adData2).execute(new String[0]);
                            return;
                        }
                        if (result.has("error")) {
                            String aStr = "";
                            if (result.get("error") instanceof String) {
                                aStr = result.getString("error");
                            } else if (result.get("error") instanceof JSONObject) {
                                JSONObject eJson = result.getJSONObject("error");
                                Iterator<String> iter2 = eJson.keys();
                                while (iter2.hasNext()) {
                                    String key3 = iter2.next();
                                    try { aStr = aStr + eJson.get(key3) + "\n"; } catch (Exception e5) { e5.printStackTrace(); }
                                }
                            }
                            Toast.makeText(AdNewPostActivity.this, "" + aStr.trim(), 1).show();
                            return;
                        }

                        Iterator<String> keys = result.keys();
                        while (keys.hasNext()) {
                            String key4 = keys.next();
                            String val = result.getString(key4);
                            try {
                                AdNewPostActivity.this.fieldValues.put(key4, val);
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                        // Same rule as the retry branch: no values, no field state update.
                        if (AdNewPostActivity.this.fieldValues.size() <= 0) {
                            return;
                        }
                        AdNewPostActivity.this.updateFieldStates();
                        return;
                    }

                    // the ad belongs to another user
                    String adId = AdNewPostActivity.this.adId;
                    // Sketch ids never trigger this check. A stored ad closes the activity when
                    // its userId, compared case-insensitively as a string, differs from
                    // currentFilter.
                    if (adId != null && !adId.startsWith("sketch-") && result.has("userId")
                            && !AdNewPostActivity.this.currentFilter.equalsIgnoreCase("" + result.get("userId"))) {
                        Utility.isDebugMode = true;
                        AdNewPostActivity.this.finish();
                        return;
                    }

                    if (!this.hasDraft) { AdNewPostActivity.this.buildFormValues(result); }
                    // A draft save takes only the images from the reply, writing the same array to
                    // both adData2 and savedData. The form is not rebuilt, so field edits made
                    // meanwhile stay.
                    if (this.hasDraft) {
                        AdNewPostActivity.this.adData2.put("images", result.optJSONArray("images"));
                        AdNewPostActivity.this.savedData.put("images", result.optJSONArray("images"));
                        AdNewPostActivity.this.restoreImages();
                        return;
                    }
                    // Set by the two-argument constructor. The form values are still rebuilt, but
                    // refreshAll is skipped.
                    if (this.skipRefresh) { return; }

                    AdNewPostActivity.this.refreshAll();
                } catch (Exception e8) {
                    e8.printStackTrace();
                }
            }
        }
    }
}
