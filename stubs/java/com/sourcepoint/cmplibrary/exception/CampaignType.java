// Stand-in for the Sourcepoint consent library: the kind of consent campaign.
package com.sourcepoint.cmplibrary.exception;

/**
 * Only GDPR here; the real enum also has CCPA.
 */
public enum CampaignType { GDPR }
