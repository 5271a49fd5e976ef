/*
 * Makes a kilometres radio and an hours radio act as one group and, when one is chosen, moves the
 * entered number to the matching key. The chosen key gets the parsed value and the other key gets
 * JSON null, both in adData2 and in a delta passed to saveAd. Unchecking events are ignored.
 */
package com.branotro.main;

import android.widget.CompoundButton;

import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;

import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$17 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;
    public final RadioButton val$hoursRadio;
    public final RadioButton val$kmRadio;
    public final EditText val$valueField;

    public AdNewPostActivity$17(final AdNewPostActivity val$activity, final RadioButton val$kmRadio, final RadioButton val$hoursRadio, final EditText val$valueField) {
        this.val$activity = val$activity;
        this.val$kmRadio = val$kmRadio;
        this.val$hoursRadio = val$hoursRadio;
        this.val$valueField = val$valueField;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if (isChecked) {
            // Each radio is set to whether it is the sender, so only one of the pair stays
            // checked.
            this.val$kmRadio.setCheckedImmediately(this.val$kmRadio == compoundButton);
            this.val$hoursRadio.setCheckedImmediately(this.val$hoursRadio == compoundButton);
            final JSONObject jsonObject = new JSONObject();
            try {
                // With an empty or blank field, only the radios change and nothing is saved.
                if (this.val$valueField.getText().toString().trim().length() <= 0) {
                    return;
                }
                if (this.val$kmRadio.isChecked()) {
                    // parseInt reads the untrimmed text. "1200" stores kilometers 1200 and hours
                    // null. " 1200" throws before any put, is caught below, and leaves adData2
                    // unchanged with no save.
                    this.val$activity.adData2.put("kilometers", Integer.parseInt(this.val$valueField.getText().toString()));
                    jsonObject.put("kilometers", Integer.parseInt(this.val$valueField.getText().toString()));
                    this.val$activity.adData2.put("hours", JSONObject.NULL);
                    jsonObject.put("hours", JSONObject.NULL);
                }
                else {
                    this.val$activity.adData2.put("hours", Integer.parseInt(this.val$valueField.getText().toString()));
                    jsonObject.put("hours", Integer.parseInt(this.val$valueField.getText().toString()));
                    this.val$activity.adData2.put("kilometers", JSONObject.NULL);
                    jsonObject.put("kilometers", JSONObject.NULL);
                }
                this.val$activity.saveAd(jsonObject);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }
}
