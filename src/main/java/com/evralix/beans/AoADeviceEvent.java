/*
 * Empty deprecated class with no fields or methods.
 */
package com.evralix.beans;

@Deprecated
public class AoADeviceEvent {
}
