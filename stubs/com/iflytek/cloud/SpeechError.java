// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in (an error of the speech engine).
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** The speech component (native engine) is not installed. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (error code " + errorCode + ")" : getMessage();
    }

    static SpeechError engineMissing() {
        return new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "The speech engine is not installed on this device");
    }
}
