// Stand-in for the AppNexus (Xandr) ad SDK: the global do-not-track setting, kept for reading back.
package com.appnexus.opensdk;

public final class SDKSettings {
    private static boolean doNotTrack;

    private SDKSettings() {}

    public static void setDoNotTrack(boolean value) { doNotTrack = value; }

    public static boolean getDoNotTrack() { return doNotTrack; }
}
