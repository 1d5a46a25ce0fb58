/*
 * Stand-in for Google Play services' BitmapDescriptor: a marker's picture, a bitmap or a drawable
 * resource (the real map renderer needs the Play services app, which does not run here).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
