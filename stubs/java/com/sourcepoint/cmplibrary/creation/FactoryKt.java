// Stand-in for the Sourcepoint consent library: builds the consent library for an activity.
package com.sourcepoint.cmplibrary.creation;

import android.app.Activity;

import com.sourcepoint.cmplibrary.SpClient;
import com.sourcepoint.cmplibrary.SpConsentLib;

public final class FactoryKt {
    private FactoryKt() {}

    public static SpConsentLib makeConsentLib(SpConfigDataBuilder.SpConfig config, Activity activity, SpClient client) {
        // Ignores config, which the real factory reads.
        return new SpConsentLib(activity, client);
    }
}
