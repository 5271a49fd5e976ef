/*
 * Click listener that asks the pager to confirm a call to the number held in the clicked view's
 * tag. An empty tag is ignored.
 */
package com.branotro.main;

import android.view.View;

class CarPager$19
  implements View.OnClickListener
{
  public final CarPager pager;

  public CarPager$19(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    String number = "" + paramView.getTag();
    if (!number.equals("")) {
      pager.confirmCall(number);
    }
  }
}
