/*
 * Runnable that, only while Utility.isHidden is set, clears the flag and recomputes whether the
 * pager's ad belongs to the signed-in user. It compares the two ids as strings, ignoring case.
 * Because requestFocus is fixed to true, it then always asks carIdView's parent to focus
 * carIdView.
 */
package com.branotro.main;

import android.view.ViewParent;
import android.widget.TextView;

import com.branotro.util.Utility;

class CarPager$27
  implements Runnable
{
  public final CarPager pager;
  public final boolean requestFocus;
  
  public CarPager$27(CarPager pager)
  {
    this.pager = pager;
    requestFocus = true;
  }
  
  @Override
  public final void run()
  {
    if (Utility.isHidden)
    {
      Utility.isHidden = false;
      try
      {
        if (("" + pager.bike.userId).equalsIgnoreCase(Utility.getUserId())) {
          pager.bike.isOwnAd = true;
        } else {
          pager.bike.isOwnAd = false;
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    if (requestFocus)
    {
      ViewParent parent = pager.carIdView.getParent();
      TextView carIdView = pager.carIdView;
      parent.requestChildFocus(carIdView, carIdView);
    }
  }
}
