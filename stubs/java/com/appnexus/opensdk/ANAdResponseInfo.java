// Stand-in for the AppNexus (Xandr) ad SDK: what an ad response says about the ad; no response
// arrives here.
package com.appnexus.opensdk;

public class ANAdResponseInfo {
    private String creativeId, auctionId;
    private ANDSAResponseInfo dsaResponseInfo;

    public String getCreativeId() { return creativeId; }

    public String getAuctionId() { return auctionId; }

    public ANDSAResponseInfo getDSAResponseInfo() { return dsaResponseInfo; }
}
