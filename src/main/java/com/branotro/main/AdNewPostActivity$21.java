/*
 * Treats an array of radio buttons as one group that sets the ad's userId from the tag of the
 * checked button. The tag goes into adData2 at once. For a sketch, or when adId is null, the delta
 * is saved directly. For any other ad it goes to a confirm dialog, but only when the tag differs
 * from currentFilter.
 */
package com.branotro.main;

import android.widget.CompoundButton;

import com.garvolix.branotro.R;
import com.rey.material.widget.RadioButton;

import org.json.JSONObject;

class AdNewPostActivity$21 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;
    public final RadioButton[] val$radios;

    public AdNewPostActivity$21(final AdNewPostActivity val$activity, final RadioButton[] val$radios) {
        this.val$activity = val$activity;
        this.val$radios = val$radios;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        this.val$activity.dirty = true;
        if (isChecked) {
            for (int i = 0; i < this.val$radios.length; ++i) {
                if (this.val$radios[i] == compoundButton) {
                    try {
                        // The tag is turned into text by concatenation, so a null tag is stored as
                        // the string "null".
                        this.val$activity.adData2.put("userId", "" + compoundButton.getTag());
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userId", "" + compoundButton.getTag());
                        if (this.val$activity.adId != null && !this.val$activity.adId.startsWith("sketch-")) {
                            // Case is ignored, so tag "ab" against filter "AB" counts as a match,
                            // and neither a dialog nor a save follows.
                            if (!this.val$activity.currentFilter.equalsIgnoreCase("" + compoundButton.getTag())) {
                                AdNewPostActivity.showConfirmDialog(this.val$activity, this.val$activity.getResources().getString(R.string.askshiftAd), jsonObject);
                            }
                        }
                        else {
                            this.val$activity.saveAd(jsonObject);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // This runs for every radio, so after the loop only the sender is checked.
                this.val$radios[i].setCheckedImmediately(this.val$radios[i] == compoundButton);
            }
        }
    }
}
