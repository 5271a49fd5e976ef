/*
 * Saves the phone number after each edit: the phone field is written under emailNo in the
 * activity's private preferences with a blocking commit, then Utility.emailNo is read back from
 * what was stored.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.branotro.util.Utility;

class CarAdViewMail$5
    implements TextWatcher
{

    public final CarAdViewMail activity;

    public CarAdViewMail$5(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void afterTextChanged(Editable editable)
    {
        // This assignment is replaced by the read-back below, so Utility.emailNo ends up holding
        // the stored preference.
        Utility.emailNo = editable.toString();
        activity.getPreferences(0).edit().putString("emailNo", activity.phoneField.getText().toString()).commit();
        Utility.emailNo = activity.getPreferences(0).getString("emailNo", null);
    }

    public final void beforeTextChanged(CharSequence text, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence text, int i, int j, int k)
    {
    }
}
