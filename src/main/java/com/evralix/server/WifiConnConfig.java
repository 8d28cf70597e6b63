/*
 * Holds intent names and drone link addresses: fixed address/port pairs for direct, RC-forwarded
 * and USB links, plus ipAddr and port, which WifiConnServer.canConnDrone overwrites with the
 * direct or RC pair.
 */
package com.evralix.server;

public class WifiConnConfig {
	public static final String Action_StartConnServer="com.evralix.server.WifiConnServer";
	public static final String Action_DronConnBreak="Action_DronConnBreak";
	public static final String Intent_Data_TSMControlRight="Intent_Data_TSMControlRight";
	
	//用于控制连接Drone的wifi类型
	public static int IS_LINK_DRONE_TYPE02;
	public static int IS_LINK_DRONEWIFI_TYPE02;
	
	public static String ipAddr="127.0.0.1";   //GDU无人机通信
	public static  int port = 7088;
	public static final String ipAddr_drone="127.0.0.1";   //GDU无人机通信(直连)
	public static final int port_drone = 7088;
	
	public static final String ipAddr_RC="192.168.2.1";   //无人机通信(RC转发)
	public static final int port_RC = 5013;
	
	public static final String ipAddr_MG03_USB="127.0.0.1";   //MG03 USB通信
	public static final int port_MG03_USB = 2345;
	

	/**
	 * This is 1000 ms; the connection loop sleeps six times this between checks.
	 */
	public static final int HeartSleepSpace=1*1000;//Wifi连接线程的心跳休眠间隔

}
