// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in (listener of a Facebook action).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
