// Stands in for the Weibo Android SDK 4.x (com.sina.weibo.sdk), which no registry serves at this API.
// Kind: plain stand-in (an error of a Weibo request).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
