// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in: without Play services no position is ever delivered.
package com.google.android.gms.location;

import android.os.Looper;

/**
 * Returns void here; Play services returns Task<Void>.
 */
public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
    }

    public void removeLocationUpdates(LocationCallback callback) {
    }
}
