/*
 * Clears the error shown on the activity's name field whenever that field gains or loses focus.
 */
package com.branotro.main;

import android.view.View;

class CarAdViewMail$1 implements View.OnFocusChangeListener
{

	public final CarAdViewMail activity;

	public CarAdViewMail$1(CarAdViewMail carAdViewMail)
	{
		activity =  carAdViewMail;
	}

	public final void onFocusChange(View view, boolean hasFocus)
	{
		activity.nameField.setError(null);
	}
}
