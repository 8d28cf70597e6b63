// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in (an error of the SDK).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
