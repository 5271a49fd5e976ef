/*
 * An Android screen that edits an advanced-filter JSON object passed in by the launching intent
 * and returns it as the activity result. onCreate parses the "mainobj" and "mainobjTxtValue"
 * extras into filterValues (values) and displayValues (labels), then restores three switches and
 * the modification-date label from them. Switch changes write booleans straight into filterValues,
 * and tapping the date row opens the inner SingleChoiceDialog, which on dismissal stores or clears
 * the day count, a derived UTC timestamp and its label. onBackPressed, also reached from the home
 * and done menu items, sends both objects back as strings.
 */
package com.branotro.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branotro.models.BeanItemChoice;
import com.branotro.util.LocalDataStoredUtil;
import com.branotro.util.SingleChoiceRadioAdapter;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActivityAdvanceoption extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filter values sent back to the caller; replaced in onCreate when the intent carries them,
     * then changed by the switch listeners and the choice dialog.
     */
    public JSONObject filterValues = new JSONObject();
    /**
     * Text labels for the same keys as filterValues, so the caller can show the chosen option
     * without mapping values back to labels.
     */
    public JSONObject displayValues = new JSONObject();
    public TextView postingDateText;
    public Switch pricedSwitch;
    public Switch taxFreeSwitch;
    public Switch vatSwitch;

    /**
     * Moves the current time back by the given number of days and stores it under lastModifiedFrom
     * as an ISO-8601 string. The formatter's zone is set to UTC so the fields match the literal Z
     * suffix, and Locale.US keeps the digits ASCII. With days 0 the current instant is stored;
     * with 7 it is exactly one week earlier.
     */
    public final void setLastModifiedFromDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = sdf.format(calendar.getTime());
        try {
            filterValues.put("lastModifiedFrom", formatted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the date row registers this activity as its click listener, so this is the single
        // entry point for the choice dialog.
        if (v.getId() == R.id.RlmdfDate) {
            TextView anchor = postingDateText;
            int theme = com.rey.material.R.style.Material_App_Dialog_Simple_Light;
            final ArrayList<BeanItemChoice> choices = new ArrayList<>();

            // The first choice carries count -1; the dialog's dismissal treats a negative count as
            // clearing the filter rather than storing a day count.
            BeanItemChoice c0 = new BeanItemChoice();
            c0.label = getResources().getString(R.string.eivalia);
            c0.count = -1;
            c0.enabled = true;
            choices.add(c0);

            BeanItemChoice c1 = new BeanItemChoice();
            c1.label = getResources().getString(R.string.pstingModificationDate1);
            c1.count = 28;
            c1.enabled = true;
            choices.add(c1);

            BeanItemChoice c2 = new BeanItemChoice();
            c2.label = getResources().getString(R.string.pstingModificationDate2);
            c2.count = 14;
            c2.enabled = true;
            choices.add(c2);

            BeanItemChoice c3 = new BeanItemChoice();
            c3.label = getResources().getString(R.string.pstingModificationDate3);
            c3.count = 7;
            c3.enabled = true;
            choices.add(c3);

            BeanItemChoice c4 = new BeanItemChoice();
            c4.label = getResources().getString(R.string.pstingModificationDate4);
            c4.count = 3;
            c4.enabled = true;
            choices.add(c4);

            BeanItemChoice c5 = new BeanItemChoice();
            c5.label = getResources().getString(R.string.pstingModificationDate5);
            c5.count = 1;
            c5.enabled = true;
            choices.add(c5);

            // The anchor's tag, set in onCreate, tells the dialog which filter key to read and
            // write.
            new SingleChoiceDialog(anchor, theme, choices).show();
        }
    }

    /**
     * Puts both objects into the launching intent under the same extra names it arrived with, so
     * the caller reads the result the same way it sent the input.
     */
    @Override
    public final void onBackPressed() {
        Intent it = getIntent();
        it.putExtra("mainobj", "" + filterValues);
        it.putExtra("mainobjTxtValue", "" + displayValues);
        setResult(RESULT_OK, it);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activityadvanceoption);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ttlntfmoddt));

        pricedSwitch = (Switch) findViewById(R.id.swtNormaali);
        vatSwitch = (Switch) findViewById(R.id.swtvat);
        taxFreeSwitch = (Switch) findViewById(R.id.swtTaxFreeprice);

        // A parse failure is only logged: if the first object parses and the second fails,
        // filterValues keeps the parsed value while displayValues stays empty.
        if (getIntent().getStringExtra("mainobj") != null) {
            try {
                filterValues = new JSONObject(getIntent().getStringExtra("mainobj"));
                displayValues = new JSONObject(getIntent().getStringExtra("mainobjTxtValue"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ((RelativeLayout) findViewById(R.id.RlmdfDate)).setOnClickListener(this);
        postingDateText = (TextView) findViewById(R.id.tvPstngMdfctnDatetxt);

        // The tag tells the choice dialog which filter key it edits
        JSONObject tag = new JSONObject();
        try {
            tag.put("title", getResources().getString(R.string.lblntfmoddt));
            tag.put("jObjectkey", "maxDaysSinceModification");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog reads this tag back through toString and re-parses it, so the key must stay
        // under "jObjectkey".
        postingDateText.setTag(tag);

        // Rebuilds the label from the stored day count; a value getInt cannot read as a number
        // throws, which is only logged and leaves the label blank.
        if (filterValues.has("maxDaysSinceModification")) {
            try {
                int days = filterValues.getInt("maxDaysSinceModification");
                String label = LocalDataStoredUtil.getModificationDateLabel(this, days);
                postingDateText.setText(label);
                displayValues.put("maxDaysSinceModification", label);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Absent or non-boolean keys read as false. The switch listeners are attached only after
        // this restore, so setting the initial state never writes back into filterValues.
        if (filterValues.optBoolean("isPriced", false)) {
            pricedSwitch.setCheckedImmediately(true);
        } else {
            pricedSwitch.setCheckedImmediately(false);
        }

        if (filterValues.optBoolean("vatDeduct", false)) {
            vatSwitch.setCheckedImmediately(true);
        } else {
            vatSwitch.setCheckedImmediately(false);
        }

        if (filterValues.optBoolean("taxFree", false)) {
            taxFreeSwitch.setCheckedImmediately(true);
        } else {
            taxFreeSwitch.setCheckedImmediately(false);
        }

        // Writes the switch's current state on every change, so the key appears in the result only
        // after the first toggle unless it was already in the input.
        pricedSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch sw, boolean checked) {
                try {
                    filterValues.put("isPriced", pricedSwitch.isChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the label toggles the switch, which in turn fires the listener above and updates
        // filterValues.
        findViewById(R.id.txtNormaali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pricedSwitch.toggle();
            }
        });

        vatSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch sw, boolean checked) {
                try {
                    filterValues.put("vatDeduct", vatSwitch.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.txtvat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatSwitch.toggle();
            }
        });

        taxFreeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch sw, boolean checked) {
                try {
                    filterValues.put("taxFree", taxFreeSwitch.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.txtTaxFreeprice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxFreeSwitch.toggle();
            }
        });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both the up arrow and the done item finish through onBackPressed, so the result is set
        // before the activity closes.
        if (id == android.R.id.home || id == R.id.action_addpost) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The shared counter tracks how many activities are started; onStop marks the app as
        // backgrounded when it drops to zero.
        Utility.startedActivityCount++;
        if (Utility.isAppInBackground) {
            Utility.isAppInBackground = false;
        }
        Typeface tf = Utility.fontTypeface;
    }

    @Override
    public final void onStop() {
        super.onStop();
        Utility.startedActivityCount--;
        // Only the stop that brings the count to zero flips the flag, so switching between
        // activities of the app does not mark it as backgrounded.
        if (Utility.startedActivityCount == 0 && !Utility.isAppInBackground) {
            Utility.isAppInBackground = true;
        }
        Typeface tf = Utility.fontTypeface;
    }

    /**
     * Inner class so it can read and write the enclosing activity's filterValues and displayValues
     * directly.
     */
    public class SingleChoiceDialog extends Dialog {
        public final ArrayList<BeanItemChoice> choices;
        public final TextView anchorView;
        /**
         * The filter key taken from the anchor's tag; stays empty if the tag cannot be parsed.
         */
        public String fieldKey = "";
        /**
         * Set only by the negative button; any other dismissal keeps it false and therefore
         * applies the selection.
         */
        public boolean cancelled;
        public SingleChoiceRadioAdapter adapter;
        public ListView listView;
        /**
         * String form of the current stored value, compared against each choice to preselect one.
         */
        public String selectedValue = "";

        public SingleChoiceDialog(TextView anchor, int theme, ArrayList<BeanItemChoice> choices) {
            super(ActivityAdvanceoption.this, theme);
            this.choices = choices;
            this.anchorView = anchor;
            try {
                JSONObject tag = new JSONObject(anchor.getTag().toString());
                tag.getString("title");
                String key = tag.getString("jObjectkey");
                fieldKey = key;
                // An absent key yields "-1", which matches the first choice's count of -1; a
                // stored 14 is read back as "14" and matches the choice with count 14.
                selectedValue = filterValues.has(key) ? filterValues.getString(key) : "-1";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            contentView(R.layout.detailshow);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, making the dialog full width and as
            // tall as its content.
            getWindow().setLayout(-1, -2);
            listView = (ListView) findViewById(R.id.listView);
            findViewById(R.id.iv_ok).setVisibility(View.GONE);
            findViewById(R.id.iv_cancel).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_name)).setText(ActivityAdvanceoption.this.getResources().getString(R.string.shrtntfmoddt));
            ((RelativeLayout) findViewById(R.id.myrelatiview)).setVisibility(View.GONE);

            // Mark the choice matching the current value as selected
            int i = 0;
            // Marks only the first matching choice. Enabled choices match on their count as text,
            // disabled ones on their subtitle; every choice built in onClick is enabled, so only
            // the count comparison applies there.
            while (true) {
                if (i >= choices.size()) {
                    break;
                }
                if ((choices.get(i).enabled && selectedValue.equalsIgnoreCase("" + choices.get(i).count)) || (!choices.get(i).enabled && selectedValue.equalsIgnoreCase(choices.get(i).subtitle))) {
                    choices.get(i).selected = true;
                    break;
                }
                i++;
            }

            adapter = new SingleChoiceRadioAdapter(ActivityAdvanceoption.this, choices);
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Clicks need no handling here; the dismiss listener reads the choice from
            // adapter.selectedPosition.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                }
            });
            // Reset on each creation so a previous cancel does not suppress saving.
            cancelled = false;

            SingleChoiceDialog dialog = this;
            String okLabel = ActivityAdvanceoption.this.getString(R.string.ok);
            dialog.positiveAction(okLabel);
            dialog = this;
            // OK only dismisses; saving happens in the dismiss listener so every non-cancel
            // dismissal goes through one path.
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dialog = this;
            String cancelLabel = ActivityAdvanceoption.this.getString(R.string.cancel);
            dialog.negativeAction(cancelLabel);
            dialog = this;
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = true;
                    dismiss();
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (!cancelled) {
                        ArrayList<BeanItemChoice> choices = SingleChoiceDialog.this.choices;
                        TextView anchor = anchorView;
                        // The anchor is made visible before the update, so it stays visible even
                        // if reading the selection then fails.
                        anchor.setVisibility(View.VISIBLE);

                        try {
                            int days;
                            // Enabled choices supply their count as the day value; disabled ones
                            // use days -1 and store their subtitle instead.
                            if (choices.get(adapter.selectedPosition).enabled) {
                                days = choices.get(adapter.selectedPosition).count;
                            } else {
                                days = -1;
                                selectedValue = choices.get(adapter.selectedPosition).subtitle;
                            }
                            String key = fieldKey;
                            // Saves when an enabled choice has days of zero or more, or a disabled
                            // choice has a subtitle other than empty or "-1"; otherwise falls
                            // through to clearing. Picking 7 stores 7 under the key, the timestamp
                            // seven days back and the label, while picking the first choice (count
                            // -1) clears them.
                            if ((days >= 0 || !choices.get(adapter.selectedPosition).enabled) &&
                                    (choices.get(adapter.selectedPosition).enabled || (!selectedValue.equalsIgnoreCase("-1") && !TextUtils.isEmpty(selectedValue)))) {
                                if (choices.get(adapter.selectedPosition).enabled) {
                                    ActivityAdvanceoption.this.setLastModifiedFromDaysAgo(days);
                                    ActivityAdvanceoption.this.filterValues.put(key, days);
                                } else {
                                    ActivityAdvanceoption.this.filterValues.put(key, selectedValue);
                                }
                                anchor.setText(choices.get(adapter.selectedPosition).label);
                                ActivityAdvanceoption.this.displayValues.put(key, choices.get(adapter.selectedPosition).label);
                                return;
                            }
                            // Clearing removes both the key and the derived timestamp so no stale
                            // date filter is returned, and blanks the label.
                            anchor.setText("");
                            ActivityAdvanceoption.this.filterValues.remove(key);
                            ActivityAdvanceoption.this.filterValues.remove("lastModifiedFrom");
                            ActivityAdvanceoption.this.displayValues.put(key, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
