/*
 * Focus handler for the distance-or-hours value field. Gaining focus unchecks the zero switch and
 * saves nothing. Losing focus writes the entry under hours when the unit radio is checked,
 * otherwise under kilometers, and calls saveAd unless the zero switch is on.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$18 implements View.OnFocusChangeListener {
    public final AdNewPostActivity val$activity;
    public final RadioButton val$unitRadio;
    public final EditText val$valueField;
    public final Switch val$zeroSwitch;

    public AdNewPostActivity$18(final AdNewPostActivity val$activity, final Switch val$zeroSwitch, final RadioButton val$unitRadio, final EditText val$valueField) {
        this.val$activity = val$activity;
        this.val$zeroSwitch = val$zeroSwitch;
        this.val$unitRadio = val$unitRadio;
        this.val$valueField = val$valueField;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        JSONObject post = new JSONObject();
        this.val$activity.dirty = true;
        if (hasFocus) {
            this.val$zeroSwitch.setCheckedImmediately(false);
            return;
        }
        // A checked unitRadio selects hours and an unchecked one selects kilometers. Both branches
        // below take the same steps with that key.
        boolean checked = this.val$unitRadio.isChecked();
        if (!checked) {
            final String t = "kilometers";
            try {
                if (("" + this.val$valueField.getText()).trim().length() > 0) {
                    // A value unchecks the zero switch. For example, "80" stores 80 in adData2 and
                    // in the delta, and because the switch is now off the delta is saved.
                    this.val$activity.adData2.put(t, Integer.parseInt("" + this.val$valueField.getText()));
                    post.put(t, Integer.parseInt("" + this.val$valueField.getText()));
                    this.val$zeroSwitch.setCheckedImmediately(false);
                }
                else {
                    // A blank field removes the key from adData2 but sends it in the delta as JSON
                    // null.
                    this.val$activity.adData2.remove(t);
                    post.put(t, JSONObject.NULL);
                }
            }
            catch (Exception ex) {
                // A parse failure leaves the delta empty and adData2 unchanged. The empty delta is
                // still saved when the switch is off.
                ex.printStackTrace();
            }
            if (!this.val$zeroSwitch.isChecked()) {
                this.val$activity.saveAd(post);
            }
        }
        else {
            final String t = "hours";
            try {
                if (("" + this.val$valueField.getText()).trim().length() > 0) {
                    this.val$activity.adData2.put(t, Integer.parseInt("" + this.val$valueField.getText()));
                    post.put(t, Integer.parseInt("" + this.val$valueField.getText()));
                    this.val$zeroSwitch.setCheckedImmediately(false);
                }
                else {
                    this.val$activity.adData2.remove(t);
                    post.put(t, JSONObject.NULL);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!this.val$zeroSwitch.isChecked()) {
                this.val$activity.saveAd(post);
            }
        }
    }
}
