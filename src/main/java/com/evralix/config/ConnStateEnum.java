package com.evralix.config;

/**
 * Wifi connection state: Conn_None means no connection, and Conn_MoreOne means two or more.
 */
public enum  ConnStateEnum {
	//wifi 连接
	Conn_Sucess,
	Conn_None, //没有连接时
	Conn_MoreOne //2个以上时
}
