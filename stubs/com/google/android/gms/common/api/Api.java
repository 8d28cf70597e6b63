// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in (names a Play services API for GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
