// Stand-in for the Sourcepoint consent library: the GDPR consent handed to the app, as vendor
// grants (by vendor id) and the IAB TCF data (e.g. IABTCF_PurposeConsents "1101").
package com.sourcepoint.cmplibrary.model.exposed;

import java.util.Map;

public class SPConsents {

    public static final class Gdpr {
        private final GdprConsent consent;

        Gdpr(GdprConsent consent) { this.consent = consent; }

        public GdprConsent getConsent() { return consent; }
    }

    public static final class GdprConsent {
        private final Map<String, GDPRPurposeGrants> grants;
        private final Map<String, Object> tcData;

        GdprConsent(Map<String, GDPRPurposeGrants> grants, Map<String, Object> tcData) {
            this.grants = grants;
            this.tcData = tcData;
        }

        public Map<String, GDPRPurposeGrants> getGrants() { return grants; }

        public Map<String, Object> getTcData() { return tcData; }
    }

    private final Gdpr gdpr;

    /**
     * Always builds a GDPR part and nothing else; real consents may also hold CCPA and may lack
     * GDPR.
     */
    public SPConsents(Map<String, GDPRPurposeGrants> grants, Map<String, Object> tcData) {
        gdpr = new Gdpr(new GdprConsent(grants, tcData));
    }

    public Gdpr getGdpr() { return gdpr; }
}
