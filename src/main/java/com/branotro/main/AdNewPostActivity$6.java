/*
 * Passes a click on the attached view on to the activity's spinner, which then handles it as if it
 * had been tapped itself.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$6
  implements View.OnClickListener
{
  public final AdNewPostActivity activity;

  public AdNewPostActivity$6(AdNewPostActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.activity.spinner.performClick();
  }
}
