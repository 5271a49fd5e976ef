/*
 * On any focus change of the email field, clears its error and enables the send-copy switch only
 * while the text matches Utility.emailPattern, otherwise disabling and dimming it.
 */
package com.branotro.main;

import android.view.View;

import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class CarAdViewMail$3
    implements android.view.View.OnFocusChangeListener
{

	public final CarAdViewMail activity;

	public CarAdViewMail$3(CarAdViewMail carAdViewMail)
	{
		activity = carAdViewMail;
	}

	public final void onFocusChange(View view, boolean hasFocus)
	{
		activity.emailField.setError(null);
		String s = activity.emailField.getText().toString();
		// An empty field fails the match, so the switch starts disabled until a full address is
		// entered.
		if(Utility.emailPattern.matcher(s).matches())
		{
			activity.sendCopySwitch.setEnabled(true);
			activity.sendCopySwitch.setClickable(true);
			activity.sendCopySwitch.setFocusable(true);
			// Full alpha and textcolor mark the option as usable.
			activity.sendCopySwitch.setAlpha(1.0F);
			activity.sendCopyText.setTextColor(activity.getResources().getColor(R.color.textcolor));
			activity.sendCopyText.setTypeface(Utility.fontTypeface);
		} else
		{
			activity.sendCopySwitch.setEnabled(false);
			// The checked-change listener is removed here and the enabling branch does not set it
			// back.
			activity.sendCopySwitch.setOnCheckedChangeListener(null);
			activity.sendCopySwitch.setClickable(false);
			activity.sendCopySwitch.setFocusable(false);
			activity.sendCopySwitch.setAlpha(0.5F);
			activity.sendCopyText.setTextColor(activity.getResources().getColor(R.color.emailtextcolor));
			activity.sendCopyText.setTypeface(Utility.fontTypeface);
		}
	}
}
