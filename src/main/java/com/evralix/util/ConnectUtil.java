/*
 * Derives connection facts from the shared GlobalVariable connection state, treating Conn_Sucess
 * and Conn_MoreOne as connected.
 */
package com.evralix.util;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.drone.PlanType;

public class ConnectUtil {

    public static GlobalVariable.ConnType getConnectType() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess ||
                GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne) {
            // MGP03_RC_USB is reported whenever connType is MGP03_RC_USB, even with no connection.
            // Otherwise the result is MGP03_WIFI when connected and MGP03_NONE when not.
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB)
                return GlobalVariable.ConnType.MGP03_RC_USB;
            else
                return GlobalVariable.ConnType.MGP03_WIFI;
        }else {
            if (GlobalVariable.connType == GlobalVariable.ConnType.MGP03_RC_USB)
                return GlobalVariable.ConnType.MGP03_RC_USB;
            else
                return GlobalVariable.ConnType.MGP03_NONE;
        }
    }

    public static boolean isConnect() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess ||
                GlobalVariable.connStateEnum == ConnStateEnum.Conn_MoreOne)
            return true;
        else
            return false;
    }

    public static PlanType getPlanType() {
        // Unlike isConnect, Conn_MoreOne does not count here. Every case except O2Plan_Normal
        // together with Conn_Sucess reports O2Plan_5_8G.
        if (GlobalVariable.planType == PlanType.O2Plan_Normal &&
            GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess)
            return PlanType.O2Plan_Normal;
        else
            return PlanType.O2Plan_5_8G;
    }

}
