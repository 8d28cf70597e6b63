// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: working replacement (a change of where the map looks).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition from);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
