/*
 * Watches the recipient email field. After each edit it saves the text under emailTo in the
 * activity's private preferences and reloads Utility.emailTo from there; on each change it enables
 * the send-copy switch only while the text matches Utility.emailPattern. The enable and disable
 * steps repeat those of the focus listener CarAdViewMail$3, except that the disabled label here
 * uses graytext.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class CarAdViewMail$6
    implements TextWatcher
{

    public final CarAdViewMail activity;

    public CarAdViewMail$6(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void afterTextChanged(Editable editable)
    {
        Utility.emailTo = editable.toString();
        activity.getPreferences(0).edit().putString("emailTo", activity.emailField.getText().toString()).commit();
        // commit writes synchronously, so this read-back sees the value just saved.
        Utility.emailTo = activity.getPreferences(0).getString("emailTo", null);
    }

    public final void beforeTextChanged(CharSequence text, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence text, int i, int j, int k)
    {
        // The field's current text is read rather than the text argument; during onTextChanged
        // both hold the same content.
        String s = activity.emailField.getText().toString();
        if(Utility.emailPattern.matcher(s).matches())
        {
            activity.sendCopySwitch.setEnabled(true);
            activity.sendCopySwitch.setClickable(true);
            activity.sendCopySwitch.setFocusable(true);
            activity.sendCopySwitch.setAlpha(1.0F);
            activity.sendCopyText.setTextColor(activity.getResources().getColor(R.color.textcolor));
            activity.sendCopyText.setTypeface(Utility.fontTypeface);
        } else
        {
            activity.sendCopySwitch.setEnabled(false);
            // Detaching the checked-change listener is not undone by the enabling branch above.
            activity.sendCopySwitch.setOnCheckedChangeListener(null);
            activity.sendCopySwitch.setClickable(false);
            activity.sendCopySwitch.setFocusable(false);
            activity.sendCopySwitch.setAlpha(0.5F);
            activity.sendCopyText.setTextColor(activity.getResources().getColor(R.color.graytext));
            activity.sendCopyText.setTypeface(Utility.fontTypeface);
        }
    }
}
