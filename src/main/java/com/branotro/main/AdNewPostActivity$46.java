/*
 * Share-button handler that sends the stored text as plain text through an ACTION_SEND chooser
 * limited to one specific app. If that app's package is not installed, it shows an appNotInstalled
 * toast and shares nothing.
 */
package com.branotro.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.branotro.util.Utility;
import com.garvolix.branotro.R;

class AdNewPostActivity$46 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final String shareText;

    public AdNewPostActivity$46(AdNewPostActivity activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;

    }

    @Override
    public final void onClick(View view) {
        // Setting isFirstLoad to true means the $48 dismiss listener, which reads this flag, opens
        // OwnAdActivity when the dialog closes.
        this.activity.isFirstLoad = true;
        Utility.isDebugMode = true;
        PackageManager pm = this.activity.getPackageManager();
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            String text = this.shareText;
            // This lookup serves only as an install check: a missing package throws
            // NameNotFoundException, which skips the rest of the share and reaches the toast.
            pm.getPackageInfo("com.facebook.katana", 128);
            // setPackage limits the chooser to that single app.
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra("android.intent.extra.TEXT", text);
            this.activity.startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this.activity, this.activity.getString(R.string.appNotInstalled), 0).show();
        }
    }
}
