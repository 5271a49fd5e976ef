/*
 * Shows a dialog with two wheels for picking a month and a year for one date field of the ad being
 * posted. The field is named by the sketchTag found in the tag JSON of the row layout passed in.
 * The constructor reads that tag. onCreate fills the static value and label lists, hands them to
 * the wheels and preselects values already in the activity's adData2. The OK handler writes the
 * choice into adData2, shows it in the row's title view and passes the changed keys to the
 * activity's saveAd. Position 0 on each wheel means not selected, and syncWheelSelection moves the
 * other wheel so both are set or both cleared.
 */
package com.branotro.handler;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.branotro.main.AdNewPostActivity;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.TextView;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectAdspostDlg extends BranoTroDialog {

    /**
     * Posting activity whose adData2, fieldValues, saveAd, populateFields and inspectDialog the
     * button handlers use.
     */
    public final AdNewPostActivity activity2;
    /**
     * Row in the activity whose tag JSON names the field and whose title view shows the chosen
     * month and year.
     */
    public final RelativeLayout rootLayout;
    public String itemName;
    public Button okButton2;
    public Button cancelButton;
    public TextView titleView;
    /**
     * Prefix for every adData2 key written here, e.g. "firstRegistration" gives
     * firstRegistrationMonth and firstRegistrationYear. It stays "" when the tag lacks sketchTag.
     */
    public String sketchTag = "";
    /**
     * Static, so all instances share them. Each constructor replaces them with empty lists, and
     * onCreate fills them so that wheel position i indexes entry i of each list.
     */
    public static ArrayList monthValues, yearValues;
    public static ArrayList monthLabels, yearLabels;
    /**
     * String copies of the labels handed to the wheels. Null means the lists could not be built,
     * and the OK handler then skips the month and year update.
     */
    public static String[] monthNames = null, yearNames = null;

    public LinearLayout mainLayout;

    public InspectAdspostDlg(AdNewPostActivity activityNew, RelativeLayout rootLayout) {
        super(activityNew, R.layout.wheeldialog);
        activity2 = activityNew;
        monthValues = new ArrayList();
        monthLabels = new ArrayList();
        yearValues = new ArrayList();
        yearLabels = new ArrayList();
        this.rootLayout = rootLayout;
        // Cancelling, such as with back, runs the OK handler, so the current wheel choice is saved
        // unless that handler returns early.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                okButton2.performClick();
            }
        });
        // The tag must be a JSONObject with sketchTag and name_fi. A missing key is printed and
        // leaves that field at its default.
        JSONObject json = (JSONObject) rootLayout.getTag();
        try {
            sketchTag = json.getString("sketchTag");
            itemName = json.getString("name_fi");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        mainLayout = findViewById(R.id.LinearLayoutMain);
        // Added with visibility GONE, so it takes no space in the layout.
        Button b = new Button(activity2);
        b.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        b.setVisibility(View.GONE);
        mainLayout.addView(b);

        // Looked up in rootLayout, not in the dialog, so the chosen text appears in the activity's
        // row.
        titleView = rootLayout.findViewById(R.id.tvncsbttl);

        // Reset because they are static: names left by an earlier dialog would otherwise pass the
        // null checks if building them below fails.
        monthNames = null;
        yearNames = null;
        ((android.widget.TextView) findViewById(R.id.wheel_name)).setText(itemName);

        okButton2 = findViewById(R.id.iv_ok);
        okButton2.setTypeface(Utility.fontTypeface);
        okButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Routes the base dialog's positive action to the same OK handler.
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okButton2.performClick();
            }
        });

        okButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject changedObject = new JSONObject();

                // A tap while either wheel is still scrolling does nothing and leaves the dialog
                // open.
                if (!minWheel.isScrolling() && !maxWheel.isScrolling()) {

                    if (monthNames != null && yearNames != null) {

                        // Any selection with the year wheel at position 0 is rejected without
                        // saving, while both wheels at 0 passes on to clear the field.
                        if ((minWheel.getCurrentPosition() != 0 || maxWheel.getCurrentPosition() != 0)
                                && maxWheel.getCurrentPosition() <= 0)    //a month without a year is not accepted
                            return;

                        // Position 0 holds value 0, the not-selected entry, so a value of 0 means
                        // that wheel is cleared.
                        int mon = (int) monthValues.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition());        //month
                        final int year = (int) yearValues.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition());     //year
                        String text = "", text1 = "";
                        // Clearing removes both values, both labels and the plain _name key, and
                        // hides the title.
                        if (mon == 0 && year == 0) {    //remove mon and year
                            activity2.adData2.remove(sketchTag + "Year");
                            activity2.adData2.remove(sketchTag + "Year_name");
                            activity2.adData2.remove(sketchTag + "Month");
                            activity2.adData2.remove(sketchTag + "Month_name");
                            activity2.adData2.remove(sketchTag + "_name");
                            titleView.setText("");
                            titleView.setVisibility(View.GONE);
                            // For inspection fields, clearing marks the ad as too new for
                            // inspections and refreshes the activity's fields. Picking a date
                            // later sets the flag back to false.
                            if (sketchTag.contains("Inspection")) {
                                try {
                                    activity2.adData2.put("tooNewForInspections", true);
                                    changedObject.put("tooNewForInspections", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activity2.populateFields();
                            }
                        } else {
                            // The title joins the label of each set wheel. Month 3 with year Y
                            // gives the third month name, a dash and Y. With no month it reads " -
                            // Y".
                            text = mon != 0 ? monthNames[((WheelView) findViewById(R.id.p1)).getCurrentPosition()] : "";
                            text1 = year != 0 ? yearNames[((WheelView) findViewById(R.id.p2)).getCurrentPosition()] : "";
                            titleView.setText(text + " - " + text1);
                            titleView.setVisibility(View.VISIBLE);
                            try {
                                // Month and Year are stored as Integer values, and Month_name and
                                // Year_name as their labels. A cleared wheel removes its pair.
                                if (mon != 0) {
                                    activity2.adData2.put(sketchTag + "Month", monthValues.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition()));
                                    activity2.adData2.put(sketchTag + "Month_name", monthLabels.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition()) + "");
                                } else {
                                    activity2.adData2.remove(sketchTag + "Month");
                                    activity2.adData2.remove(sketchTag + "Month_name");
                                }
                                if (year != 0) {
                                    activity2.adData2.put(sketchTag + "Year", yearValues.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition()));
                                    activity2.adData2.put(sketchTag + "Year_name", yearLabels.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition()));
                                } else {
                                    activity2.adData2.remove(sketchTag + "Year");
                                    activity2.adData2.remove(sketchTag + "Year_name");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Set only when a month or year is chosen, not when the field is
                            // cleared.
                            activity2.dirty = true;

                            if (sketchTag.contains("Inspection")) {
                                try {
                                    activity2.adData2.put("tooNewForInspections", false);
                                    changedObject.put("tooNewForInspections", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activity2.populateFields();
                            }
                        }
                    }


                    // changedObject always carries both keys, with JSONObject.NULL for a missing
                    // value, so saveAd also learns of a removal. This step runs even when the
                    // names are null, sending what adData2 already holds.
                    try {
                        changedObject.put(sketchTag + "Month", JSONObject.NULL);
                        changedObject.put(sketchTag + "Year", JSONObject.NULL);

                        if (activity2.adData2.has(sketchTag + "Month")) {
                            changedObject.put(sketchTag + "Month", activity2.adData2.get(sketchTag + "Month"));
                        }

                        if (activity2.adData2.has(sketchTag + "Year")) {
                            changedObject.put(sketchTag + "Year", activity2.adData2.get(sketchTag + "Year"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (activity2.fieldValues != null) {
                        activity2.fieldValues.remove(sketchTag);
                    }

                    activity2.saveAd(changedObject);
                    activity2.inspectDialog.dismiss();
                }
            }
        });

        cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setTypeface(Utility.fontTypeface);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without saving. dismiss does not fire the cancel listener, so the OK path
                // is not taken here.
                activity2.inspectDialog.dismiss();
            }
        });
        loadingOverlay = findViewById(R.id.myrelatiview);

        try {

            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = 1;

            String[] month_temp = activity2.getResources().getStringArray(R.array.monthname_array);
            // First-registration fields list years from next year down to 1901, so with current
            // year Y there are Y-1899 entries. Other fields get five years, Y down to Y-4.
            if (sketchTag.startsWith("firstRegistration")) {
                for (int i = year + 1; i >= 1901; i--) {
                    yearValues.add(i);
                    yearLabels.add("" + i);
                }
            } else {
                for (int i = year; i > year - 5; i--) {
                    yearValues.add(i);
                    yearLabels.add("" + i);
                }
            }

            // Months 1 to 12 take labels from monthname_array in order. A shorter array throws
            // inside this try, and the names then stay null.
            while (month <= 12) {
                monthValues.add(month);
                monthLabels.add(month_temp[month - 1]);
                month += 1;
            }
            findViewById(R.id.tvminmaxtxt).setVisibility(View.GONE);
            // position 0 of each wheel is the "not selected" entry
            yearValues.add(0, 0);
            yearLabels.add(0, activity2.getString(R.string.YearDef));
            // With the placeholder at index 0, a month's position equals its number, e.g. position
            // 5 is month 5, which the preselection below depends on.
            monthValues.add(0, 0);
            monthLabels.add(0, activity2.getString(R.string.MonthDef));

            if (!monthValues.equals(" ")) {
                // Both arrays are sized from the value lists and filled from the label lists,
                // which have the same lengths.
                monthNames = new String[monthValues.size()];
                yearNames = new String[yearValues.size()];
                for (int i = 0; i < monthValues.size(); i++) {
                    monthNames[i] = monthLabels.get(i) + "";
                }
                for (int i = 0; i < yearValues.size(); i++) {
                    yearNames[i] = yearLabels.get(i) + "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The wheels get data only when the names were built. Otherwise they stay empty and the
        // loading overlay stays visible.
        if (monthNames != null) {
            minWheel.setWheelData(Arrays.asList(monthNames));
            maxWheel.setWheelData(Arrays.asList(yearNames));

            try {
                // A stored month such as 5 selects position 5 directly. A missing, blank or "null"
                // value selects the placeholder.
                if (activity2.adData2.has(sketchTag + "Month") && !TextUtils.isEmpty(activity2.adData2.getString(sketchTag + "Month").trim())
                        && !activity2.adData2.getString(sketchTag + "Month").equalsIgnoreCase("null")) {
                    minWheel.setSelection(Integer.parseInt((String) activity2.adData2.getString(sketchTag + "Month")));
                } else {
                    minWheel.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each selection goes through syncWheelSelection so the other wheel follows.
            minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                @Override
                public final void onItemSelected() {
                    syncWheelSelection(minWheel);
                }
            });

            if (yearNames != null) {
                try {
                    // A stored year is found by its label text, so "Y" maps to its index in
                    // yearLabels. A missing, "0", blank or "null" value selects the placeholder.
                    if (activity2.adData2.has(sketchTag + "Year") && !activity2.adData2.getString(sketchTag + "Year").trim().equalsIgnoreCase("0")
                            && !TextUtils.isEmpty(activity2.adData2.getString(sketchTag + "Year").trim())
                            && !activity2.adData2.getString(sketchTag + "Year").equalsIgnoreCase("null")) {
                        maxWheel.setSelection(yearLabels.indexOf((String) activity2.adData2.getString(sketchTag + "Year")));
                    } else {
                        maxWheel.setSelection(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                    @Override
                    public final void onItemSelected() {
                        syncWheelSelection(maxWheel);
                    }
                });
            }

            loadingOverlay.setVisibility(View.GONE);
        }

    }

    // keeps the month and year wheels consistent when one of them is set or cleared
    public final void syncWheelSelection(WheelView changedWheel) {
        // p1 is the month wheel. Picking a month while p2, the year wheel, is at 0 moves the year
        // to position 2, the second listed year: Y for first-registration fields and Y-1 for
        // others. Clearing the month clears the year.
        if (changedWheel.equals(findViewById(R.id.p1))) {
            if (((WheelView) findViewById(R.id.p1)).getCurrentPosition() > 0 && ((WheelView) findViewById(R.id.p2)).getCurrentPosition() == 0)
                ((WheelView) findViewById(R.id.p2)).setSelection(2);
            else if (((WheelView) findViewById(R.id.p1)).getCurrentPosition() == 0)
                ((WheelView) findViewById(R.id.p2)).setSelection(0);
        } else {
            // Picking a year while no month is set selects position 1, month 1, and clearing the
            // year clears the month.
            if (((WheelView) findViewById(R.id.p2)).getCurrentPosition() > 0 && ((WheelView) findViewById(R.id.p1)).getCurrentPosition() == 0)
                ((WheelView) findViewById(R.id.p1)).setSelection(1);
            else if (((WheelView) findViewById(R.id.p2)).getCurrentPosition() == 0)
                ((WheelView) findViewById(R.id.p1)).setSelection(0);
        }

    }

}
