/*
 * Plain holder pairing an update's name with its local file path.
 */
package com.evralix.beans;

public class AppUpdateBean {

	public String name;
	public String localPath;

}
