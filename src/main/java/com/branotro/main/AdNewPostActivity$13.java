/*
 * Click listener that toggles the captured switch each time its view is tapped, whatever the
 * switch's current state.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.Switch;

class AdNewPostActivity$13 implements View.OnClickListener {
    public final Switch val$toggleSwitch;

    public AdNewPostActivity$13(final Switch val$toggleSwitch) {
        this.val$toggleSwitch = val$toggleSwitch;
    }

    @Override
    public final void onClick(final View view) {
        this.val$toggleSwitch.toggle();
    }
}
