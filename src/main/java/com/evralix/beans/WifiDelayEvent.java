/*
 * Empty class with no fields or methods.
 */
package com.evralix.beans;

public class WifiDelayEvent {
}
