/*
 * Focus handler for the registration-number field that saves through putSketch when the field
 * loses focus. Gaining focus only marks the activity dirty and unchecks the toggle switch, with no
 * save. On blur, a non-empty field stores its text and turns display on; an empty field stores
 * JSON null and rechecks the toggle switch.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$15 implements View.OnFocusChangeListener {
    public final AdNewPostActivity val$activity;
    public final EditText val$numberField;
    public final LinearLayout val$numberLayout;
    public final Switch val$toggleSwitch;

    public AdNewPostActivity$15(final AdNewPostActivity val$activity, final Switch val$toggleSwitch, final EditText val$numberField, final LinearLayout val$numberLayout) {
        this.val$activity = val$activity;
        this.val$toggleSwitch = val$toggleSwitch;
        this.val$numberField = val$numberField;
        this.val$numberLayout = val$numberLayout;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        final JSONObject jsonObject = new JSONObject();
        this.val$activity.dirty = true;
        if (hasFocus) {
            this.val$toggleSwitch.setCheckedImmediately(false);
            return;
        }
        try {
            // Only the emptiness test trims; the stored text keeps its spaces, so " AB12 " is
            // saved as " AB12 ".
            if (("" + this.val$numberField.getText()).trim().length() > 0) {
                this.val$numberLayout.setBackgroundColor(this.val$activity.getResources().getColor(R.color.white));
                this.val$activity.fieldValues.remove("registerNumber");
                this.val$activity.adData2.put("registerNumber", "" + this.val$numberField.getText());
                jsonObject.put("registerNumber", "" + this.val$numberField.getText());
                jsonObject.put("showRegisterNumber", true);
                this.val$activity.adData2.put("showRegisterNumber", true);
                // Turns the toggle switch off with its listener detached, so that switch's
                // checked-change handler does not run on top of this save.
                if (this.val$toggleSwitch.isChecked()) {
                    this.val$toggleSwitch.setOnCheckedChangeListener(null);
                    this.val$toggleSwitch.setCheckedImmediately(false);
                    this.val$toggleSwitch.setOnCheckedChangeListener(this.val$activity.registerNumberListener);
                }
            }
            else {
                final JSONObject adData2 = this.val$activity.adData2;
                final Object nullValue = JSONObject.NULL;
                adData2.put("registerNumber", nullValue);
                jsonObject.put("registerNumber", nullValue);
                this.val$toggleSwitch.setCheckedImmediately(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs on every blur, also after a caught exception, when the delta may hold only some of
        // the keys.
        this.val$activity.putSketch(jsonObject, false, 0L, true);
    }
}
