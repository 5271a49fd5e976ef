/*
 * Click listener that toggles the given switch when its row is tapped; the isEnabled check keeps a
 * disabled switch from changing through the row.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.Switch;

class AdNewPostActivity$29 implements View.OnClickListener {
    public final Switch switchView;

    public AdNewPostActivity$29(Switch switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View v) {
        Switch toggleSwitch = this.switchView;
        if (toggleSwitch.isEnabled()) {
            toggleSwitch.toggle();
        }

    }
}
