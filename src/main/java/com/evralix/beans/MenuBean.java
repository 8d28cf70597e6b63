/*
 * Menu entry of label, icon and value; one constructor sets label only.
 */
package com.evralix.beans;

public class MenuBean {

	public String label;
	public String icon;
	public String value;

	public MenuBean(){
	}


	public MenuBean(String label) {
		this.label = label;
	}
}
