// Stand-in for Google Maps: a marker on the map; it keeps whether its info window is open.
package com.google.android.gms.maps.model;

public class Marker {
    public final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public void showInfoWindow() { infoWindowShown = true; }

    public boolean isInfoWindowShown() { return infoWindowShown; }
}
