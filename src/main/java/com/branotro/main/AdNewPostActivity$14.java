/*
 * Reacts to checked changes from the switches that carry the activity's registerNumberListener,
 * keeping a registration-number field, those switches, its label and the activity's adData2 in
 * agreement. Each branch writes the same keys into adData2 and into a fresh delta object, turns
 * the opposite switch without a callback, and may set or drop the registerNumber entry in
 * fieldValues. The label is then redrawn with or without a red asterisk, adId2 is set to the
 * current time, and the delta goes to putSketch with that time. Unchecking the other switch, or
 * checking the toggle switch while the field is empty, ends without a save.
 */
package com.branotro.main;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class AdNewPostActivity$14 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;
    public final JSONObject val$json;
    public final TextView val$nameView;
    public final EditText val$numberField;
    public final LinearLayout val$numberLayout;
    public final Switch val$numberSwitch;
    public final Switch val$toggleSwitch;

    public AdNewPostActivity$14(final AdNewPostActivity val$activity, final Switch val$toggleSwitch, final EditText val$numberField, final LinearLayout val$numberLayout, final Switch val$numberSwitch, final JSONObject val$json, final TextView val$nameView) {
        this.val$activity = val$activity;
        this.val$toggleSwitch = val$toggleSwitch;
        this.val$numberField = val$numberField;
        this.val$numberLayout = val$numberLayout;
        this.val$numberSwitch = val$numberSwitch;
        this.val$json = val$json;
        this.val$nameView = val$nameView;
    }

    @Override
    public final void onCheckedChanged(final Switch toSwitch, final boolean isChecked) {
        final JSONObject jsonObject = new JSONObject();
        this.val$activity.hideKeyboard();
        // Stays true unless the other switch is being unchecked; only then is the delta held back
        // from putSketch.
        boolean send = true;
        // Any switch other than the captured toggle switch takes this branch. Checking it empties
        // the number field and turns the toggle switch off.
        if (toSwitch != this.val$toggleSwitch) {
            if (isChecked) {
                try {
                    this.val$numberField.setText("");
                    // Detach the listener so resetting the other switch does not call back here
                    this.val$toggleSwitch.setOnCheckedChangeListener(null);
                    this.val$toggleSwitch.setCheckedImmediately(false);
                    this.val$toggleSwitch.setOnCheckedChangeListener(this.val$activity.registerNumberListener);
                    // showRegisterNumber false and registerNumber JSON null go into both adData2
                    // and the delta, so the stored ad and the sent change agree.
                    jsonObject.put("showRegisterNumber", false);
                    this.val$activity.adData2.put("showRegisterNumber", false);
                    final JSONObject adData2 = this.val$activity.adData2;
                    final Object nullValue = JSONObject.NULL;
                    adData2.put("registerNumber", nullValue);
                    jsonObject.put("registerNumber", nullValue);
                    this.val$activity.fieldValues.remove("registerNumber");
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                // Unchecking it asks for a number instead: focus and keyboard go to the field, and
                // nothing is sent because adData2 was not changed.
                this.val$numberField.requestFocus();
                AdNewPostActivity.showKeyboard(this.val$activity);
                send = false;
            }
        }
        else if (isChecked) {
            try {
                // The test trims, so a field holding only spaces counts as empty.
                if (this.val$numberField.getText().toString().trim().length() > 0) {
                    this.val$activity.fieldValues.remove("registerNumber");
                    this.val$numberLayout.setBackgroundColor(this.val$activity.getResources().getColor(R.color.white));
                    this.val$numberSwitch.setOnCheckedChangeListener(null);
                    this.val$numberSwitch.setCheckedImmediately(false);
                    this.val$numberSwitch.setOnCheckedChangeListener(this.val$activity.registerNumberListener);
                    jsonObject.put("showRegisterNumber", true);
                    this.val$activity.adData2.put("showRegisterNumber", true);
                }
                else {
                    this.val$numberSwitch.setOnCheckedChangeListener(null);
                    this.val$numberSwitch.setCheckedImmediately(false);
                    this.val$numberSwitch.setOnCheckedChangeListener(this.val$activity.registerNumberListener);
                    jsonObject.put("showRegisterNumber", true);
                    this.val$activity.adData2.put("showRegisterNumber", true);
                    try {
                        // Empty field: registerNumber is entered in fieldValues with an empty
                        // string, and its row gets the highlight colour.
                        this.val$activity.fieldValues.put("registerNumber", "");
                        this.val$numberLayout.setBackgroundColor(this.val$activity.getResources().getColor(R.color.mdtryhighlight));
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // This branch redraws the label itself and then returns early, so adId2 is not
                    // updated and putSketch is not called.
                    try {
                        final String name = this.val$json.getString("name_" + this.val$activity.getString(R.string.locale_code));
                        if (!this.val$numberSwitch.isChecked() && (this.val$activity.adData2.optInt("bikeType", 0) != 5 || this.val$activity.adData2.optInt("bodyType", 0) != 46)) {
                            this.val$nameView.setText("*" + name, TextView.BufferType.SPANNABLE);
                            ((Spannable) this.val$nameView.getText()).setSpan(new ForegroundColorSpan(this.val$activity.getResources().getColor(R.color.draftred)), 0, 1, 17);
                        }
                        else {
                            this.val$nameView.setText(name);
                        }
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Toggle switch off: showRegisterNumber becomes false. With an empty field, the number
            // switch is turned back on silently and the fieldValues entry is removed.
            try {
                jsonObject.put("showRegisterNumber", false);
                this.val$activity.adData2.put("showRegisterNumber", false);
                if (("" + this.val$numberField.getText()).trim().length() == 0) {
                    this.val$numberSwitch.setOnCheckedChangeListener(null);
                    this.val$numberSwitch.setCheckedImmediately(true);
                    this.val$numberSwitch.setOnCheckedChangeListener(this.val$activity.registerNumberListener);
                    this.val$activity.fieldValues.remove("registerNumber");
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The label gets a red asterisk while the value is required
        try {
            final String name = this.val$json.getString("name_" + this.val$activity.getString(R.string.locale_code));
            // The asterisk shows while the number switch is off, except when bikeType is 5 and
            // bodyType is 46 together. A missing key reads as 0, so bikeType 5 with no bodyType
            // still gets the asterisk.
            if (!this.val$numberSwitch.isChecked() && (this.val$activity.adData2.optInt("bikeType", 0) != 5 || this.val$activity.adData2.optInt("bodyType", 0) != 46)) {
                // The SPANNABLE buffer lets the next line cast the text to Spannable and colour
                // index 0 to 1, which is the asterisk alone.
                this.val$nameView.setText("*" + name, TextView.BufferType.SPANNABLE);
                ((Spannable) this.val$nameView.getText()).setSpan(new ForegroundColorSpan(this.val$activity.getResources().getColor(R.color.draftred)), 0, 1, 17);
            }
            else {
                this.val$nameView.setText(name);
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The timestamp is stored as adId2 even when nothing is sent, and it is passed to
        // putSketch together with the delta.
        final long time = new Date().getTime();
        this.val$activity.adId2 = time;
        if (send) {
            this.val$activity.putSketch(jsonObject, true, time, false);
        }
    }
}
