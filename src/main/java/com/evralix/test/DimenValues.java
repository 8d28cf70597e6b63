/*
 * Plain holder pairing a name string with a value string.
 */
package com.evralix.test;

public class DimenValues {

	public String name;

	public String value;
}
