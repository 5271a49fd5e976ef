// Stand-in for the Sourcepoint consent library: a choice made in a consent message; no message is
// shown here.
package com.sourcepoint.cmplibrary.model;

/**
 * Empty class here; the real type describes the action taken and its campaign.
 */
public class ConsentAction {
}
