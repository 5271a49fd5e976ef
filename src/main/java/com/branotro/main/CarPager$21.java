/*
 * Click listener that hands the clicked view to the pager's opengmail method.
 */
package com.branotro.main;

import android.view.View;

class CarPager$21
  implements View.OnClickListener
{
  public final CarPager pager;

  public CarPager$21(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    pager.opengmail(paramView);
  }
}
