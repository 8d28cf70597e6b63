// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in (never called: this phone has no fused location provider).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
