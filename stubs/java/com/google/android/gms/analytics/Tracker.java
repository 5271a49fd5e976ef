// Stand-in for Google Analytics (play-services-analytics): a tracker; the service can't be had
// here, so hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void set(String key, String value) {}

    public void send(Map<String, String> hit) {}
}
