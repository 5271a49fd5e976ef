// Stand-in for the AppNexus (Xandr) ad SDK: the publisher's DSA (Digital Services Act) settings
// sent with ad requests; there is no ad server, so only the transparency list is kept.
package com.appnexus.opensdk;

import java.util.ArrayList;

public final class ANDSASettings {
    private static ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();

    private ANDSASettings() {}

    public static void setDSARequired(int value) {}

    public static void setPubRender(int value) {}

    public static void setTransparencyList(ArrayList<ANDSATransparencyInfo> list) { transparencyList = list; }

    public static ArrayList<ANDSATransparencyInfo> getTransparencyList() { return transparencyList; }
}
