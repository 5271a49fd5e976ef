/*
 * Records one ad interaction in the background: actionType selects the analytics events and a
 * source id, then the server is pinged with that source and adId while the network is connected.
 * The caller's params Bundle is changed in place with lead_type or method before it is logged.
 */
package com.branotro.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.branotro.util.InternetConnectionChangeReceiver;
import com.branotro.util.Utility;

public class CallCountAsync extends AsyncTask<Void, Void, Void> {

    public final String adId;
    public final int actionType;
    public final Bundle params;

    public CallCountAsync(String adId, int actionType, Bundle params) {
        this.actionType = actionType;
        this.adId = adId;
        this.params = params;
    }

    @Override
    public final Void doInBackground(Void... arg0) {
        // An actionType outside the listed cases logs nothing, but the ping still goes out with
        // this empty source when connected.
        String source = "";
        // Code 301 logs a generate_lead event with lead_type "call"; 302, 303, 305, 307 and 308
        // each log a share event with their own method and source.
        switch (actionType) {
            case 301:    //call lead
                params.putString("lead_type", "call");
                MyApplication.logEvent(params, "generate_lead");
                MyApplication.trackEvent("Liidi", "PuheluApp", "");
                source = "vif-phone-android";
                break;
            case 302:   //SHARE_TO_FACEBOOK
                params.putString("method", "Facebook");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Facebook", "");
                source = "vif-facebook-android";
                break;
            case 303:  //SHARE_TO_TWITTER
                params.putString("method", "Twitter");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Twitter", "");
                source = "vif-twitter-android";
                break;
            case 305:   //SHARE_TO_WHATSAPP
                params.putString("method", "Whatsapp");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Whatsapp", "");
                source = "vif-whatsapp-android";
                break;
            case 307:  //SHARE_TO_SMS
                params.putString("method", "SMS");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "SMS", "");
                source = "vif-sms-android";
                break;
            case 308:  //SHARE_TO_FRIENDS
                params.putString("method", "Share Link to Friends");
                MyApplication.logEvent(params, "share");
                MyApplication.trackEvent("Social Ad Share", "Share Link to Friends", "");
                source = "send-link-to-friend-android";
                break;
        }

        Context context = MyApplication.appContext;
        // When offline the ping is skipped and not retried, while the analytics calls above have
        // already run.
        if (InternetConnectionChangeReceiver.isNetworkConnected()) Utility.pingServer(context, source, adId);

        return null;
    }
}
