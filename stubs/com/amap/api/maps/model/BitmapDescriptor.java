// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: plain stand-in: keeps the icon the code gives (a bitmap or a drawable id); nothing draws it.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, null for an icon made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable id given to fromResource, 0 for an icon made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
