/*
 * Reacts to the switch beside a numeric field. Checking it clears the text, stores 0 for the field
 * and false for the flag, and resets the row background. It also moves focus to the activity's
 * scroll view and hides the keyboard. Unchecking keeps a typed number, or, when the box is empty,
 * focuses it and shows the keyboard so a value can be entered. Results go into adData2 and into a
 * change object passed to saveAd.
 */
package com.branotro.main;

import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$28 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity outerActivity;
    public final EditText valueInput;
    public final String fieldKey;
    public final String flagKey;
    public final LinearLayout container;

    public AdNewPostActivity$28(AdNewPostActivity outerActivity, EditText valueInput, String fieldKey, String flagKey, LinearLayout container) {
        this.outerActivity = outerActivity;
        this.valueInput = valueInput;
        this.fieldKey = fieldKey;
        this.flagKey = flagKey;
        this.container = container;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean isChecked) {
        JSONObject jsonObject = new JSONObject();
        this.outerActivity.dirty = true;
        String flagKey = this.flagKey;
        EditText valueInput = this.valueInput;
        String fieldKey = this.fieldKey;
        if (isChecked) {
            valueInput.setText("");
            try {
                valueInput.clearFocus();
                // Taking focus away from the EditText here lets the hasFocus test at the end of
                // the method allow the save.
                this.outerActivity.scrollView.requestFocusFromTouch();
                this.outerActivity.adData2.put(fieldKey, 0);
                jsonObject.put(fieldKey, 0);
                this.outerActivity.adData2.put(flagKey, false);
                jsonObject.put(flagKey, false);
                // White undoes the highlight that the focus listener sets on a rejected price.
                this.container.setBackgroundColor(this.outerActivity.getResources()
                        .getColor(R.color.white));
                this.outerActivity.hideKeyboard();
                this.outerActivity.fieldValues.remove(fieldKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if ((valueInput.getText() + "").trim().length() > 0) {
                    // The parsed number goes into the change object only; a parse failure lands in
                    // the catch with the flag untouched.
                    jsonObject.put(fieldKey, Integer.parseInt(valueInput.getText() + ""));
                    this.outerActivity.adData2.put(flagKey, true);
                    jsonObject.put(flagKey, true);
                    this.outerActivity.fieldValues.remove(fieldKey);
                } else {
                    valueInput.requestFocus();
                    AdNewPostActivity.showKeyboard(this.outerActivity);
                    // Until a number is typed, the field is held as JSONObject.NULL and the flag
                    // as false.
                    jsonObject.put(fieldKey, JSONObject.NULL);
                    this.outerActivity.adData2.put(fieldKey, JSONObject.NULL);
                    this.outerActivity.adData2.put(flagKey, false);
                    jsonObject.put(flagKey, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The save is skipped while the box has focus, which covers the empty-box branch that just
        // requested focus; the focus listener saves when the user leaves the box.
        if (!valueInput.hasFocus()) {
            this.outerActivity.saveAd(jsonObject);
        }

    }
}
