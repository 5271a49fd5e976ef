/*
 * Click listener with an empty handler: clicking its view does nothing.
 */
package com.branotro.main;

import android.view.View;

class CarAdViewMail$ExchangeAdapter$1 implements View.OnClickListener
{
    public CarAdViewMail$ExchangeAdapter$1() {
    }

    @Override
    public final void onClick(final View view) {
    }
}
