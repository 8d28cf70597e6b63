/*
 * Declares methods that set HTTP, UDP and FTP connection settings, either one protocol at a time
 * or all three in one call.
 */
package com.evralix.remotecontrol.hotplugging;

public interface IConnectUav {
    /**
     * 设置UDP、HTTP和FTP的连接信息
     */
    void setConnectInfo();

    /**
     * 设置HTTP连接信息
     */
    void setHttpInfo();

    /**
     * 设置Udp连接信息
     */
    void setUdpInfo();

    /**
     * 设置Ftp连接信息
     */
    void setFtpInfo();
}
