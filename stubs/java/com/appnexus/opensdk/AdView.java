// Stand-in for the AppNexus (Xandr) ad SDK: the ad server can't be had here; ads load nothing
// and report no fill. The view keeps its placement and custom keywords so targeting can be read.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class AdView extends FrameLayout {

    public enum GENDER { MALE, FEMALE }

    private AdListener adListener;
    private String placementID;
    private GENDER gender;
    private final ArrayList<Pair<String, String>> customKeywords = new ArrayList<>();

    public AdView(Context context) {
        super(context);
    }

    public AdListener getAdListener() { return adListener; }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public String getPlacementID() { return placementID; }

    public void setPlacementID(String id) { placementID = id; }

    public GENDER getGender() { return gender; }

    public void setGender(GENDER gender) { this.gender = gender; }

    public void addCustomKeywords(String key, String value) {
        customKeywords.add(new Pair<>(key, value));
    }

    public ArrayList<Pair<String, String>> getCustomKeywords() { return customKeywords; }

    /** No ad server: the listener set by the time the request ends hears that nothing filled. */
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL);
        });
        return true;
    }

    /** Null: no ad response ever arrives. */
    public ANAdResponseInfo getAdResponseInfo() { return null; }
}
