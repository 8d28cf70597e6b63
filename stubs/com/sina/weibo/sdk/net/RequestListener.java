// Stands in for the Weibo Android SDK 4.x (com.sina.weibo.sdk), which no registry serves at this API.
// Kind: plain stand-in (listener of a Weibo open-API request).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
