// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in: the signed-in user's token; nobody can sign in on this phone, so the
// current token is always null.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    /**
     * Facebook's constructor also takes app id, permissions and dates.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The signed-in user's token: null, nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
