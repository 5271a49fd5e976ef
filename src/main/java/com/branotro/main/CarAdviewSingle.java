/*
 * Shows one car ad chosen by the "fullAdId" intent extra. onCreate checks connectivity, opens the
 * local database, sets the dealer flag and pending query from the stored user when a refresh token
 * exists, then starts GetsingleidDetails. That task fetches the ad from the search endpoint in the
 * background, retrying once after a token refresh on 401. On the UI thread it either adds a
 * CarPager fragment to the carframe container or shows a "no data" toast and closes the screen.
 */
package com.branotro.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.branotro.handler.Database;
import com.branotro.models.BikeObjBean;
import com.branotro.models.FullBikeObj;
import com.branotro.models.FullUser;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarAdviewSingle extends BaseFragmentActivity
{
    public Database database;
    /**
     * Stays empty unless the intent carries the extra; it is appended unencoded to the search
     * query.
     */
    public String adId;
    public FullUser user;
    
    public CarAdviewSingle() {
        adId = "";
    }
    
    @Override
    public final void onBackPressed() {
        overridePendingTransition(R.anim.anim_actdown, R.anim.anim_actdown);
        super.onBackPressed();
    }
    
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Set again in onResume, so it names this screen after returning from another one.
        Utility.lastPageUrl = "CarAdviewSingle";
        // Going offline ends the screen before any layout is set; the return keeps the rest of
        // onCreate from running.
        if (!InternetConnectionChangeReceiver.isConnected()) {
            Toast.makeText(this, this.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        this.setContentView(R.layout.caradviewsingle_layout);
        // Failures here are caught and printed, so ad setup cannot stop the ad from loading.
        try {
            XandrAd.init(6931, this, true, false, new InitListener() {
                @Override
                public final void onInitFinished(final boolean b) {
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.database = new Database(this);
        this.database.openDatabase();
        String gender = "";
        // A non-empty refresh token counts as logged in; for a guest, user stays null and gender
        // stays empty.
        if (Utility.getRefreshToken().length() > 0) {
            this.user = this.database.getUser(Utility.getUserId());
            final String userType = this.user.userType;
            // isDealer is true only for userType "D", in any case. A null or any other type
            // sets it false.
            if (userType != null && userType.equalsIgnoreCase("D")) {
                Utility.isDealer = true;
            }
            else {
                Utility.isDealer = false;
            }
            gender = this.user.gender;
        }
        Utility.pendingQuery = gender;
        final Intent intent = this.getIntent();
        // Without the extra nothing is fetched and the screen stays open with an empty layout.
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("fullAdId") != null) {
            this.setTheme(R.style.MyActivityTheme);
            this.adId = intent.getExtras().getString("fullAdId");
            // adId must already be set, since doInBackground reads it.
            new GetsingleidDetails().execute(new String[0]);
        }
    }
    
    @Override
    public final void onResume() {
        Utility.lastPageUrl = "CarAdviewSingle";
        super.onResume();
    }
    
    /**
     * Raw AsyncTask: onPreExecute shows a loading dialog, doInBackground returns a BikeObjBean or
     * null, and onPostExecute consumes it. The restClient field is shared, because onPostExecute
     * reads the final responseCode and responseBody.
     */
    public class GetsingleidDetails extends AsyncTask
    {
        public Dialog progressDialog;
        public RestClient restClient;
        
        @Override
        public final Object doInBackground(final Object... array) {
            try {
                // For adId "123" this gives searchUrl + "?identificationList=123".
                final String string = Url.searchUrl + "?identificationList=" + CarAdviewSingle.this.adId;
                restClient = new RestClient(string);
                String jsonArrayString = restClient.getJsonArrayString(string);
                // Refresh the access token and retry once
                if (restClient.responseCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A new client is built so responseCode reflects the retry; only one retry is
                    // made.
                    restClient = new RestClient(string);
                    jsonArrayString = restClient.getJsonArrayString(string);
                }
                // Any other status returns null and leaves restClient holding the failed response
                // for onPostExecute.
                if (restClient.responseCode == 200) {
                    final FullBikeObj fullBikeObj = new FullBikeObj();
                    BikeObjBean bikeObjBean = null;
                    // A null body or an empty array returns null despite status 200, and
                    // onPostExecute then shows the toast.
                    if (jsonArrayString != null) {
                        final StringBuilder sb = new StringBuilder();
                        final JSONArray jsonArray = new JSONArray(sb.append(jsonArrayString).append("").toString());
                        if (jsonArray.length() > 0) {
                            // Only the first element is used; any others are ignored.
                            bikeObjBean = fullBikeObj.fromJson(jsonArray.getJSONObject(0));
                        }
                    }
                    return bikeObjBean;
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                return null;
            }
            return null;
        }
        
        @Override
        public final void onPostExecute(final Object o) {
            // Class.cast passes null through, so a null result is handled below.
            final BikeObjBean bikeObjBean = BikeObjBean.class.cast(o);
            super.onPostExecute(bikeObjBean);
            // Dismissing is skipped once the screen is finishing.
            if (this.progressDialog != null && !CarAdviewSingle.this.isFinishing()) {
                this.progressDialog.dismiss();
            }
            if (restClient.responseCode == 200) {
                if (bikeObjBean != null) {
                    final CarPager carPager = CarPager.newInstance(bikeObjBean, 0, 1);
                    final FragmentTransaction beginTransaction = CarAdviewSingle.this.getSupportFragmentManager().beginTransaction();
                    // commitAllowingStateLoss keeps the commit from throwing if the activity's
                    // state has already been saved.
                    beginTransaction.add(R.id.carframe, carPager).commitAllowingStateLoss();
                    // The 100 ms delay gives the asynchronously committed fragment a chance to be
                    // added before its loader thread starts. A second start would throw, which the
                    // catch absorbs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                carPager.loaderThread.start();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 100L);
                    // Returning here skips the toast and finish below.
                    return;
                }
            }
            else {
                // Reads the first non-status field of the error body; it is not shown
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(restClient.responseBody);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    jsonObject = null;
                }
                if (jsonObject != null) {
                    final Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        final String s = keys.next();
                        try {
                            if (!"status".equalsIgnoreCase(s)) {
                                Objects.toString(jsonObject.get(s));
                                break;
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // Reached on any non-200 status and on a 200 without an ad.
            final String message = new StringBuilder().append("").append(CarAdviewSingle.this.getString(R.string.nodatafound)).toString();
            Toast.makeText(CarAdviewSingle.this, message, Toast.LENGTH_SHORT).show();
            CarAdviewSingle.this.finish();
        }
        
        @Override
        public final void onPreExecute() {
            this.progressDialog = new Dialog(CarAdviewSingle.this, com.rey.material.R.style.Material_App);
            this.progressDialog.setContentView(R.layout.transloading);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // A cancelable dialog lets the user dismiss it with back while the task keeps running.
            this.progressDialog.setCancelable(true);
            if (!CarAdviewSingle.this.isFinishing()) {
                this.progressDialog.show();
            }
        }
    }
}
