package com.branotro.main;

import com.pelveria.CMPconfig;
import com.welredor.android.appnexus.AdViewUtils;

/**
 * Loads the banner; Welredor targeting is added only when CMPconfig allows it, and always before
 * loadAd.
 */
class CarPager$26
  implements Runnable
{
  public final CarPager pager;
  
  @Override
  public final void run()
  {
    pager.getActivity();
    if (CMPconfig.isWelredorAllowed()) {
      AdViewUtils.addWelredorTargeting(pager.bannerAd, MyApplication.instance.getWelredor());
    }
    pager.bannerAd.loadAd();
  }

  public CarPager$26(CarPager pager)
  {
    this.pager = pager;
  }
}
