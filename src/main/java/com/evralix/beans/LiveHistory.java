/*
 * Holder for one live-stream history entry and its integer id.
 */
package com.evralix.beans;

public class LiveHistory {

	public String History ; //直播历史ip

	public int _ID ; //主键id，标识唯一条目

}
