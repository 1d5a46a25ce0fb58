/*
 * Stand-in for Google Play services' UiSettings: the map's controls (the real map renderer needs
 * the Play services app, which does not run here). The stand-in map draws no controls; it keeps
 * the setting.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
