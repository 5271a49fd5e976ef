/*
 * Saves the mail body after each edit: the body field is written under emailMailBody in the
 * activity's private preferences with a blocking commit, then Utility.emailMailBody is read back
 * from the stored value.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.branotro.util.Utility;

class CarAdViewMail$8
    implements TextWatcher
{

    public final CarAdViewMail activity;

    public CarAdViewMail$8(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void afterTextChanged(Editable editable)
    {
        // This assignment is replaced by the read-back below, so the stored preference is what
        // remains.
        Utility.emailMailBody = editable.toString();
        activity.getPreferences(0).edit().putString("emailMailBody", activity.bodyField.getText().toString()).commit();
        Utility.emailMailBody = activity.getPreferences(0).getString("emailMailBody", null);
    }

    public final void beforeTextChanged(CharSequence text, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence text, int i, int j, int k)
    {
    }
}
