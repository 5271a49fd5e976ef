/*
 * Focus handler for the model-name field paired with a switch. Gaining focus unchecks the switch
 * and saves nothing. On losing focus, a typed name is stored as modelTypeName and the switch is
 * unchecked; a blank field removes the key, sends JSON null and checks the switch. Either way,
 * saveAd is then called.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$24 implements View.OnFocusChangeListener {
    public final AdNewPostActivity val$activity;
    public final EditText val$modelField;
    public final Switch val$modelSwitch;

    public AdNewPostActivity$24(final AdNewPostActivity val$activity, final Switch val$modelSwitch, final EditText val$modelField) {
        this.val$activity = val$activity;
        this.val$modelSwitch = val$modelSwitch;
        this.val$modelField = val$modelField;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        final JSONObject jsonObject = new JSONObject();
        this.val$activity.dirty = true;
        if (hasFocus) {
            this.val$modelSwitch.setChecked(false);
            return;
        }
        try {
            // Only the emptiness test trims; the name is stored as typed, so " abc " keeps its
            // spaces.
            if (("" + this.val$modelField.getText()).trim().length() > 0) {
                this.val$activity.adData2.put("modelTypeName", "" + this.val$modelField.getText());
                jsonObject.put("modelTypeName", "" + this.val$modelField.getText());
                this.val$modelSwitch.setChecked(false);
            }
            else {
                this.val$activity.adData2.remove("modelTypeName");
                jsonObject.put("modelTypeName", JSONObject.NULL);
                this.val$modelSwitch.setChecked(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also reached after a caught exception, in which case the delta may be empty.
        this.val$activity.saveAd(jsonObject);
    }
}
