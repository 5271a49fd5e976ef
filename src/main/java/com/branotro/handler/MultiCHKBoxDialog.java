/*
 * A multi-select dialog for one Search filter. The constructor reads the title, options API key,
 * parameter key and string-or-integer mode from the target view's JSON tag, and preloads the codes
 * or ids already in Search.searchParams. onCreate adds an "any" header radio and starts an async
 * options request. onTaskComplete turns the response into choices, marks the preloaded ones and
 * attaches the adapter. On any dismiss except the Cancel action, the checked items are written
 * into searchParams, defaultValues, configJson and defaultParams under that key, the target text
 * is updated and Search recounts. The activity must be a Search.
 */
package com.branotro.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.models.BeanItemChoice;
import com.branotro.util.AsyncHttpsRequestManage;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.MultipCHKBoxAdapter;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiCHKBoxDialog extends Dialog implements CompleteTaskListner {

    public final TextView targetView;
    /**
     * Parallel result lists. Ids are used in integer mode and codes in string mode. Names hold the
     * shown labels, and labels hold the default text from "name" or "en".
     */
    public final ArrayList selectedIds, selectedNames, selectedLabels, selectedCodes;
    public String jsonArrayKey;
    public ListView listView;
    public final Activity activity;
    public View headerView;
    public String title = "";
    public ArrayList choices;
    public MultipCHKBoxAdapter adapter;
    public RadioButton eiValiaRadio;
    public JSONArray savedArray;
    public String apiKeyName = "";
    public boolean useStringValues;
    public String requestUrl = "";
    public boolean cancelled;
    /**
     * Passed to the request handler with the options request.
     */
    public final int requestCode = 1;
    public RelativeLayout progressLayout;
    /**
     * These record the first preselected entry, by its position in the response array, so the list
     * can scroll to it.
     */
    public boolean selectionFound = false;
    public int firstCheckedIndex = 0;

    public MultiCHKBoxDialog(final Activity activity, int theme, final TextView targetView) {
        super(activity, theme);
        this.activity = activity;
        this.targetView = targetView;

        selectedIds = new ArrayList();
        selectedNames = new ArrayList();
        selectedLabels = new ArrayList();
        selectedCodes = new ArrayList();
        try {
            JSONObject jObj = new JSONObject(targetView.getTag().toString());
            title = jObj.getString("title");
            apiKeyName = jObj.getString("apikeyname");
            jsonArrayKey = jObj.getString("jArrayKey");
            // reqStrVal picks string codes ("code") over integer ids ("id") for storing
            // selections; it defaults to false.
            useStringValues = jObj.optBoolean("reqStrVal", false);
            savedArray = new JSONArray();
            // If the key is absent nothing is preselected, and the "any" radio starts checked.
            if (((Search) activity).searchParams.has(jsonArrayKey)) {
                savedArray = ((Search) activity).searchParams.getJSONArray(jsonArrayKey);
                if (useStringValues) {
                    for (int i = 0; i < savedArray.length(); i++) {
                        selectedCodes.add((savedArray.getString(i)));
                    }
                } else {
                    for (int i = 0; i < savedArray.length(); i++) {
                        selectedIds.add((savedArray.getInt(i)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.detailshow);
        // Width -1 and height -2 are the ViewGroup MATCH_PARENT and WRAP_CONTENT values.
        layoutParams(-1, -2);
        progressLayout = (RelativeLayout) findViewById(R.id.myrelatiview);

        listView = (ListView) findViewById(R.id.listView);
        // The layout's own buttons are hidden in favour of the dialog's positive and negative
        // actions.
        findViewById(R.id.iv_ok).setVisibility(View.GONE);
        findViewById(R.id.iv_cancel).setVisibility(View.GONE);
        TextView titleTxt = (TextView) findViewById(R.id.title_name);

        choices = new ArrayList();

        titleTxt.setText(title);
        this.positiveAction(activity.getString(R.string.ok));
        // OK only dismisses; saving happens in the dismiss listener. That means back and
        // outside-touch dismissals save as well, since cancelled stays false for them.
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        this.negativeAction(activity.getString(R.string.cancel));
        this.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // cancelled is set only here. When it is true the dismiss listener saves nothing,
                // so this button leaves the earlier selection in place.
                cancelled = true;
                dismiss();
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (!cancelled) {
                    String convkey = jsonArrayKey;
                    Context convContext = activity;
                    // All four lists are rebuilt from the adapter's checked items, so they reflect
                    // only what is checked now.
                    selectedNames.clear();
                    selectedLabels.clear();
                    selectedIds.clear();
                    selectedCodes.clear();
                    // A null adapter means the options never loaded. Then nothing is saved and no
                    // recount happens.
                    if (adapter != null) {
                        if (useStringValues) {
                            for (int i = 0; i < adapter.items.size(); i++) {
                                if (((BeanItemChoice) adapter.items.get(i)).selected) {
                                    selectedCodes.add(((BeanItemChoice) adapter.items.get(i)).subtitle);
                                    selectedNames.add(((BeanItemChoice) adapter.items.get(i)).label);
                                    selectedLabels.add(((BeanItemChoice) adapter.items.get(i)).defaultText);
                                }
                            }
                        } else {
                            for (int i = 0; i < adapter.items.size(); i++) {
                                if (((BeanItemChoice) adapter.items.get(i)).selected) {
                                    selectedIds.add(((BeanItemChoice) adapter.items.get(i)).count);
                                    selectedNames.add(((BeanItemChoice) adapter.items.get(i)).label);
                                    selectedLabels.add(((BeanItemChoice) adapter.items.get(i)).defaultText);
                                }
                            }
                        }

                        // ArrayList.toString gives "[a, b]", so stripping the brackets yields "a,
                        // b".
                        String items = selectedNames.toString().replace("[", "").replace("]", "");
                        targetView.setText(items);
                        targetView.setVisibility(View.VISIBLE);
                        // The key is cleared in all four stores first, so an empty selection
                        // leaves searchParams without it.
                        try {
                            ((Search) convContext).searchParams.remove(convkey);
                            ((Search) convContext).defaultValues.put(convkey, "");
                            ((Search) convContext).configJson.remove(convkey);
                            ((Search) convContext).defaultParams.remove(convkey);
                            JSONArray filteredArray;
                            if (useStringValues) {
                                // searchParams only gets the key when at least one item is
                                // checked.
                                if (selectedCodes.size() > 0) {
                                    filteredArray = new JSONArray(selectedCodes);
                                    ((Search) convContext).searchParams.put(convkey, filteredArray);
                                }
                            } else {
                                if (selectedIds.size() > 0) {
                                    filteredArray = new JSONArray(selectedIds);
                                    ((Search) convContext).searchParams.put(convkey, filteredArray);
                                }
                            }
                            ((Search) convContext).defaultValues.put(convkey, selectedNames.toString().replace("[", "").replace("]", ""));
                            ((Search) convContext).configJson.put(convkey, new JSONArray(selectedNames));
                            ((Search) convContext).defaultParams.put(convkey, new JSONArray(selectedLabels));
                            // An empty selection resets the stored display text to "".
                            if (targetView.getText().toString().trim().length() == 0)
                                ((Search) convContext).defaultValues.put(convkey, "");

                            // Changing the bike type resets the make and model selection
                            if (convkey.equalsIgnoreCase("bikeType")) {
                                ((Search) convContext).allData.clear();
                                ((Search) convContext).defaultValues.put("make", "");
                                ((Search) convContext).defaultValues.put("model", "");
                                ((Search) convContext).searchParams.remove("make");
                                ((Search) convContext).searchParams.remove("model");
                                ((Search) convContext).searchParams.remove("modelType");
                                ((Search) convContext).itemBrandText.setText("");
                                ((Search) convContext).modelTypeValue.setText("");
                                ((Search) convContext).modelTypeLayout.setVisibility(View.GONE);
                                ((Search) convContext).itemVariantText.setText("");
                                ((Search) convContext).modelLayout.setVisibility(View.GONE);
                                ((Search) convContext).makeModelLabel.setText(convContext.getResources().getString(R.string.merkkiandmalli));

                            }
                        } catch (Exception ignore) {
                            // Any JSON failure is printed, and the recount below still runs.
                            ignore.printStackTrace();
                        }
                        ((Search) convContext).countSearchResults();
                    }
                }
            }
        });

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.layout_eivalia, null, false);
        // The header takes list position 0, so adapter item i is shown at list position i+1.
        listView.addHeaderView(headerView);

        eiValiaRadio = (RadioButton) headerView.findViewById(R.id.rbEiValia);

        // For fuelType and gearType the header radio gets a different label.
        if (jsonArrayKey.equalsIgnoreCase("fuelType") ||
                jsonArrayKey.equalsIgnoreCase("gearType")) {
            eiValiaRadio.setText(activity.getResources().getString(R.string.kaikki));
        }
        // Choosing the header unchecks every choice and redraws the list.
        eiValiaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                for (int j = 0; j < choices.size(); j++) {
                    ((BeanItemChoice) choices.get(j)).selected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The header radio starts checked only when nothing was preloaded for the current mode.
        if (useStringValues) {
            if (selectedCodes != null && selectedCodes.size() == 0) {
                eiValiaRadio.setCheckedImmediately(true);
            } else
                eiValiaRadio.setCheckedImmediately(false);
        } else {
            if (selectedIds != null && selectedIds.size() == 0) {
                eiValiaRadio.setCheckedImmediately(true);
            } else
                eiValiaRadio.setCheckedImmediately(false);
        }

        // The URL is the options base plus the tag's apikeyname, and the response comes back
        // through onTaskComplete.
        requestUrl = Url.optionsUrl + apiKeyName;
        AsyncHttpsRequestManage handler = new AsyncHttpsRequestManage(activity, requestUrl, this, requestCode, false);
        handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public final void onTaskComplete(JSONArray obj) {
        try {

            // String concatenation turns a null array into "null", so this check also covers a
            // null response, which leaves choices empty.
            if ((obj + "").equalsIgnoreCase("null")) {
                // no data found
            } else {
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject jObj = obj.getJSONObject(i);
                    String labelName = "";
                    String defaultName = "";
                    // When "name" exists it serves as both label and default. Otherwise the label
                    // comes from the current language key and the default from "en".
                    if (jObj.has("name")) {
                        labelName = jObj.getString("name");
                        defaultName = jObj.getString("name");
                    } else {
                        labelName = jObj.getString(Utility.languageCode);
                        defaultName = jObj.getString("en");
                    }
                    // Entries with this exact label, ignoring case, are skipped entirely.
                    if (!labelName.equalsIgnoreCase("Ei saatavilla")) {
                        BeanItemChoice item = new BeanItemChoice();
                        String code = "";
                        // In string mode count stays 0, so the id filter below never drops a
                        // string-mode item.
                        int count = 0;
                        if (useStringValues) {
                            code = jObj.getString("code");
                            item.subtitle = code;
                        } else {
                            count = jObj.getInt("id");
                            item.count = count;
                        }
                        item.label = labelName;
                        item.defaultText = defaultName;
                        // firstCheckedIndex counts positions in the response, including entries
                        // skipped or filtered out. It can therefore differ from the item's
                        // position in the adapter.
                        if ((useStringValues && selectedCodes.contains(code)) || (!useStringValues && selectedIds.contains(count))) {
                            if (!selectionFound) {
                                selectionFound = true;
                                firstCheckedIndex = i;
                            }
                            item.selected = true;
                        } else
                            item.selected = false;
                        // Id 46 is always left out, id 45 only from body types
                        if ((!apiKeyName.equalsIgnoreCase("bodyType") || item.count != 45) && item.count != 46)
                            choices.add(item);
                    }
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // This runs even after a parse failure, so an empty list still replaces the spinner.
        progressLayout.setVisibility(View.GONE);
        adapter = new MultipCHKBoxAdapter();
        adapter.activity = activity;
        adapter.items = choices;
        // The adapter gets the header radio.
        adapter.selectAllRadio = eiValiaRadio;
        adapter.inflater = LayoutInflater.from(activity);
        listView.setAdapter(adapter);
        // Posted so the selection is applied after the list is laid out. The +1 skips the header,
        // and index 0 needs no scroll because the list already starts at the top.
        listView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (firstCheckedIndex > 0) {
                        listView.setSelection(firstCheckedIndex + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
