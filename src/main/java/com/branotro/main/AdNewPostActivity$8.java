/*
 * Touch listener that stops the activity's scrollView from taking over touches on this view while
 * a gesture is in progress.
 */
package com.branotro.main;

import android.view.MotionEvent;
import android.view.View;

class AdNewPostActivity$8
  implements View.OnTouchListener
{
  public final AdNewPostActivity activity;

  public AdNewPostActivity$8(AdNewPostActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    this.activity.scrollView.requestDisallowInterceptTouchEvent(true);

    // Masking with 0xFF gives the action code, and 1 is MotionEvent.ACTION_UP, so the scroll view
    // may intercept again once the finger lifts; returning false leaves the event to the view.
    if ((paramMotionEvent.getAction() & 0xFF) == 1) {
      this.activity.scrollView.requestDisallowInterceptTouchEvent(false);
    }
    return false;
  }
}
