/*
 * Saves the sender name after each edit: the name field is written under emailFrom in the
 * activity's private preferences with a blocking commit, then Utility.emailFrom is read back from
 * what was stored.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.branotro.util.Utility;

class CarAdViewMail$4
    implements TextWatcher
{

    public final CarAdViewMail activity;

    public CarAdViewMail$4(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void afterTextChanged(Editable editable)
    {
        // This first assignment is overwritten by the read-back below, so Utility.emailFrom ends
        // up holding the stored preference.
        Utility.emailFrom = editable.toString();
        activity.getPreferences(0).edit().putString("emailFrom", activity.nameField.getText().toString()).commit();
        Utility.emailFrom = activity.getPreferences(0).getString("emailFrom", null);
    }

    public final void beforeTextChanged(CharSequence text, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence text, int i, int j, int k)
    {
    }
}
