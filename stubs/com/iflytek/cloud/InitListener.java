// Stands in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no registry serves and which needs a native engine.
// Kind: plain stand-in (told how the engine started: an error code here).
package com.iflytek.cloud;

public interface InitListener {
    /** @param code 0 when the engine is ready, an error code otherwise */
    void onInit(int code);
}
