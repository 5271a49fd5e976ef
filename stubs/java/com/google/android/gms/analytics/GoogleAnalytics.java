// Stand-in for Google Analytics (play-services-analytics): the service can't be had here; hits go
// nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setAppOptOut(boolean optOut) { appOptOut = optOut; }

    public Tracker newTracker(int configResId) { return new Tracker(); }
}
