/*
 * Reacts to the exchange switch. Turning it on shows the exchange section, shows the spinner row
 * only for a logged-in user, posts a scroll to the bottom 300 ms later so the newly shown rows are
 * laid out first, and on first use starts GetMakeData to load car makes. Turning it off hides the
 * section.
 */
package com.branotro.main;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

class CarAdViewMail$9
    implements Switch.OnCheckedChangeListener
{

    public final CarAdViewMail activity;

    public CarAdViewMail$9(CarAdViewMail carAdViewMail)
    {
        activity = carAdViewMail;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean checked)
    {
        if(checked)
        {
            activity.switchLayout.setVisibility(View.VISIBLE);
            // The exchange spinner is offered only to a logged-in user (non-empty refresh token).
            if(Utility.getRefreshToken().length() > 0)
                activity.exchangeSpinnerRow.setVisibility(View.VISIBLE);
            else
                activity.exchangeSpinnerRow.setVisibility(View.GONE);
            (new Handler()).postDelayed(new CarAdViewMail$9$1(this), 300L);
            // hasMakes is set before the request starts, so later toggles never refetch even if
            // that request fails; when offline it stays false and the next switch-on tries again.
            if(!activity.hasMakes)
                if(InternetConnectionChangeReceiver.isConnected())
                {
                    activity.hasMakes = true;
                    (activity. new GetMakeData()).execute(new String[0]);
                } else
                {
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
                }
        } else
        {
            // Switching off only hides the section; entered exchange values and hasMakes are kept.
            activity.switchLayout.setVisibility(View.GONE);
        }
    }

}
