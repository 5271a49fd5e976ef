/*
 * Click listener that dismisses the dialog it was built with on any click of its view.
 */
package com.branotro.main;

import android.view.View;

import com.rey.material.app.Dialog;

class CarPager$17
  implements View.OnClickListener
{
  public final Dialog dialog;

  public CarPager$17(Dialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    dialog.dismiss();
  }
}
