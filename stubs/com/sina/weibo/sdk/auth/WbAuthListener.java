// Stands in for the Weibo Android SDK 4.x (com.sina.weibo.sdk), which no registry serves at this API.
// Kind: plain stand-in (listener of a Weibo sign-in).
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
