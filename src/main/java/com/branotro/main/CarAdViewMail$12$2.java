/*
 * When the model field gains focus, clears its error and, if makeId differs from lastMakeId,
 * empties the model field and starts GetModelData to load models for the new make. It reaches the
 * activity through the CarAdViewMail$12 listener that created it; without a connection it only
 * shows a short toast.
 */
package com.branotro.main;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;

class CarAdViewMail$12$2 implements View.OnFocusChangeListener
{

	public final CarAdViewMail$12 clickListener;
	public final TextInputLayout layout;
	public CarAdViewMail$12$2(CarAdViewMail$12 clickListener, TextInputLayout inputLayout)
	{
		this.clickListener = clickListener;
		layout = inputLayout;

	}

	public final void onFocusChange(View view, boolean hasFocus)
	{
		if(hasFocus)
		{
			layout.setError(null);
			CarAdViewMail activity = clickListener.activity;
			// Comparison ignores case; the model field is taken as the second row, index 1, of
			// exchangeFieldsLayout.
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
