/*
 * Strips leading zeros from a numeric field as the user types; attached to the price and
 * kilometers fields.
 */
package com.branotro.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

class CarAdViewMail$15
    implements TextWatcher
{

    public final AutoCompleteTextView view;

    public CarAdViewMail$15(AutoCompleteTextView field)
    {
        view = field;
    }

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence text, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence text, int i, int j, int k)
    {
        // setText fires this watcher again, but the stripped text no longer starts with 0, so it
        // stops; "007" becomes "7" and "0" becomes empty.
        if(text.toString().startsWith("0"))
        {
            String s = StringUtils.stripStart(text.toString(), "0");
            view.setText(s);
        }
    }
}
