// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in (a wake-word result; none is produced here).
package com.iflytek.cloud;

public class WakeuperResult {

    private final String resultString;

    public WakeuperResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
