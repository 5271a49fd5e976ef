// Stand-in for the AppNexus (Xandr) ad SDK: the ad server can't be had here; banners load no ad.
// The sizes asked for are kept so the request can be read back.
package com.appnexus.opensdk;

import android.content.Context;

import java.util.ArrayList;

public class BannerAdView extends AdView {

    private ArrayList<AdSize> adSizes = new ArrayList<>();

    public BannerAdView(Context context) {
        super(context);
    }

    public ArrayList<AdSize> getAdSizes() { return adSizes; }

    public void setAdSizes(ArrayList<AdSize> sizes) { adSizes = sizes; }

    // Serving options; with no ad server they change nothing.
    public void setAllowVideoDemand(boolean allow) {}

    public void setShouldServePSAs(boolean serve) {}

    public void setAutoRefreshInterval(int millis) {}

    public void setResizeAdToFitContainer(boolean resize) {}

    public void activityOnPause() {}

    public void activityOnResume() {}

    public void activityOnDestroy() {}
}
