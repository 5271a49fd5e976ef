// Stand-in for the Sourcepoint consent library: whether a vendor was granted consent.
package com.sourcepoint.cmplibrary.model.exposed;

/**
 * The real class also holds per-purpose grants.
 */
public class GDPRPurposeGrants {
    private final boolean granted;

    public GDPRPurposeGrants(boolean granted) {
        this.granted = granted;
    }

    public boolean getGranted() { return granted; }
}
