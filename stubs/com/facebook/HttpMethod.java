// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
