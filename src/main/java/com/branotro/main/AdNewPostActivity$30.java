/*
 * Handles a boolean switch for an ad field, with extra location handling. Checking stores true.
 * For showExactLocation it also fills streetAddress from the user's address when that entry is
 * missing or JSONObject.NULL, then has the activity rebuild its location section. Unchecking
 * stores false, hides the streetAddress row in the container and removes streetAddress from
 * adData2 and fieldValues. Both paths end in saveAd with the single changed field.
 */
package com.branotro.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rey.material.widget.Switch;

import java.util.ArrayList;

import org.json.JSONObject;

class AdNewPostActivity$30 implements Switch.OnCheckedChangeListener {
    public final AdNewPostActivity outerActivity;
    public final String fieldKey;
    public final LinearLayout container;

    public AdNewPostActivity$30(AdNewPostActivity outerActivity, String fieldKey, LinearLayout container) {
        this.outerActivity = outerActivity;
        this.fieldKey = fieldKey;
        this.container = container;
    }

    @Override
    public final void onCheckedChanged(Switch switchView, boolean checked) {
        this.outerActivity.dirty = true;
        JSONObject jsonObject = new JSONObject();
        String fieldKey = this.fieldKey;
        if (checked) {
            try {
                this.outerActivity.adData2.put(fieldKey, true);
                jsonObject.put(fieldKey, true);
                // Once the listener is cleared, later state changes on this switch no longer run
                // this code.
                switchView.setOnCheckedChangeListener((Switch.OnCheckedChangeListener) null);
                if ("showExactLocation".equalsIgnoreCase(fieldKey)) {
                    // An absent or NULL streetAddress gets user.address; an existing string is
                    // kept as it is.
                    if (!this.outerActivity.adData2.has("streetAddress") || this.outerActivity.adData2.has("streetAddress") && JSONObject.NULL == this.outerActivity.adData2.get("streetAddress")) {
                        this.outerActivity.adData2.put("streetAddress", this.outerActivity.user.address);
                    }
                }

                this.outerActivity.updateLocationSection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.outerActivity.adData2.put(fieldKey, false);
                jsonObject.put(fieldKey, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hide the rows whose sketch tag is in this list
            ArrayList hiddenTags = new ArrayList();
            hiddenTags.add("streetAddress");

            ViewGroup group = this.container;
            for (int i = 0; i < group.getChildCount(); ++i) {
                View child = group.getChildAt(i);
                // A child with no tag gives "null" after concatenation and is skipped; any other
                // tag must be JSON text holding a sketchTag string, otherwise the parse throws, is
                // printed and the child stays visible.
                if (("" + child.getTag()).equalsIgnoreCase("null")) {
                } else {
                    try {
                        JSONObject json = new JSONObject(child.getTag() + "");
                        if (hiddenTags.contains(json.getString("sketchTag"))) {
                            child.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Because the address is removed here, checking showExactLocation again finds it
            // missing and refills it from the user.
            this.outerActivity.adData2.remove("streetAddress");
            this.outerActivity.fieldValues.remove("streetAddress");
        }

        this.outerActivity.saveAd(jsonObject);
    }
}
