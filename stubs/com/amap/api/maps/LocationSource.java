// Stands in for the AMap 3D map SDK (com.amap.api.maps), whose map view needs native libraries.
// Kind: plain stand-in (the interface through which the app feeds the phone's position to the map).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    /** The map wants positions: the app starts its locating and passes each fix to listener. */
    void activate(OnLocationChangedListener listener);

    /** The map wants no more positions. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
