/*
 * Switch listener that stores the switch state for fieldKey in adData2 and in a change object,
 * detaches itself, repopulates the activity's fields and saves the change.
 */
package com.branotro.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$33 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity outerActivity;
    public final String fieldKey;

    public AdNewPostActivity$33(AdNewPostActivity outerActivity, String fieldKey) {
        this.outerActivity = outerActivity;
        this.fieldKey = fieldKey;
    }

    @Override
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        this.outerActivity.dirty = true;
        JSONObject changes = new JSONObject();
        String fieldKey = this.fieldKey;

        try {
            if (isChecked) {
                this.outerActivity.adData2.put(fieldKey, true);
            } else {
                this.outerActivity.adData2.put(fieldKey, false);
            }

            // These steps sit inside the try, so a failed adData2.put skips the detach and
            // populateFields, while saveAd below still runs with whatever the change object holds.
            changes.put(fieldKey, isChecked);
            switchView.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
            this.outerActivity.populateFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.outerActivity.saveAd(changes);
    }
}
