/*
 * Switch listener for a boolean ad field that writes to adData2 and a change object, then saves.
 * Unlike the sibling listeners, it neither detaches itself nor calls populateFields.
 */
package com.branotro.main;

import com.rey.material.widget.Switch;

import org.json.JSONObject;

class AdNewPostActivity$34 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity outerActivity;
    public final String fieldKey;

    public AdNewPostActivity$34(AdNewPostActivity outerActivity, String fieldKey) {
        this.outerActivity = outerActivity;
        this.fieldKey = fieldKey;
    }

    @Override
    public final void onCheckedChanged(Switch switchView, boolean isChecked) {
        String fieldKey = this.fieldKey;
        // "showPriceHistory" is stored inverted relative to the switch state
        boolean is_show_price_history = "showPriceHistory".equalsIgnoreCase(fieldKey);
        this.outerActivity.dirty = true;
        JSONObject changes = new JSONObject();

        try {
            if (isChecked) {
                // With key "showPriceHistory", checked stores !true, which is false, and unchecked
                // stores true; with any other key, checked stores !false, which is true, and
                // unchecked stores false.
                this.outerActivity.adData2.put(fieldKey, !is_show_price_history);
                changes.put(fieldKey, !is_show_price_history);
            } else {
                this.outerActivity.adData2.put(fieldKey, is_show_price_history);
                changes.put(fieldKey, is_show_price_history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.outerActivity.saveAd(changes);
    }
}
