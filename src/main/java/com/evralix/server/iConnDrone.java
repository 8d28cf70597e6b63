/*
 * Declares an empty interface with no methods or constants.
 */
package com.evralix.server;

public interface iConnDrone {
}
