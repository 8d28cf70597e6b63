/*
 * Declares one callback that reports a boolean connection state.
 */
package com.evralix.mvp_view.iview;

public interface IGetSkyState {
    void getState(boolean isConnected);
}
