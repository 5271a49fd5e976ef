/*
 * Lets the user name and configure an alert agent for a search handed over in the intent, then
 * creates it with a POST or updates it with a PUT on the server. onCreate parses the search into
 * searchJson, fills in default agentInfo settings and chooses create or edit mode. It then wires
 * dialogs and switches that write their choices back into that same shared object. The save
 * handler validates the name and runs SendSearchAgent, whose result either shows a message that
 * closes the screen or returns to Savedsearch. In create mode SavedAsync counts the server's
 * active agents, and a count of four or more turns the new agent off.
 */
package com.branotro.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.handler.Database;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.LocationChangeListener;
import com.branotro.util.MyListAdapter;
import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationChangeListener callback is implemented with an empty body, so location changes have
 * no effect on this screen.
 */
public class ActSaveSearchAgent extends AppCompatActivity implements LocationChangeListener {
    public Switch dealerSwitch,activeSwitch,newAdsOnlySwitch;
    public String[] timeLabels,timeCodes,pushLabels,pushCodes, sortLabels;
    public TextView intervalText,pushText,goToEditText,infoText,sortText;
    public LinearLayout timeIntervalLayout,pushLayout,agentLimitLayout;
    public LinearLayout sortLayout;
    public Button saveButton;
    public EditText nameField;
    /**
     * True only for an existing server agent. It selects PUT instead of POST in SendSearchAgent
     * and decides what happens after the save.
     */
    public boolean isEditMode;
    /**
     * The request body being built. Every dialog, switch and save handler mutates it, above all
     * its nested agentInfo object, so the handlers share this one instance.
     */
    public JSONObject searchJson;
    /**
     * The display form of the same search. It is read only by showSearchDescription and is passed
     * back when editing the search. It stays null when the extra is missing.
     */
    public JSONObject fullSearchJson;
    /**
     * Set from the isfromlocalsaveagent extra. Such agents are sent as new even when they carry an
     * id, and a successful save deletes their local database row.
     */
    public boolean fromLocalAgent = false;

    /**
     * The order of this array is the order of lines in the search description. A key missing here
     * never appears in the description, and excludeCountry is handled as a special location row.
     */
    public final String[] searchKeys = {"postedBy", "adType", "bikeType", "bodyType","includeMakeModel", "make", "model", "modelType", "priceTo", "weekPriceTo", "dayPriceTo", "roadWorthy",
            "yearTo", "kilometersTo", "hoursTo", "engineSizeTo", "fuelType", "gearType", "driveType",
            "powerClass", "isRegistered","trackWidthTo","undrivenVehicle","coSeater","coolingType" ,"firstRegistrationMonth", "region", "town", "excludeCountry", "country",
            "accessoriesCondition", "accessories","idAccConn", "color", "colorType", "isPriced", "vatDeduct", "taxFree", "maxDaysSinceModification",
            "searchText"};
    public final ArrayList regionNames = new ArrayList();
    /**
     * Maps search keys to localized label strings. It is built in onCreate before
     * showSearchDescription reads it; a key with no entry gets an empty label through optString.
     */
    public JSONObject labelJson;

