// Stand-in for the Sourcepoint consent library: which campaign environment to ask.
package com.sourcepoint.cmplibrary.data.network.util;

/**
 * Only PUBLIC here; the real enum also has STAGE.
 */
public enum CampaignsEnv { PUBLIC }
