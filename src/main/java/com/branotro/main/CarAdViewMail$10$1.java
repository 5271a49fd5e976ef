/*
 * Clears the error on one exchange-field input layout each time its text field gains or loses
 * focus; CarAdViewMail$10 attaches one per inflated row.
 */
package com.branotro.main;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class CarAdViewMail$10$1
    implements android.view.View.OnFocusChangeListener
{

    public final TextInputLayout layout;

    public CarAdViewMail$10$1(TextInputLayout inputLayout)
    {
        layout = inputLayout;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        layout.setError(null);
    }
}
