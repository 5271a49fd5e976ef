/*
 * Focus listener that pairs a numeric EditText with a switch. Gaining focus unchecks the switch.
 * Losing focus checks the typed number and writes it, plus a boolean flag, into both the
 * activity's adData2 and a one-off change object that goes to saveAd. An empty box removes the
 * field, sets the flag false and re-checks the switch. It shares adData2, fieldValues and dirty
 * with the activity and with the switch listener in AdNewPostActivity$28.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$27 implements View.OnFocusChangeListener {
    public final AdNewPostActivity outerActivity;
    public final Switch switchView;
    public final EditText valueInput;
    /**
     * fieldKey names the numeric entry; flagKey names the boolean kept beside it, which is true
     * once a number has been accepted.
     */
    public final String fieldKey;
    public final String flagKey;

    public AdNewPostActivity$27(AdNewPostActivity outerActivity, Switch switchView, EditText valueInput, String fieldKey, String flagKey) {
        this.outerActivity = outerActivity;
        this.switchView = switchView;
        this.valueInput = valueInput;
        this.fieldKey = fieldKey;
        this.flagKey = flagKey;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        EditText editText = this.valueInput;
        JSONObject jsonObject = new JSONObject();
        // Both gaining and losing focus mark the ad as edited.
        this.outerActivity.dirty = true;
        if (hasFocus) {
            this.switchView.setChecked(false);
        } else {
            try {
                // Appending "" turns the Editable into a String, and whitespace-only text counts
                // as empty; text that parseInt cannot read, such as "12a", throws into the catch
                // below with nothing written.
                if ((editText.getText() + "").trim().length() > 0) {
                    int val = Integer.parseInt(editText.getText() + "");
                    // Prices below 51 are rejected unless the ad is for rent
                    if (this.fieldKey.equalsIgnoreCase("price") && val < 51 && !this.outerActivity.adType.equalsIgnoreCase("forrent")) {
                        ((LinearLayout) editText.getParent().getParent()).setBackgroundColor(this.outerActivity.getResources().getColor(R.color.mdtryhighlight));
                        // The rejected price highlights the row's grandparent layout and records
                        // an empty entry in fieldValues, and the return skips saveAd; for example
                        // 50 on a sale ad is rejected, while 51, or 50 on a "forrent" ad, is
                        // accepted.
                        this.outerActivity.fieldValues.put(this.fieldKey, "");
                        return;
                    }

                    this.outerActivity.adData2.put(this.fieldKey, val);
                    jsonObject.put(this.fieldKey, val);
                    this.outerActivity.adData2.put(this.flagKey, true);
                    jsonObject.put(this.flagKey, true);
                    this.switchView.setChecked(false);
                    this.outerActivity.fieldValues.remove(this.fieldKey);
                } else {
                    this.outerActivity.adData2.remove(this.fieldKey);
                    jsonObject.put(this.fieldKey, JSONObject.NULL);
                    this.outerActivity.adData2.put(this.flagKey, false);
                    jsonObject.put(this.flagKey, false);
                    this.switchView.setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The save runs only when the switch is left unchecked, so the empty-box branch, which
            // checks it, saves nothing here.
            if (!this.switchView.isChecked()) {
                this.outerActivity.saveAd(jsonObject);
            }
        }

    }
}
