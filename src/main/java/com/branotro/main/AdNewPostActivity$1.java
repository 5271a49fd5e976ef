package com.branotro.main;

import android.widget.CompoundButton;

class AdNewPostActivity$1 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity val$activity;

    public AdNewPostActivity$1(final AdNewPostActivity val$activity) {
        this.val$activity = val$activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Continue is enabled only while the box is checked and slectFieldStatus() holds. Unchecking
        // always disables it.
        if (isChecked && this.val$activity.slectFieldStatus()) {
            this.val$activity.continueButton.setEnabled(true);
        }
        else {
            this.val$activity.continueButton.setEnabled(false);
        }
    }
}
