/*
 * Click listener that first logs a generate_lead analytics event with lead type whatsapp_call for
 * the pager's ad. It then opens a WhatsApp chat with the phone number from the clicked view's tag,
 * prefilled with an interest message and the ad's share URL. The intent is pinned to the WhatsApp
 * package. If no activity resolves it, or any step throws, a short app-not-installed toast is
 * shown instead.
 */
package com.branotro.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.branotro.models.BikeObjBean;
import com.garvolix.branotro.R;

import java.net.URLEncoder;

class CarPager$20
  implements View.OnClickListener
{
  public final CarPager pager;
  
  @Override
  public final void onClick(View paramView)
  {
    String phone = "" + paramView.getTag();
    try
    {
      String title = pager.bike.make + " " + pager.bike.model;
      BikeObjBean bike = pager.bike;
      Bundle bundle = MyApplication.buildAdBundle(title, bike.id, bike.make, bike.model, bike.year, pager.sellerName, bike.price, bike.region);
      bundle.putString("lead_type", "whatsapp_call");
      MyApplication.logAnalyticsEvent(bundle, "generate_lead");
      String message = String.format(pager.hostActivity.getResources().getString(R.string.lbl_interestthruwhtsp), "Branotro") + " "
        + pager.shareUrl;
      PackageManager packageManager = pager.getActivity().getPackageManager();
      Intent intent = new Intent("android.intent.action.VIEW");
      // The message is URL-encoded as UTF-8 so it survives as a query value; for example, a space
      // becomes +.
      String url = "https://wa.me/" + phone + "?text=" + URLEncoder.encode(message, "UTF-8");
      intent.setPackage("com.whatsapp");
      intent.setData(Uri.parse(url));
      if (intent.resolveActivity(packageManager) != null)
      {
        pager.startActivity(intent);
      }
      else
      {
        Context context = pager.hostActivity;
        Toast.makeText(context, context.getString(R.string.appNotInstalled), 0).show();
      }
    }
    catch (Exception e)
    {
      e.toString();
      Context context = pager.hostActivity;
      Toast.makeText(context, context.getString(R.string.appNotInstalled), 0).show();
    }
  }

  public CarPager$20(CarPager pager)
  {
    this.pager = pager;
  }
}
