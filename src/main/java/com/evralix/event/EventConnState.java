/*
 * Carries one public, reassignable ConnStateEnum value set by the constructor; null is not
 * rejected.
 */
package com.evralix.event;

import com.evralix.config.ConnStateEnum;

public class EventConnState {

    //记录连接状态
    public ConnStateEnum connStateEnum;

    public EventConnState(ConnStateEnum connStateEnum){
        this.connStateEnum = connStateEnum;
    }
}
