/*
 * Pull-to-refresh listener that, instead of reloading, sends the host activity back. It then ends
 * the refreshing state so the indicator stops.
 */
package com.branotro.main;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CarPager$2
  implements PullToRefreshBase.OnRefreshListener<ScrollView>
{
  public final CarPager pager;

  @Override
  public final void onRefresh(PullToRefreshBase<ScrollView> paramPullToRefreshBase)
  {
    pager.hostActivity.onBackPressed();
    // The refresh view is reset only while it is refreshing.
    if (paramPullToRefreshBase.isRefreshing()) {
      paramPullToRefreshBase.onRefreshComplete();
    }
  }

  public CarPager$2(CarPager pager)
  {
    this.pager = pager;
  }
}
