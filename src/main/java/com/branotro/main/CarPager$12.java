/*
 * Click listener that adds the given ad to favourites through the pager, then closes the pager's
 * favDialog. With no network it shows a no-internet toast and returns at once, leaving the dialog
 * open.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.branotro.models.MarkAdInfo;
import com.branotro.util.InternetConnectionChangeReceiver;
import com.garvolix.branotro.R;

class CarPager$12
  implements View.OnClickListener
{
  public final CarPager pager;
  public final Activity activity;
  public final MarkAdInfo ad;

  public CarPager$12(CarPager pager, Activity activity, MarkAdInfo ad)
  {
    this.pager = pager;
    this.activity = activity;
    this.ad = ad;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (!InternetConnectionChangeReceiver.isNetworkConnected())
    {
      int i = R.string.no_internet;
      Context localActivity = activity;
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(localActivity, localActivity.getString(i), 0).show();
      return;
    }
    pager.addFavourite(ad);
    pager.favDialog.dismiss();
  }
}
