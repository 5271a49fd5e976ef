/*
 * Selects the row just before originalIndex in the outer dialog's lstChoice list; an originalIndex
 * of 5 selects position 4.
 */
package com.branotro.main;

class AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$2
  implements Runnable
{
  public final AdNewPostActivity.SingleChoiRbtnDialog.AsyncTaskRunner runner;

  public AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$2(AdNewPostActivity.SingleChoiRbtnDialog.AsyncTaskRunner paramAsyncTaskRunner) {
    this.runner = paramAsyncTaskRunner;
  }
  
  @Override
  public final void run()
  {
    runner.outerDialog.lstChoice.setSelection(runner.outerDialog.originalIndex - 1);
  }
}
