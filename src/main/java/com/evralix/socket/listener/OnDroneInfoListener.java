/*
 * Callback that hands over an integer type code with a value of generic type.
 */
package com.evralix.socket.listener;

public interface OnDroneInfoListener<T> {
    void onInfoGot(int type, T info);
}
