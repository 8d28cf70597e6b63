/*
 * Plain holder pairing a banner image URL with its link target.
 */
package com.evralix.beans;

public class AdBanner {

	public String href;
	public String imgUrl;
}
