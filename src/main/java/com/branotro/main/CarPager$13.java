/*
 * Click listener that toggles the sw_allowoffer switch found in the clicked view's parent, so
 * tapping the row flips the switch. The parent must be a LinearLayout, or the cast fails.
 */
package com.branotro.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.branotro.R;
import com.rey.material.widget.Switch;

class CarPager$13
  implements View.OnClickListener
{
  @Override
  public final void onClick(View paramView)
  {
    ((Switch)((LinearLayout)paramView.getParent()).findViewById(R.id.sw_allowoffer)).toggle();
  }

  public CarPager$13() {}
}
