// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in: without Play services no position is ever delivered.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Both methods return void here; Play services returns PendingResult.
 */
public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The client never connects on this phone, so no update follows. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
