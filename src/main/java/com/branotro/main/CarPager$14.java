/*
 * Switch listener that saves the new checked state through CarPager$29 when online. Offline it
 * only shows a short no-internet toast and leaves the switch as the user set it.
 */
package com.branotro.main;

import android.app.Activity;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

class CarPager$14
  implements Switch.OnCheckedChangeListener
{
  public final CarPager pager;
  public final Activity activity;

  @Override
  public final void onCheckedChanged(Switch paramSwitch, boolean paramBoolean)
  {
    if (InternetConnectionChangeReceiver.isNetworkConnected())
    {
      Boolean showFavorites = paramBoolean;
      // The save runs on a new thread, off the UI thread. A null ThreadGroup makes the thread join
      // the current thread's group.
      new Thread(null, new CarPager$29(activity, showFavorites)).start();
    }
    else
    {
      Toast.makeText(activity, activity.getString(R.string.no_internet), 0).show();
    }
  }

  public CarPager$14(CarPager pager, Activity activity)
  {
    this.pager = pager;
    this.activity = activity;
  }
}
