// Stand-in for the AppNexus (Xandr) ad SDK: why an ad request ended without an ad.
package com.appnexus.opensdk;

public enum ResultCode { UNABLE_TO_FILL }
