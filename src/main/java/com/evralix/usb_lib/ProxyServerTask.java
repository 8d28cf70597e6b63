/*
 * Empty deprecated class with no fields or methods.
 */
package com.evralix.usb_lib;

@Deprecated
public class ProxyServerTask {

}