    /**
     * Uses nameField's window token, so it must run after nameField is assigned. Every caller is
     * an event handler that runs after onCreate has finished, and any failure is printed and
     * ignored.
     */
    public static void hideKeyboard(ActSaveSearchAgent activity)
    {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(activity.nameField.getWindowToken(), 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every message shown through here ends the screen: dismissing the dialog, by the OK button or
     * otherwise, runs the dismiss listener, which calls finish.
     */
    public static void showMessage(final ActSaveSearchAgent activity,final String msg)
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        // message mode
        builder.message(msg);
        builder.title(activity.getString(R.string.branotro));
        builder.positiveAction(activity.getString(R.string.ok));
        final Dialog dialog = builder.build(activity);
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only edit mode raises this flag before finishing, while onBackPressed raises it
                // in both modes.
                if(activity.isEditMode) {
                    Utility.agentScreenClosed = true;
                }
               activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded here and again in onResume, so it is current after the screen returns from
        // another activity as well.
        Utility.lastPageUrl= "ActSaveSearchAgent";
        setContentView(R.layout.asksavesearch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // timeLabels and timeCodes are parallel arrays, as are pushLabels and pushCodes: label i
        // is shown for code i. Each pair must keep the same length and order.
        timeLabels = getResources().getStringArray(R.array.arr_times);
        timeCodes = getResources().getStringArray(R.array.arr_timecodes);
        pushLabels = getResources().getStringArray(R.array.arr_pushfreq);
        pushCodes = getResources().getStringArray(R.array.arr_pushcodes);

        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        timeIntervalLayout = (LinearLayout)findViewById(R.id.rltimeinterval);
        agentLimitLayout = (LinearLayout)findViewById(R.id.lldsblEmlfreq);
        pushLayout = (LinearLayout)findViewById(R.id.rlpush);
        LinearLayout showToDealerLayout = (LinearLayout)findViewById(R.id.llShwToDlr);
        intervalText = (TextView)findViewById(R.id.selntfIntrvl);
        pushText = (TextView)findViewById(R.id.selntpush);
        LinearLayout descLayout = (LinearLayout)findViewById(R.id.savedseachdescription);
        sortLabels = getResources().getStringArray(R.array.savedsearchsort_array);
        // These lists exist only so that a stored sortBy can be matched to an index with indexOf
        // when the sort label is first shown.
        List<String> sortLabelslist = new ArrayList<String>(Arrays.asList(Utility.sortFieldsAlt));
        List<String> sortOrderlist = new ArrayList<String>(Arrays.asList(Utility.sortOrdersAlt));
        sortLayout = (LinearLayout)findViewById(R.id.rlsortOpt);
        sortText = (TextView)findViewById(R.id.tvSelSortopt);
        infoText = (TextView)findViewById(R.id.tvinfoagent);
        activeSwitch = (Switch)findViewById(R.id.swAdStatus);
        regionNames.add("");regionNames.add("kaupunki");regionNames.add("maantie");regionNames.add("yhdistetty");
        fromLocalAgent = getIntent().getBooleanExtra("isfromlocalsaveagent",false);
        // An active agent hides the limit notice and an inactive one shows it. The notice also
        // appears when the app itself turns the switch off at the limit.
        activeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, final boolean checked) {
                agentLimitLayout.setVisibility( checked ? View.GONE : View.VISIBLE);
            }
        });
        // getExtras must not be null here, because nothing guards this call. editadvResponse is
        // the search as a JSON string, and a parse failure is caught below and leaves searchJson
        // unset.
        final String searchFromAdv = (String) getIntent().getExtras().get("editadvResponse");
        final String fullSearchJsonAdv = (String) getIntent().getExtras().get("fullSrchJsonfortxtvalue");
        final String tempAgntNameEmptyCheck = (String) getIntent().getExtras().get("tempAgntName");
        try {
            searchJson = new JSONObject(searchFromAdv);
            if(fullSearchJsonAdv!=null)
            fullSearchJson = new JSONObject(fullSearchJsonAdv);
            labelJson = buildLabelJson();
            /* Agent info */
            if (searchJson.has("agentInfo") && searchJson.getJSONObject("agentInfo").has("emailFrequency")) {
                // Email
                List<String> timeList = new ArrayList<String>(Arrays.asList(timeCodes));
                // A lookup by exact string. For example, a stored code equal to timeCodes[2] shows
                // timeLabels[2].
                int indexTime = timeList.indexOf(searchJson.getJSONObject("agentInfo").getString("emailFrequency"));
                if (indexTime >= 0)
                    intervalText.setText(timeLabels[indexTime]);
                else {
                    // An unknown stored email code is reset to the first code inside the existing
                    // agentInfo object, so its other keys are kept.
                    JSONObject agentInfoObj = searchJson.getJSONObject("agentInfo");
                    agentInfoObj.put("emailFrequency", timeCodes[0]);
                    searchJson.put("agentInfo", agentInfoObj);
                    intervalText.setText(timeLabels[0]);
                }
            } else {
                // Reached when agentInfo is missing or has no emailFrequency. The new object
                // replaces any existing agentInfo, so its other keys are dropped in that case.
                JSONObject agentInfoObj = new JSONObject();
                agentInfoObj.put("emailFrequency", timeCodes[0]);
                searchJson.put("agentInfo", agentInfoObj);
                intervalText.setText(timeLabels[0]);
            }

            // At this point agentInfo is guaranteed to exist, because both branches above store
            // one.
            if (searchJson.getJSONObject("agentInfo").has("pushNotificationFrequency")) {
                // Push
                List<String> pushList = new ArrayList<String>(Arrays.asList(pushCodes));
                int indexPush = pushList.indexOf(searchJson.getJSONObject("agentInfo").getString("pushNotificationFrequency"));
                if (indexPush >= 0)
                    pushText.setText(pushLabels[indexPush]);
                else {
                    JSONObject agentInfoObj = searchJson.getJSONObject("agentInfo");
                    // An unknown stored push code is reset to pushCodes[1] inside the existing
                    // agentInfo object, so emailFrequency and the other keys are kept.
                    agentInfoObj.put("pushNotificationFrequency", pushCodes[1]);
                    searchJson.put("agentInfo", agentInfoObj);
                    pushText.setText(pushLabels[1]);
                }
            } else {
                // A missing push frequency defaults to the second code, pushCodes[1], not the
                // first.
                JSONObject agentInfoObj = searchJson.getJSONObject("agentInfo");
                agentInfoObj.put("pushNotificationFrequency", pushCodes[1]);
                searchJson.put("agentInfo", agentInfoObj);
                pushText.setText(pushLabels[1]);
            }
        }catch(Exception e){
                e.printStackTrace();
            }
            // The summary needs both the display JSON and labelJson, so it is built only when the
            // fullSrchJsonfortxtvalue extra was given.
            if(fullSearchJson!=null)
            showSearchDescription();
            goToEditText = (TextView)findViewById(R.id.tvGotToEdtSrch);
            // Create mode applies when there is no agent id, or when the id belongs to a locally
            // stored agent. The cached active count gives an immediate limit check, and SavedAsync
            // later corrects it from the server.
            if(TextUtils.isEmpty(getIntent().getStringExtra("idSearchAgent"))||fromLocalAgent) {
                getSupportActionBar().setTitle(getResources().getString(R.string.hdrSvAgnt));
                goToEditText.setVisibility(View.GONE);
                int activeUserNum =  PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getInt("prefActveAgntNum", 0);
                if (activeUserNum >= 4 ) {
                    // A new agent at the limit of four starts inactive, and the notice is shown
                    // explicitly instead of relying on the switch listener.
                    activeSwitch.setCheckedImmediately(false);
                    agentLimitLayout.setVisibility(View.VISIBLE);
                }
                // Runs in the background and, when it finishes, may override the switch and the
                // notice set just above.
                new SavedAsync().execute();

            }else {
                isEditMode = true;
                infoText.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getString(R.string.hdrEdtAgnt));
                try {
                    // In edit mode the switch starts from the stored isActive value, which
                    // defaults to false.
                    activeSwitch.setChecked(searchJson.getJSONObject("agentInfo").optBoolean("isActive", false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        nameField = (EditText) findViewById(R.id.edtSrchAgtName);
        // Objects.toString turns a missing findAgentName extra into an empty field instead of the
        // text "null".
        nameField.setText(Objects.toString(getIntent().getStringExtra("findAgentName"), ""));
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Any focus change clears a validation error. The save handler depends on this
                // order: it moves focus first and sets the error afterwards.
                nameField.setError(null);
                if(!b){
                    hideKeyboard(ActSaveSearchAgent.this);
                }
            }
        });

