// Stands in for the Weibo live IM SDK's per-request connection record (com.sina.sinalivesdk.util.ConnectionInfo).
// Kind: working replacement: holds the host a request was sent to, "N/A" until one is known.
package com.sina.sinalivesdk.util;

public final class ConnectionInfo {
    private volatile String hostInfo = "N/A";

    public String getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(String hostInfo) {
        this.hostInfo = hostInfo;
    }

    @Override
    public String toString() {
        return "ConnectionInfo{host=" + hostInfo + "}";
    }
}
