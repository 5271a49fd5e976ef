/*
 * Click listener that logs a check_vehicle_info analytics event for the pager's ad, then opens the
 * given URL in an outside browser. When no activity handles the browsable view intent, it falls
 * back to InAppWeb with the URL in the shareurl extra. Any other exception is only printed.
 */
package com.branotro.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.branotro.models.BikeObjBean;

class CarPager$22
  implements View.OnClickListener
{
  public final CarPager pager;
  public final String url;
  
  @Override
  public final void onClick(View paramView)
  {
    try
    {
      String title = pager.bike.make + " " + pager.bike.model;
      BikeObjBean bike = pager.bike;
      MyApplication.logAnalyticsEvent(MyApplication.buildAdBundle(title, bike.id, bike.make, bike.model, bike.year, pager.sellerName, bike.price, bike.region),
        "check_vehicle_info");
      Intent intent = new Intent();
      intent.setAction("android.intent.action.VIEW");
      // BROWSABLE limits the match to activities that accept links opened from a browser.
      intent.addCategory("android.intent.category.BROWSABLE");
      intent.setData(Uri.parse(url));
      pager.hostActivity.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      Intent intent = new Intent();
      intent.setClass(pager.getActivity(), InAppWeb.class);
      intent.putExtra("shareurl", url);
      pager.startActivity(intent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public CarPager$22(CarPager pager, String url)
  {
    this.pager = pager;
    this.url = url;
  }
}
