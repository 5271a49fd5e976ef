/*
 * Turns incoming Firebase messages into a tappable notification and keeps the launcher badge in
 * step, with the target screen carried as JSON text. The data entry "action" holds a JSON object
 * with "navigate" and the ids. The entry "aps" holds the alert text and the badge count. The
 * parsed target selects an Intent, which is wrapped in a PendingIntent under a random id and
 * posted on a shared channel. ShortcutBadger then resets the badge and applies the parsed count.
 * onNewToken sends the token to AsyncRegIdToServer and stores it through Utility for
 * GCMClientManager to reuse.
 */
package com.branotro.gcmcode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyFirebaseMessagingServiceOld extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        // message first collects the sender string, the data map's text and the body; that text is
        // shown only when no action entry exists.
        String message = from + "";
        String adId = "";

        //create notification message
        if (remoteMessage.getData().size() > 0) {
            message += remoteMessage.getData();
        }
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody();
            message += remoteMessage.getNotification().getBody();
        }

        //parse data
        Map<String, String> params;
        params = remoteMessage.getData();
        // Both values are JSON strings stored inside data entries, and each is parsed separately
        // below.
        String action = params.get("action");
        String aps = params.get("aps");

        BeanSaveSearchList bean = new BeanSaveSearchList();
        int badge = 0;
        // Starts null and is set to "" on both branches before the routing below reads it.
        String navigTo = null;

        // "action" carries the navigation target, "aps" the alert text and badge count
        if (action != null) {
            try {
                // Cleared before parsing, so a failure part way leaves an empty message and
                // target. For example, if aps is absent, the alert read throws after navigTo = ""
                // and a tap opens Search.
                message = "";
                navigTo = "";
                JSONObject jay = new JSONObject(action);
                // getString throws when a key is missing; the catch below absorbs it and keeps
                // what was set so far.
                message = new JSONObject(aps).getString("alert");
                navigTo = jay.getString("navigate");
                if (navigTo.equalsIgnoreCase("favorite")) {
                    adId = jay.getString("adId");
                } else if (navigTo.equalsIgnoreCase("searchagent")) {
                    // For searchagent, id and agentName become the bean's id and name, and the
                    // saved search is sorted newest first by lastModified.
                    adId = jay.getString("id");
                    String ageName = jay.getString("agentName");
                    bean.sortOrder = "DESC";
                    bean.sortBy = "lastModified";
                    bean.name = ageName;
                    bean.id = adId;
                    if (jay.has("dateField")) {
                        bean.dateField = jay.getString("dateField");
                        bean.dateValue = jay.getString("dateValue");
                    }
                }else if (navigTo.equalsIgnoreCase("question")) {
                    adId = jay.getString("adId");

                } else if (navigTo.equalsIgnoreCase("inboxweb")) {
                    // id is read only when present, and optString returns text without throwing on
                    // other types.
                    if (jay.has("id"))
                        adId = jay.optString("id");

                }
                // A colon turns into a line break: "Price: 10" shows "Price" and then " 10".
                message = message.replace(":", "\n");
                // Reached only when every read above succeeded; a missing badge key gives 0.
                badge = new JSONObject(aps).optInt("badge",0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The fallback text applies only if the composite text built above came out empty.
            if (TextUtils.isEmpty(message)) message = "Sorry something went wrong";
            navigTo = "";
        }

        Intent intent;
        // CLEAR_TOP with SINGLE_TOP reuses an open FavMainActivity rather than stacking another,
        // and the extras mark it as opened from a notification.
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
        }else if (navigTo.equalsIgnoreCase("question")) {
            intent = new Intent(this, OwnAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fullAdId", adId);
            intent.putExtra("isFromNotify", true);
            intent.putExtra("goToScreen", navigTo);

            // Sent before any tap so a listening screen can react to this ad; the id travels under
            // the key adID.
            Intent intent1=new Intent();
            intent1.setAction("com.garvolix.branotro.question");
            intent1.putExtra("adID",adId);
            sendBroadcast(intent1);
        } else if (navigTo.equalsIgnoreCase("inboxweb")) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The web address is messagesUrl, then a fixed path segment, then the conversation id.
            intent.setData(Uri.parse(Url.messagesUrl + "keskustelu/" + adId));
        } else {
            // Default target: Search in a new task that clears the app's existing activities.
            intent = new Intent(this, Search.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        int min = 1000;
        int max = 9999;
        Random r = new Random();
        // nextInt(8999) + 1000 yields 1000 to 9998, used as both the request code and the
        // notification id, so posts rarely overwrite each other.
        int id = r.nextInt(max - min) + min;
        PendingIntent pendingIntent;

        // One-shot lets the intent be sent once, and update-current refreshes the extras of a
        // matching pending intent.
        pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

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
            notificationBuilder = new NotificationCompat.Builder(this);

        }

        // No payload title is applied later, so the app name from resources stays the title.
        notificationBuilder.setContentTitle(getString(R.string.branotro));
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);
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

        //updating the badge number in android based on device support

        try {
            // The badge is cleared first and then set to the parsed count. Each step has its own
            // try, so a launcher that rejects one call still gets the next.
            ShortcutBadger.removeCount(MyFirebaseMessagingServiceOld.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ShortcutBadger.applyCount(MyFirebaseMessagingServiceOld.this, badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intentOne = new Intent(Intent.ACTION_MAIN);
            intentOne.addCategory(Intent.CATEGORY_HOME);
            // resolveActivity returns null when no home activity matches; the catch absorbs the
            // exception that follows.
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intentOne, PackageManager.MATCH_DEFAULT_ONLY);
            String currentHomePackage = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same token handling as the newer service: the token goes to the server and is saved for
     * requestToken to reuse.
     */
    @Override
    public final void onNewToken(String s) {
        super.onNewToken(s);
        new AsyncRegIdToServer().execute(s);
        Utility.saveRegistrationId(s);
    }
}
