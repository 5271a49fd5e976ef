/*
 * Keeps a counter label in step with a text field: on each text change it writes the current
 * length over a fixed 150. The other two TextWatcher callbacks do nothing.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.rey.material.widget.TextView;

class AdNewPostActivity$10 implements TextWatcher {
    public final TextView val$charCounter;
    
    public AdNewPostActivity$10(final TextView val$charCounter) {
        this.val$charCounter = val$charCounter;
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // The length is read after the change, so 42 characters show as 42/150. Nothing here stops
        // text longer than 150.
        this.val$charCounter.setText(charSequence.length() + "/" + 150);
    }
}
