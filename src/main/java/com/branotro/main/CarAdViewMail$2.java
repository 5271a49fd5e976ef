/*
 * Clears the error on the activity's phone field each time that field gains or loses focus.
 */
package com.branotro.main;

import android.view.View;

class CarAdViewMail$2 implements android.view.View.OnFocusChangeListener
{
	public final CarAdViewMail activity;

	public CarAdViewMail$2(CarAdViewMail carAdViewMail)
	{
		activity = carAdViewMail;

	}

	public final void onFocusChange(View view, boolean hasFocus)
	{
		activity.phoneField.setError(null);
	}
}
