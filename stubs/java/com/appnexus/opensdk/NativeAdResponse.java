// Stand-in for the AppNexus (Xandr) ad SDK: a native ad; none is ever served here.
package com.appnexus.opensdk;

public interface NativeAdResponse {
}
