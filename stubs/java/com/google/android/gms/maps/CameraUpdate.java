/*
 * Stand-in for Google Play services' CameraUpdate: where GoogleMap.animateCamera moves the camera
 * to (the real map renderer needs the Play services app, which does not run here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
