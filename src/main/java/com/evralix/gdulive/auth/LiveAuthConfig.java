/*
 * Holds the two status codes that getAuthStatus returns.
 */
package com.evralix.gdulive.auth;

public class LiveAuthConfig {
    // 授权成功
    public final static int AUTH_SUCCEED = 1;
    // 授权失败
    public final static int AUTH_FAILED = 2;
}
