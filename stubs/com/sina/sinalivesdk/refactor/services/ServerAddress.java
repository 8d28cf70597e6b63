// Stands in for the Weibo live IM SDK's server address (com.sina.sinalivesdk.refactor.services.ServerAddress).
// Kind: working replacement (a value class): host, port and type (1 plain socket, 2 SSL socket, 3 HTTP URL),
// plus the failed/closed marks its users set.
package com.sina.sinalivesdk.refactor.services;

import java.net.URI;

public final class ServerAddress {
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_SSL = 2;
    public static final int TYPE_HTTP = 3;

    private final String url;
    private final String host;
    private final int port;
    private final int type;
    private volatile int failCount;
    private volatile boolean closed;

    public ServerAddress(String host, int port, int type) {
        this.url = null;
        this.host = host;
        this.port = port;
        this.type = type;
    }

    /** An HTTP(S) endpoint; the port defaults to the scheme's. */
    public ServerAddress(String url) {
        URI uri = URI.create(url);
        this.url = url;
        this.host = uri.getHost();
        this.port = uri.getPort() > 0 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        this.type = TYPE_HTTP;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public void markFailed() {
        failCount++;
    }

    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return (url != null ? url : host + ":" + port) + " (type " + type + ", failed " + failCount
                + (closed ? ", closed" : "") + ")";
    }
}
