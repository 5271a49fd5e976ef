/*
 * Checked-change handler for the switch that marks the ad as too new for inspections. Checking it
 * clears the input and its label, drops the stored inspection month, year and their name keys from
 * adData2, and sets tooNewForInspections. Unchecking only sets the flag to false and restores
 * nothing. Each change is saved through saveAd.
 */
package com.branotro.main;

import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import org.json.JSONObject;

class AdNewPostActivity$25 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;
    public final LinearLayout val$meterLayout;
    public final String val$name;
    public final TextView val$nameView;
    public final EditText val$valueField;

    public AdNewPostActivity$25(final AdNewPostActivity val$activity, final EditText val$valueField, final String val$name, final TextView val$nameView, final LinearLayout val$meterLayout) {
        this.val$activity = val$activity;
        this.val$valueField = val$valueField;
        this.val$name = val$name;
        this.val$nameView = val$nameView;
        this.val$meterLayout = val$meterLayout;
    }

    @Override
    public final void onCheckedChanged(final Switch toggledSwitch, final boolean isChecked) {
        final JSONObject jsonObject = new JSONObject();
        this.val$activity.dirty = true;
        if (isChecked) {
            this.val$valueField.setText("");
            try {
                // The captured val$name key is removed together with the fixed inspection keys
                // below.
                this.val$activity.adData2.remove(this.val$name);
                this.val$nameView.setText("");
                this.val$activity.adData2.remove("lastInspection_name");
                this.val$activity.adData2.remove("lastInspectionMonth");
                this.val$activity.adData2.remove("lastInspectionMonth_name");
                this.val$activity.adData2.remove("lastInspectionYear");
                this.val$activity.adData2.remove("lastInspectionYear_name");
                this.val$activity.adData2.put("tooNewForInspections", true);
                // adData2 loses these keys, while the delta sends only month and year, as JSON
                // null. The name keys and val$name are not included in it.
                jsonObject.put("lastInspectionMonth", JSONObject.NULL);
                jsonObject.put("lastInspectionYear", JSONObject.NULL);
                jsonObject.put("tooNewForInspections", true);
                this.val$meterLayout.setBackgroundColor(this.val$activity.getResources().getColor(R.color.white));
                this.val$activity.hideKeyboard();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                // Only the flag changes; the cleared field and the removed keys stay cleared.
                this.val$activity.adData2.put("tooNewForInspections", false);
                jsonObject.put("tooNewForInspections", false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.val$activity.saveAd(jsonObject);
    }
}
