/*
 * A month-and-year picker dialog for the Search screen, with one wheel for the month and one for
 * the year. The constructor must run first: it reads the title and the month and year parameter
 * keys from the target TextView's JSON tag, and loads any values already stored in searchParams.
 * onCreate then builds the value and label lists, each with an index-0 placeholder meaning "not
 * chosen", and fills the wheels from them. OK writes the chosen month and year back into
 * searchParams, stores the display text in defaultValues, shows it on the target view and asks
 * Search to recount results. Cancelling the dialog routes through the same OK click.
 */
package com.branotro.handler;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branotro.main.Search;
import com.branotro.util.CompleteTaskListner;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectDlg extends BranoTroDialog implements CompleteTaskListner {

    public final Search search;
    /**
     * Static, so every instance shares these lists, and each onCreate rebuilds them. Index i of
     * each value list pairs with index i of its label list, and index 0 is always the placeholder.
     */
    public static ArrayList monthValues = null, monthLabels = null, yearValues = null, yearLabels = null;
    public static String[] monthLabelArray = null, yearLabelArray = null;
    public Button okButton3, cancelButton;
    public LinearLayout mainLayout;
    public final TextView targetView;
    public String title = "";
    public String monthKey = "";
    public String yearKey = "";
    /**
     * The constructor fills these with the stored month and year values as strings. onCreate uses
     * the month value directly as a wheel index, and finds the year's index by value. After OK
     * they hold the values again.
     */
    public String savedFirstPosition = "";
    public String savedSecondPosition = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setGravity(Gravity.CENTER);
        // New lists on each onCreate keep a second showing from appending a second set of months
        // and years.
        monthValues = new ArrayList();
        monthLabels = new ArrayList();
        yearValues = new ArrayList();
        yearLabels = new ArrayList();
        mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);

        // Hidden placeholder button added to the main layout
        View dummyView = new Button(search);
        dummyView.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        dummyView.setVisibility(View.GONE);
        mainLayout.addView(dummyView);


        // Left null until the build below succeeds; both the OK handler and the wheel setup check
        // them before use.
        monthLabelArray = null;
        yearLabelArray = null;

        TextView titleTxt = (TextView) findViewById(R.id.wheel_name);
        titleTxt.setText(title);

        okButton3 = (Button) findViewById(R.id.iv_ok);
        okButton3.setTypeface(Utility.fontTypeface);
        okButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Positions are not final while a wheel is still moving, so the click is ignored
                // until both wheels stop.
                if (minWheel.isScrolling() || maxWheel.isScrolling())
                    return;

                if (monthLabelArray != null && yearLabelArray != null) {

                    int tempMonthInt = 0;
                    int tempYearInt = 0;

                    // Three cases. Both wheels at 0 clears the filter. A year above 0 reads both
                    // values; a month at 0 then yields value 0. A month with the year still at 0
                    // returns early, so the dialog stays open.
                    if (!(minWheel.getCurrentPosition() == 0 && maxWheel.getCurrentPosition() == 0)) {
                        if (maxWheel.getCurrentPosition() > 0) {
                            tempMonthInt = (Integer) monthValues.get(minWheel.getCurrentPosition());
                            tempYearInt = (Integer) yearValues.get(maxWheel.getCurrentPosition());
                        } else {
                            return;
                        }
                    }

                    // The old keys are removed first, so a cleared or month-less choice leaves no
                    // stale value behind.
                    search.searchParams.remove(monthKey);
                    search.searchParams.remove(yearKey);

                    try {
                        search.defaultValues.put(monthKey, "");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (tempMonthInt == 0 && tempYearInt == 0) {
                        targetView.setText("");
                        targetView.setVisibility(View.GONE);
                        try {
                            search.defaultValues.put(monthKey, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        savedFirstPosition = minWheel.getCurrentPosition() + "";
                        savedSecondPosition = maxWheel.getCurrentPosition() + "";
                        targetView.setVisibility(View.VISIBLE);
                        // Example: month index 3 with year 2024 shows "<month label 3>, 2024";
                        // with month 0 it shows just "2024".
                        String month = tempMonthInt == 0 ? "" : (monthLabelArray[minWheel.getCurrentPosition()] + ", ");
                        String year = tempYearInt == 0 ? "" : yearLabelArray[maxWheel.getCurrentPosition()];
                        targetView.setText(month + year);

                        // These replace the positions set above with the real values. Month n sits
                        // at index n, so its value equals its position. The year is stored as the
                        // year itself, and the next dialog maps it back to a position with
                        // indexOf.
                        savedFirstPosition = monthValues.get(minWheel.getCurrentPosition()) + "";
                        savedSecondPosition = yearValues.get(maxWheel.getCurrentPosition()) + "";

                        try {
                            // The "0" placeholder is never stored, so a year-only choice writes
                            // only the year key.
                            if (!savedFirstPosition.equalsIgnoreCase("0") && savedFirstPosition.trim().length() > 0)
                                search.searchParams.put(monthKey, Integer.parseInt(savedFirstPosition));

                            if (!savedSecondPosition.equalsIgnoreCase("0") && savedSecondPosition.trim().length() > 0)
                                search.searchParams.put(yearKey, Integer.parseInt(savedSecondPosition));
                        } catch (Exception ignore) {
                        }
                        try {
                            search.defaultValues.put(monthKey, targetView.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when the label arrays were never built, and the dialog closes either
                // way.
                search.countSearchResults();

                search.inspectDialog.dismiss();
            }
        });

        cancelButton = (Button) findViewById(R.id.iv_cancel);
        cancelButton.setTypeface(Utility.fontTypeface);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.inspectDialog.dismiss();
            }
        });
        search.overlayLeft = (RelativeLayout) findViewById(R.id.myrelatiview);
        search.progressSpinner = (ProgressView) findViewById(R.id.myprogbar);
        minWheel = (WheelView) findViewById(R.id.p1);
        maxWheel = (WheelView) findViewById(R.id.p2);
        try {
            // The month name array needs at least 12 entries, because month i reads entry i-1.
            String[] monthNamesArray = search.getResources().getStringArray(R.array.monthname_array);
            findViewById(R.id.tvminmaxtxt).setVisibility(View.GONE);

            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);

            // Index 0 holds value 0 and the default label; the OK handler treats value 0 as "not
            // chosen".
            yearValues.add(0, 0);
            yearLabels.add(0, search.getString(R.string.YearDef));

            monthValues.add(0, 0);
            monthLabels.add(0, search.getString(R.string.MonthDef));

            /** MONTH **/
            for (int i = 1; i <= 12; i++) {
                monthValues.add(i);
                monthLabels.add(monthNamesArray[i - 1]);
            }
            // Sized from monthValues, so it has 13 slots: the placeholder plus 12 months.
            monthLabelArray = new String[monthValues.size()];

            /** YEAR **/
            if (monthKey.equalsIgnoreCase("inspectionMonth")) {
                for (int j = currentYear + 1; j >= (currentYear - 3); j--) {
                    yearValues.add(j);
                    yearLabels.add(j + "");
                }
            } else {
                for (int j = currentYear + 1; j >= 1901; j--) {
                    yearValues.add(j);
                    yearLabels.add(j + "");
                }
            }

            for (int i = 0; i < monthValues.size(); i++) {
                monthLabelArray[i] = (String) monthLabels.get(i);
            }

            yearLabelArray = new String[yearValues.size()];
            for (int i = 0; i < yearValues.size(); i++) {
                yearLabelArray[i] = (String) yearLabels.get(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The wheels are only set up and the spinner only hidden if the month array was built.
        if (monthLabelArray != null) {

            minWheel.setWheelData(Arrays.asList(monthLabelArray));
            maxWheel.setWheelData(Arrays.asList(yearLabelArray));

            // The stored month value is used as the position, which works because month n is at
            // index n.
            if (savedFirstPosition.trim().length() > 0)
                minWheel.setSelection(Integer.parseInt(savedFirstPosition));
            else
                minWheel.setSelection(0);

            minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                @Override
                public final void onItemSelected() {
                    adjustWheelSelection(InspectDlg.this, minWheel);
                }
            });
            if (yearLabelArray != null) {
                ArrayWheelAdapter<String> adapter_second = new ArrayWheelAdapter<String>(search);
                maxWheel.setWheelAdapter(adapter_second);
                maxWheel.setMinimumWidth(300);

                // The stored year string is parsed and located by value. indexOf returns -1 if
                // that year is outside the listed range.
                if (savedSecondPosition.trim().length() > 0)
                    maxWheel.setSelection(yearValues.indexOf(Integer.parseInt(savedSecondPosition)));
                else
                    maxWheel.setSelection(0);

                maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                    @Override
                    public final void onItemSelected() {
                        adjustWheelSelection(InspectDlg.this, maxWheel);
                    }
                });
            }

            // The spinner and overlay are hidden once the wheels hold their data.
            search.progressSpinner.setVisibility(View.GONE);
            search.overlayLeft.setVisibility(View.GONE);
        }
    }

    /**
     * The tag must be JSON with title, year and month. If parsing fails, the error is printed and
     * the keys stay empty strings.
     */
    public InspectDlg(Search home, TextView targetView) {
        super(home, R.layout.wheeldialog);
        this.search = home;
        this.targetView = targetView;
        try {
            JSONObject jObj = new JSONObject(targetView.getTag().toString());
            title = jObj.getString("title");
            yearKey = jObj.getString("year");
            monthKey = jObj.getString("month");

            // getString renders a stored number as text, for example 7 becomes "7", which onCreate
            // parses back.
            if (search.searchParams.has(yearKey))
                savedSecondPosition = search.searchParams.getString(yearKey);
            if (search.searchParams.has(monthKey))
                savedFirstPosition = search.searchParams.getString(monthKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Back or an outside touch performs the OK click, so the current wheel state is applied
        // rather than discarded.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                okButton3.performClick();
            }
        });
    }

    // Picking a month with no year selects a year; clearing the year clears the month
    public static void adjustWheelSelection(InspectDlg mEx, WheelView wheelView) {
        // Example: the month wheel moves to 4 while the year is at 0. The year wheel jumps to
        // index 2, which is the current year, because index 1 is next year.
        if (wheelView.equals(mEx.minWheel)) {
            if (mEx.minWheel.getCurrentPosition() > 0) {
                if (mEx.maxWheel.getCurrentPosition() == 0) {
                    mEx.maxWheel.setSelection(2);
                }
            }
        } else if (mEx.maxWheel.getCurrentPosition() == 0) {
            mEx.minWheel.setSelection(0);
        }
    }

    /**
     * Empty; this dialog never starts a request whose result comes back here.
     */
    @Override
    public final void onTaskComplete(JSONArray jsonAry) {

    }
}
