/*
 * Callback interface with a single no-argument method, onLocationChanged.
 */
package com.branotro.util;

public interface LocationChangeListener {
    public void onLocationChanged();
}
