/*
 * Four sides where a press can land, plus NONE for no side.
 */
package com.evralix._enum;

public enum  PressLocation {
	LEFT,
	TOP,
	RIGHT,
	BOTTOM,
	NONE
}
