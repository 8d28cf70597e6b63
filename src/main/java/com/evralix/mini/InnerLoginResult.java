package com.evralix.mini;

import java.io.Serializable;

/**
 * The "data" object of a login/register answer: {"access_token":"..","uid":..}.
 */
public class InnerLoginResult implements Serializable {

    private String access_token;
    private int uid;

    public String getAccess_token() {
        return access_token;
    }

    public int getUid() {
        return uid;
    }
}
