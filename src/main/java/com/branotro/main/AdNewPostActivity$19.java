/*
 * Checked-change handler for the zero switch of the distance-or-hours field. Checking it clears
 * the field, moves focus away, hides the keyboard and stores 0 under hours or kilometers, as
 * chosen by the unit radio. Unchecking stores the typed value, or for a sketch ad sets both keys
 * to JSON null. The delta goes to saveAd only when the field is not focused.
 */
package com.branotro.main;

import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$19 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;
    public final LinearLayout val$driveLayout;
    public final RadioButton val$unitRadio;
    public final EditText val$valueField;

    public AdNewPostActivity$19(final AdNewPostActivity val$activity, final RadioButton val$unitRadio, final EditText val$valueField, final LinearLayout val$driveLayout) {
        this.val$activity = val$activity;
        this.val$unitRadio = val$unitRadio;
        this.val$valueField = val$valueField;
        this.val$driveLayout = val$driveLayout;
    }

    @Override
    public final void onCheckedChanged(final Switch toggledSwitch, final boolean isChecked) {
        final JSONObject post = new JSONObject();
        this.val$activity.dirty = true;
        final String key;
        if (this.val$unitRadio.isChecked()) {
            key = "hours";
        }
        else {
            key = "kilometers";
        }
        if (isChecked) {
            this.val$valueField.setText("");
            try {
                // Focus leaves the field before the final check, so that check passes and the zero
                // is saved. The white background and the removed fieldValues entry clear any
                // highlight on the row.
                this.val$valueField.clearFocus();
                this.val$activity.scrollView.requestFocusFromTouch();
                this.val$activity.adData2.put(key, 0);
                post.put(key, 0);
                this.val$driveLayout.setBackgroundColor(this.val$activity.getResources().getColor(R.color.white));
                this.val$activity.hideKeyboard();
                this.val$activity.fieldValues.remove(key);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            try {
                // A typed value such as "15" is parsed and stored under the key, and its
                // fieldValues entry is removed.
                if (("" + this.val$valueField.getText()).trim().length() > 0) {
                    post.put(key, Integer.parseInt("" + this.val$valueField.getText()));
                    this.val$activity.adData2.put(key, Integer.parseInt("" + this.val$valueField.getText()));
                    this.val$activity.fieldValues.remove(key);
                }
                else if (this.val$activity.adId.startsWith("sketch-")) {
                    final JSONObject adData2 = this.val$activity.adData2;
                    final Object nullValue = JSONObject.NULL;
                    adData2.put("hours", nullValue);
                    this.val$activity.adData2.put("kilometers", nullValue);
                    post.put("hours", nullValue);
                    post.put("kilometers", nullValue);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Outside a sketch an empty value is not saved; the field asks for input instead
        if (!this.val$activity.adId.startsWith("sketch-") && ("" + this.val$valueField.getText()).trim().length() == 0 && !isChecked) {
            this.val$valueField.requestFocus();
            AdNewPostActivity.showKeyboard(this.val$activity);
        }
        else if (!this.val$valueField.hasFocus()) {
            this.val$activity.saveAd(post);
        }
    }
}
