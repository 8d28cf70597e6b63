/*
 * Resolves the server endpoints, letting a private preferences file override host and port when
 * its debug flag is set. Both methods build a new ServerAddress on each call, using the context
 * held by the client singleton.
 */
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.sinalivesdk.WBIMLiveClient;

public final class ServerConfig {
    public static ServerAddress getPlainServer() {
        Context context = WBIMLiveClient.getInstance().getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("project_mode_live", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            // With the flag on, both methods read the same host and port keys. A stored port
            // therefore replaces both the 8080 default here and the 443 default in
            // getSecureServer; the defaults differ only when no port is stored.
            boolean enable = sharedPreferences.getBoolean("project_live_ps_debug_enable", false);
            if (enable) {
                String host = sharedPreferences.getString("project_live_ps_debug_host", "live.im.api.example");
                int port = sharedPreferences.getInt("project_live_ps_debug_port", 8080);
                return new ServerAddress(host, port, 1);
            }
        }
        return new ServerAddress("live.im.api.example", 8080, 1);
    }

    public static ServerAddress getSecureServer() {
        Context context = WBIMLiveClient.getInstance().getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("project_mode_live", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            boolean enable = sharedPreferences.getBoolean("project_live_ps_debug_enable", false);
            if (enable) {
                String host = sharedPreferences.getString("project_live_ps_debug_host", "live.im.api.example");
                int port = sharedPreferences.getInt("project_live_ps_debug_port", 443);
                return new ServerAddress(host, port, 2);
            }
        }
        return new ServerAddress("live.im.api.example", 443, 2);
    }   public static ServerConfig getInstance()
    {
        // Returns the instance held by ServerConfigHolder; the two server methods are static and
        // do not need it.
        return ServerConfigHolder.INSTANCE;
    }

}
