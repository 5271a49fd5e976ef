/*
 * Switch listener that writes the boolean state of fieldKey into adData2 and into a one-field
 * change object. It then clears itself from the switch, has the activity run populateFields and
 * passes the change to saveAd.
 */
package com.branotro.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$31 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity outerActivity;
    public final String fieldKey;

    public AdNewPostActivity$31(AdNewPostActivity outerActivity, String fieldKey) {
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
                changes.put(fieldKey, true);
            } else {
                this.outerActivity.adData2.put(fieldKey, false);
                changes.put(fieldKey, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing the listener first means this switch no longer reaches this code once
        // populateFields and saveAd have run.
        switchView.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
        this.outerActivity.populateFields();
        this.outerActivity.saveAd(changes);
    }
}
