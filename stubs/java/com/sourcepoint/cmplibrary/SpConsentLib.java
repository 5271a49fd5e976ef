// Stand-in for the Sourcepoint consent library: the consent service can't be had here and no
// consent message is shown. loadMessage answers the app's SpClient with the consent stored on the
// device, which is "nothing given" unless a test's own call to setStoredConsents gave some.
package com.sourcepoint.cmplibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import java.util.HashMap;

public class SpConsentLib {
    private static SPConsents storedConsents;

    private final Activity activity;
    private final SpClient client;

    public SpConsentLib(Activity activity, SpClient client) {
        this.activity = activity;
        this.client = client;
    }

    /** The consent the user is taken to have given earlier; null means none. */
    public static void setStoredConsents(SPConsents consents) {
        storedConsents = consents;
    }

    public void loadMessage() {
        final SPConsents consents = storedConsents != null ? storedConsents
                : new SPConsents(new HashMap<>(), new HashMap<>());
        // Posted rather than called at once, so the callbacks come after loadMessage returns, as
        // they do with the real library's asynchronous load.
        new Handler(Looper.getMainLooper()).post(() -> {
            client.onConsentReady(consents);
            client.onSpFinished(consents);
        });
    }

    public void showView(View view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
