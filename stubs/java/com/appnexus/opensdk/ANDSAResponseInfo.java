// Stand-in for the AppNexus (Xandr) ad SDK: the DSA part of an ad response; no response arrives here.
package com.appnexus.opensdk;

import java.util.ArrayList;

public class ANDSAResponseInfo {
    private String paid, behalf;
    private ArrayList<ANDSATransparencyInfo> transparencyList = new ArrayList<>();

    public String getPaid() { return paid; }

    public String getBehalf() { return behalf; }

    public ArrayList<ANDSATransparencyInfo> getTransparencyList() { return transparencyList; }
}
