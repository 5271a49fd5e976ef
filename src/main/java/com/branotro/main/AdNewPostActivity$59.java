/*
 * Interrupts the activity's makeLoaderThread and then dismisses currentDialog when the attached
 * view is clicked.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$59
  implements View.OnClickListener
{
  public final AdNewPostActivity activity;

  public AdNewPostActivity$59(AdNewPostActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    this.activity.makeLoaderThread.interrupt();
    this.activity.currentDialog.dismiss();
  }
}
