/*
 * Click listener that toggles the given switch when its row is clicked, and does nothing while the
 * switch is disabled.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.widget.Switch;

class AdNewPostActivity$35 implements View.OnClickListener {
    public final Switch switchView;

    public AdNewPostActivity$35(Switch switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View v) {
        if (this.switchView.isEnabled()) {
            this.switchView.toggle();
        }

    }
}
