// Stands in for the Weibo live IM SDK's dispatch result model (com.sina.sinalivesdk.models.DispatchModel).
// Kind: working replacement: the push server addresses ("host:port") and how long they stay valid, in seconds.
package com.sina.sinalivesdk.models;

import java.io.Serializable;

public class DispatchModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String[] server_address = new String[0];
    private int expired_time;

    public String[] getServer_address() {
        return server_address;
    }

    public int getExpired_time() {
        return expired_time;
    }
}
