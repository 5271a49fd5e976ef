/*
 * Clears the model field's error on focus and, when makeId differs from lastMakeId ignoring case,
 * empties the model field and runs GetModelData to load models for the chosen make; offline it
 * only shows a short toast. Losing focus does nothing.
 */
package com.branotro.main;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;

class CarAdViewMail$17 implements View.OnFocusChangeListener
{
	public final CarAdViewMail activity;
	public final TextInputLayout layout;

	public CarAdViewMail$17(CarAdViewMail carAdViewMail, TextInputLayout inputLayout)
	{
		activity = carAdViewMail;
		layout = inputLayout;
	}

	public final void onFocusChange(View view, boolean hasFocus)
	{
		if(hasFocus)
		{
			layout.setError(null);
			// The model field is taken as the second row, index 1, of exchangeFieldsLayout.
			if(!activity.lastMakeId.equalsIgnoreCase(activity.makeId))
				if(InternetConnectionChangeReceiver.isConnected())
				{
					((AutoCompleteTextView)((LinearLayout)activity.exchangeFieldsLayout.getChildAt(1)).findViewById(R.id.edtExcnmval)).setText("");
					(activity. new GetModelData()).execute(new String[0]);
				} else
				{
					Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
				}
		}
	}
}
