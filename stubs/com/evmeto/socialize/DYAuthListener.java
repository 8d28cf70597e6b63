// Stands in for a missing class of the Douyu sign-in SDK (com.evmeto.socialize), whose DYShareAPI
// is in the tree.
// Kind: working replacement (the listener DYShareAPI reports a sign-in to).
package com.evmeto.socialize;

import java.util.Map;

public interface DYAuthListener {

    /** The Douyu app was opened to sign in. */
    void onStart();

    /** A result came back from the Douyu app (before success, error or cancel). */
    void onComplete();

    /** Signed in; the map holds the authorisation "code". */
    void onSuccess(Map<String, String> result);

    void onError(String errorCode, String message);

    void onCancel();
}
