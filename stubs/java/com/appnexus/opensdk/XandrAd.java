// Stand-in for the AppNexus (Xandr) ad SDK: there is nothing to set up without the ad server, so
// initialisation reports success at once.
package com.appnexus.opensdk;

import android.content.Context;

public final class XandrAd {
    private XandrAd() {}

    public static void init(int memberId, Context context, boolean preCacheContent, boolean preCacheMraid,
                            InitListener listener) {
        if (listener != null) listener.onInitFinished(true);
    }
}
