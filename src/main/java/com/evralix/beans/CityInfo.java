/*
 * Plain holder for a city's name, pinyin, abbreviation and check string.
 */
package com.evralix.beans;

public class CityInfo {

	public String name;
	public String pinyin;
	public String abbreviation;
	public String check;
 
}
