package com.evralix.mini;

/**
 * Answer of /api/user/login and /api/user/register: {"error":0,"data":{"access_token":..,"uid":..}}.
 */
public class LoginResult {

    private int error;
    private InnerLoginResult data;

    public int getError() {
        return error;
    }

    public InnerLoginResult getData() {
        return data;
    }
}
