/*
 * Click listener for the call dialog. When CALL_PHONE is granted, it opens a tel: URI for the
 * trimmed number, then reports the call through sendCallCount and closes the dialog. The URI
 * places the call directly on devices with telephony and opens the dialer on other devices.
 * Without the permission it only requests it with request code 707 and leaves the dialog open, so
 * no call is made on that tap.
 */
package com.branotro.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.rey.material.app.Dialog;

class CarPager$16
  implements View.OnClickListener
{
  public final CarPager pager;
  public final String phoneNumber;
  public final Dialog dialog;
  
  @Override
  public final void onClick(View paramView)
  {
    if (CheckPermission.hasPermissions(pager.hostActivity, "android.permission.CALL_PHONE"))
    {
      boolean hasTelephony = pager.hostActivity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.telephony");
      String uri;
      Intent intent;
      // ACTION_CALL needs the telephony feature. A device without it gets ACTION_DIAL, which only
      // fills in the dialer.
      if (hasTelephony)
      {
        uri = "tel:" + phoneNumber.trim();
        intent = new Intent("android.intent.action.CALL");
      }
      else
      {
        uri = "tel:" + phoneNumber.trim();
        intent = new Intent("android.intent.action.DIAL");
      }
      intent.setData(Uri.parse(uri));
      pager.hostActivity.startActivity(intent);
      pager.sendCallCount(301, pager.adUuid);
      dialog.dismiss();
    }
    else
    {
      ActivityCompat.requestPermissions(pager.hostActivity, new String[] { "android.permission.CALL_PHONE" }, 707);
    }
  }

  public CarPager$16(CarPager pager, String phoneNumber, Dialog dialog)
  {
    this.pager = pager;
    this.phoneNumber = phoneNumber;
    this.dialog = dialog;
  }
}
