// Stand-in for the AudienceProject UserReport SDK: the survey and measurement service can't be had
// here; it only keeps whether tracking is anonymous.
package com.audienceproject.userreport;

public class UserReport {
    private boolean anonymousTracking;

    public void setAnonymousTracking(boolean anonymous) { anonymousTracking = anonymous; }

    public boolean isAnonymousTracking() { return anonymousTracking; }
}
