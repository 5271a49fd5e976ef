/*
 * Click listener that dismisses the pager's favDialog, which is read from the pager at click time.
 */
package com.branotro.main;

import android.view.View;

class CarPager$11
  implements View.OnClickListener
{
  public final CarPager pager;

  public CarPager$11(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    pager.favDialog.dismiss();
  }
}
