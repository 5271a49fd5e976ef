/*
 * Turns each incoming Firebase message into a tappable system notification and forwards refreshed
 * tokens. onMessageReceived takes the body and title from the notification payload and reads the
 * "navigate" entry of the data map to pick a target screen and collect its id. It then builds the
 * matching Intent, wraps it in a PendingIntent under a random id, and posts the notification on a
 * shared channel. For "question" it also sends a broadcast right away. onNewToken sends the token
 * on through AsyncRegIdToServer and stores it with Utility, where GCMClientManager.requestToken
 * reads it.
 */
package com.branotro.gcmcode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branotro.main.FavMainActivity;
import com.branotro.main.OwnAdActivity;
import com.branotro.main.Savedsearch;
import com.branotro.main.Search;
import com.branotro.models.BeanSaveSearchList;
import com.branotro.util.AsyncRegIdToServer;
import com.branotro.util.Url;
import com.branotro.util.Utility;
import com.garvolix.branotro.R;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // Default title, replaced by the notification payload's title whenever that payload
        // exists; that title may be null.
        String title = "" + Url.appTitle;
        String msg = "";
        String message = "";
        String navigTo = "";
        String adId = "";

        //create notification message
        if (remoteMessage.getData().size() > 0) {
        }
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody();
            // message starts empty, so it ends up equal to the body; a data-only message leaves it
            // empty here.
            message += remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }


        BeanSaveSearchList bean = new BeanSaveSearchList();
        //parse data
        Map<String, String> params;
        params = remoteMessage.getData();

        // Only the data map decides the target screen, and each navigate value reads its own key:
        // favorite and question read adId, while searchagent and inboxweb read id.
        if (params != null && params.size() > 0) {
            try {
                if (params.containsKey("navigate"))
                    navigTo = params.get("navigate");
                // Matching ignores case, so FAVORITE and favorite route alike; an unknown value
                // leaves adId empty and falls through to the Search screen below.
                if (navigTo.equalsIgnoreCase("favorite")) {
                    if (params.containsKey("adId"))
                        adId = params.get("adId");
                } else if (navigTo.equalsIgnoreCase("searchagent")) {
                    if (params.containsKey("id"))
                        adId = params.get("id");
                    if (params.containsKey("agentName"))
                        msg = params.get("agentName");
                    // The bean carries a ready-made saved search, sorted newest first by
                    // lastModified, for Savedsearch to open.
                    bean.sortOrder = "DESC";
                    bean.sortBy = "lastModified";
                    bean.name = msg;
                    bean.id = adId;
                    // dateValue is copied only when dateField is present; otherwise both keep the
                    // bean's defaults.
                    if (params.containsKey("dateField")) {
                        bean.dateField = params.get("dateField");
                        bean.dateValue = params.get("dateValue");
                    }
                } else if (navigTo.equalsIgnoreCase("question")) {
                    adId = params.get("adId");
                } else if (navigTo.equalsIgnoreCase("inboxweb")) {
                    if (params.containsKey("id"))
                        adId = params.get("id");
                }

                // Every colon becomes a line break, so a body "Price: 10" shows "Price" and then "
                // 10" on the next line.
                message = message.replace(":", "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            navigTo = "";
            // With no data map, an empty body gets a fallback text so the notification still has
            // content.
            if (TextUtils.isEmpty(message)) message = "Sorry something went wrong";
        }

        Intent intent;
        // CLEAR_TOP with SINGLE_TOP reuses a FavMainActivity already on the stack instead of
        // adding a second copy; the extras give it the ad and mark it as opened from a
        // notification.
        if (navigTo.equalsIgnoreCase("favorite")) {
            intent = new Intent(this, FavMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fullAdId", adId);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigTo);
        } else if (navigTo.equalsIgnoreCase("searchagent")) {
            intent = new Intent(this, Savedsearch.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigTo);
            intent.putExtra("notifAgent", bean);
        } else if (navigTo.equalsIgnoreCase("question")) {
            intent = new Intent(this, OwnAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fullAdId", adId);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigTo);

            // Sent immediately, before any tap, so a listening screen can react to this ad;
            // receivers read the id under the key adID.
            Intent intent1 = new Intent();
            intent1.setAction("com.garvolix.branotro.question");
            intent1.putExtra("adID", adId);
            sendBroadcast(intent1);
        } else if (navigTo.equalsIgnoreCase("inboxweb")) {
            // Hands the conversation URL, ending in the id from the payload, to whatever app
            // handles it.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Url.conversationUrl + adId));
        } else {
            intent = new Intent(this, Search.class);
            // The fallback starts Search in a fresh task and clears any activities the app already
            // had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        int min = 1000;
        int max = 9999;
        Random r = new Random();
        // nextInt(8999) + 1000 gives 1000 to 9998. The same number serves as the request code and
        // the notification id, so successive notifications usually keep separate intents and do
        // not replace one another.
        int id = r.nextInt(max - min) + min;
        PendingIntent pendingIntent;
        // Android 12 and later require a mutability flag on a PendingIntent; older versions use
        // one-shot plus update-current instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
           pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8+ requires a channel. It is created only when the check returns null, and the
        // builder must use the same channel id "Branotro Channel".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            if (notificationManager.getNotificationChannel("Branotro Channel") == null) {
                NotificationChannel myChannel = new NotificationChannel("Branotro Channel", "Branotro Channel", NotificationManager.IMPORTANCE_DEFAULT);
                myChannel.enableLights(true);
                myChannel.enableVibration(true);
                notificationManager.createNotificationChannel(myChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, "Branotro Channel");

        } else {
            //noinspection deprecation
            notificationBuilder = new NotificationCompat.Builder(this);

        }

        notificationBuilder.setContentTitle(getString(R.string.branotro));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
        // Replaces the app-name title set just above with the payload title or Url.appTitle.
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSound(defaultSoundUri);

        int notifyIcon = R.drawable.notif_lollipop;
        notificationBuilder.setSmallIcon(notifyIcon);
        // notification builder lets you set optional colour
        int color = getResources().getColor(R.color.colorPrimaryDark);
        notificationBuilder.setColor(color);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(id, notification);



    }

    /**
     * Called when Firebase issues a new token: the token goes to the server task and is stored
     * through Utility, so a later requestToken finds it and skips a fetch.
     */
    @Override
    public final void onNewToken(String s) {
        super.onNewToken(s);
        new AsyncRegIdToServer().execute(s);
        Utility.saveRegistrationId(s);
    }
}
