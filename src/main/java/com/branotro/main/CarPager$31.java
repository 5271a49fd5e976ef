/*
 * Runnable that smoothly scrolls the pager's scroll view to the y offset that getDeepChildOffset
 * writes into a Point for the given view. The horizontal scroll position is always set to 0.
 */
package com.branotro.main;

import android.graphics.Point;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

class CarPager$31
  implements Runnable
{
  public final CarPager pager;
  public final View view;

  public CarPager$31(CarPager pager, View view)
  {
    this.pager = pager;
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    Point localPoint = new Point();
    PullToRefreshScrollView scrollView = pager.scrollView;
    CarPager.getDeepChildOffset(scrollView, view.getParent(), view, localPoint);
    pager.scrollView.getRefreshableView().smoothScrollTo(0, localPoint.y);
  }
}
