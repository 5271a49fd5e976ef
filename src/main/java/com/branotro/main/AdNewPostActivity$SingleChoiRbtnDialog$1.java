/*
 * Confirm button of SingleChoiRbtnDialog: it starts a new manipulactionTask with no arguments and
 * closes the dialog at once, without waiting for the task.
 */
package com.branotro.main;

import android.view.View;

class AdNewPostActivity$SingleChoiRbtnDialog$1
  implements View.OnClickListener
{
  public final AdNewPostActivity.SingleChoiRbtnDialog dialog;

  public AdNewPostActivity$SingleChoiRbtnDialog$1(AdNewPostActivity.SingleChoiRbtnDialog paramSingleChoiRbtnDialog) {
    this.dialog = paramSingleChoiRbtnDialog;
  }
  
  @Override
  public final void onClick(View paramView)
  {
	dialog.new manipulactionTask().execute(new String[0]);
	dialog.dismiss();
  }
}
