/*
 * Points every connection setting at the local loopback host by writing static fields on
 * ZOComment, so the values are shared by all code that reads them.
 */
package com.evralix.remotecontrol.hotplugging;

import com.evralix.remotecontrol.ZOComment;

public class UsbConnectImp implements IConnectUav{
    @Override
    public void setConnectInfo() {
        // Runs all three setters; the order does not matter because each one writes a separate set
        // of fields.
        this.setHttpInfo();
        this.setUdpInfo();
        this.setFtpInfo();
    }

    @Override
    public void setHttpInfo() {
        ZOComment.httpHost = "http://127.0.0.1:7068";
        ZOComment.urlPic = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=1";
        // Page URLs end at startPos= so callers append the start position, while the fixed URLs
        // request position 1.
        ZOComment.urlPicPage = "http://127.0.0.1:7068/uav.cgi?op=select&type=pic&startPos=";
        ZOComment.picDelete = "http://127.0.0.1:7068/uav.cgi?op=delete&type=pic&name=";
        ZOComment.videoDelete = "http://127.0.0.1:7068/uav.cgi?op=delete&type=video&name=";
        ZOComment.urlVideo = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=1";
        ZOComment.urlVideoPage = "http://127.0.0.1:7068/uav.cgi?op=select&type=video&startPos=";
    }

    @Override
    public void setUdpInfo() {
        ZOComment.udpIp = "127.0.0.1";
        ZOComment.udpPort = 7088;
    }

    @Override
    public void setFtpInfo() {
        ZOComment.ftpIp = "127.0.0.1";
        ZOComment.ftpPort = 7008;
    }
}
