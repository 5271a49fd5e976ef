/*
 * Handles the OK button of the exchange-id search dialog, dismissing the dialog before anything
 * else. The trimmed query picks the path: the car's own ad id or registration resets the exchange
 * form with a toast, any other non-empty query starts GetSpecificAdData when online, and an empty
 * query shows a message and unlocks every exchange field for manual entry, wiring the make field
 * to makeAdapter and the model field to modelAdapter.
 */
package com.branotro.main;

import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

class CarAdViewMail$12 implements View.OnClickListener
{

	public final CarAdViewMail activity;
	public final Dialog dialog;
	public final EditText editText;

	public CarAdViewMail$12(CarAdViewMail carAdViewMail, Dialog dialog, EditText editText)
	{
		activity = carAdViewMail;
		this.dialog = dialog;
		this.editText = editText;
	}

	public final void onClick(View v)
	{
		dialog.dismiss();
		String query = editText.getText().toString().trim();
		if(query.length() > 0)
		{
			// Matching ignores case, so an id differing only in letter case still counts as the
			// same car.
			if(query.equalsIgnoreCase(activity.adId) || query.equalsIgnoreCase(activity.carRegNo))
			{
				Toast.makeText(activity, activity.getResources().getString(R.string.sameexchangeid), 0).show();
				activity.regNo = "";
				activity.exchangeSite = "";
				activity.buildExchangeCarLayout();
				// The early return skips the network request entirely.
				return;
			}
			// The request gets the untrimmed dialog text, while the checks above used the trimmed
			// query.
			if(InternetConnectionChangeReceiver.isConnected())
				(activity. new GetSpecificAdData(editText.getText().toString())).execute(new String[0]);
			else
				Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
		} else
		{
			Utility.showMessageDialog(activity, activity.getResources().getString(R.string.emptyExchsrchIdMsg));
			activity.regNoValue.setText("");
			activity.regNo = "";
			activity.exchangeSite = "Branotro";
			// Each child row must hold a TextInputLayout with the value field inside it, as
			// inflated by CarAdViewMail$10.
			for(int i = 0; i < activity.exchangeFieldsLayout.getChildCount(); i++)
			{
				TextInputLayout inputLayout = (TextInputLayout)((LinearLayout)activity.exchangeFieldsLayout.getChildAt(i)).findViewById(R.id.txtInptLyout);
				AutoCompleteTextView valueField = (AutoCompleteTextView)inputLayout.findViewById(R.id.edtExcnmval);
				valueField.setClickable(true);
				valueField.setFocusable(true);
				valueField.setFocusableInTouchMode(true);
				// Restoring a key listener undoes the read-only lock placed on prefilled fields.
				valueField.setKeyListener(TextKeyListener.getInstance());
				// The tag holds the attachment name set when the row was built; a row without a
				// tag would throw here.
				if(valueField.getTag().toString().equalsIgnoreCase("make"))
				{
					valueField.setAdapter(activity.makeAdapter);
					// Threshold 1 shows suggestions after the first typed character.
					valueField.setThreshold(1);
					valueField.setOnItemClickListener(new CarAdViewMail$12$1(this));
				}
				if(valueField.getTag().toString().equalsIgnoreCase("model"))
				{
					valueField.setAdapter(activity.modelAdapter);
					valueField.setThreshold(1);
					// The model field reloads its suggestions on focus when the make has changed.
					valueField.setOnFocusChangeListener(new CarAdViewMail$12$2(this, inputLayout));
				}
			}

		}
	}

}
