// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in: answers as a phone without Play services (SERVICE_MISSING), so the app
// takes its AMap path.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
