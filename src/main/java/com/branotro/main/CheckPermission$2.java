/*
 * Click listener that dismisses the given dialog and opens the system app-details settings page
 * for this app's package. Another app can use it to grant a denied permission.
 */
package com.branotro.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rey.material.app.Dialog;

class CheckPermission$2 implements View.OnClickListener
{
    public final Dialog dialog;
    public final Activity activity;

    public CheckPermission$2(final Activity activity, final Dialog dialog) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
        final Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
        // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of this app's
        // back stack and out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.activity.startActivity(intent);
    }
}
