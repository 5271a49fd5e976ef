/*
 * Lets a tap on a view flip the activity's exchange switch, but only while that switch is enabled.
 */
package com.branotro.main;

import android.view.View;

class CarAdViewMail$11
    implements android.view.View.OnClickListener
{

    public final CarAdViewMail activity;

    public CarAdViewMail$11(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    public final void onClick(View view)
    {
        if(activity.exchangeSwitch.isEnabled())
            activity.exchangeSwitch.toggle();
    }
}
