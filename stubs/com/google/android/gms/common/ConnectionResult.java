// Stands in for Google Play services (com.google.android.gms), an AAR that needs the Play services app.
// Kind: plain stand-in (result codes; this phone has no Play services).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    /**
     * Text is made up here; Play services gives null unless a message was passed in.
     */
    public String getErrorMessage() {
        switch (errorCode) {
            case SUCCESS:
                return null;
            case SERVICE_MISSING:
                return "Google Play services is missing on this device";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "Google Play services needs an update";
            default:
                return "Google Play services error " + errorCode;
        }
    }
}
