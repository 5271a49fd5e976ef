/*
 * Clears the error on the given TextInputLayout whenever its watched view gains or loses focus, so
 * a shown validation message goes away on the next focus change.
 */
package com.branotro.main;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class CarAdViewMail$GetSpecificAdData$1 implements View.OnFocusChangeListener
{
    public final TextInputLayout inputLayout;

    public CarAdViewMail$GetSpecificAdData$1(final TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onFocusChange(final View view, final boolean b) {
        this.inputLayout.setError(null);
    }
}
