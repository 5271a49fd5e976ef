/*
 * Click listener that expands or collapses the sellers list. It shows or hides the children of
 * container from index 2 onward, and flips the toggle view's label and Boolean tag. The current
 * state is read from the clicked view's tag, which must be a non-null Boolean kept in step with
 * toggleView's tag. When collapsing moves the contact section out of sight, the scroll view
 * scrolls back to it after 100 ms.
 */
package com.branotro.main;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.branotro.R;

class CarPager$18
  implements View.OnClickListener
{
  public final CarPager pager;
  public final LinearLayout container;
  public final TextView toggleView;
  
  @Override
  public final void onClick(View paramView)
  {
    boolean expanded = (Boolean)paramView.getTag();
    // The first two children stay visible in both states. For example, with 5 children only
    // indices 2, 3 and 4 are toggled.
    int i = 2;
    if (expanded)
    {
      for (; i < container.getChildCount(); i++) {
        container.getChildAt(i).setVisibility(View.GONE);
      }
      toggleView.setVisibility(View.VISIBLE);
      toggleView.setText(pager.getResources().getString(R.string.lbl_showamoresellers));
      toggleView.setTag(Boolean.FALSE);
      View target = pager.contactLayout;
      Rect rect = new Rect();
      pager.scrollView.getRefreshableView().getHitRect(rect);
      // scroll back to the sellers section once it is out of sight
      if (!target.getLocalVisibleRect(rect)) {
        new Handler().postDelayed(new CarPager$31(pager, target), 100L);
      }
    }
    else
    {
      for (; i < container.getChildCount(); i++) {
        container.getChildAt(i).setVisibility(View.VISIBLE);
      }
      toggleView.setVisibility(View.VISIBLE);
      toggleView.setText(pager.getResources().getString(R.string.lbl_hidesellers));
      toggleView.setTag(Boolean.TRUE);
    }
  }

  public CarPager$18(CarPager pager, LinearLayout container, TextView toggleView)
  {
    this.pager = pager;
    this.container = container;
    this.toggleView = toggleView;
  }
}
