/*
 * Click listener that toggles the captured switch when its view is tapped, but only while the
 * switch is enabled; a disabled switch keeps its state.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.Switch;

class AdNewPostActivity$20 implements View.OnClickListener {
    public final Switch val$toggleSwitch;

    public AdNewPostActivity$20(final Switch val$toggleSwitch) {
        this.val$toggleSwitch = val$toggleSwitch;
    }

    @Override
    public final void onClick(final View view) {
        if (this.val$toggleSwitch.isEnabled()) {
            this.val$toggleSwitch.toggle();
        }
    }
}
