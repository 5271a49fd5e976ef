// Stand-in for the Sourcepoint consent library: forgets the consent stored on the device.
package com.sourcepoint.cmplibrary.util;

import android.content.Context;

import com.sourcepoint.cmplibrary.SpConsentLib;

public final class SpUtils {
    private SpUtils() {}

    public static void clearAllData(Context context) {
        // Ignores context; clears only the static consent.
        SpConsentLib.setStoredConsents(null);
    }
}
