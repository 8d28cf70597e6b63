// Stands in for the Weibo live IM SDK's holder of the ServerConfig singleton (same package as ServerConfig).
// Kind: working replacement (lazy holder idiom).
package com.sina.sinalivesdk.refactor.services;

final class ServerConfigHolder {
    static final ServerConfig INSTANCE = new ServerConfig();

    private ServerConfigHolder() {
    }
}
