/*
 * Runnable that runs a chain of steps for the pager's ad. For a for-sale ad it first starts a
 * finance lookup. It then reports one page view per ad id to the stats endpoint. Last, it starts
 * an unread-message task on the thread pool when the user holds a refresh token, no unread check
 * is already running, and messaging is enabled. Any exception from the page-view report is caught
 * and printed, so the unread check still runs.
 */
package com.branotro.main;

import android.content.Context;
import android.os.AsyncTask;

import com.branotro.util.RestClient;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.Date;

class CarPager$1
  implements Runnable
{
  public final CarPager pager;

  @Override
  public final void run()
  {
    CarPager pager = this.pager;
    // Both the status and the ad type must equal "forsale", ignoring case. The started task is
    // kept in financeTask.
    if ("forsale".equalsIgnoreCase(pager.bike.status) && "forsale".equalsIgnoreCase(pager.bike.adType)) {
      (pager.financeTask = pager.new GetFinanceInfo(pager.adId)).execute(new String[0]);
    }
    Context applicationContext = pager.hostActivity.getApplicationContext();
    String adId = pager.adId;
    try
    {
      // each ad's page view is reported only once
      if (!Utility.viewedAdIds.contains(adId))
      {
        // The id is marked as viewed before the request is sent, so an id whose request fails is
        // still skipped on later runs.
        Utility.viewedAdIds.add(adId);
        String pageViewUrl = Url.statsUrl + "vif-page-view&id=" + adId;
        String requestUrl = pageViewUrl + "&time=" + new Date().getTime();
        RestClient client = new RestClient(requestUrl);
        client.executeGet(requestUrl);
        if (client.responseCode != 200) {
          applicationContext.getString(R.string.noconnection);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if ("forsale".equalsIgnoreCase(pager.bike.status) && Utility.getRefreshToken().length() > 0 && !CarPager.unreadCheckRunning && pager.bike.messagingEnabled) {
      (pager.unreadTask = pager.new GetUnreadMsgData(pager.adUuid, false))
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
  }

  public CarPager$1(CarPager pager)
  {
    this.pager = pager;
  }
}
