/*
 * Click listener for the seller messaging button. Offline it shows a no-internet toast. Without a
 * refresh token it shows the WelcomeFragment dialog. When signed in, it opens the mobile
 * verification page if verification is required. Otherwise it logs a button_clicks event and
 * either opens the existing conversation on the messages site or starts CreateConversation when
 * there is none. Exceptions in the signed-in path are printed, and the click then does nothing
 * more.
 */
package com.branotro.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import userauthentication.WelcomeFragment;

class CarPager$32
  implements View.OnClickListener
{
  public final CarPager pager;

  public CarPager$32(CarPager pager)
  {
    this.pager = pager;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    if (InternetConnectionChangeReceiver.isNetworkConnected())
    {
      pager.getActivity();
      if (Utility.getRefreshToken().length() > 0)
      {
        try
        {
          pager.getActivity();
          if (Utility.isMobileVerificationRequired())
          {
            Utility.unusedFlagM = true;
            Utility.openUrlInBrowser(pager.getActivity(), Url.mobileVerificationUrl);
          }
          else
          {
            String conversationId = pager.conversationId;
            // A null conversationId and an empty one both count as no conversation yet.
            if ((conversationId != null) && (conversationId.length() > 0))
            {
              Bundle bundle = new Bundle();
              bundle.putString("content_location", "seller_details");
              bundle.putString("content_name", "continue_smart_sale");
              bundle.putString("content_type", "vif");
              new MyApplication();
              MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle);
              // For example, conversation id 123 opens Url.messagesUrl followed by keskustelu/123.
              Utility.openUrlInBrowser(pager.hostActivity, Url.messagesUrl + "keskustelu/" + pager.conversationId);
            }
            else
            {
              Bundle bundle = new Bundle();
              bundle.putString("content_location", "seller_details");
              bundle.putString("content_name", "start_smart_sale");
              bundle.putString("content_type", "vif");
              new MyApplication();
              MyApplication.getFirebaseAnalytics().logEvent("button_clicks", bundle);
              // execute() runs the task on AsyncTask's default serial executor, not the thread
              // pool used for the unread check.
              pager.new CreateConversation().execute(new String[0]);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        WelcomeFragment.newInstance(0, "WEL").show(pager.hostActivity.getSupportFragmentManager(), "dialog");
      }
    }
    else
    {
      Context context = pager.hostActivity;
      Toast.makeText(context, context.getString(R.string.no_internet), 0).show();
    }
  }
}
