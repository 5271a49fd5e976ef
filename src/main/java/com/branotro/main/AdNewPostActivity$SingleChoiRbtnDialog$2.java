/*
 * Closes the SingleChoiRbtnDialog when the attached view is clicked, and changes nothing else in
 * the dialog or the activity.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$SingleChoiRbtnDialog$2
  implements View.OnClickListener
{
  public final AdNewPostActivity.SingleChoiRbtnDialog dialog;

  public AdNewPostActivity$SingleChoiRbtnDialog$2(AdNewPostActivity.SingleChoiRbtnDialog paramSingleChoiRbtnDialog) {
    this.dialog = paramSingleChoiRbtnDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    dialog.dismiss();
  }
}
