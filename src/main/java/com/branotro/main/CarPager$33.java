/*
 * Clickable span that opens the main site's fiksut-kaupat page in the browser when online, and
 * shows a short no-internet toast otherwise. Any exception is printed. It draws without underline,
 * in the colorControlActivated color.
 */
package com.branotro.main;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class CarPager$33
  extends ClickableSpan
{
  public final CarPager pager;

  public CarPager$33(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    try
    {
      pager.getActivity();
      if (InternetConnectionChangeReceiver.isNetworkConnected())
      {
        // concat appends the path directly after Url.mainSiteUrl, with no separator added.
        Utility.openUrlInBrowser(pager.hostActivity, Url.mainSiteUrl.concat("fiksut-kaupat"));
      }
      else
      {
        Context context = pager.hostActivity;
        Toast.makeText(context, context.getString(R.string.no_internet), 0).show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public final void updateDrawState(TextPaint paramTextPaint)
  {
    super.updateDrawState(paramTextPaint);
    paramTextPaint.setUnderlineText(false);
    paramTextPaint.setColor(pager.getResources().getColor(R.color.colorControlActivated));
  }
}
