/*
 * View click listener with no fields and no own constructor.
 */
package com.branotro.main;

import android.view.View;

class CarPager$25
  implements View.OnClickListener
{
  @Override
  public final void onClick(View paramView)
  {
    throw null;
  }
}
