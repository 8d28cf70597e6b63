/*
 * Two channels, each pairing an integer key with a string value set by the constructor.
 */
package com.evralix._enum;

public enum  GduChannel {
	//每个渠道 也就是每个连接每个服务器 所需要的 key 就是后台配置好的 aip_key
	GDU_FLIGHT_GDU(1,"YOUR_API_KEY_GDU"),
	GDU_FLIGHT_WANHONG(2,"YOUR_API_KEY_WANHONG");
	int key;
	String value;

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	GduChannel(int key, String value) {
		this.key = key;
		this.value = value;
	}
}
