/*
 * Checked-change listener whose handler throws a NullPointerException on every call, whatever
 * button or state it receives.
 */
package com.branotro.main;

import android.widget.CompoundButton;

class AdNewPostActivity$22 implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        throw null;
    }
}