        // Only a new agent with an empty name takes the tempAgntName extra, decoded from HTML. If
        // that extra is missing, trim throws, the exception is caught, and the field stays empty.
        if (!isEditMode && nameField.getText().toString().trim().length() == 0) {
            try {
                nameField.setText(Html.fromHtml(tempAgntNameEmptyCheck.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        saveButton = (Button) findViewById(R.id.btn_saveSrchAgt);
        dealerSwitch=(Switch)findViewById(R.id.swShrToDlr);
        try{
            dealerSwitch.setChecked(searchJson.getJSONObject("agentInfo").optBoolean("showAgentToDealer",false));
        }catch(Exception e){
            e.printStackTrace();
        }
        // These two listeners do nothing. The switch states are read only when saving or when
        // opening the search for editing.
        dealerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, final boolean checked) {
            }
        });
        newAdsOnlySwitch=(Switch)findViewById(R.id.swPushOnlyNewAds);
        try{
            newAdsOnlySwitch.setChecked(searchJson.getJSONObject("agentInfo").optBoolean("notificationFromNewAdsOnly",false));
        }catch(Exception e){
            e.printStackTrace();
        }
        newAdsOnlySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, final boolean checked) {
            }
        });
        // Opens a single-choice list of email frequencies. OK writes the chosen code into
        // agentInfo and updates the label, while Cancel changes nothing.
        timeIntervalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                hideKeyboard(ActSaveSearchAgent.this);
                final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                String time = "" + timeCodes[0];
                try {
                    // Falls back to the first code when emailFrequency is absent. If agentInfo
                    // itself is missing, the exception leaves the same first-code default.
                    time = searchJson.getJSONObject("agentInfo").optString("emailFrequency", timeCodes[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A case-insensitive match chooses the preselected row, and an unknown code
                // preselects row 0. For example, a stored code equal to timeCodes[1] preselects
                // row 1.
                int checkeditem = 0;
                for (int i = 0; i < timeCodes.length; i++) {
                    if (time.equalsIgnoreCase(timeCodes[i])) {
                        checkeditem = i;
                        break;
                    }
                }
                // single-choice list mode
                builder.items(timeLabels, checkeditem);
                builder.title(getResources().getString(R.string.leftsvsemail));
                builder.positiveAction(getString(R.string.ok));
                builder.negativeAction(getString(R.string.cancel));
                final Dialog dialog = builder.build(ActSaveSearchAgent.this);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // JSONObject.put returns the same object, so agentInfo is changed in
                            // place and the outer put stores it again under the same key.
                            searchJson.put("agentInfo", searchJson.getJSONObject("agentInfo").put("emailFrequency", timeCodes[builder.getSelectedIndex()]));
                            intervalText.setText(timeLabels[builder.getSelectedIndex()]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The same flow as the email dialog, but for push frequency. The preselection falls back
        // to pushCodes[0] here, although onCreate defaults a missing value to pushCodes[1].
        pushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                hideKeyboard(ActSaveSearchAgent.this);
                final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                String time = "" + pushCodes[0];
                try {
                    time = searchJson.getJSONObject("agentInfo").optString("pushNotificationFrequency", pushCodes[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int checkeditem = 0;
                for (int i = 0; i < pushCodes.length; i++) {
                    if (time.equalsIgnoreCase(pushCodes[i])) {
                        checkeditem = i;
                        break;
                    }
                }
                // single-choice list mode
                builder.items(pushLabels, checkeditem);
                builder.title(getResources().getString(R.string.leftsvspush));
                builder.positiveAction(getString(R.string.ok));
                builder.negativeAction(getString(R.string.cancel));
                final Dialog dialog = builder.build(ActSaveSearchAgent.this);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // The selected index indexes both pushCodes and pushLabels, which is
                            // why the two arrays must stay parallel.
                            searchJson.put("agentInfo", searchJson.getJSONObject("agentInfo").put("pushNotificationFrequency", pushCodes[builder.getSelectedIndex()]));
                            pushText.setText(pushLabels[builder.getSelectedIndex()]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Checks run in order: an empty name, then a name that fails Utility.textInputPattern,
        // then connectivity. Only when all pass is searchJson finalized and sent.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(ActSaveSearchAgent.this);
                String searchName = nameField.getText().toString().trim();
                if (searchName.length() == 0) {
                    // Focus moves before the error is set because the field's focus listener
                    // clears errors on any focus change. Reversing these two lines would erase the
                    // error as soon as it appeared.
                    timeIntervalLayout.requestFocus(); //dummy focus
                    nameField.setError(getString(R.string.emptySvAgtName));
                } else if (!Utility.textInputPattern.matcher(searchName).matches()) {
                    timeIntervalLayout.requestFocus();
                    nameField.setError(getString(R.string.invalidSvAgtName));
                } else if (InternetConnectionChangeReceiver.isConnected()) {
                    try {
                        JSONObject agtObj = searchJson.getJSONObject("agentInfo");
                        searchJson.put("name", searchName);
                        // With an id, a local agent is sent as new, while a server agent becomes
                        // an update with the id in the body. SendSearchAgent later moves that id
                        // into the URL.
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("idSearchAgent"))) {
                            if(fromLocalAgent)
                                isEditMode = false;
                            else{
                                isEditMode=true;
                                searchJson.put("id", getIntent().getStringExtra("idSearchAgent"));
                            }
                        }
                        // The three switch states are copied into agentInfo only at this point,
                        // which is why their change listeners are empty.
                        agtObj.put("showAgentToDealer", dealerSwitch.isChecked());
                        agtObj.put("isActive",activeSwitch.isChecked());
                        agtObj.put("notificationFromNewAdsOnly",newAdsOnlySwitch.isChecked());
                        searchJson.put("agentInfo", agtObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // lastModifiedFrom is removed from the body before every send, in both modes.
                    searchJson.remove("lastModifiedFrom");
                    if(searchJson.has("powerClass")){
                        try {
                            // An array of power classes is reduced to its largest integer. For
                            // example, [2, 5, 3] becomes 5, and an empty array becomes -1.
                            if(searchJson.get("powerClass") instanceof JSONArray){
                                JSONArray arrp=searchJson.getJSONArray("powerClass");
                                int max=-1;
                                for(int j=0;j<arrp.length();j++){
                                    if(max<arrp.getInt(j))
                                        max=arrp.getInt(j);
                                }
                                searchJson.put("powerClass",max);
                            }
                           }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                    // When a region is selected, excludeCountry is dropped from the request.
                    if(searchJson.has("region")){
                        searchJson.remove("excludeCountry");
                    }
                    new SendSearchAgent().execute();
                } else {
                    Toast.makeText(ActSaveSearchAgent.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Finds the label for a stored sort. If sortBy is found at index k and sortOrder matches
        // sortOrdersAlt[k], label k is shown. Otherwise index k+1 is tried, for a field listed
        // twice with two orders. If neither matches, the label stays unchanged.
        boolean searchFromObjectKeyCheck = searchJson.has("sortBy");
        try {
            if (searchFromObjectKeyCheck) {
                String selectedSortBy = searchJson.getString("sortBy");
                String selectedSortOrder = searchJson.optString("sortOrder", "");
                int sortByIndex = sortLabelslist.indexOf(selectedSortBy);

                // A stored closest sort is rewritten to entry 3 of the alternative arrays, both in
                // the JSON and in the label.
                if (selectedSortBy.equalsIgnoreCase("closest")) {
                    searchJson.put("sortOrder", Utility.sortOrdersAlt[3]);
                    searchJson.put("sortBy", Utility.sortFieldsAlt[3]);
                    sortText.setText(sortLabels[3]);
                } else if (sortByIndex >= 0) {
                    if (sortOrderlist.get(sortByIndex).equalsIgnoreCase("" + selectedSortOrder)) {
                        sortText.setText(sortLabels[sortByIndex]);
                    } else {
                        try {
                            // indexOf returns the first occurrence. So if a field sits at
                            // positions 0 and 1 and the stored order equals the one at 1, the
                            // label at 1 is shown. An index past the end throws and is caught.
                            if (sortOrderlist.get(sortByIndex + 1).equalsIgnoreCase("" + selectedSortOrder)) {
                                sortText.setText(sortLabels[sortByIndex + 1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                // A search without sortBy gets entry 3 of each array written in, so a sort is
                // always sent.
                searchJson.put("sortOrder", Utility.sortOrdersAlt[3]);
                searchJson.put("sortBy", Utility.sortFieldsAlt[3]);
                sortText.setText(sortLabels[3]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shows sortLabels in a plain dialog. A tap stores the matching field and order and closes
        // the dialog.
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                hideKeyboard(ActSaveSearchAgent.this);
                final android.app.Dialog dialog =  new android.app.Dialog(ActSaveSearchAgent.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.searchresult_sortdialog);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button cancel = (Button) dialog.findViewById(R.id.peruuta);
                cancel.setTypeface(Utility.fontTypeface);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                android.widget.TextView tvTitle = (android.widget.TextView) dialog.findViewById(R.id.title_name);
                tvTitle.setTypeface(Utility.fontTypeface);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                ListView listview = (ListView) dialog.findViewById(R.id.sortlistView);
                final MyListAdapter adapter = new MyListAdapter(ActSaveSearchAgent.this,sortLabels);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        final String selectedLocation = (String)adapter.getItem(position);
                        // The list shows sortLabels, and the clicked position indexes
                        // Utility.sortFieldsAlt and sortOrdersAlt directly. All three arrays must
                        // therefore keep the same length and order.
                        final String sivuval=Utility.sortFieldsAlt[position];
                        String paikkaval=(String)adapter.getItem(position);
                        dialog.dismiss();
                        sortText.setText(paikkaval);
                        try{
                            searchJson.put("sortOrder",Utility.sortOrdersAlt[position]);
                            searchJson.put("sortBy",Utility.sortFieldsAlt[position]);
                                } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        // Stores the current name, id and switch states, then reopens Search with the updated
        // JSON. CLEAR_TOP with SINGLE_TOP reuses an existing Search instance in the task, and this
        // activity is not finished here.
        goToEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchName = nameField.getText().toString().trim();
                try {
                    JSONObject agtObj = searchJson.getJSONObject("agentInfo");
                    searchJson.put("name", searchName);
                    // With the Android org.json JSONObject, putting a null value removes the key,
                    // so a missing id extra clears any id in the body.
                    searchJson.put("id", getIntent().getStringExtra("idSearchAgent"));
                    agtObj.put("showAgentToDealer", dealerSwitch.isChecked());
                    agtObj.put("isActive",activeSwitch.isChecked());
                    agtObj.put("notificationFromNewAdsOnly",newAdsOnlySwitch.isChecked());
                    searchJson.put("agentInfo", agtObj);
                }catch(Exception e){
                    e.printStackTrace();
                }
                Intent searchedit = new Intent(ActSaveSearchAgent.this, Search.class);
                searchedit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                searchedit.putExtra("editadvResponse", "" + searchJson);
                // String concatenation turns a null fullSearchJson into the text "null".
                searchedit.putExtra("fullSrchJsonfortxtvalue", "" + fullSearchJson);
                searchedit.putExtra("fromActAgent",true);
                startActivity(searchedit);


            }
        });

        // At startup, focus is given to the interval row.
        timeIntervalLayout.requestFocus();
    }

    @Override
    public void onDestroy() {
        // When the screen is destroyed, its name is stored in Utility.lastSearchText.
        Utility.lastSearchText="ActSaveSearchAgent";
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Utility.lastPageUrl = "ActSaveSearchAgent";
        super.onResume();
    }

    @Override
    public void onLocationChanged() {
    }

    /**
     * Sends searchJson and reports back through fields, not the return value. errornumFail is set
     * only when an exception escapes the request code, and msgemailagt holds either the success
     * text or server error text.
     */
    public class SendSearchAgent extends AsyncTask<String,Void,String> {
        /**
         * Created together with the task. Because an AsyncTask instance can run only once, each
         * save uses a new task and a new dialog.
         */
        public final android.app.Dialog progressDialog = new android.app.Dialog(ActSaveSearchAgent.this,com.rey.material.R.style.Material_App);
        public String errornumFail="";
        public String msgemailagt="";
        public RestClient client;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // A non-cancellable progress dialog blocks further input until onPostExecute dismisses
            // it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... data) {
            try {
                String url=Url.savedSearchBareUrl;
                client = new RestClient(url);
                JSONObject response = new JSONObject();
                searchJson.remove("excludeHidden");
                // Create mode POSTs to the bare URL. Edit mode PUTs to bare URL plus "/" plus id
                // after stripping id, userId, uuid and queryString from the body. A missing id
                // throws here and ends up as errornumFail.
                if (!isEditMode) {
                    response = client.postJson(url, searchJson);
                } else {
                    url += "/" + searchJson.get("id");
                    searchJson.remove("id");
                    searchJson.remove("userId");
                    searchJson.remove("uuid");
                    searchJson.remove("queryString");
                    response = client.putJson(url, searchJson);
                }

                // Status codes not listed here leave msgemailagt empty. The edit path then shows
                // an empty dialog, and the create path passes an empty message on.
                switch (client.responseCode) {
                    case 200:
                        msgemailagt=getString(R.string.msgsuccsavedagent);
                        break;
                    case 404:
                    case 422:
                        try {
                            // Each key other than status overwrites the message, so the value kept
                            // is the one from the last such key in iteration order.
                            Iterator<?> keys = response.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                if (!key.equalsIgnoreCase("status")) {
                                    msgemailagt=""+response.get(key);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // After a token refresh the request is repeated once with the body already
                    // stripped. The retry then reads its own status code, and a 404 on retry sets
                    // no message.
                    case 401:
                        try {
                            Utility.refreshAccessToken();
                            client = new RestClient(Url.savedSearchBareUrl);
                            if (!isEditMode) {
                                response = client.postJson(Url.savedSearchBareUrl,searchJson);
                            } else{
                                // the id was already removed from the body; url still carries it
                                response = client.putJson(url,searchJson);
                                }

                            switch (client.responseCode) {
                                case 200:
                                    msgemailagt ="" + getString(R.string.msgsuccsavedagent);
                                    break;
                                case 422:
                                    try {
                                        // On a retry 422, an error key wins. Otherwise every
                                        // value, status included, is joined with a newline after
                                        // each one.
                                        if (response.has("error"))
                                            msgemailagt=""+response.get("error");
                                        else {
                                            Iterator<?> keys = response.keys();
                                            while (keys.hasNext()) {
                                                String key = (String) keys.next();
                                                msgemailagt =msgemailagt+response.get(key)+"\n";
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                }

            } catch (Exception e) {
                e.printStackTrace();
                errornumFail= getString(R.string.somethingwrong);
            }
            // Always returns null. onPostExecute reads errornumFail, msgemailagt and client
            // instead.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if( progressDialog != null){
                progressDialog.dismiss();
            }
            if (errornumFail.trim().length()>0) {
                showMessage(ActSaveSearchAgent.this,errornumFail);
            } else {
                if(isEditMode){
                    showMessage(ActSaveSearchAgent.this,""+msgemailagt);
                    Utility.agentUpdated=true;
                    }
                else {
                    if(fromLocalAgent){
                        try {
                            // client belongs to the last request made, so after a 401 this checks
                            // the status of the retry. Only a 200 deletes the local copy, matched
                            // by _id in srchtab.
                            if (client.responseCode == 200) {
                                String localIdCheck = getIntent().getStringExtra("idSearchAgent");
                                Database database = new Database(ActSaveSearchAgent.this);
                                database.openDatabase();
                                database.database.delete("srchtab", "_id=?", new String[]{String.valueOf(localIdCheck)});
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    // CLEAR_TOP with SINGLE_TOP brings an existing Savedsearch forward with the
                    // message in savSearchMsg, after which this screen finishes.
                    Intent returntosavedSrch = new Intent();
                    returntosavedSrch.setClass(ActSaveSearchAgent.this, Savedsearch.class);
                    returntosavedSrch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    returntosavedSrch.putExtra("savSearchMsg", "" + msgemailagt);
                    startActivity(returntosavedSrch);
                    overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);
                    MyApplication.trackEvent(getString(R.string.gacat_hakuagent),
                            getString(R.string.gaact_hakuagen), "");
                    Bundle videoPlayerAnalytics = new Bundle();
                    MyApplication.logEvent(videoPlayerAnalytics,
                            "create_search_agent");
                    finish();
                }
            }
        }
    }

    /**
     * Loads the user's saved searches to count the active ones, stores the count, and enforces the
     * limit of four on the switch.
     */
    public class SavedAsync extends  AsyncTask<String,Void, JSONArray> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        public int activeAdCount = 0;
        @Override
        public JSONArray doInBackground(String... params) {
            JSONArray response = new JSONArray();
            try {
                RestClient client = new RestClient(Url.savedSearchesUrl);
                String nomoikdata = client.getJsonArrayString(Url.savedSearchesUrl);
                switch (client.responseCode) {
                    case 200:
                        // Only a 200 body is parsed; any other status except 401 yields an empty
                        // array and a count of 0.
                        response = new JSONArray(nomoikdata);
                        break;
                    case 401:
                        try {
                            Utility.refreshAccessToken();
                            client = new RestClient(Url.savedSearchesUrl);
                            // The retry body is parsed whatever the retry's status was. A body
                            // that is not an array throws, is caught, and leaves the empty array.
                            nomoikdata = client.getJsonArrayString(Url.savedSearchesUrl);
                            response = new JSONArray(nomoikdata);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        response = new JSONArray();
                        break;
                }
                for (int i = 0; i < response.length(); i++) {
                    // An element without agentInfo throws and ends the loop. The count gathered up
                    // to that point is kept.
                    if (response.getJSONObject(i).getJSONObject("agentInfo").optBoolean("isActive"))
                        activeAdCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        public void onPostExecute(JSONArray s) {
            super.onPostExecute(s);
            // The count is stored even after a failed request, in which case it is 0.
            Utility.saveActiveAgentNum(activeAdCount);
            // At four or more the new agent is forced off, even if the user turned it on while the
            // list was loading. Below four the notice is hidden, whatever the switch state is.
            if (activeAdCount >= 4 ) {
                activeSwitch.setCheckedImmediately(false);
                agentLimitLayout.setVisibility(View.VISIBLE);
            }else
                agentLimitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps search keys to localized labels. A failure partway through still returns the entries
     * added so far.
     */
    public JSONObject buildLabelJson() {
        JSONObject labelResponse = new JSONObject();
        try {
            labelResponse.put("postedBy", getResources().getString(R.string.myyja));
            labelResponse.put("bikeType", getResources().getString(R.string.ajoneuvolaji));
            labelResponse.put("bodyType", getResources().getString(R.string.tyyppi));
            labelResponse.put("make", getResources().getString(R.string.merkkii));
            labelResponse.put("model", getResources().getString(R.string.malli));
            labelResponse.put("modelType", getResources().getString(R.string.mallitarkenne));
            labelResponse.put("priceTo", getResources().getString(R.string.hinta));
            labelResponse.put("weekPriceTo", getResources().getString(R.string.priceweek));
            labelResponse.put("dayPriceTo", getResources().getString(R.string.priceday));
            labelResponse.put("roadWorthy", getResources().getString(R.string.tiel));
            labelResponse.put("yearTo", getResources().getString(R.string.vuosimalli));
            labelResponse.put("kilometersTo", getResources().getString(R.string.mittarilukemaKM));
            labelResponse.put("hoursTo", getResources().getString(R.string.mittarilukemaHR));
            labelResponse.put("engineSizeTo", getResources().getString(R.string.moottorin));
            labelResponse.put("fuelType", getResources().getString(R.string.moottorin_tyyppi));
            labelResponse.put("gearType", getResources().getString(R.string.vaihteisto));
            labelResponse.put("driveType", getResources().getString(R.string.vetotapa));
            labelResponse.put("powerClass", getResources().getString(R.string.teho));
            labelResponse.put("isRegistered", getResources().getString(R.string.lblregStatus));
            labelResponse.put("trackWidthTo",getResources().getString(R.string.lbltrkwidth));
            labelResponse.put("undrivenVehicle",getResources().getString(R.string.lblswtundriven));
            labelResponse.put("coSeater",getResources().getString(R.string.lblswtcoseater));
            labelResponse.put("coolingType",getResources().getString(R.string.jaahdytys));
            labelResponse.put("firstRegistrationMonth", getResources().getString(R.string.kayttoonottopalivatxt));
            labelResponse.put("region", getResources().getString(R.string.label_sijanti));
            labelResponse.put("town", getResources().getString(R.string.label_accurlocation));
            labelResponse.put("accessories", getResources().getString(R.string.varusteet));
            labelResponse.put("color", getResources().getString(R.string.vari));
            labelResponse.put("colorType", getResources().getString(R.string.varityyppi));
            labelResponse.put("isPriced", getResources().getString(R.string.normaali));
            labelResponse.put("vatDeduct", getResources().getString(R.string.lblvat));
            labelResponse.put("taxFree", getResources().getString(R.string.taxfree));//tax free
            labelResponse.put("maxDaysSinceModification", getResources().getString(R.string.lbllstUpdtd));
            labelResponse.put("ifWarranty", getResources().getString(R.string.erityistakuuttxt));
            labelResponse.put("searchText", getResources().getString(R.string.hakusana));

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return labelResponse;
    }

    // Builds an HTML summary of the search criteria
    public void showSearchDescription() {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < searchKeys.length; i++) {
            // excludeCountry adds no line of its own; it stands for the location row. Excluded
            // with no region or town, it shows an outside-Finland location. Otherwise it shows an
            // all-locations row when fullSearchJson has no country and an empty or missing region.
            if(searchKeys[i].equalsIgnoreCase("excludeCountry")){
                if(searchJson.has("excludeCountry")&&!searchJson.has("region")&&!searchJson.has("town")){
                    description.append("<br/><b>" + labelJson.optString("region", "") + ": </b>" + getResources().getString(R.string.lbl_outoffinland));
                }else {
                    try {
                        if (!fullSearchJson.has("country") && (!fullSearchJson.has("region") || (fullSearchJson.has("region") && fullSearchJson.getString("region").trim().length() == 0))) {
                            description.append("<br/><b>" + getResources().getString(R.string.label_sijanti) + ": </b>" + getString(R.string.kaikki) + " ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            if (fullSearchJson.has(searchKeys[i])) {
                try {
                    String searchKeyValue = fullSearchJson.get(searchKeys[i]) + "";
                    if("priceTo".equalsIgnoreCase(searchKeys[i])) { //price
                        if(!searchKeyValue.trim().isEmpty()) {
                            // Only the text after the first colon is kept. For example, "a:b"
                            // becomes "b", and with no colon indexOf gives -1, so the whole string
                            // is kept. An empty price adds nothing, not even its label.
                            searchKeyValue = searchKeyValue.substring(searchKeyValue.indexOf(":") + 1, searchKeyValue.length());
                            description.append("<br/><b>" + labelJson.optString(searchKeys[i], "") + ": </b>" + searchKeyValue);
                            String temp = "";
                            // Set price flags are added in parentheses after the price. For
                            // example, isPriced and taxFree both true add " (isPriced label,
                            // taxFree label)".
                            if (searchJson.optBoolean("isPriced", false)){
                                temp += labelJson.optString("isPriced", "");
                            }
                            if (searchJson.optBoolean("taxFree", false)) {
                                if (temp.length() > 0)
                                    temp = temp + ", ";
                                temp = temp + labelJson.optString("taxFree", "");
                            }
                            if (searchJson.optBoolean("vatDeduct", false)) {
                                if (temp.length() > 0)
                                    temp = temp + ", ";
                                temp = temp + labelJson.optString("vatDeduct", "");
                            }
                            if (temp.trim().length() > 0)
                                temp = " (" + temp + ")";
                            description.append(temp);
                        }
                    }else {
                        // A JSON null concatenates to the text "null", so both null and blank
                        // values are skipped.
                        if(searchKeyValue.equalsIgnoreCase("null")||searchKeyValue.trim().isEmpty()) continue;
                        // Free text and range keys ending in "To" are trimmed to the text after
                        // the first colon.
                        if("searchText".equalsIgnoreCase(searchKeys[i])||searchKeys[i].endsWith("To")||searchKeys[i].contains("inspection")||searchKeys[i].contains("firstRegMonth"))
                            searchKeyValue = searchKeyValue.substring(searchKeyValue.indexOf(":") + 1, searchKeyValue.length());
                        if("make".equalsIgnoreCase(searchKeys[i])) {
                            // includeMakeModel in searchJson decides between the excluded-makes
                            // heading and the plain one. If it is missing, getString throws and
                            // this key is skipped.
                            String getfromAdvsearch=searchJson.getString("includeMakeModel");
                            if(getfromAdvsearch.equalsIgnoreCase("false"))
                                description.append( "<br/><b>Poissuljetut merkit : </b>" + searchKeyValue);
                            else
                                description.append( "<br/><b>Merkki : </b>" + searchKeyValue);

                        }else if("model".equalsIgnoreCase(searchKeys[i])){
                            String getfromAdvsearch=searchJson.getString("includeMakeModel");
                            if(getfromAdvsearch.equalsIgnoreCase("false"))
                                description.append( "<br/><b>Poissuljetut mallit : </b>" + searchKeyValue);
                            else
                                description.append( "<br/><b>Malli : </b>" + searchKeyValue);
                        }
                        else if("region".equalsIgnoreCase(searchKeys[i])&&searchJson.has("country")) {
                            // A region line applies only when searchJson has country. A region
                            // without country falls through to the generic branch below.
                            description.append("<br/><b>" + labelJson.optString(searchKeys[i], "") + ": </b>" + searchKeyValue);
                            JSONArray countries = searchJson.getJSONArray("country");
                            // 73 is the country id of Finland
                            if (countries.length() > 0 && countries.getInt(0) != 73)
                                description.append(", " + getResources().getString(R.string.lbl_outoffinland) + "");
                        }
                        else if("town".equalsIgnoreCase(searchKeys[i])&&fullSearchJson.has("country")) {
                            description.append("<br/><b>" + labelJson.optString(searchKeys[i], "") + ": </b>" + searchKeyValue);
                            if (fullSearchJson.getString("country").length() > 0)
                                description.append(", " + fullSearchJson.getString("country") + "");
                        }
                        else if("country".equalsIgnoreCase(searchKeys[i])){
                            // Countries are listed only when there is neither a region nor a town,
                            // and then under the town label.
                            if(searchJson.has("region")||searchJson.has("town"))
                                continue;
                            JSONArray countries = searchJson.getJSONArray("country");
                            int leng;
                            // The loop stops at the first id 73. For example, [12, 73] stops at 1,
                            // which is below the length, so nothing is shown. [12] ends at 1,
                            // equal to the length, so the line is added.
                            for (leng = 0; leng < countries.length(); leng++) {
                                if (countries.getInt(leng) == 73)
                                    break;
                            }
                           if (leng >= countries.length()) {
                                description.append("<br/><b>" + labelJson.optString("town", "") + ": </b>" + searchKeyValue);
                            }
                        }
                        else {
                            // These two flags show the localized yes text instead of their raw
                            // value. Any other key shows its value with a trailing space.
                            description.append("undrivenVehicle".equalsIgnoreCase(searchKeys[i]) || "coSeater".equalsIgnoreCase(searchKeys[i])?"<br/><b>" + labelJson.optString(searchKeys[i], "") + ": </b>" + getResources().getString(R.string.actionYes):
                                    "<br/><b>" + labelJson.optString(searchKeys[i], "") + ": </b>" + searchKeyValue + " ");
                        }
                    }
                }catch(Exception e){
                        // A failure on one key skips only that key, and the loop goes on to the
                        // rest.
                        e.printStackTrace();
                        continue;
                }
            }
        }
        TextView tvDescription = (TextView) findViewById(R.id.tvEdsrchdesc);
        // Any text already in the view is replaced by the rendered summary.
        tvDescription.setText(Html.fromHtml(""+description));
    }
    /**
     * Unlike showMessage, the back path sets agentScreenClosed in both create and edit mode before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        Utility.agentScreenClosed=true;
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        switch (i.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.action_addpost:
                // The done menu item runs the same validation and save path as the save button.
                saveButton.performClick();
                return true;

            default:
                return super.onOptionsItemSelected(i);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        switch (requestCode) {
            // A denial for which the system would no longer show a rationale opens the app's
            // permission dialog. A denial that can still be explained shows a toast.
            case 707:
                if (grantResult.length > 0 && grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                    if(!shouldShowRequestPermissionRationale(permission[0]))
                        Utility.showPermissionDialog(ActSaveSearchAgent.this,permission);
                    else
                        Toast.makeText(ActSaveSearchAgent.this,getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                }

                break;
        }
    }
}
