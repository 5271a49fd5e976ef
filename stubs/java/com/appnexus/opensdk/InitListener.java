// Stand-in for the AppNexus (Xandr) ad SDK: told when initialisation ends.
package com.appnexus.opensdk;

public interface InitListener {
    void onInitFinished(boolean success);
}
