package com.branotro.main;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.BannerAdView;
import com.branotro.models.FullUser;
import com.branotro.util.AlmaLocationInfo;
import com.branotro.util.BaseFragmentActivity;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.NativeMessageController;
import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure;
import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen built around searchParams. The visibility of btnEdtSrchAgts selects the mode:
 * visible means a search agent is being edited, and in that mode result counting, the app update
 * check and double-back exit are all skipped.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public final ActivityResultLauncher makeModelLauncher;
    public final ActivityResultLauncher cameraLauncher;

    public TextView searchText;
    public TextView previousSearchButton;

    public boolean backPressedOnce;

    public boolean dialogOpen;
    public Switch switchView;

    public LinearLayout dealerLayout;
    public LinearLayout filterLayout;

    public LinearLayout emptyFilterLayout;

    public boolean isEditSearchAgent;
    public boolean isSingleEditAgent;
    public boolean isActiveEditAgent;
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public TextView menuBadgeView;
    public BannerAdView adBanner;
    public LinearLayout adContainer;
    public LinearLayout adLayout;
    public boolean adInitialized;
    public TextView engine;
    public TextView trackWidthValue;
    public TextView infoLabel;
    public TextView gearboxValue;
    public TextView extraView;
    public TextView hintView;
    public TextView captionView;
    public TextView makeModelLabel;
    public TextView counterText;
    public TextView gearType;
    public TextView detailLabel;
    public TextView summaryLabel;
    public TextView sortOrderText;
    public JSONObject searchParams = new JSONObject();
    public JSONObject defaultValues = new JSONObject();
    public ArrayList allData;
    public JSONObject configJson;
    public SpConsentLib consentLib;

    /**
     * Clearing adInitialized makes the next onResume build a new banner. The container is emptied
     * here, so the old banner view is never reused.
     */
    @Override
    public final void onPause() {
        adInitialized = false;

        if (adBanner != null) {
            adBanner.activityOnPause();
        }
        adContainer.removeAllViews();
        adLayout.setVisibility(View.INVISIBLE);
        // Utility.activeDialog is shared across screens, so a dialog left open here is closed
        // before the screen loses focus.
        if (Utility.activeDialog != null) {
            Utility.activeDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {

        super.onResume();
        Utility.currentScreen = 1;
        Utility.lastPageUrl = "Search";

        // Each resume after a pause creates a new BannerAdView with a single 300x100 size. A
        // failure in ad setup is only logged, so the rest of onResume still runs.
        if (!adInitialized) {
            adContainer.removeAllViews();

            adLayout.setVisibility(View.INVISIBLE);
            try {

                ArrayList<AdSize> adSizes = new ArrayList<>();
                adSizes.add(new AdSize(300, 100));

                adBanner = new BannerAdView(this); // Construct BannerAdView
                adBanner.setPlacementID(getResources().getString(R.string.com_search_page_1_app_android));
                adBanner.setAllowVideoDemand(false);
                adBanner.setAdSizes(adSizes);
                adBanner.setShouldServePSAs(false);
                adBanner.setAutoRefreshInterval(0);
                adContainer.addView(adBanner);
                adBanner.loadAd();
                adBanner.setAdListener(new Search$41(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // finishSearchOnResume is acted on only in agent edit mode. It is cleared before finish()
        // so it closes the screen once.
        if (Utility.finishSearchOnResume && findViewById(R.id.btnEdtSrchAgts).getVisibility() == View.VISIBLE) {
            Utility.finishSearchOnResume = false;
            finish();
        } else {

            String sortOptionStr = Utility.getUserSortOption();
            // Display the selected sort order
            String textSelected = LocalDataStoredUtil.getSortLabel(Search.this, sortOptionStr);

            sortOrderText.setText(textSelected);

            // The stored sort option has the form "order##by", so "a##b" gives sortOrder "a" and
            // sortBy "b". A value without "##" throws at index 1, and the JSONException catch does
            // not handle that.
            String[] sortOrderByValues = sortOptionStr.split("##");
            try {
                searchParams.put("sortOrder", sortOrderByValues[0]);
                searchParams.put("sortBy", sortOrderByValues[1]);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The sort keys are put into searchParams before counting, so the count request sees
            // the current sort.
            countSearchResults();
            // coolingType counts only when its array is non-empty, and the two booleans count only
            // when true. Every other key counts just by being present, whatever its value.
            try {
                // show the filter layout if any of these filters is set, else the empty one
                if ((searchParams.has("coolingType") && searchParams.getJSONArray("coolingType").length() > 0) || searchParams.optBoolean("undrivenVehicle", false) ||
                        searchParams.optBoolean("coSeater", false) || searchParams.has("powerClass") || searchParams.has("firstRegistrationMonth") || searchParams.has("firstRegistrationYear")
                        || searchParams.has("isRegistered") || searchParams.has("driveType") || searchParams.has("trackWidthFrom") || searchParams.has("trackWidthTo")) {
                    filterLayout.setVisibility(View.VISIBLE);
                    emptyFilterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.GONE);
                    emptyFilterLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            SharedPreferences preferencesGet = PreferenceManager
                    .getDefaultSharedPreferences(MyApplication.appContext);
            // The previous-search button is always visible. Without a saved search it is dimmed to
            // half alpha and disabled.
            boolean prevSrchFlag = preferencesGet.getBoolean("boolPrevSrch", false);

            if (prevSrchFlag) {

                previousSearchButton.setVisibility(View.VISIBLE);
                previousSearchButton.setAlpha(1.0f);
                previousSearchButton.setEnabled(true);
                previousSearchButton.setClickable(true);
            } else {


                previousSearchButton.setVisibility(View.VISIBLE);
                previousSearchButton.setAlpha(.5f);
                previousSearchButton.setEnabled(false);
                previousSearchButton.setClickable(false);

            }


            // pendingLatitude is not cleared here, so the location is set again on every resume
            // while it stays non-null.
            if (Utility.pendingLatitude != null) {

                String lat = Utility.pendingLatitude;
                String lng = Utility.pendingLongitude;

                try {

                    AlmaLocationInfo.setLocation(lat, lng);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // refreshUnreadCount is consumed once. An empty refresh token means no logged-in user,
            // so the badge is hidden instead of fetched.
            if (Utility.refreshUnreadCount) {

                // user logged in
                if (!Utility.getRefreshToken().equalsIgnoreCase("")) {
                    Utility.startUnreadCountTask(Search.this);
                } else {
                    menuBadgeView.setVisibility(View.GONE);
                }

                Utility.refreshUnreadCount = false;
            }

            // The dealer layout is shown only to non-dealer users outside agent edit mode.
            if (!Utility.getUserType().equalsIgnoreCase("dealer") && !isEditSearchAgent) {
                dealerLayout.setVisibility(View.VISIBLE);
            } else {
                dealerLayout.setVisibility(View.GONE);
            }
        }
        // The check runs once per setting of checkAppUpdate and never in edit mode. It starts when
        // the last check time lies in the past (0 if never stored), or no timeout is stored, or
        // the timeout has passed.
        if (Utility.checkAppUpdate && findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            Utility.checkAppUpdate = false;
            long dateValue = new Date().getTime();
            long diff = dateValue - PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefCheckAppUpdtTime", 0);

            long appTimeOut = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getLong("prefAppTimeOut", 0);
            long currentTimeDiff = dateValue - appTimeOut;

            if (diff > 0 || appTimeOut == 0 || currentTimeDiff > 0) {

                // isCurrentTimeGt is false only when a timeout is stored and not yet reached.
                // Example: now 1000, prefAppTimeOut 1500 gives currentTimeDiff -500, so the flag
                // is false. The task still runs if prefCheckAppUpdtTime is below 1000.
                boolean isCurrentTimeGt = !(appTimeOut != 0 && currentTimeDiff <= 0);
                AppUpdateCheck appUpdateCheck = new AppUpdateCheck(isCurrentTimeGt);
                appUpdateCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }

    }

    /**
     * dialogOpen is reset before the dialog is built. The existing text is read from
     * defaultValues, while the check is on searchParams. A key missing from defaultValues is
     * caught and leaves the field empty.
     */
    public final void showSearchTextDialog(final TextView view, String question, String edtHint) {

        final com.rey.material.widget.EditText mEdit;
        dialogOpen = false;
        Dialog.Builder builder = new Search$14(R.style.SimpleDialogLight);

        View contentView = getLayoutInflater().inflate(R.layout.layout_dialog_custom, null);
        mEdit = (com.rey.material.widget.EditText) contentView.findViewById(R.id.etAdIDtoEdt);
        mEdit.setHint(edtHint);
        if (searchParams.has("searchText")) {
            try {
                String value = "" + defaultValues.getString("searchText");
                // Only the text after the first ':' is kept, so "x:honda" shows "honda". Without a
                // colon, indexOf gives -1 and the whole value is kept. A blank value is shown
                // unchanged.
                mEdit.setText(value.trim().length() > 0 ? value.substring(value.indexOf(":") + 1, value.length()) : value);
                mEdit.setSelection(mEdit.getText().length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        builder.c = contentView;
        builder.e = getString(R.string.ok);
        builder.f = getString(R.string.cancel);
        Dialog dialog = builder.build(this);
        dialog.o(question);

        dialog.n(new Search$15(dialog));
        dialog.k(new Search$16(this, dialog));
        dialog.setOnDismissListener(new Search$17(this, question, mEdit, view));
        dialog.show();
    }

    /**
     * Offline, this only shows a toast. Online, it opens Searchlist with a make URL narrowed by
     * the selected bike and body types.
     */
    public final void openSearchList() {


        if (!InternetConnectionChangeReceiver.isConnected()) {
            Context context = getApplicationContext();
            Toast.makeText(context, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            String vehicleTypeinfo = "";
            String bodyTypeinfo = "";


            // join the selected bike types
            if (searchParams.has("bikeType")) {
                try {
                    JSONArray searchParamsVehicleTypeinfo = searchParams.getJSONArray("bikeType");

                    for (int i1 = 0; i1 < searchParamsVehicleTypeinfo.length(); i1++) {


                        // Ids are comma-joined, e.g. [1,2] gives "1,2". If reading an element
                        // throws, the ids joined so far are kept.
                        if (vehicleTypeinfo.length() > 0) {

                            vehicleTypeinfo = vehicleTypeinfo + ",";
                        }


                        vehicleTypeinfo = vehicleTypeinfo + searchParamsVehicleTypeinfo.get(i1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            // join the selected body types
            if (searchParams.has("bodyType")) {

                try {
                    JSONArray searchParamsbodyTypeinfo = searchParams.getJSONArray("bodyType");

                    for (int i=0; i < searchParamsbodyTypeinfo.length(); i++) {

                        if (bodyTypeinfo.length() > 0) {
                            bodyTypeinfo = bodyTypeinfo + ",";
                        }

                        bodyTypeinfo = bodyTypeinfo + searchParamsbodyTypeinfo.get(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The first present filter gets '?' and the second gets '&'. bikeType [1,2] with
            // bodyType [5] gives "make?bikeTypeId=1,2&bodyTypeId=5". bodyType alone gives
            // "make?bodyTypeId=5".
            String appendurl = vehicleTypeinfo.length() > 0 ? "?bikeTypeId=" + vehicleTypeinfo : "";
            appendurl = bodyTypeinfo.length() > 0 ? appendurl + (appendurl.length() > 0 ? "&" : "?") + "bodyTypeId=" + bodyTypeinfo : appendurl;

            String apiUrl = Url.optionsUrl + "make";

            apiUrl += appendurl;

            Intent searchListIntent = new Intent(Search.this, Searchlist.class);
            searchListIntent.putExtra("apiUrl", apiUrl);
            searchListIntent.putExtra("alldata", allData);
            // These extra keys are read by Searchlist under exactly these spellings, so rename
            // them on both sides together.
            searchListIntent.putExtra("iseditsearchagent", isEditSearchAgent);
            searchListIntent.putExtra("isactiveeditange", isActiveEditAgent);
            searchListIntent.putExtra("issingelditagent", isSingleEditAgent);
            searchListIntent.putExtra("vehicleTypeinfo", vehicleTypeinfo);


            makeModelLauncher.launch(searchListIntent);
        }

    }

    /**
     * Consent callbacks. The consent library's view is added and removed through consentLib.
     */
    public class LocalClient implements SpClient {

        @Override
        public final void onUIReady(View view) {
            consentLib.showView(view);
        }

        @Override
        public final void onUIFinished(View view) {
            consentLib.removeView(view);
        }

        @Override
        public final void onSpFinished(SPConsents consents) {

            // This applies only to logged-out users with adBlock off. The flag is reset first, and
            // the dialog runnable is posted to the main looper so it runs on the UI thread
            // whatever thread delivers the callback.
            if (Utility.getRefreshToken().length() == 0 && !Utility.adBlock) {
                MyApplication.adsBranchInitialized = false;
                new Handler(Looper.getMainLooper())
                        .post(new ConsentDialogRunnable(this, consents));

            }

        }

        @Override
        public final ConsentAction onAction(View view, ConsentAction consentAction) {
            Log.d("Consent Info", consentAction + "");
            return consentAction;
        }

        @Override
        public final void onNoIntentActivitiesFound(String url) {


        }

        @Override
        public final void onError(Throwable error) {
            error.printStackTrace();
        }

        @Override
        public final void onConsentReady(SPConsents spConsents) {
            Log.d("on consent ready", spConsents + "");
        }

        @Override
        public final void onMessageReady(JSONObject message) {
        }

        @Override
        public final void onNativeMessageReady(MessageStructure message, NativeMessageController messageController) {
        }


    }

    /**
     * Looks up the user by stored e-mail, then by id if the e-mail gives 404. On 200 it stores the
     * e-mail and image limit and clears forceUserDatafetch. Any other outcome returns null.
     */
    public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public final FullUser doInBackground(Void... voids) {

            FullUser user = null;

            String email;
            JSONObject data = new JSONObject();
            try {

                Typeface typeface = Utility.fontTypeface;


                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                email = preferences.getString("myemail", "");

                // The e-mail is URL-encoded. If none is stored, an empty email parameter is sent.
                RestClient client = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&email=" + URLEncoder.encode(email, "UTF-8"));
                try {
                    // Fetch errors are only logged, so the branches below are decided by
                    // client.responseCode alone.
                    client.fetchUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data = new JSONObject();
                try {
                    data.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // unknown e-mail: look the user up by id instead
                if (client.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    client = new RestClient(Url.restUserUrl + "?includePeople=true&includePermissions=true&sites=Branotro,Garvolix&id=" + Utility.getUserId());
                    try {
                        client.fetchUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (client.responseCode == HttpURLConnection.HTTP_OK) {

                    data = new JSONObject(client.responseBody);
                    user = new FullUser(data);
                    Utility.saveEmail(user.email);

                    Utility.saveMaxImageLimit(user.maxImageLimit);

                    SharedPreferences preferencesPut = PreferenceManager
                            .getDefaultSharedPreferences(MyApplication.appContext);

                    SharedPreferences.Editor editor = preferencesPut.edit();

                    editor.putBoolean("forceUserDatafetch", false);
                    // commit() writes synchronously, which is acceptable here because
                    // doInBackground runs off the UI thread.
                    editor.commit();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return user;

        }

        @Override
        public final void onPostExecute(FullUser user) {
            super.onPostExecute(user);


        }


    }

    /**
     * Safe to call from background work, since the update is posted to the UI thread.
     */
    public final void updateViews() {
        runOnUiThread(new Search$26(this));
    }

    public final void showSearchIdDialog() {
        final EditText searchEdit;
        final View okBtn;
        final View cancelBtn;

        final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
        dialog.f(R.layout.layout_dialog_searchid);
        dialog.b = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.c = ViewGroup.LayoutParams.WRAP_CONTENT;


        searchEdit = (EditText) dialog.findViewById(R.id.edtSearchId);
        okBtn = dialog.findViewById(R.id.iv_ok);
        cancelBtn = dialog.findViewById(R.id.iv_cancel);


        searchEdit.setOnEditorActionListener(new Search$18(dialog));


        okBtn.setOnClickListener(new Search$19(this, searchEdit, dialog));


        cancelBtn.setOnClickListener(new Search$20(dialog));

        // The keyboard is shown as soon as the dialog opens, and the window resizes so the OK and
        // cancel buttons stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();


    }

    /**
     * In agent edit mode no count request is started.
     */
    public final void countSearchResults() {

        if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            searchCounter getsearchResult = new searchCounter();
            getsearchResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

    }

    /**
     * In edit mode, back acts as a click on the edit-agents button. Otherwise the first press sets
     * backPressedOnce and shows a hint, and a press while the flag is set leaves the screen.
     */
    @Override
    public final void onBackPressed() {

        if (findViewById(R.id.btnEdtSrchAgts).getVisibility() != View.VISIBLE) {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getResources().getString(R.string.backtoexitmsg), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Search$6(this), 2000);
            }
        } else {
            findViewById(R.id.btnEdtSrchAgts).performClick();
        }


    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == 84) {
            if (!searchText.getText().toString().trim().trim().equalsIgnoreCase("")) {
                searchText.getWindowToken();
                throw null;
            }
        } else if (event.getKeyCode() == 66) {
            if (!searchText.getText().toString().trim().trim().equalsIgnoreCase("")) {
                searchText.getWindowToken();
                throw null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * @param item item
     * @return status
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_addpost is handled the same as home, through onBackPressed.
        if (id == android.R.id.home || id == R.id.action_addpost) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each button dismisses the dialog before requestAccessToken opens its URL. The first two
     * buttons share omaGarvolixUrl and differ only in utm_campaign.
     */
    public void showOmatMototDialog(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);


        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_omat_motot, viewGroup, false);


        //Now we need an AlertDialog.Builder object
        dialogBuilder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog omatDialog = dialogBuilder.create();


        dialogView.findViewById(R.id.imgomat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                omatDialog.dismiss();
                String url = Url.omaGarvolixUrl.concat("?utm_source=branotro-android&utm_medium=app&utm_campaign=read-more");
                requestAccessToken(Search.this, url);

            }
        });


        dialogView.findViewById(R.id.btn_omat_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();

                String url = Url.omaGarvolixUrl.concat("?utm_source=branotro-android&utm_medium=app&utm_campaign=my-vehicles");
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.btn_omat_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();
                String url = Url.addVehicleUrl;
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.btn_omat_certificate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                omatDialog.dismiss();
                String url = Url.vehicleEventsUrl;
                requestAccessToken(Search.this, url);

            }
        });

        dialogView.findViewById(R.id.img_omat_cancel).setOnClickListener(new Search$32(omatDialog));

        omatDialog.show();
    }

}
