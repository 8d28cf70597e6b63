package com.evralix.remotecontrol;

/**
 * Addresses of the drone link as the current connection sets them (IConnectUav implementations,
 * e.g. UsbConnectImp for the USB remote controller): the HTTP media interface (uav.cgi listings
 * and deletes; page and delete addresses take the start position or file name appended), the
 * UDP command link and the FTP file link.
 */
public class ZOComment {

    public static String httpHost;
    public static String urlPic;
    public static String urlPicPage;
    public static String picDelete;
    public static String videoDelete;
    public static String urlVideo;
    public static String urlVideoPage;

    public static String udpIp;
    public static int udpPort;

    public static String ftpIp;
    public static int ftpPort;
}
